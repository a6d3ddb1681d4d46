package com.quavetor.gui.net;

import com.quavetor.controller.ValidationRegex;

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
        return ValidationRegex.UINT16_PATTERN.matcher(str).matches();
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
