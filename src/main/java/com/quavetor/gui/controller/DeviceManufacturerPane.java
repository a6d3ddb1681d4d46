/*
 * Shows a device's manufacturer name, model name, and model, software and firmware versions in two
 * columns: right-aligned captions on the left and values on the right. updatePane reads the
 * manufacturer-versions component of a conmon model, and localise sets the captions. Name rows
 * keep a single space when empty. Each version row hides its caption and value together when it
 * has nothing to show.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.Version;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Implementing IConmonConstants lets updatePane use COMPONENT_MANUFACTURER_VERSIONS unqualified.
 */
public class DeviceManufacturerPane extends JComponent implements IConmonConstants, ILocalisable {

	private static final long serialVersionUID = 1L;
	private JLabel mManufacturerName;
	private JLabel mModelName;
	private JLabel mModelVersion;
	private JLabel mSoftwareVersion;
	private JLabel mFirmwareVersion;
	private JLabel mManufacturerNameLabel;
	private JLabel mModelNameLabel;
	private JLabel mModelVersionLabel;
	private JLabel mSoftwareVersionLabel;
	private JLabel mFirmwareVersionLabel;
	
	public DeviceManufacturerPane() {
		mManufacturerName = new JLabel();
		mModelName = new JLabel();
		mModelVersion = new JLabel();
		mSoftwareVersion = new JLabel();
		mFirmwareVersion = new JLabel();
		mManufacturerNameLabel = new JLabel();
		mManufacturerNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		mModelNameLabel = new JLabel();
		mModelNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		mModelVersionLabel = new JLabel();
		mModelVersionLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		mSoftwareVersionLabel = new JLabel();
		mSoftwareVersionLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		mFirmwareVersionLabel = new JLabel();
		mFirmwareVersionLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		
		// One row of two equal cells, so captions and values each get half the width.
		setLayout(new GridLayout(1, 2));
		
		// Captions and values are stacked in the same order in two parallel boxes; rows line up
		// only while each caption and its value are shown or hidden together.
		JPanel labels = new JPanel();
		labels.setLayout(new BoxLayout(labels, BoxLayout.PAGE_AXIS));
		labels.setAlignmentX(Component.LEFT_ALIGNMENT);
		labels.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		labels.setOpaque(false);
		labels.add(mManufacturerNameLabel);
		labels.add(mModelNameLabel);
		labels.add(mModelVersionLabel);
		labels.add(mSoftwareVersionLabel);
		labels.add(mFirmwareVersionLabel);
		
		JComponent values = new JPanel();
		values.setLayout(new BoxLayout(values, BoxLayout.PAGE_AXIS));
		values.setAlignmentX(Component.LEFT_ALIGNMENT);
		values.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		values.setOpaque(false);
		values.add(mManufacturerName);
		values.add(mModelName);
		values.add(mModelVersion);
		values.add(mSoftwareVersion);
		values.add(mFirmwareVersion);
		
		add(labels);
		add(values);
		
		// With no model every field is blank and the three version rows start hidden.
		updatePane(null);
	}

	/**
	 * Missing or empty strings and null or zero versions all turn into empty text. A model with no
	 * friendly string and a non-zero model version shows that version's toString. A zero software
	 * version hides the software row.
	 */
	public void updatePane(IConmonModel conmonModel) {
		String manufacturerName = "";
		String modelName = "";
		String modelVersion = "";
		String softwareVersion = "";
		String firmwareVersion = "";
		
		IConmonModel.IManufacturerVersions versions = null;
		if (conmonModel != null) {
			// A model without this component leaves every field blank.
			versions = (IConmonModel.IManufacturerVersions) conmonModel.componentAtIndex(COMPONENT_MANUFACTURER_VERSIONS);
			if (versions != null) {
				String _manufacturerName = versions.getManufacturerName();
				String _modelName = versions.getModelName();
				Version _modelVersion = versions.getModelVersion();
				String _modelVersionFriendlyString = versions.getModelVersionFriendlyString();
				Version _firmwareVersion = versions.getFirmwareVersion();
				Version _softwareVersion = versions.getSoftwareVersion();

				if (_manufacturerName != null && _manufacturerName.length() > 0) {
					manufacturerName = _manufacturerName;
				}
				if (_modelName != null && _modelName.length() > 0) {
					modelName = _modelName;
				}
				// Prefer the friendly model version string; fall back to the numeric version
				if (_modelVersionFriendlyString != null && _modelVersionFriendlyString.length() > 0) {
					modelVersion = _modelVersionFriendlyString;
				} else if (_modelVersion != null && _modelVersion.isNonZero()) {
					modelVersion = _modelVersion.toString();
				}
				if (_softwareVersion != null && _softwareVersion.isNonZero()) {
					softwareVersion = _softwareVersion.toString();
				}
				if (_firmwareVersion != null && _firmwareVersion.isNonZero()) {
					firmwareVersion = _firmwareVersion.toString();
				}
			}
		} 
		
		// A single space keeps a text line's height, so the value row stays level with its
		// always-visible caption.
		mManufacturerName.setText(manufacturerName.isEmpty() ? " " : manufacturerName);
		mModelName.setText(modelName.isEmpty() ? " " : modelName);
		mModelVersion.setText(modelVersion);
		// Caption and value are hidden together so the two columns keep their rows aligned.
		mModelVersionLabel.setVisible(!modelVersion.isEmpty());
		mModelVersion.setVisible(!modelVersion.isEmpty());
		mSoftwareVersion.setText(softwareVersion);
		mSoftwareVersionLabel.setVisible(!softwareVersion.isEmpty());
		mSoftwareVersion.setVisible(!softwareVersion.isEmpty());
		mFirmwareVersion.setText(firmwareVersion);
		mFirmwareVersionLabel.setVisible(!firmwareVersion.isEmpty());
		mFirmwareVersion.setVisible(!firmwareVersion.isEmpty());
    }
	
	@Override
    public void localise(ResourceBundle bundle) {
        // Each caption is the bundle text followed by ": ".
        mManufacturerNameLabel.setText(ResourceBundleUtils.getString(bundle, "device.main.deviceManufacturer.pane.manufacturerName.label.title") + ": ");
        mModelNameLabel.setText(ResourceBundleUtils.getString(bundle, "device.main.deviceManufacturer.pane.modelName.label.title") + ": ");
        mModelVersionLabel.setText(ResourceBundleUtils.getString(bundle, "device.main.deviceManufacturer.pane.modelVersion.label.title") + ": ");
        mSoftwareVersionLabel.setText(ResourceBundleUtils.getString(bundle, "device.main.deviceManufacturer.pane.softwareVersion.label.title") + ": ");
        mFirmwareVersionLabel.setText(ResourceBundleUtils.getString(bundle, "device.main.deviceManufacturer.pane.firmwareVersion.label.title") + ": ");
    }
}
