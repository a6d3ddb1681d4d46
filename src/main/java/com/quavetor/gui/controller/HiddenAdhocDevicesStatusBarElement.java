/*
 * Status bar element that shows an icon, with a tooltip giving the count, when the device filter
 * is hiding devices outside a managed domain. It observes the domain handler and the unfiltered
 * device collection. It re-evaluates the icon on domain changes, device additions, removals and
 * replacements, and on localisation and theme changes.
 */
package com.quavetor.gui.controller;

import com.quavetor.controller.IControllerModel;
import com.quavetor.dante.FilteredDevices;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevices;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeIconsChanger;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.StatusBarElement;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class HiddenAdhocDevicesStatusBarElement extends StatusBarElement implements IObserver, ILocalisable, ThemeIconsChanger
{
	private static final long serialVersionUID = 1L;
	
	private ThemedImage mHiddenDevicesIcon;
	private IDanteDomainHandler mDomainHandler;
	private IDevices mUnfilteredLegacyFilteredDevices;
	private ResourceBundle mBundle;
	
	public HiddenAdhocDevicesStatusBarElement(ThemedImage hiddenDevicesIcon, IControllerModel controllerModel)
	{
		mHiddenDevicesIcon = hiddenDevicesIcon;
		mDomainHandler = controllerModel.getDomainHandler();

		// The icon is shown from construction until updateIcon first runs and decides whether it
		// belongs there.
		setIcon(ImageLibrary.getSafeThemedIcon(mHiddenDevicesIcon));
		mDomainHandler.addObserver(this);
		mUnfilteredLegacyFilteredDevices = controllerModel.getUnfilteredLegacyFilteredDevices();
		mUnfilteredLegacyFilteredDevices.addObserver(this);
	}
	
	/**
	 * In a managed domain the element is always blank. Otherwise the count comes from casting the
	 * collection to FilteredDevices, so the controller model must supply that type. For example, 3
	 * filtered devices shows the icon with the tooltip pattern formatted with 3, while 0 clears
	 * both icon and tooltip.
	 */
	void updateIcon()
	{
		if (mDomainHandler.getActiveUuid().isManagedDomain())
		{
			setIcon(null);
			setToolTipText(null);
		}
		else
		{
			int numHiddenDevices = ((FilteredDevices)mUnfilteredLegacyFilteredDevices).numFilteredDevices();
			if (numHiddenDevices > 0)
			{
				setIcon(ImageLibrary.getSafeThemedIcon(mHiddenDevicesIcon));
				setToolTipText(MessageFormat.format(ResourceBundleUtils.getString(mBundle, "controllerFrame.statusBar.hiddenDevices.tooltip"), numHiddenDevices));
			}
			else
			{					
				setIcon(null);
				setToolTipText(null);
			}
		}
	}
	
	@Override
	public void update(IObservable o, Object arg)
	{
		if (o instanceof IDanteDomainHandler)
		{
			updateIcon();
		}
		
		if (o instanceof IDevices)
		{
			// Only added, removed and replaced updates can change the filtered count; other update
			// types are ignored.
			IDevices.Update update = (IDevices.Update) arg;
			String type = update.getType();		
			if (type == "added" ||
				type == "removed" ||
				type == "replaced")
					{
						updateIcon();
					}
		}		
	}
	
	@Override
	public void localise(ResourceBundle bundle)
	{
		// The bundle is stored before refreshing because the tooltip pattern is read from it.
		mBundle = bundle;
		updateIcon();
	}
	
	@Override
	public void setIcons(ImageLibrary imageLibrary)
	{
		// The library argument is not used; re-running updateIcon looks up the themed image again
		// for the current theme.
		updateIcon();
	}
}
