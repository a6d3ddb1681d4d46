package com.quavetor.dnt;

import com.quavetor.util.Id64;

/**
 * Default implementation of {@link IDeviceIdentity}.
 *
 */
public class DefaultDeviceIdentity implements IDeviceIdentity {
	/** The devcode. */
	private int mDevcode;
	
	/** The manufacturer ID, or null if unavailable. */
	private Id64 mManufacturerId;

	/** The manufacturer name, or null if unavailable. */
	private String mManufacturerName;
	
	/** The model ID, or null if unavailable. */
	private Id64 mModelId;

	/** The model name, or null if unavailable. */
	private String mModelName;
	
	/**
	 * Create a new DefaultDeviceIdentity.
	 * 
	 * @param devcode The device code.
	 * @param manufacturerId The manufacturer ID, or null.
	 * @param manufacturerName The manufacturer name, or null.
	 * @param modelId The model ID, or null.
	 * @param modelName The model name, or null.
	 */
	public DefaultDeviceIdentity(int devcode, Id64 manufacturerId, String manufacturerName, Id64 modelId, String modelName) {
		// References are stored as passed, without copying.
		mDevcode = devcode;
		mManufacturerId = manufacturerId;
		mManufacturerName = manufacturerName;
		mModelId = modelId;
		mModelName = modelName;
	}
	
	@Override
	public int getDevcode() {
		return mDevcode;
	}
	
	@Override
	public Id64 getManufacturerId() {
		return mManufacturerId;
	}
	
	@Override
	public String getManufacturerName() {
		return mManufacturerName;
	}
	
	@Override
	public Id64 getModelId() {
		return mModelId;
	}
	
	@Override
	public String getModelName() {
		return mModelName;
	}
	
	@Override
	public String toString() {
		// A null ID prints as "0xnull" and a null name as "(???)", so partial identities still
		// format.
		return "Devcode: " + mDevcode + " (" + DntUtils.getDeviceCodeString(mDevcode) + ") Manufacturer: 0x" + mManufacturerId + (mManufacturerName != null ? " (" + mManufacturerName + ")" : " (???)") + " Model: 0x" + mModelId + (mModelName != null ? " (" + mModelName + ")" : " (???)");
	}
}
