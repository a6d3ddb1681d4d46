/*
 * Writes the support-data zip through SupportData.export and reads it back into a map from entry
 * name to entry text. The first test gives it the simulated network's devices, a temporary log
 * folder, the platform and a config object. It expects devices, config, system info and only the
 * recent, correctly named log in the archive. The second test passes null for every input and
 * expects the archive to be written anyway with an empty device list.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.gui.controller.SupportData;
import com.quavetor.model.json.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The support-data archive of the About dialog, written from the devices of the simulated network. */
class SupportDataExportTest {

    @TempDir
    Path mDir;

    /**
     * Reads every entry to its end as text in the platform charset; a later entry with the same
     * name would replace an earlier one in the map.
     */
    private static Map<String, String> entries(Path zip) throws Exception {
        Map<String, String> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                // readAllBytes on a ZipInputStream stops at the end of the current entry, so each
                // value holds just one entry.
                entries.put(entry.getName(), new String(in.readAllBytes()));
            }
        }
        return entries;
    }

    @Test
    void archiveHoldsDevicesConfigAndTheLogsOfTheLastDay() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        Path logs = Files.createDirectory(mDir.resolve("logs"));
        Files.writeString(logs.resolve("DanteController-internal-2.log"), "today");
        Files.writeString(logs.resolve("DanteController-internal-1.log"), "two days ago");
        // Backdating this log by 48 hours puts it outside the last day, so the test expects it to
        // be left out.
        Files.setLastModifiedTime(logs.resolve("DanteController-internal-1.log"),
                FileTime.fromMillis(System.currentTimeMillis() - 48 * 3600 * 1000L));
        // This file does not follow the log naming, so it should not be archived even though it is
        // new.
        Files.writeString(logs.resolve("notes.txt"), "not a log");
        JsonObject config = new JsonObject();
        config.put("controllerConfig", run.mApplication.getControllerConfig().toJson());
        Path zip = mDir.resolve("support.zip");

        // Runs on the event thread, where the run's device model is read.
        SupportData.ExportResult result = onEdt(() -> SupportData.export(zip.toFile(),
                run.mModel.getUnfilteredDevices(), logs.toFile(), run.mApplication.getPlatform(), config, null));

        assertTrue(result.isSuccess(), result.getErrorMessage());
        Map<String, String> entries = entries(zip);
        assertTrue(entries.get("devices.json").contains("Amp-Rack"));
        assertTrue(entries.get("config.json").contains("controllerConfig"));
        assertEquals("today", entries.get("logs/DanteController-internal-2.log"));
        // Exactly one logs/ entry proves that both the old log and notes.txt were dropped.
        assertEquals(1, entries.keySet().stream().filter(name -> name.startsWith("logs/")).count());
        assertTrue(entries.containsKey("system/hostname.txt"));
    }

    @Test
    void archiveIsWrittenWithoutALogFolder() throws Exception {
        // Without a debug log (-debug.log=None) the main window has no log folder to give.
        Path zip = mDir.resolve("support.zip");
        SupportData.ExportResult result = SupportData.export(zip.toFile(), null, null, null, null, null);

        assertTrue(result.isSuccess(), result.getErrorMessage());
        // With no devices given, devices.json is still written as an empty JSON array.
        assertEquals("[]", entries(zip).get("devices.json"));
    }
}
