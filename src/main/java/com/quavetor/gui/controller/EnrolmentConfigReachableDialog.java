/*
 * Warns that some network interfaces cannot reach a domain manager on a given port, offers a
 * clickable link to a help page and records whether the user chose OK or Cancel. The constructor
 * builds a platform-specific link, loads the strings bundle from the swing configuration and lays
 * out the content. While the dialog is shown, it observes the configuration and rebuilds its whole
 * content pane on a language change. Showing adds that observer and hiding removes it. Callers
 * read getResult after the dialog has closed.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.IDanteControllerVersion;
import com.quavetor.dante.logic.ILogicConfig;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.app.ISwingConfig;
import com.quavetor.gui.util.IconImageDialog;
import com.quavetor.platform.IPlatform;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

/**
 * Dialog, that is shown to inform the user that there are network interfaces that
 * are not routable to a domain manager.
 */
public class EnrolmentConfigReachableDialog extends IconImageDialog {
    private static final long serialVersionUID = 1L;

    private static final String INTERFACE_REACHABLE_LINK_URL = "https://software-links.vendor.example/dcui-director-ports";
    private ISwingApplication mApplication;
    private String mUnreachableUrl;

    private ISwingConfig mSwingConfig;
    private ResourceBundle mResourceBundle;

    /**
     * Stays false unless the OK button is pressed, so closing the window through its frame counts
     * as a cancel.
     */
    private boolean mResult = false;
    private int mPort = 8000;

    /**
     * Active only while the dialog is visible; on a language change it reloads the bundle and
     * rebuilds the content so every label is retranslated.
     */
    private IObserver mConfigObserver = (observable, arg) -> {
        ILogicConfig.IUpdate update = (ILogicConfig.IUpdate) arg;
        if (update.getType() == "ChangeLanguage") {
            updateBundle();
            layoutComponents();
        }
    };

    public EnrolmentConfigReachableDialog(Window parent, ISwingApplication application, int port) {
        super(parent);

        mApplication = application;
        mPort = port;
        // The link is built before mSwingConfig is read, and mApplication must already be set
        // because the link needs the application's platform.
        mUnreachableUrl = getUnreachableUrl();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);

        // A null application leaves no configuration, so no observer is added and the bundle stays
        // null.
        mSwingConfig = (application != null) ? application.getSwingConfig() : null;

