/*
 * Maps the integer encryption-scheme codes carried by channels to names and to brief display text.
 * getName and getNames read one name table indexed by code, while getBriefString asks the channel
 * for its scheme and picks wording by channel kind.
 */
package com.quavetor.router;

import com.quavetor.router.model.IChannel;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.util.ResourceBundleUtils;

import java.util.ResourceBundle;

public class EncryptionScheme {
	public static final int NONE        = 0;
	public static final int HDCP        = 1;
	public static final int AES_CTR256  = 2;
	
	/**
	 * Indexed by scheme code, so entry order must match the NONE, HDCP, AES_CTR256 values; for
	 * example getName(2) returns "AES_CTR256" and getName(3) returns "UNKNOWN".
	 */
	private static final String[] SCHEME_NAMES = new String[] {
			"NONE", "HDCP", "AES_CTR256"
	};
	
	public static int[] values = {
		NONE, HDCP, AES_CTR256
	};
		
	public static boolean isEncrypted(int scheme) {
		return scheme != NONE;
	}
	
	public static String getName(int scheme) {
		String result = null;
		
		if (scheme < SCHEME_NAMES.length) {
			result = SCHEME_NAMES[scheme];
		} else {
			result = "UNKNOWN";
		}
		
		return result;
	}
	
	/**
	 * Transmit channels get localized text from the bundle with one key per scheme; any other
	 * channel gets fixed English text describing what is available, so the bundle is read only on
	 * the ITxChannel path.
	 */
	public static String getBriefString(ResourceBundle bundle, IChannel channel) {
		String desc;
		
		int scheme = channel.getEncryptionScheme();
		if (channel instanceof ITxChannel) {
			
			if (scheme == NONE) {
				desc = ResourceBundleUtils.getString(bundle, "encryptionScheme.none.brief");
			} else if (scheme == HDCP) {
				desc = ResourceBundleUtils.getString(bundle, "encryptionScheme.hdcp.brief");
			} else if (scheme == AES_CTR256) {
				desc = ResourceBundleUtils.getString(bundle, "encryptionScheme.aes_ctr256.brief");
			} else {
				desc = ResourceBundleUtils.getString(bundle, "encryptionScheme.unknown.brief");
			} 
			
		} else {
			if (scheme == NONE) {
				desc = "Not supported";
			} else if (scheme == HDCP) {
				desc = "HDCP available";
			} else if (scheme == AES_CTR256) {
				desc = "AES CTR256 available";
			} else {
				desc = "Unrecognized scheme(s) available";
			}
		}
		
		return desc;
	}
	
	public static String[] getNames() {
		return SCHEME_NAMES;
	}
}
