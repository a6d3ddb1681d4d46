package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.app.INotification;
import com.quavetor.app.INotifications;
import com.quavetor.app.NotificationsLog;
import com.quavetor.stats.ClockDriftHistogram;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Clock monitoring, switched on as Devices > Clock monitoring does, on a network where Console's
 * clock offset swings (a model whose drift the monitoring watches), Amp-Rack loses sync for a few
 * readings and Wall-Panel keeps steady: the clock window's Log lists the events of the first two,
 * its History the swing of Console's offset, and its Save writes the events.
 */
class ClockMonitoringTest {

    @TempDir
    Path mDir;

    /** The clock events, as the Log tab lists them: device, severity, and "+" for a recovery. */
    private static List<String> clockEvents(INotifications notifications) {
        List<String> out = new ArrayList<>();
        for (int n = 0; n < notifications.numNotifications(); n++) {
            INotification event = notifications.notificationAtIndex(n);
            if (event.getType() == 1) {
                out.add(event.getDeviceName() + " " + event.getSeverity() + (event.isRestoringNormalState() ? "+" : ""));
            }
        }
        return out;
    }

    @Test
    void driftAndLossOfSyncAreLoggedAndTheDriftKept() throws Exception {
        SimulatedNetworkRun.useNetwork(text -> text
            .replace("\"model\": \"MX32\",", "\"model\": \"Bklyn2\", \"clockOffset\": [60000, -60000], \"clockOffsetStep\": 15000,")
            .replace("\"model\": \"PA4\",", "\"model\": \"PA4\", \"clockSyncLoss\": [3, 4],")
            .replace("\"devices\": [", "\"devices\": [{\"name\": \"Wall-Panel\", \"defaultName\": \"MY16-161718\","
                + " \"ip\": \"127.0.1.4\", \"mac\": \"02:00:00:00:01:04\", \"deviceId\": \"020000fffe000104\", \"processId\": 1,"
                + " \"model\": \"MY16\", \"sampleRate\": 48000, \"sampleRates\": [48000], \"encoding\": 24, \"encodings\": [24],"
                + " \"latencyUs\": 1000, \"tx\": [\"Out\"], \"rx\": [\"In\"]},"));
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        ClockDriftHistogram history = onEdt(() -> {
            run.mApplication.getControllerConfig().toggleShowClockDrift();
            return run.controllerModel().getDevicesHistograms().getClockDriftHistograms(run.device("Console"));
        });
        INotifications notifications = run.mApplication.getNotifications();

        long end = System.currentTimeMillis() + 40000;
        List<String> events;
        do {
            Thread.sleep(500);
            events = onEdt(() -> clockEvents(notifications));
        } while (events.size() < 3 && System.currentTimeMillis() < end);
        // Amp-Rack's loss and its regain, Console at risk of losing sync; nothing for Wall-Panel
        assertEquals(List.of("Amp-Rack 2", "Amp-Rack 2+", "Console 3"), events.stream().sorted().toList());
        assertTrue(onEdt(() -> history.getMinValue() <= -45 && history.getMaxValue() >= 45),
            () -> "history " + history.getMinValue() + ".." + history.getMaxValue());

        File saved = mDir.resolve("clock.log").toFile();
        onEdt(() -> {
            new NotificationsLog().writeNotificationsToFile(saved, notifications);
            return null;
        });
        String log = Files.readString(saved.toPath());
        assertTrue(log.contains("\"Console\"") && log.contains("\"Amp-Rack\"") && !log.contains("Wall-Panel"), log);
    }
}
