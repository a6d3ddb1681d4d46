/*
 * Each updateFrom call rebuilds the receive-channel state from one JSON object, after the
 * inherited channel fields, and the getters return what that latest call stored. Missing keys fall
 * back to fixed defaults instead of keeping earlier values. The subscription is parsed from a
 * single "channel@device"-style string into a DanteSubscription, or left null.
 */
package com.quavetor.dante.frontend.router;

import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.ISubscription;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRxChannel;

import java.util.Arrays;

/**
 * Receive channel read from JSON. Pending and initiating subscription state is not tracked here:
 * the setters throw UnsupportedOperationException and the queries always return false.
 */
public class JsonRxChannel extends JsonChannel  implements IRxChannel{

    private boolean mCanSubscribeSelf;
    private int mMediaProcessingStatus;
    private int mRxStatus;
    private int mAssociatedFlowId;
    private ISubscription mSubscription;
    private byte mAvailableConnections;
    private byte mActiveConnections;
    private int mAssociatedFlowEncryptionScheme;
    private boolean mCanRename;

    public JsonRxChannel(IRouterMediaModel parent){
        super(parent);
    }

    @Override
    public boolean canSubscribeSelf() {
        return mCanSubscribeSelf;
    }

    @Override
    public boolean canRename() {
        return mCanRename;
    }
 
    @Override
    public int getAssociatedFlowId() {
        return mAssociatedFlowId;
    }

    @Override
    public int getAssociatedFlowEncryptionScheme() {
        return mAssociatedFlowEncryptionScheme;
    }

    @Override
    public ISubscription getSubscription() {
        return mSubscription;
    }

    @Override
    public int getRxStatus() {
        return mRxStatus;
    }

    @Override
    public int getMediaProcessingStatus() {
        return mMediaProcessingStatus;
    }

    @Override
    public byte getActiveConnections() {
        return mActiveConnections;
    }
 
    @Override
    public byte getAvailableConnections() {
        return mAvailableConnections;
    }

    @Override
    public void updateFrom(JsonObject obj) {
        // The superclass fields are refreshed first, then the receive-specific fields below.
        super.updateFrom(obj);
        // Both capability flags read as false when their keys are missing or not booleans, so an
        // incomplete object grants neither self-subscription nor renaming.
        mCanSubscribeSelf = JsonUtil.asBoolean(obj.get("canSubscribeSelf"), false);
        mCanRename = JsonUtil.asBoolean(obj.get("canRename"), false);
        // Defaults to -1 rather than 0 when "associatedFlowId" is missing, unlike the other
        // numeric fields here.
        mAssociatedFlowId = JsonUtil.asInteger(obj.get("associatedFlowId"), -1);
        // The previous subscription is always replaced, so a later object without "subscription"
        // clears it to null.
        mSubscription = subscriptionFrom(obj.get("subscription"));
        // Both status codes come from a nested "value" field, such as subscriptionStatus.value.
        // Each is 0 when its path is missing.
        mRxStatus= JsonUtil.asInteger(JsonUtil.getElementAtPath(obj, Arrays.asList("subscriptionStatus", "value")), 0);
        mMediaProcessingStatus= JsonUtil.asInteger(JsonUtil.getElementAtPath(obj, Arrays.asList("mediaProcessingStatus", "value")), 0);
        // Connection counts are stored as bytes and fall back to 0 when missing.
        mActiveConnections = JsonUtil.asByte(obj.get("activeConnections"), (byte) 0);
        mAvailableConnections = JsonUtil.asByte(obj.get("availableConnections"), (byte) 0);
    }

    private ISubscription subscriptionFrom(JsonElement elem){
        // A missing or non-string element gives no subscription rather than an error.
        if(elem == null || !elem.isString()){
            return null;
        }
        // String.split drops trailing empty parts, so "ch1@" yields one part and gives null, while
        // "@dev" yields two parts and builds a subscription with an empty first part.
        String [] parts = elem.asString().getValue().split("@");
        // Exactly one "@" is required: "ch1@dev" gives channel "ch1" and device "dev", but "a@b@c"
        // gives three parts and a string without "@" gives one, and both of those return null.
        return (parts.length == 2) ? new DanteSubscription(parts[0], parts[1]) : null;
    }

    @Override
    public void setSubsubscriptionRequestPending(ISubscription sub) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clearSubsubscriptionRequestPending() {
        throw new UnsupportedOperationException();

    }

    @Override
    public boolean isSubscriptionRequestPending() {
        return false;
    }

    @Override
    public void setSubscriptionInitiating(boolean value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSubscriptionInitiating() {
        return false;
    }

}
