/*
 * Builds the device interop settings tab: setting panes, each wrapped in a rounded titled panel,
 * stacked in one centred GroupLayout column inside a scroll view. setDevice passes the device to
 * the content panes and to an observer whose callbacks recompute panel visibility from the
 * device's legacy AES67, AES67 or ST2110 mode. localise stores the bundle, titles the panels and
 * localises the content panes. The external sessions title depends on the mode, so each layout
 * pass refreshes it as well. The constant LAYOUT_MODE decides whether the unicast port pane exists
 * at all, and every use of that pane or its panel sits behind the same check.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonController;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.conmon.RtpEncodingPane;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.interop.ExternalSessionsPane;
import com.quavetor.gui.interop.InteropModePane;
import com.quavetor.gui.router.AES67MulticastAddressPane;
import com.quavetor.gui.router.InteropLatencyPane;
import com.quavetor.gui.router.RtpPayloadTypePane;
import com.quavetor.gui.router.St2110MulticastAddressPane;
import com.quavetor.gui.router.UnicastPortPane;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.RoundedPanelDecorator;
import com.quavetor.router.ILatencyScheme;
import com.quavetor.router.IRouterController;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * A tab providing access to device interoperability configuration, including AES67 and SMPTE ST2110.
 */
public class DeviceInteropConfigPane extends JPanel implements ILocalisable, ThemeDesignUpdater {
    /**
     * SHOW_UNICAST_PORT puts the unicast port and RTP payload type panels side by side in one row,
     * while RTP_PAYLOAD_TYPE_FILLS leaves out the unicast port and gives the payload type a
     * full-width row of its own.
     */
    private enum LayoutMode
    {
        SHOW_UNICAST_PORT,
        RTP_PAYLOAD_TYPE_FILLS
    }

    /**
     * With this value, mUnicastPortPane and mUnicastPort are never created and stay null, so any
     * new use of them needs the same LAYOUT_MODE guard as the existing ones.
     */
    private static final LayoutMode LAYOUT_MODE = LayoutMode.RTP_PAYLOAD_TYPE_FILLS;

    private static final long serialVersionUID = 1L;

    private InteropModePane mInteropModePane;
    private AES67MulticastAddressPane mAES67PrefixPane;
    private St2110MulticastAddressPane mSt2110AddrRangePane;
    private UnicastPortPane mUnicastPortPane;
    private RtpPayloadTypePane mRtpPayloadTypePane;
    private DeviceResetPane mResetPane;
    private RtpEncodingPane mRtpEncodingPane;
    private InteropLatencyPane mRtpLatencyPane;
    private ExternalSessionsPane mExternalSessionsPane;
    private ResourceBundle mBundle;
    private IDevice mDevice;
    /**
     * Created with the field so it exists before the first setDevice; any callback it fires does
     * nothing until mDevice is set, because updateLayout returns early on null.
     */
    private DeviceObserver mDeviceObserver = new DeviceObserver();
    private RoundedPanelDecorator mInteropMode;
    private RoundedPanelDecorator mAES67Prefix;
    private RoundedPanelDecorator mSt2110AddrRange;
    private RoundedPanelDecorator mUnicastPort;
    private RoundedPanelDecorator mRtpPayloadType;
    private RoundedPanelDecorator mRtpEncoding;
    private RoundedPanelDecorator mInteropLatency;
    private RoundedPanelDecorator mExternalSessions;
    private DeviceTabScrollView mScrollView;
    
    /**
     * Maps device change notifications onto updateLayout so panel visibility follows the device's
     * current interop mode.
     */
    private class DeviceObserver extends AbstractDeviceObserver {

        public DeviceObserver() {
            super(1);
        }

        @Override
        protected void onComponentUpdated(int affectedDevice, int componentId) {
            // Only these two component ids cause a relayout; updates to any other component are
            // ignored.
            if (componentId == 0 || componentId == 14) {
                updateLayout();
            }
        }

        @Override
        protected void onFeatureModelAdded(int feature) {
            // A feature model change recomputes visibility, because the mode checks in
            // updateLayout are evaluated again against the device.
            updateLayout();
        }

        @Override
        protected void onFeatureModelRemoved(int feature) {
            updateLayout();
        }
    }

