/*
 * Model component storing two plain ints: a bitmask of supported bridge modes and the current
 * bridge mode. Both are filled through the setters or copied from another IHaRemote by copy.
 * hasBridgeMode tests one bit of the mask, and toString prints the mask in hex beside the mode
 * names from a shared constants table.
 */
package com.quavetor.conmon.model;

import com.quavetor.conmon.quavetor.IQuavetorMessageConstants;
import com.quavetor.util.StringUtils;

public class HaRemote extends Component implements IConmonModel.IHaRemote {

    private int mSupportedBridgeModes;
    private int mBridgeMode;

    public HaRemote( Object parent ) {
        super( parent, 10 );
    }

    @Override
    public int getSupportedBridgeModes() {
        return mSupportedBridgeModes;
    }

    @Override
    public int getBridgeMode() {
        return mBridgeMode;
    }

    @Override
    public boolean hasBridgeMode( int bridgeMode ) {
        // The argument is a bit position, not a mask: with supported modes 0x5, mode 2 tests 1<<2
        // = 4 and returns true, while mode 1 tests 2 and returns false.
        return ( getSupportedBridgeModes() & ( 1 << bridgeMode ) ) > 0;
    }

    @Override
    protected void copy( IConmonModel.IComponent component ) {
        IConmonModel.IHaRemote haRemote = (IConmonModel.IHaRemote) component; // type cast input to expected type
        setSupportedBridgeModes( haRemote.getSupportedBridgeModes() );
        setBridgeMode( haRemote.getBridgeMode() );
    }

    @Override
    public String toString() {
        // getBridgeMode must be a valid index into HAREMOTE_BRIDGE_MODE_NAMES, or this throws
        // ArrayIndexOutOfBoundsException.
        return "supportedBridgeModes=0x" + Integer.toHexString( getSupportedBridgeModes() )
                + "=(" + StringUtils.printBitsetNames( getSupportedBridgeModes(),
                        IQuavetorMessageConstants.HAREMOTE_BRIDGE_MODE_NAMES ) + ")"
                + " bridgeMode=" + IQuavetorMessageConstants.HAREMOTE_BRIDGE_MODE_NAMES[ getBridgeMode() ];
    }

    //
    // Setters.
    //

    public void setSupportedBridgeModes( int supportedBridgeModes ) {
        mSupportedBridgeModes = supportedBridgeModes;
    }

    public void setBridgeMode( int bridgeMode ) {
        mBridgeMode = bridgeMode;
    }

}
