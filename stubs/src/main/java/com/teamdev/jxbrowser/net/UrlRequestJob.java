package com.teamdev.jxbrowser.net;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the browser engine's answer to an intercepted request: the interceptor writes the
 * body and completes it, and the browser shows what was written.
 */
public final class UrlRequestJob
{
    // Made by the stand-in browser when the interceptor asks for a job.
    public UrlRequestJob(Options options)
    {
        mOptions = options;
    }

    public void write(byte[] data)
    {
        mData.writeBytes(data);
    }

    // The browser shows the body once the interceptor returns the job, so there is nothing left
    // to do here.
    public void complete()
    {
    }

    // Read by the stand-in browser: the body written so far.
    public byte[] data()
    {
        return mData.toByteArray();
    }

    // Read by the stand-in browser: the Content-Type header, or null without one.
    public String contentType()
    {
        for (HttpHeader header : mOptions.mHeaders)
        {
            if ("Content-Type".equalsIgnoreCase(header.mName))
            {
                return header.mValue;
            }
        }
        return null;
    }

    private final Options mOptions;
    private final ByteArrayOutputStream mData = new ByteArrayOutputStream();

    public static final class Options
    {
        public static Builder newBuilder(HttpStatus status)
        {
            return new Builder();
        }

        private Options(List<HttpHeader> headers)
        {
            mHeaders = headers;
        }

        private final List<HttpHeader> mHeaders;

        public static final class Builder
        {
            private Builder()
            {
            }

            public Builder addHttpHeader(HttpHeader header)
            {
                mHeaders.add(header);
                return this;
            }

            public Options build()
            {
                return new Options(new ArrayList<>(mHeaders));
            }

            private final List<HttpHeader> mHeaders = new ArrayList<>();
        }
    }
}
