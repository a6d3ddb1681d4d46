/*
 * Answers capability questions from two bit arrays, a valid mask and a value mask, where
 * capability n is bit n%8 of byte n/8, counted from the least significant bit. A capability is
 * true when both bits are set, and also when the valid array is too short to cover it, so unknown
 * bits count as capable. Each can... method asks for one fixed index, and hasPresetsCapability ORs
 * a subset of them. Both arrays are kept by reference.
 */
package com.quavetor.dante;

import com.quavetor.util.StringUtils;

import java.util.Arrays;

public class DanteDomainCapabilities {
    private byte[] mCapabilityBytes;
    private byte[] mCapabilityValidBytes;
    
    /**
     * Both arrays must be non-null. No copy is made, so changes the caller makes to the arrays
     * show through here.
     */
    public DanteDomainCapabilities(byte[] capability, byte[] capabilityValid)
    {
        if ((capability == null) || (capabilityValid == null))
            throw new IllegalArgumentException();
        mCapabilityBytes = capability;
        mCapabilityValidBytes = capabilityValid;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DanteDomainCapabilities))
            return false;
        DanteDomainCapabilities other = (DanteDomainCapabilities)obj;
        // Compares both arrays in full. A call whose argument has the static type
        // DanteDomainCapabilities picks the overload below instead.
        if (!Arrays.equals(mCapabilityValidBytes, other.mCapabilityValidBytes))
            return false;
        if (!Arrays.equals(mCapabilityBytes, other.mCapabilityBytes))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(mCapabilityValidBytes) + Arrays.hashCode(mCapabilityBytes);
    }

    private static final int capabilities_per_byte = 8;
    /**
     * Example: capability 10 gives index 1 and mask 0x04, and the result is true only if both
     * valid[1] and caps[1] have 0x04 set. With a 1-byte valid array, capability 8 gives 9 > 8, so
     * it returns true without reading either array.
     */
    private boolean isCapable(int capability) {
        // ASSUME that if the valid field is short, then it means that the
        // remaining capability bits are unknown
        if ((capability + 1) > (mCapabilityValidBytes.length * capabilities_per_byte))
            return true;

        int index = (capability / capabilities_per_byte);
        // For capability 7 the mask is (byte) 0x80, which is -128. The test still works because
        // both operands are sign-extended the same way when promoted to int.
        byte bit_in_byte = (byte) (1 << ((byte) (capability % capabilities_per_byte)));
        // Uses the same index in the capability array, so that array must be at least as long as
        // the valid array for every covered capability.
        if (((mCapabilityValidBytes[index] & bit_in_byte) == bit_in_byte) &&
            ((mCapabilityBytes[index] & bit_in_byte) == bit_in_byte))
            return true;
        else
            return false;
    }

    /**
     * Compares only the first valid-length bytes of each capability array, so capability bytes
     * past that length are ignored, unlike equals(Object). The capability arrays must be at least
     * that long.
     */
    public boolean equals(DanteDomainCapabilities caps) {
        if (caps.mCapabilityValidBytes.length != mCapabilityValidBytes.length)
            return false;
        if (mCapabilityValidBytes.length == 0)
            return true;
        for (int i = 0; i < caps.mCapabilityValidBytes.length; i++) {
            if (mCapabilityValidBytes[i] != caps.mCapabilityValidBytes[i])
                return false;
            if (mCapabilityBytes[i] != caps.mCapabilityBytes[i])
                return false;
        }
        return true;
    }
    
    @Override
    public String toString() {
        String html = "Valid Capabilities " + StringUtils.toHexString(mCapabilityValidBytes, " ") +
                " Capabilities " + StringUtils.toHexString(mCapabilityBytes, " ");
        return html;
    }
    
    public boolean canRenameDevice() {
        return isCapable( 0);
    }
    public boolean canSetInterfaceRedundancy() {
        return isCapable( 1);
    }
    public boolean canSetSwitchVlan() {
        return isCapable( 2);
    }
    public boolean canSetPreferredMaster() {
        return isCapable( 3);
    }
    public boolean canSetExternalWC() {
        return isCapable( 4);
    }
    public boolean canSetSampleRatePullup() {
        return isCapable( 5);
    }
    public boolean canSetSampleRate() {
        return isCapable( 6);
    }
    public boolean canSetEncoding() {
        return isCapable( 7);
    }
    public boolean canSetLatency() {
        return isCapable( 8);
    }
    public boolean canSetHARemoteBridgeMode() {
        return isCapable( 9);
    }
    public boolean canSetInterfaceIpv4Address() {
        return isCapable(10);
    }
    public boolean canSetTxChannelLabels() {
        return isCapable(11);
    }
    public boolean canConfigTxFlow() {
        return isCapable(12);
    }
    public boolean canSetRxChannelNames() {
        return isCapable(13);
    }
    public boolean canSetRxChannelSubscriptions() {
        return isCapable(14);
    }
    public boolean canEnableAES67Interoperability() {
        return isCapable(15);
    }
    public boolean canUpgradeDevice() {
        return isCapable(16);
    }
    public boolean canUnicastDelayRequests() {
        return isCapable(17);
    }
    public boolean canClearConfig() {
        return isCapable(18);
    }
    public boolean canClearInterfaceErrorCounter() {
        return isCapable(19);
    }
    public boolean canConfigPDKBaseboard() {
        return isCapable(20);
    }
    public boolean canSysReset() {
        return isCapable(26);
    }
    public boolean canSetCodec()
    {
        return isCapable(27);
    }
    public boolean canEnrolDevices()
    { 
        return isCapable(28);
    }
    /**
     * True if any of the listed setters is capable. Upgrade, AES67, unicast delay, clear-config,
     * error-counter, baseboard, reset and enrol do not count. An empty valid array makes every bit
     * count as capable, so this returns true.
     */
    public boolean hasPresetsCapability() {
        return 
            canSetTxChannelLabels() ||
            canSetRxChannelNames() ||
            canSetRxChannelSubscriptions() ||
            canSetEncoding() ||
            canSetExternalWC() ||
            canSetLatency() ||
            canSetSampleRate() ||
            canSetSampleRatePullup() ||
            canSetPreferredMaster() ||
            canSetInterfaceRedundancy() ||
            canRenameDevice() ||
            canConfigTxFlow() ||
            canSetSwitchVlan() ||
            canSetHARemoteBridgeMode() ||
            canSetInterfaceIpv4Address() ||
            canSetCodec();
    }
}
