/*
 * Base for parsed routing elements: it holds the id read from JSON and the parent model, which
 * also supplies the media type.
 */
package com.quavetor.dante.frontend.router;

import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.model.IElement;
import com.quavetor.router.model.IRouterMediaModel;

public class JsonRoutingElement implements IElement {

    private int mId;
    private IRouterMediaModel mParent;

    public JsonRoutingElement(IRouterMediaModel parent){
        mParent = parent;
    }

    @Override
    public int getMediaType() {
        // The media type is not stored here; it is asked of the parent on each call.
        return mParent.getMediaType();
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public IRouterMediaModel getParent() {
        return mParent;
    }

    public void updateFrom(JsonObject obj) {
        // A missing "id" gives 0.
        mId = JsonUtil.asInteger(obj.get("id"),0);
    }
}
