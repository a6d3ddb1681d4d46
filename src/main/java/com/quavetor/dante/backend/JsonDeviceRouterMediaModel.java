package com.quavetor.dante.backend;

import com.quavetor.aes67.IRtpFlowIdentity;
import com.quavetor.dante.AncillaryFormat;
import com.quavetor.dante.AudioFormat;
import com.quavetor.dante.IAvailableAncillaryFormats;
import com.quavetor.dante.IAvailableAudioFormats;
import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IAvailableVideoFormats;
import com.quavetor.dante.IFormat;
import com.quavetor.dante.IJsonConstants;
import com.quavetor.dante.ITransportTypeConstants;
import com.quavetor.dante.TransportType;
import com.quavetor.dante.VideoFormat;
import com.quavetor.dante.VideoFormats;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.EncryptionScheme;
import com.quavetor.router.ExternalStatus;
import com.quavetor.router.IRouterConstants;
import com.quavetor.router.ISubscription;
import com.quavetor.router.MediaProcessingStatus;
import com.quavetor.router.SubscriptionStatus;
import com.quavetor.router.model.AbstractRouterMediaModel;
import com.quavetor.router.model.IChannel;
import com.quavetor.router.model.IElement;
import com.quavetor.router.model.IFlow;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ISlot;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.router.model.jni.RxChannelData;
import com.quavetor.router.model.jni.RxFlowData;
import com.quavetor.router.model.jni.TxChannelData;
import com.quavetor.router.model.jni.TxFlowData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;

/**
 * Extends AbstractRouterMediaModel, to use JsonElement to hold and read the model, and syncronise with the model of
 * the specific device.
 */
public class JsonDeviceRouterMediaModel extends AbstractRouterMediaModel {

    /** JSONPath of the array containing the txChannels */
    public static final String PROP_MEDIA_TX_CHANNELS  = "txChannels";

    /** JSONPath of the array containing the rxChannels */
    public static final String PROP_MEDIA_RX_CHANNELS  = "rxChannels";

    /** JSONPath of the array containing the txFlows */
    public static final String PROP_MEDIA_TX_FLOWS     = "txFlows";

    /** JSONPath of the array containing the rxFlows */
    public static final String PROP_MEDIA_RX_FLOWS     = "rxFlows";

    /** JSONPath of the property for maximum rxFlows */
    public static final String PROP_MAX_RX_FLOWS       = "maxRxFlows";

    /** JSONPath of the property for maximum slots per rxFlow */
    public static final String PROP_MAX_RX_FLOW_SLOTS  = "maxRxFlowSlots";

    /** JSONPath of the property for maximum txFlows */
    public static final String PROP_MAX_TX_FLOWS       = "maxTxFlows";

    /** JSONPath of the property for maximum slots per txFlow */
    public static final String PROP_MAX_TX_FLOW_SLOTS  = "maxTxFlowSlots";

    /**
     * Constructor
     * @param mediaType  The type of media.
     */
    public JsonDeviceRouterMediaModel(int mediaType) {
        super(mediaType);
    }


    /**
     * Update a list of tx channels. See {@link AbstractRouterMediaModel#updateTxChannels(java.util.List)} (JNI)
     * @param txChannels  The new list of txChannels.
     */
    @Override
    public void updateTxChannels(List<TxChannelData> txChannels) {
        // super runs first, so getTxChannels() already returns the new data when it is mirrored
        // into JSON.
        super.updateTxChannels(txChannels);

        List<ITxChannel> lst = getTxChannels();

        List<String> path = Arrays.asList("media", IJsonConstants.propForMedia(getMediaType()),
            PROP_MEDIA_TX_CHANNELS);

        JsonElement root = getJsonElement();
        JsonElement ele = JsonUtil.getElementAtPath(root, path);

        // Handle path does not exit in JSON
        if ((ele == null) || (!ele.isArray())) {
            ele = new JsonArray();
            JsonUtil.setElementAtPath(root, path, ele);
        }

        // populate passes (item, object), while the populate*Fields helpers take (object, item),
        // hence the swapped arguments. populateElementFields writes "id" first, and populate
        // depends on that key on the next update.
        populate(lst, ele, (x, y) -> {
            populateElementFields(y, x);
            populateChannelFields(y, x);
            populateTxChannelFields(y, x);
        });
    }


