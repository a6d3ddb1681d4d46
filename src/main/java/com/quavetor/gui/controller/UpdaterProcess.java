/*
 * Builds a custom-scheme launch URL for an external updater app and asks the platform to open it.
 * Failures are shown through the application's error display and reported as a false return.
 * Arguments are key=value pairs with encoded values, joined by '&' after a '?'.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.urlencode.URLEncode;
import com.quavetor.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class UpdaterProcess {
	
	public final static String APPLICATION_NAME = "Dante Updater";
	
	private ControllerApplication mApplication;
	
	UpdaterProcess(ControllerApplication application) {
		mApplication = application;
	}
	
	/**
	 * Passes null for every connection detail, so only the interface and language arguments can be
	 * added.
	 */
	boolean start(String interfaceName) {
		return start(interfaceName, null, null, null, null);
	}
	
	boolean start(String interfaceName, String ddmAddress, String ddmPort,
			String domainName, String userName) {
		StringBuilder launchUrl = new StringBuilder();
		launchUrl.append("danteupdater:default");
		
		try {
			ArrayList<String> queryStringArgs = new ArrayList<String>();
			// host and port are added only as a pair, and domain and user are dropped unless both
			// are present.
			if (ddmAddress != null && ddmPort != null) {
				queryStringArgs.add(generateQueryStringArg("host", ddmAddress));
				queryStringArgs.add(generateQueryStringArg("port", ddmPort));
				if (domainName != null)
					queryStringArgs.add(generateQueryStringArg("domain", domainName));
				if (userName != null)
					queryStringArgs.add(generateQueryStringArg("user", userName));
			}
			
			if (interfaceName != null)
				queryStringArgs.add(generateQueryStringArg("set-interface", interfaceName));
			
			String language = mApplication.getControllerConfig().getLanguage();
			if (language != null) {
				queryStringArgs.add(generateQueryStringArg("set-language", language));
			} else {
				queryStringArgs.add(generateQueryStringArg("set-language", "-")); // Tell Updater to use default (OS) language choice
			}
			
			// With interface eth0, no connection details and language fr, the URL ends in
			// ?set-interface=eth0&set-language=fr.
			if (!queryStringArgs.isEmpty()) {
				launchUrl.append("?");
				launchUrl.append(queryStringArgs.stream().collect(Collectors.joining("&")));
			}
		} catch (UnsupportedEncodingException ex) {
			// An encoding failure stops the method before anything is logged or launched.
			mApplication.showError(ex.toString());
			return false;
		}
		
		mApplication.getDebugLog().log(Log.NOTICE, null, "Launching " + launchUrl.toString());
		
		try {
			mApplication.getPlatform().openCustomSchemeUrl(launchUrl.toString());
			return true;
		} catch (Exception ex) {
			String msg = "Unable to start " + APPLICATION_NAME;
			mApplication.showError(msg);
			return false;
		}
	}
	
	private String generateQueryStringArg(String key, String value)
			throws UnsupportedEncodingException {
		return String.format("%s=%s", key, URLEncode.encodeURIComponent(value));
	}
	
}
