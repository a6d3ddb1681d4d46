/*
 * Runs the support data export on a SwingWorker background thread and reports its outcome in a
 * message box. doInBackground calls SupportData.export with the chosen file, devices, log
 * directory, platform and config JSON, pushing per-device progress to the label and progress bar;
 * done then closes the progress dialog and shows a success summary or an error.
 */
package com.quavetor.gui.controller;

import com.quavetor.dante.IDevices;
import com.quavetor.model.json.JsonObject;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Background worker that exports support data and reports the result.
 */
class ExportSupportDataWorker extends SwingWorker<SupportData.ExportResult, Void>
{
    /**
     * All inputs are fixed at construction; the progress widgets and dialog come from the caller
     * and this worker touches them only on the event dispatch thread.
     */
    final ControllerFrame controllerFrame;
    final File selectedFile;
    final IDevices devices;
    final File logDirectory;
    final JsonObject configJson;
    final JLabel progressLabel;
    final JProgressBar progressBar;
    final JDialog progressDialog;
    final JFrame parentFrame;

    ExportSupportDataWorker(ControllerFrame controllerFrame, File selectedFile, IDevices devices, File logDirectory,
            JsonObject configJson, JLabel progressLabel, JProgressBar progressBar, JDialog progressDialog,
            JFrame parentFrame)
    {
        this.controllerFrame = controllerFrame;
        this.selectedFile = selectedFile;
        this.devices = devices;
        this.logDirectory = logDirectory;
        this.configJson = configJson;
        this.progressLabel = progressLabel;
        this.progressBar = progressBar;
        this.progressDialog = progressDialog;
        this.parentFrame = parentFrame;
    }

    @Override
    protected SupportData.ExportResult doInBackground() throws Exception
    {
        return SupportData.export(
            selectedFile,
            devices,
            logDirectory,
            controllerFrame.getApplication().getPlatform(),
            configJson,
            new SupportData.ProgressCallback()
            {
                @Override
                public void reportProgress(String deviceName, int currentDevice, int totalDevices)
                {
                    // The callback runs on the worker thread, so Swing updates are posted to the
                    // event dispatch thread; the bar value is the current device number, so the
                    // bar's range must be set up to match by its creator.
                    SwingUtilities.invokeLater(() ->
                    {
                        progressLabel.setText(deviceName);
                        progressBar.setValue(currentDevice);
                    });
                }
            });
    }

    @Override
    protected void done()
    {
        // done runs on the event dispatch thread after doInBackground ends; the progress dialog is
        // closed first so it is gone before either message appears.
        progressDialog.dispose();

        try
        {
            SupportData.ExportResult result = get();
            if (result.isSuccess())
            {
                // The bundle pattern is filled in order with device count, log file count, crash
                // file count and the output file's absolute path.
                String message = String.format(
                    controllerFrame.mBundle.getString("exportSupportData.success.message"),
                    result.getDeviceCount(),
                    result.getLogFileCount(),
                    result.getCrashFileCount(),
                    result.getOutputFile().getAbsolutePath());
                JOptionPane.showMessageDialog(
                    parentFrame,
                    message,
                    controllerFrame.mBundle.getString("exportSupportData.success.title"),
                    JOptionPane.INFORMATION_MESSAGE);
            }
            else
            {
                JOptionPane.showMessageDialog(
                    parentFrame,
                    String.format(controllerFrame.mBundle.getString("exportSupportData.error.message"), result.getErrorMessage()),
                    controllerFrame.mBundle.getString("exportSupportData.error.title"),
                    JOptionPane.ERROR_MESSAGE);
            }
        }
        catch (Exception ex)
        {
            // get() throws when doInBackground threw or the worker was cancelled or interrupted;
            // the exception message then fills the same error text as a failed result.
            JOptionPane.showMessageDialog(
                parentFrame,
                String.format(controllerFrame.mBundle.getString("exportSupportData.error.message"), ex.getMessage()),
                controllerFrame.mBundle.getString("exportSupportData.error.title"),
                JOptionPane.ERROR_MESSAGE);
        }
    }
}
