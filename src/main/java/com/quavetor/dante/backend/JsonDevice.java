package com.quavetor.dante.backend;

import com.quavetor.conmon.InstanceId;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractDevice;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.StringUtils;

import java.util.Arrays;

/**
 * A device implemented with a backing model of a {@link JsonObject}.
 */
public class JsonDevice extends AbstractDevice implements IDevice {
	/**
	 * Every overridden setter writes to this object as well as to the base class, so it holds the
	 * values last set through them.
	 */
	private final JsonObject mJsonElement;
	
	/**
	 * Constructor which takes a backing {@link JsonObject}. This JsonObject will be used for
	 * serialization operations.
	 * 
	 * @param obj The {@link JsonObject} that this device will use to store data in.
	 */
	public JsonDevice(JsonObject obj) {
	    mJsonElement = obj;
	}
	
	/**
	 *  Create a JsonDevice object from an existing {@link IDevice}.
	 * 
	 * @param other The {@link IDevice} to copy. Note that the copying occurs recursively, and
	 *    all features of the source device will be transferred to the new JsonDevice.
	 */
	public JsonDevice(IDevice other) {
	    mJsonElement = new JsonObject();
	    copyPropertiesFrom(other);
	    // features are numbered 0 to 3
	    for( int feature = 0; feature < 4; ++feature) {
	        IFeatureModel otherModel = other.getModel(feature);
	        if( otherModel != null ) {
	            addFeature(feature, null);
	            copyModelFrom(feature,otherModel);
	        }
	    }
	}
	/**
	 * Copies only when both models exist and have the types expected for the feature index. Any
	 * other combination copies nothing and reports nothing.
	 */
	public void copyModelFrom(int feature, IFeatureModel otherModel) {
        IFeatureModel myModel = getModel(feature);
        if( myModel == null || otherModel == null) {
            return;
        }
        switch (feature) {
        case 0: {
            if( myModel instanceof JsonDeviceRouterModel
                    && otherModel instanceof IRouterModel) {
                ((JsonDeviceRouterModel)myModel).copyFrom((IRouterModel) otherModel);
            }
            break;
        }
        case 1: {
            if( myModel instanceof JsonDeviceConmonModel
                    && otherModel instanceof IConmonModel) {
                ((JsonDeviceConmonModel)myModel).copyFrom((IConmonModel) otherModel);
            }
            break;
        }
        }
	}
	public JsonObject getJsonElement() {
		return mJsonElement;
	}

	@Override
	protected IFeatureModel createModel(int feature) {
	    switch(feature) {
	    case 0: return new JsonDeviceRouterModel(this);
	    case 1: return new JsonDeviceConmonModel(this);
	    case 2: return null;
	    case 3: return null;
	    }
		return null;
	}
	
	@Override
	protected IFeatureStats createStats(int feature) {
		return null;
	}
	
    @Override
    public void setName(String name) {
        super.setName(name);
        // Written directly rather than through updatePath, so a null name is passed to toJson
        // instead of erasing the key.
        JsonUtil.setElementAtPath(mJsonElement, Arrays.asList("name"), JsonUtil.toJson(name));
    }
    @Override
    public void setDefaultName(String defaultName) {
        super.setDefaultName(defaultName);
        JsonBackendUtil.updatePath(mJsonElement, Arrays.asList("defaultName"), defaultName,
                (String s) -> JsonUtil.toJson(s));
    }
    @Override
    public void setAdhoc(boolean adhoc) {
        super.setAdhoc(adhoc);
        // The boolean is boxed before reaching updatePath, so it is never null and the key is
        // always written.
        JsonBackendUtil.updatePath(mJsonElement, Arrays.asList("adhoc"), adhoc, (b) -> JsonUtil.toJson(b.booleanValue()));
    }
    @Override
    public void setLegacyEnrolled(boolean isLegacyEnrolled) {
        super.setLegacyEnrolled(isLegacyEnrolled);
        JsonBackendUtil.updatePath(mJsonElement, Arrays.asList("legacyEnrolled"), isLegacyEnrolled, (b) -> JsonUtil.toJson(b.booleanValue()));
    }

    @Override
    public void setInstanceId(InstanceId instanceId) {
        super.setInstanceId(instanceId);
        // Stored as the hex of the device id bytes, a slash, then the process id. A null id erases
        // the key.
        String toString = null;
        if( instanceId != null) {
            toString = StringUtils.bytesToHex(instanceId.getDeviceId().getBytes()) + "/" + instanceId.getProcessId();
        }
        JsonBackendUtil.updatePath(mJsonElement, Arrays.asList("instanceId"), toString, (s) -> JsonUtil.toJson(s));
    }
}
