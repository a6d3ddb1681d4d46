/*
 * Checks the program's event log against the shared simulated network: the log file it writes, the
 * list of notifications it keeps, and finding old log files. Clock settings are changed through
 * the conmon controller, and the test then polls until the file or the list shows the effect. Each
 * test reverts its change in a finally block, so the shared devices get back their clock settings.
 * Saving uses NotificationsLog on the event dispatch thread with the program's own notifications.
 * The old-log test writes stamped files into the log folder and deletes them afterwards.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.complete;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.app.INotifications;
import com.quavetor.app.NotificationsLog;
import com.quavetor.dante.DeviceUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The events of the simulated network in the events log the program keeps, and the Events tab's
 * save and delete-old-logs actions.
 */
class EventLogTest {

    /**
     * JUnit gives each test a new temporary directory here; the saved log is written into it.
     */
    @TempDir
    Path mDir;

    /**
     * Reads the whole file on every call so that polling sees newly written lines; the IOException
     * is rethrown unchecked so the method can be used inside lambdas.
     */
    private static List<String> lines(String file) {
        try {
            return Files.readAllLines(Path.of(file));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void clockLeaderChangeIsLoggedAndSaved() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        String eventsLog = run.mApplication.getNotificationsLogFilename();
        // The first line of the file is its version header.
        assertEquals("Dante Controller Event Log version 1.0.0", lines(eventsLog).get(0));
        // Only lines written after this count are searched for Console, so older events naming it
        // cannot satisfy the wait.
        int before = lines(eventsLog).size();

        complete(() -> run.mLogic.getConmonController().setClockPreferred("Console", true));
        try {
            awaitTrue(() -> lines(eventsLog).stream().skip(before).anyMatch(line -> line.contains("Console")));
        } finally {
            // Reverting keeps Console's preference from reaching the other tests on the shared
            // run.
            complete(() -> run.mLogic.getConmonController().setClockPreferred("Console", false));
        }

        // Save, as the Events tab writes the list it shows.
        File saved = mDir.resolve("events.log").toFile();
        INotifications notifications = run.mApplication.getNotifications();
        onEdt(() -> {
            new NotificationsLog().writeNotificationsToFile(saved, notifications);
            return null;
        });
        List<String> lines = Files.readAllLines(saved.toPath());
        // The saved file holds one header line plus one line per notification, for example 12
        // notifications give 13 lines. The first notification line must split into five
        // tab-separated fields.
        assertEquals(notifications.numNotifications() + 1, lines.size());
        assertEquals(5, lines.get(1).split("\t").length, lines.get(1));
    }

    @Test
    void preferredLeaderBesideAnExternalClockIsReported() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        INotifications notifications = run.mApplication.getNotifications();
        // Source 1 moves Stage-Box off source 0, and the wait confirms the move before Amp-Rack
        // becomes preferred.
        complete(() -> run.mLogic.getConmonController().setClockSource("Stage-Box", 1));
        try {
            awaitTrue(() -> DeviceUtils.getClock(run.device("Stage-Box")).getSource() != 0);
            complete(() -> run.mLogic.getConmonController().setClockPreferred("Amp-Rack", true));
            // Stage-Box syncs to its external clock while Amp-Rack is now the preferred leader
            awaitTrue(() -> IntStream.range(0, notifications.numNotifications()).mapToObj(notifications::notificationAtIndex)
                .anyMatch(n -> "Stage-Box".equals(n.getDeviceName()) && "External clock conflict".equals(n.getShortString())));
        } finally {
            // The changes are undone in reverse order.
            complete(() -> run.mLogic.getConmonController().setClockPreferred("Amp-Rack", false));
            complete(() -> run.mLogic.getConmonController().setClockSource("Stage-Box", 0));
        }
    }

    @Test
    void logFilesOlderThanAWeekAreOffered() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        File folder = new File(run.mApplication.getNotificationsLogFilename()).getParentFile();
        // 8 × 24 × 3600 × 1000 = 691,200,000 ms, so the stamp is eight days before now.
        long eightDaysAgo = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
        File old = new File(folder, "DanteController-agent-" + eightDaysAgo + ".log");
        // This name has an x between the prefix and the stamp, and the test expects it not to be
        // offered.
        File notStamped = new File(folder, "DanteController-agent-x" + eightDaysAgo + ".log");
        Files.writeString(old.toPath(), "");
        Files.writeString(notStamped.toPath(), "");
        try {
            Collection<File> offered = run.mApplication.getOldLogFiles();
            // The test expects getOldLogFiles to hold canonical files, so the planted files are
            // compared in that form.
            assertTrue(offered.contains(old.getCanonicalFile()), offered.toString());
            assertFalse(offered.contains(notStamped.getCanonicalFile()));
            // The log currently in use must not be offered.
            assertFalse(offered.contains(new File(run.mApplication.getNotificationsLogFilename())));
        } finally {
            old.delete();
            notStamped.delete();
        }
    }
}
