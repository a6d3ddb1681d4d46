/*
 * Defines a contract for preparing a Swing component's Graphics2D context and drawing a text
 * string at given x and y positions.
 */
package com.quavetor.gui.platform;

import java.awt.Graphics2D;

import javax.swing.JComponent;

public interface IAARenderer {


	// ================================
	// public methods 
	// ================================

	void prepareComponent(JComponent component, Graphics2D g2);
	
	void renderText(JComponent component, Graphics2D g2, String text, int xPos, int yPos);


}
