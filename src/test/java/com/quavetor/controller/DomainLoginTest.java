/*
 * Logs in to the simulated manager through the program's DDM controller, with one run, domain
 * handler and controller shared by the tests. login returns a program error code, 0 on success,
 * and its last argument optionally names a domain to choose once connected. The handler's state is
 * read on the event dispatch thread. The tests cover the refusal codes, the chosen domain staying
 * active until logout returns the handler to the ad-hoc domain, and the login dialog's credentials
 * pane no longer counting its password once a connection is made. Each test that logs in logs out
 * in a finally block.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.DDM_PORT;
import static com.quavetor.controller.SimulatedNetworkRun.DDM_HOST;
import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.field;
import static com.quavetor.controller.SimulatedNetworkRun.login;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavetor.IQuavetorConstants;
import com.quavetor.controller.logic.DomainConfigurationManager;

import com.quavetor.dante.DanteDomainInfo;
import com.quavetor.dante.IDanteDomainConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.gui.domainLogin.CredentialsEntryPane;
import com.quavetor.gui.domainLogin.DomainHandlerFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Logging in to the domain manager named in the network file through the program's DDM
 * controller, as the login screens do.
 */
class DomainLoginTest {

    private static SimulatedNetworkRun sRun;
    private static IDanteDomainHandler sHandler;
    private static DdhController sController;

    @BeforeAll
    static void start() throws Exception {
        // Set up once for the whole class; later tests see whatever state earlier ones leave in
        // the handler.
        sRun = SimulatedNetworkRun.get();
        sHandler = sRun.mModel.getDomainHandler();
        sController = sRun.trustedDomainController();
    }

    @Test
    void wrongPasswordOrManagerIsRefusedWithTheProgramsErrors() throws Exception {
        // A wrong password on the manager's port gives the policy error. The next port up gives
        // connection refused.
        assertEquals(IQuavetorConstants.AUD_ERR_POLICY, login(sController, DDM_PORT, "admin", "not-the-password", null));
        assertEquals(IQuavetorConstants.AUD_ERR_CONNREFUSED, login(sController, DDM_PORT + 1, "admin", "simulated", null));
        // Neither failed attempt may leave the handler connected; the cast unboxes the returned
        // Integer so the comparison is between ints.
        assertNotEquals(IDanteDomainHandler.STATE_CONNECTED, (int) onEdt(sHandler::getState));
    }

    @Test
    void loginOffersTheDomainsAndMakesTheChosenOneActiveUntilLogout() throws Exception {
        // The last argument asks login to make Studio the active domain after connecting.
        assertEquals(0, login(sController, DDM_PORT, "admin", "simulated", "Studio"));
        try {
            assertEquals(IDanteDomainHandler.STATE_CONNECTED, (int) onEdt(sHandler::getState));
            // Finds the Studio entry by name among the domains the manager offered, or null when
            // there is none.
            DanteDomainInfo studio = onEdt(() -> {
                for (int i = 0; i < sHandler.numDomains(); i++) {
                    if ("Studio".equals(sHandler.domainAtIndex(i).getName())) {
                        return sHandler.domainAtIndex(i);
                    }
                }
                return null;
            });
            // The active uuid follows the login asynchronously, so it is awaited rather than
            // asserted at once.
            awaitTrue(() -> studio.getUuid().equals(sHandler.getActiveUuid()));
        } finally {
            onEdt(() -> {
                sController.logout();
                return null;
            });
        }
        // Logout must leave the handler disconnected and back in the ad-hoc domain.
        awaitTrue(() -> sHandler.getState() == IDanteDomainHandler.STATE_DISCONNECTED
            && IDanteDomainConstants.DOMAIN_UUID_ADHOC.equals(sHandler.getActiveUuid()));
    }

    @Test
    void thePasswordClearedOnceConnectedNoLongerCountsAsEnteredInTheLoginDialog() throws Exception {
        // The frame is built on the event dispatch thread with a no-op action, then given the
        // shared handler, the strings bundle, a configuration manager over the program's
        // preferences and the manager's host and port.
        DomainHandlerFrame dialog = onEdt(() -> {
            DomainHandlerFrame d = new DomainHandlerFrame(null, sRun.mApplication, sController, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                }
            });
            d.setDomainHandler(sHandler);
            d.localise(sRun.mApplication.getControllerConfig().getStringsBundle());
            d.setConfigurationManager(new DomainConfigurationManager(sRun.mApplication.getPreferences()));
            d.setManualConfiguration(null, DDM_HOST, String.valueOf(DDM_PORT));
            return d;
        });
        // The credentials pane and its fields are private, so they are reached by reflection two
        // levels deep.
        CredentialsEntryPane credentials = field(field(dialog, "mCredentialsEntryStep"), "mCredentialsEntryPane");
        JTextField user = field(credentials, "mUsername");
        JPasswordField password = field(credentials, "mPassword");
        try {
            assertTrue(onEdt(() -> {
                user.setText("admin");
                password.setText("simulated");
                // setText fires no key events, so a key release is handed to each listener as if
                // the user had typed; after that the pane must count its fields as valid.
                for (KeyListener typed : password.getKeyListeners()) {
                    typed.keyReleased(new KeyEvent(password, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_D, 'd'));
                }
                return credentials.isFieldsValid();
            }));
            // The login goes through the controller, not the dialog; the dialog, attached to the
            // same handler, is expected to empty its password field once connected.
            assertEquals(0, login(sController, DDM_PORT, "admin", "simulated", "Studio"));
            awaitTrue(() -> password.getPassword().length == 0);
            // Once the password is empty, the pane no longer counts its fields as valid.
            assertFalse(onEdt(credentials::isFieldsValid));
        } finally {
            onEdt(() -> {
                sController.logout();
                return null;
            });
        }
        awaitTrue(() -> sHandler.getState() == IDanteDomainHandler.STATE_DISCONNECTED);
        // After the disconnect, the login action must stay disabled because the emptied password
        // is not counted as entered.
        Action logIn = field(dialog, "mLoginAction");
        try {
            assertFalse(onEdt(logIn::isEnabled));
        } finally {
            onEdt(() -> {
                // Detaches the frame from the shared handler before disposing of it.
                dialog.setDomainHandler(null);
                dialog.dispose();
                return null;
            });
        }
    }
}
