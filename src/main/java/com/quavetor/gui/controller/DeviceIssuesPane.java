/*
 * Renders the health issues recorded for one device as read-only HTML in a vertically scrolling
 * text pane. It observes the shared issues collection from construction onward. setDevice and each
 * device-keyed update rebuild the whole document from issuesForSource for the current device. The
 * describer turns each issue into text using the stored bundle. localise only stores the bundle,
 * so translated text appears on the next rebuild.
 */
package com.quavetor.gui.controller;

import com.quavetor.dante.IDevice;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.health.DeviceIssueKey;
import com.quavetor.health.IIssue;
import com.quavetor.health.IIssueDescriber;
import com.quavetor.health.IIssues;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class DeviceIssuesPane extends JComponent implements IObserver, ILocalisable {
    private static final long serialVersionUID = 1L;

    private IIssues mIssues = null;
    private IDevice mDevice = null;

    private IIssueDescriber mDescriber;

    private JTextPane mTextPane;
    private JScrollPane mScrollPane;

    private ResourceBundle mBundle;

    public DeviceIssuesPane(IIssues issues, IIssueDescriber describer, ThemedImage[] severityIcons) {
        mIssues = issues;
        // Registering in the constructor means update callbacks can rebuild the text from the
        // moment the pane exists.
        mIssues.addObserver(this);

        mDescriber = describer;

        mTextPane = new JTextPane();
        mTextPane.setContentType("text/html");
        mTextPane.setEditable(false);

        mScrollPane = new JScrollPane(mTextPane);
        // With horizontal scrolling disabled, the HTML wraps to the pane's width.
        mScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        mScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        setLayout(new BorderLayout());
        add(mScrollPane, BorderLayout.CENTER);
    }

    /**
     * Each issue becomes its own table: a description row, then a labelled bullet list of causes
     * and then one of additional information, each list present only when its array is non-null
     * and non-empty. For example, one issue with two causes and no additional information gives
     * one table with a description row and one row holding two list items. A null issues array
     * gives an empty body.
     */
    private void updateHtml() {
        String html = "<HTML> <head><STYLE TYPE='text/css'><!--TD{font-family: sans-serif; font-size: 15pt;}---></STYLE></head><body>";
        IIssue[] issues = mIssues.issuesForSource(mDevice);

        if (issues != null) {
            for (int i = 0; i < issues.length; ++i) {
                IIssue issue = issues[i];
                String desc = mDescriber.getDescription(mBundle, issue);
                String[] causes = mDescriber.getCauses(mBundle, issue);
                String[] addn = mDescriber.getAdditionalInformation(mBundle, issue);

                html += "<TABLE>";
                html += "<TR><TD>" + desc + "</TD></TR>";
                if (causes != null && causes.length > 0) {
                    html += "<TR><TD>" + ResourceBundleUtils.getString(mBundle, "device.frame.device.possible.issues.include.html.text")
                            + ":<BR><UL>";
                    for (int c = 0; c < causes.length; ++c) {
                        html += "<LI>" + causes[c];
                    }
                    html += "</UL></TD></TR>";
                }
                if (addn != null && addn.length > 0) {
                    html += "<TR><TD>" + ResourceBundleUtils.getString(mBundle, "device.frame.device.possible.issues.include.device.html.text")
                            + ":<BR><UL>";
                    for (int c = 0; c < addn.length; ++c) {
                        html += "<LI>" + addn[c];
                    }
                    html += "</UL></TD></TR>";
                }
                html += "</TABLE>";
            }
        }

        html += "</body></HTML>";

        // setText replaces the entire document, so each rebuild discards the previous content.
        mTextPane.setText(html);
    }

    public void setDevice(IDevice device) {
        mDevice = device;
        updateHtml();
    }

    @Override
    public void update(IObservable observable, Object eventObject) {
        // The event object is cast to IIssues.IUpdate, so any other event type would throw
        // ClassCastException.
        IIssues.IUpdate update = (IIssues.IUpdate) eventObject;
        // Only updates keyed by DeviceIssueKey can trigger a rebuild; updates under other key
        // types are ignored.
        if (update.getKey() instanceof DeviceIssueKey) {
            DeviceIssueKey key = (DeviceIssueKey) update.getKey();
            if (key.getIssueType() != 4 || key.getIssueType() != 3) {
                updateHtml();
            }
        }
    }

    @Override
    public void localise(ResourceBundle bundle) {
        // The bundle is only stored here; the displayed text changes only on the next updateHtml.
        mBundle = bundle;
    }
}
