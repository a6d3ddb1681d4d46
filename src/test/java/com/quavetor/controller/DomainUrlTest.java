package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.field;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static com.quavetor.controller.SimulatedNetworkRun.openUrl;
import static com.quavetor.controller.SimulatedNetworkRun.showing;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.dante.IDanteDomainHandler;

import java.awt.Window;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The running program logged in to the simulated domain manager by an application URL: the login
 * it keeps for the next start, the domain a URL selects, and a lost connection that the program
 * rides out behind its reconnect dialog.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DomainUrlTest {

    private static DanteController sController;
    private static ControllerApplication sApplication;
    private static IDanteDomainHandler sHandler;
    private static Window sFrame;

    @BeforeAll
    static void start() throws Exception {
        sController = SimulatedNetworkRun.startProgram();
        sApplication = field(sController, "mApplication");
        sHandler = ((LogicModel) field(sController, "mLogicModel")).getDomainHandler();
        sFrame = sController.getControllerFrame();
    }

    private static Object touring() {
        for (int i = 0; i < sHandler.numDomains(); i++) {
            if ("Touring".equals(sHandler.domainAtIndex(i).getName())) {
                return sHandler.domainAtIndex(i).getUuid();
            }
        }
        return null;
    }

    private static boolean reconnectDialogShows() {
        try {
            Window dialog = field(sFrame, "mReconnectDialog");
            return dialog != null && dialog.isShowing();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    @Order(1)
    void tokenUrlWithPersistLogsInAndKeepsTheLoginForTheNextStart() throws Exception {
        openUrl(sController, "dantecontroller:default?host=127.0.0.1&port=8443&user=admin&token=simulated-token&persist=true");
        // the first login to this manager asks whether to trust its identity: the user says yes
        awaitTrue(() -> showing(AbstractButton.class, b -> "Yes".equals(b.getText())) != null);
        onEdt(() -> {
            showing(AbstractButton.class, b -> "Yes".equals(b.getText())).doClick();
            return null;
        });
        awaitTrue(() -> sHandler.getState() == IDanteDomainHandler.STATE_CONNECTED);
        // the login's answer, which comes after the state, keeps the login
        awaitTrue(() -> sApplication.getEncryptedStore().containsKey("url"));
        String kept = onEdt(() -> sApplication.getEncryptedStore().get("url").asString().getValue());
        assertTrue(kept.startsWith("dantecontroller:default?"), kept);
        for (String part : new String[] {"host=127.0.0.1", "port=8443", "user=admin", "token=simulated-token"}) {
            assertTrue(kept.contains(part), kept);
        }
    }

    @Test
    @Order(2)
    void lostConnectionDisablesTheWindowsBehindTheReconnectDialogUntilItIsBack() throws Exception {
        onEdt(() -> {
            standin.DapiDomainHandlerNatives.dropConnections();
            return null;
        });
        awaitTrue(() -> !sFrame.isEnabled() && reconnectDialogShows());
        // the program tries again after five seconds with the token of the login
        awaitTrue(() -> sHandler.getState() == IDanteDomainHandler.STATE_CONNECTED);
        awaitTrue(() -> sFrame.isEnabled() && !reconnectDialogShows());
    }

    @Test
    @Order(3)
    void domainUrlSelectsTheActiveDomain() throws Exception {
        // last: choosing a domain by name ends the reconnecting after a loss
        openUrl(sController, "dantecontroller:routing?domain=Touring");
        awaitTrue(() -> sHandler.getActiveUuid() != null && sHandler.getActiveUuid().equals(touring()));
    }

    @Test
    @Order(4)
    void urlWithAParameterWithoutValueIsStillFollowed() throws Exception {
        openUrl(sController, "dantecontroller:routing?domain=Studio&compact");
        awaitTrue(() -> sHandler.getActiveUuid() != null && !sHandler.getActiveUuid().equals(touring()));
    }
}
