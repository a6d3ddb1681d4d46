/*
 * Hosts a browser view for the current device's web page. It re-checks the device on setDevice and
 * after every querier query. mLoadedUuid records which page is shown, and each load or unload
 * notifies observers so they can read shouldShowTab. Language and theme changes rebuild the URL
 * and reload the existing view in place.
 */
package com.quavetor.gui.controller;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.controller.plugins.WebView;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.themes.ThemeSelector;
import com.quavetor.gui.util.ObservablePane;
import com.quavetor.util.Log;
import com.teamdev.jxbrowser.engine.Engine;

import java.awt.BorderLayout;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Supplier;

public class WebPane extends ObservablePane implements GraphQlQueryListener, ILocalisable, ThemeDesignUpdater
{
	private static final long serialVersionUID = 1L;
	private WebView mBrowserView;
	private GraphQlDeviceQuerier mQuerier;
	private WebpageLoader mLoader;
	private IDevice mDevice;
	/**
	 * Present exactly while mBrowserView is added to this pane, and holds the uuid in the form
	 * passed to the loader.
	 */
	private Optional<String> mLoadedUuid = Optional.empty();
	/**
	 * Used until localise supplies a bundle.
	 */
	private String mLanguageCode = "en";
	private String mTheme;
	private String mBasePageUrl;
	/**
	 * Read on every query, so the answer can change between devices.
	 */
	private Supplier<Boolean> mDeviceHasSupport;

	public WebPane(Log log, Supplier<Engine> engineSupplier, GraphQlDeviceQuerier q, String pageUrl,
			Supplier<Boolean> deviceHasSupport)
	{
		this(new WebpageLoader(log, engineSupplier), q, pageUrl, deviceHasSupport);
	}

	WebPane(WebpageLoader l, GraphQlDeviceQuerier q, String pageUrl, Supplier<Boolean> deviceHasSupport)
	{
		mLoader = l;
		mQuerier = q;
		mTheme = ThemeSelector.getSelectedTheme();

		mBasePageUrl = pageUrl;
		mDeviceHasSupport = deviceHasSupport;

		// The querier calls queryPerformed after each query, which re-runs the device check.
		ThemeObserver.attach(this);
		mQuerier.addQueryListener(this);
		setLayout(new BorderLayout());		
	}

	public void setDevice(IDevice device)
	{
		mDevice = device;
		if (device == null)
			unload();
		else
			queryDevice();
	}

	private void queryDevice()
	{
		String uuid = DeviceUtils.getUuid(mDevice);
		String domainId = mQuerier.getActiveDomainId();
		String graphQlUri = mQuerier.getGraphQlUriStr();

		// If any of the three values is missing, no page can be built and the view is dropped.
		if (domainId == null || uuid == null || graphQlUri == null)
			unload();
		else
		{
			// For a managed querier the dashes are stripped, e.g. "12-ab" becomes "12ab", and that
			// stripped form is what load compares and stores.
			if (mQuerier.isManaged())
				uuid = uuid.replace("-", "");

			if (mDeviceHasSupport.get())
				load(graphQlUri, mQuerier.getGraphQlApiKey(), domainId, uuid);
			else
				unload();
		}
	}

	public boolean shouldShowTab()
	{
		return mLoadedUuid.isPresent();		
	}

	private void load(String graphQlUri, String apiKey, String domainId, String uuid)
	{
		// Only the uuid is compared, so repeated queries for the same device keep the current
		// view.
		if (mLoadedUuid.equals(Optional.of(uuid)))
			return;

		// When switching devices, the old view is detached and unloaded before the new one is
		// created.
		if (mLoadedUuid.isPresent())
			removeBrowserView();

		mBrowserView = mLoader.load(mBasePageUrl, graphQlUri, apiKey, domainId, uuid, mLanguageCode, mTheme);
		add(mBrowserView, BorderLayout.CENTER);

		mLoadedUuid = Optional.of(uuid);
		notifyObservers(null);
	}

	private void unload()
	{
		// Already unloaded, so observers are not notified again.
		if (!mLoadedUuid.isPresent())
			return;

		removeBrowserView();
		mLoadedUuid = Optional.empty();
		notifyObservers(null);
	}

	private void removeBrowserView()
	{
		remove(mBrowserView);
		mBrowserView.unload();
	}

	private void reload()
	{
		// With no view, nothing is reloaded; the stored language and theme are used by the next
		// load.
		if (mLoadedUuid.isPresent())
		{
			// Built as WebpageLoader.load builds it. Querier values are re-read and the existing view
			// is reused.
			String url = WebpageLoader.pageUrl(mBasePageUrl, mQuerier.getGraphQlUriStr(), mQuerier.getGraphQlApiKey(),
					mQuerier.getActiveDomainId(), mLoadedUuid.get(), mLanguageCode, mTheme);
			mBrowserView.reloadUrl(url);
		}
	}

	@Override
	public void queryPerformed()
	{
		queryDevice();
	}

	@Override
	public void localise(ResourceBundle bundle)
	{
		// Only the language part is kept, e.g. locale fr_CA gives "fr".
		mLanguageCode = bundle.getLocale().getLanguage();
		reload();
	}

	@Override
	public void updateThemeDesign()
	{
		mTheme = ThemeSelector.getSelectedTheme();
		reload();
	}
	
}
