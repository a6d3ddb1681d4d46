package com.quavetor.controller;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.router.IFlowConnections;
import com.quavetor.router.IMediaId;
import com.quavetor.router.MediaId;
import com.quavetor.router.TxFlowMcastAtpConfig;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ITxFlow;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static com.quavetor.controller.SimulatedNetworkRun.AUDIO;
import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.complete;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Multicast transmit flows made and deleted through the program's router controller, as the
 * device window's multicast dialog and Transmit tab make them, and the flows that carry a
 * subscription as the program connects them.
 */
class MulticastFlowTest {

    private static SimulatedNetworkRun sRun;

    @BeforeAll
    static void start() throws Exception {
        sRun = SimulatedNetworkRun.subscribed();
    }

    /** Makes a multicast flow of these tx channel ids with the id the dialog would choose. */
    private static int create(String device, int... channels) throws Exception {
        int id = onEdt(() -> DeviceUtils.getAvailableMulticastTxFlowId(sRun.device(device), AUDIO, null));
        TxFlowMcastAtpConfig config = new TxFlowMcastAtpConfig();
        config.setSlots(channels);
        complete(() -> sRun.router().createTxFlow(device, AUDIO, id, config));
        awaitTrue(() -> flow(device, id) != null && flow(device, id).isMulticast());
        return id;
    }

    private static void delete(String device, Integer... ids) throws Exception {
        List<IMediaId> flows = new ArrayList<>();
        for (int id : ids) {
            flows.add(new MediaId(AUDIO, id));
        }
        complete(() -> sRun.router().deleteTxFlows(device, flows));
        awaitTrue(() -> List.of(ids).stream().allMatch(id -> flow(device, id) == null));
    }

    private static ITxFlow flow(String device, int id) {
        return sRun.audio(device).txFlowWithId(id);
    }

    /** The tx flow that carries the rx channel's subscription, as the program connects the flows. */
    private static ITxFlow carrying(String rxDevice, String rxChannel) {
        IFlowConnections connections = sRun.controllerModel().getFlowConnections();
        IRxChannel rx = sRun.rxChannel(rxDevice, rxChannel);
        ITxFlow tx = connections.getFlowConnection(rx.getParent().rxFlowWithId(rx.getAssociatedFlowId())).getTxFlow();
        return connections.hasFlowBetweenChannels(rx, tx.getParent().txChannelWithName(rx.getSubscribedChannel()))
            ? tx : null;
    }

    @Test
    void aCreatedFlowCarriesTheChosenChannelsUntilItIsDeleted() throws Exception {
        int id = create("Stage-Box", 2, 3);
        ITxFlow flow = onEdt(() -> flow("Stage-Box", id));
        assertTrue(flow.isManual());
        assertEquals(2, flow.numSlots());
        assertEquals("Mic 2", onEdt(() -> flow.channelAtIndex(0).getName()));
        assertEquals("Mic 3", onEdt(() -> flow.channelAtIndex(1).getName()));
        delete("Stage-Box", id);
    }

    @Test
    void aSubscriptionIsCarriedByAUnicastFlowUnlessAMulticastFlowCarriesItsChannel() throws Exception {
        awaitTrue(() -> !carrying("Console", "Input 1").isMulticast());
        int id = create("Stage-Box", 1);
        try {
            awaitTrue(() -> carrying("Console", "Input 1").getId() == id);
        } finally {
            delete("Stage-Box", id);
        }
        awaitTrue(() -> !carrying("Console", "Input 1").isMulticast());
    }

    @Test
    void noFlowIdIsOfferedOnceEveryFlowIsMulticast() throws Exception {
        List<Integer> ids = new ArrayList<>();
        try {
            while (onEdt(() -> sRun.audio("Amp-Rack").numActiveTxFlows() < sRun.audio("Amp-Rack").maxTxFlows())) {
                ids.add(create("Amp-Rack", 1));
            }
            assertEquals(0, (int) onEdt(() -> DeviceUtils.getAvailableMulticastTxFlowId(sRun.device("Amp-Rack"), AUDIO, null)));
        } finally {
            delete("Amp-Rack", ids.toArray(new Integer[0]));
        }
    }
}
