/*
 * Builds a host identifier as hex text of "host:port" and passes Argo bootstrap JSON work to
 * native methods, which need their library loaded first.
 */
package com.quavetor;

public class ArgoMessageUtils {
	
	/**
	 * Each byte of the platform-charset string becomes unpadded hex: "a" and "1" give "a:1", bytes
	 * 0x61 0x3a 0x31, result "613a31".
	 */
	public static String getHostID(String host, String port) {
        String delimeter=":";
        String inputStr = host + delimeter + port;
        StringBuilder hexStr = new StringBuilder();
        byte[] bytes=inputStr.getBytes();
        for (byte b : bytes) {
            Integer i = (int)b;
            hexStr.append(Integer.toHexString(i));
        }
        return hexStr.toString();
    }

	public static String getArgoBootstrapAddHostJsonString( String hostId, String host, char port, int ttlSeconds, boolean useMTLS )
	{
		return nGetArgoBootstrapAddHostJsonString( hostId, host, port, ttlSeconds, useMTLS );
	}
	
	public static String getArgoBootstrapHostStatusId(String hostStatusString)
	{
		return nGetArgoBootstrapHostStatusId(hostStatusString);
	}
	
	private static native String nGetArgoBootstrapAddHostJsonString( String hostId, String host, char port, int ttlSeconds, boolean useMTLS );
	private static native String nGetArgoBootstrapHostStatusId(String hostStatusString);
}
