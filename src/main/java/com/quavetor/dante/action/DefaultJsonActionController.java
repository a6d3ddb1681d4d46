/*
 * Turns a JSON action string into a call on a router or conmon controller and returns that call's
 * future. doAction parses the text, reads the "action" name and the "parameters" object, and hands
 * off to one private handler per action name. Each handler pulls typed fields with the static get*
 * helpers, which return null for missing, mistyped or unparseable fields. A null at any step makes
 * the handler return null instead of a future, so callers get null for bad input, unknown actions
 * or an absent controller. setSampleRate uses the conmon controller; every other handler uses the
 * router controller.
 */
package com.quavetor.dante.action;

import com.quavetor.aes67.IRtpFlowIdentity;
import com.quavetor.aes67.RtpDestinationAddresses;
import com.quavetor.aes67.RtpFlowIdentity;
import com.quavetor.aes67.RtpSubscription;
import com.quavetor.conmon.IConmonController;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonParser;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.IRouterController;

import java.text.ParseException;
import java.util.concurrent.CompletableFuture;

/**
 * A default implementation of {@link IJsonActionController}.
 */
public class DefaultJsonActionController implements IJsonActionController {
    
    /**
     * Constructor.
     * 
     * @param routerController The router controller, for issuing routing/sync/unicast commands.
     * @param conmonController The conmon controller, for issuing conmon commands.
     */
    public DefaultJsonActionController(IRouterController routerController, IConmonController conmonController) {
        mRouterController = routerController;
        mConmonController = conmonController;
    }
    
    /**
     * Either controller may be null; each handler checks its own controller before use and returns
     * null when it is absent.
     */
    private IRouterController mRouterController;
    private IConmonController mConmonController;
    
    /**
     * Like the other get* helpers, accepts a null object, so a missing nesting level such as
     * absent "parameters" yields null instead of throwing.
     */
    private static JsonObject getObject(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement jfield = o.get(field);
        if (jfield == null || !jfield.isObject()) {
            return null;
        }
        return jfield.asObject();
    }
    
    private static String getString(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement jfield = o.get(field);
        if (jfield == null || !jfield.isString()) {
            return null;
        }
        return jfield.asString().getValue();
    }

    private static Integer getInteger(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement jfield = o.get(field);
        if (jfield == null || !jfield.isNumber()) {
            return null;
        }
        return jfield.asNumber().asInteger();
    }
    
    private static Long getLong(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement jfield = o.get(field);
        if (jfield == null || !jfield.isNumber()) {
            return null;
        }
        return jfield.asNumber().asLong();
    }
    
    /**
     * Maps the media type name to a number: "audio" gives 3, "video" 4 and "ancillary" 5. Any
     * other string gives null, including a different case such as "Audio".
     */
    private static Integer getMediaType(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement jfield = o.get(field);
        if (jfield == null || !jfield.isString()) {
            return null;
        }
        String s = jfield.asString().getValue();
        if (s == null) {
            return null;
        }
        if (s.equals("audio")) {
            return 3;
        }
        if (s.equals("video")) {
            return 4;
        }
        if (s.equals("ancillary")) {
            return 5;
        }
        return null;
    }
    
    /**
     * A string that IpAddress.parse rejects with ParseException becomes null, the same result as a
     * missing field.
     */
    private static IpAddress getIpAddress(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement jfield = o.get(field);
        if (jfield == null || !jfield.isString()) {
            return null;
        }
        String s = jfield.asString().getValue();
        if (s == null) {
            return null;
        }
        IpAddress ipAddress = null;
        try {
            ipAddress = IpAddress.parse(s);
        } catch (ParseException pe) {
            ipAddress = null;
        }
        return ipAddress;
    }
    
    /**
     * The result is all or nothing: one non-string or unparseable entry makes the whole result
     * null rather than a shorter array. An empty JSON array gives an empty, non-null array.
     */
    private static IpSocketAddress[] getIpSocketAddresses(JsonObject o, String field) {
        if (o == null) {
            return null;
        }
        JsonElement jfield = o.get(field);
        if (jfield == null || !jfield.isArray()) {
            return null;
        }
        JsonArray arr = jfield.asArray();
        if (arr == null) {
            return null;
        }
        IpSocketAddress[] addresses = new IpSocketAddress[arr.size()];
        for (int i = 0; i < arr.size(); ++i) {
            JsonElement item = arr.get(i);
            if (item == null || !item.isString()) {
                return null;
            }
            String s = item.asString().getValue();
            if (s == null) {
                return null;
            }
            // A null from parse ends the loop with a null result, discarding the entries already
            // parsed.
            addresses[i] = IpSocketAddress.parse(s);
            if (addresses[i] == null) {
                return null;
            }
        }
        return addresses;
    }
    
