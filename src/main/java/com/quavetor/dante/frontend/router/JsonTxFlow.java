/*
 * Extends the common flow parse with transmit-side settings: the manual, persistent, advertised,
 * encrypted and multicast flags, the fpp count, the slots, a session id, flow data statuses and
 * SDP text. Slots here are plain channel ids rather than JsonSlot objects. updateFrom runs the
 * JsonFlow parse first and then reads each key named by the constants below.
 */
package com.quavetor.dante.frontend.router;

import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.ITxFlow;

public class JsonTxFlow extends JsonFlow implements ITxFlow{

    /**
     * These are the JSON keys that updateFrom reads; renaming one changes which field of the
     * incoming object is read.
     */
    private static final String MANUAL = "manual";
    private static final String PERSISTENT = "persistent";
    private static final String ADVERTISED = "advertised";
    private static final String ENCRYPTED = "encrypted";
    private static final String FPP = "fpp";
    private static final String SLOTS = "slots";
    private static final String MULTICAST = "multicast";
    private static final String SESSION_ID = "sessionId";
    private static final String TX_FLOW_DATA_STATUS = "txFlowDataStatuses";
    private static final String SDP_TEXT = "sdpText";

    public JsonTxFlow(IRouterMediaModel parent){
        super(parent);
    }

    private boolean mIsManual;
    private boolean mIsPersistent;
    private boolean mIsAdvertised;
    private boolean mIsEncrypted;
    private int mFpp;
    private int[] mSlots;
    private boolean mIsMulticast;
    private long mSessionId;
    private int[] mFlowDataStatuses;
    private String mSdpText;

    @Override
    public boolean isManual() {
        return mIsManual;
    }

    @Override
    public boolean isPersistent() {
        return mIsPersistent;
    }

    @Override
    public boolean isAdvertised() {
        return mIsAdvertised;
    }

    @Override
    public boolean isEncrypted() {
        return mIsEncrypted;
    }

    @Override
    public int getFpp() {
        return mFpp;
    }

    @Override
    public int numSlots() {
        return mSlots.length;
    }

    @Override
    public int channelIdAtIndex(int slot) {
        return mSlots[slot];
    }

    @Override
    public boolean isMulticast() {
        return mIsMulticast;
    }

    @Override
    public long getSessionId() {
        return mSessionId;
    }

    @Override
    public int[] getFlowDataStatuses() {
        return mFlowDataStatuses;
    }

    @Override
    public String getSdpText() {
        return mSdpText;
    }

    @Override
    public void updateFrom(JsonObject obj) {
        super.updateFrom(obj);
        // Each boolean flag falls back to false when its key is absent.
        mIsManual = JsonUtil.asBoolean(obj.get(MANUAL), false);
        mIsPersistent = JsonUtil.asBoolean(obj.get(PERSISTENT), false);
        mIsAdvertised = JsonUtil.asBoolean(obj.get(ADVERTISED), false);
        mIsEncrypted = JsonUtil.asBoolean(obj.get(ENCRYPTED), false);
        mFpp = JsonUtil.asInteger(obj.get(FPP), 0);

        // A missing or non-array "slots" gives an empty array, not null. So numSlots returns 0 and
        // channelIdAtIndex has no valid index. Each entry is a channel id.
        mSlots = intArrayFrom(obj.get(SLOTS));
        mIsMulticast = JsonUtil.asBoolean(
                obj.get(MULTICAST), false);

        // The session id, like fpp above, falls back to 0 when absent.
        mSessionId = JsonUtil.asLong(obj.get(SESSION_ID), 0l);
        // Missing statuses give an empty array, the same rule as for slots.
        mFlowDataStatuses = intArrayFrom(obj.get(TX_FLOW_DATA_STATUS));
        // The SDP text stays null when absent, so callers must handle null here, unlike the array
        // fields.
        mSdpText = JsonUtil.asString(obj.get(SDP_TEXT), null);
    }
}
