/*
 * Adds three devices to the front of the simulated network's device list by editing the network
 * text before the shared run is fetched. Encoder sends a video and a data channel, Decoder
 * receives both, and Monitor has one video receiver with no subtypes. The tests subscribe and
 * unsubscribe Decoder's video and data receivers and watch the flows come and go. They compare the
 * compatible-channel results of two receivers for the Camera formats, and create and delete a
 * multicast video flow on Encoder. Reads of models go through onEdt and changes through complete,
 * and each test waits for the network to show its change.
 */
package com.quavetor.controller;

import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IAvailableFormats;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.DevicesAvailableChannelsTree;
import com.quavetor.router.IMediaId;
import com.quavetor.router.MediaId;
import com.quavetor.router.SubscriptionStatus;
import com.quavetor.router.TxFlowMcastVideoConfig;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static com.quavetor.controller.SimulatedNetworkRun.awaitTrue;
import static com.quavetor.controller.SimulatedNetworkRun.complete;
import static com.quavetor.controller.SimulatedNetworkRun.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Video and ancillary data channels of a video device that the network file adds, subscribed as
 * a click on the Routing grid subscribes them and sent in a multicast flow as Device > Multicast
 * makes one.
 */
class VideoDataRoutingTest {

    /**
     * Media type numbers passed to getMediaModel and to the router calls, used beside the audio
     * type the other tests use.
     */
    private static final int VIDEO = 4;
    private static final int DATA = 5;

    /**
     * Shared run fetched once, after its network text has been edited.
     */
    private static SimulatedNetworkRun sRun;

    @BeforeAll
    static void start() throws Exception {
        // The replace inserts the new device objects right after the opening bracket of the
        // devices array, so the devices already listed remain after them with the JSON still
        // valid.
        SimulatedNetworkRun.useNetwork(text -> text.replace("\"devices\": [", "\"devices\": [\n"
            + "{\"name\": \"Encoder\", \"ip\": \"127.0.1.4\", \"mac\": \"02:00:00:00:01:04\", \"deviceId\": \"020000fffe000104\","
            + " \"sampleRate\": 48000, \"encoding\": 24, \"latencyUs\": 1000, \"tx\": [], \"rx\": [],"
            + " \"video\": {\"subtypes\": [130, 134], \"tx\": [\"Camera\"]}, \"data\": {\"type\": 3, \"tx\": [\"Serial\"]}},\n"
            + "{\"name\": \"Decoder\", \"ip\": \"127.0.1.5\", \"mac\": \"02:00:00:00:01:05\", \"deviceId\": \"020000fffe000105\","
            + " \"sampleRate\": 48000, \"encoding\": 24, \"latencyUs\": 1000, \"tx\": [], \"rx\": [],"
            + " \"video\": {\"subtypes\": [130], \"rx\": [\"Screen\"]}, \"data\": {\"type\": 3, \"rx\": [\"Serial In\"]}},\n"
            + "{\"name\": \"Monitor\", \"ip\": \"127.0.1.6\", \"mac\": \"02:00:00:00:01:06\", \"deviceId\": \"020000fffe000106\","
            + " \"sampleRate\": 48000, \"encoding\": 24, \"latencyUs\": 1000, \"tx\": [], \"rx\": [],"
            + " \"video\": {\"rx\": [\"Wall\"]}},"));
        sRun = SimulatedNetworkRun.get();
        // Waiting for one channel on each new device ensures all three are discovered with their
        // video and data models before any test runs.
        awaitTrue(() -> media("Encoder", VIDEO).numTxChannels() == 1 && media("Decoder", DATA).numRxChannels() == 1
            && media("Monitor", VIDEO).numRxChannels() == 1);
    }

    private static IRouterMediaModel media(String device, int mediaType) {
        // Model 0 is cast to IRouterModel to reach the media model for the given type.
        return ((IRouterModel) sRun.device(device).getModel(0)).getMediaModel(mediaType);
    }

    private static IRxChannel rx(String device, int mediaType, String channel) {
        return media(device, mediaType).rxChannelWithName(channel);
    }

