/*
 * Shows a block of text read-only in a modal dialog and lets the user copy it to the system
 * clipboard. The constructor builds the whole dialog. A monospaced text area sits in a scroll pane
 * in the centre, and a button row with localized copy and close labels sits at the bottom. Copy
 * reports to the analytics reporter when one was given, then places the same text on the
 * clipboard. Close disposes the dialog.
 */
package com.quavetor.gui.router;

import com.quavetor.analytics.IAnalyticsReporter;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ViewCopySdpDialog extends JDialog
{
    private static final long serialVersionUID = 1L;

    private IAnalyticsReporter mAnalyticsReporter;

    public ViewCopySdpDialog(Component parentComponent, IAnalyticsReporter analyticsReporter, String text, ResourceBundle rb)
    {
        // The owner is the window that holds parentComponent, and APPLICATION_MODAL blocks input
        // to the application's other windows while the dialog is shown.
        super(SwingUtilities.getWindowAncestor(parentComponent),
                ResourceBundleUtils.getString(rb, "device.main.txFlows.sdp.dialog.title"), ModalityType.APPLICATION_MODAL);
        mAnalyticsReporter = analyticsReporter;
        
        setLayout(new BorderLayout());

        JTextArea textArea = new JTextArea(text);
        textArea.setEditable(false);
        textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
        textArea.setBackground(UIManager.getColor("Panel.background"));
        JScrollPane scrollPane = new JScrollPane(textArea);
        // This sets the viewport size that pack() uses, so longer text scrolls instead of growing
        // the dialog.
        scrollPane.setPreferredSize(new Dimension(500, 300));
        add(scrollPane, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        JButton copyButton = new JButton(ResourceBundleUtils.getString(rb, "device.main.txFlows.sdp.dialog.copy"));
        copyButton.addActionListener(e ->
        {
            // The reporter may be null, and copying then works without analytics.
            if (mAnalyticsReporter != null)
            {
                mAnalyticsReporter.submitAction("COPY_FLOW_SDP", e.getSource(), JsonUtil.toJson(Collections.emptyMap()));
            }
            StringSelection stringSelection = new StringSelection(text);
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // A null owner means nothing is notified when another program later replaces the
            // clipboard contents.
            clipboard.setContents(stringSelection, null);
        });
        JButton closeButton = new JButton(ResourceBundleUtils.getString(rb, "device.main.txFlows.sdp.dialog.close"));
        closeButton.addActionListener(event -> dispose());

        buttonPanel.add(copyButton);
        buttonPanel.add(closeButton);
        add(buttonPanel, BorderLayout.SOUTH);

        // pack() must run after all components are added so the size comes from their preferred
        // sizes. Centring comes after it so it uses the final size.
        pack();
        setLocationRelativeTo(parentComponent);
    }
}
