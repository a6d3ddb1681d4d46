package com.quavetor.presets;

/**
 * Class to combine the DevicePresetMapping class with the preset IssueType,
 * allowing for multiple preset health check issues for a single DevicePresetMapping
 *
 */
public class PresetIssueKey {
	private DevicePresetMapping mDevicePresetMapping;
	private int mPresetIssueType;
	private String mString;

	/**
	 * Constructor
	 * @param dpm - the DevicePresetMapping
	 * @param presetIssueType - the IssueType value
	 */
	public PresetIssueKey(DevicePresetMapping dpm, int presetIssueType) {
		mDevicePresetMapping = dpm;
		mPresetIssueType = presetIssueType;
		// The string is built once, here, from the mapping's toString at construction, and
		// hashCode uses it. A null mapping throws NullPointerException at this point.
		mString = mDevicePresetMapping.toString() + "/" + String.valueOf(mPresetIssueType);
	}
	
	public DevicePresetMapping getDevicePresetMapping() {
		return mDevicePresetMapping;
	}

	public int getPresetIssueType() {
		return mPresetIssueType;
	}
	
    @Override
    public boolean equals(Object obj) {
        if((obj instanceof PresetIssueKey) == false) {
            return false;
        }
        
        PresetIssueKey other = (PresetIssueKey) obj;
        
        if(mDevicePresetMapping.equals(other.mDevicePresetMapping) == false) {
            return false;
        }
        
        if (mPresetIssueType != other.mPresetIssueType) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode() {
        return mString.hashCode();
    }
    
    @Override
    public String toString() {
    	return mString;
    }
}
