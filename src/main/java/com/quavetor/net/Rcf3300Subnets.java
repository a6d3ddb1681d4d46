package com.quavetor.net;

import java.text.ParseException;

public final class Rcf3300Subnets
{
    /** IANA Reserved IPv4 prefix (RFC 3330) */
    public static Subnet THIS_NETWORK       = null;
    /** IANA Reserved IPv4 prefix (RFC 3330) */
    public static Subnet LOCALHOST          = null;
    /** IANA Reserved IPv4 prefix (RFC 3330) */
    public static Subnet MULTICAST          = null;
    
    /**
     * A ParseException is only printed: any field not yet assigned stays null and loading the
     * class still succeeds.
     */
    static
    {
        try
        {
            // IANA Reserved IPv4 prefix (RFC 3330)
            THIS_NETWORK          = new Subnet("0.0.0.0/8");
            LOCALHOST             = new Subnet("127.0.0.0/8");
            MULTICAST             = new Subnet("224.0.0.0/4");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
    }
}
