/*
 * AES67 tests on the shared, subscribed simulated network. AES67 is switched on for each device
 * entry whose text matches the latency setting. Each test acts through complete and then polls the
 * model with awaitTrue. The tests create and delete a multicast RTP tx flow, subscribe and
 * unsubscribe an rx channel, set a multicast prefix, and turn AES67 mode off and back on with
 * reboots.
 */
package com.quavetor.controller;

import com.quavetor.aes67.IRtpFlow;
import com.quavetor.aes67.IRtpFlows;
import com.quavetor.aes67.RtpSubscription;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.IMediaId;
import com.quavetor.router.MediaId;
import com.quavetor.router.SubscriptionStatus;
import com.quavetor.router.TxFlowMcastRtpAudioConfig;
import com.quavetor.router.model.IRouterModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.quavetor.controller.SimulatedNetworkRun.AUDIO;
import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.complete;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * AES67 on the simulated network: the RTP flow a device running AES67 sends, as the program
 * discovers it, and an rx channel subscribed to one of its channels as a click on the Routing
 * grid subscribes it; the multicast prefix the AES67 pane sets; and the router's RTP state and the
 * device's PTPv2 clock domain following its AES67 mode.
 */
class Aes67SubscriptionTest {

    /**
     * Shared by all tests and set once in start.
     */
    private static SimulatedNetworkRun sRun;

    @BeforeAll
    static void start() throws Exception {
        // Console sends and Stage-Box receives; both run AES67
        SimulatedNetworkRun.useNetwork(text -> text.replace("\"latencyUs\": 1000,", "\"latencyUs\": 1000, \"aes67\": true,"));
        // The network text is replaced before subscribed is called.
        sRun = SimulatedNetworkRun.subscribed();
    }

    private static IRtpFlows rtpFlows() {
        return sRun.mModel.getRtpFlows();
    }

    @Test
    void anRxChannelSubscribesToAChannelOfAnAes67Flow() throws Exception {
        // The config starts with no socket addresses. The subscription below takes its destination
        // addresses from the discovered flow.
        TxFlowMcastRtpAudioConfig config = new TxFlowMcastRtpAudioConfig(new IpSocketAddress[0]);
        config.setName("Mains");
        // The flow carries slots 1 and 2. The subscription asks for slot 2, and that value is read
        // back as the subscribed slot.
        config.setSlots(new int[] {1, 2});
        config.setSampleRate(48000);
        config.setEncoding(24);
        // The id comes from DeviceUtils for Console, so it is not one already in use for a
        // multicast tx flow.
        int id = onEdt(() -> DeviceUtils.getAvailableMulticastTxFlowId(sRun.device("Console"), AUDIO, null));
        complete(() -> sRun.router().createTxFlow("Console", AUDIO, id, config));
        // Waiting for exactly one RTP flow makes index 0 the flow just created.
        awaitTrue(() -> rtpFlows().numRtpFlows() == 1);
        IRtpFlow flow = onEdt(() -> rtpFlows().rtpFlowAtIndex(0));
        assertEquals("Mains", flow.getFlowName());

        // Rx channel 1 on Stage-Box is the one the status checks below look up by the name Return
        // L.
        complete(() -> sRun.router().subscribe("Stage-Box", AUDIO, 1,
                new RtpSubscription(2, flow.getFlowId(), flow.getDestAddresses())));
        awaitTrue(() -> sRun.rxStatus("Stage-Box", "Return L") == SubscriptionStatus.STATIC);
        assertEquals(2, (int) onEdt(() -> sRun.rxChannel("Stage-Box", "Return L").getAES67SubscribedSlot()));
        assertTrue(onEdt(() -> sRun.audio("Stage-Box")
                .rxFlowWithId(sRun.rxChannel("Stage-Box", "Return L").getAssociatedFlowId()).isRtpAudio()));

        // Subscribing with null clears the subscription, which the wait for status NONE confirms.
        complete(() -> sRun.router().subscribe("Stage-Box", AUDIO, 1, null));
        awaitTrue(() -> sRun.rxStatus("Stage-Box", "Return L") == SubscriptionStatus.NONE);
        List<IMediaId> flows = List.of(new MediaId(AUDIO, id));
        // Deleting the flow brings the count back to 0, so other tests start with no RTP flows.
        complete(() -> sRun.router().deleteTxFlows("Console", flows));
        awaitTrue(() -> rtpFlows().numRtpFlows() == 0);
    }

    @Test
    void theMulticastPrefixSetIsReadBackAsTheProgramReadsIt() throws Exception {
        complete(() -> sRun.router().setAES67MulticastPrefix("Console", new IpAddress(new byte[] {(byte) 239, 77, 0, 0})));
        // Calling equals on the expected Long gives false, not an exception, while the prefix is
        // still null.
        awaitTrue(() -> Long.valueOf(0xEF4D0000L).equals(((IRouterModel) sRun.device("Console").getModel(0))
                .getAES67McastPrefixV4()));
    }

    @Test
    void theRouterReportsRtpEnabledAndAPtpV2DomainWhileTheDeviceRunsAes67() throws Exception {
        // Integer.valueOf(0).equals copes with a null domain while polling.
        awaitTrue(() -> DeviceUtils.isRtpEnabled(sRun.device("Console"))
                && Integer.valueOf(0).equals(DeviceUtils.getPtpV2ClockDomain(sRun.device("Console"))));
        complete(() -> sRun.mLogic.getConmonController().setAES67Mode("Console", false));
        try {
            // A reboot follows the mode change before the checks. The finally block repeats the
            // pair with AES67 on, so Console runs AES67 again for later tests even if a check
            // fails.
            complete(() -> sRun.mLogic.getConmonController().reboot("Console"));
            awaitTrue(() -> !DeviceUtils.isRtpEnabled(sRun.device("Console")));
            // With AES67 off, no PTPv2 domain is reported at all, which is stricter than a domain
            // other than 0.
            awaitTrue(() -> DeviceUtils.getPtpV2ClockDomain(sRun.device("Console")) == null);
        } finally {
            complete(() -> sRun.mLogic.getConmonController().setAES67Mode("Console", true));
            complete(() -> sRun.mLogic.getConmonController().reboot("Console"));
        }
        // Waits for RTP to come back after the restoring reboot.
        awaitTrue(() -> DeviceUtils.isRtpEnabled(sRun.device("Console")));
    }
}
