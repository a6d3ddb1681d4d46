package com.quavetor.store;

import com.quavetor.exception.QuavetorException;
import com.quavetor.exception.NotFoundException;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonParser;
import com.quavetor.model.json.JsonUpdateEvent;

import java.util.List;

public class EncryptedStore extends JsonObject {

    private String mFilePath;
    /**
     * True while the constructor loads the file, so assignFrom does not write back what was just
     * read. Stays true if reading the file failed, so the file on disk is not overwritten.
     */
    private boolean mSuppressUpdates = true;

    public EncryptedStore(String filePath) {

        mFilePath = filePath;

        String data = null;
        try {
            // Any read failure other than not-found is printed, and the store starts empty
            // without saving changes back to the file.
            data = nReadData(mFilePath);
        } catch (NotFoundException ex) {
            // No data file, just continue.
        } catch (QuavetorException ex) {
            ex.printStackTrace();
            return;
        }

        if (data != null && !data.isEmpty()) {
            try {
                JsonObject object = JsonParser.parse(data).asObject();
                assignFrom(object);
            } catch (Exception ex) {
                // Corrupt data file, just continue with empty data.
                ex.printStackTrace();
            }
        }

        mSuppressUpdates = false;
    }

    /**
     * Every change rewrites the whole file from toString(). A failed save is printed, and
     * listeners are still notified.
     */
    protected void fireJsonUpdate(JsonUpdateEvent.Type type, List<String> path, JsonElement value) {

        if (!mSuppressUpdates) {
            try {
                nSaveData(mFilePath, toString());
            } catch (QuavetorException ex) {
                ex.printStackTrace();
            }
        }

        super.fireJsonUpdate(type, path, value);
    }

    private native static String nReadData(String filePath) throws QuavetorException;
    private native static void nSaveData(String filePath, String data) throws QuavetorException;
}