    /**
     * Construct the interoperability tab
     *
     * @param swingApplication The application from which to obtain other services.
     * @param conmonController Controller for Conmon transactions.
     * @param routerController Controller for Router transactions.
     * @param domainHandler Domain handler for transaction processing.
     * @param latencyScheme Latency scheme for the interop latency pane.
     */
    public DeviceInteropConfigPane(ISwingApplication swingApplication, IConmonController conmonController,
                                   IRouterController routerController, IDanteDomainHandler domainHandler, ILatencyScheme latencyScheme) {
        mInteropModePane = new InteropModePane(swingApplication, conmonController, routerController);
        mAES67PrefixPane = new AES67MulticastAddressPane(swingApplication, routerController, domainHandler);
        mSt2110AddrRangePane = new St2110MulticastAddressPane();
        if (LAYOUT_MODE == LayoutMode.SHOW_UNICAST_PORT) {
            mUnicastPortPane = new UnicastPortPane(swingApplication, routerController);
        }
        mRtpPayloadTypePane = new RtpPayloadTypePane(swingApplication, routerController);
        mRtpEncodingPane = new RtpEncodingPane(swingApplication, routerController);
        mRtpLatencyPane = new InteropLatencyPane(swingApplication, routerController, latencyScheme);
        mExternalSessionsPane = new ExternalSessionsPane();
        mResetPane = new DeviceResetPane(swingApplication, conmonController, domainHandler);

        // The decorators wrap panes that already exist, so the panes must be built first; the
        // decorators, not the panes, are what the layout places and what updateLayout shows or
        // hides.
        mInteropMode = new RoundedPanelDecorator(mInteropModePane);
        mAES67Prefix = new RoundedPanelDecorator(mAES67PrefixPane);
        mSt2110AddrRange = new RoundedPanelDecorator(mSt2110AddrRangePane);
        if (LAYOUT_MODE == LayoutMode.SHOW_UNICAST_PORT) {
            mUnicastPort = new RoundedPanelDecorator(mUnicastPortPane);
        }
        mRtpPayloadType = new RoundedPanelDecorator(mRtpPayloadTypePane);
        mRtpEncoding = new RoundedPanelDecorator(mRtpEncodingPane);
        mInteropLatency = new RoundedPanelDecorator(mRtpLatencyPane);
        mExternalSessions = new RoundedPanelDecorator(mExternalSessionsPane);

        // Compose all the various groups in a panel
        JPanel innerPane = createInnerPane();
        // The inner pane is built only after every decorator exists, because createInnerPane adds
        // them all to its groups.
        mScrollView = new DeviceTabScrollView(innerPane);
        
        setLayout(new BorderLayout());
        add(mScrollView, BorderLayout.CENTER);
        // Registers this pane so theme changes arrive through updateThemeDesign.
        ThemeObserver.attach(this);
    }

    /**
     * Builds the single column: horizontally, one centred parallel group between 24-pixel margins;
     * vertically, a sequence of panels each held at its preferred height, in the order interop
     * mode, AES67 prefix, the mode-specific rows, encoding with latency, external sessions and
     * reset, followed by a stretchable gap. GroupLayout honours visibility by default, so panels
     * hidden by updateLayout take no space.
     */
    private JPanel createInnerPane() {
        JPanel innerPane = new JPanel();
        GroupLayout layout = new GroupLayout(innerPane);
        layout.setAutoCreateGaps(true);
        // Container gaps are off because explicit 24-pixel gaps are added on every side.
        layout.setAutoCreateContainerGaps(false);
        innerPane.setLayout(layout);
        innerPane.setOpaque(false);

        // Encoding and latency share one horizontal row through a nested sequential group; every
        // other panel takes the column on its own.
        GroupLayout.ParallelGroup mainParallel = layout.createParallelGroup(GroupLayout.Alignment.CENTER).
                addComponent(mInteropMode).addComponent(mAES67Prefix).addGroup(layout.createSequentialGroup().
                        addComponent(mRtpEncoding).addComponent(mInteropLatency)).
                addComponent(mExternalSessions).addComponent(mResetPane);

        GroupLayout.SequentialGroup mainSequential = layout.createSequentialGroup().addGap(24).
                addGroup(mainParallel).addGap(24);

        // Passing PREFERRED_SIZE as minimum, preferred and maximum fixes each panel's height, so
        // extra height never stretches a panel.
        GroupLayout.SequentialGroup verticalSequential = layout.createSequentialGroup().addGap(24).
                addComponent(mInteropMode, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).
                addComponent(mAES67Prefix, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);

        // Each component added here goes into both the horizontal and the vertical group, since
        // GroupLayout requires every component in both dimensions. Any new case must do the same.
        switch (LAYOUT_MODE)
        {
            case SHOW_UNICAST_PORT:
                mainParallel.addGroup(layout.createSequentialGroup().addComponent(mUnicastPort).addComponent(mRtpPayloadType));
                mainParallel.addComponent(mSt2110AddrRange);

                // The unicast port and payload type panels share one baseline-aligned row,
                // matching their side-by-side horizontal placement.
                verticalSequential.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
                        addComponent(mUnicastPort, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).
                        addComponent(mRtpPayloadType, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));

                verticalSequential.addComponent(mSt2110AddrRange, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
                break;

            case RTP_PAYLOAD_TYPE_FILLS:
                mainParallel.addComponent(mRtpPayloadType);
                mainParallel.addComponent(mSt2110AddrRange);

                verticalSequential.addComponent(mRtpPayloadType, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
                verticalSequential.addComponent(mSt2110AddrRange, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
                break;

            default:
                break;
        }

        // The gap from 0 up to Short.MAX_VALUE absorbs spare height so the panels stay packed at
        // the top, and the final 24 gives the bottom margin.
        verticalSequential.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).
                addComponent(mRtpEncoding, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).
                addComponent(mInteropLatency, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)).
                addComponent(mExternalSessions, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).
                addComponent(mResetPane, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).
                addGap(0, 0, Short.MAX_VALUE).addGap(24);

        layout.setHorizontalGroup(mainSequential);
        layout.setVerticalGroup(verticalSequential);

        return innerPane;
    }

