package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.quavetor.QuavetorUtils;
import com.quavetor.dante.DanteDomainInfo;
import com.quavetor.dante.IDanteDomainConstants;
import com.quavetor.dante.IDanteDomainHandler;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Logging in to the domain manager named in the network file through the program's DDM
 * controller, as the login screens do.
 */
class DomainLoginTest {

    private static final String HOST = "127.0.0.1";
    private static final int PORT = 8443;

    private static IDanteDomainHandler sHandler;
    private static DdhController sController;

    @BeforeAll
    static void start() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        sHandler = run.mModel.getDomainHandler();
        // the user accepted this manager's identity before, so no question is asked
        String settings = QuavetorUtils.getPerUserSettingsPath(run.mApplication);
        Files.createDirectories(Paths.get(settings));
        String identity = onEdt(sHandler::getIdentity);
        Files.write(Paths.get(settings + "ddm_hosts"), ("{\"version\":\"1.0.0\",\"ddmFingerPrints\":[{\"mHostname\":\""
            + HOST + "\",\"mFingerPrint\":\"" + identity + "\"}]}").getBytes(StandardCharsets.UTF_8));
        sController = onEdt(() -> new DdhController(run.mApplication, sHandler));
    }

    /** Logs in as the login dialog does; returns the error code the controller reports. */
    private static int login(int port, String user, String password, String domain) throws Exception {
        CompletableFuture<Integer> result = new CompletableFuture<>();
        onEdt(() -> {
            sController.setDomainManagerAddr(HOST, port);
            sController.loginWithUserPass(user, password, domain, result::complete);
            return null;
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    void wrongPasswordOrManagerIsRefusedWithTheProgramsErrors() throws Exception {
        assertEquals(14, login(PORT, "admin", "not-the-password", null));
        assertEquals(25, login(PORT + 1, "admin", "simulated", null));
        assertNotEquals(IDanteDomainHandler.STATE_CONNECTED, (int) onEdt(sHandler::getState));
    }

    @Test
    void loginOffersTheDomainsAndMakesTheChosenOneActiveUntilLogout() throws Exception {
        assertEquals(0, login(PORT, "admin", "simulated", "Studio"));
        try {
            assertEquals(IDanteDomainHandler.STATE_CONNECTED, (int) onEdt(sHandler::getState));
            DanteDomainInfo studio = onEdt(() -> {
                for (int i = 0; i < sHandler.numDomains(); i++) {
                    if ("Studio".equals(sHandler.domainAtIndex(i).getName())) {
                        return sHandler.domainAtIndex(i);
                    }
                }
                return null;
            });
            awaitTrue(() -> studio.getUuid().equals(sHandler.getActiveUuid()));
        } finally {
            onEdt(() -> {
                sController.logout();
                return null;
            });
        }
        awaitTrue(() -> sHandler.getState() == IDanteDomainHandler.STATE_DISCONNECTED
            && IDanteDomainConstants.DOMAIN_UUID_ADHOC.equals(sHandler.getActiveUuid()));
    }
}
