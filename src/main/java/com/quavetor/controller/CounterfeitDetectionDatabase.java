package com.quavetor.controller;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.HashSet;
import java.util.Set;

/**
 * Counterfeit detection database logic for the application.
 */
public class CounterfeitDetectionDatabase implements Runnable {
    private Thread mThread;
    private String mDatabaseFilePath = null;
    private Set<String> mCounterfeitDetectionDevices = new HashSet<String>();
    /**
     * Listeners are called from the monitor thread, not the caller's thread.
     */
    private Set<CounterfeitDetectionDatabaseListener> mDatabaseListeners = new HashSet<CounterfeitDetectionDatabaseListener>();
    private class CounterfeitDetectionDatabaseJson {
        CounterfeitDetectionDeviceJson[] devices;
    }

    private class CounterfeitDetectionDeviceJson {
        private String endpoint_id;
    }

    /**
     * Number of attempts to read and parse the file, for example while it is being rewritten.
     */
    private static final int MAX_DATABASE_LOAD_RETRY = 3;

    /**
     * Construct the Counterfeit Detection Database
     */
    CounterfeitDetectionDatabase (String databaseFilePath) {
        // With a null path nothing is loaded and startMonitor does nothing.
        mDatabaseFilePath = databaseFilePath;
        if (mDatabaseFilePath != null) {
            loadDatabase();
        }
    }

    /**
     * Returns true if counterfeit detection database file exists in the path specified
     * 
     * @param databasePath
     * The absolute path to the database
     * 
     * @return
     * true if database file exists
     */
    private Boolean databaseExists(String databasePath) {
        if(databasePath == null) {
            return false;
        }
        return Files.exists(Paths.get(databasePath));
    }

    /**
     * Returns the database file path.
     * 
     * @return
     * returns the counterfeit device database file path
     */
    public String getDatabaseFilePath() {
        return mDatabaseFilePath;
    }

    /**
     * Loads the counterfeit detection database file and returns true if database has a changed since last known values.
     * @return Returns true if database updates its cached state.
     */
    public boolean loadDatabase() {
        // Built fresh on each call, so a missing file leaves an empty set.
        Set<String> detectionDevices = new HashSet<String>();

        if (databaseExists(mDatabaseFilePath)) {
            for (int retry = 0; retry < MAX_DATABASE_LOAD_RETRY; ++retry) {
                // Any failure, such as an empty file giving a null result or a missing devices
                // array, is caught and the read is tried again, up to three times.
                try (BufferedReader reader = new BufferedReader(new FileReader(mDatabaseFilePath))) {
                    Gson gson = new Gson();
                    CounterfeitDetectionDatabaseJson cfDatabase =
                        gson.fromJson(reader, CounterfeitDetectionDatabaseJson.class);

                    // skip device entries that fail to convert
                    for (CounterfeitDetectionDeviceJson cfDevice : cfDatabase.devices) {
                        try {
                            // A null endpoint_id throws here and only that entry is skipped.
                            detectionDevices.add(new String(cfDevice.endpoint_id));
                        } catch (Exception e) {
                            // do nothing
                        }
                    }
                    break;
                } catch (Exception e) {
                    // Keeps the cached set after the last failed attempt.
                    if (retry == MAX_DATABASE_LOAD_RETRY - 1) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        }

        // Uses set equality, so the order of entries in the file and repeated entries do not count
        // as a change.
        if (!mCounterfeitDetectionDevices.equals(detectionDevices)) {
            mCounterfeitDetectionDevices = detectionDevices;
            return true;
        }

        return false;
    }

    /**
     * Returns true if Dante Device is a counterfeit device.
     * 
     * @param deviceIdentity
     * The identity of the device to check
     * 
     * @return
     * true if device is counterfeit
     */
    public boolean isCounterfeitDevice (DeviceIdentity deviceIdentity) {
        // With an empty set no device is counterfeit, and deviceIdentity is not read.
        if (mCounterfeitDetectionDevices.size() == 0) {
            return false;
        }

        if (mCounterfeitDetectionDevices.contains(deviceIdentity.toEndpointId())) {
            return true;
        }

        return false;
    }

    /**
     * Start counterfeit detection database monitoring.
     */
    public void startMonitor() {
        if (mDatabaseFilePath == null) {
            return;
        }
        // Only one monitor thread is started at a time.
        if (mThread != null) {
            return;
        }
        mThread = new Thread(this, "ConterfeitDetectionDatabase");
        mThread.start();
    }

    /**
     * Stop counterfeit detection database monitoring.
     */
    public void stopMonitor() {
        // Interrupts the running thread and clears the reference so startMonitor can start again.
        if (mThread != null) {
            mThread.interrupt();
        }
        mThread = null;
    }

    /**
     * Adds a listener to the counterfeit detection database changes.
     * 
     * @param listener listener to be added
     */
    public void addListener(CounterfeitDetectionDatabaseListener listener) {
        mDatabaseListeners.add(listener);
    }

    /**
     * Removes the listener to the counterfeit detection database changes.
     * 
     * @param listener listener to be removed
     */
    public void removeListener(CounterfeitDetectionDatabaseListener listener) {
        mDatabaseListeners.remove(listener);
    }

    /**
     * Runs a thread that monitor the creation, deletion and modification of counterfeit detection database file.
     * If a change in the file is detected it will notify listeners.
     */
    @Override
    public void run() {
        WatchService watchService = null;
        try {
            // WatchService watches directories, so the parent is registered and events are
            // filtered by file name.
            Path dirPath = Paths.get(mDatabaseFilePath).getParent();
            watchService = FileSystems.getDefault().newWatchService();

            dirPath.register(
                watchService,
                StandardWatchEventKinds.ENTRY_CREATE,
                StandardWatchEventKinds.ENTRY_DELETE,
                StandardWatchEventKinds.ENTRY_MODIFY);

            WatchKey key;
            // The loop ends when reset returns false, for example once the directory is no longer
            // accessible.
            do {
                try {
                    // Blocks until events arrive. An interrupt ends the thread.
                    key = watchService.take();
                } catch (InterruptedException ex) {
                    return;
                }

                Path fileName;
                for (WatchEvent<?> event : key.pollEvents()) {
                    WatchEvent.Kind<?> kind = event.kind();
                    @SuppressWarnings("unchecked")
                    WatchEvent<Path> pathEvent = (WatchEvent<Path>)event;
                    fileName = pathEvent.context();

                    // Overflow events carry no file name and are skipped.
                    if (fileName != null) {
                        Path watchedFile = Paths.get(mDatabaseFilePath).getFileName();
                        if (!fileName.equals(watchedFile)) {
                            continue;
                        }

                        if (kind == StandardWatchEventKinds.ENTRY_CREATE ||
                            kind == StandardWatchEventKinds.ENTRY_DELETE ||
                            kind == StandardWatchEventKinds.ENTRY_MODIFY
                        ) {
                            // Listeners are only notified. The cached set changes only when
                            // loadDatabase is next called.
                            mDatabaseListeners.forEach(l -> l.databaseUpdated());
                        }
                    }
                }
            } while (key.reset());

        } catch (Exception e) {
            // Setup failures, such as a path with no parent, end the thread after printing the
            // trace.
            e.printStackTrace();
        } finally {
            if (watchService != null) {
                try {
                    watchService.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
