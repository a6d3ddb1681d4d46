/*
 * Shows a Conmon client's connection state, instance id, networks and the metering addresses for
 * each of two channel directions as caption and value rows in a five-row grid. setClient moves the
 * listener registrations to the new client and refreshes every row. A null client blanks and
 * disables all rows. A connection change refreshes everything, a network change only the networks
 * row, and a metering change only the row for the direction reported. The instance id is re-read
 * only on a connection change or a new client.
 */
package com.quavetor.gui.debug;

import com.quavetor.client.IAsyncClient;
import com.quavetor.client.IAsyncClientListener;
import com.quavetor.client.IAsyncConstants;
import com.quavetor.conmon.ConmonNetwork;
import com.quavetor.conmon.IConmonClient;
import com.quavetor.conmon.IConmonClientListener;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.InstanceId;
import com.quavetor.conmon.SubscriptionInfo;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/** A debug client component which displays the essential information from an
 * IConmonClient and its other interfaces.
 *
 * Internal state is polled from the client on each listener event.
 *
 * @see CmmClientDebugPane for a CMM counterpart.
 *
 */
@SuppressWarnings("serial")
public class ConmonClientDebugPane extends JComponent
implements IAsyncClientListener, IConmonClientListener {

    private static final long serialVersionUID = 1L;
    private IConmonClient mClient;
    private JLabel mConnectionState = new JLabel();
    private JLabel mInstanceId = new JLabel();
    private JLabel mNetworks = new JLabel();
    /**
     * One label per channel direction. The array index is the direction value passed to
     * getMeteringAddresses and used with CHANNEL_DIRECTION_NAMES.
     */
    private JLabel[] mMeteringAddresses = new JLabel[2];

    public ConmonClientDebugPane() {

        for(int i = 0; i < mMeteringAddresses.length; i++) {
            mMeteringAddresses[i] = new JLabel();
        }

        setLayout(new GridLayout(
                /* 1 row for connection state, 1 for instance id & 1 for networks
                 * plus 1 per channel direction.
                 */
                5, 2));

        add(new JLabel("Connection state: "));
        add(mConnectionState);
        add(new JLabel("Instance Id: "));
        add(mInstanceId);
        add(new JLabel("Networks: "));
        add(mNetworks);

        for(int i = 0; i < mMeteringAddresses.length; i++) {
            // The direction name table is indexed with the same i, so it needs at least as many
            // entries as mMeteringAddresses.
            add(new JLabel(IConmonConstants.CHANNEL_DIRECTION_NAMES[i] + " Metering Addresses: "));
            add(mMeteringAddresses[i]);
        }
    }

    public void setClient(IConmonClient client) {

        if (mClient != null) {
            mClient.removeAsyncClientListener(this);
            mClient.removeConmonClientListener(this);
        }

        mClient = client;

        if (mClient != null) {
            mClient.addAsyncClientListener(this);
            mClient.addConmonClientListener(this);
        }

        updateConnectionState();
    }

    protected void updateConnectionState() {

        if (mClient != null) {
            mConnectionState.setEnabled(true);
            // The connection state is an index into the name table and must be within its range.
            mConnectionState.setText(IAsyncConstants.CONNECTION_STATE_NAMES[mClient.getConnectionState()]);
        } else {
            mConnectionState.setEnabled(false);
            mConnectionState.setText("");
        }

        updateInstanceId();
        updateNetworks();

        for(int i = 0; i < mMeteringAddresses.length; i++) {
            updateMeteringAddresses(i);
        }

    }

    protected void updateInstanceId() {

        if (mClient == null) {
            mInstanceId.setEnabled(false);
            mInstanceId.setText("");
            return;
        }

        mInstanceId.setEnabled(true);

        String text = "";
        InstanceId id = mClient.getInstanceId();
        if (id != null) {
            text = id.toString();
        }
        mInstanceId.setText(text);
    }

    protected void updateNetworks() {

        if (mClient == null) {
            mNetworks.setEnabled(false);
            mNetworks.setText("");
            return;
        }

        mNetworks.setEnabled(true);

        ConmonNetwork[] networks = mClient.getNetworks();
        String text = "";

        if (networks != null) {
            for(int i = 0; i < networks.length; i++) {
                // Each network's text is preceded by a space, so two networks whose texts are A
                // and B show as " A B".
                text += " " + networks[i].toString();
            }
        }

        mNetworks.setText(text);
    }

    protected void updateMeteringAddresses(int channelDirection) {

        if (mClient == null) {
            mMeteringAddresses[channelDirection].setEnabled(false);
            mMeteringAddresses[channelDirection].setText("");
            return;
        }

        mMeteringAddresses[channelDirection].setEnabled(true);

        SubscriptionInfo[] addresses = mClient.getMeteringAddresses(channelDirection);
        String text = "";

        if (addresses != null) {
            for(int i = 0; i < addresses.length; i++) {
                // Each address's text is followed by a newline, the last one included.
                text += addresses[i].toString() + "\n";
            }
        }

        mMeteringAddresses[channelDirection].setText(text);
    }

    @Override
    public void connectionStateChanged(IAsyncClient client) {
        updateConnectionState();
    }

    @Override
    public void networksChanged(IConmonClient client) {
        updateNetworks();
    }

    @Override
    public void meteringAddressesChanged(IConmonClient client, int channelDirection) {
        // channelDirection indexes mMeteringAddresses directly, so only 0 and 1 avoid an
        // out-of-bounds exception.
        updateMeteringAddresses(channelDirection);
    }
}
