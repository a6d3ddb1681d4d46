package com.quavetor.gui.net;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A plain document holding at most four decimal digits. An insert or replace whose result would
 * not match is dropped whole, with no error raised.
 */
public class LockPinField extends PlainDocument
{
    // Constants
    private static final long serialVersionUID = 1L;
    
    /**
     * At most four ASCII digits; the empty string also matches.
     */
    private static Pattern    validPinRegex = Pattern.compile("^[0-9]{0,4}$");
    
    public final static boolean isLegal(char c)
    {
        // Character.isDigit also accepts non-ASCII digits, but the [0-9] pattern rejects them when
        // the whole text is checked.
        if (Character.isDigit(c))
        {
            return true;
        }

        return false;    
    }
    
    public static final boolean isLegal(String str)
    {
        boolean isLegal;
        if (str == null || str.length() == 0)
        {
            // Empty strings are always legal, since it just means the
            // field is blank.
            isLegal = true;
        }
        else
        {
            // otherwise make sure it's only numbers.
            isLegal = validPinRegex.matcher(str).matches();
        }
        
        return isLegal;
    }    
    
    public void insertString(int offset, String str, AttributeSet attrs) 
        throws BadLocationException 
    {
        if (str == null)
            return;

        // check each incoming character
        for (int i=0; i < str.length(); i++)
            if (!isLegal(str.charAt(i)))
                return; // reject the whole insert if 1 character is bad.

        // This checks the text as it would be after the insert, so a fifth digit is refused even
        // though each character is a digit.
        if (!isLegal(getText(0, offset)+str+getText(offset, getLength()-offset)))
            return; // reject the whole insert if the entire result is bad.
            
        // valid field
        super.insertString(offset, str, attrs);
    }
    
    public void replace(int offset, int length, String str, AttributeSet attrs) 
        throws BadLocationException 
    {
        if (str != null)
        {
            // Check each character individually.
            for (int i = 0; i < str.length(); i++)
            {
                if (!isLegal(str.charAt(i)))
                {
                    return; // Reject the whole insert if 1 character is bad.
                }
            }
        }
        else
        {
            // A null replacement is handled as a pure deletion, and the remaining text is still
            // checked against the pattern.
            str = "";
        }
        
        // reject the whole insert if the entire result is bad.
        if (!isLegal(getText(0, offset)
            + str
            + getText(offset + length, getLength() - offset - length)))
        {
            return;
        }
            
        super.replace(offset, length, str, attrs);
    }
    
    public void remove(int offset, int len)
        throws BadLocationException
    {
        // Removal is not checked. Deleting digits from at most four digits always leaves at most
        // four digits.
        super.remove(offset, len);
    }
}
