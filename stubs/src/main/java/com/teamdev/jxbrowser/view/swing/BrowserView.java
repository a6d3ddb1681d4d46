package com.teamdev.jxbrowser.view.swing;

import com.teamdev.jxbrowser.browser.Browser;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Stands in for the browser engine's Swing view of a browser: a panel that shows the browser's
 * page pane in a scroll pane.
 */
public final class BrowserView extends JPanel
{
    private static final long serialVersionUID = 1L;

    public static BrowserView newInstance(Browser browser)
    {
        return new BrowserView(browser);
    }

    private BrowserView(Browser browser)
    {
        super(new BorderLayout());
        add(new JScrollPane(browser.pane()), BorderLayout.CENTER);
    }

    // Callers add the view to a panel that may already be shown, so the layout is redone here.
    @Override
    public void addNotify()
    {
        super.addNotify();
        revalidate();
    }
}
