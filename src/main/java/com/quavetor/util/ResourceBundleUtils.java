/*
 * Reads strings from a ResourceBundle, replacing each ${key} reference with the looked-up value of
 * that key and removing backslash escapes from the literal text. Both getString overloads go
 * through getStringInternal. It scans the raw value with PATTERN_SUBS, resolves each reference by
 * calling getString again, and passes the text between references through appendEscaped.
 */
package com.quavetor.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceBundleUtils
{
    //========================================================
    //== Utilities
    //========================================================
    
    public static String getString(ResourceBundle bundle, String key, String defaultValue)
    {
        return getStringInternal(bundle, key, true, defaultValue);
    }
    
    public static String getString(ResourceBundle bundle, String key)
    {
        // Without a default, the key itself is the fallback, and a missing key is also reported on
        // standard output.
        return getStringInternal(bundle, key, false, key);
    }
    
    private static String getStringInternal(ResourceBundle bundle, String key, boolean useDefault, String defaultValue)
    {
        if (bundle == null)
            return defaultValue;

        String tmp;
        
        try
        {
            tmp = bundle.getString(key);
        
            // Look for unquoted subsequent resource
            StringBuffer sb = null;
            
            int pos = 0;
            
            Matcher m = PATTERN_SUBS.matcher(tmp);
            
            while(m.find(pos))
            {
                // sb stays null until the first reference is found; the branch after the loop uses
                // that to decide whether the whole value still needs unescaping.
                if (sb == null)
                    sb = new StringBuffer();
                
                // Backslash pairs just before a reference lie outside group 1, so they go through
                // appendEscaped here and each pair becomes one backslash.
                if (pos < m.start(1))
                    appendEscaped(sb, tmp.subSequence(pos, m.start(1)));
                    
                // The key group also takes spaces before the closing brace, hence the trim;
                // substituted values come back already expanded and are not unescaped again.
                String subkey = tmp.substring(m.start(2), m.end(2)).trim();
                
                String value = getString(bundle, subkey);

                sb.append(value);
                
                pos = m.end();
            }
            
            if (sb != null)
            {
                if (pos < tmp.length())
                    appendEscaped(sb, tmp.subSequence(pos, tmp.length()));
            }
            else
            {
                sb = new StringBuffer();
                
                appendEscaped(sb, tmp);
            }
            
            // unescape characters/un-quoting
            tmp = sb.toString();
        }
        catch(MissingResourceException ex)
        {
            if (!useDefault)
                System.out.println("Missing resource for \"" + key + "\"");
            tmp = defaultValue;
        }
        
        return tmp;
    }

    /**
     * Drops each unpaired backslash and keeps the character after it, so \x gives x and \\ gives
     * one backslash; a lone trailing backslash is kept.
     */
    public static void appendEscaped(StringBuffer sb, CharSequence seq)
    {
        int len = seq.length();
        
        if (len == 0)
            return;
        
        boolean lastQuested = false;
        
        for(int i = 0; i < len; i++)
        {
            char c = seq.charAt(i);

            if (! lastQuested && i < len+1 && c == '\\')
            {
                lastQuested = true;
            }
            else if (lastQuested || c != '\\')
            {
                sb.append(c);
                
                lastQuested = false;  
            }
        }
        
        // Edge case: trailing escape-backslash
        if (lastQuested)
            sb.append('\\');
    }
    
    /**
     * Matches ${key} only after an even number of backslashes: in \${x} the single backslash
     * blocks the match, and appendEscaped then yields literal ${x}.
     */
    private static final Pattern PATTERN_SUBS = Pattern.compile("(?<!\\\\)(?:\\\\\\\\)*(\\$\\{\\s*([^\\}]+)\\s*\\})");
}
