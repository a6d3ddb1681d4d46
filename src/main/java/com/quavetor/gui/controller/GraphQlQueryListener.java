/*
 * Callback run on the Swing event thread after each completed device capability query.
 */
package com.quavetor.gui.controller;

public interface GraphQlQueryListener {
	public void queryPerformed();
}
