/*
 * Hosts a JxBrowser browser inside a Swing panel and tracks it through idle, loading and loaded
 * states, reporting each change to ChangeListeners. load builds a new browser and view on a
 * SwingWorker thread. Then, in done on the event thread, it tears down any earlier browser,
 * installs the new one, attaches the navigation filter and subscriptions in configureBrowser, and
 * starts the url; the main frame's load finish later moves the state to loaded. The in-flight
 * worker sits in mCurrentWorker, so a later load or unload cancels it. The dev tools, console and
 * external navigation flags are read only in configureBrowser, so they must be set before load.
 */
package com.quavetor.gui.controller.plugins;

import com.quavetor.util.IDisposable;
import com.quavetor.util.Log;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.event.ConsoleMessageReceived;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.event.Subscription;
import com.teamdev.jxbrowser.js.ConsoleMessage;
import com.teamdev.jxbrowser.navigation.callback.StartNavigationCallback;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.BorderLayout;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class WebView extends JPanel implements Log.ISource, IDisposable
{
    private static final long serialVersionUID = 1L;
    
    // Constructors.
    // -------------------------------------------------------------------------
    
    public WebView(Log log, Supplier<Engine> engineSupplier)
    {
        mLog = log;
        mEngineSupplier = engineSupplier;
        
        setLayout(new BorderLayout());
        
        // The state is still idle here, so this only clears the worker slot and base url; no
        // browser exists yet to close.
        unload();
    }

    // Public methods.
    // -------------------------------------------------------------------------
    
    public String getTitle()
    {
        String title = null;

        if (mBrowser != null)
        {
            title = mBrowser.title();
        }
        
        return title;
    }
    
    public boolean isDevToolsEnabled()
    {
        return mDevToolsEnabled;
    }

    public void setDevToolsEnabled(boolean value)
    {
        mDevToolsEnabled = value;
    }

    public boolean isConsoleDebuggingEnabled()
    {
        return mConsoleDebuggingEnabled;
    }

    public void setConsoleDebuggingEnabled(boolean value)
    {
        mConsoleDebuggingEnabled = value;
    }
    
    public void setAllowExternalNavigation(boolean value)
    {
        mAllowExternalNavigation = value;
    }

    public void load(String url)
    {
        // Cancelling the pending worker makes its done take the cancelled branch and close the
        // browser it built, so only the newest load installs a browser.
        SwingWorker<Void, Void> worker = mCurrentWorker.getAndSet(null);
        if (worker != null)
        {
            worker.cancel(true);
            worker = null;
        }
        
        String baseUrl;
        try
        {
            baseUrl = getBaseUrl(url);
        }
        catch (MalformedURLException e)
        {
            mLog.log(Log.ERROR, this, "Url was malformed: " + url);
            return;
        }
        
        worker = new SwingWorker<Void, Void>()
        {
            // Volatile because it is written on the worker thread and read in done on the event
            // thread, including the cancelled path where get is never called.
            private volatile Browser newBrowser;
            private BrowserView newBrowserView;
            
            @Override
            protected Void doInBackground() throws Exception
            {
                newBrowser = mEngineSupplier.get().newBrowser();
                newBrowserView = BrowserView.newInstance(newBrowser);
                // A cancel arriving while the browser was being built closes it here, since done
                // may never install it.
                if (isCancelled())
                {
                    newBrowser.close();
                }
                
                return null;
            }
            
            @Override
            protected void done()
            {
                try
                {
                    if (!isCancelled())
                    {
                        // The slot is cleared so a later unload won't cancel this finished worker.
                        // get rethrows a failure from doInBackground as ExecutionException,
                        // skipping the swap and landing in the catch.
                        mCurrentWorker.set(null);
                        get();
                        // Tears down a browser left by an earlier finished load.
                        unload();
                        // mBaseUrl must be set before configureBrowser because the navigation
                        // callback compares every request against it.
                        mBaseUrl = baseUrl;
                        mBrowser = newBrowser;
                        mBrowserView = newBrowserView;
                        configureBrowser();
                        
                        add(mBrowserView, java.awt.BorderLayout.CENTER);
                        
                        mBrowser.navigation().loadUrl(url);
                        
                        // Loading is set after loadUrl. The FrameLoadFinished handler later posts
                        // loaded to the event thread.
                        setState(STATE_LOADING);
                    }
                    else if (newBrowser != null && !newBrowser.isClosed())
                    {
                        // Covers a cancel that came after doInBackground's own check, which would
                        // otherwise leave the built browser open.
                        newBrowser.close();
                    }
                }
                catch (InterruptedException | ExecutionException e)
                {
                    e.printStackTrace();
                }
            }
        };
        
        // The worker is registered before execute so a load or unload right after this call can
        // still cancel it.
        mCurrentWorker.set(worker);
        worker.execute();
    }
    
    /**
     * Reuses the installed browser and moves the base url to the new url, so the navigation filter
     * then admits pages under the new location.
     */
    public void reloadUrl(String url)
    {
        if (mBrowser == null)
        {
            mLog.log(Log.WARNING, this, "Attempt to load url on before loading browser: " + url);
            return;
        }
        
        String baseUrl;
        try
        {
            baseUrl = getBaseUrl(url);
        }
        catch (MalformedURLException e)
        {
            mLog.log(Log.ERROR, this, "Url was malformed: " + url);
            return;
        }
        
        mBaseUrl = baseUrl;
        mBrowser.navigation().loadUrl(url);
    }
    
    public void unload()
    {
        SwingWorker<Void, Void> worker = mCurrentWorker.getAndSet(null);
        if (worker != null)
        {
            worker.cancel(true);
        }
        
        // A non-idle state implies a browser and view are installed, since loading is set only
        // after both are assigned.
        if (mState != STATE_IDLE)
        {
            // Listeners and the navigation callback come off first, so stopping and closing raise
            // no late events into this panel.
            unconfigureBrowser();
            
            mBrowser.navigation().stop();
            
            remove(mBrowserView);
            
            mBrowser.close();
            mBrowser = null;
            mBrowserView = null;
            
            setState(STATE_IDLE);
        }
        
        mBaseUrl = null;
    }
    
    // Protected methods.
    // -------------------------------------------------------------------------
    
    // Scheme, host, optional port and path of the url, without query or fragment.
    private String getBaseUrl(String fullUrl) throws MalformedURLException
    {
        URI uri;
        try
        {
            uri = URI.create(fullUrl);
        }
        catch (IllegalArgumentException e)
        {
            throw new MalformedURLException(e.getMessage());
        }
        return uri.getScheme() + "://" + (uri.getHost() != null ? uri.getHost() : "") + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + uri.getPath();
    }

    // True when the url starts with the base url and the match ends at a component boundary.
    private static boolean isUnderBaseUrl(String url, String baseUrl)
    {
        if (!url.startsWith(baseUrl))
        {
            return false;
        }
        // A base ending in a slash already sits on a boundary, so any longer url is inside it.
        if (url.length() == baseUrl.length() || baseUrl.endsWith("/"))
        {
            return true;
        }
        char next = url.charAt(baseUrl.length());
        return next == '/' || next == '?' || next == '#';
    }

    protected void configureBrowser()
    {
        if (!mAllowExternalNavigation)
        {
            // The filter is installed only when external navigation is off. Ignoring a navigation
            // drops it, so pages outside the base url never load.
            mBrowser.navigation().set(StartNavigationCallback.class, (params) -> 
            {
                if (!isUnderBaseUrl(params.url(), mBaseUrl))
                {
                    return StartNavigationCallback.Response.ignore();
                }

                return StartNavigationCallback.Response.start();
            });
        }
        
        mFrameLoadFinishedSubscription = mBrowser.navigation().on(FrameLoadFinished.class, (event) ->
        {
            // Only the main frame counts; subframe loads would otherwise mark the page loaded
            // early.
            if (event.frame().isMain())
            {
                SwingUtilities.invokeLater(() ->
                {
                    // The queued task can run after unload has cleared the view, so the null check
                    // skips updating a removed browser.
                    if (mBrowserView != null)
                    {
                        mLog.log(Log.DEBUG, this, "onFinishLoadingFrame: (thread=" + Thread.currentThread().threadId() + ",title='" + getTitle() + "')");
                        mBrowserView.repaint();
                        setState(STATE_LOADED);
                    }
                });
            }
        });

        if (isConsoleDebuggingEnabled())
        {
            mConsoleMessageSubscription = mBrowser.on(ConsoleMessageReceived.class, (event) ->
            {
                ConsoleMessage message = event.consoleMessage();
                // Message text is printed to standard output on the event thread, prefixed with
                // source and line number.
                SwingUtilities.invokeLater(() ->
                {
                    mLog.log(Log.DEBUG, this, "onMessage: (thread=" + Thread.currentThread().threadId() + ")");
                    System.out.println("jxbrowser: " + message.source() + ":" + message.lineNumber() + " " + message.message());
                });
            });
        }
        
        if (isDevToolsEnabled())
        {
            mBrowser.devTools().show();
        }
    }
    
    protected void unconfigureBrowser()
    {
        // Removing the callback is harmless when configureBrowser never set one because external
        // navigation was allowed.
        mBrowser.navigation().remove(StartNavigationCallback.class);
        if (mFrameLoadFinishedSubscription != null)
        {
            mFrameLoadFinishedSubscription.unsubscribe();
            mFrameLoadFinishedSubscription = null;
        }
        if (mConsoleMessageSubscription != null)
        {
            mConsoleMessageSubscription.unsubscribe();
            mConsoleMessageSubscription = null;
        }
    }

    // Change events.
    // -------------------------------------------------------------------------
    
    public void addChangeListener(ChangeListener l)
    {
        mListenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l)
    {
        mListenerList.remove(ChangeListener.class, l);
    }
    
    public ChangeListener[] getChangeListeners()
    {
        return mListenerList.getListeners(ChangeListener.class);
    }
    
    protected void setState(int state)
    {
        // Unknown values are ignored and repeated values are no-ops, so listeners hear only real
        // transitions.
        if (mState != state)
        {
            switch (state)
            {
            case STATE_IDLE:
            case STATE_LOADING:
            case STATE_LOADED:
                mState = state;
                break;
            default:
                return;
            }
            
            fireStateChanged(this);
        }
    }
    
    protected void fireStateChanged(Object source)
    {
        Object[] listeners = mListenerList.getListenerList();
        ChangeEvent e = null;
                
        // EventListenerList stores class and listener as adjacent pairs. Stepping by two from the
        // end notifies the most recently added listener first. One event object is created lazily
        // and shared by all listeners.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ChangeListener.class)
            {
                if (e == null)
                {
                    e = new ChangeEvent(source);
                }
                ((ChangeListener)listeners[i + 1]).stateChanged(e);
            }
        }
    }
    
    @Override
    public String getLogSourceName()
    {
        // Uses the runtime class, so subclasses log under their own name.
        return this.getClass().getSimpleName();
    }

    @Override
    public void dispose()
    {
        // Disposal is the same teardown as unload: it cancels the pending load and closes any
        // browser.
        unload();
    }

    // Data members.
    // -------------------------------------------------------------------------
    
    protected static final int STATE_IDLE = 0x00;
    /**
     * The state values are compared only for equality; setState accepts these three and no others.
     */
    protected static final int STATE_LOADING = 0x01;
    protected static final int STATE_LOADED = 0x04;

    protected Browser mBrowser;
    protected BrowserView mBrowserView;
    protected int mState = STATE_IDLE;
    protected Supplier<Engine> mEngineSupplier;
    protected EventListenerList mListenerList = new EventListenerList();
    protected Log mLog;
    
    /**
     * Holds the one load still in flight, or null once it finishes or is cancelled.
     */
    private AtomicReference<SwingWorker<Void, Void>> mCurrentWorker = new AtomicReference<>();
    private boolean mConsoleDebuggingEnabled;
    private boolean mDevToolsEnabled;
    /**
     * Null while unloaded. Read by the navigation filter from the browser's callback.
     */
    private String mBaseUrl;
    private boolean mAllowExternalNavigation = false;
    private Subscription mFrameLoadFinishedSubscription;
    private Subscription mConsoleMessageSubscription;
}
