package com.quavetor.gui.router;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for device name text entry.
 * Ensures all characters are within accepted limits
 *
 */
public class DeviceNameDocument extends PlainDocument {
    private static final long serialVersionUID = 1L;

    // The following element is used for testing 
    // if the contents of the document comprise legal characters.
    // Initially it will be false to prevent strings already present in
    // a field from being invalidated before any changes can be made
    // it is reset to true once the document text has been validated once
    private boolean mTestForLegalChars = false;
    
    // Determines whether a character is legal or not
    // Letters A-Z and a-z, numbers and dashes
    static public final boolean isLegal(char c)
    {
        // Character.isDigit also accepts non-ASCII Unicode decimal digits, so this is wider than
        // 0-9.
        return isAscii(c) || Character.isDigit(c) || c == '-';
    }
    
    // Determines whether a character is an ASCII letter or not
    static private final boolean isAscii(char c)
    {
        return ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')); // A-Z and a-z
    }
    
    // Ensure all characters are legal and the beginning character is legal
    private boolean isNameValid(String s) {
        // Persistent flag holder for return
        boolean isValid = false;
        
        // Signature test for a null string
        if (s == null)
        {
            return isValid;
        }
        
        if (mTestForLegalChars)
        {
            // Check that the total length must not exceed the maximum, either on insertion of a character
            // or insertion of a pre-existing string
            if (s.length() >= 32)
            {
                return isValid;
            }
            
            // Cycle through each character in the input string
            // and ensure it is legal
            for (int i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);
                if (!isLegal(c))
                {
                    return isValid;
                }
            }
            
            // Ensure first character is ASCII or Numeric
            if (s.length() > 0)
            {
                // A dash is legal but not first: "-abc" fails, "abc-" passes, and an empty string
                // passes.
                if (!(isAscii(s.charAt(0)) || Character.isDigit(s.charAt(0)) ))
                {
                    return isValid;
                }
            }
            
            isValid = true;
        }
        else
        {
            // Since this has been called for the first time,
            // we are not going to test it (just the once); otherwise
            // we may have an empty string that will FORCE
            // it to be reverted to its original state
            isValid = true;
            mTestForLegalChars = true;
        } // if (mTestForLegalChars)

        return isValid;
    }
    
    // Overriding this method means the user can enter characters one at at time
    @Override
    public void insertString(int offset, String str, AttributeSet attr)
            throws BadLocationException
    {
        // Only validate strings inserted at the start
        if ((offset == 0) && (!isNameValid(str)))
        {
            return;
        }
        
        super.insertString(offset, str, attr);
    }

    // Overriding this method means the user can delete entered characters one at a time
    @Override
    public void remove(int offs, int len) {
        
        String oldDeviceName = null;
        try {
            oldDeviceName = getText(0, getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        
        // Only test the resulting name if the current one is valid
        mTestForLegalChars = isNameValid(oldDeviceName);
        
        // Determine what the resulting string would look like
        // after the deletion has completed
        StringBuffer newDeviceName = new StringBuffer(oldDeviceName);
        newDeviceName = newDeviceName.delete(offs, offs + len);

        if (isNameValid(newDeviceName.toString()))
        {
            try {
                super.remove(offs, len);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
    }
    
    // Overriding this method means the user can replace a string of characters
    //(ie a highlighted section) with a new one
    @Override
    public void replace(int offset, int length, String text, AttributeSet attrs)
    {
        String oldDeviceName = null;
        try {
            oldDeviceName = getText(0, getLength());
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        
        // Determine how the resulting string would look
        // if this replacement took place
        StringBuffer newDeviceName = new StringBuffer(oldDeviceName);
        // Unlike insertString, this checks the whole resulting text.
        newDeviceName = newDeviceName.replace(offset, offset + length, text);
        
        if (isNameValid(newDeviceName.toString()))
        {
           try {
               // Remove and then insert directly, so the overridden remove and
               // insertString checks do not judge the intermediate text.
               super.remove(offset, length);
               super.insertString(offset, text, attrs);
           } catch (BadLocationException e) {
               e.printStackTrace();
           }
        }

    }
    
    // Sets whether the next validation tests the name for legal characters
    public void needsTestForLegalChars (boolean testFlag)
    {
        // Passing false makes the next validation accept anything and then turn checking back on.
        mTestForLegalChars = testFlag;
    }

}
