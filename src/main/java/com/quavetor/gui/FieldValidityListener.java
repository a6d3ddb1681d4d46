package com.quavetor.gui;

import java.util.EventListener;

/**
 * Interface for classes that wish to be notified of field validity changes
 */
public interface FieldValidityListener extends EventListener {
	/**
	 * Fires with the source and Boolean to indicate result of validation
	 */
	void onFieldValidityChanged(final Object source, final boolean valid);
}
