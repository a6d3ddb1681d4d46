/*
 * Lets the user choose between automatic discovery of a DDM server and a manually entered host and
 * port, and applies that choice to the domain handler and the parent frame. The dialog observes
 * the domain handler, and each notification or key release in the address field runs updateFields,
 * which reads the handler's numeric state to refresh the status label and the action button.
 * Radio-button clicks start or stop discovery at once, so the mode read at construction is kept
 * apart from the live mode. Use This Server compares the two modes to decide what to store, while
 * Cancel and closing the window use them to undo discovery changes made by the radio buttons. init
 * should receive the address in use before the dialog is shown, because the change checks and
 * resets compare against it.
 */
package com.quavetor.gui.dante;

import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDomainHandlerLogic;
import com.quavetor.gui.net.UnsignedShortDocument;
import com.quavetor.net.HostnamePortAddress;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class DomainConfigFrame extends JDialog implements ActionListener, KeyListener, IObserver, WindowListener
{
    private static final long serialVersionUID = 1L;

    public static final String ACTION_CANCEL = "Cancel";
    public static final String ACTION_USE_SERVER = "Use This Server";
    public static final String DDM_DEFAULT_LOGIN_PORT = "8443";

    private IDanteDomainHandler mDomainHandler;
    /**
     * Set only by init; stays null until then. The update methods compare a new address's toString
     * with it, ignoring case, to tell whether the server really changed.
     */
    private String mCurrentAddressInUse;
    private JRadioButton mDiscoveryMode;
    private JRadioButton mManualMode;
    private HostnameDocument mHostnameDocument;
    private JTextField mManualAddress;
    private JLabel mDiscoveryText;
    private JTextField mPortField;
    private JButton mAction;
    private JButton mCancel;
    private DomainHandlerFrame mParent;
    private IDomainHandlerLogic mHandlerLogic;
    /**
     * True while discovery has been requested but must wait for the handler to finish
     * disconnecting; updateFields clears it when it starts discovery.
     */
    private boolean mTransitToDiscoveryMode;
    private JLabel mAddressConfigLabel;
    private JLabel mPortConfigLabel;
    /**
     * Mode stored in the handler logic when the dialog was built; never changes afterwards.
     */
    private boolean mStartIsDiscoveryMode;
    /**
     * Live mode, flipped by the radio buttons as discovery is started or stopped.
     */
    private boolean mCurrentIsDiscoveryMode;

    public DomainConfigFrame(DomainHandlerFrame parent, IDanteDomainHandler handler,
            IDomainHandlerLogic handlerLogic, Image icon)
    {
        mParent = parent;

        setTitle("DDM Server Connection");

        mDomainHandler = handler;
        mDomainHandler.addObserver(this);

        mTransitToDiscoveryMode = false;

        addWindowListener(this);

        mDiscoveryMode = new JRadioButton("Auto Discovery");
        mDiscoveryMode.addActionListener(this);

        mManualMode = new JRadioButton("Manual");
        mManualMode.addActionListener(this);

        ButtonGroup bg = new ButtonGroup();
        bg.add(mDiscoveryMode);
        bg.add(mManualMode);

        mHandlerLogic = handlerLogic;

        mHostnameDocument = new HostnameDocument();

        mDiscoveryText = new JLabel();
        mAddressConfigLabel = new JLabel("DDM FQDN / IP address:");
        mPortConfigLabel = new JLabel("Port:");

        mManualAddress = new JTextField();
        mManualAddress.setDocument(mHostnameDocument);
        mManualAddress.addKeyListener(this);

        mPortField = new JTextField();
        mPortField.setDocument(new UnsignedShortDocument());
        // The document limits the field to an unsigned short, so the default port must fit that
        // range.
        mPortField.setText(DDM_DEFAULT_LOGIN_PORT);

        mAction = new JButton(ACTION_USE_SERVER);
        mAction.setText(ACTION_USE_SERVER);
        mAction.addActionListener(this);

        mCancel = new JButton(ACTION_CANCEL);
        mCancel.addActionListener(this);

        // Both flags start equal, so no discovery change is pending until a radio button is
        // clicked.
        mStartIsDiscoveryMode = mCurrentIsDiscoveryMode = mHandlerLogic.getDiscoveryMode();
        if (mStartIsDiscoveryMode) {
            mDiscoveryMode.setSelected(true);
            mManualAddress.setEnabled(false);
            mPortField.setEnabled(false);
            mAddressConfigLabel.setEnabled(false);
            mPortConfigLabel.setEnabled(false);
        } else {
            mManualMode.setSelected(true);
        }

        JPanel contentPanel = new JPanel(new BorderLayout());
        JPanel body = new JPanel(new BorderLayout(20, 20));
        JPanel main = new JPanel(new BorderLayout(0, 15));

        setIconImage(icon);
        setResizable(false);

        JPanel top_p = new JPanel(new GridLayout());
        top_p.setLayout(new GridLayout(1, 2));
        top_p.add(mDiscoveryMode);
        top_p.add(mDiscoveryText);

        JPanel middle_p = new JPanel(new GridLayout());
        middle_p.setLayout(new GridLayout(2, 2, 20, 15));
        middle_p.add(mAddressConfigLabel);
        middle_p.add(mManualAddress);
        middle_p.add(mPortConfigLabel);
        middle_p.add(mPortField);

        JPanel bottom_p = new JPanel(new FlowLayout());
        bottom_p.add(mAction);
        bottom_p.add(mCancel);

        main.add(new JLabel("Connection Method"), BorderLayout.NORTH);
        main.add(top_p, BorderLayout.CENTER);
        main.add(mManualMode, BorderLayout.SOUTH);

        body.add(main, BorderLayout.NORTH);
        body.add(middle_p, BorderLayout.CENTER);
        body.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);

        contentPanel.add(bottom_p, BorderLayout.SOUTH);
        contentPanel.add(body, BorderLayout.CENTER);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        add(contentPanel, BorderLayout.CENTER);

        // Pressing Enter anywhere in the dialog acts like clicking Use This Server.
        getRootPane().setDefaultButton(mAction);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Sets the initial button state, e.g. disabled in manual mode with an empty address when
        // the handler state is 0.
        updateFields();
    }

    /**
     * Records the address, and in manual mode copies its host part into the address field. Only a
     * value that splits into exactly two parts on ':' is copied, so "host:8443" fills "host". The
     * port field keeps its own value.
     */
    private void setAddressPort(String address)
    {
        mCurrentAddressInUse = address;
        if (!mCurrentIsDiscoveryMode) {
            String[] saddress = address.split(":");
            if (saddress != null && saddress.length == 2) {
                mManualAddress.setText(saddress[0]);
            }
        }
    }

    public void init(String address)
    {
        if (address == null) {
            return;
        }

        setAddressPort(address);
    }

    /**
     * Grows the dialog to its preferred size but never shrinks it. For example, at 300x200 with a
     * preferred size of 350x180 it becomes 350x200.
     */
    private void resizeToFit()
    {
        Dimension d = getPreferredSize();
        int nWidth = Math.max(getWidth(), (int) d.getWidth());
        int nHeight = Math.max(getHeight(), (int) d.getHeight());
        if (getWidth() < nWidth || getHeight() < nHeight) {
            setSize(nWidth, nHeight);
        }
    }

    /**
     * Returns true when the handler's current DDM address differs from the recorded one. It skips
     * the check when the start state is 1 or 7, where updateFields shows the discovering or error
     * text. The parent is told about the address only when isDiscMode is true.
     */
    private boolean updateDiscoveryModeAddress(int startState, boolean isDiscMode)
    {
        if (startState != 1 && startState != 7) {
            HostnamePortAddress haddr = mDomainHandler.getDdmAddress();
            String saddress = haddr.toString();
            if (!saddress.equalsIgnoreCase(mCurrentAddressInUse)) {
                if (isDiscMode) {
                    mParent.setAddress(haddr);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Builds an address from the two fields and stores it only if it differs from the recorded
     * one. An empty port field becomes port 0, and an empty host field skips the whole update.
     */
    private boolean updateManualModeAddress()
    {
        Object obj = null;
        if (mManualAddress.getText().length() > 0) {
            HostnamePortAddress haddr = new HostnamePortAddress(mManualAddress.getText(),
                    mPortField.getText().length() > 0 ? Integer.parseInt(mPortField.getText()) : 0);
            String saddress = haddr.toString();
            if (!saddress.equalsIgnoreCase(mCurrentAddressInUse)) {
                mParent.setAddress(haddr);
                mHandlerLogic.setManualModeAddress(saddress);
                return true;
            }
        }
        return false;
    }

    /**
     * Pushes the recorded address back to the parent. This undoes what the parent showed while
     * discovery ran, provided the address splits into host and port on ':'.
     */
    private void resetManualModeAddress()
    {
        if (mCurrentAddressInUse == null) {
            return;
        }
        String[] saddress = mCurrentAddressInUse.split(":");
        if (saddress != null && saddress.length == 2) {
            HostnamePortAddress haddr = new HostnamePortAddress(saddress[0],
                    saddress[1].length() > 0 ? Integer.parseInt(saddress[1]) : 0);
            mParent.setAddress(haddr);
        }
    }

    @Override
    public void actionPerformed(ActionEvent arg0)
    {
        if (arg0.getSource() == mAction) {
            boolean didUpdateAddr = false;
            // The state is read before any setting changes, so the address checks see the handler
            // as the user left it.
            int nStartState = mDomainHandler.getState();

            if (mStartIsDiscoveryMode) {
                if (mDiscoveryMode.isSelected()) {
                    didUpdateAddr = updateDiscoveryModeAddress(nStartState, false);
                } else if (mManualMode.isSelected()) {
                    // Discovery is switched off in the logic before the manual address is stored.
                    mHandlerLogic.setDiscoveryMode(false);
                    didUpdateAddr = updateManualModeAddress();
                }
            } else {
                if (mManualMode.isSelected()) {
                    didUpdateAddr = updateManualModeAddress();
                    if (!didUpdateAddr && !mStartIsDiscoveryMode) {
                        resetManualModeAddress();
                    }
                } else if (mDiscoveryMode.isSelected()) {
                    // The stored manual address is cleared before discovery is turned on, so only
                    // the discovered address remains.
                    mHandlerLogic.setManualModeAddress("");
                    mHandlerLogic.setDiscoveryMode(true);
                    didUpdateAddr = updateDiscoveryModeAddress(nStartState, true);
                }
            }

            // After a real server change, the parent's fields and the stored user name are
            // cleared, so old credentials are not reused.
            if (didUpdateAddr) {
                mParent.clearFields();
                mHandlerLogic.setDDMUserName("");
            }

            // The dialog is only hidden, not disposed, so the observer is removed here explicitly.
            mDomainHandler.removeObserver(this);
            setVisible(false);
        } else if (arg0.getSource() == mCancel) {

            // Cancel restores the starting mode. If the dialog started in discovery and the
            // handler state is 0, discovery is restarted. If it started in manual mode, any
            // discovery running in state 1 is stopped and the recorded address is restored.
            if (mStartIsDiscoveryMode) {
                if (mDomainHandler.getState() == 0) {
                    mDomainHandler.startDiscovery(-1);
                }
            } else {
                if (mDomainHandler.getState() == 1) {
                    mDomainHandler.stopDiscovery();
                }

                if (mCurrentIsDiscoveryMode) {
                    resetManualModeAddress();
                }
            }

            mDomainHandler.removeObserver(this);
            setVisible(false);
        } else if (arg0.getSource() == mDiscoveryMode) {
            if (mDiscoveryMode.isSelected()) {
                // Guards against starting discovery twice, for example when the already-selected
                // button is clicked again or while a disconnect is still pending.
                if (!mCurrentIsDiscoveryMode && !mTransitToDiscoveryMode) {
                    mDiscoveryText.setText("Discovering...");
                    mManualMode.setSelected(false);
                    mManualAddress.setEnabled(false);
                    mPortField.setEnabled(false);
                    mAddressConfigLabel.setEnabled(false);
                    mPortConfigLabel.setEnabled(false);
                    startAutoDiscovery();
                }
            }
        } else if (arg0.getSource() == mManualMode) {
            // Selecting manual mode also cancels any pending switch to discovery and stops a
            // discovery that is running.
            mDiscoveryMode.setSelected(false);
            mDiscoveryText.setText(null);
            mManualAddress.setEnabled(true);
            mPortField.setEnabled(true);
            mAddressConfigLabel.setEnabled(true);
            mPortConfigLabel.setEnabled(true);
            mCurrentIsDiscoveryMode = false;
            mTransitToDiscoveryMode = false;

            // With an empty host, Use This Server stays disabled until updateFields runs on the
            // next key release.
            if (mManualAddress.getText().length() == 0) {
                mAction.setEnabled(false);
            } else {
                mAction.setEnabled(true);
            }
            mAction.setText(ACTION_USE_SERVER);
            
            if (mDomainHandler.getState() == 1) {
                mDomainHandler.stopDiscovery();
            }
        }
    }

    @Override
    public void keyPressed(KeyEvent arg0)
    {
    }

    @Override
    public void keyReleased(KeyEvent arg0)
    {
        // Re-evaluates the action button after each keystroke in the address field, the only field
        // with this listener.
        updateFields();
    }

    @Override
    public void keyTyped(KeyEvent arg0)
    {
    }

    private void startAutoDiscovery()
    {
        int state = mDomainHandler.getState();
        
        // The disconnect is requested here, and mCurrentIsDiscoveryMode stays false until
        // discovery actually starts.
        if (state == 6) {
            // discovery is started later from updateFields, once the disconnect has completed
            mTransitToDiscoveryMode = true;
            mDomainHandler.disconnect();
        } else if (state == 1) {
            // Discovery is already running in state 1, so only the mode flag is updated.
            mCurrentIsDiscoveryMode = true;
        } else {
            mDomainHandler.startDiscovery(-1);
            mCurrentIsDiscoveryMode = true;
        }
    }

    private void updateFields()
    {
        String buttonText = ACTION_USE_SERVER;
        boolean buttonEnabled = true;

        int state = mDomainHandler.getState();

        // In state 0 the button is disabled only in manual mode with an empty host field.
        if (state == 0) {
            if (mCurrentIsDiscoveryMode || mManualAddress.getText().length() > 0) {
                ;
            } else {
                buttonEnabled = false;
            }
        } else {
            switch (state) {
            case 1:
                mDiscoveryText.setText("Discovering...");
                break;

            case 7:
                if (mCurrentIsDiscoveryMode) {
                    mDiscoveryText.setText("Error Discovering DDM!");
                }
                break;

            default:
                // Completes the deferred switch started by startAutoDiscovery. Once the handler
                // reports state 2, discovery is started and the flags are updated.
                if (state == 2 && mTransitToDiscoveryMode) {
                    mDomainHandler.startDiscovery(-1);
                    mTransitToDiscoveryMode = false;
                    mCurrentIsDiscoveryMode = true;
                }

                if (mCurrentIsDiscoveryMode) {
                    String textValue = "Current DDM: ";
                    textValue += mDomainHandler.getDdmAddress().toString();
                    mDiscoveryText.setText(textValue);
                    // The label's text length depends on the address, so the dialog may need to
                    // grow.
                    resizeToFit();
                }

                break;
            }
        }

        mAction.setText(buttonText);
        mAction.setEnabled(buttonEnabled);
    }

    @Override
    public void update(IObservable arg0, Object arg1)
    {
        // Notifications from any other observable are ignored.
        if (arg0 == mDomainHandler) {
            updateFields();
        }
    }

    public void windowActivated(WindowEvent arg0)
    {
    }

    public void windowClosed(WindowEvent arg0)
    {
        // Removing the observer again covers a close through the window frame, where no button
        // handler ran.
        mDomainHandler.removeObserver(this);
    }

    public void windowClosing(WindowEvent arg0)
    {
        // Runs when the window is closed from its frame and undoes only a mode change made by the
        // radio buttons. It restarts discovery if the dialog started in discovery and the state is
        // 0. If it started in manual mode, it stops discovery in state 1 and restores the recorded
        // address.
        if (mStartIsDiscoveryMode && !mCurrentIsDiscoveryMode) {
            if (mDomainHandler.getState() == 0) {
                mDomainHandler.startDiscovery(-1);
            }
        } else if (!mStartIsDiscoveryMode && mCurrentIsDiscoveryMode) {
            if (mDomainHandler.getState() == 1) {
                mDomainHandler.stopDiscovery();
            }
            resetManualModeAddress();
        }
    }

    public void windowDeactivated(WindowEvent arg0)
    {
    }

    public void windowDeiconified(WindowEvent arg0)
    {
    }

    public void windowIconified(WindowEvent arg0)
    {
    }

    public void windowOpened(WindowEvent arg0)
    {
    }
}
