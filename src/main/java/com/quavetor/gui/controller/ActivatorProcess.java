/*
 * Launches the activator application by opening a custom-scheme URL through the application's
 * platform layer, passing the network interface and the configured language as URL-encoded query
 * arguments. start shows an error and returns false if encoding or opening fails, and returns true
 * once the URL has been handed to the platform.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.ControllerApplication;
import com.quavetor.urlencode.URLEncode;
import com.quavetor.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class ActivatorProcess {
    public static final String APPLICATION_NAME = "Dante Activator";

    private ControllerApplication mApplication;

    ActivatorProcess(ControllerApplication application) {
        this.mApplication = application;
    }

    boolean start(String interfaceName) {
        StringBuilder launchUrl = new StringBuilder();
        launchUrl.append("danteactivator:default");
        try {
            ArrayList<String> queryStringArgs = new ArrayList<>();
            // The interface is optional; with interface eth0 and language en, the base URL gets
            // ?set-interface=eth0&set-language=en appended.
            if (interfaceName != null) {
                queryStringArgs.add(generateQueryStringArg("set-interface", interfaceName));
            }
            String language = mApplication.getControllerConfig().getLanguage();
            if (language != null) {
                queryStringArgs.add(generateQueryStringArg("set-language", language));
            } else {
                queryStringArgs.add(generateQueryStringArg("set-language", "-"));
            }
            if (!queryStringArgs.isEmpty()) {
                launchUrl.append("?");
                launchUrl.append(queryStringArgs.stream().collect(Collectors.joining("&")));
            }
        } catch (UnsupportedEncodingException ex) {
            mApplication.showError(ex.toString());
            return false;
        }

        // Logged before the open attempt, so the URL appears in the debug log even when launching
        // fails.
        mApplication.getDebugLog().log(Log.NOTICE, null, "Launching " + launchUrl.toString());

        try {
            mApplication.getPlatform().openCustomSchemeUrl(launchUrl.toString());
        } catch (Exception e) {
            String msg = "Unable to start Dante Activator";
            mApplication.showError(msg);
            return false;
        }
        return true;
    }

    private String generateQueryStringArg(String key, String value) throws UnsupportedEncodingException {
        // Only the value is percent-encoded; the key is inserted exactly as written.
        return String.format("%s=%s", key, URLEncode.encodeURIComponent(value));
    }

}
