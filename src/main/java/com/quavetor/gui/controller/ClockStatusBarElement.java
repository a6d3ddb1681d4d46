/*
 * Status bar entry that shows a clock health LED and opens the clock monitoring screen when
 * clicked. Recovery, warning and error counts arrive through update from ClockMonitoringLogic, and
 * a "reset" notification from INotifications zeroes them. After each change, updateComponent picks
 * the icon, with errors taking priority over warnings. mShownClockHealthView is set on click and
 * cleared when the watched window closes or is hidden. It is only read once every error has been
 * matched by a recovery.
 */
package com.quavetor.gui.controller;

import com.quavetor.app.INotifications;
import com.quavetor.controller.logic.ClockMonitoringLogic;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.StatusBarElement;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

public class ClockStatusBarElement
    extends StatusBarElement
    implements WindowListener,
               ComponentListener,
               ILocalisable,
               IObserver
{
    private static final long serialVersionUID = 1L;
    /**
     * Running totals since the last reset. Errors and recoveries are also zeroed together as soon
     * as they become equal.
     */
    private int mNumErrorEvents;
    private int mNumWarningEvents;
    private int mNumRecoveryEvents;
    private ISwingDevicesController mSwingDevicesController;
    /**
     * Set true on click and false on window closing or component hidden. It is read only when
     * every error has recovered.
     */
    private boolean mShownClockHealthView;
    /**
     * This class reads only indexes 1 to 3.
     */
    private ThemedImage[] mLedIcons;

    public ClockStatusBarElement(ISwingDevicesController devicesController,ThemedImage[] ledIcons){
        // by default this component is green.
        mLedIcons = ledIcons;
        mNumErrorEvents = 0;
        mNumWarningEvents = 0;
        mNumRecoveryEvents = 0;
        mSwingDevicesController = devicesController;
        // No bundle exists yet at construction; localise later replaces the label text.
        updateLabel(null);
        setIcon(ImageLibrary.getSafeThemedIcon(mLedIcons[1]));
        mShownClockHealthView = false;
    }
    
    private void updateLabel(ResourceBundle bundle) {
    setText(ResourceBundleUtils.getString(bundle,"controllerFrame.statusBar.clockMonitor.label") + " ");
    }
    /**
     * Example: with 2 errors and 1 recovery the icon stays at index 3. A second recovery makes the
     * counts equal, so both drop to 0 and the icon becomes index 2 if the view was opened, else
     * index 3. With no errors pending, any warning gives index 2 and none gives index 1. Warnings
     * are cleared only by logsCleared.
     */
    private void updateComponent(){
        ThemedImage icon = null;
        // Priority to error.
        if(mNumErrorEvents>0){            
            if(mNumRecoveryEvents==mNumErrorEvents){
                // all error events are recovered, reset.
                mNumRecoveryEvents = 0;
                mNumErrorEvents = 0;
                if(!mShownClockHealthView){
                    icon = mLedIcons[3];
                }else{
                    icon = mLedIcons[2];
                }
            }else{
                icon = mLedIcons[3];
            }
        }else{
            // check warnings
            if(mNumWarningEvents>0){                
                icon = mLedIcons[2];
            }else{
                // green, all good!
                icon = mLedIcons[1];
            }
        }
     
        setIcon(ImageLibrary.getSafeThemedIcon(icon));
    } 
     // implements IObserver.
    @Override
    public void update(IObservable observable, Object arg) {
        if(observable instanceof ClockMonitoringLogic.Update){
            ClockMonitoringLogic.Update update = (ClockMonitoringLogic.Update)arg;
            // Priority 1 counts as a recovery, 2 as a warning and 3 as an error. Any other value
            // changes no count but still refreshes the icon.
            switch (update.getEventPriority()) {
                case 1:                    
                    mNumRecoveryEvents++;
                    break;
                case 2:
                    mNumWarningEvents++;
                    break;
                case 3:
                    mNumErrorEvents++;
                    break;
                default:
                    break;
            }
            updateComponent();
        }else if(observable instanceof INotifications){
            INotifications.IUpdate update = (INotifications.IUpdate)arg;
            // Only an update of type "reset" clears the counts; other notification updates are
            // ignored.
            if("reset".equals(update.getType())){
                logsCleared();
            }
        }
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
        // show the clock monitoring screen
        mSwingDevicesController.showClockMonitoring();
        // Recorded before the icon refresh, so a state where all errors have just recovered shows
        // index 2 at once.
        mShownClockHealthView = true;
        updateComponent();
    }

    @Override
    public void windowClosed(WindowEvent e) {}

    @Override
    public void windowActivated(WindowEvent e) {}

    @Override
    public void windowDeactivated(WindowEvent e) {}

    @Override
    public void windowIconified(WindowEvent e) {}

    @Override
    public void windowDeiconified(WindowEvent e) {}

    @Override
    public void windowOpened(WindowEvent e) {}

    @Override
    public void windowClosing(WindowEvent e) {
        // reset the show clock health view.
        mShownClockHealthView = false;
    }
    @Override
    public void componentHidden(ComponentEvent e) {
        // reset the show clock health view.
        mShownClockHealthView = false;
    }
    @Override
    public void componentMoved(ComponentEvent e) {}
    @Override
    public void componentResized(ComponentEvent e) {}
    @Override
    public void componentShown(ComponentEvent e) {}

    /**
     * Zeroes all three counters together, which sends the icon back to index 1.
     */
    private void logsCleared() {
        mNumRecoveryEvents = 0;
        mNumWarningEvents = 0;
        mNumErrorEvents = 0;
        updateComponent();
        
    }

    @Override
    public void localise(ResourceBundle bundle) {

        // Only the label text depends on the bundle; the icon does not.
        updateLabel(bundle);
    }
}
