package com.quavetor.dante.logic;

import com.quavetor.app.IApplication;
import com.quavetor.health.DefaultIssues;
import com.quavetor.util.Version;

import java.util.Random;
import java.util.ResourceBundle;

/**
 * Application services the logic layer uses: configuration, randomness, issue tracking, shipped
 * and available component versions, error display and localized text.
 */
public interface ILogicApplication extends IApplication
{
	public ILogicConfig getConfig();

	public Random getRandom();
	
	public DefaultIssues getDefaultIssues();

	/**
	 * Returns the version of conmon shipped with dante controller.
	 */
	public Version getShippedConmonVersion();
	
	/**
	 * Returns the version of discovery shipped with dante controller.
	 */
	public Version getShippedDiscoveryVersion();
	
	/**
	 * Returns the available version of discovery on the host system.
	 */
	public Version getAvailableDiscoveryVersion();

	public void showError(String string);
	
	public ResourceBundle getLocalizationBundle();
}