    @Test
    void videoAndDataSubscriptionsGetAFlowUntilTheyAreRemoved() throws Exception {
        // The same subscribe, check and unsubscribe cycle runs first for video and then for data.
        for (int mediaType : new int[] {VIDEO, DATA}) {
            String rx = mediaType == VIDEO ? "Screen" : "Serial In";
            String tx = mediaType == VIDEO ? "Camera" : "Serial";
            // Channel 1 is the Decoder's only receiver of each type, Screen for video and Serial
            // In for data.
            complete(() -> sRun.router().subscribe("Decoder", mediaType, 1, new DanteSubscription(tx, "Encoder")));
            // A dynamic status alone is not enough; the receiver's associated flow id must also
            // name a flow that the Decoder now holds.
            awaitTrue(() -> rx("Decoder", mediaType, rx).getRxStatus() == SubscriptionStatus.DYNAMIC
                && media("Decoder", mediaType).rxFlowWithId(rx("Decoder", mediaType, rx).getAssociatedFlowId()) != null);
            // Exactly one active transmit flow on the Encoder shows that this one subscription
            // made one flow.
            assertEquals(1, (int) onEdt(() -> media("Encoder", mediaType).numActiveTxFlows()));
            complete(() -> sRun.router().subscribe("Decoder", mediaType, 1, null));
            // Unsubscribing must also remove the Encoder's flow, so the data pass starts again
            // from zero active flows.
            awaitTrue(() -> rx("Decoder", mediaType, rx).getRxStatus() == SubscriptionStatus.NONE
                && media("Encoder", mediaType).numActiveTxFlows() == 0);
        }
    }

    @Test
    void aVideoReceiverWithoutSubtypesMatchesNoVideoSender() throws Exception {
        // The cast gives access to findCompatibleChannel on the controller's available-channels
        // tree.
        DevicesAvailableChannelsTree tree = (DevicesAvailableChannelsTree) sRun.controllerModel().getAvailableChannelsTree();
        // The formats offered by the Encoder's Camera channel are the input both receivers are
        // checked against.
        IAvailableFormats camera = onEdt(() -> media("Encoder", VIDEO).txChannelWithName("Camera").getAvailableFormats());
        // The compatible-channel results for the Camera formats are compared for Monitor and then
        // for Decoder.
        assertEquals(3, (int) onEdt(() -> tree.findCompatibleChannel((IRouterModel) sRun.device("Monitor").getModel(0), camera)));
        assertEquals(0, (int) onEdt(() -> tree.findCompatibleChannel((IRouterModel) sRun.device("Decoder").getModel(0), camera)));
        // The Monitor's Wall receiver prints its available formats as an empty string.
        assertEquals("", onEdt(() -> rx("Monitor", VIDEO, "Wall").getAvailableFormats().toString()));
    }

    @Test
    void aVideoMulticastFlowIsMadeAndDeleted() throws Exception {
        // Asks for a multicast transmit flow id that the Encoder is not yet using for video.
        int id = onEdt(() -> DeviceUtils.getAvailableMulticastTxFlowId(sRun.device("Encoder"), VIDEO, null));
        TxFlowMcastVideoConfig config = new TxFlowMcastVideoConfig();
        // Slot list {1} places transmit channel 1, the Camera, in the flow's first slot, which the
        // check below reads back at index 0.
        config.setSlots(new int[] {1});
        complete(() -> sRun.router().createTxFlow("Encoder", VIDEO, id, config));
        awaitTrue(() -> media("Encoder", VIDEO).txFlowWithId(id) != null);
        assertTrue(onEdt(() -> media("Encoder", VIDEO).txFlowWithId(id).isMulticast()));
        assertEquals("Camera", onEdt(() -> media("Encoder", VIDEO).txFlowWithId(id).channelAtIndex(0).getName()));
        // Deletion takes media-type and flow-id pairs, so the flow is named by VIDEO and its id.
        List<IMediaId> flows = List.of(new MediaId(VIDEO, id));
        complete(() -> sRun.router().deleteTxFlows("Encoder", flows));
        // Waiting for the flow to vanish leaves the Encoder without the flow for any later test.
        awaitTrue(() -> media("Encoder", VIDEO).txFlowWithId(id) == null);
    }
}
