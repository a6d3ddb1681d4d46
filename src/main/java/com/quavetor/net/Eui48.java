/*
 * Wraps the bytes of an EUI-48 hardware address with value equality, hashing and colon-separated
 * hex text. The constructor keeps the caller's array without copying it, while getBytes hands out
 * a clone.
 */
package com.quavetor.net;

import com.quavetor.util.StringUtils;

import java.util.Arrays;

public class Eui48
{
    private final byte[] mBytes;
    
    public Eui48(byte[] bytes)
    {
        mBytes = bytes;
    }
    
    public Eui48(Eui48 other)
    {
        mBytes = other.getBytes();        
    }
    
    public byte[] getBytes()
    {
        return mBytes.clone();
    }
    
    public boolean equals(Object other)
    {
        if (other instanceof Eui48) {
            Eui48 o = (Eui48)other;
            return Arrays.equals(mBytes, o.mBytes);
        }
        else if (other instanceof byte[]) {
            // A raw byte array with the same contents also counts as equal, although an array
            // never equals an Eui48 in return.
            return Arrays.equals(mBytes, (byte[])other);
        }
        return false;
    }

    public int hashCode()
    {
        return Arrays.hashCode(mBytes);
    }

    public String toString()
    {
        return StringUtils.toHexString(mBytes, ":");
    }
}
