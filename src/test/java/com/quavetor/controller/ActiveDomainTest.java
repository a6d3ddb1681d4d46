package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quavetor.QuavetorUtils;
import com.quavetor.dante.IDanteDomainHandler;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Making a managed domain active after logging in, as the login screens do: discovery moves to
 * that domain, so its enrolled device is found and the ad-hoc devices go; back in the ad-hoc
 * domain they return.
 */
class ActiveDomainTest {

    private static final String HOST = "127.0.0.1";
    private static final int PORT = 8443;

    /** The network file with a fourth device, enrolled in the domain Studio. */
    @BeforeAll
    static void networkWithAStudioDevice() throws Exception {
        JsonObject network = JsonParser.parseString(Files.readString(Path.of("stubs/network.json"))).getAsJsonObject();
        JsonArray devices = network.getAsJsonArray("devices");
        JsonObject studio = devices.get(devices.size() - 1).getAsJsonObject().deepCopy();
        studio.addProperty("name", "Studio-Rack");
        studio.addProperty("defaultName", "PA4-131415");
        studio.addProperty("ip", "127.0.1.4");
        studio.addProperty("mac", "02:00:00:00:01:04");
        studio.addProperty("deviceId", "020000fffe000104");
        studio.addProperty("domain", "Studio");
        devices.add(studio);
        Path file = Files.createTempFile("network", ".json");
        Files.writeString(file, network.toString());
        System.setProperty("standin.network", file.toString());
    }

    @Test
    void activeDomainDecidesWhichDevicesAreFound() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        IDanteDomainHandler handler = run.mModel.getDomainHandler();
        // the user accepted this manager's identity before, so no question is asked
        String settings = QuavetorUtils.getPerUserSettingsPath(run.mApplication);
        Files.createDirectories(Paths.get(settings));
        String identity = onEdt(handler::getIdentity);
        Files.write(Paths.get(settings + "ddm_hosts"), ("{\"version\":\"1.0.0\",\"ddmFingerPrints\":[{\"mHostname\":\""
            + HOST + "\",\"mFingerPrint\":\"" + identity + "\"}]}").getBytes(StandardCharsets.UTF_8));
        DdhController controller = onEdt(() -> new DdhController(run.mApplication, handler));
        assertNull(onEdt(() -> run.device("Studio-Rack")));

        CompletableFuture<Integer> result = new CompletableFuture<>();
        onEdt(() -> {
            controller.setDomainManagerAddr(HOST, PORT);
            controller.loginWithUserPass("admin", "simulated", "Studio", result::complete);
            return null;
        });
        assertEquals(0, result.get(10, TimeUnit.SECONDS));
        awaitTrue(() -> run.device("Studio-Rack") != null && run.device("Stage-Box") == null
            && run.device("Console") == null && run.device("Amp-Rack") == null);
        assertFalse(onEdt(() -> run.device("Studio-Rack").isAdhoc()));

        onEdt(() -> {
            controller.logout();
            return null;
        });
        awaitTrue(() -> run.device("Studio-Rack") == null && run.device("Stage-Box") != null
            && run.device("Console") != null && run.device("Amp-Rack") != null);
    }
}
