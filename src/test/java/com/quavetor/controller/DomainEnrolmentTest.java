/*
 * Logs in once to the simulated domain manager and then enrols devices the way the enrolment
 * dialog does, sharing one run, controller and GraphQL model across the tests. Each enrolment
 * first sets the device's enrolment configuration on the event dispatch thread. It then asks the
 * GraphQL controller to record a pending enrolment and waits up to ten seconds for the answer. The
 * tests check three things: enrolled devices leave the ad-hoc view and show once Studio is active,
 * an unknown domain id is refused with the manager's message, and closing the unreachable warning
 * removes its config observer.
 */
package com.quavetor.controller;

import static com.quavetor.controller.SimulatedNetworkRun.DDM_PORT;
import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.field;
import static com.quavetor.controller.SimulatedNetworkRun.login;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quavetor.conmon.quavetor.EnrolConfigParams;
import com.quavetor.graphql.IGraphQlController;
import com.quavetor.graphql.IGraphQlController.PendingEnrolmentRequest;
import com.quavetor.graphql.IGraphQlModel;
import com.quavetor.gui.controller.EnrolmentConfigReachableDialog;
import com.quavetor.net.IpAddress;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Enrolling ad-hoc devices into a domain of the domain manager as the enrolment dialog does: the
 * devices take the enrolment configuration, the manager's GraphQL service records each as
 * pending in the domain, and they then belong to that domain.
 */
class DomainEnrolmentTest {

    /**
     * The domain id the devices are enrolled into; the first test then activates the domain named
     * Studio and expects them there, so this id and that name must be the same domain of the
     * network file.
     */
    private static final String STUDIO = "53545544494f00000000000000000001";

    private static SimulatedNetworkRun sRun;
    private static DdhController sController;
    private static IGraphQlModel sModel;

    /** Logged in, in the ad-hoc domain, once the program has read the manager's schema. */
    @BeforeAll
    static void loggedIn() throws Exception {
        // These fields are set once and shared by every test in the class.
        sRun = SimulatedNetworkRun.get();
        sController = sRun.trustedDomainController();
        // login returns 0 when the login succeeds; null here selects no domain, so the ad-hoc
        // domain stays active.
        assertEquals(0, login(sController, DDM_PORT, "admin", "simulated", null));
        sModel = sRun.mModel.getGraphQlModel();
        // enrol hands getSchema() to addPendingEnrolment, so no test may start before the schema
        // has been read.
        awaitTrue(() -> sModel.getSchema() != null);
    }

    /** What the dialog does for one device: the configuration naming the manager, then the pending enrolment. */
    private static String enrol(String device, String instanceId, String ip, String domainId) throws Exception {
        // The configuration points the device at the manager's host on port 8000, set on the event
        // dispatch thread as the dialog does.
        onEdt(() -> sRun.mLogic.getConmonController().setEnrolConfig(device,
            new EnrolConfigParams(null, IpAddress.parse(SimulatedNetworkRun.DDM_HOST), 8000)));
        IGraphQlController graphQl = sRun.mLogic.getGraphQlController();
        // The future's value is what the tests check: null when the manager accepts. A refusal
        // comes out of get as an ExecutionException whose cause holds the manager's message, and
        // get gives up with a timeout after ten seconds.
        return graphQl.addPendingEnrolment(sModel.getSchema(), new PendingEnrolmentRequest(device, instanceId, ip),
            domainId, null).get(10, TimeUnit.SECONDS);
    }

    @Test
    void enrolledDevicesAreFoundInTheirDomainOnly() throws Exception {
        // The ad-hoc domain is still active, so both enrolled devices drop out of the device list
        // while Amp-Rack, not enrolled, stays in it.
        assertNull(enrol("Stage-Box", "020000fffe000101:1", "127.0.1.1", STUDIO));
        assertNull(enrol("Console", "020000fffe000102:1", "127.0.1.2", STUDIO));
        awaitTrue(() -> sRun.device("Stage-Box") == null && sRun.device("Console") == null
            && sRun.device("Amp-Rack") != null);

        // onEdt takes a callable, hence the null return.
        onEdt(() -> {
            sController.setActiveDomainByName("Studio");
            return null;
        });
        // After the switch the view turns round: the two enrolled devices show and the ad-hoc
        // Amp-Rack is gone.
        awaitTrue(() -> sRun.device("Stage-Box") != null && sRun.device("Console") != null
            && sRun.device("Amp-Rack") == null);
    }

    @Test
    void aDomainTheManagerDoesNotKnowIsRefused() {
        ExecutionException e = assertThrows(ExecutionException.class,
            () -> enrol("Amp-Rack", "020000fffe000103:1", "127.0.1.3", "00000000000000000000000000000009"));
        // The refusal quotes the requested id exactly as it was sent.
        assertEquals("Domain \"00000000000000000000000000000009\" not found.", e.getCause().getMessage());
    }

    @Test
    void theUnreachableWarningClosedByItsCloseButtonLeavesTheLanguage() throws Exception {
        // The dialog has no owner window; 8000 is the same manager port that enrol configures.
        EnrolmentConfigReachableDialog dialog = onEdt(() -> new EnrolmentConfigReachableDialog((Window) null, sRun.mApplication, 8000));
        onEdt(() -> {
            dialog.setVisible(true);
            // A WINDOW_CLOSING event is what the window's close button sends.
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // The observer is read from a private field by reflection; once the dialog has closed it
        // must no longer be registered with the Swing config.
        assertFalse(onEdt(() -> sRun.mApplication.getSwingConfig().hasObserver(field(dialog, "mConfigObserver"))));
    }
}
