/*
 * Queues a task on the Swing event thread and returns without waiting for it.
 */
package com.quavetor.gui.controller;

import javax.swing.SwingUtilities;

class Invoker {
	public void invoke( Runnable func ) {
		SwingUtilities.invokeLater(func);
	}
}
