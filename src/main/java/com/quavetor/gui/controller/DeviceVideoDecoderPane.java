/*
 * Embeds a device's video decoder page in a browser view when the device supports it. A new device
 * via setDevice, or any finished querier query, triggers queryDevice. queryDevice requires a
 * device id, an active domain, a GraphQL address and decoder support, and loads or removes the
 * page accordingly. Language and theme changes reload the current view with a rebuilt URL rather
 * than recreating it. Adding or removing the page notifies observers, which use shouldShowTab to
 * decide on the tab.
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

public class DeviceVideoDecoderPane extends ObservablePane
	implements GraphQlQueryListener, ILocalisable, ThemeDesignUpdater {

	private static final long serialVersionUID = 1L;

	public static final String PAGE_URL = "http://localhost/dc_web/tabs/video_decoder.html";

	private WebView mBrowserView;
	private GraphQlDeviceQuerier mQuerier;
	private WebpageLoader mLoader;

	private IDevice mDevice;
	/**
	 * Present exactly while a browser view sits in the pane, holding the id used for that page.
	 * mBrowserView is read only in that state.
	 */
	private Optional<String> mLoadedUuid = Optional.empty();
	private String mLanguageCode = "en";
	private String mTheme;

	public DeviceVideoDecoderPane(Log log, Supplier<Engine> engineSupplier,
		GraphQlDeviceQuerier deviceQuerier) {
		this(new WebpageLoader(log, engineSupplier), deviceQuerier);
	}

	/**
	 * Subscribes to theme and query updates at construction, before any device exists. reload
	 * skips updates while no page is loaded.
	 */
	DeviceVideoDecoderPane(WebpageLoader loader, GraphQlDeviceQuerier querier) {
		mLoader = loader;
		mQuerier = querier;
		mTheme = ThemeSelector.getSelectedTheme();

		ThemeObserver.attach(this);
		mQuerier.addQueryListener(this);
		setLayout(new BorderLayout());
	}

	public void setDevice(IDevice device) {
		mDevice = device;
		if (mDevice == null) {
			unload();
		} else {
			queryDevice();
		}
	}

	private void queryDevice() {
		String uuid = DeviceUtils.getUuid(mDevice);
		String domainId = mQuerier.getActiveDomainId();
		String grahQlUri = mQuerier.getGraphQlUriStr();
		if ((domainId == null) || (uuid == null) || (grahQlUri == null)) {
			unload();
			return;
		}
		// Managed querier ids are sent without hyphens, e.g. "9f-00-aa" becomes "9f00aa", and that
		// form is what gets stored and compared.
		if (mQuerier.isManaged()) {
			uuid = uuid.replace("-", "");
		}
		if (mQuerier.deviceSupportsVideoDecoder()) {
			load(grahQlUri, mQuerier.getGraphQlApiKey(), domainId, uuid);
		} else {
			unload();
		}
	}

	public boolean shouldShowTab() {
		return mLoadedUuid.isPresent();
	}

	private void load(String graphQlUri, String apiKey, String domainId, String uuid) {
		// Only the id decides whether to skip, so a domain or GraphQL address change for the same
		// device keeps the old page.
		if (mLoadedUuid.equals(Optional.of(uuid))) {
			// Already pointing to the same device, skip reloading the page.
			return;
		}
		// Tearing down the previous view first ensures only one view is placed in the center of
		// the layout.
		if (mLoadedUuid.isPresent()) {
			remove(mBrowserView);
			mBrowserView.unload();
		}
		mBrowserView = mLoader.load(PAGE_URL, graphQlUri, apiKey, domainId, uuid, mLanguageCode,
			mTheme);
		add(mBrowserView, BorderLayout.CENTER);
		mLoadedUuid = Optional.of(uuid);
		notifyObservers(null);
	}

	/**
	 * Returns early when nothing is loaded, so observers are notified only on a real removal.
	 */
	private void unload() {
		if (!mLoadedUuid.isPresent()) {
			return;
		}

		remove(mBrowserView);
		mBrowserView.unload();
		mLoadedUuid = Optional.empty();
		notifyObservers(null);
	}

	/**
	 * The URL is rebuilt from the querier's current values and the stored id; with no page loaded,
	 * nothing happens.
	 */
	private void reload() {
		if (mLoadedUuid.isPresent()) {
			String url = WebpageLoader.pageUrl(PAGE_URL, mQuerier.getGraphQlUriStr(), mQuerier.getGraphQlApiKey(),
				mQuerier.getActiveDomainId(), mLoadedUuid.get(), mLanguageCode, mTheme);

			mBrowserView.reloadUrl(url);
		}
	}

	/**
	 * Re-evaluates after each query, so a change in decoder support adds or removes the page.
	 */
	@Override
	public void queryPerformed() {
		queryDevice();
	}

	/**
	 * Stores just the language code of the locale, e.g. "es" from a Mexican Spanish locale.
	 */
	@Override
	public void localise(ResourceBundle resourceBundle) {
		mLanguageCode = resourceBundle.getLocale().getLanguage();
		reload();
	}

	@Override
	public void updateThemeDesign() {
		mTheme = ThemeSelector.getSelectedTheme();
		reload();
	}
}
