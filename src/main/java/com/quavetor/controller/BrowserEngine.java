/*
 * Supplies a JxBrowser URL-request interceptor that answers some requests from local files. For
 * each request the URL is wrapped in a DCWebResource. When that resource reports itself valid, the
 * file it names is read whole and returned as a 200 response with the resource's content type.
 * Other requests, and requests whose file cannot be read, are handed back to the browser through
 * proceed().
 */
package com.quavetor.controller;

import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.HttpStatus;
import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

public class BrowserEngine
{
    // jxBrowser license key
    public static final String LICENSE_KEY =
            "YOUR_JXBROWSER_LICENSE_KEY";

    static InterceptUrlRequestCallback interceptCallback() {
        return params -> {
            try {
                URI uri = URI.create(params.urlRequest().url());
                DCWebResource dcwr = new DCWebResource(uri);

                if (dcwr.isValid())
                {
                    var inStream = new FileInputStream(dcwr.name());
                    var bArray = new byte[0];
                    if (inStream == InputStream.nullInputStream())
                    {
                        inStream.close();

                        System.err.println("Error: BrowserEngine.interceptCallback: could not find dc_web resource for " + dcwr.name());
                    }
                    else
                    {
                        bArray = inStream.readAllBytes();
                    }

                    inStream.close();

                    // The whole body is written and complete() is called before the job is
                    // returned, so the response is finished when intercept hands it over.
                    UrlRequestJob job =
                            params.newUrlRequestJob(
                                    UrlRequestJob.Options.newBuilder(HttpStatus.OK)
                                            .addHttpHeader(HttpHeader.of("Content-Type", dcwr.contentType())).build());
                    job.write(bArray);
                    job.complete();

                    return InterceptUrlRequestCallback.Response.intercept(job);
                }
            }
            catch (IOException e)
            {
                // Execution then falls through to proceed(), so a missing or unreadable file lets
                // the browser load the URL itself.
                e.printStackTrace();
            }

            return InterceptUrlRequestCallback.Response.proceed();
        };
    }
}
