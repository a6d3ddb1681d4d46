/*
 * Callback reporting a field's validity as a boolean.
 */
package com.quavetor.gui.domainLogin;

public interface FieldValidityListener {
  public void onFieldValidityChanged(boolean isValid);
}
