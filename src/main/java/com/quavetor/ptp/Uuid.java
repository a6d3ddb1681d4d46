/*
 * Wraps a six-byte identifier held in its own private array, giving equality and a hash over the
 * byte contents, byte-by-byte ordering and a hex string with no separator. Construction checks the
 * length and copies the input, and getBytes hands out copies, so no caller can change an
 * instance's bytes.
 */
package com.quavetor.ptp;

import com.quavetor.util.StringUtils;

import java.util.Arrays;

public class Uuid implements Comparable {
    public static final Uuid ZERO_UUID = new Uuid(new byte[] {
            (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    });
    public static final int UUID_LENGTH = 0x06;

    private final byte[] mBytes;

    public Uuid(byte[] bytes) {
        if (bytes == null || bytes.length != UUID_LENGTH) {
            throw new IllegalArgumentException();
        }
        // The input is copied so that later writes to the caller's array cannot change this
        // identifier.
        mBytes = new byte[UUID_LENGTH];
        System.arraycopy(bytes, 0, mBytes, 0, UUID_LENGTH);
    }

    public Uuid(Uuid src) {
        // getBytes returns a clone, so the new instance owns its own array.
        mBytes = src.getBytes();
    }

    public byte[] getBytes() {
        return mBytes.clone();
    }

    public int compareTo(Object o) {
        Uuid other = (Uuid) o;

        // The first differing byte decides. Java bytes are signed, so 0xFF (-1) orders before
        // 0x01.
        for (int i = 0; i < UUID_LENGTH; i++) {
            if (mBytes[i] < other.mBytes[i]) {
                return -1;
            }
            else if (mBytes[i] > other.mBytes[i]) {
                return 1;
            }
        }

        return 0;
    }

    public boolean equals(Object o) {
        if (o instanceof Uuid) {
            Uuid other = (Uuid) o;
            return Arrays.equals(mBytes, other.mBytes);
        }
        else if (o instanceof byte[]) {
            return Arrays.equals(mBytes, (byte[]) o);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mBytes);
    }

    @Override
    public String toString() {
        return StringUtils.toHexString(mBytes, "");
    }
}