    /**
     * Set the device which this pane is to display status of and provide control over.
     *
     * @param device The device for which to display status and accept commands.
     */
    public void setDevice(IDevice device) {
        // The device is stored before the observer and panes receive it, because the updateLayout
        // call at the end reads mDevice.
        mDevice = device;
        mDeviceObserver.setDevice(device);
        mInteropModePane.setDevice(device);
        mAES67PrefixPane.setDevice(device);
        if (LAYOUT_MODE == LayoutMode.SHOW_UNICAST_PORT) {
            mUnicastPortPane.setDevice(device);
        }
        mRtpPayloadTypePane.setDevice(device);
        mRtpEncodingPane.setDevice(device);
        mRtpLatencyPane.setDevice(device);
        mExternalSessionsPane.setDevice(device);
        mResetPane.setDevice(device);

        // Recomputes visibility at once so the tab matches the new device without waiting for an
        // observer callback.
        updateLayout();
    }

    /**
     * Update the tab's lock status.
     *
     * @param isLocked If <code>false</code>, allow read-write access to the display. Otherwise, lock to read-only.
     */
    public void setLockStatus(boolean isLocked) {
        // Forwards the same lock flag to each listed content pane; true makes them read-only.
        mInteropModePane.setLockStatus(isLocked);
        mAES67PrefixPane.setLockStatus(isLocked);
        if (LAYOUT_MODE == LayoutMode.SHOW_UNICAST_PORT) {
            mUnicastPortPane.setLockStatus(isLocked);
        }
        mRtpPayloadTypePane.setLockStatus(isLocked);
        mRtpEncodingPane.setLockStatus(isLocked);
        mRtpLatencyPane.setLockStatus(isLocked);
        mExternalSessionsPane.setLockStatus(isLocked);
        mResetPane.setLockStatus(isLocked);
    }

    public void setExternalSdpAction(Action externalSdpAction) {
        mExternalSessionsPane.setExternalSdpAction(externalSdpAction);
    }

    /**
     * Forward a domain update to the reset pane.
     */
    public void onDomainUpdate() {
        mResetPane.onDomainUpdate();
    }

