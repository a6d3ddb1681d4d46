package com.quavetor.gui.net;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for one IP octet. It accepts blank or a decimal 0..255 with no leading zeros, and drops
 * whole any insert or replace whose result would break that.
 */
public class UnsignedByteDocument extends PlainDocument
{
    // Constants
    private static final long serialVersionUID = 1L;
        
    public final static boolean isLegal(char c)
    {
        if (Character.isDigit(c))
        {
            return true;
        }

        return false;    
    }
    
    public static final boolean isLegal(String str)
    {
        boolean isLegal = false;
        if (str == null || str.length() == 0)
        {
            // Empty strings are always legal, since it just means the
            // field is blank.
            isLegal = true;
        }
        else
        {
            // otherwise see if it's an integer.
            
            try
            {
                // Digit-only text can still overflow int, e.g. eleven digits; the exception is
                // caught below and the text treated as not legal.
                int i = Integer.parseInt(str);
                
                if ((i >= 0) && (i < 256))
                {
                    // A leading zero is allowed only as "0" itself, so "07" and "00" are refused
                    // while 0 can still be entered.
                    if (str.startsWith("0"))
                    {
                        // must be 0
                        if (str.length() > 1)
                        {
                            isLegal = false;
                        }
                        else
                        {
                            isLegal = true;
                        }
                    }
                    else
                    {
                        isLegal = true;
                    }
                }
            }
            catch (Exception e)
            {
                // oh wells, not legal
            }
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

        // This checks the resulting text. For example, typing 6 after "25" would give 256 and is
        // refused.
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
            // A null replacement is treated as a deletion, and the remaining text must still be
            // legal.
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
        super.remove(offset, len);
    }
}
