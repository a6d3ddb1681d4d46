/*
 * Pairs a hostname with an integer port. It parses either one "host:port" string or separate host
 * and port strings, and returns null instead of throwing when the input cannot be parsed.
 */
package com.quavetor.net;

public class HostnamePortAddress 
{
    private String mHostname;
    private int mPort;
    
    public static HostnamePortAddress parse(String str)
    {
        try {
            if (str == null) {
                return null;
            }
            // Splitting happens on every colon, so exactly one colon is required: "db:5432"
            // parses, while "::1:80" yields more than two tokens and gives null.
            String[] tokens = str.split(":");
            if (tokens == null || tokens.length != 2) {
                return null;
            }
            String hostname = tokens[0];
            int port = Integer.parseInt(tokens[1]);
            return new HostnamePortAddress(hostname, port);
        }
        catch (Exception e) {
            // Any exception, such as NumberFormatException for "db:http", also gives null.
            return null;
        }
    }

    /**
     * Same contract as parse("host:port"): null for a port that is not an int, with no range
     * check.
     */
    public static HostnamePortAddress parse(String hostname, String port)
    {
        try {
            // The hostname is stored as given, even if null; a null port makes parseInt throw
            // NumberFormatException, so the result is null.
            return new HostnamePortAddress(hostname, Integer.parseInt(port));
        }
        catch (NumberFormatException e) {
            return null;
        }
    }

    public HostnamePortAddress(String hostname, int port)
    {
        mHostname = hostname;
        mPort = port;
    }
    
    public String getHostname()
    {
        return mHostname;
    }
    
    public int getPort()
    {
        return mPort;
    }
    
    public String toString()
    {
        return mHostname + ":" + mPort;
    }
    
}
