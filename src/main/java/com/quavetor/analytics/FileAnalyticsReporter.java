/*
 * Writes each analytics record as one JSON line to a file named after a random instance id, inside
 * the directory given by the dc.analytics.path system property. setEnabled(true) opens the file,
 * takes an exclusive lock on it, and creates the writer and a single-thread executor. The reporter
 * only counts as enabled once the writer exists, and every public method does nothing while it is
 * disabled. waitPending drains the queue, releases the lock, closes the file and keeps it. abort
 * drains, closes and deletes the file. Both reset every field, so the reporter stays disabled
 * afterwards.
 */
package com.quavetor.analytics;

import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonString;
import com.quavetor.model.json.JsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileLock;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FileAnalyticsReporter implements IAnalyticsReporter {
    private static final JsonString JSON_API_KEY = JsonUtil.toJson("YOUR_API_KEY");
    private static final JsonString JSON_EVENT = JsonUtil.toJson("event");
    private static final JsonString JSON_ACTION = JsonUtil.toJson("action");
    /**
     * Gates every public method; it becomes true only after the file, lock, writer and executor
     * have all been set up.
     */
    private boolean mEnabled;
    private String mInstanceId;
    private ExecutorService mExecutorService;
    private OutputStreamWriter mFileWriter;
    private FileOutputStream mOutputStream;
    private FileLock mFileLock;
    private File mFile;

    public FileAnalyticsReporter(boolean enabled) {
        // Starting at false makes setEnabled see a change, so passing true really opens the file.
        mEnabled = false;
        setEnabled(enabled);
    }

    @Override
    public void submitEvent(String eventTag, JsonObject metadata) {
        // Records are dropped silently while disabled.
        if(!mEnabled) {
            return;
        }
        JsonObject obj = new JsonObject();
        obj.put("type", JSON_EVENT);
        obj.put("tag", JsonUtil.toJson(eventTag));
        if(metadata != null) {
            obj.put("properties", metadata);
        }
        submitJson(obj);
    }

    @Override
    public void submitAction(String actionType, Object source, JsonObject metadata) {
        if(!mEnabled) {
            return;
        }
        JsonObject obj = new JsonObject();
        obj.put("type", JSON_ACTION);
        obj.put("action", JsonUtil.toJson(actionType));
        if(source != null) {
            obj.put("source", JsonUtil.toJson(source.getClass().getName()));
        }
        if(metadata != null) {
            obj.put("properties", metadata);
        }
        submitJson(obj);
    }

    @Override
    public void waitPending() {
        if(!mEnabled) {
            return;
        }
        mExecutorService.shutdown();
        try {
            while (!mExecutorService.awaitTermination(3, TimeUnit.SECONDS)) {
                System.out.println("Taking a while to clear the analytics jobs ...");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            // The lock is released first; closing the writer also closes the underlying stream.
            mFileLock.release();
            mFileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Unlike abort, this path leaves the written file on disk.
        mEnabled = false;
        mInstanceId = null;
        mExecutorService = null;
        mFileWriter = null;
        mOutputStream = null;
        mFileLock = null;
        mFile = null;
    }

    @Override
    public void abort() {
        // Drains, closes and deletes the file; if the reporter is already disabled, nothing
        // happens.
        setEnabled(false);
    }

    private void setEnabled(boolean enabled) {
        // Only a change of state acts, so repeating the current value is a no-op.
        if(mEnabled != enabled) {
            if(enabled) {
                mInstanceId = UUID.randomUUID().toString();
                // With the empty default, Path.of resolves to just the file name, which is
                // relative to the working directory.
                String filepath = System.getProperty("dc.analytics.path", "");
                try {
                    mFile = Path.of(filepath, mInstanceId+"_analytics.json").toFile();
                    mOutputStream = new FileOutputStream(mFile);
                    // lock() blocks until an exclusive lock on the whole file is held.
                    mFileLock = mOutputStream.getChannel().lock();
                    mFileWriter = new OutputStreamWriter(mOutputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    if(mOutputStream != null) {
                        try {
                            mOutputStream.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        mOutputStream = null;
                    }
                }
                if(mFileWriter != null) {
                    mExecutorService = Executors.newSingleThreadExecutor();
                    mEnabled = true;
                }
            } else {
                // Queued writes must finish before the writer is closed below.
                mExecutorService.shutdown();
                try {
                    while (!mExecutorService.awaitTermination(3, TimeUnit.SECONDS)) {
                        System.out.println("Taking a while to clear the analytics jobs ...");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    // Closing the writer closes the stream and its channel, which also releases
                    // the file lock, before the file is deleted.
                    mFileWriter.close();
                    mFile.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mEnabled = false;
                mInstanceId = null;
                mExecutorService = null;
                mFileWriter = null;
                mOutputStream = null;
                mFileLock = null;
                mFile = null;
            }
        }
    }

    private void submitJson(JsonObject object) {
        if(JSON_API_KEY != null) {
            object.put("api_key", JSON_API_KEY);
        }
        // The instance id is read on the calling thread, while the reporter is still enabled.
        object.put("instance", JsonUtil.toJson(mInstanceId));
        object.put("timestamp", JsonUtil.toJson(System.currentTimeMillis()/1000));

        mExecutorService.submit(() -> {
            try {
                // One record per line; flushing after each write keeps the file current even if
                // the reporter is never closed.
                mFileWriter.write(object.toString() + "\n");
                mFileWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }
}
