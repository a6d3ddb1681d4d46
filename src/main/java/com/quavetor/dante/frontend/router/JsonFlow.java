/*
 * Turns one flow's JSON object into fields that the IFlow getters read back. updateFrom first lets
 * JsonRoutingElement take the id, then reads format, latency, network addresses and transport;
 * until it has run, every getter returns a Java default or null. The format's shape is chosen by
 * the parent model's media type, not by anything in the JSON, so the same object parses
 * differently under an audio model and a video model. Subclasses call intArrayFrom for their own
 * integer lists.
 */
package com.quavetor.dante.frontend.router;

import com.quavetor.dante.AncillaryFormat;
import com.quavetor.dante.AudioFormat;
import com.quavetor.dante.IFormat;
import com.quavetor.dante.IJsonConstants;
import com.quavetor.dante.TransportType;
import com.quavetor.dante.VideoFormats;
import com.quavetor.dante.frontend.JsonFrontendUtil;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.model.IFlow;
import com.quavetor.router.model.IRouterMediaModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class JsonFlow extends JsonRoutingElement implements IFlow{

    /**
     * Latency in microseconds, taken from "latency", and 0 when absent.
     */
    private long mLatencyUs;
    /**
     * Holds one entry per address that parsed; addressOnNetwork(n) indexes this list directly, so
     * n runs from 0 to numNetworks() - 1.
     */
    private List<IpSocketAddress> mAddressesOnNetworks;
    private IFormat mFormat;
    private TransportType mTransport;

    public JsonFlow(IRouterMediaModel parent){
        super(parent);
    }

    @Override
    public IFormat getFormat() {
        return mFormat;
    }

    @Override
    public long getLatencyUs() {
        return mLatencyUs;
    }

    @Override
    public int numNetworks() {
        return mAddressesOnNetworks.size();
    }

    @Override
    public IpSocketAddress addressOnNetwork(int network) {
        return mAddressesOnNetworks.get(network);
    }

    @Override
    public TransportType getTransport() {
        return mTransport;
    }

    @Override
    public void updateFrom(JsonObject obj) {
        super.updateFrom(obj);
        // formatFrom calls getMediaType, so it relies on the parent model set in the constructor.
        mFormat = formatFrom(obj.get("format"));
        mLatencyUs = JsonUtil.asLong(obj.get("latency"), 0l);
        mAddressesOnNetworks = addressesFrom(obj.get("addresses"));
        // The transport code sits one level down at transport.value; a missing path gives code 0,
        // which is still wrapped in a TransportType.
        int transportType = JsonUtil.asInteger(JsonUtil.getElementAtPath(obj, Arrays.asList("transport","value")),0);
        mTransport = new TransportType(transportType);
    }

    private IFormat formatFrom(JsonElement jsonElement) {
        // Anything but a JSON object, including a missing key, leaves the format null.
        if(!(jsonElement instanceof JsonObject)){
            return null;
        }
        JsonObject jsonObject = jsonElement.asObject();
        // media types: 3 = audio, 4 = video, 5 = ancillary
        switch(getMediaType()){
            case 5:
                return new AncillaryFormat(JsonUtil.asInteger(JsonUtil.getElementAtPath(jsonObject, IJsonConstants.PATH_CLASS_VALUE),0));
            case 3:
             int sampleRate = JsonUtil.asInteger(jsonObject.get("sampleRate"), 0);
             int encoding = JsonUtil.asInteger(jsonObject.get("encoding"), 0);
             return new AudioFormat(sampleRate, encoding);
            case 4:
                // The video format lists the subtypes from "subType"; a missing array gives a
                // zero-length int array, so VideoFormats receives an empty list rather than null.
                JsonArray supportedSubtypesJson =JsonUtil.asArray(jsonObject.get("subType"));
                int[] supportSubtypesIntArray = new int[supportedSubtypesJson != null ? supportedSubtypesJson.size(): 0];
                for(int i = 0; i<supportSubtypesIntArray.length ; i++){
                    supportSubtypesIntArray[i]= supportedSubtypesJson.get(i).asNumber().asInteger();
                }
                return new VideoFormats(supportSubtypesIntArray);
            // Any other media type has no format.
            default:
                return null;
        }
    }

    /**
     * A missing or non-array element gives an empty array, not null. An entry that asInteger
     * cannot read becomes 0.
     */
    protected static int[] intArrayFrom(JsonElement elem){
        JsonArray array = JsonUtil.asArray(elem);
        int[] values = new int[array != null ? array.size() : 0];
        for(int i = 0; i < values.length; i++){
            values[i] = JsonUtil.asInteger(array.get(i), 0);
        }
        return values;
    }

    private List<IpSocketAddress> addressesFrom(JsonElement elem){
        // A missing or non-array "addresses" gives null, not an empty list.
        if(!(elem instanceof JsonArray)){
            return null;
        }
        JsonArray array = elem.asArray();
        List<IpSocketAddress> value = new ArrayList<IpSocketAddress>(2);
        for(JsonElement item : array){
            // Entries that ipSockAddressFromJson cannot turn into an address are dropped, so an
            // array of three with one bad middle entry gives numNetworks() of 2, and the last
            // entry moves down to index 1.
            IpSocketAddress addr = JsonFrontendUtil.ipSockAddressFromJson(item);
            if(addr != null){
                value.add(addr);
            }
        }
        return value;
    }

}
