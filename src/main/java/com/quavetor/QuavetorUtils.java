package com.quavetor;

import com.quavetor.app.IApplication;
import com.quavetor.controller.DdhController;
import com.quavetor.exception.QuavetorException;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class QuavetorUtils implements IQuavetorConstants {
	static {
		verifyEnums();
	}
	
	/**
	 * AUD_ERR_NOTSUPPORTED is thrown here as UnsupportedOperationException. Every other code is
	 * returned for the caller to throw.
	 */
	public static QuavetorException createException(int err, String msg) {
		if (err==AUD_ERR_NOTSUPPORTED) {
			throw new UnsupportedOperationException(msg);
		}
		final String errorString = getErrorString(err);
		return new QuavetorException(msg + ", errcode is " + errorString + "(0x" + Integer.toHexString(err) + ")" );
	}

	public static QuavetorException createQuavetorException(int err, String msg) {
		final String errorString = getErrorString(err);
		return new QuavetorException(msg + ", errcode is " + errorString + "(0x" + Integer.toHexString(err) + ")" );
	}
	
	
	public final static String getErrorString( int err ) {
		// Codes at or above the list size give "???". Code 54 (AUD_NUM_ERRORS) maps to null.
		if( err<sMapping.size() ) {
			return sMapping.get(err);
		}
		return "???";
	}
	
	/**
	 * Text for a domain handler error code, from the controller's resource bundle, as
	 * DdhController.getErrorString gives it.
	 */
	public final static String getDomainHandlerErrorString( int err ) {
		ResourceBundle bundle = null;
		try {
			bundle = ResourceBundle.getBundle("com.quavetor.controller.i18n");
		}
		catch (MissingResourceException e) {
			// DdhController's English fallbacks are used.
		}
		return DdhController.getErrorString(bundle, err);
	}
	
	private native static String nGetAudErrName(int err);
	
	public static void verifyEnums() {
		// Index n of sMapping must equal the native name of code n. A null entry must have a null
		// native name.
		for(int i = 0; i<sMapping.size();i++) {
			String mappedValue = sMapping.get(i);
			if (mappedValue==null) {
				assert(nGetAudErrName(i)==null);
			}
			else {
				assert(mappedValue.equals(nGetAudErrName(i)));
			}
		}
	}
	
	/**
	 * Retrieve the path to where per user settings for this app are stored on this platform / OS
	 * @param application the application
	 * @return a string representing the path
	 */
	public static final String getPerUserSettingsPath(IApplication application) {
		return application.getPlatform().getPerUserSettingPath();
	}
}
