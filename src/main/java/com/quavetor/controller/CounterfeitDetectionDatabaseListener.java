/*
 * Callback notified when the watched counterfeit detection database file changes.
 */
package com.quavetor.controller;

public interface CounterfeitDetectionDatabaseListener {
    void databaseUpdated();
}