    /**
     * Both "channel" and "device" must be strings; if either is missing, the subscription is
     * treated as absent.
     */
    private static DanteSubscription getDanteSubscription(JsonObject o) {
        if (o == null) {
            return null;
        }
        String channel = getString(o, "channel");
        String device = getString(o, "device");
        if (channel == null || device == null) {
            return null;
        }
        return new DanteSubscription(channel, device);
    }
    
    /**
     * Builds an identity even when "sessionId" or "sourceAddress" is missing, passing null for
     * each absent value. A null object yields an identity with both values null.
     */
    private static IRtpFlowIdentity getAes67FlowIdentity(JsonObject o) {
        Long sessionId = getLong(o, "sessionId");
        IpAddress sourceIpAddress = getIpAddress(o, "sourceAddress");
        return new RtpFlowIdentity(sessionId, sourceIpAddress);
    }
    
    /**
     * Reads the nested object under "flowId" in o and builds the identity from it.
     */
    private static IRtpFlowIdentity getAes67FlowIdentity(JsonObject o, String field) {
        return getAes67FlowIdentity(getObject(o, "flowId"));
    }
    
    /**
     * Only "slotId" is required; the flow identity and addresses are passed on as read, so either
     * may carry nulls into the RtpSubscription.
     */
    private static RtpSubscription getAes67Subscription(JsonObject o) {
        if (o == null) {
            return null;
        }
        Integer slotId = getInteger(o, "slotId");
        if (slotId == null) {
            return null;
        }
        IRtpFlowIdentity flowId = getAes67FlowIdentity(o, "flowId");
        IpSocketAddress[] addresses = getIpSocketAddresses(o, "addresses");
        RtpDestinationAddresses sdpAddresses = new RtpDestinationAddresses(addresses);
        return new RtpSubscription(slotId, flowId, sdpAddresses);
    }
    
    /**
     * Each early return below yields null rather than a future: text that fails to parse, JSON
     * that is not an object, a missing or non-string "action", or an action name that no branch
     * matches.
     */
    @Override
    public CompletableFuture<Void> doAction(String jsonAction) {
        JsonElement jaction = null;
        try {
            // Any exception from the parser is caught and reported as a null result.
            jaction = JsonParser.parse(jsonAction);
        } catch (Exception e) {
            return null;            
        }
        if (jaction == null || !jaction.isObject()) {
            return null;
        }
        
        JsonObject action = jaction.asObject();
        String type = getString(action, "action");
        if (type == null) {
            return null;
        }
        
        // May be null; every handler then returns null, because its required fields read as null.
        JsonObject parameters = getObject(action, "parameters");
        
        if (type.equals("renameDevice")) {
            return renameDevice(parameters);
        }
        if (type.equals("renameTxChannel")) {
            return renameTxChannel(parameters);
        }
        if (type.equals("setAes67MulticastPrefix")) {
            return setAes67MulticastPrefix(parameters);
        }
        if (type.equals("setAudioSync")) {
            return setAudioSync(parameters);
        }
        if (type.equals("setUnicastPerformance")) {
            return setUnicastPerformance(parameters);
        }
        if (type.equals("setSampleRate")) {
            return setSampleRate(parameters);
        }
        if (type.equals("subscribe")) {
            return subscribe(parameters);
        }
        return null;
    }
    
    /**
     * Unlike the other handlers, this one does not pass on a future from the controller. It calls
     * renameDevice and returns a future that is already completed.
     */
    private CompletableFuture<Void> renameDevice(JsonObject parameters) {
        String deviceName = getString(parameters, "deviceName");
        String newName = getString(parameters, "newName");
        
        if (deviceName == null || newName == null) {
            return null;
        }
        
        if (mRouterController != null) {
            mRouterController.renameDevice(deviceName, newName);
            return CompletableFuture.completedFuture(null);
        } else {
            return null;
        }
    }
    
