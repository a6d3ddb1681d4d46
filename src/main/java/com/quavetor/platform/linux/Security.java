/*
 * Builds trust managers from the system CA bundle file at a fixed path, using the platform default
 * trust manager algorithm. A missing file, unreadable data or an unavailable keystore type reaches
 * the caller as a thrown exception.
 */
package com.quavetor.platform.linux;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class Security {
    
    private static String TRUST_STORE_PATH_DEBIAN = "/etc/ssl/certs/ca-certificates.crt";
            
    public static TrustManager[] createTrustManagers() 
            throws    KeyStoreException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException {
        
        // KeyStore.getInstance throws KeyStoreException unless an installed provider supplies the
        // PEM type; the bundle is then loaded without a password.
        KeyStore trustStore = KeyStore.getInstance("PEM");
        try (FileInputStream trustStoreStream = new FileInputStream(TRUST_STORE_PATH_DEBIAN)) {
            trustStore.load(trustStoreStream, null);
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        return tmf.getTrustManagers();   
    }
}
