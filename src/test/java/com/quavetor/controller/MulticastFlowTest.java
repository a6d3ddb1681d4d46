/*
 * Makes and deletes multicast transmit flows through the router controller on the subscribed
 * simulated run, waiting each time until the model shows the change. The carrying helper follows
 * an rx channel to the tx flow that delivers its subscription through the model's flow
 * connections. The tests fill a device with flows until it reaches its maximum to reach the case
 * where no flow id is free. The multicast dialog is driven with the application's dialogs replaced
 * by a recording proxy. Each test undoes its flows and subscriptions in finally blocks, because
 * the run is shared.
 */
package com.quavetor.controller;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.gui.app.IDialogs;
import com.quavetor.gui.router.MulticastFlowDialog;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.IFlowConnections;
import com.quavetor.router.IMediaId;
import com.quavetor.router.MediaId;
import com.quavetor.router.SubscriptionStatus;
import com.quavetor.router.TxFlowMcastAtpConfig;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ITxFlow;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.event.ActionEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JTable;

import static com.quavetor.controller.SimulatedNetworkRun.AUDIO;
import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.complete;
import static com.quavetor.controller.SimulatedNetworkRun.field;
import static com.quavetor.controller.SimulatedNetworkRun.find;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static com.quavetor.controller.SimulatedNetworkRun.setField;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Multicast transmit flows made and deleted through the program's router controller, as the
 * device window's multicast dialog and Transmit tab make them, and the flows that carry a
 * subscription as the program connects them.
 */
class MulticastFlowTest {

    /**
     * Shared run, already subscribed, in which Console's Input 1 receives Stage-Box's Mic 1.
     */
    private static SimulatedNetworkRun sRun;

    @BeforeAll
    static void start() throws Exception {
        sRun = SimulatedNetworkRun.subscribed();
    }

    /** Makes a multicast flow of these tx channel ids with the id the dialog would choose. */
    private static int create(String device, int... channels) throws Exception {
        // Asks for the next free multicast id the same way the dialog does, so the test uses the
        // id the program would use.
        int id = onEdt(() -> DeviceUtils.getAvailableMulticastTxFlowId(sRun.device(device), AUDIO, null));
        TxFlowMcastAtpConfig config = new TxFlowMcastAtpConfig();
        config.setSlots(channels);
        // complete waits for the request itself; the wait on the next line then waits for the
        // model to show a multicast flow under that id.
        complete(() -> sRun.router().createTxFlow(device, AUDIO, id, config));
        awaitTrue(() -> flow(device, id) != null && flow(device, id).isMulticast());
        return id;
    }

    /**
     * Takes Integer varargs so the wait below can stream them; with no ids given, the request and
     * the wait have nothing to do.
     */
    private static void delete(String device, Integer... ids) throws Exception {
        List<IMediaId> flows = new ArrayList<>();
        for (int id : ids) {
            flows.add(new MediaId(AUDIO, id));
        }
        complete(() -> sRun.router().deleteTxFlows(device, flows));
        awaitTrue(() -> List.of(ids).stream().allMatch(id -> flow(device, id) == null));
    }

    /**
     * Null when the device has no tx flow with this id.
     */
    private static ITxFlow flow(String device, int id) {
        return sRun.audio(device).txFlowWithId(id);
    }

    /** The tx flow that carries the rx channel's subscription, as the program connects the flows. */
    private static ITxFlow carrying(String rxDevice, String rxChannel) {
        // Starts from the rx flow that the channel belongs to, takes the tx flow connected to it,
        // and returns that flow only when the connections also link the channel to the tx channel
        // it subscribes to; otherwise it returns null.
        IFlowConnections connections = sRun.controllerModel().getFlowConnections();
        IRxChannel rx = sRun.rxChannel(rxDevice, rxChannel);
        ITxFlow tx = connections.getFlowConnection(rx.getParent().rxFlowWithId(rx.getAssociatedFlowId())).getTxFlow();
        return connections.hasFlowBetweenChannels(rx, tx.getParent().txChannelWithName(rx.getSubscribedChannel()))
            ? tx : null;
    }

    @Test
    void aCreatedFlowCarriesTheChosenChannelsUntilItIsDeleted() throws Exception {
        // Tx channel ids 2 and 3 fill slots 0 and 1, which the checks below expect to be Mic 2 and
        // Mic 3.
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
        // Before the multicast flow exists, Input 1's subscription must be carried by a unicast
        // flow.
        awaitTrue(() -> !carrying("Console", "Input 1").isMulticast());
        int id = create("Stage-Box", 1);
        try {
            // Once a multicast flow of Mic 1 exists, the program moves the subscription onto it.
            awaitTrue(() -> carrying("Console", "Input 1").getId() == id);
        } finally {
            delete("Stage-Box", id);
        }
        // After the multicast flow is deleted, the subscription falls back to a unicast flow.
        awaitTrue(() -> !carrying("Console", "Input 1").isMulticast());
    }

