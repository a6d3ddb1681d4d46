/*
 * Checks that ChannelLabelDocument refuses, as a whole, any edit whose result holds an '@' or a
 * tab or is longer than 31 characters, while allowing an empty label. It also checks that
 * DeviceNameDocument's replace swaps the selected characters for the typed text.
 */
package com.quavetor.gui.router;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;

class ChannelLabelDocumentTest {

    private static String text(ChannelLabelDocument doc) throws BadLocationException {
        return doc.getText(0, doc.getLength());
    }

    @Test
    void refusesEditsThatBreakTheChannelNameRuleAndAllowsEmpty() throws BadLocationException {
        ChannelLabelDocument doc = new ChannelLabelDocument();
        doc.insertString(0, "Mic 1", null);
        // '@' joins channel and device in a subscription.
        doc.insertString(3, "@", null);
        // The tab makes this replacement fail, so Mic 1 stays as it was.
        doc.replace(0, 3, "Vox\t", null);
        assertEquals("Mic 1", text(doc));

        // 5 + 26 = 31 characters are accepted, which is the longest label allowed.
        doc.insertString(5, "x".repeat(26), null);
        assertEquals(31, doc.getLength());
        // One more character gives 32, and so does replacing one character with two, so both edits
        // are refused.
        doc.insertString(0, "y", null);
        doc.replace(0, 1, "yy", null);
        assertEquals("Mic 1" + "x".repeat(26), text(doc));

        // An empty label makes the rename fall back to the channel number.
        doc.replace(0, 31, "", null);
        assertEquals("", text(doc));
    }

    @Test
    void typingOverLeadingCharactersOfADeviceNameReplacesThem() throws BadLocationException {
        DeviceNameDocument doc = new DeviceNameDocument();
        doc.insertString(0, "ab-cd", null);
        // Replacing ab with X gives X-cd.
        doc.replace(0, 2, "X", null);
        assertEquals("X-cd", doc.getText(0, doc.getLength()));
    }
}
