package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the browser engine's page navigation of one browser. A load returns at once; the
 * page is fetched and shown later, and then the observer of FrameLoadFinished is told on the
 * event dispatch thread.
 */
public final class Navigation
{
    Navigation(Browser browser)
    {
        mBrowser = browser;
    }

    /**
     * Asks the StartNavigationCallback, if one is set, and loads the url unless it answers ignore.
     */
    public void loadUrl(String url)
    {
        StartNavigationCallback callback = (StartNavigationCallback) mCallbacks.get(StartNavigationCallback.class);
        if (callback != null && callback.on(() -> url) == StartNavigationCallback.Response.ignore())
        {
            return;
        }
        mBrowser.load(url, null);
    }

    public void loadHtml(String html)
    {
        mBrowser.load(null, html);
    }

    // A load that has not been shown yet is dropped.
    public void stop()
    {
        mBrowser.stop();
    }

    public <C> void set(Class<C> type, C callback)
    {
        mCallbacks.put(type, callback);
    }

    public void remove(Class<?> type)
    {
        mCallbacks.remove(type);
    }

    // One observer per event class: a later one replaces the earlier.
    public <E> void on(Class<E> type, Observer<E> observer)
    {
        mObservers.put(type, observer);
    }

    @SuppressWarnings("unchecked")
    <E> void fire(E event)
    {
        Observer<E> observer = (Observer<E>) mObservers.get(event.getClass());
        if (observer != null)
        {
            observer.on(event);
        }
    }

    private final Browser mBrowser;
    private final Map<Class<?>, Object> mCallbacks = new ConcurrentHashMap<>();
    private final Map<Class<?>, Observer<?>> mObservers = new ConcurrentHashMap<>();
}
