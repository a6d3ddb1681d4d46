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

/**
 * Hosts the video config page for one device. A tab should be shown only while a page is loaded,
 * and observers are notified on every load and unload.
 */
public class VideoConfigPane extends ObservablePane
        implements GraphQlQueryListener, ILocalisable, ThemeDesignUpdater {
    
    private static final long serialVersionUID = 1L;
    
    /** URL to the video config SPA. */
    public static final String PAGE_URL =  "http://localhost/dc_web/tabs/video_config.html";
    
    private WebView mBrowserView;
    private GraphQlDeviceQuerier mQuerier;
    private WebpageLoader mLoader;
    private IDevice mDevice;
    /**
     * Empty means no browser view is attached. Present means mBrowserView is in the pane and shows
     * the page for this uuid, in the form passed to load.
     */
    private Optional<String> mLoadedUuid = Optional.empty();
    private String mLanguageCode = "en";
    private String mTheme;
    
    /** Creates a pane to host and manage the video config SPA for a specific device.
     * 
     * @param queryLog The Log passed to the web page loader.
     * @param engine A reference to the common JXBrowser engine, in the form of a supplier.
     * @param querier A querier to obtain GraphQL resources from.
     */
    public VideoConfigPane(Log queryLog,
            Supplier<Engine> engine,
            GraphQlDeviceQuerier querier) {
        this(new WebpageLoader(queryLog, engine), querier);
    }
    
    /** Package-private constructor.
     * 
     * @param loader An object to load web pages.
     * @param querier A querier to obtain GraphQL resources from.
     */
    VideoConfigPane(WebpageLoader loader, GraphQlDeviceQuerier querier) {
        mLoader = loader;
        mQuerier = querier;
        // Read before any load so the first page uses the current theme.
        mTheme = ThemeSelector.getSelectedTheme();
        
        ThemeObserver.attach(this);
        // From here on, every query update calls queryDevice again.
        mQuerier.addQueryListener(this);
        setLayout(new BorderLayout());
    }

    /** Configures the pane to apply to a particular device.
     * This will trigger loading (or unloading) of the appropriate web content.
     * 
     * @param device The device to care about.
     */
    public void setDevice(IDevice device) {
        this.mDevice = device;
        if (mDevice == null) {
            unload();
        } else {
            queryDevice();
        }
    }
    
    /** Called on query updates; (re)loads the web content if necessary. */
    private void queryDevice() {
        String uuid = DeviceUtils.getUuid(mDevice);
        String domain = mQuerier.getActiveDomainId();
        String uri = mQuerier.getGraphQlUriStr();

        // If any value is missing, the page is hidden rather than loaded with partial parameters.
        if (domain == null || uuid == null || uri == null) {
            unload();
            return;
        }

        // For example "12ab-34cd" becomes "12ab34cd". This stripped form is what load compares, so
        // a mode change yields a different key and a new load.
        if (mQuerier.isManaged()) {
            // Managed mode uses the uuid without dashes
            uuid = uuid.replace("-", "");
        }

        if (mQuerier.deviceSupportsVideoConfig()) {
            load(uri, mQuerier.getGraphQlApiKey(), domain, uuid);
        } else {
            unload();
        }
    }

    /** Returns true if the browser view is being, should be, shown,
     * false if it must be hidden.
     */
    public boolean shouldShowTab() {
        return mLoadedUuid.isPresent();
    }
    
    /** Loads or reloads the SPA, based on the supplied parameters.
     * Will not actually load if the UUID does not differ from the current one.
     * 
     * @param graphQlUri URI parameter.
     * @param apiKey API key parameter.
     * @param domainId Domain ID parameter.
     * @param uuid UUID of the device.
     */
    private void load(String graphQlUri, String apiKey, String domainId, String uuid) {
        // Only a different uuid causes a new load. A changed URI, key or domain for the same uuid
        // leaves the page as it is.
        if (mLoadedUuid.equals(Optional.of(uuid))) {
            return;
        }
        
        if (mLoadedUuid.isPresent()) {
            remove(mBrowserView);
            mBrowserView.unload();
        }
        
        mBrowserView = mLoader
                .load(PAGE_URL, graphQlUri, apiKey, domainId, uuid, mLanguageCode, mTheme);
        
        add(mBrowserView, BorderLayout.CENTER);
        // Set before notifying, so observers calling shouldShowTab already see the new state.
        mLoadedUuid = Optional.of(uuid);
        notifyObservers(null);
    }
    
    /** Closes the SPA and browser view. */
    private void unload() {
        // Repeated unloads do nothing, and mBrowserView is never touched when no page was loaded.
        if (!mLoadedUuid.isPresent()) {
            return;
        }
        
        remove(mBrowserView);
        mBrowserView.unload();
        mLoadedUuid = Optional.empty();
        notifyObservers(null);
    }
    
    /** Reloads the SPA to reflect the current URI parameters, etc. */
    private void reload() {
        // Locale or theme changes made before any load are only stored and picked up by the next
        // load.
        if (!mLoadedUuid.isPresent()) {
            return;
        }
        
        // Uses the querier's current values, but the uuid stored at load time.
        String url = WebpageLoader.pageUrl(PAGE_URL, mQuerier.getGraphQlUriStr(), mQuerier.getGraphQlApiKey(),
                mQuerier.getActiveDomainId(), mLoadedUuid.get(), mLanguageCode, mTheme);
        
        mBrowserView.reloadUrl(url);
    }
    
    @Override
    public void queryPerformed() {
        queryDevice();
    }

    @Override
    public void localise(ResourceBundle bundle) {
        // Only the language part is kept; for example a French Canadian locale gives "fr".
        mLanguageCode  = bundle.getLocale().getLanguage();
        reload();
    }

    @Override
    public void updateThemeDesign() {
        mTheme = ThemeSelector.getSelectedTheme();
        reload();
    }
}
