/*
 * Wraps one object from a device's displayGroups array. The constructor only stores the object;
 * the id and label getters read their keys from it at each call, so later changes to that object
 * show through.
 */
package com.quavetor.dante.frontend.router;

import com.quavetor.model.json.JsonObject;
import com.quavetor.router.model.IDisplayGroup;
import com.quavetor.router.model.IRouterModel;

public class JsonDisplayGroup implements IDisplayGroup {
	
	private JsonObject mElement;
	private IRouterModel mParent;

	public JsonDisplayGroup(IRouterModel parent, JsonObject element){
		mParent = parent;
		mElement = element;
	}

	@Override
	public int getId() {
		return mElement.get("id").asNumber().asInteger();
	}

	@Override
	public String getLabel() {
		return mElement.get("label").asString().asString().getValue();
	}

	@Override
	public IRouterModel getParent() {
		return mParent;
	}

}
