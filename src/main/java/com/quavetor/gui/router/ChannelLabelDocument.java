package com.quavetor.gui.router;

import com.quavetor.dante.DanteValidationRegex;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for channel label entry. It drops whole any insert or replace whose result would be
 * longer than 31 characters or break the channel-name rule. Empty text is allowed: renaming a
 * channel to nothing gives it its default name.
 */
public class ChannelLabelDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    public static final boolean isLegal(String str)
    {
        if (str.length() == 0)
        {
            return true;
        }
        return DanteValidationRegex.CHANNEL_NAME_REGEX_C.matcher(str).matches();
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr)
            throws BadLocationException
    {
        if (str == null)
        {
            return;
        }
        if (!isLegal(getText(0, offset) + str + getText(offset, getLength() - offset)))
        {
            return;
        }
        super.insertString(offset, str, attr);
    }

    @Override
    public void replace(int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException
    {
        String str = (text == null) ? "" : text;
        if (!isLegal(getText(0, offset) + str + getText(offset + length, getLength() - offset - length)))
        {
            return;
        }
        super.replace(offset, length, text, attrs);
    }
}
