/*
 * Contract for a pane that is handed an IWrapperPane it may retitle.
 */
package com.quavetor.gui.util;

public interface IWrappablePane {

    public void setWrapperPane(IWrapperPane wrapper);
}
