/*
 * Application contract for Swing front ends, adding an IAARenderer, an image library, help
 * display, a Swing config and dialogs to IApplication.
 */
package com.quavetor.gui.app;

import com.quavetor.app.IApplication;
import com.quavetor.gui.platform.IAARenderer;
import com.quavetor.gui.util.ImageLibrary;

public interface ISwingApplication extends IApplication
{
    IAARenderer getAARenderer();
    ImageLibrary getImageLibrary();
    void showHelp(String helpContext);
    ISwingConfig getSwingConfig();
    IDialogs getDialogs();
}
