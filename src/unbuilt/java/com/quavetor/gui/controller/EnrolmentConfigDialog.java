/*
 * Lets the user statically enroll selected devices with a domain manager given by FQDN or IPv4
 * address and port. Two filtered device sets are chained: the IP set filters the devices supplied
 * through setDevices, and the FQDN set filters the IP set, so every FQDN-eligible device is also
 * IP-eligible. When the host field loses focus, its text decides which set the list shows. An
 * observer counts the IP-eligible devices the FQDN set drops and, while an FQDN is entered, shows
 * a warning with a link that resolves the name. Ok validates the input and sends one parameter
 * object per selected device.
 */
package com.quavetor.gui.controller;

import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.quavetor.EnrolConfigParams;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.FilteredDevices;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.filters.EnrolConfigurableFilter;
import com.quavetor.dante.filters.IDeviceFilter;
import com.quavetor.gui.dante.DevicesListPane;
import com.quavetor.gui.dante.HostnameDocument;
import com.quavetor.gui.net.UnsignedShortDocument;
import com.quavetor.net.IpAddress;
import com.quavetor.util.IObserver;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public class EnrolmentConfigDialog extends JDialog
{
    private static final Pattern IP_ADDRESS_V4_REGEX = Pattern.compile ("^(?:([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}(?:[0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$");
    private static final int USHORT_MAX = 65535;
    private static final IDeviceFilter IP_ENROLLABLE_FILTER = new EnrolConfigurableFilter(false);
    private static final IDeviceFilter FQDN_ENROLLABLE_FILTER = new EnrolConfigurableFilter(true);

    private static final long serialVersionUID = -3883622039028050012L;

    private DevicesListPane mDevicesListPane = new DevicesListPane();
    private JTextField mHostField = new JTextField();
    private JTextField mPortField = new JTextField();
    private JLabel mFqdnWarningLabel = new JLabel();
    private JLabel mFqdnWarningLink = new JLabel("Resolve server FQDN to an IP address");
    private IConmonController mConmonController;
    /**
     * Counts the devices in the IP set but not in the FQDN set, and is cached so the warning is
     * redrawn only when the count changes.
     */
    private int mNumFiltered = 0;
    /**
     * True while the host text is neither blank nor an IPv4 address, as last decided by
     * updateFqdnField.
     */
    private boolean mFqdn = false;

    private AbstractAction mOkAction = new AbstractAction ("Ok")
    {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed (ActionEvent e)
        {
            // The value -1 stays when the port text is not a number, so the range check below
            // reports it as invalid. "abc", "0" and "70000" all fail, while "8000" passes.
            int port = -1;
            // The checks run in the order host, port, then selection, and the first failure shows
            // one error and keeps the dialog open.
            String hostNameOrAddress = mHostField.getText ();

            // host name
            if (mHostField.getText ().isBlank ())
            {
                showError ("Missing Hostname");
                return;
            }

            // port
            if (!mPortField.getText ().isBlank ())
            {
                try
                {
                    port = Integer.parseInt (mPortField.getText ().trim ());
                }
                catch (NumberFormatException nfe)
                {

                }
                if ((port <= 0) || port > USHORT_MAX)
                {
                    showError ("Invalid port");
                    return;
                }
            }
            else
            {
                showError ("Missing port");
                return;
            }

            // selected devices
            IDevice[] selections = mDevicesListPane.getSelectedDevices ();
            if (selections == null || selections.length == 0)
            {
                showError ("No devices selected");
                return;
            }

            // build parameters
            EnrolConfigParams config = null;

            // An IPv4 address is parsed into the address slot with a null name. Any other text
            // goes into the name slot with a null address.
            if (IP_ADDRESS_V4_REGEX.matcher (mHostField.getText ()).matches ())
            {
                try
                {
                    config = new EnrolConfigParams (
                            null,
                            IpAddress.parse (hostNameOrAddress),
                            port);
                }
                catch (ParseException e1)
                {
                    showError ("Failed to parse IP Address");
                    return;
                }
            }
            else
            {
                config = new EnrolConfigParams (
                        hostNameOrAddress,
                        null,
                        port);
            }

            // The same config object is sent for every selected device, keyed by device name. With
            // no controller set the sends are skipped and the dialog still closes.
            if (mConmonController != null)
            {
                // call enrol config for each selected device
                for (IDevice device : Arrays.asList (selections))
                {
                    mConmonController.setEnrolConfig (device.getName (), config);
                }
            }

            // close dialog on success
            setVisible (false);
        }
    };


    private AbstractAction mCancelAction = new AbstractAction ("Cancel")
    {
        private static final long serialVersionUID = 1L;

        @Override
        public void actionPerformed (ActionEvent arg0)
        {
            setVisible (false);
        }
    };

    private FilteredDevices mIpFilteredDevices;
    private FilteredDevices mFqdnFilteredDevices;

    private ControllerApplication mApplication = null;

    /**
     * Constructs a new EnrolmentConfigDialog.
     */
    @SuppressWarnings ("unused")
    public EnrolmentConfigDialog()
    {
        setTitle ("Statically enroll devices to a Domain Manager");
        // Both sets start without a source. setDevices later feeds the IP set, and the FQDN set
        // sees devices only through the IP set.
        mIpFilteredDevices = new FilteredDevices (null);
        mIpFilteredDevices.setFilter (IP_ENROLLABLE_FILTER);

        mFqdnFilteredDevices = new FilteredDevices (null);
        // Fqdn devices reference ip filtered devices to make sure enroll configurable.
        mFqdnFilteredDevices.setDevices (mIpFilteredDevices);
        mFqdnFilteredDevices.setFilter (FQDN_ENROLLABLE_FILTER);

        // The list starts empty and disabled until the host field first loses focus with non-blank
        // text.
        mDevicesListPane.setDevices (null);
        mDevicesListPane.setEnabled (false);

        // host field change listener to handle list switching
        mHostField.addFocusListener (new FocusAdapter()
        {
            @Override
            public void focusLost (FocusEvent e)
            {
                // Only a loss of focus reclassifies the host text, so typing alone does not switch
                // the list.
                updateFqdnField ();
            }

        });
        // observer to monitor device list updates
        IObserver devicesObserver = (observable, obj) -> {
            // With 5 devices in the IP set and 3 in the FQDN set, 2 are excluded and the warning
            // reads "2 device(s) require an IP address".
            int numExcluded = mIpFilteredDevices.numDevices () - mFqdnFilteredDevices.numDevices ();
            if (numExcluded != mNumFiltered)
            {
                mNumFiltered = numExcluded;
                updateFqdnWarningVisibility();
            }
        };
        mIpFilteredDevices.addObserver (devicesObserver);
        mFqdnFilteredDevices.addObserver (devicesObserver);

        // input documents and default port
        mHostField.setDocument (new HostnameDocument ());
        mPortField.setDocument (new UnsignedShortDocument ());
        // This default port still goes through the same range check when Ok is pressed.
        mPortField.setText ("8000");

        // Styled as a hyperlink: darker blue, a hand cursor, and an underlined font derived from
        // the label's own font attributes.
        mFqdnWarningLink.setForeground (Color.BLUE.darker());
        mFqdnWarningLink.setCursor (new Cursor (Cursor.HAND_CURSOR));
        Font font = mFqdnWarningLink.getFont ();
        Map attributes = new HashMap (font.getAttributes ());
        attributes.put (TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        mFqdnWarningLink.setFont (font.deriveFont (attributes));
        mFqdnWarningLink.addMouseListener (new MouseAdapter ()
        {
            @Override
            public void mouseClicked (MouseEvent e)
            {
                // Acts only while an FQDN is entered. The name is resolved with InetAddress, and
                // the field is replaced by the textual address and reclassified. When that address
                // is IPv4, the list switches to the IP set and the warning hides.
                if (mFqdn)
                {
                    try
                    {
                        InetAddress address = InetAddress.getByName (mHostField.getText ());
                        mHostField.setText (address.getHostAddress ());
                        updateFqdnField ();
                    }
                    catch (UnknownHostException e2)
                    {
                        showError ("Failed to resolve the FQDN to an IP address.");
                    }
                }
            }

        });

        // set-up field visibilities
        updateFqdnWarningVisibility();

        layoutComponents ();
    }

    /**
     * IPv4 text shows the IP set, blank text shows no devices, and any other text shows the FQDN
     * set. The list is enabled for any non-blank text.
     */
    private void updateFqdnField()
    {
        if (IP_ADDRESS_V4_REGEX.matcher (mHostField.getText ()).matches ())
        {
            mDevicesListPane.setDevices (mIpFilteredDevices);
            setFqdn (false);
        }
        else if (mHostField.getText ().isBlank()){
            mDevicesListPane.setDevices (null);
            setFqdn (false);
        }
        else
        {
            mDevicesListPane.setDevices (mFqdnFilteredDevices);
            setFqdn (true);
        }
        mDevicesListPane.setEnabled (! mHostField.getText ().isBlank ());
    }


    /**
     * Redraws the warning only when the mode actually flips.
     */
    private void setFqdn (boolean fqdn)
    {
        if (mFqdn != fqdn)
        {
            mFqdn = fqdn;
            updateFqdnWarningVisibility ();
        }
    }

    private void updateFqdnWarningVisibility ()
    {
        // The warning needs both an FQDN in the host field and at least one excluded device.
        // Lacking either, the label and link hide together.
        if (mNumFiltered != 0 && mFqdn)
        {
            mFqdnWarningLabel.setText (mNumFiltered + " device(s) require an IP address. To list these device(s) ");
            mFqdnWarningLabel.setVisible (true);
            mFqdnWarningLink.setVisible (true);
        }
        else
        {
            mFqdnWarningLabel.setVisible (false);
            mFqdnWarningLink.setVisible (false);
        }
    }

    /**
     * Errors go through the application when one is set, and otherwise to a modal message box over
     * this dialog.
     */
    private void showError (String message)
    {
        if (mApplication != null)
        {
            mApplication.showError (message);
        }
        else
        {
            JOptionPane.showMessageDialog (this, message, "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Builds the form with GroupLayout: host and port rows of label, glue and field, then the
     * device list, the warning lines and the button row. The host field can grow without limit,
     * the port field stays 100 pixels wide, and the device list takes any extra height.
     */
    protected void layoutComponents()
    {
        JPanel contentPane = new JPanel();
        GroupLayout layout = new GroupLayout(contentPane);
        layout.setAutoCreateContainerGaps (true);

        // Components
        JLabel hostLabel = new JLabel("DDM FQDN / IP address:");
        Component hostStrut1 = Box.createHorizontalGlue();
        JLabel portLabel = new JLabel("Port:");
        Component portStrut1 = Box.createHorizontalGlue();
        JLabel devicesLabel = new JLabel("Select device(s) to enroll:");
        JButton okButton = new JButton (mOkAction);
        Component buttonStrut = Box.createHorizontalGlue ();
        JButton cancelButton = new JButton (mCancelAction);

        mDevicesListPane.setBorder(new TitledBorder(new LineBorder(Color.BLACK), "Devices"));

        layout.setHorizontalGroup (
           layout.createParallelGroup (GroupLayout.Alignment.CENTER)
              .addGroup (layout.createSequentialGroup ()
                 .addGroup (layout.createParallelGroup (GroupLayout.Alignment.LEADING)
                    .addComponent(hostLabel)
                    .addComponent(portLabel)
                 )
                 .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
                 .addGroup (layout.createParallelGroup (GroupLayout.Alignment.LEADING)
                    .addComponent(hostStrut1)
                    .addComponent(portStrut1)
                 )
                 .addGroup (layout.createParallelGroup (GroupLayout.Alignment.LEADING)
                    .addComponent(mHostField, 200, 200, Short.MAX_VALUE)
                    .addComponent(mPortField, 100, 100, 100)
                 )
              )
              .addGroup (layout.createParallelGroup (GroupLayout.Alignment.LEADING)
                 .addComponent (devicesLabel)
                 .addComponent (mDevicesListPane)
              )
              // buttons
              .addGroup (layout.createParallelGroup (GroupLayout.Alignment.CENTER))
              .addComponent(mFqdnWarningLabel)
              .addComponent(mFqdnWarningLink)
              .addGroup (layout.createSequentialGroup ()
                 .addComponent (okButton)
                 .addComponent (buttonStrut)
                 .addComponent (cancelButton)
              )
        );

        layout.setVerticalGroup (layout.createSequentialGroup ()
           .addGroup (layout.createParallelGroup(GroupLayout.Alignment.CENTER, false)
              .addComponent(hostLabel)
              .addComponent(hostStrut1)
              .addComponent(mHostField)
           )
           .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
           .addGroup (layout.createParallelGroup (GroupLayout.Alignment.CENTER, false)
              .addComponent (portLabel)
              .addComponent (portStrut1)
              .addComponent (mPortField)
           )
           .addPreferredGap (LayoutStyle.ComponentPlacement.UNRELATED)
           .addComponent (devicesLabel)
           .addPreferredGap (LayoutStyle.ComponentPlacement.RELATED)
           .addComponent (mDevicesListPane, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
           // buttons
           .addGroup (layout.createSequentialGroup ())
           .addComponent(mFqdnWarningLabel)
           .addComponent(mFqdnWarningLink)
           .addPreferredGap (LayoutStyle.ComponentPlacement.UNRELATED)
           .addGroup (layout.createParallelGroup(GroupLayout.Alignment.CENTER)
              .addComponent (okButton)
              .addComponent(buttonStrut)
              .addComponent (cancelButton)
           )
        );

        // Gives Ok and Cancel the same width, since 0 is the horizontal axis value of
        // SwingConstants.
        layout.linkSize (0, new Component[]{okButton, cancelButton});

        contentPane.setLayout (layout);

        setContentPane (contentPane);

        pack();
    }

    /**
     * Shows the dialog alone with no controller, devices or application, so the list stays empty
     * and errors use message boxes. The process exits once the modal dialog returns.
     */
    public static void main (String[] args)
    {
        EnrolmentConfigDialog dialog = new EnrolmentConfigDialog();
        dialog.setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
        dialog.setModal (true);
        dialog.setLocationRelativeTo (null);
        dialog.setVisible (true);
        System.exit (0);
    }

    public void setConmonController (IConmonController conmonController)
    {
        mConmonController = conmonController;
    }

    /**
     * Only the IP set is fed directly, and the FQDN set follows through its link to that set.
     */
    public void setDevices (IDevices devices)
    {
        mIpFilteredDevices.setDevices (devices);
    }

    /**
     * Once set, showError routes messages to the application instead of a message box.
     */
    public void setApplication (ControllerApplication application)
    {
        mApplication = application;
    }
}
