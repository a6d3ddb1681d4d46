package com.quavetor.hash;

import com.quavetor.exception.QuavetorException;

/**
 * Blake2b hashing backed by a native implementation.
 */
public class Blake2b {

    /**
     * Compute the Blake2b hash.
     * @param messageText The message to hash.
     * @return The hash string.
     * @throws QuavetorException Upon failure to hash.
     */
    public static String hash(String messageText) throws QuavetorException {

        String result;

        // The native nHash does the hashing, so its library must be loaded before this is called
        // or the call fails with UnsatisfiedLinkError.
        result = nHash(messageText);

        return result;
    }

    private static native String nHash(String messageText);
}
