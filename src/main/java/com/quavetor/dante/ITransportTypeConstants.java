package com.quavetor.dante;

public interface ITransportTypeConstants
{
    /** Undefined transport type (error). */
    public static final int TRANSPORT_UNDEFINED         = 0;
    /** Dante IP transport type. */
    public static final int TRANSPORT_DANTE_IP            = 1;
    /** RTP IP transport type. */
    public static final int TRANSPORT_RTP_IP              = 2;
    /** Dante+rtp combined video IP transport type. */
    public static final int TRANSPORT_DANTE_RTP_VIDEO_IP  = 3;
    
    /**
     * Values index TRANSPORT_TYPE_NAMES, so 4 reads DANTE_V3_IP; a new type needs a name at its
     * own index.
     */
    public static final int TRANSPORT_DANTE_V3_IP         = 4;
    
    public static final String[] TRANSPORT_TYPE_NAMES =
    {
        "UNDEFINED",
        "DANTE_IP",
        "RTP_IP",
        "DANTE_RTP_VIDEO",
        "DANTE_V3_IP"
    };
}
