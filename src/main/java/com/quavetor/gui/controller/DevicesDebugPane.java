/*
 * Shows the known devices as a tree and exports them to a JSON file. setDevices passes the device
 * list to the tree model and enables export only for a non-null list. Both buttons share one
 * listener that tells them apart by action command: update asks the tree model to refresh, and
 * export runs a save-dialog flow. Export turns each device into a JSON object through JsonDevice,
 * writes the array as one string, and reports success or an I/O error in a dialog.
 */
package com.quavetor.gui.controller;

import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.backend.JsonDevice;
import com.quavetor.gui.debug.DevicesDebugTreeCellRenderer;
import com.quavetor.gui.debug.DevicesDebugTreeModel;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonObject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Debug pane that shows a tree of all the devices found and can export
 * them to a JSON file.
 */
public class DevicesDebugPane extends JComponent implements ActionListener
{
  private static final long serialVersionUID = 1L;
  private DevicesDebugTreeModel mModel = new DevicesDebugTreeModel();
  private JTree mTree = new JTree();
  private JButton mUpdate;
  private JButton mExportJson;
  /**
   * Kept beside the tree model so that export can read the devices directly.
   */
  private IDevices mDevices;

  /**
   * Action commands that let one actionPerformed serve both buttons; the constructor sets them on
   * the matching buttons.
   */
  private static final String ACTION_UPDATE = "update";
  private static final String ACTION_EXPORT = "export";

  public DevicesDebugPane()
  {
    super();

    mTree.setModel(mModel);
    mTree.setCellRenderer(new DevicesDebugTreeCellRenderer());

    mUpdate = new JButton("Update");
    mUpdate.setActionCommand(ACTION_UPDATE);
    mUpdate.addActionListener(this);

    mExportJson = new JButton("Export JSON...");
    mExportJson.setActionCommand(ACTION_EXPORT);
    mExportJson.addActionListener(this);
    // setDevices turns this on once it gets a non-null list.
    mExportJson.setEnabled(false); // Disabled until devices are set

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    buttonPanel.add(mUpdate);
    buttonPanel.add(mExportJson);

    setLayout(new BorderLayout());
    add(new JScrollPane(mTree), BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
  }

  public void setDevices(IDevices aDevices)
  {
    mDevices = aDevices;
    mModel.setDevices(aDevices);
    mExportJson.setEnabled(aDevices != null);
  }

  @Override
  public void actionPerformed(ActionEvent aEvent)
  {
    String command = aEvent.getActionCommand();

    if (ACTION_UPDATE.equals(command))
    {
      mModel.update();
    }
    else if (ACTION_EXPORT.equals(command))
    {
      exportDevicesToJson();
    }
  }

  /**
   * Export all devices to a JSON file chosen by the user.
   */
  private void exportDevicesToJson()
  {
    // The button is enabled for an empty list too, so this guard shows a notice and writes nothing
    // when there is nothing to export.
    if (mDevices == null || mDevices.numDevices() == 0)
    {
      JOptionPane.showMessageDialog(
          this,
          "No devices to export.",
          "Export",
          JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // Create file chooser
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setDialogTitle("Export Devices to JSON");
    fileChooser.setFileFilter(new FileNameExtensionFilter("JSON files (*.json)", "json"));
    // Only a suggested name; the user may change it or pick another folder.
    fileChooser.setSelectedFile(new File("devices_export.json"));

    // Show save dialog
    int result = fileChooser.showSaveDialog(this);
    if (result != JFileChooser.APPROVE_OPTION)
    {
      return; // User cancelled
    }

    File selectedFile = fileChooser.getSelectedFile();
    
    // Ensure .json extension
    if (!selectedFile.getName().toLowerCase().endsWith(".json"))
    {
      // The check ignores case, so "Devs.JSON" is kept as is, while "devs" becomes "devs.json" in
      // the same folder.
      selectedFile = new File(selectedFile.getAbsolutePath() + ".json");
    }

    // Check if file exists and confirm overwrite
    if (selectedFile.exists())
    {
      // Runs after the extension is added, so it checks the file that will actually be written.
      // Any answer but Yes aborts the export.
      int overwrite = JOptionPane.showConfirmDialog(
          this,
          "File already exists. Overwrite?",
          "Confirm Overwrite",
          JOptionPane.YES_NO_OPTION);
      
      if (overwrite != JOptionPane.YES_OPTION)
      {
        return;
      }
    }

    try
    {
      // Convert devices to JSON
      JsonArray devicesArray = new JsonArray();
      
      // numDevices is read on each pass and again in the success message, so the count shown is
      // read after writing.
      for (int i = 0; i < mDevices.numDevices(); i++)
      {
        IDevice device = mDevices.deviceAtIndex(i);
        
        // Wrap the device to obtain its JSON object
        JsonDevice jsonDevice = new JsonDevice(device);
        // Each device's object becomes one array element, in device index order.
        JsonObject deviceJson = jsonDevice.getJsonElement();
        devicesArray.add(deviceJson);
      }

      // Write JSON to file
      try (FileWriter writer = new FileWriter(selectedFile))
      {
        // try-with-resources closes the writer even if the write fails. FileWriter replaces the
        // contents of an existing file and uses the platform default charset.
        writer.write(devicesArray.toString());
      }

      JOptionPane.showMessageDialog(
          this,
          "Successfully exported " + mDevices.numDevices() + " device(s) to:\n" + selectedFile.getAbsolutePath(),
          "Export Complete",
          JOptionPane.INFORMATION_MESSAGE);
    }
    catch (IOException e)
    {
      // Only IOException is caught here, from opening or writing the file, and its message is
      // shown in the dialog.
      JOptionPane.showMessageDialog(
          this,
          "Error exporting devices: " + e.getMessage(),
          "Export Error",
          JOptionPane.ERROR_MESSAGE);
    }
  }
}
