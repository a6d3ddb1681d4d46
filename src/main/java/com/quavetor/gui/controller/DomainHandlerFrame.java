/*
 * A login dialogue that collects a host, a port, a username and a password, and hands them to a
 * DdhController and an IDomainHandlerLogic. The dialogue reacts to the domain handler's integer
 * state through setState, which records it in mLastState. Most other methods read that field to
 * pick the button action, whether fields can be edited, the spinner, and the status text. The user
 * can turn on discovery, and the address the handler finds then replaces what was typed. Before
 * discovery starts the typed host and port are saved, and they are restored when discovery is
 * turned off or ends without a result. Callers must call setDomainHandlerLogic before
 * setDomainHandler, because attaching a handler that is in state 0 reads the logic's manual
 * address.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.DdhController;
import com.quavetor.controller.ValidationRegex;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDomainHandlerLogic;
import com.quavetor.gui.app.AbstractToggleAction;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.dante.HostnameDocument;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.net.UnsignedShortDocument;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeIconsChanger;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.IconImageDialog;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.net.HostnamePortAddress;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.PlainDocument;

/**
 * Dialogue used to get login credentials and the address for accessing the DDM.
 */
public class DomainHandlerFrame extends IconImageDialog implements ILocalisable, ThemeIconsChanger, ThemeDesignUpdater
{
    /**
     * Port shown in the port field when there is no address to show.
     */
    private static final String DEFAULT_PORT = "8443";
    
    private static final long serialVersionUID = 1L;

    private IDanteDomainHandler mHandler;
    private IDomainHandlerLogic mHandlerLogic;
    private ISwingApplication mApp;
    private JLabel mHostLabel;
    private JTextField mHost;
    private JLabel mPortLabel;
    private JTextField mPort;
    // @formatter:off
    private Boolean mIsValidHostName=false;
    /**
     * These flags are written only by validateHostname and validatePort. persistHostAndPort and
     * the login button's enabled state rely on them rather than re-checking the text.
     */
    private Boolean mIsValidPort=false;
    
    private JCheckBox mDiscoverCheckbox;
    private JLabel mUsernameLabel;
    private JLabel mPasswordLabel;
    private JTextField mUsername;
    private JPasswordField mPassword;
    private JLabel mStatusLabel;
    private JButton mAction;
    private JLabel mState;
    private JLabel mSpinnerLabel;
    /**
     * Set to true when a login is started, and back to false on logout, on reaching state 2, and
     * in setManualConfiguration when the handler is disconnected.
     */
    boolean mActionFired;

    /**
     * Status text indexed by mLastState, so it must have an entry for each state. It starts as the
     * handler's built-in names and is replaced by localised strings in localise.
     */
    private String[] mStateStrings = IDanteDomainHandler.STATE_NAMES;

    /**
     * Attached only to the username and password fields, so each keystroke there re-checks whether
     * the login button can be enabled.
     */
    private KeyListener mKeyListener = new KeyAdapter() {
        @Override
        public void keyReleased(KeyEvent ev) {
            updateComponents();
        }
    };

    private AbstractToggleAction mDiscoverAction = new AbstractToggleAction() {
        private static final long serialVersionUID = 0L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // Copies the checkbox's new selection into the toggle action's own selected state.
            setSelected(mDiscoverCheckbox.isSelected());
        }

