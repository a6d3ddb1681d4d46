/*
 * Builds a router channel's readable state from one JSON object and answers the IChannel getters
 * from the fields it stores. updateFrom first lets the parent class read its part of the object,
 * then fills the name, the available formats, the external status, the encryption scheme and the
 * display group id, passing a fallback for each value. availableFormatsFrom picks which format
 * object to build by switching on getMediaType(), so the same JSON key is read as audio, video or
 * ancillary formats depending on the channel's media type.
 */
package com.quavetor.dante.frontend.router;

import com.quavetor.dante.AncillaryFormat;
import com.quavetor.dante.AudioFormats;
import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IJsonConstants;
import com.quavetor.dante.VideoFormats;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.model.IChannel;
import com.quavetor.router.model.IRouterMediaModel;

import java.util.Arrays;

public class JsonChannel extends JsonRoutingElement implements IChannel {
    /**
     * Each of these fields is overwritten on every updateFrom call, so a value dropped from the
     * JSON goes back to its fallback rather than keeping its old value.
     */
    private String mName;
    private IAvailableFormats mFormats;
    private int mExtStatus;
    private int mEncryptionScheme;
    private int mDisplayGroupId = 0;

    public JsonChannel(IRouterMediaModel parent) {
        super(parent);
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public IAvailableFormats getAvailableFormats() {
        return mFormats;
    }

    @Override
    public int getExtStatus() {
        return mExtStatus;
    }

    @Override
    public int getEncryptionScheme() {
        return mEncryptionScheme;
    }

    @Override
    public int getDisplayGroupId() {
        return mDisplayGroupId;
    }

    @Override
    public void updateFrom(JsonObject obj) {
        super.updateFrom(obj);

        mName = JsonUtil.asString(obj.get("name"), "");
        mFormats = availableFormatsFrom(obj.get("availableFormats"));
        // The status is nested one level down, read from the "value" member inside
        // "externalStatus".
        mExtStatus = JsonUtil.asInteger(JsonUtil.getElementAtPath(obj, Arrays.asList("externalStatus", "value")), 0);
        mEncryptionScheme = JsonUtil.asInteger(JsonUtil.getElementAtPath(obj, Arrays.asList("encryptionScheme", "value")), 0);
        mDisplayGroupId = JsonUtil.asInteger(obj.get("displayGroupId"), 0);
    }

    protected IAvailableFormats availableFormatsFrom(JsonElement jsonElement) {
        // A null element fails instanceof as well, so a missing "availableFormats" key gives null
        // formats, the same result as a non-object value.
        if (! (jsonElement instanceof JsonObject)) {
            return null;
        }
        JsonObject jsonObject = jsonElement.asObject();
        // media types: 3 = audio, 4 = video, 5 = ancillary
        switch (getMediaType()) {
            case 5: {
                return new AncillaryFormat(JsonUtil.asInteger(JsonUtil.getElementAtPath(jsonObject, IJsonConstants.PATH_CLASS_VALUE), 0));
            }
            case 3: {
                int sampleRate = JsonUtil.asInteger(jsonObject.get("sampleRate"), 0);
                JsonArray supportedEncodingsJson = JsonUtil.asArray(jsonObject.get("supportedEncodings"));
                // When asArray gives null the array has length zero and the loop never runs. A
                // JSON array of two entries becomes an int[2] filled in order.
                int [] supportEncodingsIntArray = new int[supportedEncodingsJson != null ? supportedEncodingsJson.size() : 0];
                for (int i = 0; i < supportEncodingsIntArray.length; i++) {
                    supportEncodingsIntArray[i] = supportedEncodingsJson.get(i).asNumber().asInteger();
                }
                return new AudioFormats(sampleRate, supportEncodingsIntArray);
            }
            case 4: {

                // Video formats come from the "subType" key, read the same way as the audio
                // encodings but with no sample rate.
                JsonArray supportedSubtypesJson = JsonUtil.asArray(jsonObject.get("subType"));
                int [] supportSubtypesIntArray = new int[supportedSubtypesJson != null ? supportedSubtypesJson.size() : 0];
                for (int i = 0; i < supportSubtypesIntArray.length; i++) {
                    supportSubtypesIntArray[i] = supportedSubtypesJson.get(i).asNumber().asInteger();
                }

                return new VideoFormats(supportSubtypesIntArray);
            }
            // Any media type that is not one of the three handled above gets null formats.
            default: {
                return null;
            }
        }
    }
}