    /**
     * Runs only from localise, after mBundle is set. It titles the decorators, sets the
     * mode-dependent external sessions title, and then has each content pane localise itself with
     * the same bundle.
     */
    private void update() {
        // All of the titles should be localised here:
        mInteropMode.addTitle(ResourceBundleUtils.getString(mBundle, "deviceInteropConfigPane.wrappedPane.interopMode"));
        mAES67Prefix.addTitle(ResourceBundleUtils.getString(mBundle, "deviceInteropConfigPane.wrappedPane.aes67Prefix"));
        mSt2110AddrRange.addTitle(ResourceBundleUtils.getString(mBundle, "deviceInteropConfigPane.wrappedPane.st2110AddrRange"));
        if (LAYOUT_MODE == LayoutMode.SHOW_UNICAST_PORT) {
            mUnicastPort.addTitle(ResourceBundleUtils.getString(mBundle, "deviceInteropConfigPane.wrappedPane.unicastPort"));
        }
        mRtpPayloadType.addTitle(ResourceBundleUtils.getString(mBundle, "deviceInteropConfigPane.wrappedPane.rtpPayloadType"));
        mRtpEncoding.addTitle(ResourceBundleUtils.getString(mBundle, "deviceInteropConfigPane.wrappedPane.encoding"));
        mInteropLatency.addTitle(ResourceBundleUtils.getString(mBundle, "deviceInteropConfigPane.wrappedPane.latency"));
        updateExternalSessionsLabel();

        mInteropModePane.localise(mBundle);
        mAES67PrefixPane.localise(mBundle);
        mSt2110AddrRangePane.localise(mBundle);
        if (LAYOUT_MODE == LayoutMode.SHOW_UNICAST_PORT) {
            mUnicastPortPane.localise(mBundle);
        }
        mRtpPayloadTypePane.localise(mBundle);
        mRtpEncodingPane.localise(mBundle);
        mRtpLatencyPane.localise(mBundle);
        mExternalSessionsPane.localise(mBundle);
        mResetPane.localise(mBundle);
    }

    /**
     * The AES67 check comes first. If neither mode is reported, no title is set, so the panel
     * keeps whatever title it had before.
     */
    private void updateExternalSessionsLabel() {
        if (DeviceUtils.isAes67ModeEnabled(mDevice)) {
            mExternalSessions.addTitle(ResourceBundleUtils.getString(mBundle, "deviceInteropConfigPane.wrappedPane.externalAes67Sessions"));
        } else if (DeviceUtils.isSt2110ModeEnabled(mDevice)) {
            mExternalSessions.addTitle(ResourceBundleUtils.getString(mBundle, "deviceInteropConfigPane.wrappedPane.externalSt2110Sessions"));
        }
    }

    /**
     * Hides every optional panel and then shows only those for the first mode that matches. Legacy
     * AES67 shows just the AES67 prefix. AES67 shows the prefix, encoding, latency, external
     * sessions and reset. ST2110 shows the payload type, the ST2110 address range, encoding,
     * latency and external sessions, without reset. The interop mode panel is never hidden, so it
     * is all that remains when no mode matches.
     */
    private void updateLayout() {
        // Without a device the current visibility is left as it is, which covers observer
        // callbacks before the first setDevice.
        if (null == mDevice) {
            return;
        }
        // By default, hide all the panes
        mAES67Prefix.setVisible(false);
        mSt2110AddrRange.setVisible(false);
        if (LAYOUT_MODE == LayoutMode.SHOW_UNICAST_PORT) {
            mUnicastPort.setVisible(false);
        }
        mRtpPayloadType.setVisible(false);
        mRtpEncoding.setVisible(false);
        mInteropLatency.setVisible(false);
        mExternalSessions.setVisible(false);
        mResetPane.setVisible(false);

        // Show those groups appropriate to our configuration
        if (DeviceUtils.isLegacyAes67ModeEnabled(mDevice)) {
            mAES67Prefix.setVisible(true);
        } else if (DeviceUtils.isAes67ModeEnabled(mDevice)) {
            mAES67Prefix.setVisible(true);
            mRtpEncoding.setVisible(true);
            mInteropLatency.setVisible(true);
            mExternalSessions.setVisible(true);
            mResetPane.setVisible(true);
        } else if (DeviceUtils.isSt2110ModeEnabled(mDevice)) {
            if (LAYOUT_MODE == LayoutMode.SHOW_UNICAST_PORT) {
                mUnicastPort.setVisible(true);
            }
            mRtpPayloadType.setVisible(true);
            mSt2110AddrRange.setVisible(true);
            mRtpEncoding.setVisible(true);
            mInteropLatency.setVisible(true);
            mExternalSessions.setVisible(true);
        }
        updateExternalSessionsLabel();
    }

    @Override
    public void localise(ResourceBundle bundle) {
        // A null bundle is ignored, and the previous bundle and titles are kept.
        if (bundle != null) {
            mBundle = bundle;
            update();
        }
    }

    @Override
    public void updateThemeDesign() {
       // Only the scroll view is restyled here; the panels inside it are not passed the call.
       mScrollView.updateThemeDesign();
    }
}
