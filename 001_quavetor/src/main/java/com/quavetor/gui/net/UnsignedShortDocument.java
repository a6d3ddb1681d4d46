package com.quavetor.gui.net;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for a port number. It accepts blank or a decimal 0..65535 with no leading zeros, and
 * drops whole any insert or replace whose result would break that.
 */
public class UnsignedShortDocument extends PlainDocument
{
    private static final long serialVersionUID = 1L;

    public static final boolean isLegal(String str)
    {
        // Blank is legal: the field is empty.
        if (str.length() == 0)
        {
            return true;
        }
        // Digits only, at most five of them, and "0" is the only value that may start with 0.
        if (str.length() > 5 || (str.startsWith("0") && str.length() > 1))
        {
            return false;
        }
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            if (c < '0' || c > '9')
            {
                return false;
            }
        }
        return Integer.parseInt(str) <= 65535;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attrs)
        throws BadLocationException
    {
        if (str == null)
            return;

        if (!isLegal(getText(0, offset) + str + getText(offset, getLength() - offset)))
            return;

        super.insertString(offset, str, attrs);
    }

    @Override
    public void replace(int offset, int length, String str, AttributeSet attrs)
        throws BadLocationException
    {
        // A null replacement is a deletion; the remaining text must still be legal.
        String text = (str == null) ? "" : str;
        if (!isLegal(getText(0, offset) + text + getText(offset + length, getLength() - offset - length)))
            return;

        super.replace(offset, length, str, attrs);
    }
}
