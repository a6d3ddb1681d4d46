package com.quavetor.gui.util;

import java.awt.Graphics;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.Document;

/**
 * This JWatermarkTextfield is a standard JTextField that can have watermark text. The
 * term "watermark" will be used interchangeably with "prompt" in this file.
 */
public class JWatermarkTextfield extends JTextField {
	private static final long serialVersionUID = 1L;
	/**
	 * This field is never added to the hierarchy. Its UI paints the prompt in this field's place.
	 */
	private JTextField lTextField;
	private boolean mLastPaintWatermark;

	public JWatermarkTextfield() {
		super();
		setup();
	}

	public JWatermarkTextfield(String text) {
		super(text);
		setup();
	}

	public JWatermarkTextfield(int columns) {
		super(columns);
		setup();
	}

	public JWatermarkTextfield(String text, int columns) {
		super(text, columns);
		setup();
	}

	public JWatermarkTextfield(Document doc, String text, int columns) {
		super(doc, text, columns);
		setup();
	}

	public void setWatermarkText(String value) {
		// The value is stored with one space on each side, so even an empty value makes a
		// non-empty prompt.
		lTextField.setText(" " + value + " ");
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Figure out if we should paint the watermark prompt. Prompt should be painted if:
		// (1) we're not focused
		// (2) the text of actual text is empty
		// (3) we have a prompt text
		boolean paintWatermark = false;
		if ((!this.hasFocus()) && ("".equals(getText())) && (lTextField.getText() != null) && (!"".equals(lTextField.getText()))) {
			paintWatermark = true;
		}

		// When the state changes, nothing is painted in this pass; the repaint it schedules draws
		// the new state.
		if (mLastPaintWatermark != paintWatermark) {
			// something came into focus, or lost focus, force repaint to get the prompt
			// painted in or painted out.
			mLastPaintWatermark = paintWatermark;
			this.repaint();
		} else if (paintWatermark) {
			// we're NOT focused, we have NO text, we have a prompt -> paint the prompt

			// cause methods of the actual plain text field to be inherited
			lTextField.setEnabled(this.isEnabled());
			lTextField.setBackground(this.getBackground());
			lTextField.setOpaque(this.isOpaque());
			lTextField.setHorizontalAlignment(this.getHorizontalAlignment());
			lTextField.setComponentOrientation(this.getComponentOrientation());
			lTextField.setLocale(this.getLocale());
			lTextField.setMargin(this.getMargin());
			lTextField.setFont(this.getFont());
			lTextField.setDisabledTextColor(this.getDisabledTextColor());
			lTextField.setBorder(this.getBorder());
			// Location and size match this field, so the plain field lays out the prompt where
			// this field would lay out its text.
			lTextField.setLocation(this.getLocation());
			lTextField.setSize(this.getSize());
			
	        // then let the plain textfield do its own paint work.
            ComponentUI otherUI = lTextField.getUI();
            if (otherUI != null) {
            	// A copy of g is used so the plain field's UI cannot change the caller's Graphics
            	// state; the copy is disposed afterwards.
            	Graphics scratchGraphics = (g == null) ? null : g.create();
                try {
                	otherUI.update(scratchGraphics, lTextField);
                } finally {
                    scratchGraphics.dispose();
                }
            }

		} else {
			// we're either focused or have text, or have no prompt.
			// let the plain textfield do its own paint work.
			super.paintComponent(g);
		}
	}

	/**
	 * Setup the watermark textfield.
	 */
	private void setup() {
		lTextField = new JTextField();
		mLastPaintWatermark = false;
		// Repaints when focus leaves with the caret hidden, so paintComponent checks again whether
		// to show the prompt.
		addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (getCaret().isVisible() == false) {
					repaint();
				}
			}
		});
	}
}