        updateBundle();
        layoutComponents();

    }

    @Override
    public void setVisible(boolean value) {
        // A call that asks for the current visibility does nothing. This makes the second
        // setVisible(false) harmless: dispose sends it after the OK or Cancel handler has already
        // hidden the dialog.
        if (value != isVisible()) {
            if (mSwingConfig != null) {
                if (value) {
                    mSwingConfig.addObserver(mConfigObserver);
                } else {
                    mSwingConfig.removeObserver(mConfigObserver);
                }
            }

            // Bundle and layout are rebuilt on every show or hide so the text matches the language
            // in force at that moment, including any change made while the dialog was hidden and
            // unobserved.
            updateBundle();
            layoutComponents();
            super.setVisible(value);
        }
    }

    @Override
    public void dispose() {
        // The window's close button disposes without setVisible(false), so hide first here to
        // remove the config observer on that path too.
        setVisible(false);
        super.dispose();
    }

    private String getUnreachableUrl() {
        StringBuilder sb = new StringBuilder();
        // The query always names the product and the controller version, then adds a platform
        // parameter. Platform type 1, for instance, appends "&platform=macos", and a type other
        // than 0, 1 or 2 adds nothing.
        sb.append(INTERFACE_REACHABLE_LINK_URL + "?product=dc&version=" + IDanteControllerVersion.VERSION);

        switch (mApplication.getPlatform().getPlatformType()) {
            case 0:
                sb.append("&platform=windows");
                break;
            case 1:
                sb.append("&platform=macos");
                break;
            case 2:
                sb.append("&platform=linux");
                break;
        }

        return sb.toString();
    }

    /**
     * Creates fresh labels and buttons on each call and replaces the content pane, then pack
     * resizes the dialog to fit the new text. The earlier components and their listeners are
     * dropped with the old pane.
     */
    protected void layoutComponents() {
        StringBuffer mainBuilder = new StringBuffer();
        mainBuilder.append("<html>");
        // The port is passed as the only argument to the localised message pattern.
        mainBuilder.append(
            MessageFormat.format(
                ResourceBundleUtils.getString(mResourceBundle, "domainEnrolUnreachable.main"), mPort));
        mainBuilder.append("</html>");
        JLabel mainLabel = new JLabel(mainBuilder.toString());

        JLabel logoLabel = new JLabel(mApplication.getImageLibrary().getImage("WARNING_32").getIcon());

        JLabel visitLabel = new JLabel(
            "<html>"
                + "<br><a href=\"" + mUnreachableUrl + "\">"
                + ResourceBundleUtils.getString(mResourceBundle, "domainEnrolUnreachable.pleaseVisit")
                + "</a></html>");

        StringBuffer okCancelBuilder = new StringBuffer();
        okCancelBuilder.append("<html>");
        okCancelBuilder.append(
            ResourceBundleUtils.getString(mResourceBundle, "domainEnrolUnreachable.okCancel"));
        okCancelBuilder.append("</html>");
        JLabel okCancelLabel = new JLabel(okCancelBuilder.toString());

        // An anchor inside a JLabel is only styled text, so this listener opens the link through
        // the platform. Any exception is logged and reported in an error dialog owned by this
        // dialog's owner.
        visitLabel.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (mApplication == null) {
                    return;
                }

                try {
                    IPlatform platform = mApplication.getPlatform();
                    platform.openUrl(mUnreachableUrl);
                } catch (Exception ex) {
                    mApplication.getDebugLog().log(
                        Log.ERROR, null, "Failed to open the link for unreachable newtork interface.");
                    mApplication.getDialogs().showError(
                        getOwner(),
                        ResourceBundleUtils.getString(
                            mResourceBundle,
                            "domainEnrolUnreachable.linkCouldNotBeOpened"));
                }
            }
        });

        // The hand cursor marks the label as clickable.
        visitLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        JPanel contentPane = new JPanel();
        GroupLayout layout = new GroupLayout(contentPane);
        contentPane.setLayout(layout);

        layout.setAutoCreateGaps(false);
        layout.setAutoCreateContainerGaps(true);

        final JButton okButton =
            new JButton(ResourceBundleUtils.getString(mResourceBundle, "ok"));
        // Each button stores the choice before closing, so getResult is already set by the time
        // the dialog is disposed.
        okButton.addActionListener(event -> {
            mResult = true;
            setVisible(false);
            dispose();
        });

        final JButton cancelButton =
            new JButton(ResourceBundleUtils.getString(mResourceBundle, "cancel"));
        cancelButton.addActionListener(event -> {
            mResult = false;
            setVisible(false);
            dispose();
        });

        // Horizontally, the warning icon and the column of three labels form one row with fixed 20
        // px margins, and the OK and Cancel pair sits centred beneath that row, 14 px apart.
        layout
            .setHorizontalGroup(
                layout
                    .createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addGroup(
                        layout
                            .createSequentialGroup()
                            .addGap(20)
                            .addComponent(logoLabel)
                            .addGap(20)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                            .addGroup(
                                layout
                                    .createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(mainLabel)
                                    .addComponent(visitLabel)
                                    .addComponent(okCancelLabel))
                            .addGap(20))
                    .addGroup(
                        layout
                            .createSequentialGroup()
                            .addComponent(okButton)
                            .addGap(14)
                            .addComponent(cancelButton)));
        // Vertically, the icon is centred against the label column, which puts a 20 px gap before
        // the OK/Cancel prompt; the button row follows with 14 px spacing above and below.
        layout
            .setVerticalGroup(
                layout
                    .createSequentialGroup()
                    .addGroup(
                        layout
                            .createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(logoLabel)
                            .addGroup(
                                layout
                                    .createSequentialGroup()
                                    .addComponent(mainLabel)
                                    .addComponent(visitLabel)
                                    .addGap(20)
                                    .addComponent(okCancelLabel)))
                    .addGap(14)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                    .addGroup(
                        layout
                            .createParallelGroup(GroupLayout.Alignment.CENTER)
                            .addComponent(okButton)
                            .addComponent(cancelButton))
                    .addGap(14));
        setTitle(ResourceBundleUtils.getString(mResourceBundle, "domainEnrolUnreachable.title"));
        setContentPane(contentPane);
        pack();
    }

    /**
     * Without a swing configuration the bundle is null, and every lookup goes to
     * ResourceBundleUtils with a null bundle.
     */
    private void updateBundle() {
        mResourceBundle = (mSwingConfig != null) ? mSwingConfig.getStringsBundle() : null;
    }

    /**
     * Meaningful after the dialog closes: true only when OK was pressed.
     */
    public boolean getResult() {
        return mResult;
    }
}
