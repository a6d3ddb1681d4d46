/*
 * Builds the device network settings view: a switch configuration pane, a static addresses pane
 * and a reset pane, stacked in one column inside a scroll view. The column keeps each pane at its
 * preferred height and lets each stretch to the full width. The setters and update hooks pass the
 * same call on to the child panes. Localisation stores the bundle, then sets the section titles
 * from it. The constructor registers the pane for theme changes, and theme updates reach only the
 * static addresses pane and the scroll view.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonController;
import com.quavetor.controller.IControllerModel;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.conmon.StaticAddressesPane;
import com.quavetor.gui.conmon.SwitchConfigPane;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.RoundedPanelDecorator;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class DeviceNetworkConfigPane extends JPanel implements HierarchyListener, ILocalisable, ThemeDesignUpdater
{

    private static final long serialVersionUID = 1L;

    private SwitchConfigPane mSwitchConfigPane;
    private StaticAddressesPane mStaticAddressesPane;
    private DeviceResetPane mResetPane;
    private ResourceBundle mBundle;

    private RoundedPanelDecorator mStaticAddresses;
    private DeviceTabScrollView mScrollView;

    /**
     * All three child panes share the domain handler taken from the model. They must exist before
     * createInnerPane runs, because the layout refers to them through the fields.
     */
    public DeviceNetworkConfigPane(ISwingApplication swingApplication,
            IConmonController conmonController, IControllerModel model)
    {
        IDanteDomainHandler domainHandler = model.getDomainHandler();

        mSwitchConfigPane = new SwitchConfigPane(conmonController, swingApplication,
                domainHandler);
        mStaticAddressesPane = new StaticAddressesPane(conmonController, swingApplication,
                domainHandler, model.getUnfilteredDevices());
        mResetPane = new DeviceResetPane(swingApplication, conmonController,
                domainHandler);

        // Only the static addresses pane is wrapped, and the layout places the wrapper. Device,
        // lock and localisation calls still go to the inner pane, while the section title is set
        // on the wrapper in update().
        mStaticAddresses = new RoundedPanelDecorator(mStaticAddressesPane);

        JPanel innerPane = createInnerPane();

        mScrollView = new DeviceTabScrollView(innerPane);

        setLayout(new BorderLayout());
        add(mScrollView, BorderLayout.CENTER);
        if (swingApplication.getPlatform()
                .getPlatformType() == 1)
        {
            // Only the width is fixed, at 700 pixels; the height comes from the layout's preferred
            // size at construction.
            setPreferredSize(new Dimension(700, getPreferredSize().height));
        }

        // Register for theme change events
        ThemeObserver.attach(this);
    }

    /**
     * Horizontally there is a 24 pixel margin, then a centred column where each pane may grow to
     * Short.MAX_VALUE wide, then another 24 pixels. Vertically each pane is pinned to its
     * preferred height, and a growable gap after the reset pane takes any spare height, so the
     * panes stay packed at the top.
     */
    private JPanel createInnerPane()
    {
        JPanel innerPane = new JPanel(); // inner panel holds switch config, static addresses,
                                         // and reset device

        GroupLayout groupLayout = new GroupLayout(innerPane);
        groupLayout.setAutoCreateGaps(true);
        groupLayout.setAutoCreateContainerGaps(false);

        // Both margins are 24 pixels. The vertical group reuses leftHanded as the top gap and
        // rightHanded as the bottom gap.
        var rightHanded = 24;
        var leftHanded = 24;

        innerPane.setLayout(groupLayout);

        // Not opaque, so whatever is painted behind the column shows through.
        innerPane.setOpaque(false);

        groupLayout.setHorizontalGroup(groupLayout.createSequentialGroup()
                .addGap(leftHanded)
                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(mSwitchConfigPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                        // Static Addresses and Reset Pane Components
                        .addComponent(mStaticAddresses, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE)
                        .addComponent(mResetPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE))
                .addGap(rightHanded));

        groupLayout.setVerticalGroup(groupLayout.createSequentialGroup()
                .addGap(leftHanded)
                .addComponent(mSwitchConfigPane, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                // Static Addresses and Reset Pane Components
                .addComponent(mStaticAddresses, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(mResetPane, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, Short.MAX_VALUE)
                .addGap(rightHanded));
        return innerPane;
    }

    /**
     * Every child gets the same device. The pane adds no null check of its own.
     */
    public void setDevice(IDevice device)
    {
        mSwitchConfigPane.setDevice(device);
        mStaticAddressesPane.setDevice(device);
        mResetPane.setDevice(device);
    }

    public void setLockStatus(boolean lockedByThisController)
    {
        mSwitchConfigPane.setLockStatus(lockedByThisController);
        mStaticAddressesPane.setLockStatus(lockedByThisController);
        mResetPane.setLockStatus(lockedByThisController);
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e)
    {

    }

    public void onDomainUpdate()
    {
        mSwitchConfigPane.onDomainUpdate();
        mStaticAddressesPane.onDomainUpdate();
        mResetPane.onDomainUpdate();
    }

    /**
     * Needs mBundle to be set, and it is called only from localise after a non-null bundle is
     * stored. The reset pane is localised here, while the other two panes are localised directly
     * in localise.
     */
    private void update()
    {
        mResetPane.setTitle(ResourceBundleUtils.getString(mBundle,
                "deviceNetworkConfigPane.wrappedPane.reset.title"));

        mStaticAddresses.addTitle(ResourceBundleUtils.getString(mBundle,
                "deviceNetworkConfigPane.wrappedPane.addresses.title"));

        mResetPane.localise(mBundle);
    }

    /**
     * Allows the user to localise the gui.
     */
    @Override
    public void localise(ResourceBundle bundle)
    {
        // A null bundle is ignored, so the earlier bundle and texts stay as they are.
        if (bundle != null)
        {
            mBundle = bundle;

            mSwitchConfigPane.localise(bundle);
            mStaticAddressesPane.localise(bundle);

            update();
        }
    }

    @Override
    public void updateThemeDesign()
    {
        // The switch configuration and reset panes are not told about theme changes here.
        mStaticAddressesPane.updateThemeDesign();

        mScrollView.updateThemeDesign();
    }
}