        @Override
        protected void onSelectedChanged(boolean selected) {
            super.onSelectedChanged(selected);
            // The controller is told the source window and the new discovery setting before the
            // logic's discovery mode changes.
            mDdhController.setSourceWindow(DomainHandlerFrame.this);
            mDdhController.setDiscovery(selected);
            // Re-applies the handler's current state. setState does nothing if that state equals
            // mLastState.
            setState(mHandler.getState());
            mHandlerLogic.setDiscoveryMode(selected);

            if (!selected) {
                // Restore manually-entered hostname and port
                if (mDiscovered) {
                    // Brings back the host and port the user typed, which were saved when
                    // discovery began in setState.
                    restoreHostValues();
                }
                mDiscovered = false;

                updateHostnamePortEditable();

                // Restore manually-entered address
                HostnamePortAddress address = mHandlerLogic.getManualModeAddress();
                // Points the handler back at the stored manual address, so it no longer uses a
                // discovered one.
                mHandler.setDdmAddress(address);
            }
            // Keeps the checkbox in step when the selection is changed through the action rather
            // than by a click.
            mDiscoverCheckbox.setSelected(selected);
        }
    };

    private Action mCloseAction = new AbstractAction() {
        private static final long serialVersionUID = 0L;

        @Override
        public void actionPerformed(ActionEvent e) {
            setVisible(false);
        }
    };

    // Login button
    private Action mLoginAction = new AbstractAction() {
        private static final long serialVersionUID = 0L;

        @Override
        public void actionPerformed(ActionEvent e) {
            // Host, port and username are stored first so the handler logic has the values shown
            // when the login runs. Host and port are stored only if both pass validation.
            persistHostAndPort();
            persistUsername();

            mActionFired = true;

            mDdhController.setSourceWindow(DomainHandlerFrame.this);
            mDdhController.loginWithUserPass(mUsername.getText(),
                    new String(mPassword.getPassword()), null, result -> {
                        if (result != 0) {
                            mDdhController.showError(DomainHandlerFrame.this, result);
                        } else {
                            setVisible(false);
                        }
                    });
        }
    };

    private Action mLogoutAction = new AbstractAction() {
        private static final long serialVersionUID = 0L;

        @Override
        public void actionPerformed(ActionEvent e) {
            mActionFired = false;
            mDdhController.logout();
        }
    };

    private IObserver mHandlerObserver = new IObserver() {
        public void update(IObservable source, Object obj) {
            // Each notification from the handler re-reads its state, so the dialogue follows the
            // handler whatever the notification object is.
            setState(mHandler.getState());
        }
    };

    private ResourceBundle mBundle;

    private FocusListener mHostnamePortFocusListener = new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent fe) {
            validateHostname(false);
            validatePort(false);
            updateComponents();

            // A changed address is applied only when the address is not a discovered one and the
            // state is 0 or 2. In those states the handler is disconnected and re-pointed at the
            // manual address right away. If validation failed, persistHostAndPort stores nothing,
            // so the previously stored address is used.
            if (!mDiscovered && (mLastState == 2
                    || mLastState == 0)) {
                persistHostAndPort();

                mHandler.disconnect();
                // Update the handler with the manual mode address
                HostnamePortAddress address = mHandlerLogic.getManualModeAddress();
                mHandler.setDdmAddress(address);
            }
        }
    };
    private FocusListener mUsernameFocusListener = new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent fe) {
            // The username is stored only in states 0 and 2, which keeps it from changing while a
            // connection is under way or open.
            if (mLastState == 2
                    || mLastState == 0) {
                persistUsername();
            }
        }
    };

    /**
     * Last handler state seen by setState. It indexes mStateStrings and is matched against the
     * numbers 0 to 7 throughout the class.
     */
    private int mLastState = 0;

    /**
     * Whether the handler's current network address has been set as the result of a DDM
     * discovery.
     */
    private boolean mDiscovered = false;

    /**
     * Lets the port field be edited even when it holds 8443; see updateHostnamePortEditable.
     */
    private boolean mPortEditable;

    /**
     * Host and port text saved on entering discovery, read back by restoreHostValues.
     */
    private String mHostText;
    private String mPortText;

    private ThemedImage mIconServer;
    private ThemedImage mIconUser;
    private ThemedImage mIconPassword;
    private DdhController mDdhController;
    
    /**
     * Puts the dialogue into manual mode with the given values. A null argument becomes an empty
     * field. Unless the state is 2, the handler is disconnected first. The values are then
     * validated, and are stored only if both host and port pass validation.
     */
    public void setManualConfiguration( String user, String hostname, String port )
    {
        if ( mLastState != 2 )
        {
            mActionFired = false;
            mHandler.disconnect();
        }
        
        if ( mDiscoverCheckbox.isSelected() )
        {
            mDiscoverCheckbox.setSelected( false );
        }
        
        if ( user != null )
        {
            mUsername.setText( user );
        }
        else
        {
            mUsername.setText( "" );
        }
        
        if ( hostname != null )
        {
            mHost.setText( hostname );
        }
        else
        {
            mHost.setText( "" );
        }
        
        if ( port != null )
        {
            mPort.setText( port );
        }
        else
        {
            mPort.setText( "" );
        }

        // Do the advanced validation
        validateHostname( false );
        validatePort( false );
        updateComponents();
        
        // Store the results
        persistHostAndPort();
        persistUsername();
        updateHostnamePortEditable();
    }

    private void persistHostAndPort()
    {
        // If either flag is false the handler logic keeps its previous manual address. A bad entry
        // therefore never replaces a good one.
        boolean validHostname = isValidHostname() && isValidPort();
        if ( validHostname )
        {
            HostnamePortAddress address = HostnamePortAddress.parse( mHost.getText(), mPort.getText() );
            mHandlerLogic.setManualModeAddress( address );
        }
    }

    private void persistUsername()
    {
        mHandlerLogic.setUsername( mUsername.getText() );
    }

    private void validateHostname( boolean force )
    {
        // When force is true the regex is skipped and the field counts as valid. setState uses
        // this to accept the empty fields shown during discovery. An empty host otherwise fails
        // whenever HOSTNAME_PATTERN does not match "".
        if( !force && !ValidationRegex.HOSTNAME_PATTERN.matcher( mHost.getText() ).matches()  )
        {
            mIsValidHostName = false;

            // Style for invalid hostname
            mHostLabel.setForeground( new Color( UIManager.getColor( "DomainHandler.invalid" ).getRGB() ) );
        }
        else
        {
            mIsValidHostName = true;
            
            // Reset style for valid hostname
            mHostLabel.setForeground( new Color( UIManager.getColor( "Label.foreground" ).getRGB() ) );
        }
    }

    private void validatePort( boolean force )
    {
        // Works the same way as validateHostname, using UINT16_PATTERN on the port text.
        if
        (
                !force &&
                !ValidationRegex.UINT16_PATTERN.matcher( mPort.getText() ).matches()
        )
        {
            mIsValidPort = false;

            // Style for invalid port address
            mPortLabel.setForeground( new Color( UIManager.getColor( "DomainHandler.invalid" ).getRGB() ) );
        }
        else
        {
            mIsValidPort = true;

            // Reset style for valid port address
            mPortLabel.setForeground( new Color( UIManager.getColor( "Label.foreground" ).getRGB() ) );
        }
    }

    private boolean isValidHostname()
    {
        return mIsValidHostName;
    }

    private boolean isValidPort()
    {
        return mIsValidPort;
    }

    /**
     * The handler and its logic are still unset after construction. setDomainHandlerLogic and
     * setDomainHandler must be called before the discovery toggle or the host and port focus
     * listener is used, since both call them without a null check.
     */
    public DomainHandlerFrame( ISwingApplication app, DdhController ddhController, Window parent, ThemedImage iconServer, ThemedImage iconUser, ThemedImage iconPassword ) {
        super(parent);
        mDdhController = ddhController;
        mApp = app;
        mIconServer = iconServer;
        mIconUser = iconUser;
        mIconPassword = iconPassword;

        ThemeObserver.attach(this);

        mHostLabel = new JLabel();
        mHostLabel.setFont(mHostLabel.getFont().deriveFont(16f));
        mPortLabel = new JLabel();
        mPortLabel.setFont(mPortLabel.getFont().deriveFont(16f));

        mHost = new JTextField();
        // Host and port share one focus listener, so leaving either field validates both and may
        // re-apply the address.
        mHost.addFocusListener(mHostnamePortFocusListener);

        mPort = new JTextField();
        mPort.addFocusListener(mHostnamePortFocusListener);

        mDiscoverCheckbox = new JCheckBox(mDiscoverAction);
        mDiscoverCheckbox.setFont(mPortLabel.getFont().deriveFont(14f));
        
        mUsernameLabel = new JLabel();
        mUsernameLabel.setFont( mUsernameLabel.getFont().deriveFont( 16f ) );
        mUsername = new JTextField();
        mUsername.addKeyListener(mKeyListener);
        mUsername.addFocusListener(mUsernameFocusListener);

        mPasswordLabel = new JLabel();
        mPasswordLabel.setFont( mPasswordLabel.getFont().deriveFont( 16f ) );
        mPassword = new JPasswordField();
        mPassword.addKeyListener(mKeyListener);
        
        mStatusLabel = new JLabel();
        mStatusLabel.setFont( mStatusLabel.getFont().deriveFont( 14f ) );
        mAction = new JButton();
        mAction.setPreferredSize(new Dimension(128, 32));
        mState = new JLabel();
        
        mSpinnerLabel = new JLabel();

        layoutComponents();

        // Sets all texts and packs the dialogue to its size. setIcons then fills in the leading
        // icons and the spinner.
        localise(mApp.getSwingConfig().getStringsBundle());
        setIcons(app.getImageLibrary());
        setResizable(false);
    }

    public void setPortFieldEditable( boolean show )
    {
        mPortEditable = show;
    }

    @Override
    public void dispose() {
        // Removes this dialogue's observer from the handler before the window is released.
        setDomainHandler(null);
        super.dispose();
    }

    private void layoutComponents() {
        JButton closeButton = new JButton(mCloseAction);
        closeButton.setPreferredSize(new Dimension(128, 32));

        JLabel titleLabel = new JLabel("Login");
        titleLabel.setFont(getFont().deriveFont(39f));

        setLayout(new GridBagLayout());

        int padPx = 0;

        // The grid has the title in row 0 and the labels in row 1. Row 2 holds the host field in
        // column 0 and the port field in column 1. Rows 3 to 7 hold the discovery checkbox and the
        // credentials, spanning both columns. Row 9 holds the buttons and row 10 the status text
        // and spinner.
        SwingUtils.add(getContentPane(), titleLabel, 0, 0, 1, 1, 0, 0, GridBagConstraints.ABOVE_BASELINE_LEADING, GridBagConstraints.NONE, new Insets(padPx, padPx, padPx + 48, padPx));

        SwingUtils.add(getContentPane(), mHostLabel, 0, 1, 1, 1, 0, 0, GridBagConstraints.ABOVE_BASELINE_LEADING, GridBagConstraints.NONE);

        SwingUtils.add(getContentPane(), mHost, 0, 2, 1, 1, 0, 0, GridBagConstraints.ABOVE_BASELINE_LEADING, GridBagConstraints.NONE, new Insets(padPx + 8, padPx, padPx, padPx + 32));
        SwingUtils.add(getContentPane(), mPortLabel, 1, 1, 1, 1, 0, 0, GridBagConstraints.ABOVE_BASELINE_LEADING, GridBagConstraints.NONE);
        SwingUtils.add(getContentPane(), mPort, 1, 2, 1, 1, 0, 0, GridBagConstraints.ABOVE_BASELINE_LEADING, GridBagConstraints.NONE, new Insets(padPx + 8, padPx, padPx, padPx));

        SwingUtils.add(getContentPane(), mDiscoverCheckbox, 0, 3, 2, 1, 0, 0, GridBagConstraints.ABOVE_BASELINE_LEADING, GridBagConstraints.NONE, new Insets(padPx + 12, padPx, padPx + 32, padPx));

        SwingUtils.add(getContentPane(), mUsernameLabel, 0, 4, 2, 1, 0, 0, GridBagConstraints.ABOVE_BASELINE_LEADING, GridBagConstraints.HORIZONTAL);

        SwingUtils.add(getContentPane(), mUsername, 0, 5, 2, 1, 0, 0, GridBagConstraints.ABOVE_BASELINE_LEADING, GridBagConstraints.HORIZONTAL, new Insets(padPx + 4, padPx, padPx, padPx));

        SwingUtils.add(getContentPane(), mPasswordLabel, 0, 6, 2, 1, 0, 0, GridBagConstraints.ABOVE_BASELINE_LEADING, GridBagConstraints.HORIZONTAL, new Insets(padPx + 8, padPx, padPx, padPx));

        SwingUtils.add(getContentPane(), mPassword, 0, 7, 2, 1, 0, 0, GridBagConstraints.ABOVE_BASELINE_LEADING, GridBagConstraints.HORIZONTAL, new Insets(padPx + 4, padPx, padPx, padPx));

        Box buttonsBox = new Box(BoxLayout.X_AXIS);
        buttonsBox.add(mAction);
        buttonsBox.add(Box.createHorizontalStrut(25));
        buttonsBox.add(closeButton);

        SwingUtils.add(getContentPane(), buttonsBox, 0, 9, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(padPx + 48, padPx, padPx, padPx));

        SwingUtils.add(getContentPane(), mState, 0, 10, 3, 1, 0, 0, GridBagConstraints.BASELINE_LEADING, GridBagConstraints.NONE, new Insets(padPx + 48, padPx, padPx, padPx));
        SwingUtils.add(getContentPane(), mSpinnerLabel, 1, 10, 3, 1, 0, 0, GridBagConstraints.BASELINE_LEADING, GridBagConstraints.NONE, new Insets(padPx + 48, padPx, padPx, padPx));

        // Enter triggers whatever action mAction holds at that moment: login, logout or close.
        getRootPane().setDefaultButton(mAction);
        // Closing only hides the dialogue, so it and its field values can be shown again.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    public void setDomainHandler(IDanteDomainHandler handler) {
        if (mHandler != null) {
            mHandler.removeObserver(mHandlerObserver);
        }
        mHandler = handler;
        if (mHandler != null) {
            mHandler.addObserver(mHandlerObserver);

            updateComponents();

            // In state 0 the handler is given the stored manual address, and the fields and
            // discovery toggle are filled from the handler logic.
            if (mHandler.getState() == 0) {
                mHandler.setDdmAddress(mHandlerLogic.getManualModeAddress());
                updateHostPortFields();
                mDiscoverAction.setSelected(mHandlerLogic.isDiscoveryMode());

                updateHostnamePortEditable();
            }

            // Calls the observer directly so setState runs once for the new handler's current
            // state.
            mHandlerObserver.update(handler, null);
        }
    }

    /**
     * Re-validates after restoring, because the fields may have been force-validated as empty
     * during discovery.
     */
    private void restoreHostValues() {
        mHost.setText(mHostText);
        mPort.setText(mPortText);

        // Do the advanced validation
        validateHostname(false);
        validatePort(false);
    }

    public void setDomainHandlerLogic(IDomainHandlerLogic handlerLogic) {
        mHandlerLogic = handlerLogic;

        // A null username from the logic leaves the field as it is.
        String username = mHandlerLogic.getUsername();
        if (username != null) {
            mUsername.setText(username);
        }
    }

    public ISwingApplication getApp() {
        return mApp;
    }

    public void clearFields() {
        mUsername.setText("");
        mPassword.setText("");
    }

    private void updateHostnamePortEditable() {
        // States 5 and 6 lock the host and port, as does discovery. The port also stays read-only
        // while it reads 8443, unless setPortFieldEditable(true) was called. For example, port
        // "9000" can be edited when the host can, but "8443" cannot.
        boolean connecting = (mLastState == 6)
                || (mLastState == 5);

        mHost.setEditable(!connecting && !mDiscoverAction.isSelected());

        boolean defPort = "8443".equals(mPort.getText());

        mPort.setEditable((mPortEditable || !defPort) && mHost.isEditable());
    }

    private void enableFieldsOnConnection(boolean enabled) {
        mUsername.setEnabled(enabled);
        mPassword.setEnabled(enabled);
    }

    private void updateComponents() {
        boolean actionEnabled = false;
        boolean statusEnabled = false;

        // Any state not listed below, such as 7, keeps the close action and leaves the button
        // disabled.
        Action action = mCloseAction;
        if (mLastState == 0) {
            action = mLoginAction;
            actionEnabled = false;
        } else if (mLastState == 1) {
            action = mLoginAction;
            actionEnabled = false;
        } else if (mLastState == 3) {
            action = mLoginAction;
            actionEnabled = false;
        } else if (mLastState == 4) {
            action = mLoginAction;
            actionEnabled = false;
        } else if (mLastState == 2) {
            action = mLoginAction;
            // Login is enabled only in state 2, and only when host and port validated and both
            // username and password are non-empty.
            actionEnabled = isValidHostname() && isValidPort() && (mPassword.getPassword().length > 0) && (mUsername.getText().length() > 0);

            mActionFired = false;
            enableFieldsOnConnection(true);
        } else if (mLastState == 5) {
            action = mLoginAction;
            actionEnabled = false;
        } else if (mLastState == 6) {
            action = mLogoutAction;
            actionEnabled = true;

            // Once connected, the fields show the address in use, the credentials are locked, and
            // the password is cleared.
            updateHostPortFields();
            enableFieldsOnConnection(false);
            mPassword.setText("");
        }

        if (mHandler == null) {
            actionEnabled = false;
        }

        mAction.setAction(action);
        mAction.setEnabled(actionEnabled);

        // An index outside mStateStrings would throw here, which is why localise asserts the array
        // length.
        mState.setText(mStateStrings[mLastState]);
        
        // The spinner shows only in states 1, 3 and 5.
        switch ( mLastState ) {
            case 1:
            case 3:
            case 5:
                mSpinnerLabel.setVisible( true );
                break;
            default:
                mSpinnerLabel.setVisible( false );
                break;
        }
        mState.setEnabled(statusEnabled);
    }

    private void updateHostPortFields() {
        HostnamePortAddress address;
        if (mDiscovered) {
            // A discovered address comes from the handler; otherwise the manual address comes from
            // the logic. With no handler the fields become host "" and port "8443".
            address = (mHandler != null) ? mHandler.getDdmAddress() : null;
        } else {
            address = (mHandler != null) ? mHandlerLogic.getManualModeAddress() : null;
        }

        mHost.setText((address != null) ? address.getHostname() : "");
        mPort.setText((address != null) ? ("" + address.getPort()) : DEFAULT_PORT);
    }

    @Override
    public void setVisible(boolean b) {
        // Runs only when visibility really changes, and does so on hide as well as show. Texts and
        // components are refreshed before the window appears. In state 0 the host and port are
        // refilled from the stored address.
        if (b != isVisible()) {
            localise(mApp.getSwingConfig().getStringsBundle());
            updateComponents();

            if (mLastState == 0) {
                updateHostPortFields();
            }

            super.setVisible(b);
        }
    }

    public void localise(ResourceBundle bundle) {
        // The bundle is compared by reference, so the same bundle does not redo the labels or the
        // pack.
        if (mBundle != bundle) {
            mBundle = bundle;
            setTitle(ResourceBundleUtils.getString(mBundle, "domainHandler.title"));

            mUsernameLabel.setText(ResourceBundleUtils.getString(mBundle, "domainHandler.username"));
            mPasswordLabel.setText(ResourceBundleUtils.getString(mBundle, "domainHandler.password"));
            mStatusLabel.setText(ResourceBundleUtils.getString(mBundle, "domainHandler.status"));

            mLoginAction.putValue(Action.NAME, ResourceBundleUtils.getString(mBundle, "domainHandler.login"));
            mLogoutAction.putValue(Action.NAME, ResourceBundleUtils.getString(mBundle, "domainHandler.logout"));
            mCloseAction.putValue(Action.NAME, ResourceBundleUtils.getString(mBundle, "close"));

            mDiscoverAction.putValue(Action.NAME, ResourceBundleUtils.getString(mBundle, "domainHandler.discoverLabel"));

            mHostLabel.setText(ResourceBundleUtils.getString(mBundle, "domainHandler.hostLabel"));
            // Strips one trailing colon, so "Host:" becomes "Host". The label's position above the
            // field takes its place.
            if (mHostLabel.getText().endsWith(":")) {
                mHostLabel.setText(mHostLabel.getText().substring(0, mHostLabel.getText().length() - 1));
            }
            mPortLabel.setText(ResourceBundleUtils.getString(mBundle, "domainHandler.portLabel"));
            if (mPortLabel.getText().endsWith(":")) {
                mPortLabel.setText(mPortLabel.getText().substring(0, mPortLabel.getText().length() - 1));
            }

            // Each entry falls back to the handler's built-in name for that state when the bundle
            // lacks the key.
            mStateStrings = new String[] {
                    ResourceBundleUtils.getString(mBundle, "domainHandler.state.disabled", IDanteDomainHandler.STATE_NAMES[0]),
                    ResourceBundleUtils.getString(mBundle, "domainHandler.state.discovering", IDanteDomainHandler.STATE_NAMES[1]),
                    ResourceBundleUtils.getString(mBundle, "domainHandler.state.disconnected", IDanteDomainHandler.STATE_NAMES[2]),
                    ResourceBundleUtils.getString(mBundle, "domainHandler.state.identifying", IDanteDomainHandler.STATE_NAMES[3]),
                    ResourceBundleUtils.getString(mBundle, "domainHandler.state.identified", IDanteDomainHandler.STATE_NAMES[4]),
                    ResourceBundleUtils.getString(mBundle, "domainHandler.state.connecting", IDanteDomainHandler.STATE_NAMES[5]),
                    ResourceBundleUtils.getString(mBundle, "domainHandler.state.connected", IDanteDomainHandler.STATE_NAMES[6]),
                    ResourceBundleUtils.getString(mBundle, "domainHandler.state.error", IDanteDomainHandler.STATE_NAMES[7]) };
            assert mStateStrings.length == IDanteDomainHandler.STATE_NAMES.length;

            // Size the dialogue for long host and port text using plain documents,
            // then restore the custom documents and the previous values.
            String prevHost = mHost.getText();
            String prevPort = mPort.getText();

            mHost.setDocument(new PlainDocument());
            mPort.setDocument(new PlainDocument());

            mHost.setText(" long-hostname-placeholder.sites.lan.example");
            mPort.setText(" 65535");

            pack();

            // A new HostnameDocument and a new UnsignedShortDocument are installed on each call,
            // and the saved text is written back through them.
            mHost.setDocument(new HostnameDocument());
            mPort.setDocument(new UnsignedShortDocument());

            mHost.setText(prevHost);
            mPort.setText(prevPort);
        }
    }

    private void setState(int state) {
        // Only a real change runs this. mDiscovered is cleared first and set again only when
        // discovery ends in state 2 with the checkbox still on.
        if (mLastState != state) {
            mDiscovered = false;
            if (mLastState == 1) {
                if (state == 0) {
                    // Discovery that ends in state 0 brings back the typed values.
                    restoreHostValues();
                } else if (state == 2) {
                    mDiscovered = mDiscoverCheckbox.isSelected();
                    // Runs after mDiscovered is set, so the fields show the handler's discovered
                    // address rather than the manual one.
                    updateHostPortFields();

                    // Do the advanced validation
                    validateHostname(false);
                    validatePort(false);

                }
            } else if (state == 1) {
                // The typed values are saved before the fields are cleared, and restoreHostValues
                // puts them back later.
                mHostText = mHost.getText();
                mPortText = mPort.getText();

                mHost.setText("");
                mPort.setText("");


                // Treat the cleared fields as valid while discovering
                validateHostname( true );
                validatePort( true );
            }

            // Stored before the calls below, because they all read mLastState.
            mLastState = state;
            updateHostnamePortEditable();

            // Discovery cannot be toggled while connecting or connected.
            boolean discoveryEnabled = (mLastState != 6) && (mLastState != 5);

            mDiscoverAction.setEnabled(discoveryEnabled);

            updateComponents();
        }
    }

    // @formatter:on

    @Override
    public void setIcons(ImageLibrary il) {
        
        // The background and the field icons are re-read from the current theme on each call.
        getContentPane().setBackground(UIManager.getColor("TitlePane.background"));

        mSpinnerLabel.setIcon(ImageLibrary.getSafeThemedIcon(il.getImage("SPINNER")));

        mHost.putClientProperty("JTextField.leadingIcon", SwingUtils.improveIconRendering(ImageLibrary.getSafeThemedIcon(mIconServer)));
        
        mUsername.putClientProperty("JTextField.leadingIcon", SwingUtils.improveIconRendering(ImageLibrary.getSafeThemedIcon(mIconUser)));
        mPassword.putClientProperty("JTextField.leadingIcon", SwingUtils.improveIconRendering(ImageLibrary.getSafeThemedIcon(mIconPassword)));

    }

    @Override
    public void updateThemeDesign() {
        //Recheck valid entry with new theme colours
        validateHostname(mIsValidHostName);
        validatePort(mIsValidPort);
    }

}
