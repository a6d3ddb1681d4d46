/*
 * Shows an events label with a status icon in the status bar and opens the events view when
 * clicked. It observes both the notifications view and the notifications store. View updates track
 * whether the events pane is visible, and a reset from the store marks all notifications as
 * cleared. Each change recomputes the icon from these two flags.
 */
package com.quavetor.gui.controller;

import com.quavetor.app.INotifications;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.StatusBarElement;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

public class EventNotifierStatusBarElement extends StatusBarElement
        implements IObserver, ILocalisable {
    private static final long serialVersionUID = 1L;

    private boolean mEventPaneVisible;
    private ISwingDevicesController mSwingDevicesController;
    private boolean mAllNotificationsCleared;
    private ThemedImage[] mLedIcons;

    public EventNotifierStatusBarElement(
            ISwingDevicesController devicesController, ThemedImage[] ledIcons) {
        mSwingDevicesController = devicesController;
        mLedIcons = ledIcons;
        mAllNotificationsCleared = false;

        // The label starts from a null bundle until localise supplies one. The pane flag is set
        // true only for this first updateComponent, so the element starts with mLedIcons[1], and
        // then it is reset to false.
        updateLabel(null);
        mEventPaneVisible = true;
        updateComponent();
        mEventPaneVisible = false;

    }

    private void updateLabel(ResourceBundle bundle) {
        // The translated text always gets one trailing space appended.
        setText(
            ResourceBundleUtils.getString(bundle, "controllerFrame.statusBar.events.label") + " ");
    }

    /**
     * Shows mLedIcons[1] when the pane is visible or a reset has just happened, otherwise
     * mLedIcons[3]. The cleared flag is consumed here, so after a reset the next recompute depends
     * on pane visibility alone. Example: a reset gives index 1, then a FilteredNotificationAdded
     * gives index 3.
     */
    private void updateComponent() {
        ThemedImage icon = null;
        if (mEventPaneVisible || mAllNotificationsCleared) {
            icon = mLedIcons[1];
        } else {
            icon = mLedIcons[3];
        }

        setIcon(ImageLibrary.getSafeThemedIcon(icon));

        if (mAllNotificationsCleared) {
            mAllNotificationsCleared = false;
        }
    }

    @Override
    public void update(IObservable o, Object arg) {
        if (o instanceof NotificationsView.Update) {
            NotificationsView.Update update = (NotificationsView.Update) arg;
            // Other update types from the view leave the flag unchanged but still recompute the
            // icon.
            if (update.getType() == "FilteredNotificationAdded") {
                mEventPaneVisible = false;
            } else if (update.getType() == "NotificationsViewSelected") {
                mEventPaneVisible = true;
            }
            updateComponent();
        } else if (o instanceof INotifications) {
            INotifications.IUpdate update = (INotifications.IUpdate) arg;
            // Only a reset from the store affects the icon.
            if (update.getType() == "reset") {
                mAllNotificationsCleared = true;
                updateComponent();
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // The click is handed to the devices controller, which opens the events view.
        mSwingDevicesController.showEvents();
    }

    @Override
    public void localise(ResourceBundle bundle) {
        updateLabel(bundle);
    }

}
