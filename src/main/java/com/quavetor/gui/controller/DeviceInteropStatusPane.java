package com.quavetor.gui.controller;

import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.interop.InteropStatusPane;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.RoundedPanelDecorator;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A tab providing access to read-only interoperability configuration information.
 */
public class DeviceInteropStatusPane extends JPanel implements ILocalisable, ThemeDesignUpdater {
    private static final long serialVersionUID = 1L;

    /**
     * Field initializers run in textual order, so this pane must be declared before the decorator
     * that wraps it.
     */
    private InteropStatusPane mInteropStatusPane = new InteropStatusPane();
    private JComponent mInnerPane;
    private ResourceBundle mBundle;
    private RoundedPanelDecorator mInteropStatus = new RoundedPanelDecorator(mInteropStatusPane);
    private DeviceTabScrollView mScrollView;
    private boolean mFixedPreferredWidth;

    /**
     * Construct the interoperability status tab
     */
    public DeviceInteropStatusPane(ISwingApplication swingApplication) {

        // The 24 pixel border matches the margins used by the configuration tab.
        mInnerPane = new Box(BoxLayout.Y_AXIS);
        mInnerPane.setBorder(BorderFactory.createEmptyBorder(24, 24, 24, 24));
        mInnerPane.add(mInteropStatus);
        
        // Create our scroll view and add it to the layout
        mScrollView = new DeviceTabScrollView(mInnerPane);
        setLayout(new BorderLayout());
        add(mScrollView, BorderLayout.CENTER);

        // On this platform type the preferred width is pinned to 700 pixels.
        if (swingApplication.getPlatform().getPlatformType() == 1) {
            // Fix the preferred width on this platform type
            mFixedPreferredWidth = true;
        }
        ThemeObserver.attach(this);
    }

    /**
     * Set the device which this pane is to display status of.
     *
     * @param device The device for which to display status.
     */
    public void setDevice(IDevice device) {
        mInteropStatusPane.setDevice(device);
    }

    private void update() {
        // All of the titles should be localised here:
        mInteropStatus.addTitle(ResourceBundleUtils.getString(mBundle, "deviceInteropStatus.wrappedPane.name"));
        mInteropStatusPane.localise(mBundle);
    }

    @Override
    public void localise(ResourceBundle bundle) {
        // A null bundle is ignored and the previous titles are kept.
        if (bundle != null) {
            mBundle = bundle;
            update();
        }
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        return mFixedPreferredWidth ? new Dimension(700, size.height) : size;
    }

    @Override
    public void updateThemeDesign() {
        mScrollView.updateThemeDesign();
    }
}
