package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.browser.Browser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the embedded browser engine. Starting it always succeeds: there are no renderer
 * binaries to unpack and no licence key is checked. Each browser it makes shows pages in plain
 * Swing and asks the request interceptors of the options for the urls of their schemes.
 */
public final class Engine
{
    public static Engine newInstance(EngineOptions options)
    {
        return new Engine(options);
    }

    private Engine(EngineOptions options)
    {
        mOptions = options;
    }

    public synchronized Browser newBrowser()
    {
        Browser browser = new Browser(mOptions.interceptors());
        mBrowsers.add(browser);
        return browser;
    }

    public Network network()
    {
        return mNetwork;
    }

    public synchronized void close()
    {
        for (Browser browser : mBrowsers)
        {
            browser.close();
        }
        mBrowsers.clear();
    }

    private final EngineOptions mOptions;
    private final Network mNetwork = new Network();
    private final List<Browser> mBrowsers = new ArrayList<>();
}
