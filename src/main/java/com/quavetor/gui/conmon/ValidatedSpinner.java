package com.quavetor.gui.conmon;

import com.quavetor.gui.FieldValidityListener;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.function.Supplier;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.PlainDocument;

/**
 * A JSpinner subclass which calls back to a function handler when the field should be validated.
 * Adds any invalid/valid notifications to registered FieldValidityListeners.
 */
public class ValidatedSpinner extends JSpinner {

    /**
     * Rule: mSuppressEvents is set by setValue and setText so that their own document changes do
     * not run validation. It is cleared on a later event-dispatch turn.
     */
    private static final long serialVersionUID = 1L;

    protected final EventListenerList mListenerList = new EventListenerList();

    private final Supplier<Boolean> mValidationCallback;

    private boolean mSuppressEvents = false;

    public ValidatedSpinner(SpinnerNumberModel model, Supplier<Boolean> validationCallback) {
        super(model);
        this.mValidationCallback = validationCallback;

        // setupSpinner sets right alignment. The left alignment set below runs afterwards and
        // wins.
        setupSpinner();
        getTextField().setHorizontalAlignment(SwingConstants.LEFT);
    }

    public void addFieldValidityListener(FieldValidityListener listener) {
        mListenerList.add(FieldValidityListener.class, listener);
    }

    public void removeFieldValidityListener(FieldValidityListener listener) {
        mListenerList.remove(FieldValidityListener.class, listener);
    }

    private void setupSpinner() {
        JFormattedTextField textField = getTextField();
        // The document is replaced before the listener below is attached. A listener added to the
        // previous document would no longer fire.
        textField.setDocument(new PlainDocument());
        textField.setHorizontalAlignment(SwingConstants.RIGHT);

        // Value changes are only validated while the editor has focus, so programmatic changes
        // skip the callback. The focus check is deferred so it sees the editor after the change
        // has landed.
        addChangeListener(e -> SwingUtilities.invokeLater(() -> {
            if (textField.hasFocus()) {
                performValidation();
            }
        }));
        textField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) { performValidation(); }

            @Override
            public void removeUpdate(DocumentEvent e) { performValidation(); }

