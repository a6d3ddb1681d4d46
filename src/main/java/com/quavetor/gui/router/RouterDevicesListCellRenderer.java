/*
 * Renders each device in a router device list as a label coloured by its state. It checks upgrade
 * status first, then health issues, then whether the device is virtual, and otherwise uses a
 * default colour. A null entry shows a localised placeholder prompt in the list's normal colours.
 * The colours come from UIManager keys, read at construction and read again on each theme update
 * through the ThemeObserver registration. The bundle for the placeholder arrives through localise.
 */
package com.quavetor.gui.router;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.health.IIssue;
import com.quavetor.health.IIssues;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

public class RouterDevicesListCellRenderer extends JLabel implements ListCellRenderer<IDevice>, IDanteConstants, ILocalisable, ThemeDesignUpdater {

	private static final long 	serialVersionUID = 1L;
	
	/**
	 * Source of health issues for each device; when it is null the issue-count branch is skipped,
	 * leaving only the upgrade, virtual and default states.
	 */
	private IIssues					mIssues;
	private ResourceBundle			mBundle;

	/**
	 * Foreground colours for each device state, replaced every time updateColours runs.
	 */
	private Color					mDefaultColour;
	private Color					mErrorColour;
	private Color					mWarningColour;
	private Color					mVirtualColour;
	
	/**
	 * Render label based on the device status
	 * @param issues
	 */
	public RouterDevicesListCellRenderer(IIssues issues) {
		mIssues = issues;

		setOpaque(true);
		// Registering here means later theme changes reach updateThemeDesign, which reloads these
		// colours.
		ThemeObserver.attach(this);
		updateColours();
	}
	
	private void updateColours() {

		mDefaultColour = UIManager.getColor("RouterDevicesList.deviceColor");
		mErrorColour = UIManager.getColor("RouterDevicesList.errorColor");
		mWarningColour = UIManager.getColor("RouterDevicesList.warningColor");
		mVirtualColour = UIManager.getColor("RouterDevicesList.virtualColor");
	}
			
	/**
	 * These three setters ignore their arguments, so outside calls leave the label's font and
	 * colours unchanged; getListCellRendererComponent applies them through the super versions
	 * instead.
	 */
	@Override
	public void setFont(Font font) {
	}

	@Override
    public void setForeground(Color c) {
    }

	@Override
    public void setBackground(Color c) {
    }	

	/**
	 * Process the value before setting the JLabel.
	 */
	@Override
	public Component getListCellRendererComponent(JList<? extends IDevice> list, IDevice value, int index,
			boolean isSelected, boolean cellHasFocus) {

		Color bg = null;
		Color fg = null;
		String text = null;

		// The background always follows the list's selection state; only the foreground is
		// replaced for a non-null device.
		if (isSelected) {
			bg = list.getSelectionBackground();
			fg = list.getSelectionForeground();
		}
		else {
			bg = list.getBackground();
			fg = list.getForeground();
		}

		if (value != null) {
            IDevice device = value;
            
            text = device.getName();
			
			// First, check if the device is upgrading or has finished upgrading
            if (DeviceUtils.isDeviceUpgrading(device, mIssues) || DeviceUtils.isDeviceUpgradeDone(device, mIssues)) {
                fg = mWarningColour;
            }
            
            // Now we're saying that !upgrading && !upgradeDone, because the above logic should handle them
            else if (mIssues != null && mIssues.numIssues(device) > 0) {
                IIssue[] deviceIssues = mIssues.issuesForSource(device);
                
                
                
                // numIssues can report a positive count while issuesForSource returns an empty
                // array; that case falls to the else branch below.
                if (deviceIssues.length > 0) {
                    // Any issue with severity 2 or lower marks the device as an error. Otherwise it's a
                    // warning.
                    if (Arrays.stream(deviceIssues).anyMatch(issue -> issue.getSeverity() <= 2)) {
                        // Example: severities 1 and 4 give the error colour because 1 is at most
                        // 2, while severities 3 and 5 fall through to the warning colour.
                        fg = mErrorColour;
                    }
                    else {
                        fg = mWarningColour;
                    }
                }
                else {
                    // Reached when the count was positive but no issue objects came back; this is
                    // still shown as an error.
                    fg = mErrorColour;
                }
            }
            else if (device.isVirtual()) {
            	fg = mVirtualColour;
            }

            else {
                // The device isn't virtual, isn't upgrading and has no issues
                fg = mDefaultColour;
            }
        }
        else {
            // Placeholder for a null value, using the bundle stored by localise and the given
            // English default text.
            text = ResourceBundleUtils.getString(mBundle, "clockFrame.modal.window.devices.selection.dropdown.select.option", "(Select a Dante Device)..."); //$NON-NLS-1$ //$NON-NLS-2$
        }

		// The super setters are needed because this class's own setFont, setForeground and
		// setBackground do nothing.
		super.setBackground(bg);
		super.setForeground(fg);

		Font font = list.getFont();
		super.setFont(font);

		setText(text);
		
		// One label instance is returned for every cell, so all its state is set afresh on each
		// call.
		return this;
	}
	
	@Override
	public void localise(ResourceBundle bundle) {
		mBundle = bundle;
	}

	@Override
	public void updateThemeDesign() {
		updateColours();
	}
}