    /**
     * Update a list of rx channels. See {@link AbstractRouterMediaModel#updateRxChannels(java.util.List)} (JNI)
     * @param rxChannels  The new list of rxChannels.
     */
    @Override
    public void updateRxChannels(List<RxChannelData> rxChannels) {
        super.updateRxChannels(rxChannels);

        List<IRxChannel> lst = getRxChannels();

        List<String> path = Arrays.asList("media", IJsonConstants.propForMedia(getMediaType()),
            PROP_MEDIA_RX_CHANNELS);

        JsonElement root = getJsonElement();
        JsonElement ele = JsonUtil.getElementAtPath(root, path);

        // Handle path does not exit in JSON
        if ((ele == null) || (!ele.isArray())) {
            ele = new JsonArray();
            JsonUtil.setElementAtPath(root, path, ele);
        }

        populate(lst, ele, (x, y) -> {
            populateElementFields(y, x);
            populateChannelFields(y, x);
            populateRxChannelFields(y, x);
        });


    }


    /**
     * Update a list of tx flows. See {@link AbstractRouterMediaModel#updateTxFlows(java.util.List)} (JNI)
     * @param txFlows  The new list of txFlows.
     */
    @Override
    public void updateTxFlows(List<TxFlowData> txFlows) {
        super.updateTxFlows(txFlows);

        // Only the active flows are mirrored, not the raw list that was passed in. They are copied
        // into a list because populate walks an iterator and needs them in ascending id order.
        int txFlowCount = numActiveTxFlows();

        List<String> path = Arrays.asList("media", IJsonConstants.propForMedia(getMediaType()),
            PROP_MEDIA_TX_FLOWS);

        JsonElement root = getJsonElement();
        JsonElement ele = JsonUtil.getElementAtPath(root, path);

        // Handle path does not exit in JSON
        if ((ele == null) || (!ele.isArray())) {
            ele = new JsonArray();
            JsonUtil.setElementAtPath(root, path, ele);
        }

        List<ITxFlow> lst = new ArrayList<>(txFlowCount);

        // Prepare the lst of itemes to populate JSON with
        for (int f = 0; f < txFlowCount; f++) {
            lst.add(activeTxFlowAtIndex(f));
        }

        // populateFlowFields and populateTxFlowFields both write "transport". The tx-specific one
        // runs later, so its value is the one left in the object.
        populate(lst, ele, (x,y) -> {
            populateElementFields(y, x);
            populateFlowFields(y, x);
            populateTxFlowFields(y, x);
        });
    }


    /**
     * Update a list of rx flows. See {@link AbstractRouterMediaModel#updateRxFlows(java.util.List)} (JNI)
     * @param rxFlows  The new list of rxFlows.
     */
    @Override
    public void updateRxFlows(List<RxFlowData> rxFlows) {
        super.updateRxFlows(rxFlows);

        // Only active rx flows are mirrored. populate needs them in ascending id order.
        int rxFlowCount = numActiveRxFlows();

        List<String> path = Arrays.asList("media", IJsonConstants.propForMedia(getMediaType()),
            PROP_MEDIA_RX_FLOWS);

        JsonElement root = getJsonElement();
        JsonElement ele = JsonUtil.getElementAtPath(root, path);

        // Handle path does not exit in JSON
        if ((ele == null) || (!ele.isArray())) {
            ele = new JsonArray();
            JsonUtil.setElementAtPath(root, path, ele);
        }

        List<IRxFlow> lst = new ArrayList<>(rxFlowCount);

        // Prepare the lst of itemes to populate JSON with
        for (int f = 0; f < rxFlowCount; f++) {
            lst.add(activeRxFlowAtIndex(f));
        }

        populate(lst, ele, (x,y) -> {
            populateElementFields(y, x);
            populateFlowFields(y, x);
            populateRxFlowFields(y, x);
        });
    }


