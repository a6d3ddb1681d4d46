/*
 * Device node in the legacy preset tree, with a fixed set of three children: receive channels,
 * transmit channels and transmit flows. The constructor registers the device with its network
 * parent and builds all three children. Errors are passed upward to the network with the device
 * name prefixed.
 */
package com.quavetor.presets.legacy;

public class LegacyDevicePreset extends AbstractPreset {
    private AbstractPreset mChildren[];

    private static final int RXCHANNELS_INDEX = 0;
    private static final int TXCHANNELS_INDEX = 1;
    private static final int TXFLOWS_INDEX = 2;

    public LegacyDevicePreset(LegacyNetworkPreset parent, String name) {
        super(parent, name);

        // Must come after super, which stores the parent. The network then appends this device to
        // its child list. The device does not override addChild, so adding a child to it throws.
        mParent.addChild(this);

        mChildren = new AbstractPreset[3];
        mChildren[RXCHANNELS_INDEX] = new RxChannelsPreset(this);
        mChildren[TXCHANNELS_INDEX] = new TxChannelsPreset(this);
        mChildren[TXFLOWS_INDEX] = new LegacyTxFlowsPreset(this);
    }

    public void addError(String location, Exception e) {
        // The cast holds because the constructor accepts only a LegacyNetworkPreset parent.
        LegacyNetworkPreset parent = (LegacyNetworkPreset) getParent();
        // Example: for device "Amp1" and location "rx channel 2", the message reads "Errors while
        // processing device 'Amp1', rx channel 2".
        parent.addError("Errors while processing device '" + getName() + "', " + location, e);
    }

    public class RxChannelsPreset extends AbstractTreePreset {
        protected RxChannelsPreset(LegacyDevicePreset device) {
            super(device, "Rx Channels");
        }

        /**
         * Casts the child at index, so a child of any other type makes this throw
         * ClassCastException.
         */
        public LegacyRxChannelPreset getChannel(int index) {
            return (LegacyRxChannelPreset) getChild(index);
        }
    }

    public RxChannelsPreset getRxChannels() {
        return (RxChannelsPreset) mChildren[RXCHANNELS_INDEX];
    }

    public class TxChannelsPreset extends AbstractTreePreset {
        protected TxChannelsPreset(LegacyDevicePreset device) {
            super(device, "Tx Channels");
        }

        public LegacyTxChannelPreset getChannel(int index) {
            return (LegacyTxChannelPreset) getChild(index);
        }
    }

    public TxChannelsPreset getTxChannels() {
        return (TxChannelsPreset) mChildren[TXCHANNELS_INDEX];
    }

    public LegacyTxFlowsPreset getTxFlows() {
        return (LegacyTxFlowsPreset) mChildren[TXFLOWS_INDEX];
    }

    /* (non-Javadoc)
     * @see com.quavetor.presets.legacy.AbstractPreset#getChild(int)
     */
    @Override
    public IPreset getChild(int index) {
        return mChildren[index];
    }

    /* (non-Javadoc)
     * @see com.quavetor.presets.legacy.AbstractPreset#getChildIndex(com.quavetor.presets.legacy.IPreset)
     */
    @Override
    public int getChildIndex(IPreset child) {
        // Compares by identity, so only the exact child object matches; for example, passing
        // getTxFlows() returns 2.
        for (int i = 0; i < mChildren.length; i++) {
            if (child == mChildren[i]) {
                return i;
            }
        }
        return -1;
    }

    /* (non-Javadoc)
     * @see com.quavetor.presets.legacy.AbstractPreset#getNumChildren()
     */
    @Override
    public int getNumChildren() {
        return mChildren.length;
    }
}
