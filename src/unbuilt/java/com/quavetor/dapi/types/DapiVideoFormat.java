/*
 * Wraps a ByteBuffer that describes a video format and answers every format query by handing that
 * buffer to native methods. Subtype, compatibility and equality are all computed outside Java from
 * the same shared bytes.
 */
package com.quavetor.dapi.types;

import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IAvailableVideoFormat;

import java.nio.ByteBuffer;

public class DapiVideoFormat
    implements IAvailableVideoFormat
{
    public DapiVideoFormat (ByteBuffer byteBuffer)
    {
        // Keeps the buffer reference as given, and every later native call reads through it.
        mBytes = byteBuffer;
    }

    // IAvailableFormats
    @Override
    public int getMediaType ()
    {
        return 4;
    }

    @Override
    public int getSubtype ()
    {
        return nGetSubtype (mBytes);
    }

    @Override
    public int hasMatch (IAvailableFormats availableFormats)
    {
        // Any other implementation, or null, yields 3 without reaching native code. 4 means the
        // native check rejected the pair, and 0 that it accepted it.
        if (! (availableFormats instanceof DapiVideoFormat))
        {
            return 3;
        }

        DapiVideoFormat dapiFormat = (DapiVideoFormat) availableFormats;

        if (!nIsFormatCompatible(mBytes, dapiFormat.mBytes))
        {
            return 4;
        }

        return 0;
    }

    @Override
    public boolean hasVisibleEncoding()
    {
        return true;
    }

    @Override
    public boolean equals (Object other)
    {
        if (! (other instanceof DapiVideoFormat))
        {
            return false;
        }

        DapiVideoFormat otherDapi = (DapiVideoFormat) other;

        return nIsFormatEqual(mBytes, otherDapi.mBytes);
    }

    @Override
    public int hashCode ()
    {
        // The hash comes from the native subtype, so two formats with different subtypes hash
        // differently.
        return getSubtype ();
    }

    @Override
    public String toString ()
    {
        StringBuffer sb = new StringBuffer ();

        sb.append ("[");
        sb.append ("subtype=");
        sb.append (VideoSubtype.getString (getSubtype ()));
        sb.append ("]");

        return sb.toString ();
    }

    private static native int nGetSubtype (ByteBuffer byteBuffer);
    private static native boolean nIsFormatCompatible (ByteBuffer byteBuffer, ByteBuffer byteBuffer2);
    private static native boolean nIsFormatEqual (ByteBuffer byteBuffer, ByteBuffer byteBuffer2);

    private ByteBuffer mBytes;
}
