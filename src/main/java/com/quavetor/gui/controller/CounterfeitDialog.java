/*
 * Warning dialog that lists the names of devices reported as counterfeit, offers a link to a web
 * page built from the product version and platform type, and closes and disposes itself on OK. All
 * text comes from the Swing config's strings bundle; the layout is rebuilt whenever visibility
 * changes and, while shown, on each language change through a config observer attached on show and
 * detached on hide.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.IDanteControllerVersion;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.logic.ILogicConfig;
import com.quavetor.gui.app.ISwingConfig;
import com.quavetor.gui.util.IconImageDialog;
import com.quavetor.platform.IPlatform;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class CounterfeitDialog extends IconImageDialog
{
    private static final long serialVersionUID = 1L;

    private static final String COUNTERFEIT_LINK_URL = "https://links.example/non-genuine";

    private ControllerApplication mApplication;
    private Set<IDevice> mCounterfeitDevices;
    private String mCounterfeitUrl;
    private ISwingConfig mSwingConfig;
    private ResourceBundle mResourceBundle;

    /**
     * Observes the configuration for updates.
     */
    private IObserver mConfigObserver = (source, arg) ->
    {
        // Only a language change matters: the bundle is reloaded before the layout is rebuilt,
        // because layoutComponents reads every string from mResourceBundle.
        ILogicConfig.IUpdate update = (ILogicConfig.IUpdate)arg;
        if (update.getType() == "ChangeLanguage")
        {
            updateBundle();
            layoutComponents();
        }
    };

    public CounterfeitDialog(JFrame parent, ControllerApplication application, Set<IDevice> counterfeitDevices)
    {
        super(parent);

        mApplication = application;
        mCounterfeitDevices = counterfeitDevices;
        // The URL is built once here and reused by every layout rebuild and link click;
        // getCounterfeitUrl reads mApplication, so that field must be assigned first.
        mCounterfeitUrl = getCounterfeitUrl();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);

        mSwingConfig = (application != null) ? application.getSwingConfig() : null;
        updateBundle();
        layoutComponents();
    }

    /**
     * Set whether the dialog is visible.
     *
     * @param vis
     *            Whether the dialog is visible.
     */
    @Override
    public void setVisible(boolean vis)
    {
        // Calls that repeat the current state do nothing, so the observer is added once per show
        // and removed once per hide.
        if (vis != isVisible())
        {
            if (mSwingConfig != null)
            {
                if (vis)
                {
                    mSwingConfig.addObserver(mConfigObserver);
                }
                else
                {
                    mSwingConfig.removeObserver(mConfigObserver);
                }
            }

            // Bundle and layout are refreshed before the superclass call, so the dialog opens in
            // the current language.
            updateBundle();
            layoutComponents();
            super.setVisible(vis);
        }
    }

    /**
     * Generates a list of counterfeit devices.
     *
     * @return HTML string of counterfeit devices.
     */
    private String getCounterfeitDeviceList()
    {
        StringBuilder buffer = new StringBuilder();

        // Each name is followed by an HTML line break, so devices A and B give "A<br>B<br>" and an
        // empty set gives an empty string.
        for (IDevice device : mCounterfeitDevices)
        {
            buffer.append(device.getName());
            buffer.append("<br>");
        }
        return buffer.toString();
    }

    /**
     * Constructs the url for the counterfeit link.
     *
     * @return counterfeit url.
     */
    private String getCounterfeitUrl()
    {
        // Create counterfeit link
        StringBuilder urlBuffer = new StringBuilder();
        urlBuffer.append(COUNTERFEIT_LINK_URL + "?product=dc&version=" + IDanteControllerVersion.VERSION);
        // Platform types 0, 1 and 2 add a windows, macos or linux platform parameter; any other
        // type leaves the URL without one.
        switch (mApplication.getPlatform().getPlatformType())
        {
            case 0:
                urlBuffer.append("&platform=windows");
                break;

            case 1:
                urlBuffer.append("&platform=macos");
                break;

            case 2:
                urlBuffer.append("&platform=linux");
                break;
        }
        return urlBuffer.toString();
    }

    /**
     * Layout the components in the dialog.
     */
    protected void layoutComponents()
    {
        // Each call builds new labels, button and content pane, replacing the previous content
        // pane, and pack() resizes the dialog to the new text.
        StringBuffer buffer = new StringBuffer();
        buffer.append("<html>");
        // The device list, already HTML with line breaks, is substituted into the localised
        // message with MessageFormat, and the html tags make the JLabel render those breaks.
        buffer.append(MessageFormat.format(ResourceBundleUtils.getString(mResourceBundle,"counterfeitDialog.counterfeitDevicesFound"), getCounterfeitDeviceList()));
        buffer.append("</html>");

        JLabel mainLabel = new JLabel(buffer.toString());

        JLabel logoLabel = new JLabel(mApplication.getImageLibrary().getImage("WARNING_32").getIcon());

        // A JLabel shows the anchor but does not follow it, so the mouse listener below opens the
        // URL; a failure is logged and reported in a localised error over the owner.
        JLabel visitLabel = new JLabel("<html><br><a href=\"" + mCounterfeitUrl +"\">" + ResourceBundleUtils.getString(mResourceBundle,"counterfeitDialog.pleaseVisit") + "</a></html>");
        visitLabel.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (mApplication == null)
                {
                    return;
                }
                try
                {
                    IPlatform platform = mApplication.getPlatform();
                    platform.openUrl(mCounterfeitUrl);
                }
                catch (Exception ex)
                {
                    mApplication.getDebugLog().log(Log.ERROR, null, "Failed to open counterfeit link.");
                    mApplication.getDialogs().showError(getOwner(), ResourceBundleUtils.getString(mResourceBundle, "counterfeitDialog.linkCouldNotBeOpened"));
                }
            }
        });
        visitLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        JPanel contentPane = new JPanel();
        GroupLayout groupLayout = new GroupLayout(contentPane);
        contentPane.setLayout(groupLayout);
        groupLayout.setAutoCreateGaps(false);
        groupLayout.setAutoCreateContainerGaps(true);

        JButton okButton = new JButton(ResourceBundleUtils.getString(mResourceBundle, "ok"));
        // Hides before disposing, so setVisible removes the config observer.
        okButton.addActionListener(event ->
        {
            setVisible(false);
            dispose();
        });

        // Horizontally the logo sits between 20-pixel gaps beside a left-aligned column of message
        // and link, with the OK button centred under that row.
        GroupLayout.Group mainRowGroup = groupLayout.createSequentialGroup().addGap(20).addComponent(logoLabel).addGap(20)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainLabel).addComponent(visitLabel)).addGap(20);

        groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
            .addGroup(mainRowGroup).addComponent(okButton));

        // Vertically the logo is centred against the stacked message and link, followed by a gap
        // and the OK button.
        GroupLayout.Group horizontalMainLabelGroup = groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(logoLabel)
            .addGroup(groupLayout.createSequentialGroup().addComponent(mainLabel).addComponent(visitLabel));

        groupLayout.setVerticalGroup(groupLayout.createSequentialGroup().addGroup(horizontalMainLabelGroup)
            .addGap(14).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addComponent(okButton).addGap(14));

        setTitle(ResourceBundleUtils.getString(mResourceBundle,"counterfeitDialog.title"));
        setContentPane(contentPane);
        pack();
    }

    private void updateBundle()
    {
        mResourceBundle = (mSwingConfig != null) ? mSwingConfig.getStringsBundle() : null;
    }
}