    /**
     * All four fields are required. mediaType must be a name that getMediaType knows, so an
     * unknown name rejects the whole action.
     */
    private CompletableFuture<Void> renameTxChannel(JsonObject parameters) {
        String deviceName = getString(parameters, "deviceName");
        Integer mediaType = getMediaType(parameters, "mediaType");
        Integer txChannelId = getInteger(parameters, "txChannelId");
        String newName = getString(parameters, "newName");
        
        if (deviceName == null || mediaType == null || txChannelId == null || newName == null) {
            return null;
        }
        
        if (mRouterController != null) {
            // Returns the router's future directly, so completion and failure come from the
            // router.
            return mRouterController.renameTxChannel(deviceName, mediaType, txChannelId, newName);
        } else {
            return null;
        }
    }
    
    private CompletableFuture<Void> setAes67MulticastPrefix(JsonObject parameters) {
        String deviceName = getString(parameters, "deviceName");
        IpAddress address = getIpAddress(parameters, "address");
        
        if (deviceName == null || address == null) {
            return null;
        }
        
        if (mRouterController != null) {
            return mRouterController.setAES67MulticastPrefix(deviceName, address);
        } else {
            return null;
        }
    }
    
    private CompletableFuture<Void> setAudioSync(JsonObject parameters) {
        String deviceName = getString(parameters, "deviceName");
        Integer latencyUs = getInteger(parameters, "latencyUs");
        
        if (deviceName == null || latencyUs == null) {
            return null;
        }
        
        if (mRouterController != null) {
            return mRouterController.setAudioSync(deviceName, latencyUs);
        } else {
            return null;
        }
    }
    
    /**
     * "deviceName" and "latencyUs" are required, while "fpp" is optional; an absent or non-numeric
     * "fpp" is sent as 0.
     */
    private CompletableFuture<Void> setUnicastPerformance(JsonObject parameters) {
        String deviceName = getString(parameters, "deviceName");
        Integer latencyUs = getInteger(parameters, "latencyUs");
        Integer fpp = getInteger(parameters, "fpp");
        
        if (deviceName == null || latencyUs == null) {
            return null;
        }
        if (fpp == null) {
            fpp = 0;
        }
        
        if (mRouterController != null) {
            return mRouterController.setUnicastPerformance(deviceName, latencyUs, fpp);
        } else {
            return null;
        }
    }
    
    /**
     * The only action sent to the conmon controller, so it depends on mConmonController rather
     * than mRouterController.
     */
    private CompletableFuture<Void> setSampleRate(JsonObject parameters) {
        String deviceName = getString(parameters, "deviceName");
        Integer sampleRate = getInteger(parameters, "sampleRate");
        
        if (deviceName == null || sampleRate == null) {
            return null;
        }
        
        if (mConmonController != null) {
            return mConmonController.setSampleRate(deviceName, sampleRate);
        } else {
            return null;
        }
    }
    
    /**
     * Requires deviceName, a known mediaType and rxChannelId. The subscription target comes from
     * an optional "danteSubscription" or "aes67Subscription" object.
     */
    private CompletableFuture<Void> subscribe(JsonObject parameters) {
        String deviceName = getString(parameters, "deviceName");
        Integer mediaType = getMediaType(parameters, "mediaType");
        Integer rxChannelId = getInteger(parameters, "rxChannelId");
        
        if (deviceName == null || mediaType == null || rxChannelId == null) {
            return null;
        }
        
        DanteSubscription danteSubscription = getDanteSubscription(getObject(parameters, "danteSubscription"));
        RtpSubscription aes67Subscription = getAes67Subscription(getObject(parameters, "aes67Subscription"));
        
        // A valid Dante subscription takes priority. For example, parameters with a complete
        // danteSubscription and also an aes67Subscription with a slotId send only the Dante one.
        if (mRouterController != null) {
            if (danteSubscription != null) {
                return mRouterController.subscribe(deviceName, mediaType, rxChannelId, danteSubscription);
            } else if (aes67Subscription != null) {
                return mRouterController.subscribe(deviceName, mediaType, rxChannelId, aes67Subscription);
            } else {
                // When neither subscription can be read, the router is called with a null
                // subscription.
                return mRouterController.subscribe(deviceName, mediaType, rxChannelId, null);
            }
        } else {
            return null;
        }
    }
}
