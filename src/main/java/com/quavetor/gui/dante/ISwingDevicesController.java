/*
 * Contract for the Swing actions a devices controller offers. These are opening views of a device,
 * a component, a channel or a statistic by device name, suggestions about interfaces or rebooting,
 * event and clock monitoring views, and lock-state dialogs tied to a frame.
 */
package com.quavetor.gui.dante;

import com.quavetor.dante.IDevice;

import javax.swing.JFrame;

public interface ISwingDevicesController {
    
    void chooseInterfaces();
    
    void showDevice(String pDeviceName);
    
    void showDeviceComponent(String pDeviceName, int pType, int pDirection);
    
    /**
     * Same as the overload above with a channel number added.
     */
    void showDeviceComponent(String pDeviceName, int pType, int pDirection, int pChannel);
    
    void showDeviceStat(String pDeviceName, int pDirection, int pIndex);
    
    void suggestNoValidInterfaces();
    
    void suggestReboot(String pDeviceName);
    
    void suggestInvalidInterfaceConfiguration();
    
    void showEvents();
    
    void showClockMonitoring();
    
    void showLockDialogModal(JFrame pFrame, IDevice pDevice);
    
    void showTxRxLocked(JFrame pFrame);
    
    void showRxOnlyUnlocked(JFrame pFrame, IDevice pDevice);
    
    boolean showTxOnlyUnlocked(JFrame pFrame);

    void setLegacyAssociatedDevicesShown(boolean pIsShown);
}
