/*
 * Tests two analytics reporters. The file reporter writes into a temporary folder named through
 * the dc.analytics.path system property. The console reporter writes to standard output. The
 * property is swapped in before each test and put back after it, so later tests see the earlier
 * value.
 */
package com.quavetor.analytics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The analytics file the program writes into the folder named by dc.analytics.path. */
class AnalyticsFileTest {

    @TempDir
    Path mDir;

    private String mPath;

    @BeforeEach
    void pointAtTheFolder() {
        // The earlier value is saved here, and null means the property was unset, which restore
        // handles separately.
        mPath = System.getProperty("dc.analytics.path");
        System.setProperty("dc.analytics.path", mDir.toString());
    }

    @AfterEach
    void restore() {
        if (mPath != null) {
            System.setProperty("dc.analytics.path", mPath);
        } else {
            // An unset property must be cleared rather than set, since a null value cannot be
            // stored in system properties.
            System.clearProperty("dc.analytics.path");
        }
    }

    private List<Path> files() throws Exception {
        // Files.list keeps the directory open, so the stream is closed by try-with-resources.
        try (Stream<Path> files = Files.list(mDir)) {
            return files.toList();
        }
    }

    @Test
    void eventsAreWrittenOneLineEachAndTheFileGoesWhenSharingStops() throws Exception {
        FileAnalyticsReporter reporter = new FileAnalyticsReporter(true);
        JsonObject properties = new JsonObject();
        properties.put("numDevicesInPreset", JsonUtil.toJson(3));
        reporter.submitEvent("PRESET_SAVED", properties);
        reporter.submitAction("TAB_CHANGED", this, null);
        // The file is read only after waitPending returns, so both submitted lines are expected to
        // be present.
        reporter.waitPending();

        // get(0) relies on the temporary folder starting empty, so the only entry is the
        // reporter's file.
        Path file = files().get(0);
        assertTrue(file.getFileName().toString().endsWith("_analytics.json"));
        List<String> lines = Files.readAllLines(file);
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).contains("\"tag\":\"PRESET_SAVED\"") && lines.get(0).contains("\"numDevicesInPreset\":3"),
                lines.get(0));
        // The action line is recognised by the class name of the object that submitted it, which
        // is this test.
        assertTrue(lines.get(1).contains(AnalyticsFileTest.class.getName()), lines.get(1));

        // The first file is deleted so that the listing afterwards shows only what the aborted
        // reporter leaves, and that must be nothing.
        Files.delete(file);
        FileAnalyticsReporter aborted = new FileAnalyticsReporter(true);
        aborted.submitEvent("APPLICATION_LAUNCHED", null);
        aborted.abort();
        assertEquals(List.of(), files());
    }

    @Test
    void consoleReporterPrintsEachEventOnStandardOutput() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ConsoleAnalyticsReporter reporter = new ConsoleAnalyticsReporter();
            reporter.submitEvent("PRESET_SAVED", null);
            reporter.waitPending();
        } finally {
            // Restored in finally so that a failed call does not leave System.out pointing at the
            // buffer.
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("\"tag\":\"PRESET_SAVED\""), printed.toString());
    }
}