    @Test
    void noFlowIdIsOfferedOnceEveryFlowIsMulticast() throws Exception {
        List<Integer> ids = new ArrayList<>();
        try {
            // Each create adds one active flow, so the loop stops when Amp-Rack reaches its
            // maximum; a device already at its maximum runs the loop zero times.
            while (onEdt(() -> sRun.audio("Amp-Rack").numActiveTxFlows() < sRun.audio("Amp-Rack").maxTxFlows())) {
                ids.add(create("Amp-Rack", 1));
            }
            // With no id left, the helper answers 0.
            assertEquals(0, (int) onEdt(() -> DeviceUtils.getAvailableMulticastTxFlowId(sRun.device("Amp-Rack"), AUDIO, null)));
        } finally {
            delete("Amp-Rack", ids.toArray(new Integer[0]));
        }
    }

    @Test
    void replacingAUnicastFlowNamesEveryReceiveChannelThatLosesItsSource() throws Exception {
        // Console's Input 1 and Input 2 take Mic 1 and Mic 2 through one unicast flow of two slots,
        // and multicast flows of Mic 3 take every other flow id, so a new flow must replace it
        complete(() -> sRun.router().subscribe("Console", AUDIO, 2, new DanteSubscription("Mic 2", "Stage-Box")));
        List<Integer> ids = new ArrayList<>();
        IDialogs dialogs = field(sRun.mApplication, "mDialogs");
        List<String> asked = new ArrayList<>();
        try {
            awaitTrue(() -> carrying("Console", "Input 2") == carrying("Console", "Input 1")
                    && carrying("Console", "Input 1").numSlots() == 2);
            while (onEdt(() -> sRun.audio("Stage-Box").numActiveTxFlows() < sRun.audio("Stage-Box").maxTxFlows())) {
                ids.add(create("Stage-Box", 3));
            }
            // The proxy records the last argument of each call, declines every yes/no question by
            // returning false, and returns null for other calls, so the dialog runs without a
            // person answering.
            setField(sRun.mApplication, "mDialogs", Proxy.newProxyInstance(IDialogs.class.getClassLoader(),
                    new Class<?>[] {IDialogs.class}, (proxy, method, args) -> {
                        asked.add(String.valueOf(args[args.length - 1]));
                        return method.getReturnType() == boolean.class ? false : null;
                    }));
            onEdt(() -> {
                ControllerConfig config = sRun.mApplication.getControllerConfig();
                MulticastFlowDialog dialog = new MulticastFlowDialog(new JFrame(), sRun.router(), false,
                        config.getMaxMulticastFlowSlots(), sRun.mApplication, Map.of(), null,
                        sRun.controllerModel().getFlowConnections());
                dialog.localise(config.getStringsBundle());
                dialog.setDevice(sRun.device("Stage-Box"));
                // Ticks row 0, column 2 of the dialog's table, choosing Mic 1 for the new flow.
                find(dialog, JTable.class, t -> true).setValueAt(Boolean.TRUE, 0, 2); // Mic 1
                // With every flow id taken by the Mic 3 flows, Create must replace a unicast flow
                // and ask about the receive channels that lose their source.
                dialog.actionPerformed(new ActionEvent(dialog, ActionEvent.ACTION_PERFORMED, MulticastFlowDialog.ACTION_CREATE));
                dialog.dispose();
                return null;
            });
            // Input 1 keeps Mic 1 through the new flow; Input 2 loses Mic 2
            assertEquals(1, asked.size());
            // Input 2 loses Mic 2, so it must be named; Input 1 keeps its source and must not be.
            assertTrue(asked.get(0).contains("Input 2<BR>"), asked.get(0));
            assertFalse(asked.get(0).contains("Input 1"), asked.get(0));
        } finally {
            // Puts the real dialogs back before cleaning up.
            setField(sRun.mApplication, "mDialogs", dialogs);
            delete("Stage-Box", ids.toArray(new Integer[0]));
            // A null subscription removes Input 2's subscription; the wait confirms that its
            // status is NONE again.
            complete(() -> sRun.router().subscribe("Console", AUDIO, 2, null));
            awaitTrue(() -> sRun.rxStatus("Console", "Input 2") == SubscriptionStatus.NONE);
        }
    }
}
