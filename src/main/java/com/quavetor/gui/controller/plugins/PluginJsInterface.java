/*
 * Declares the calls a page script can make into Java: logging, an init handshake, the device
 * name, the websocket port, the current theme and language, and registration of callbacks for
 * theme and language changes.
 */
package com.quavetor.gui.controller.plugins;

import com.teamdev.jxbrowser.js.JsAccessible;
import com.teamdev.jxbrowser.js.JsFunction;
import com.teamdev.jxbrowser.js.JsObject;

public interface PluginJsInterface
{
	@JsAccessible
	void log(String s);
	@JsAccessible
	String init(JsObject initString);
	@JsAccessible
	String getDeviceName();
	@JsAccessible
	int getWebsocketPort();
	@JsAccessible
	String getTheme();
	@JsAccessible
	String getLanguage();
	@JsAccessible
	void onThemeChanged(JsFunction changeCallback);
	@JsAccessible
	void onLanguageChanged(JsFunction changeCallback);
	
	
}
