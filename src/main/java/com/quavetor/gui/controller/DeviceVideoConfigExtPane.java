/*
 * Shows a titled box with one button that opens the device's web page through the application
 * platform. setDevice stores the device that both shouldShowTab and the click handler read; with
 * no device, the tab is not shown and clicks do nothing. shouldShowTab returns true only when the
 * conmon versions report a web server and the DAU2 model ID. The click handler builds an http URL
 * from the first interface's IP address and reports any failure through the application's error
 * display.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Pane with a button that opens the device's web configuration page.
 */

public class DeviceVideoConfigExtPane extends JPanel
    implements IConmonConstants, ILocalisable, IDanteConstants, ActionListener
{
	private static final long serialVersionUID = 3928053821734292428L;
	/**
	 * Centres one component in a GridBagLayout with fixed margins and lets the caller put a titled
	 * black line border around it.
	 */
	class InnerPane extends JComponent
  {
		private static final long serialVersionUID = 1L;

		JComponent mPane;

    public InnerPane(JComponent aPane)
    {
      super();

      mPane = aPane;

      setLayout(new GridBagLayout());

      // A weight of 1 across and 0 down, with no fill, keeps the component at its preferred size
      // in the middle of the row.
      SwingUtils.add(this, mPane, 0, 0, 1, 1, 1., 0., GridBagConstraints.CENTER,
          GridBagConstraints.NONE, new Insets(10, 40, 20, 40));
    }

    public JComponent getPane()
    {
      return mPane;
    }

    public void setTitle(String aTitle)
    {
      // Each call replaces the whole border, so calling localise again retitles the box.
      setBorder(new TitledBorder(new LineBorder(Color.BLACK), aTitle));
    }
  }
  
  private InnerPane mConfigPane;
  private JButton mDeviceConfigButton;
  private IDevice mDevice;
  private ControllerApplication mApplication;

  DeviceVideoConfigExtPane(ControllerApplication Application)
  {
    super();

    mApplication = Application;
    
    setLayout(new GridBagLayout());

    mDeviceConfigButton = new JButton(); // text set in localise()
    mDeviceConfigButton.addActionListener(this);
    mDeviceConfigButton.setEnabled(true);

    mConfigPane = new InnerPane(mDeviceConfigButton);
    
    // Placed at cell (1,1), anchored north with a 60-pixel top inset, so the box sits near the top
    // of the panel.
    SwingUtils.add(this, mConfigPane, 1, 1, 1, 1, 1., 0.75, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(60, 0, 0, 0));
    
    repaint();
  }
  
  public void setDevice(IDevice aDevice)
  {
    mDevice = aDevice;
  }
  
  public boolean shouldShowTab()
  {
    if (mDevice == null)
    {
      return false;
    }
    
    // only DAU2 devices with a web server
    IConmonModel conmon = (IConmonModel) mDevice.getModel(FEATURE_CONMON);
    if (conmon != null)
    {
      IConmonModel.IVersions versions = conmon.getVersions();
      if (versions != null)
      {
        // Both checks must hold, and the model ID is compared with equals against MODEL_ID_DAU2.
        return versions.hasWebserver() && versions.getModelId().equals(IConmonConstants.MODEL_ID_DAU2);
      }
    }
    return false;
  }
  
  @Override
  public void actionPerformed(ActionEvent aEvent)
  {
    if (mDevice != null)
    {
      IConmonModel model = (IConmonModel) mDevice.getModel(FEATURE_CONMON);
      IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces) model.componentAtIndex(COMPONENT_INTERFACES);
      IConmonModel.IInterfaces.IInterface iface = interfaces.getInterfaces().get(0);
      INetworkInterfaceAddresses addrs = iface.getAddresses();
      String addrString = "http://" + addrs.getIpAddress().toString();
      try
      {
        mApplication.getPlatform().openUrl(addrString);
      }
      catch (Exception e)
      {
        // Any exception from openUrl ends here and is shown as an error naming the URL. This
        // message text does not come from the bundle.
        String msg = "Unable to open url: " + addrString;

        mApplication.showError(msg);
      }
    }
  }

  @Override
  public void localise(ResourceBundle aBundle)
  {
    mConfigPane.setTitle(ResourceBundleUtils.getString(aBundle, "deviceVideoConfigExtPane.deviceConfig.name"));
    mDeviceConfigButton.setText(ResourceBundleUtils.getString(aBundle, "deviceVideoConfigExtPane.deviceConfigButton.name"));
  }
}
