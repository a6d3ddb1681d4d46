/*
 * Builds macOS trust managers from two Apple keychain stores, the user keychain and the system
 * roots, by copying both into one in-memory keystore of the default type. createTrustManagers
 * first checks the runtime version, then createTrustManagerFactory merges the stores and
 * initialises a factory of the default algorithm with the result.
 */
package com.quavetor.platform.osx;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class Security {
    
    public static TrustManager[] createTrustManagers() 
            throws    KeyStoreException, NoSuchProviderException, IOException, NoSuchAlgorithmException, CertificateException, Exception {
        
        // feature() returns the major release, so a Java 21 runtime gives 21 and reaches the
        // RuntimeException below.
        int majorVersion = Runtime.version().feature();
        if (majorVersion >= 23) {
            KeyStore userKeychain = KeyStore.getInstance("KeychainStore", "Apple");
            // Keychain stores read from the keychain itself rather than from a stream, hence the
            // null stream and password.
            userKeychain.load(null, null);

            KeyStore systemRootsKeychain = KeyStore.getInstance("KeychainStore-ROOT", "Apple");
            systemRootsKeychain.load(null, null);

            TrustManagerFactory trustManagerFactory = createTrustManagerFactory(userKeychain, systemRootsKeychain);
            return trustManagerFactory.getTrustManagers();
        }
        else {
           throw new RuntimeException("Using MacOS platform trust managers requires java 23 or higher.");
        }
    }

    public static TrustManagerFactory createTrustManagerFactory(KeyStore userKeychain, KeyStore systemRootsKeychain) throws Exception {
        KeyStore combinedKeyStore = createCombinedKeyStore(userKeychain, systemRootsKeychain);
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(combinedKeyStore);
        return trustManagerFactory;
    }

    public static KeyStore createCombinedKeyStore(KeyStore userKeychain, KeyStore systemRootsKeychain) throws Exception {
        KeyStore combinedKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with nulls creates an empty store; without this call, setCertificateEntry throws
        // KeyStoreException.
        combinedKeyStore.load(null, null);
        
        Enumeration<String> systemAliases = systemRootsKeychain.aliases();
        while (systemAliases.hasMoreElements()) {
            String alias = systemAliases.nextElement();
            Certificate certificate = systemRootsKeychain.getCertificate(alias);
            combinedKeyStore.setCertificateEntry(alias, certificate);
        }
        
        // User entries are copied after the system roots, and setCertificateEntry replaces an
        // existing alias, so if both stores hold the alias rootca, the user keychain certificate
        // is the one kept.
        Enumeration<String> userAliases = userKeychain.aliases();
        while (userAliases.hasMoreElements()) {
            String alias = userAliases.nextElement();
            Certificate certificate = userKeychain.getCertificate(alias);
            combinedKeyStore.setCertificateEntry(alias, certificate);
        }
        
        return combinedKeyStore;
    }

}
