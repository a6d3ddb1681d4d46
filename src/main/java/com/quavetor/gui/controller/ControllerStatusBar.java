/*
 * Builds the controller window's fixed-height status bar, laid out with GridBagLayout: primary and
 * secondary interface status, hidden ad-hoc devices, an optional request-tracker debug pane,
 * device counts, multicast bandwidth, event notifier and clock, separated by empty spacer labels.
 * The constructor creates and places the elements; setModel feeds them model data, start hooks the
 * clock and event notifier into application notifications, and localise and setIcons pass language
 * and icon changes on to the elements. Until start is called, the clock and notifier are not
 * registered with the application.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.IControllerModel;
import com.quavetor.dante.logic.RequestHandler;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeIconsChanger;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ControllerStatusBar extends JPanel implements ILocalisable, ThemeIconsChanger
{
    private static final long serialVersionUID = 1L;

    /**
     * Used as both minimum and preferred height; the width of 0 leaves the width to the layout.
     */
    public static final int STATUS_BAR_HEIGHT = 52;

    private ControllerApplication mApplication;
    private RequestHandlerTrackerPane mRequestHandlerTrackerPane;

    /**
     * Package-private element fields, created once in the constructor and reused by setModel,
     * start and localise.
     */
    InterfaceStatusBarElement mPrimaryInterfaceElement;
    InterfaceStatusBarElement mSecondaryInterfaceElement;
    MulticastBandwidthLabel mMulticastBandwidthElement;
    EventNotifierStatusBarElement mEventNotifierElement;
    ClockStatusBarElement mClockElement;
    HiddenAdhocDevicesStatusBarElement mHiddenAdhocDevicesElement;
    DeviceCountStatusBarElement mDeviceCountElement;

    public ControllerStatusBar(ControllerApplication app, IControllerModel model, ISwingDevicesController controller)
    {
        mApplication = app;

        setBackground(UIManager.getColor("StatusBar"));
        setMinimumSize(new Dimension(0, STATUS_BAR_HEIGHT));
        setPreferredSize(new Dimension(0, STATUS_BAR_HEIGHT));

        setLayout(new GridBagLayout());

        // The two interface elements, the event notifier and the clock all share this one LED
        // image set.
        ThemedImage[] ledImages = app.getImageLibrary().getImageSet("LED_STATUS_24");
        // The first two arguments, 0 with "P" and 1 with "S", are the only difference between the
        // primary and secondary elements.
        mPrimaryInterfaceElement = new InterfaceStatusBarElement(
            0, "P", app.getNetworkInterfaceManager(), controller, model.getCmmClients(),
            ledImages);
        mSecondaryInterfaceElement = new InterfaceStatusBarElement(
            1, "S", app.getNetworkInterfaceManager(), controller, model.getCmmClients(),
            ledImages);

        mMulticastBandwidthElement = new MulticastBandwidthLabel(app.getSchedulableTimers(), model.getDomainHandler());
        mEventNotifierElement = new EventNotifierStatusBarElement(controller, ledImages);
        mClockElement = new ClockStatusBarElement(controller, ledImages);
        mHiddenAdhocDevicesElement = new HiddenAdhocDevicesStatusBarElement(app.getImageLibrary().getImage("HIDDEN_DEVICES_16"), model);
        mDeviceCountElement = new DeviceCountStatusBarElement();

        // Primary and secondary interface display.
        SwingUtils.add(this, mPrimaryInterfaceElement, 0, 0, 1, 1, 0, 1, 12, 1, new Insets(0, 40, 0, 0));
        SwingUtils.add(this, mSecondaryInterfaceElement, 1, 0, 1, 1, 0, 1, 12, 1, new Insets(0, 55, 0, 0));

        // Hidden ad-hoc devices.
        SwingUtils.add(this, mHiddenAdhocDevicesElement, 2, 0, 1, 1, 0, 1, 12, 1, new Insets(0, 10, 0, 0));

        // mRequestHandlerTrackerPane is created only with the debug GUI panes option; otherwise it
        // stays null and an empty label takes that place in the row.
        if (app.getControllerConfig().isDebugGuiPanes())
        {
            mRequestHandlerTrackerPane = new RequestHandlerTrackerPane(mApplication.getSchedulableTimers());
            mRequestHandlerTrackerPane.setTracker(RequestHandler.getTracker());
            SwingUtils.add(this, mRequestHandlerTrackerPane, 3, 0, 1, 1, 1, 1, 10, 0, new Insets(0, 10, 0, 0));
        }
        else
        {
            SwingUtils.add(this, new JLabel(), 3, 0, 1, 1, 1, 1, 16, 0,
                new Insets(0, 0, 0, 0));
        }

        // Gap before device count
        SwingUtils.add(this, new JLabel(), 4, 0, 1, 1, 1, 1, 16, 0, new Insets(0, 0, 0, 20));
        // Each gap gets two empty labels with different arguments and insets; they carry no
        // content and only add spacing.
        SwingUtils.add(this, new JLabel(), 4, 0, 0, 1, 1, 1, 16, 0, new Insets(0, 0, 0, 100));

        // Device counts
        SwingUtils.add(this, mDeviceCountElement, 5, 0, 1, 1, 1, 1, 10, 0, new Insets(0, 0, 0, 0));

        // Gap between device count and multicast bandwidth.
        SwingUtils.add(this, new JLabel(), 6, 0, 1, 1, 1, 1, 16, 0, new Insets(0, 130, 0, 0));
        SwingUtils.add(this, new JLabel(), 6, 0, 0, 1, 1, 1, 16, 0, new Insets(0, 120, 0, 0));

        // Multicast bandwidth
        SwingUtils.add(this, mMulticastBandwidthElement, 7, 0, 1, 1, 0, 1, 16,
            1, new Insets(0, 0, 0, 0));

        // Gap between multicast bandwidth and event notifier
        SwingUtils.add(this, new JLabel(), 8, 0, 1, 1, 1, 1, 16, 0, new Insets(0, 0, 0, 50));
        SwingUtils.add(this, new JLabel(), 8, 0, 0, 1, 1, 1, 16, 0, new Insets(0, 0, 0, 50));

        // Event notifier and clock
        SwingUtils.add(this, mEventNotifierElement, 9, 0, 1, 1, 0, 1, 16, 1, new Insets(0, 0, 0, 20));
        SwingUtils.add(this, mClockElement, 10, 0, 1, 1, 0, 1, 16, 1, new Insets(0, 0, 0, 40));
    }

    public void setModel(IControllerModel model)
    {
        // A null model clears the bandwidth element's transmit flow list and both device lists, so
        // this call can also detach the bar from a model.
        mMulticastBandwidthElement.setTxFlowList((model != null) ? model.getMediaFlowLists().getTxFlowList() : null);
        mDeviceCountElement.setFilteredDevices(model != null ? model.getFilteredDevices() : null);
        mDeviceCountElement.setUnfilteredDevices(model != null ? model.getUnfilteredDevices() : null);
    }

    public void start()
    {
        // The clock element is registered as clock-monitoring observer, window listener and
        // component listener, and both clock and event notifier observe the application's
        // notifications; the notifier also receives notifications filtered by log level.
        mApplication.addClockMonitoringObserver(mClockElement);
        mApplication.addClockMonitoringWindowListener(mClockElement);
        mApplication.addClockMonitoringComponentListener(mClockElement);
        mApplication.addFilteredNotificationByLogLevelListener(mEventNotifierElement);
        mApplication.getNotifications().addObserver(mClockElement);
        mApplication.getNotifications().addObserver(mEventNotifierElement);
    }

    @Override
    public void localise(ResourceBundle bundle)
    {
        // Only the two interface labels are looked up here; the other elements read their own keys
        // from the bundle.
        mPrimaryInterfaceElement.setInterfaceLabel(ResourceBundleUtils.getString(bundle, "controllerFrame.statusBar.interfaces.primary.label"));
        mSecondaryInterfaceElement.setInterfaceLabel(ResourceBundleUtils.getString(bundle, "controllerFrame.statusBar.interfaces.secondary.label"));
        mMulticastBandwidthElement.localise(bundle);
        mEventNotifierElement.localise(bundle);
        mClockElement.localise(bundle);
        mHiddenAdhocDevicesElement.localise(bundle);
        mDeviceCountElement.localise(bundle);
    }

    @Override
    public void setIcons(ImageLibrary imageLibrary)
    {
        // Only the hidden ad-hoc devices element takes new icons; the LED images were fetched once
        // as ThemedImage objects in the constructor.
        mHiddenAdhocDevicesElement.setIcons(imageLibrary);
    }
}
