package com.teamdev.jxbrowser.browser;

import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Stands in for the browser engine's browser: one page, shown as HTML in a non-editable Swing
 * pane; no scripts run. A url whose scheme has a request interceptor is first offered to it; a
 * url it lets through is fetched only from this machine (localhost), any other shows a short
 * note instead. Linked style sheets and images are never fetched. Once a page is shown its title
 * (its url when it has none) is known and FrameLoadFinished is sent for the main frame.
 * Callbacks and observers set on the browser itself are held; with no scripts the stand-in never
 * runs them and sends no browser events.
 */
public final class Browser extends Handlers
{
    // Made by the stand-in engine with its request interceptors, per url scheme ("http").
    public Browser(Map<String, InterceptUrlRequestCallback> interceptors)
    {
        mInterceptors = interceptors;
        mPane.setEditable(false);
        mPane.setEditorKit(new PageKit());
    }

    public String title()
    {
        return mTitle;
    }

    public Navigation navigation()
    {
        return mNavigation;
    }

    public DevTools devTools()
    {
        return mDevTools;
    }

    public void close()
    {
        mClosed = true;
        stop();
        mLoader.shutdownNow();
    }

    public boolean isClosed()
    {
        return mClosed;
    }

    // The Swing component the page is shown in, for BrowserView.
    public JEditorPane pane()
    {
        return mPane;
    }

    // Loads the url, or the html when url is null, on the loader thread and shows it on the event
    // dispatch thread, unless a later load or stop came first.
    void load(String url, String html)
    {
        if (mClosed)
        {
            return;
        }
        int generation = mGeneration.incrementAndGet();
        mLoader.execute(() ->
        {
            HTMLDocument document;
            try
            {
                document = url != null ? fetch(url) : parse(null, html.getBytes(StandardCharsets.UTF_8));
            }
            catch (IOException | BadLocationException | RuntimeException e)
            {
                e.printStackTrace();
                document = note("The page could not be shown: " + e);
            }
            Object pageTitle = document.getProperty(Document.TitleProperty);
            String title = pageTitle instanceof String && !((String) pageTitle).isEmpty() ? (String) pageTitle : url != null ? url : "";
            HTMLDocument page = document;
            SwingUtilities.invokeLater(() ->
            {
                if (!mClosed && generation == mGeneration.get())
                {
                    mPane.setDocument(page);
                    mTitle = title;
                    mNavigation.fire(new FrameLoadFinished(mMainFrame));
                }
            });
        });
    }

    void stop()
    {
        mGeneration.incrementAndGet();
    }

    private HTMLDocument fetch(String url) throws IOException, BadLocationException
    {
        URI uri = URI.create(url);
        String scheme = uri.getScheme() != null ? uri.getScheme().toLowerCase(Locale.ROOT) : "";

        InterceptUrlRequestCallback interceptor = mInterceptors.get(scheme);
        if (interceptor != null)
        {
            UrlRequestJob[] job = new UrlRequestJob[1];
            InterceptUrlRequestCallback.Response response = interceptor.on(new InterceptUrlRequestCallback.Params()
            {
                @Override
                public UrlRequest urlRequest()
                {
                    return () -> url;
                }

                @Override
                public UrlRequestJob newUrlRequestJob(UrlRequestJob.Options options)
                {
                    job[0] = new UrlRequestJob(options);
                    return job[0];
                }
            });
            if (response != InterceptUrlRequestCallback.Response.proceed() && job[0] != null)
            {
                return parse(job[0].contentType(), job[0].data());
            }
        }

        if (!("http".equals(scheme) || "https".equals(scheme)) || !isLocalHost(uri.getHost()))
        {
            return note("This browser only loads pages from this machine: " + url);
        }
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection(Proxy.NO_PROXY);
        try
        {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] body = new byte[0];
            if (in != null)
            {
                try (in)
                {
                    body = in.readAllBytes();
                }
            }
            return parse(connection.getContentType(), body);
        }
        finally
        {
            connection.disconnect();
        }
    }

    private static boolean isLocalHost(String host)
    {
        return "localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host) || "[::1]".equals(host);
    }

    // A content type other than text/html is shown as plain text; without one the body is HTML.
    private static HTMLDocument parse(String contentType, byte[] body) throws IOException, BadLocationException
    {
        String text = new String(body, charset(contentType));
        if (contentType != null && !contentType.toLowerCase(Locale.ROOT).startsWith("text/html"))
        {
            text = "<html><body><pre>" + escape(text) + "</pre></body></html>";
        }
        PageKit kit = new PageKit();
        HTMLDocument document = (HTMLDocument) kit.createDefaultDocument();
        document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        kit.read(new StringReader(text), document, 0);
        return document;
    }

    private static HTMLDocument note(String message)
    {
        try
        {
            return parse(null, ("<html><body><p>" + escape(message) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException | BadLocationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static Charset charset(String contentType)
    {
        if (contentType != null)
        {
            for (String part : contentType.split(";"))
            {
                String p = part.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("charset="))
                {
                    try
                    {
                        return Charset.forName(p.substring(8).replace("\"", "").trim());
                    }
                    catch (IllegalArgumentException e)
                    {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * HTML kit whose documents fetch nothing: linked style sheets are skipped, and an empty image
     * cache makes images look only there.
     */
    private static final class PageKit extends HTMLEditorKit
    {
        private static final long serialVersionUID = 1L;

        @Override
        public Document createDefaultDocument()
        {
            StyleSheet styles = new StyleSheet()
            {
                private static final long serialVersionUID = 1L;

                @Override
                public void importStyleSheet(URL url)
                {
                }
            };
            styles.addStyleSheet(getStyleSheet());
            HTMLDocument document = new HTMLDocument(styles);
            document.setParser(getParser());
            document.putProperty("imageCache", new Hashtable<URL, Image>());
            return document;
        }
    }

    private static final int TIMEOUT_MS = 5000;

    private final Map<String, InterceptUrlRequestCallback> mInterceptors;
    private final Navigation mNavigation = new Navigation(this);
    private final DevTools mDevTools = new DevTools();
    private final Frame mMainFrame = new Frame(true);
    private final JEditorPane mPane = new JEditorPane();
    private final AtomicInteger mGeneration = new AtomicInteger();
    private final ExecutorService mLoader = Executors.newSingleThreadExecutor(r ->
    {
        Thread thread = new Thread(r, "Browser loader");
        thread.setDaemon(true);
        return thread;
    });
    private volatile boolean mClosed;
    private volatile String mTitle = "";
}
