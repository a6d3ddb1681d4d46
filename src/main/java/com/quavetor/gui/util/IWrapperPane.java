/*
 * Contract for a container whose title a wrapped pane can change.
 */
package com.quavetor.gui.util;

public interface IWrapperPane {

    public void setTitle(String title);
}