    /**
     * Update the capabilities for the device based on JNI data.
     * See {@link AbstractRouterMediaModel#setCapabilities(int[])} (JNI)
     * @param values  Array of capabilities.
     */
    @Override
    public void setCapabilities(int values[]) {
        // The limits are read back from super after it parses the array, so the JSON always
        // matches what the base model stores. They sit beside the channel and flow arrays under
        // media/<type>.
        super.setCapabilities(values);

        JsonElement root = getJsonElement();
        String mediaTypeStr = IJsonConstants.propForMedia(getMediaType());

        JsonUtil.setElementAtPath(root, Arrays.asList("media", mediaTypeStr, PROP_MAX_RX_FLOWS),
            JsonUtil.toJson(
                super.maxRxFlows()));
        JsonUtil.setElementAtPath(root, Arrays.asList("media", mediaTypeStr, PROP_MAX_RX_FLOW_SLOTS),
            JsonUtil.toJson(
                super.maxRxFlowSlots()));
        JsonUtil.setElementAtPath(root, Arrays.asList("media", mediaTypeStr, PROP_MAX_TX_FLOWS),
            JsonUtil.toJson(
                super.maxTxFlows()));
        JsonUtil.setElementAtPath(root, Arrays.asList("media", mediaTypeStr, PROP_MAX_TX_FLOW_SLOTS),
            JsonUtil.toJson(
                super.maxTxFlowSlots()));
    }


    /*
     * Populate a JsonElement array based on a list of items by going through the list of items, and maintaining the
     * same array of json objects by adding/removing as necessary.
     * @param lst  The list of items to populate the json with.
     * @param ele  The current JsonElement of type array to populate
     * @param lambda  Action to populate each children
     */
    private <T extends IElement> void populate(List<T> lst, JsonElement ele,
        BiConsumer<T, JsonObject> lambda) {

        // Merges the sorted item list into the JSON array in place, in a single pass. Both sides
        // must be in ascending id order, and every array entry must be an object with a numeric
        // "id". Matching entries are updated in place rather than rebuilt, so any keys the
        // populate lambdas neither overwrite nor remove stay as they were. Example: array ids
        // [1,3,4] and list ids [2,3,5]. 1 is removed, 2 is inserted before 3, 3 is updated, 4 is
        // removed and 5 is appended, giving [2,3,5].
        Iterator<T> itr = lst.iterator();
        JsonArray arr = ele.asArray();
        T currTx;
        int currTxId;
        int counter = 0;
        JsonObject counterObj;
        Integer counterTxChId;

        // Routine:
        // - If the item currently being looked at by the iterator has an id less than that at the current index,
        //   then simply add at said index.
        // - If it is greater than that at the current index, remove that json element.
        // Note: This works because the input list is sorted in ascending order.
        //
        // - The lambda function is used by another routines to fill in details based on the content of the current
        //   object.
        // - Get flowID/ChannelID from the current JsonElement
        // - If equal, calls the lambda on the current T
        // - If id of the JsonElement is < id of the current element of the list, remove at index
        // - If id of the JsonElement is >, insert new and run lambda
        while (itr.hasNext()) {
            currTx = itr.next();
            currTxId = currTx.getId();
            // Null marks the end of the array. Every later use checks counter < arr.size() first,
            // so the null is never unboxed.
            counterTxChId =
                ((counter < arr.size()) ? arr.get(counter).asObject().get(
                "id").asNumber().asInteger() : null);

            // Remove from the array entries that have been removed from the online device
            while ((counter < arr.size()) && (counterTxChId < currTxId)) {
                // The index stays the same because removing shifts the next entry into it.
                arr.remove(counter);
                counterTxChId =
                    ((counter < arr.size()) ? arr.get(counter).asObject().get(
                    "id").asNumber().asInteger() : null);
            }

            // If still a match contemplate the next transmit channel
            if ((counter < arr.size()) && (counterTxChId) == currTxId) {
                counterObj = arr.get(counter).asObject();
                lambda.accept(currTx, counterObj);
                counter++;
            } else {
                // No match yet or where array position is not valid. Add a new channel
                counterObj = new JsonObject();
                // A new object is filled before insertion. Its "id" is written here too, which
                // lets the next call match it.
                lambda.accept(currTx, counterObj);
                arr.add(counter, counterObj);
                counter++;
            }
        }

        // Removes remaining extra items (as no more online entries to match against).
        while (counter < arr.size()) {
            arr.remove(counter);
        }
    }


