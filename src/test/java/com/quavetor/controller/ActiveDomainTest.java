/*
 * Extends the shared simulated network with a device enrolled in the Studio domain. The test logs
 * in to Studio, then logs out. After each step it polls until the set of devices found matches the
 * active domain.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.DDM_PORT;
import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.login;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static com.quavetor.controller.SimulatedNetworkRun.useNetwork;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Making a managed domain active after logging in, as the login screens do: discovery moves to
 * that domain, so its enrolled device is found and the ad-hoc devices go; back in the ad-hoc
 * domain they return.
 */
class ActiveDomainTest {

    /** The network file with a fourth device, enrolled in the domain Studio. */
    @BeforeAll
    static void networkWithAStudioDevice() throws Exception {
        // useNetwork is given the network file text, and the text returned replaces it.
        useNetwork(text -> {
            JsonObject network = JsonParser.parseString(text).getAsJsonObject();
            JsonArray devices = network.getAsJsonArray("devices");
            // deepCopy stops the new entry from sharing nested objects with the last device it is
            // based on. The properties changed below give it its own name, addresses, id and
            // domain.
            JsonObject studio = devices.get(devices.size() - 1).getAsJsonObject().deepCopy();
            studio.addProperty("name", "Studio-Rack");
            studio.addProperty("defaultName", "PA4-131415");
            studio.addProperty("ip", "127.0.1.4");
            studio.addProperty("mac", "02:00:00:00:01:04");
            studio.addProperty("deviceId", "020000fffe000104");
            studio.addProperty("domain", "Studio");
            devices.add(studio);
            return network.toString();
        });
    }

    @Test
    void activeDomainDecidesWhichDevicesAreFound() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        DdhController controller = run.trustedDomainController();
        // Before login, the Studio device must not be found.
        assertNull(onEdt(() -> run.device("Studio-Rack")));

        // The test expects login to return 0 with these credentials and the Studio domain.
        assertEquals(0, login(controller, DDM_PORT, "admin", "simulated", "Studio"));
        // All four conditions must hold in the same poll, so a state where the Studio device has
        // appeared but the ad-hoc devices remain does not pass.
        awaitTrue(() -> run.device("Studio-Rack") != null && run.device("Stage-Box") == null
            && run.device("Console") == null && run.device("Amp-Rack") == null);
        assertFalse(onEdt(() -> run.device("Studio-Rack").isAdhoc()));

        // The lambda returns null only because onEdt expects a result.
        onEdt(() -> {
            controller.logout();
            return null;
        });
        // After logout, the reverse must hold: the Studio device has gone and all three ad-hoc
        // devices are back.
        awaitTrue(() -> run.device("Studio-Rack") == null && run.device("Stage-Box") != null
            && run.device("Console") != null && run.device("Amp-Rack") != null);
    }
}
