/*
 * Static helpers for controller windows: giving a frame a light grey BorderLayout content pane,
 * creating opaque tabbed panes, and adding or inserting tabs without icon or tooltip. Tabbed pane
 * creation treats one macOS version specially.
 */
package com.quavetor.gui.controller;

import com.quavetor.app.IJavaEnvironment;
import com.quavetor.app.JavaEnvironment;
import com.quavetor.util.Version;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

public class ControllerUtils
{
    /**
     * createTabbedPane matches version 10.16 exactly, so every other macOS version takes the
     * normal path.
     */
    private static final Version MACOS_VERSION_BIG_SUR = new Version("10.16");

    public static void initFrame(JFrame frame)
    {
        JComponent contentPane = new JPanel(new BorderLayout());
        contentPane.setBackground(Color.LIGHT_GRAY);
        frame.setBackground(Color.LIGHT_GRAY);
        frame.setContentPane(contentPane);
    }

    public static JTabbedPane createTabbedPane()
    {
        JTabbedPane tabbedPane = null;
        IJavaEnvironment javaEnv = JavaEnvironment.getInstance();
        if (javaEnv.isOsx() && javaEnv.getOsVersion().compareTo(MACOS_VERSION_BIG_SUR) == 0)
        {
            // The current look and feel is kept so it can be put back right after the pane is
            // built; a component takes its UI delegate from the look and feel active when it is
            // constructed, so only this pane gets the cross-platform look.
            LookAndFeel prevLookAndFeel = UIManager.getLookAndFeel();
            try
            {
                // On macOS Big Sur the tabbed pane is created under the cross-platform L&F.
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                tabbedPane = new JTabbedPane();
                UIManager.setLookAndFeel(prevLookAndFeel);
            }
            catch (Exception ex)
            {
                // Leave the null tabbed pane.
            }
        }
        else
        {
            tabbedPane = new JTabbedPane();
        }

        tabbedPane.setOpaque(true);
        return tabbedPane;
    }

    public static void addTab(JTabbedPane tabbedPane, String title, JComponent component)
    {
        tabbedPane.addTab(title, component);
    }

    public static void insertTab(JTabbedPane tabbedPane, String title, JComponent component, int index)
    {
        // Null icon and tooltip give a title-only tab at index, like addTab.
        tabbedPane.insertTab(title, null, component, null, index);
    }
}
