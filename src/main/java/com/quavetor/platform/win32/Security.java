package com.quavetor.platform.win32;

import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class Security {

    /**
     * Trusts the Windows root certificate store, read through the JDK's "Windows-ROOT" key store
     * type. Elsewhere getInstance throws KeyStoreException.
     */
    public static TrustManager[] createTrustManagers() throws Exception {
        KeyStore trustStore = KeyStore.getInstance("Windows-ROOT");
        trustStore.load(null, null);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        return tmf.getTrustManagers();
    }
}