    private JsonElement getJsonElement() {
        // The owning device must be a JsonDevice. Otherwise this cast throws.
        JsonDevice dev = (JsonDevice) getParent().getDevice();
        return dev.getJsonElement();
    }


    private void populateTxFlowFields(JsonElement ele, ITxFlow next) {
        JsonObject obj = ele.asObject();
        obj.put("manual", JsonUtil.toJson(next.isManual()));
        obj.put("persistent", JsonUtil.toJson(next.isPersistent()));
        obj.put("advertised", JsonUtil.toJson(next.isAdvertised()));
        obj.put("encrypted", JsonUtil.toJson(next.isEncrypted()));
        obj.put("fpp", JsonUtil.toJson(next.getFpp()));

        // Tx slots are always written, even when empty: one channel id per slot.
        JsonArray slotsArray = new JsonArray();

        for (int i = 0; i < next.numSlots(); i++) {
            slotsArray.add(JsonUtil.toJson(next.channelIdAtIndex(i)));
        }
        obj.put("slots", slotsArray);

        obj.put("multicast", JsonUtil.toJson(next.isMulticast()));

        // A transport type of 0 is handed over as null instead of being turned into an enum name.
        int transportType = next.getTransport().getTransportType();
        JsonBackendUtil.updatePath(obj,
            Arrays.asList("transport"),
            (transportType != 0 ? transportType : null),
            x -> {return JsonBackendUtil.generateEnum(
                x,
                ITransportTypeConstants.TRANSPORT_TYPE_NAMES);
            });

        obj.put("sessionId", JsonUtil.toJson(next.getSessionId()));

        int[] txStatuses = next.getFlowDataStatuses();
        // Null statuses become an empty list, so "txFlowDataStatuses" is always written as an
        // array.
        if (txStatuses == null) {
            txStatuses = new int[0];
        }
        List<Integer> txStatusesList;

        txStatusesList = Arrays.stream(txStatuses).boxed().toList();


        obj.put("txFlowDataStatuses", JsonUtil.toJson(txStatusesList));
 
        String sdpText = next.getSdpText();
        // Objects are reused between updates, so the key is removed when there is no SDP text.
        // Otherwise text from an earlier update would stay.
        if (sdpText != null) {
            obj.put("sdpText", JsonUtil.toJson(sdpText));
        } else {
            obj.remove("sdpText");
        }

    }


    private void populateRxFlowFields(JsonElement ele, IRxFlow next) {
        JsonObject obj = ele.asObject();

        JsonUtil.setElementAtPath(obj, Arrays.asList("mode"),
            JsonBackendUtil.generateEnum(
            next.getMode(), IRouterConstants.RXFLOW_MODE_NAMES));

        // Rx slots are nested arrays, one array of channel ids per slot, for example [[1,2],[3]].
        // The key is removed when there are no slots.
        if (next.numSlots() > 0) {
            JsonArray array = new JsonArray();

            for (int i  = 0; i < next.numSlots(); i++) {
                array.add(slotToJson(next.slotAtIndex(i)));
            }
            obj.put("slots", array);
        } else {
            obj.remove("slots");
        }

        obj.put("connectionsActive",
            JsonUtil.toJson(next.getConnectionsActive()));

        JsonUtil.setElementAtPath(ele, Arrays.asList("encryptionScheme"),
            JsonBackendUtil.generateEnum(
            next.getEncryptionScheme(), EncryptionScheme::getName));

        IRtpFlowIdentity id = next.getRtpSdpIdentity();
        // These keys are only written when an RTP/SDP identity is present.
        if (id != null) {
            obj.put("rtpSdpOriginAddress",
                JsonBackendUtil.ipAddressToJsonIntArray(id.getSrcIpAddress()));

            obj.put("rtpSdpSessionId", JsonUtil.toJson(id.getSessionId()));
        } else {
            obj.remove("rtpSdpOriginAddress");
            obj.remove("rtpSdpSessionId");
        }

        obj.put("rtpMediaClockOffset",
            JsonUtil.toJson(next.getRtpMediaClockOffset()));

    }


