package com.quavetor;

import com.quavetor.app.IApplication;
import com.quavetor.exception.QuavetorException;
import com.quavetor.util.ResourceBundleUtils;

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
	 * Text for a domain handler error code, from the controller's resource bundle, with the same
	 * codes and English fallbacks as DdhController.getErrorString. Unlisted codes give the
	 * unknown-error text.
	 */
	public final static String getDomainHandlerErrorString( int err ) {
		ResourceBundle bundle = null;
		try {
			bundle = ResourceBundle.getBundle("com.quavetor.controller.i18n");
		}
		catch (MissingResourceException e) {
			// The fallbacks below are used.
		}
		switch (err) {
			case 11:
				return ResourceBundleUtils.getString(bundle, "domainHandler.errors.notFound", "Resolver Error: Unable to resolve Domain Manager address");
			case 4:
				return ResourceBundleUtils.getString(bundle, "domainHandler.errors.invalidData", "Invalid Data: Check Domain Manager Address");
			case 25:
				return ResourceBundleUtils.getString(bundle, "domainHandler.errors.connRefused", "Connection Refused: Incorrect Domain Manager address or it may not be running");
			case 14:
				return ResourceBundleUtils.getString(bundle, "domainHandler.errors.policy", "Policy Error: Check username or password");
			case 16:
				return ResourceBundleUtils.getString(bundle, "domainHandler.errors.connaborted");
			case 42:
				return ResourceBundleUtils.getString(bundle, "domainHandler.errors.notConnected", "Unable to connect: Check Domain Manager");
			default:
				return ResourceBundleUtils.getString(bundle, "domainHandler.errors.unknown", "Unknown Error");
		}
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
