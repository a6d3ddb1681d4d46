/*
 * Checks BrowserEngine.interceptCallback, which answers HTTP requests with files from the folder
 * named by the dc.webpage.path system property. Each test gets a temporary folder with one page
 * under web/dc_web/tabs and a secret.html beside web, outside the served folder. One test loads
 * the page through a real engine and a WebView; the other calls the callback directly with
 * hand-made parameters.
 */
package com.quavetor.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.gui.controller.plugins.WebView;
import com.quavetor.util.Log;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BrowserEngineTest
{
    @TempDir
    Path mDir;

    @BeforeEach
    void pointAtWebPages() throws Exception
    {
        Files.createDirectories(mDir.resolve("web/dc_web/tabs"));
        Files.writeString(mDir.resolve("web/dc_web/tabs/hdmi_inputs.html"),
            "<html><head><title>HDMI Inputs</title></head><body>Inputs</body></html>");
        Files.writeString(mDir.resolve("secret.html"), "<html><body>outside</body></html>");
        // Set for each test and cleared after it, so the page folder does not leak into other
        // tests.
        System.setProperty("dc.webpage.path", mDir.resolve("web").toString());
    }

    @AfterEach
    void clearWebPages()
    {
        System.clearProperty("dc.webpage.path");
    }

    @Test
    void webPaneUrlIsServedFromTheWebPageFolder() throws Exception
    {
        // Routes the HTTP scheme through the interceptor, so the localhost URL below is answered
        // from the page folder.
        Engine engine = Engine.newInstance(EngineOptions.newBuilder(RenderingMode.HARDWARE_ACCELERATED)
            .addScheme(Scheme.HTTP, BrowserEngine.interceptCallback()).build());
        WebView view = new WebView(new Log(0), () -> engine);
        // The title is read only after two change events from the view, allowed 10 seconds in all.
        CountDownLatch changes = new CountDownLatch(2);
        view.addChangeListener(e -> changes.countDown());

        // Both load and getTitle are called on the event dispatch thread.
        SwingUtilities.invokeAndWait(() -> view.load("http://localhost/dc_web/tabs/hdmi_inputs.html?gqluri=x&uuid=1&locale=en"));

        assertTrue(changes.await(10, TimeUnit.SECONDS));
        AtomicReference<String> title = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> title.set(view.getTitle()));
        assertEquals("HDMI Inputs", title.get());
        engine.close();
    }

    @Test
    void interceptorServesOnlyFilesInsideTheFolder()
    {
        InterceptUrlRequestCallback callback = BrowserEngine.interceptCallback();
        AtomicReference<UrlRequestJob> job = new AtomicReference<>();

        // The query string does not affect the lookup: the path maps to
        // web/dc_web/tabs/hdmi_inputs.html, served as text/html.
        callback.on(params("http://localhost/dc_web/tabs/hdmi_inputs.html?uuid=1", job));
        assertEquals("text/html", job.get().contentType());
        assertTrue(new String(job.get().data(), StandardCharsets.UTF_8).contains("<title>HDMI Inputs</title>"));

        // Cleared so a job made by either of the next two calls would show at the final check.
        job.set(null);
        // A path climbing out with .. and a file that does not exist both get proceed and no job.
        assertSame(InterceptUrlRequestCallback.Response.proceed(), callback.on(params("http://localhost/../secret.html", job)));
        assertSame(InterceptUrlRequestCallback.Response.proceed(), callback.on(params("http://localhost/dc_web/tabs/missing.html", job)));
        assertEquals(null, job.get());
    }

    private static InterceptUrlRequestCallback.Params params(String url, AtomicReference<UrlRequestJob> job)
    {
        // Implements the two methods of Params: the request's URL, and job creation, with the
        // created job kept for the test to inspect.
        return new InterceptUrlRequestCallback.Params()
        {
            @Override
            public UrlRequest urlRequest()
            {
                return () -> url;
            }

            @Override
            public UrlRequestJob newUrlRequestJob(UrlRequestJob.Options options)
            {
                job.set(new UrlRequestJob(options));
                return job.get();
            }
        };
    }
}
