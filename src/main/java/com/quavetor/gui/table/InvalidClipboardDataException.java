/*
 * Checked exception raised when clipboard text cannot be turned into table changes, with an
 * optional underlying cause.
 */
package com.quavetor.gui.table;

public class InvalidClipboardDataException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidClipboardDataException(String message) {
        super(message);
    }

    public InvalidClipboardDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