    private JsonArray slotToJson(ISlot nextSlot) {
        JsonArray array = new JsonArray();
        for (int i = 0; i < nextSlot.numChannels(); i++) {
            array.add(JsonUtil.toJson(nextSlot.channelIdAtIndex(i)));
        }
        return array;
    }


    private void populateFlowFields(JsonElement ele, IFlow next) {
        JsonObject obj = ele.asObject();
        IFormat format = next.getFormat();
        if (format != null) {
            obj.put("format", formatToJson(format));
        } else {
            obj.remove("format");
        }

        obj.put("latency", JsonUtil.toJson(next.getLatencyUs()));

        TransportType transport = next.getTransport();
        // A null transport leaves any existing "transport" value as it is.
        if (transport != null) {
            obj.put("transport",
                JsonUtil.toJson(transport.getTransportType()));
        }

        // The "addresses" key is removed when there are no networks, so stale addresses do not
        // remain.
        if (next.numNetworks() > 0) {
            JsonArray array = new JsonArray();

            for (int i = 0; i < next.numNetworks(); i++) {
                JsonElement ip = JsonBackendUtil.ipSockAddressToJson(
                    next.addressOnNetwork(i));
                array.add(ip);
            }
            obj.put("addresses", array);
        } else {
            obj.remove("addresses");
        }
    }


    private JsonElement formatToJson(IFormat format) {
        JsonObject obj = new JsonObject();

        // Media types 3, 4 and 5 are handled. Any other type produces an empty object.
        switch (getMediaType()) {
            case 3: { // audio
                AudioFormat af = (AudioFormat) format;
                obj.put("sampleRate", JsonUtil.toJson(af.getRate()));
                obj.put("encoding", JsonUtil.toJson(af.getEncoding()));
            } break;
            case 4: { // video
                // Only the first subtype is written. 0 is written when the list is empty.
                IAvailableVideoFormats vf = (IAvailableVideoFormats) format;
                int[] subtypes = vf.getSubtypes();
                obj.put("subType", JsonBackendUtil.generateEnum(
                    subtypes.length > 0 ? subtypes[0] : 0,
                    VideoFormat::subtypeToApiString));
            } break;
            case 5: { // ancillary
                IAvailableAncillaryFormats af = (IAvailableAncillaryFormats) format;
                obj.put("class", JsonBackendUtil.generateEnum(
                    af.getType(),
                    AncillaryFormat::typeToApiString));
            } break;
        }

        return obj;
    }


    private void populateTxChannelFields(JsonElement ele, ITxChannel next) {
        ele.asObject().put("enabled", JsonUtil.toJson(next.isEnabled()));
        ele.asObject().put("requiresEncryption", JsonUtil.toJson(
            next.isRequiresEncryption()));
    }


