package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.net.Scheme;
import com.teamdev.jxbrowser.net.callback.InterceptUrlRequestCallback;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the browser engine's start options. Only the request interceptors added with
 * addScheme are kept; the data and binaries directories, switches, incognito mode, debugging
 * port and licence key are accepted and not used. No licence key is checked.
 */
public final class EngineOptions
{
    public static Builder newBuilder(RenderingMode renderingMode)
    {
        return new Builder();
    }

    private EngineOptions(Map<String, InterceptUrlRequestCallback> interceptors)
    {
        mInterceptors = interceptors;
    }

    // Interceptor per url scheme, e.g. "http".
    Map<String, InterceptUrlRequestCallback> interceptors()
    {
        return mInterceptors;
    }

    private final Map<String, InterceptUrlRequestCallback> mInterceptors;

    public static final class Builder
    {
        private Builder()
        {
        }

        public Builder userDataDir(Path dir)
        {
            return this;
        }

        public Builder chromiumDir(Path dir)
        {
            return this;
        }

        public Builder addSwitch(String s)
        {
            return this;
        }

        public Builder addScheme(Scheme scheme, InterceptUrlRequestCallback callback)
        {
            mInterceptors.put(scheme.toString(), callback);
            return this;
        }

        public Builder enableIncognito()
        {
            return this;
        }

        public Builder licenseKey(String key)
        {
            return this;
        }

        public Builder remoteDebuggingPort(int port)
        {
            return this;
        }

        public EngineOptions build()
        {
            return new EngineOptions(new HashMap<>(mInterceptors));
        }

        private final Map<String, InterceptUrlRequestCallback> mInterceptors = new HashMap<>();
    }
}
