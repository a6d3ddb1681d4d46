package com.quavetor.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.quavetor.model.json.JsonUtil;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The persisted domain-manager login lives in the encrypted store under the user's settings
 * folder: what one run puts there the next run reads back, and a logout's removal lasts.
 */
class StoredLoginTest {

    @BeforeAll
    static void loadLibrary() {
        System.loadLibrary("DanteController");
    }

    @Test
    void persistedLoginIsReadBackAtTheNextStart(@TempDir Path settings) {
        String path = settings.resolve(".encrypted-store").toString();
        String url = "dantecontroller:login?host=127.0.0.1&port=8443&user=admin&token=sim-token";

        EncryptedStore firstRun = new EncryptedStore(path);
        assertFalse(firstRun.containsKey("url"), "no store file yet: the store starts empty");
        firstRun.put("url", JsonUtil.toJson(url));

        EncryptedStore nextRun = new EncryptedStore(path);
        assertEquals(url, nextRun.get("url").asString().getValue());

        nextRun.remove("url");
        assertFalse(new EncryptedStore(path).containsKey("url"), "a logout's removal is kept too");
    }

    @Test
    void aStoreThatCouldNotBeReadLeavesTheStoredLoginInPlace(@TempDir Path settings) throws Exception {
        Path path = settings.resolve(".encrypted-store");
        String url = "dantecontroller:login?host=127.0.0.1&port=8443&user=admin&token=sim-token";

        // the read fails once (here the path cannot be read as a file), and the store starts empty
        Files.createDirectory(path);
        EncryptedStore failedRun = new EncryptedStore(path.toString());
        Files.delete(path);
        new EncryptedStore(path.toString()).put("url", JsonUtil.toJson(url));

        failedRun.put("language", JsonUtil.toJson("fr"));
        assertEquals(url, new EncryptedStore(path.toString()).get("url").asString().getValue());
    }
}
