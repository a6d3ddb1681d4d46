/*
 * Shows a non-resizable dialog that sorts the given devices into those ready to activate and those
 * that might be upgradable. It lists their names as wrapped HTML beside a logo, a clickable link
 * and an OK button. The constructor fills both name lists once, and layoutComponents rebuilds the
 * whole content pane from those lists and the current resource bundle each time it runs.
 * setVisible attaches the config observer while the dialog is shown and detaches it when hidden.
 * dispose goes through setVisible(false), so the observer is also detached when the window is
 * closed that way.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.controller.DanteController;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.logic.ILogicConfig;
import com.quavetor.exception.QuavetorException;
import com.quavetor.gui.app.ISwingConfig;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.IconImageDialog;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.platform.IPlatform;
import com.quavetor.util.IObserver;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class ActivatorDialog extends IconImageDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Maximum number of activatable names listed; with 8 activatable devices the first 5 are
     * listed and a sixth item reports the remaining 3.
     */
    private static final int DISPLAY_LIMIT = 5;
    private static final String ACITVATOR_LINK_URL = "https://www.activation.example/activate";
    private static final String ACITVATOR_LINK_TEXT = "www.activation.example/activate";

    /**
     * May be null, as in main; the link click handler then returns without doing anything.
     */
    private ControllerApplication mApplication;

    private ThemedImage mActivatorLogo;
    private List<String> mActivatable;
    private List<String> mPotentiallyUpgradable;

    private ISwingConfig mSwingConfig;

    private ResourceBundle mResourceBundle;

    /**
     * Registered on the swing config only while the dialog is visible. A language update reloads
     * the bundle before rebuilding so the new strings are read, while a theme update only
     * rebuilds, which creates a new logo label from the themed image.
     */
    private IObserver mConfigObserver = (observable, arg) -> {
        ILogicConfig.IUpdate update = (ILogicConfig.IUpdate) arg;

        if (update.getType() == "ChangeLanguage") {
            updateBundle();
            layoutComponents();
        }
        if (update.getType() == "ChangeTheme") {
            System.out.println("Here I am in ACTIVATOR");
            layoutComponents();
        }
        
    };

    /**
     * @param parent         Application's JFrame
     * @param activatorLogo  Logo shown in the dialog
     * @param application    Controller application, may be null
     * @param devices        List of Devices
     */
    public ActivatorDialog(JFrame parent, ThemedImage activatorLogo, ControllerApplication application, IDevices devices) {
        super(parent);
        this.mActivatorLogo = activatorLogo;
        this.mApplication = application;

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        mActivatable = new ArrayList<String>();
        mPotentiallyUpgradable = new ArrayList<String>();

        // A null device collection leaves both lists empty, so the dialog shows the no-devices
        // message.
        if (devices != null) {
            for (int i = 0; i < devices.numDevices(); i++) {
                IDevice device = devices.deviceAtIndex(i);

                // The in-field check is tried first, so a device passing both checks is listed
                // only as activatable and never appears in both lists.
                if (DeviceUtils.canBeInfieldEnabled(device)) {
                    mActivatable.add(device.getName());
                } else if (DeviceUtils.canBeNetworkActivated(device)) {
                    mPotentiallyUpgradable.add(device.getName());
                }
            }
        }

        // Pick up changes to Swing Config (language)
        mSwingConfig = application != null ? application.getSwingConfig() : null;

        // The bundle must be loaded before layoutComponents reads strings from it; without a swing
        // config it stays null.
        updateBundle();

        layoutComponents();
    }

    @Override
    public void setVisible(boolean value) {
        // Acting only on a real change keeps the observer from being added twice or removed when
        // it was never added.
        if (value != isVisible()) {
            if (mSwingConfig != null) {
                if (value) {
                    mSwingConfig.addObserver(mConfigObserver);
                } else {
                    mSwingConfig.removeObserver(mConfigObserver);
                }
            }

            // Refreshes the text before showing in case the language changed while the dialog was
            // hidden and no observer was attached; this also runs when hiding.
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

    /**
     * Builds a new content pane on every call and replaces the old one, so it can be rerun after
     * language or theme changes; pack at the end resizes the dialog to the new text.
     */
    protected void layoutComponents() {
        // Main body text that contains a list of devices
        StringBuffer sb = new StringBuffer();
        sb.append("<html><div style=\"width: 160px\">"); // This is used to wrap the text once it reaches max width

        // Neither list has entries, so the general explanation and the no-devices note are shown
        // instead of any list.
        if (mActivatable.isEmpty() && mPotentiallyUpgradable.isEmpty()) {
            sb.append(ResourceBundleUtils.getString(mResourceBundle, "activatorDialog.Some_Dante_devices_can_now_be"));
            sb.append("<br>");
            sb.append("<br>");
            sb.append(ResourceBundleUtils.getString(mResourceBundle, "activatorDialog.You_currently_have_no_devices"));
            sb.append("<br>");
        } else {
            if (!mActivatable.isEmpty()) {
                sb.append(ResourceBundleUtils.getString(mResourceBundle, "activatorDialog.These_devices_are_ready_to_be"));
                sb.append("<br>");
                sb.append("<ul style=\"margin-left:10px;\">");
                for (int i = 0; i < mActivatable.size() && i < DISPLAY_LIMIT; i++) {
                    String deviceName = mActivatable.get(i);
                    sb.append("<li>");
                    sb.append(deviceName);
                    sb.append("</li>");
                }

                // Adds one extra item carrying the overflow count; 7 activatable names give 5
                // named items plus one item for 2 more.
                if (mActivatable.size() > DISPLAY_LIMIT) {
                    sb.append("<li>");
                    sb.append(MessageFormat.format(ResourceBundleUtils.getString(mResourceBundle, "activatorDialog.plus_more"), mActivatable.size() - DISPLAY_LIMIT));
                    sb.append("</li>");
                }

                sb.append("</ul>");
            }
            if (!mPotentiallyUpgradable.isEmpty()) {
                // The wording depends on whether the activatable list was shown above. Either way
                // only the upgradable count is passed to the message, and the upgradable names
                // themselves are never listed.
                if (!mActivatable.isEmpty()) {
                    sb.append(MessageFormat.format(ResourceBundleUtils.getString(mResourceBundle, "activatorDialog.You_also_have_other_devices_that_might"), mPotentiallyUpgradable.size()));
                    sb.append("<br>");
                } else {
                    sb.append(MessageFormat.format(ResourceBundleUtils.getString(mResourceBundle, "activatorDialog.You_have_devices_that_might_be"), mPotentiallyUpgradable.size()));
                }

            }
        }
        sb.append("</div></html>");

        // Activator logo
        JLabel logoLabel = new JLabel(ImageLibrary.getSafeThemedIcon(mActivatorLogo));

        // Assemble Main message elements
        JLabel mainLabel = new JLabel(sb.toString());
        JLabel visitLabel1 = new JLabel("<html><br>" + ResourceBundleUtils.getString(mResourceBundle, "activatorDialog.Please_visit") + "</html>");
        JLabel visitLabel2 = new JLabel("<html><a href=\""+ ACITVATOR_LINK_URL + "\">" + ACITVATOR_LINK_TEXT + "</a></html>");
        // Clicking the link label opens the address through the application's platform layer. A
        // failure is logged and reported in an error dialog owned by this dialog's owner.
        visitLabel2.addMouseListener(new MouseAdapter(){
            @Override
            public void mouseClicked(MouseEvent e){
                // Cannot open extern app URL
                if ( mApplication == null ) {
                    return;
                }

                try {
                    IPlatform platform = mApplication.getPlatform();
                    platform.openUrl(ACITVATOR_LINK_URL);
                } catch (Exception ex) {
                    mApplication.getDebugLog().log(Log.ERROR, null, "Failed to open activate link.");
                    mApplication.getDialogs().showError(getOwner(), ResourceBundleUtils.getString(mResourceBundle, "activatorDialog.Link_could_not_be_opened"));
                }
                
            }
        });
        visitLabel2.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        JLabel visitLabel3 = new JLabel("<html>" + ResourceBundleUtils.getString(mResourceBundle, "activatorDialog.to_download_Dante_Activator") + "</html>");

        // Use a layout to position all the elements
        JPanel contentPane = new JPanel();
        GroupLayout layout = new GroupLayout(contentPane);
        contentPane.setLayout(layout);

        layout.setAutoCreateGaps(false);
        layout.setAutoCreateContainerGaps(true);

        // Ok button
        JButton okButton = new JButton(ResourceBundleUtils.getString(mResourceBundle, "ok"));
        // Hiding first detaches the observer; dispose then calls setVisible(false) again, which
        // does nothing because the visibility has not changed.
        okButton.addActionListener(e -> {
            setVisible(false);
            dispose();
        });

        // Horizontally the logo sits between fixed 20-pixel gaps, left of a left-aligned column of
        // the four text labels, with the OK button centred beneath that whole row.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addGroup(layout.createSequentialGroup()
                        .addGap(20)
                        .addComponent(logoLabel)
                        .addGap(20)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(mainLabel)
                                .addComponent(visitLabel1)
                                .addComponent(visitLabel2)
                                .addComponent(visitLabel3))
                        .addGap(20))
                .addComponent(okButton));

        // Vertically the logo and the label stack share a top edge, and the OK button below them
        // is surrounded by 14-pixel gaps plus an unrelated-component gap above it.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(logoLabel)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(mainLabel)
                                .addComponent(visitLabel1)
                                .addComponent(visitLabel2)
                                .addComponent(visitLabel3)))
                .addGap(14)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(okButton)
                .addGap(14));

        setTitle(ResourceBundleUtils.getString(mResourceBundle, "activatorDialog.Activation_and_upgrade"));

        setContentPane(contentPane);
        pack();
    }

     // Picks up the updated Resource Bundle from mSwingConfig
    private void updateBundle() {
        // Null when there is no swing config, as when the dialog is created without an
        // application.
        mResourceBundle = mSwingConfig != null ? mSwingConfig.getStringsBundle() : null;
    }

    /**
     * Standalone preview that builds an image library through a local ControllerApplication
     * subclass. It shows the dialog modally with no application or devices, so both lists are
     * empty and the link does nothing.
     */
    public static void main(String[] args) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }

        // Wraps createImageLibrary so main can call it; a creation failure prints the stack trace
        // and yields null.
        class LibraryCreator extends ControllerApplication {
            public LibraryCreator() {
                super(new DanteController(), 0L);
            }

            public final ImageLibrary createLocalImageLibrary() {
                try {
                    return createImageLibrary();
                } catch (QuavetorException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        ImageLibrary imageLibrary = new LibraryCreator().createLocalImageLibrary();          

        ActivatorDialog dialog = new ActivatorDialog(null, imageLibrary.getImage("ACTIVATOR_LOGO_50"), null, null);
        dialog.setModal(true);
        dialog.setLocationRelativeTo(null);
        // Blocks until the dialog closes because it is modal; System.exit then ends the process.
        dialog.setVisible(true);

        // Close cleanly
        System.exit(0);
    }  
}
