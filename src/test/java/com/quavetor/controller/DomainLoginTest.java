package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.DDM_PORT;
import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.login;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.quavetor.dante.DanteDomainInfo;
import com.quavetor.dante.IDanteDomainConstants;
import com.quavetor.dante.IDanteDomainHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Logging in to the domain manager named in the network file through the program's DDM
 * controller, as the login screens do.
 */
class DomainLoginTest {

    private static IDanteDomainHandler sHandler;
    private static DdhController sController;

    @BeforeAll
    static void start() throws Exception {
        SimulatedNetworkRun run = SimulatedNetworkRun.get();
        sHandler = run.mModel.getDomainHandler();
        sController = run.trustedDomainController();
    }

    @Test
    void wrongPasswordOrManagerIsRefusedWithTheProgramsErrors() throws Exception {
        assertEquals(14, login(sController, DDM_PORT, "admin", "not-the-password", null));
        assertEquals(25, login(sController, DDM_PORT + 1, "admin", "simulated", null));
        assertNotEquals(IDanteDomainHandler.STATE_CONNECTED, (int) onEdt(sHandler::getState));
    }

    @Test
    void loginOffersTheDomainsAndMakesTheChosenOneActiveUntilLogout() throws Exception {
        assertEquals(0, login(sController, DDM_PORT, "admin", "simulated", "Studio"));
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
