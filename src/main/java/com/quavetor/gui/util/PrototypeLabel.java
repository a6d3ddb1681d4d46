/*
 * Label whose minimum and preferred sizes are fixed to fit the largest of a set of prototype
 * strings, so its size stays stable as its real text changes. Each prototype is measured with the
 * current font, and the sizes are recomputed whenever the prototypes or the font change.
 */
package com.quavetor.gui.util;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;

public class PrototypeLabel extends JLabel {
	private static final long serialVersionUID = 1L;

	private String[] mPrototypes;

	public PrototypeLabel() {
		super();
	}
	
	public PrototypeLabel(String prototype) {
		super();
		setPrototype(prototype);
	}
	
	public PrototypeLabel(String[] prototypes) {
		super();
		setPrototypes(prototypes);
	}
	
	public void setPrototype(String prototype) {
		setPrototypes(new String[] { prototype });
	}
	
	private void expandToInclude(Dimension base, Dimension check) {
		base.width = Math.max(base.width, check.width);
		base.height = Math.max(base.height, check.height);
	}
	
	public void setPrototypes(String[] prototypes) {
		mPrototypes = prototypes;
		updateSizes();
	}
	
	public void setFont(Font font) {
		super.setFont(font);
		updateSizes();
	}
	
	private void updateSizes() {
		// Clearing the fixed sizes first makes the label compute its sizes from the text instead
		// of returning the previous result.
		setMinimumSize(null);
		setPreferredSize(null);
		
		// With no prototypes the label keeps its computed sizes; the null check also covers
		// setFont being called before any prototype is set.
		if (mPrototypes != null && mPrototypes.length > 0) {
			// Width and height are maximised separately: prototypes measuring 40x14 and 20x16 give
			// 40x16.
			Dimension minimumSize = new Dimension(0,0);
			Dimension preferredSize = new Dimension(0,0);
			String text = getText();
			
			for (int d = 0; d < mPrototypes.length; ++ d) {
				// Each prototype is shown in turn while it is measured; the text is restored afterwards.
				setText(mPrototypes[d]);
				expandToInclude(minimumSize, getMinimumSize());
				expandToInclude(preferredSize, getPreferredSize());
			}
			setText(text);
			setMinimumSize(minimumSize);
			setPreferredSize(preferredSize);
		}
	}
	public String[] getPrototypes() {
		return mPrototypes;
	}
}
