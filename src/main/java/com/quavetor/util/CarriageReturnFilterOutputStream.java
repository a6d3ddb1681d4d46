/*
 * Passes bytes to a wrapped stream with every carriage-return byte (13) removed; close and flush
 * go straight through.
 */
package com.quavetor.util;

import java.io.IOException;
import java.io.OutputStream;

public class CarriageReturnFilterOutputStream extends OutputStream {

    private final static int CARRIAGE_RETURN = 13;
    private OutputStream mWrappedWriter;

    public CarriageReturnFilterOutputStream (OutputStream wrapped) {
        mWrappedWriter = wrapped;
    }

    @Override
    public void write (int c) throws IOException {
        if (c != CARRIAGE_RETURN)
            mWrappedWriter.write (c);
    }

    @Override
    public void write (byte[] cbuf, int off, int len) throws IOException {
        // Writes each run of bytes between carriage returns as one block instead of byte by byte.
        // For 'a','b',CR,'c' at offset 0 with length 4, it writes bytes 0 to 1, skips the CR, then
        // writes byte 3.
        int nextBlockOff = off;
        for (int i = nextBlockOff; i < off + len; i++) {
            if (cbuf[i] == CARRIAGE_RETURN) {
                if (i > nextBlockOff)
                    mWrappedWriter.write (cbuf, nextBlockOff, i - nextBlockOff);

                nextBlockOff = i + 1;
            }
        }

        // Writes the run after the last carriage return, or the whole range when there is none.
        if (nextBlockOff < off + len) {
            mWrappedWriter.write (cbuf, nextBlockOff, off + len - nextBlockOff);
        }
    }

    @Override
    public void close () throws IOException {
        mWrappedWriter.close ();
    }

    @Override
    public void flush () throws IOException {
        mWrappedWriter.flush ();
    }
}
