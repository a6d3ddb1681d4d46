/*
 * Runs WebView and PluginPane against a real off-screen JxBrowser engine whose http scheme is
 * intercepted, so each request is answered locally and its URL recorded. Loads are started on the
 * Swing event thread with invokeAndWait. Because a page finishes loading later, each test waits on
 * a latch that a change listener counts down once mState reaches STATE_LOADED. onEventThread reads
 * view state on the event thread, and the engine is closed after each test.
 */
package com.quavetor.gui.controller.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.util.Log;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.HttpStatus;
import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WebViewTest
{
    /**
     * The page's title, Mixer, is what the plugin pane should show once loading is done.
     */
    private static final String PAGE = "<html><head><title>Mixer</title></head><body><p>Gain</p></body></html>";

    // Answers every http request with PAGE, as the application's own scheme handler answers its pages.
    private final List<String> mRequested = new CopyOnWriteArrayList<>();
    /**
     * JUnit makes a new test instance for each test, so each test gets its own engine, which
     * closeEngine then closes.
     */
    private final Engine mEngine = Engine.newInstance(EngineOptions.newBuilder(RenderingMode.OFF_SCREEN)
        .addScheme(Scheme.HTTP, params ->
        {
            mRequested.add(params.urlRequest().url());
            UrlRequestJob job = params.newUrlRequestJob(UrlRequestJob.Options.newBuilder(HttpStatus.OK)
                .addHttpHeader(HttpHeader.of("Content-Type", "text/html")).build());
            job.write(PAGE.getBytes(StandardCharsets.UTF_8));
            job.complete();
            // Intercepting with the finished job makes the engine use this response instead of
            // going to the network.
            return InterceptUrlRequestCallback.Response.intercept(job);
        })
        .build());

    @AfterEach
    void closeEngine()
    {
        mEngine.close();
    }

    @Test
    void pluginTitleIsPlaceholderUntilItsPageHasLoaded() throws Exception
    {
        PluginPane pane = new PluginPane(new Log(0), 8123, 8124, () -> mEngine);
        CountDownLatch loaded = new CountDownLatch(1);
        List<String> titles = new ArrayList<>();
        // Every change records the current title, so the list shows the placeholder first and then
        // the page title.
        pane.addChangeListener(e ->
        {
            titles.add(pane.getTitle());
            if (pane.mState == WebView.STATE_LOADED)
            {
                loaded.countDown();
            }
        });

        SwingUtilities.invokeAndWait(() -> pane.setPluginParameters("mixer", "Stage Box"));

        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        assertEquals(List.of("http://localhost:8123/mixer"), mRequested);
        assertEquals(List.of("Plugin Loading...", "Mixer"), onEventThread(() -> titles));
    }

    @Test
    void malformedUrlCreatesNoBrowser() throws Exception
    {
        WebView view = new WebView(new Log(0), () -> mEngine);

        // The space in the host makes the URL invalid, so no browser is made, no component is
        // added, the state stays idle and no request reaches the scheme.
        SwingUtilities.invokeAndWait(() -> view.load("http://local host/x"));

        assertEquals(WebView.STATE_IDLE, view.mState);
        assertEquals(0, view.getComponentCount());
        assertTrue(mRequested.isEmpty());
    }

    @Test
    void secondLoadClosesTheFirstBrowserAndShowsOnlyTheNewPage() throws Exception
    {
        WebView view = new WebView(new Log(0), () -> mEngine);
        CountDownLatch firstLoaded = new CountDownLatch(1);
        // The listener counts both latches down on every loaded event, so this one, starting at 2,
        // reaches zero only when the second page has loaded.
        CountDownLatch secondLoaded = new CountDownLatch(2);
        view.addChangeListener(e ->
        {
            if (view.mState == WebView.STATE_LOADED)
            {
                firstLoaded.countDown();
                secondLoaded.countDown();
            }
        });

        SwingUtilities.invokeAndWait(() -> view.load("http://localhost/dc_web/tabs/hdmi_inputs.html"));
        assertTrue(firstLoaded.await(10, TimeUnit.SECONDS));
        // The first browser is kept so the test can check it was closed by the second load.
        Browser first = onEventThread(() -> view.mBrowser);
        SwingUtilities.invokeAndWait(() -> view.load("http://localhost/dc_web/tabs/hdmi_outputs.html"));
        assertTrue(secondLoaded.await(10, TimeUnit.SECONDS));

        assertTrue(first.isClosed());
        // Only one component remains after the second load, the new one.
        assertEquals(1, (int) onEventThread(view::getComponentCount));
    }

    /**
     * Runs the supplier on the event thread and blocks until it is done, passing the value back
     * through an AtomicReference.
     */
    private static <T> T onEventThread(Supplier<T> supplier) throws Exception
    {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> result.set(supplier.get()));
        return result.get();
    }
}
