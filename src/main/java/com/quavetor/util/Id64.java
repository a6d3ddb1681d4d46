/*
 * Eight-byte identifier whose equality and hash use its bytes. It can be built from a byte array,
 * a slice of one, a 16-digit hex string, or short text padded with zero bytes. toString prints
 * hex, and getFriendlyString reads the bytes back as text up to the first zero.
 */
package com.quavetor.util;

import java.util.Arrays;

public class Id64 {
    
    public static final int LENGTH = 8;
    
    private byte[] mBytes;
    
    /**
     * Returns null instead of throwing when the array is null or not exactly 8 bytes; the array is
     * used directly, not copied.
     */
    public static Id64 create(
            byte[] bytes)
    {
        if (bytes == null) {
            return null;
        }
        if (bytes.length != LENGTH) {
            return null;
        }
        return new Id64(bytes);
    }
    
    public static Id64 create(
            byte[] bytes,
            int offset)
    {
        if (bytes == null) {
            return null;
        }
        // Needs 8 bytes from the offset: with a 10-byte array, offsets 0 to 2 succeed and offset 3
        // returns null. The slice is copied.
        if (bytes.length < offset + LENGTH) {
            return null;
        }
        byte[] b = new byte[LENGTH];
        System.arraycopy(bytes, offset, b, 0, LENGTH);
        return new Id64(b);
    }

    public static Id64 parseHex(
            String str)
    {
        // Needs exactly 16 hex digits, and each pair becomes one byte, so "ff" parses to 255 and
        // is stored as the byte -1.
        if (str.length() != LENGTH * 2) {
            throw new IllegalArgumentException();
        }
        byte[] bytes = new byte[LENGTH];
        for (int i = 0; i < LENGTH; i++) {
            String str2 = str.substring(i * 2, i * 2 + 2);
            int k = Integer.parseInt(str2, 16);
            bytes[i] = (byte)k;
        }
        return new Id64(bytes);
    }
    
    /**
     * Constructor.
     */
    public Id64(
            byte[] id)
    {
        if (id == null || id.length != LENGTH) {
            throw new IllegalArgumentException();
        }
        mBytes = id;
    }
    
    public Id64(
            String str)
    {
        // Text longer than 8 characters is rejected. Shorter text is copied from its
        // default-charset bytes and the remaining bytes stay zero; if the encoding yields more
        // than 8 bytes, only the first 8 are kept.
        if (str == null || str.length() > LENGTH) {
            throw new IllegalArgumentException();
        }
        mBytes = new byte[LENGTH];
        byte[] chars = str.getBytes();
        System.arraycopy(chars, 0, mBytes, 0, Math.min(mBytes.length, chars.length));
    }
    
    public Id64(
            Id64 id64)
    {
        // Copies the bytes, so the new ID does not share storage with the old one.
        mBytes = id64.mBytes.clone();
    }
    
    /**
     * Gets the bytes of the ID.
     */
    public byte[] getBytes()
    {
        // Returns the backing array itself, so changing it changes this ID's equality and hash.
        return mBytes;
    }
    
    @Override
    public boolean equals(
            Object object)
    {
        if (object instanceof Id64) {
            return Arrays.equals(mBytes, ((Id64)object).mBytes);
        }
        return false;
    }
    
    @Override
    public int hashCode()
    {
        return Arrays.hashCode(mBytes);
    }
    
    public String getFriendlyString()
    {
        int len = 0;
        // Stops at the first zero byte, so padded text from the string constructor reads back
        // without its padding.
        while (len < mBytes.length && mBytes[len] != 0) {
            len++;
        }
        return new String(mBytes, 0, len);
    }
    
    @Override
    public String toString() {
        return StringUtils.toHexString(mBytes, "");
    }
    
    public boolean isNonZero() {
        for (int i = 0; i < mBytes.length; i++) {
            if (mBytes[i] != 0) {
                return true;
            }
        }
        return false;
    }
    
}
