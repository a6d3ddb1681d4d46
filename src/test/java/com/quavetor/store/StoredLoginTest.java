package com.quavetor.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.quavetor.model.json.JsonUtil;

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
}
