/*
 * Swing variant of the base application. It plugs in a Swing Java environment, and during init it
 * sets a UI scaling system property, selects the light theme and builds the image library. The
 * IAARenderer is taken from that environment, and dialogs default to JOptionPaneDialogs.
 * getImageLibrary returns null until init has run.
 */
package com.quavetor.gui.app;

import com.quavetor.app.DefaultApplication;
import com.quavetor.app.IJavaEnvironment;
import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.platform.IAARenderer;
import com.quavetor.gui.themes.ThemeSelector;
import com.quavetor.gui.util.ImageLibrary;

import javax.swing.JComponent;

public class DefaultSwingApplication extends DefaultApplication implements ISwingApplication
{
    private ImageLibrary mImageLibrary;
    /**
     * Protected so a subclass can assign another IDialogs implementation; getDialogs returns
     * whatever it holds.
     */
    protected IDialogs mDialogs = new JOptionPaneDialogs();

    /**
     * Adds no settings of its own; both constructors pass their arguments unchanged to Config.
     */
    public static class SwingConfig extends Config
    {
        public SwingConfig(int maxSelectables)
        {
            super(maxSelectables);
        }

        public SwingConfig(String name, int logLevel, boolean logStderr, int maxSelectables, long selectTimeoutMs)
        {
            super(name, logLevel, logStderr, maxSelectables, selectTimeoutMs);
        }
    }

    public DefaultSwingApplication(SwingConfig config)
    {
        super(config);
    }

    @Override
    public void init() throws QuavetorException
    {
        // Base initialisation runs first, then the scaling property and theme are set before the
        // image library is created.
        super.init();

        System.setProperty("dante.ui.scaling", "default");
        ThemeSelector.selectTheme("light");

        mImageLibrary = createImageLibrary();
    }

    @Override
    public void start()
    {
        super.start();
    }

    @Override
    public void stop()
    {
        super.stop();
    }

    @Override
    protected IJavaEnvironment createJavaEnvironment()
    {
        return new DefaultSwingEnvironment();
    }

    protected ImageLibrary createImageLibrary() throws QuavetorException
    {
        return new ImageLibrary();
    }

    @Override
    public IAARenderer getAARenderer()
    {
        // The cast holds only while createJavaEnvironment returns a DefaultSwingEnvironment; an
        // override returning another type makes this throw ClassCastException.
        return ((DefaultSwingEnvironment)getJavaEnvironment()).getAARenderer();
    }

    @Override
    public ImageLibrary getImageLibrary()
    {
        return mImageLibrary;
    }

    @Override
    public void showHelp(String helpContext)
    {
        // Every call throws, so callers cannot show help through this class.
        throw new UnsupportedOperationException();
    }

    /**
     * This method and getSwingConfig both return null here, so callers must cope with having no
     * parent component and no Swing config.
     */
    public JComponent getDefaultParentComponent()
    {
        return null;
    }

    @Override
    public ISwingConfig getSwingConfig()
    {
        return null;
    }

    @Override
    public IDialogs getDialogs()
    {
        return mDialogs;
    }
}
