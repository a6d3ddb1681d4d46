package com.quavetor.conmon.quavetor;

/**
 * Representation of the {@link Messages#MSG_TYPE_NWK_INTERFACE_STATUS} message.
 *
 */
public class InterfaceStatus extends QuavetorMessage {

    private int mFlags;
    private int mMode;
    /**
     * Array held by reference, not copied. numInterfaces reports a null array as zero interfaces.
     */
    private Interface[] mInterfaces;

    /**
     * Create an IF status.
     * @param version the version.
     * @param type the type.
     * @param congestionDelayMS the congestion delay.
     * @param flags the flags.
     * @param mode the mode.
     * @param interfaces the Interfaces.
     */
    public InterfaceStatus(int version, int type, long congestionDelayMS, int flags, int mode, Interface[] interfaces) {
        super(version, type, congestionDelayMS);
        mFlags = flags;
        mMode = mode;
        mInterfaces = interfaces;
    }

    /**
     * The flags.
     * @return the flags.
     */
    public int getFlags() {
        return mFlags;
    }

    /**
     * The mode.
     * @return the mode.
     */
    public int getMode() {
        return mMode;
    }

    /**
     * The number of interfaces.
     * @return the number of interfaces.
     */
    public int numInterfaces() {
        return mInterfaces != null ? mInterfaces.length : 0;
    }

    /**
     * The interface at the given index.
     * @param index the index.
     * @return the interface at the given index.
     */
    public Interface interfaceAtIndex(int index) {
        // index must be in 0..numInterfaces()-1. With a null array or an index out of range this
        // throws instead of returning null.
        return mInterfaces[index];
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        // Flags print as hex and mode as decimal, e.g. flags=0x3 mode=1.
        sb.append(" flags=0x").append(Integer.toHexString(mFlags));
        sb.append(" mode=").append(mMode);
        sb.append(" numInterfaces=").append(numInterfaces());
        if (mInterfaces != null) {
            sb.append(" interfaces=[");
            for (int i = 0; i < mInterfaces.length; i++) {
                if (i > 0)
                    sb.append(", ");
                sb.append("Interface").append(i).append("(").append(mInterfaces[i].toString()).append(")");
            }
            sb.append("]");
        }
        return sb.toString();
    }
}
