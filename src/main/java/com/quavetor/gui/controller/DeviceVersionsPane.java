/*
 * Shows a device's model and its software, firmware and uboot versions in two columns, with titles
 * in one column and values in the other. updatePane reads the model string and the versions from a
 * conmon model, writes them to the value labels, and hides any version row whose value is missing
 * or zero. localise stores the resource bundle that later updatePane calls read, and sets the
 * titles. Both methods pick the software row's title from the firmware value, so either call order
 * leaves that title consistent. The constructor calls updatePane(null) before localise has run, so
 * mBundle is still null at that point.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IInferredInfo;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.Version;

import java.awt.ComponentOrientation;
import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DeviceVersionsPane extends JComponent implements IConmonConstants, ILocalisable
{
	private static final long serialVersionUID = 1L;
	private JLabel mModel = new JLabel();
	/**
	 * Despite its name, this is the title label of the model row. localise sets its text, and
	 * mModel holds the matching value.
	 */
	private JLabel mDanteModel;
	private JLabel mSoftwareVersion = new JLabel();
	private JLabel mFirmwareVersion = new JLabel();
	private JLabel mUbootVersion = new JLabel();

	private JLabel mSoftwareVersionTitle;
	private JLabel mFirmwareVersionTitle;
	private JLabel mUbootVersionTitle;
	/**
	 * Set only by localise and null until then. updatePane reads it for the model placeholder and
	 * the software-row title.
	 */
	private ResourceBundle mBundle;

  public DeviceVersionsPane()
  {
  	mDanteModel = new JLabel();
  	mDanteModel.setHorizontalAlignment(SwingConstants.TRAILING);
    mSoftwareVersionTitle = new JLabel();
    mSoftwareVersionTitle.setHorizontalAlignment(SwingConstants.TRAILING);
    mFirmwareVersionTitle = new JLabel();
    mFirmwareVersionTitle.setHorizontalAlignment(SwingConstants.TRAILING);
    mUbootVersionTitle = new JLabel();
    mUbootVersionTitle.setHorizontalAlignment(SwingConstants.TRAILING);
    
    // One row of two cells: the titles panel fills the left cell and the values panel the right
    // one, once both are added below.
    setLayout(new GridLayout(1, 2));

    // Grid layout populates by rows so we have Model(/version) titles in one BoxLayout and nodes in the
    // second BoxLayout. Nodes and Titles items are 1-1 row mapped for the grid layout
    add(mDanteModel);
    // A Swing component has only one parent, so adding these labels to the panels below moves them
    // there. After the constructor, this pane's direct children are just the two panels.
    add(mModel);
    add(mSoftwareVersionTitle);
    add(mSoftwareVersion);
    add(mFirmwareVersionTitle);
    add(mUbootVersionTitle);
    add(mUbootVersion);

    JPanel labels = new JPanel();
    labels.setLayout(new BoxLayout(labels, BoxLayout.PAGE_AXIS));
    labels.setAlignmentX(LEFT_ALIGNMENT);
    labels.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
    labels.setOpaque(false);
    // Titles and values are added in the same order (model, software, firmware, uboot), so the nth
    // title sits beside the nth value.
    labels.add(mDanteModel);
    labels.add(mSoftwareVersionTitle);
    labels.add(mFirmwareVersionTitle);
    labels.add(mUbootVersionTitle);
    
    JPanel values = new JPanel();
    values.setLayout(new BoxLayout(values, BoxLayout.PAGE_AXIS));
    values.setAlignmentX(LEFT_ALIGNMENT);
    values.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
    values.setOpaque(false);
    values.add(mModel);
    values.add(mSoftwareVersion);
    values.add(mFirmwareVersion);
    values.add(mUbootVersion);
    
    add(labels);
    add(values);
    
    // Runs before any localise call, so the placeholder and title lookups here see a null bundle.
    updatePane(null);
  }

  public void updatePane(IConmonModel aConmonModel)
  {
  	// Placeholder model text. When the versions component exists it always replaces this string,
  	// so the inferred model ID is shown only when versions is null.
  	String model_str = ResourceBundleUtils.getString(mBundle,
        "device.main.deviceVersions.pane.model.empty.label.title");
  	String vswVersion_str = "";
  	String vfwVersion_str = "";
 		String vUbootVersion_str = "";
    IConmonModel.IVersions versions = null;
  	
  	if (aConmonModel != null)
  	{
	    IInferredInfo inferredInfo = aConmonModel.getDevice().getInferredInfo();
	    if (inferredInfo != null && inferredInfo.getModelId() != null)
	    {
        model_str = inferredInfo.getModelId();
	    }
	    // Read from the COMPONENT_VERSIONS slot and may be absent, in which case all three version
	    // rows stay hidden.
	    versions = (IConmonModel.IVersions) aConmonModel.componentAtIndex(COMPONENT_VERSIONS);
	   	if (versions != null)
	    {
	    	if (versions.getModelName() != null)
	      {
	        model_str = versions.getModelName();
	      }
	      else
	      {
          // no model name - fall back to the friendly name for the model ID, or the model ID itself
          String modelId_str = versions.getModelId().getFriendlyString();
          // Example: a friendly string that is a key of MODELID_TO_FRIENDLYNAME shows its mapped
          // name; any other string is shown as is.
          if (IDanteConstants.MODELID_TO_FRIENDLYNAME.containsKey(modelId_str))
          {
            model_str = IDanteConstants.MODELID_TO_FRIENDLYNAME.get(modelId_str);
          } 
          else
          {
            model_str = modelId_str;
          }
	      }
    		Version swVersion = versions.getSoftwareVersion();
    		// A version is shown only when it is non-null and isNonZero holds; otherwise its
    		// string stays empty and its row is hidden below.
    		if (swVersion != null && swVersion.isNonZero())
    		{
    			vswVersion_str = swVersion.toString();
    		}
    		Version fwVersion = versions.getFirmwareVersion();
    		if (fwVersion != null && fwVersion.isNonZero())
    		{
    			vfwVersion_str = fwVersion.toString();
    		}
    		Version ubootVersion = versions.getUbootVersion();
    		if (ubootVersion != null && ubootVersion.isNonZero())
    		{
    		  vUbootVersion_str = ubootVersion.toString();
    		}
	    }
  	}
    
  	mModel.setText(model_str);
    mSoftwareVersion.setText(vswVersion_str);
    // Title and value are hidden together. BoxLayout gives hidden components no space, so the two
    // columns keep their rows aligned.
    mSoftwareVersion.setVisible(!vswVersion_str.isEmpty());
    mSoftwareVersionTitle.setVisible(!vswVersion_str.isEmpty());
    mFirmwareVersion.setText(vfwVersion_str);
    mFirmwareVersion.setVisible(!vfwVersion_str.isEmpty());
    mFirmwareVersionTitle.setVisible(!vfwVersion_str.isEmpty());
    mUbootVersion.setText(vUbootVersion_str);
    mUbootVersion.setVisible(!vUbootVersion_str.isEmpty());
    mUbootVersionTitle.setVisible(!vUbootVersion_str.isEmpty());
    
    // The software row's title changes with the device. With no firmware version it is titled as
    // software; otherwise the same value is titled as firmware. localise() chooses this label's
    // title the same way, from the firmware value currently shown.
    if (vfwVersion_str.isEmpty()) // does NOT have a firmware version i.e. using software version (two different way of describing the same thing depending on model)
    {
      mSoftwareVersionTitle.setText(ResourceBundleUtils.getString(mBundle, "device.main.deviceVersions.pane.swVersion.label.title") + ": ");
    }
    else // has a firmware version versus having a separate software version
    {
      mSoftwareVersionTitle.setText(ResourceBundleUtils.getString(mBundle, "device.main.deviceVersions.pane.fwVersion.label.title") + ": ");
    }
  }

  @Override
  public void localise(ResourceBundle aBundle)
  {
  	mBundle = aBundle;
  	mDanteModel.setText(ResourceBundleUtils.getString(mBundle, "device.main.deviceVersions.pane.model.label.title") + ": ");
    // Reads the firmware label's current text, so the software row gets the same title updatePane
    // chose for it.
    mSoftwareVersionTitle.setText(ResourceBundleUtils.getString(mBundle, mFirmwareVersion.getText().isEmpty() ? "device.main.deviceVersions.pane.swVersion.label.title" : "device.main.deviceVersions.pane.fwVersion.label.title") + ": ");
    // The firmware row always uses the hardware key, which is separate from the fwVersion key the
    // software row may take.
    mFirmwareVersionTitle.setText(ResourceBundleUtils.getString(mBundle, "device.main.deviceVersions.pane.fwVersion.hardware.label.title") + ": ");
    mUbootVersionTitle.setText(ResourceBundleUtils.getString(mBundle, "device.main.deviceVersions.pane.uboot.label.title") + ": ");
  }

}
