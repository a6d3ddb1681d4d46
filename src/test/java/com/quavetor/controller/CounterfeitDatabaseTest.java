/*
 * The database file is written with endpoint ids taken from the identities of simulated devices,
 * so a listed device is flagged and others are not. One test changes the file while a monitor
 * watches and expects a listener call and a changed reload. The other truncates the file and
 * expects the loaded list to stay.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The counterfeit-device database read against the identities of the simulated devices. */
class CounterfeitDatabaseTest {

    @TempDir
    Path mDir;

    @Test
    void listedDeviceIsFlaggedAndAChangedFileIsReported() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        DeviceIdentity console = onEdt(() -> DeviceIdentity.create(run.device("Console")));
        DeviceIdentity ampRack = onEdt(() -> DeviceIdentity.create(run.device("Amp-Rack")));
        Path file = mDir.resolve("ctf_devices.dat");
        // The second entry has no endpoint_id and matches no device.
        Files.writeString(file, "{\"devices\":[{\"endpoint_id\":\"" + console.toEndpointId() + "\"},{}]}");

        // The constructor reads the file, since the lookups below follow without loadDatabase.
        CounterfeitDetectionDatabase database = new CounterfeitDetectionDatabase(file.toString());
        assertTrue(database.isCounterfeitDevice(console));
        assertFalse(database.isCounterfeitDevice(ampRack));

        CountDownLatch updated = new CountDownLatch(1);
        database.addListener(updated::countDown);
        database.startMonitor();
        // Gives the monitor time to start watching before the file changes.
        Thread.sleep(500);
        Files.writeString(file, "{\"devices\":[]}");
        assertTrue(updated.await(20, TimeUnit.SECONDS));
        // loadDatabase reports true when the list read differs from the one held.
        assertTrue(database.loadDatabase(), "the list has changed");
        assertFalse(database.isCounterfeitDevice(console));
    }

    @Test
    void unreadableFileKeepsTheLoadedList() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        DeviceIdentity console = onEdt(() -> DeviceIdentity.create(run.device("Console")));
        Path file = mDir.resolve("ctf_devices.dat");
        Files.writeString(file, "{\"devices\":[{\"endpoint_id\":\"" + console.toEndpointId() + "\"}]}");
        CounterfeitDetectionDatabase database = new CounterfeitDetectionDatabase(file.toString());

        // caught while the file is being rewritten
        Files.writeString(file, "{\"devices\":[{\"endpoint_id\":");
        // Half-written JSON: the reload reports no change and the old list stays in use.
        assertFalse(database.loadDatabase(), "no change is reported");
        assertTrue(database.isCounterfeitDevice(console));
    }
}
