/*
 * Checks that UnsignedShortDocument accepts an edit only if the whole resulting text is empty or a
 * port number no greater than 65535, and drops any other edit whole, leaving the text as it was.
 */
package com.quavetor.gui.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;

class UnsignedShortDocumentTest {

    private static String text(UnsignedShortDocument doc) throws BadLocationException {
        return doc.getText(0, doc.getLength());
    }

    @Test
    void typingStopsAtTheLargestPort() throws BadLocationException {
        UnsignedShortDocument doc = new UnsignedShortDocument();
        doc.insertString(0, "6553", null);
        // 65536 is over the limit, so the digit is dropped, while 65535 below is accepted.
        doc.insertString(4, "6", null);
        assertEquals("6553", text(doc));
        doc.insertString(4, "5", null);
        assertEquals("65535", text(doc));
    }

    @Test
    void refusesWholeEditsThatLeaveNoPort() throws BadLocationException {
        UnsignedShortDocument doc = new UnsignedShortDocument();
        // 8a is refused as a whole, so no part of it is kept.
        doc.insertString(0, "8a", null);
        assertEquals("", text(doc));
        doc.insertString(0, "0", null);
        // The text 07 is refused even though 7 fits, so after a lone 0 no further digit can be
        // typed.
        doc.insertString(1, "7", null);
        assertEquals("0", text(doc));
        doc.replace(0, 1, "40000", null);
        // 40000 replaces 0. Turning its first digit into 9 would give 90000, over the limit, so
        // that edit is refused.
        doc.replace(0, 1, "9", null);
        assertEquals("40000", text(doc));
        // Deleting every character is allowed and leaves the text empty.
        doc.replace(0, 5, "", null);
        assertEquals("", text(doc));
    }
}
