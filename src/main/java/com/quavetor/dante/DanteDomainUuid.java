package com.quavetor.dante;

import com.quavetor.util.StringUtils;

import java.util.Arrays;

/**
 * Dante Domain UUIDs are a 16-byte array.  This class wraps a raw byte array to enforce
 * the correct size and provide some UUID utility methods.
 */
public class DanteDomainUuid {
    private byte[] mBytes;
    
    public static final int LENGTH = 16;
    /**
     * Wraps the caller's array directly. A null array or a wrong length gives null rather than an
     * exception.
     */
    public static DanteDomainUuid create(byte[] bytes) {
        if (bytes == null)
            return null;
        if (bytes.length != LENGTH)
            return null;
        return new DanteDomainUuid(bytes);
    }
    /**
     * Copies 16 bytes starting at offset, so the new uuid is independent of the source array.
     */
    public static DanteDomainUuid create(byte[] bytes, int offset) {
        if (bytes == null)
            return null;
        if (bytes.length < offset + LENGTH)
            return null;
        byte[] copy = new byte[LENGTH];
        System.arraycopy(bytes, offset, copy, 0, LENGTH);
        return new DanteDomainUuid(copy);
    }
    /**
     * Expects exactly 32 hex digits, two per byte; pairs above 7f wrap to negative byte values.
     */
    public static DanteDomainUuid parseHex(String hex) {
        if (hex.length() != 2 * LENGTH)
            throw new IllegalArgumentException();
        
        byte[] bytes = new byte[LENGTH];
        for (int i = 0; i < LENGTH; i++) {
            String hexPair = hex.substring(2 * i, 2 * i + 2);
            int value = Integer.parseInt(hexPair, 16);
            bytes[i] = (byte)value;
        }
        return new DanteDomainUuid(bytes);
    }
    
    public DanteDomainUuid(byte[] uuid) {
        if (uuid == null || uuid.length != LENGTH)
            throw new IllegalArgumentException();
        // Stored without copying, and getBytes hands out this same array, so changing it changes
        // the uuid.
        mBytes = uuid;
    }
    public DanteDomainUuid(String text) {
        // At most 8 characters; their bytes fill the front and the rest of the 16 stays zero.
        if (text == null || text.length() > 8)
            throw new IllegalArgumentException();
        mBytes = new byte[LENGTH];
        byte[] nameBytes = text.getBytes();
        System.arraycopy(nameBytes, 0, mBytes, 0, Math.min(mBytes.length, nameBytes.length));
    }
    public DanteDomainUuid(DanteDomainUuid uuid) {
        mBytes = uuid.mBytes.clone();
    }
    
    /**
     * Consider the domain-uuid to be referencing a managed domain unless
     * it is equal to a special marker indicating a non-managed domain.
     * @return true if it appears to refer to a managed domain
     */
    public boolean isManagedDomain() {
        if (this.equals(IDanteDomainConstants.DOMAIN_UUID_NONE))
            return false;
        if (this.equals(IDanteDomainConstants.DOMAIN_UUID_ADHOC))
            return false;
        // else, a UUID or name generated from a name
        return true;
    }
    public byte[] getBytes() {
        return mBytes;
    }
    
    @Override
    public boolean equals(Object o) {
        if (o instanceof DanteDomainUuid) {
            return Arrays.equals(mBytes, ((DanteDomainUuid)o).mBytes);
        }
        else
            return false;
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(mBytes);
    }
    
    /**
     * Reads up to the first zero byte, matching the zero padding of the name constructor.
     */
    public String getFriendlyString() {
        int len;
        for (len = 0; len < mBytes.length; len++) {
            if (mBytes[len] == 0)
                break;
        }
        return new String(mBytes, 0, len);
    }
    
    @Override
    public String toString() {
        return StringUtils.toHexString(mBytes, "");
    }
}
