/*
 * Wraps a native object that registers a URL scheme, accepts submitted URLs and reports incoming
 * ones. The constructor creates the native side and keeps its handle; dispose deletes it once and
 * then marks the Java object disposed. startListening turns each URL string from native code into
 * an AWT OpenURIEvent for the caller's handler, until stopListening.
 */
package com.quavetor.urlscheme;

import com.quavetor.util.DefaultDisposable;

import java.awt.desktop.OpenURIEvent;
import java.awt.desktop.OpenURIHandler;
import java.net.URI;

public class UrlSchemeHandler extends DefaultDisposable {

    public UrlSchemeHandler (String url) {
        mNativeHandle = nCreate(url);
    }

    @Override
    public void dispose() {
        // A zero handle means nothing is left to delete, so a repeated dispose skips the native
        // delete.
        if (mNativeHandle != 0) {
            nDelete();
            mNativeHandle = 0;
        }

        super.dispose();
    }

    public boolean submitUrl (String string) {
        return nSubmitUrl(string);
    }

    public URI getLastUrl () {
        // URI.create throws IllegalArgumentException if the native string is not a valid URI.
        return URI.create (nGetLastUrl());
    }

    public void startListening (OpenURIHandler openURIHandler) {
        // The lambda is kept in a field so that callback() can return it and it stays reachable
        // from Java while native code listens.
        mOpenURIHandler = url -> {
            openURIHandler.openURI (new OpenURIEvent (URI.create (url)));
        };

        nStartListening (mOpenURIHandler);
    }

    public void stopListening () {
        nStopListening ();

        mOpenURIHandler = null;
    }

    protected long nativeHandle () {
        return mNativeHandle;
    }

    protected HandlerCallback callback () {
        return mOpenURIHandler;
    }

    private interface HandlerCallback {
        void receiveUrl (String url);
    }

    private native long nCreate (String url);
    private native void nDelete ();
    private native boolean nSubmitUrl (String url);
    private native String nGetLastUrl ();
    private native void nStartListening (HandlerCallback handler);
    private native void nStopListening ();

    private long mNativeHandle = 0;
    private HandlerCallback mOpenURIHandler;
}
