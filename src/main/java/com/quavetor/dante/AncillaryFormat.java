/*
 * Describes an ancillary signal format by a single type code; equality, hashing and matching
 * depend on that code alone.
 */
package com.quavetor.dante;

/**
 * AncillaryFormats are series-based descriptions of the signals
 * (such as USB, infrared, serial, etc.) transmitted to complement
 * audio/video source.
 *
 */
public class AncillaryFormat implements IAvailableAncillaryFormats {

    public static final int TYPE_USBHID  = 0x0001;  // USB
    public static final int TYPE_IR      = 0x0002;  // IR signals
    public static final int TYPE_SERIAL  = 0x0003;  // Generic RS232 serial
    
    private int mType;
    
    /**
     * Returns the API name for one of the three type constants, or null for any other value.
     */
    public static String typeToApiString(final int subtype) {
        String result = null;
        
        switch (subtype)
        {
          case TYPE_USBHID:   result = "USBHID"; break;
          case TYPE_IR:       result = "IR"; break;
          case TYPE_SERIAL:   result = "SERIAL"; break;
        }
        
        return result;
    }

    public AncillaryFormat(int type) {
        mType = type;
    }
    
    public int getType() {
        return mType;
    }

    /**
     * Returns 0 when the other format is an AncillaryFormat of the same type, 4 when it is one of
     * a different type, and 3 when it is not an AncillaryFormat at all.
     */
    public int hasMatch(final IAvailableFormats fmts) {
        if (!(fmts instanceof AncillaryFormat)) {
            return 3;
        }
        AncillaryFormat af = (AncillaryFormat)fmts;
        if(mType != af.mType) {
            return 4;
          }
        
        return 0;
    }

    public boolean hasVisibleEncoding() {
        return true;
    }

    public boolean equals(Object o) {
        if (!(o instanceof AncillaryFormat)) {
            return false;
        }
        AncillaryFormat af = (AncillaryFormat)o;
        if (mType != af.mType) {
            return false;
        }
        
        return true;
    }

    /**
     * Uses the type code directly, which stays consistent with equals comparing only mType.
     */
    public int hashCode() {
        return mType;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer();
        
        buf.append("[type=");
        buf.append(mType);
        buf.append("]");
        
        return buf.toString();
    }

}
