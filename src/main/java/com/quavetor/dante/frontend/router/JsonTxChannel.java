/*
 * Adds the transmit channel's enabled and requires-encryption flags on top of the JsonChannel
 * parse, which updateFrom runs first.
 */
package com.quavetor.dante.frontend.router;

import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.ITxChannel;

public final class JsonTxChannel extends JsonChannel implements ITxChannel{
    private boolean mEnabled;
    private boolean mRequiresEncryption;

    public JsonTxChannel(IRouterMediaModel parent) {
        super(parent);
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public boolean isRequiresEncryption() {
        return mRequiresEncryption;
    }

    @Override
    public void updateFrom(JsonObject obj) {
        super.updateFrom(obj);
        // Both flags fall back to false when their keys are absent, so a channel reads as disabled
        // and not requiring encryption until the JSON says otherwise.
        mEnabled = JsonUtil.asBoolean(obj.get("enabled"), false);
        mRequiresEncryption = JsonUtil.asBoolean(obj.get("requiresEncryption"), false);
    }
}