    private void populateRxChannelFields(JsonElement ele, IRxChannel next) {
        ele.asObject().put("canSubscribeSelf", JsonUtil.toJson(
                next.canSubscribeSelf()));
        ele.asObject().put("canRename", JsonUtil.toJson(next.canRename()));

        int assocFlowId = next.getAssociatedFlowId();
        // A flow id of 0 means there is no associated flow
        if (assocFlowId != 0) {
            ele.asObject().put("associatedFlowId",
                JsonUtil.toJson(assocFlowId));
        } else {
            ele.asObject().remove("associatedFlowId");
        }

        ISubscription sub = next.getSubscription();
        // Only a DanteSubscription is written. Any other or missing subscription removes the key.
        if (sub instanceof DanteSubscription) {
            ele.asObject().put("subscription", subscriptionToJson(sub));
        } else {
            ele.asObject().remove("subscription");
        }

        JsonUtil.setElementAtPath(ele, Arrays.asList("subscriptionStatus"),
            JsonBackendUtil.generateEnum(
            next.getRxStatus(), SubscriptionStatus::getName));

        JsonUtil.setElementAtPath(ele, Arrays.asList("mediaProcessingStatus"),
            JsonBackendUtil.generateEnum(
            next.getMediaProcessingStatus(), MediaProcessingStatus::getName));

        ele.asObject().put("activeConnections",
            JsonUtil.toJson(next.getActiveConnections()));
        ele.asObject().put("availableConnections",
            JsonUtil.toJson(next.getAvailableConnections()));
    }


    private JsonElement subscriptionToJson(ISubscription sub) {
        DanteSubscription ds = (DanteSubscription) sub;
        // Gives "channel@device", for example "Ch1" on "DevA" gives "Ch1@DevA".
        return JsonUtil.toJson(ds.getChannel() + "@" + ds.getDevice());
    }


    private void populateChannelFields(JsonElement ele, IChannel next) {
        // A null name is written as an empty string, so "name" is always a string.
        String name = next.getName();
        ele.asObject().put("name", JsonUtil.toJson(name != null
            ? next.getName() : ""));

        ele.asObject().put("availableFormats",
            availableFormatsToJson(next.getAvailableFormats()));

        JsonUtil.setElementAtPath(ele, Arrays.asList("externalStatus"),
            JsonBackendUtil.generateEnum(
            next.getExtStatus(), ExternalStatus::getName));

        JsonUtil.setElementAtPath(ele, Arrays.asList("encryptionScheme"),
            JsonBackendUtil.generateEnum(
            next.getEncryptionScheme(),
            EncryptionScheme::getName));

        ele.asObject().put("displayGroupId",
            JsonUtil.toJson(next.getDisplayGroupId()));

    }


    private void populateElementFields(JsonElement ele, IElement next) {
       ele.asObject().put("id", JsonUtil.toJson(next.getId()));
    }


    private JsonElement availableFormatsToJson(IAvailableFormats formats) {
        JsonObject obj = new JsonObject();

        // This dispatches on the same media type codes as formatToJson. Other types give an empty
        // object.
        switch (getMediaType()) {
            case 3: { // audio
                IAvailableAudioFormats af = (IAvailableAudioFormats) formats;
                obj.put("sampleRate", JsonUtil.toJson(af.getRate()));

                JsonArray encodings = new JsonArray();

                // PCM encodings come first and non-PCM ones follow, all in one
                // "supportedEncodings" array.
                for (int i = 0; i < af.numPcmEncodings(); i++) {
                    encodings.add(JsonUtil.toJson(af.pcmEncodingAtIndex(i)));
                }

                for (int i = 0; i < af.numNonPcmEncodings(); i++) {
                    encodings.add(JsonUtil.toJson(af.nonPcmEncodingAtIndex(
                        i)));
                }

                obj.put("supportedEncodings", encodings);
            } break;
            case 4: { // video
                // The available formats for video must be a VideoFormats, or this cast throws.
                VideoFormats vf = (VideoFormats) formats;

                JsonArray subtypes = new JsonArray();

                for (int i = 0; i < vf.numSubtypes(); i++) {
                    subtypes.add(JsonUtil.toJson(vf.subtypeAtIndex(i)));
                }

                obj.put("subType", subtypes);
            } break;
            case 5: { // ancillary
                IAvailableAncillaryFormats af = (IAvailableAncillaryFormats) formats;

                obj.put("class", JsonBackendUtil.generateEnum(
                    af.getType(),
                    AncillaryFormat::typeToApiString));
            } break;
        }

        return obj;
    }

}
