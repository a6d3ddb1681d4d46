/*
 * Shows a CMM client's connection state, system info, options and state as caption and value pairs
 * in a four-row grid, re-reading values from the client when it reports changes. setClient moves
 * the listener registrations from the old client to the new one, then refreshes every value. With
 * no client, every value label is blanked and disabled. A connection change refreshes all four
 * values, while option and state events refresh only their own label, so system info is re-read
 * only on a connection change or a new client.
 */
package com.quavetor.gui.debug;

import com.quavetor.client.IAsyncClient;
import com.quavetor.client.IAsyncClientListener;
import com.quavetor.client.IAsyncConstants;
import com.quavetor.cmm.CmmInfo;
import com.quavetor.cmm.CmmOptions;
import com.quavetor.cmm.CmmState;
import com.quavetor.cmm.ICmmClient;
import com.quavetor.cmm.ICmmClientListener;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/** A debug client component which displays the essential information from an
 * ICmmClient and its other interfaces.
 *
 * @see ConmonClientDebugPane for a Conmon counterpart.
 *
 * Internal state is polled from the client on each listener event.
 */
@SuppressWarnings("serial")
public class CmmClientDebugPane extends JComponent
implements IAsyncClientListener, ICmmClientListener {

    private static final long serialVersionUID = 1L;
    private ICmmClient mClient;
    private JLabel mConnectionState = new JLabel();
    private JLabel mInfo = new JLabel();
    private JLabel mOptions = new JLabel();
    private JLabel mState = new JLabel();

    public CmmClientDebugPane() {
        // Two columns: each caption is followed by its value label, added in row order.
        setLayout(new GridLayout(4, 2));

        add(new JLabel("Connection state: "));
        add(mConnectionState);
        add(new JLabel("System Info: "));
        add(mInfo);
        add(new JLabel("System Options: "));
        add(mOptions);
        add(new JLabel("System State: "));
        add(mState);
    }

    public void setClient(ICmmClient client) {

        // Removing both listeners from the old client first keeps its events from overwriting the
        // display for the new one.
        if (mClient != null) {
            mClient.removeAsyncClientListener(this);
            mClient.removeCmmClientListener(this);
        }

        mClient = client;

        if (mClient != null) {
            mClient.addAsyncClientListener(this);
            mClient.addCmmClientListener(this);
        }

        // Also runs when client is null, so all labels are cleared and disabled.
        updateConnectionState();
    }

    protected void updateConnectionState() {

        if (mClient != null) {
            mConnectionState.setEnabled(true);
            // The client's connection state is used as an index into the name table, so it must
            // lie within that array's range.
            mConnectionState.setText(IAsyncConstants.CONNECTION_STATE_NAMES[mClient.getConnectionState()]);
        } else {
            mConnectionState.setEnabled(false);
            mConnectionState.setText("");
        }

        updateInfo();
        updateOptions();
        updateState();
    }

    protected void updateInfo() {

        if (mClient == null) {
            mInfo.setEnabled(false);
            mInfo.setText("");
            return;
        }

        mInfo.setEnabled(true);

        CmmInfo info;
        String text;

        info = mClient.getSystemInfo();

        // A client with no system info leaves the label enabled with empty text, unlike the
        // disabled no-client case.
        if (info == null) {
            mInfo.setText("");
            return;
        }

        text = info.toString();
        mInfo.setText(text);
    }

    protected void updateOptions() {

        if (mClient == null) {
            mOptions.setEnabled(false);
            mOptions.setText("");
            return;
        }

        mOptions.setEnabled(true);

        CmmOptions options;
        String text;

        options = mClient.getSystemOptions();

        if (options == null) {
            mOptions.setText("");
            return;
        }

        text = options.toString();
        mOptions.setText(text);
    }

    protected void updateState() {

        if (mClient == null) {
            mState.setEnabled(false);
            mState.setText("");
            return;
        }

        mState.setEnabled(true);

        CmmState state;
        String text;

        state = mClient.getSystemState();

        if (state == null) {
            mState.setText("");
            return;
        }

        text = state.toString();
        mState.setText(text);
    }

    @Override
    public void connectionStateChanged(IAsyncClient client) {
        updateConnectionState();
    }

    @Override
    public void cmmOptionsChanged(ICmmClient client) {
        updateOptions();
    }

    @Override
    public void cmmStateChanged(ICmmClient client) {
        updateState();
    }
}
