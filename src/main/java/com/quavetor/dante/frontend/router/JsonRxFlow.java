/*
 * Extends the common flow parse with receive-side state: mode, slots, active connections,
 * encryption scheme, data statuses and an RTP/SDP identity. updateFrom runs the JsonFlow parse
 * first and then fills its own fields. It builds one JsonSlot per entry in "slots", and each slot
 * points back to this flow so it can resolve channel ids through the parent model.
 */
package com.quavetor.dante.frontend.router;

import com.quavetor.aes67.IRtpFlowIdentity;
import com.quavetor.aes67.RtpFlowIdentity;
import com.quavetor.dante.frontend.JsonFrontendUtil;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.IpAddress;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ISlot;

import java.util.Arrays;

public class JsonRxFlow extends JsonFlow implements IRxFlow{

    private int mMode;
    private int mEncryptionScheme;
    private long mRtpMediaClockOffset;
    /**
     * Null unless both the SDP session id and the origin address are present.
     */
    private IRtpFlowIdentity mRtpSdpIdentity;
    private int[] mFlowDataStatuses;
    private ISlot[] mSlots;
    private byte mConnectionsActive;

    public JsonRxFlow(IRouterMediaModel parent){
        super(parent);
    }

    @Override
    public int getMode() {
        return mMode;
    }

    @Override
    public int numSlots() {
        return mSlots.length;
    }

    @Override
    public ISlot slotAtIndex(int index) {
        return mSlots[index];
    }

    @Override
    public byte getConnectionsActive() {
        return mConnectionsActive;
    }

    @Override
    public int getEncryptionScheme() {
        return mEncryptionScheme;
    }

    @Override
    public int[] getFlowDataStatuses() {
        return mFlowDataStatuses;
    }

    @Override
    public IRtpFlowIdentity getRtpSdpIdentity() {
        return mRtpSdpIdentity;
    }

    @Override
    public long getRtpMediaClockOffset() {
        return mRtpMediaClockOffset;
    }

    @Override
    public void updateFrom(JsonObject obj) {
        super.updateFrom(obj);
        // Mode, like the encryption scheme below, is nested under a "value" key; a missing path
        // gives 0.
        mMode = JsonUtil.asInteger(JsonUtil.getElementAtPath(obj, Arrays.asList("mode", "value")), 0);
        mSlots = slotsFromArray(obj.get("slots"));
        mConnectionsActive = JsonUtil.asByte(obj.get("connectionsActive"),(byte) 0);
        mEncryptionScheme = JsonUtil.asInteger(JsonUtil.getElementAtPath(obj, Arrays.asList("encryptionScheme","value")),0);
        mFlowDataStatuses = intArrayFrom(obj.get("rxFlowDataStatuses"));
        // The default is null, not 0, so a missing session id can be told apart from a session id
        // of 0.
        Long rtpSdpSessionId = JsonUtil.asLong(obj.get("rtpSdpSessionId"), null);
        // The origin address arrives as an integer array and is converted by
        // ipAddressFromJsonIntArray.
        IpAddress host = JsonFrontendUtil.ipAddressFromJsonIntArray(JsonUtil.asArray(obj.get("rtpSdpOriginAddress")));
        if(host == null || rtpSdpSessionId == null){
            mRtpSdpIdentity = null;
        }else{
            mRtpSdpIdentity = new RtpFlowIdentity(rtpSdpSessionId, host);
        }
        Long rtpOffset = JsonUtil.asLong(obj.get("rtpMediaClockOffset"), 0l);
        mRtpMediaClockOffset = rtpOffset;
    }

    private  ISlot[] slotsFromArray(JsonElement jsonElement) {
        if(!(jsonElement instanceof JsonArray)){
            return null;
        }
        JsonArray jsonArray = jsonElement.asArray();
        // The array size fixes the slot count, and slot i matches entry i.
        ISlot[] slots = new ISlot[jsonArray.size()];
        int i = 0;
        for(JsonElement item : jsonArray){
            // Each slot keeps this flow as its parent, and the slot's channel lookups depend on
            // that link.
            JsonSlot jsonSlot = new JsonSlot(this);
            jsonSlot.updateFrom(item.asArray());
            slots[i] = jsonSlot;
            i++;
        }
        return slots;
    }
}