            @Override
            public void changedUpdate(DocumentEvent e) { performValidation(); }
        });

        // Keep the caret where the user clicked when focusing the editor with the mouse
        textField.addMouseListener(createCaretPositionRestorer());
        // Select all text in the editor when focused
        textField.addFocusListener(createTextSelectionOnFocus());
    }

    /**
     * Returns the text field of the spinner's editor.
     * @return JFormattedTextField
     */
    public JFormattedTextField getTextField() {
        return ((JSpinner.DefaultEditor) getEditor()).getTextField();
    }

    /** Perform the validation callback specified in the constructor and call the on*ValidityChanged callback. */
    private void performValidation() {
        // Returns before queuing anything, so edits made while suppressed never reach the
        // callback.
        if (mSuppressEvents) {
            return;
        }

        SwingUtilities.invokeLater(() -> {
            JFormattedTextField textField = getTextField();

            // An unfocused field is always reported valid, because focusLost has already reverted
            // it to a committed value.
            if (!textField.hasFocus()) {
                notifyValidityListeners(true);
                return;
            }

            boolean isValid = mValidationCallback.get();

            if (isValid) {
                try {
                    // commitEdit can reformat the text, which would move the caret. The old
                    // position is restored, clamped to the new length. Example: caret 5, committed
                    // text "12", caret becomes 2.
                    int caretPosition = textField.getCaretPosition();
                    commitEdit();
                    SwingUtilities.invokeLater(() ->
                            textField.setCaretPosition(Math.min(caretPosition, textField.getText().length())));
                }
                catch (ParseException ignored) {
                    // Ignored; the edit is simply not committed
                }
            }

            notifyValidityListeners(isValid);
        });
    }

    /**
     * Calls onFieldValidityChanged for every registered FieldValidityListener.
     * @param isValid Is the field valid.
     */
    private void notifyValidityListeners(boolean isValid) {
        Object[] listeners = mListenerList.getListenerList();

        /*
        The listener list always stores pairs of: FieldValidityListener.class followed by the
        FieldValidityListener itself, so the list will always be in the
        form: [..., FieldValidityListener.class, someListener, ...]
        */
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == FieldValidityListener.class) {
                FieldValidityListener listener = (FieldValidityListener) listeners[i + 1];
                listener.onFieldValidityChanged(this, isValid);
            }
        }
    }

    @Override
    public void setValue(Object value) {
        // The flag stays set until the queued text update has run, so document events from both
        // steps are ignored. A null or non-Number value makes SpinnerNumberModel throw before that
        // task is queued, and the catch clears the flag.
        mSuppressEvents = true;

        try {
            super.setValue(value);
            SwingUtilities.invokeLater(() -> {
                getTextField().setValue(value);
                mSuppressEvents = false;
            });
        }
        catch (Exception e) {
            mSuppressEvents = false;
            throw e;
        }
    }

    public void setText(String text) {
        mSuppressEvents = true;

        try {
            getTextField().setText(text);
            // Cleared on a later turn, so any document events fired by setText find the flag still
            // set.
            SwingUtilities.invokeLater(() -> mSuppressEvents = false);
        }
        catch (Exception e) {
            mSuppressEvents = false;
            throw e;
        }
    }

    /**
     * Perform a hack to force the caret to be positioned where the user clicked.
     *
     * @return A {@link MouseAdapter} that stores caret position when focus is not on the text field
     *         and then sets that position after the focus has been transferred and the text value
     *         has been committed.
     */
    private MouseAdapter createCaretPositionRestorer() {
        return new MouseAdapter() {
            // This state is shared by every click handled by this adapter, and it is reset after
            // each use.
            private int intendedCaretPosition = -1;
            private JFormattedTextField lastClickedField = null;
            @Override
            public void mousePressed(MouseEvent e) {
                JFormattedTextField textField = (JFormattedTextField) e.getSource();

                // Only a click that brings focus is handled. Clicks in an already focused field
                // keep the default caret behaviour.
                if (!textField.hasFocus()) {
                    intendedCaretPosition = textField.viewToModel2D(e.getPoint());
                    lastClickedField = textField;
                    // Setting the caret position directly in this 'mousePressed' invocation doesn't
                    // stick, because other listeners set the caret position afterwards. So, we wait
                    // for the pending events to have finished (i.e. another couple of invokeLater()'s)
                    SwingUtilities.invokeLater(() -> SwingUtilities.invokeLater(() -> {
                        // Make sure the stored state is still usable before applying it
                        if (lastClickedField != null
                                && intendedCaretPosition >= 0
                                && intendedCaretPosition <= lastClickedField.getText().length())
                        {
                            lastClickedField.setCaretPosition(intendedCaretPosition);
                        }
                        // Finally clear the position so that possible future focus shifts
                        // don't interfere
                        intendedCaretPosition = -1;
                        lastClickedField = null;
                    }));
                }
            }
        };
    }

    /**
     *  Creates a {@link FocusAdapter} with the behaviour to automatically select all of the text
     *  in the field when it gains focus.
     *
     *  @return A {@link FocusAdapter} with this functionality.
     */
    private FocusAdapter createTextSelectionOnFocus() {
        return new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Selection is deferred so that focus processing already queued ahead of it
                // finishes first.
                JFormattedTextField textField = (JFormattedTextField) e.getSource();
                SwingUtilities.invokeLater(textField::selectAll);
            }

            // setValue(getValue()) replaces any uncommitted or invalid text with the last
            // committed value.
            @Override
            public void focusLost(FocusEvent e) {
                // Commit the current value to the editor
                setValue(getValue());
                // We have now committed the value to the editor and spinner value. Treat this as a "valid" state.
                notifyValidityListeners(true);
            }
        };
    }
}
