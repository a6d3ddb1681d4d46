/*
 * Wraps a video format descriptor held in a ByteBuffer and answers format queries by handing that
 * buffer to static native functions. The media type is the constant 4, while the subtype,
 * compatibility and equality are each computed natively from the buffer contents.
 */
package com.quavetor.dapi.types;

import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IAvailableVideoFormat;

import java.nio.ByteBuffer;

public class DapiVideoFormat implements IAvailableVideoFormat {
	private ByteBuffer mBytes;
	
	public DapiVideoFormat(ByteBuffer bytes) {
		mBytes = bytes;
	}
	
	@Override
	public int getMediaType() {
		return 4;
	}
	
	@Override
	public int getSubtype() {
		return nGetSubtype(mBytes);
	}
	
	@Override
	public int hasMatch(IAvailableFormats formats) {
        // Only another DapiVideoFormat can match; its buffer is then checked natively against this
        // one.
        if (!(formats instanceof DapiVideoFormat))
            return 3; // media type mismatch
        DapiVideoFormat videoFormats = (DapiVideoFormat)formats;
        
        if (!nIsFormatCompatible(mBytes, videoFormats.mBytes))
        	return 4; // incompatible format
        return 0; // formats match
	}
	
	@Override
	public boolean hasVisibleEncoding() {
		return true;
	}

	@Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DapiVideoFormat))
            return false;
        DapiVideoFormat videoFormats = (DapiVideoFormat)obj;
        
        if (!nIsFormatEqual(mBytes, videoFormats.mBytes))
        	return false;
        return true;
    }

	@Override
	public int hashCode() {
		// Hashing by the natively read subtype keeps hash collections consistent only if formats
		// that are natively equal share a subtype.
		return getSubtype();
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("[");
		
		buf.append("subtype=");
		buf.append(VideoSubtype.getString(getSubtype()));

		buf.append("]");
		
		return buf.toString();
	}

	/**
	 * These natives get the buffers as arguments, so every query reads the current buffer
	 * contents.
	 */
	private static native int nGetSubtype(ByteBuffer bytes);
	private static native boolean nIsFormatCompatible(ByteBuffer bytes1, ByteBuffer bytes2);
	private static native boolean nIsFormatEqual(ByteBuffer bytes1, ByteBuffer bytes2);

}
