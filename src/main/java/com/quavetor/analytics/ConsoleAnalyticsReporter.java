/*
 * Builds JSON analytics records for events and actions and prints them to standard output on one
 * background thread instead of sending them anywhere. Each record holds its type, then the tag or
 * action, then an optional source class name and properties. submitJson then adds the API key, a
 * per-reporter random instance id and a timestamp in seconds before the print is queued.
 * waitPending shuts the executor down and blocks until the queued prints finish. After that the
 * executor rejects further submissions, and abort does nothing.
 */
package com.quavetor.analytics;

import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonString;
import com.quavetor.model.json.JsonUtil;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ConsoleAnalyticsReporter implements IAnalyticsReporter {
    private static final JsonString JSON_API_KEY = JsonUtil.toJson("YOUR_API_KEY");
    private static final JsonString JSON_EVENT = JsonUtil.toJson("event");
    private static final JsonString JSON_ACTION = JsonUtil.toJson("action");
    /**
     * One random id per reporter, shared by every record it prints.
     */
    private JsonString mInstanceId = JsonUtil.toJson(UUID.randomUUID().toString());
    /**
     * A single worker prints records in the order they were submitted.
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    public ConsoleAnalyticsReporter() {

    }

    @Override
    public void submitEvent(String eventTag, JsonObject metadata) {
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
        JsonObject obj = new JsonObject();
        obj.put("type", JSON_ACTION);
        obj.put("action", JsonUtil.toJson(actionType));
        if(source != null) {
            // Only the class name of the source is recorded, not its contents.
            obj.put("source", JsonUtil.toJson(source.getClass().getName()));
        }
        if(metadata != null) {
            obj.put("properties", metadata);
        }
        submitJson(obj);
    }

    @Override
    public void waitPending() {
        mExecutorService.shutdown();
        try {
            // Waits in 3-second rounds, printing a notice after each round that ends with work
            // still queued; an interrupt ends the wait early.
            while (!mExecutorService.awaitTermination(3, TimeUnit.SECONDS)) {
                System.out.println("Taking a while to clear the analytics jobs ...");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void abort() {
    }

    private void submitJson(JsonObject object) {
        if(JSON_API_KEY != null) {
            object.put("api_key", JSON_API_KEY);
        }
        object.put("instance", mInstanceId);
        // Milliseconds are cut down to whole seconds, e.g. 12345678 ms becomes 12345.
        object.put("timestamp", JsonUtil.toJson(System.currentTimeMillis()/1000));
        // The record is fully built on the calling thread; only the printing happens on the
        // worker.
        mExecutorService.submit(() -> {
            System.out.println("Submitting : " + object.toString());
        });
    }
}
