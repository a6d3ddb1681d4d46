package com.quavetor.presets;

import com.quavetor.dante.IDevice;
import com.quavetor.health.AbstractIssue;

/**
 * @see IPresetConstants for details of types of preset issues.
 * 
 */
public class PresetIssue extends AbstractIssue {

	private int mPresetIssueType;
	private IDevice mOtherDevice;
	private int mElementType;

	/**
	 * @param source the object that caused the issue.
	 * @param presetIssueType the type as per {@link IPresetConstants}.
	 */
	public PresetIssue(DevicePresetMapping source, int presetIssueType) {
		// presetIssueType indexes PRESET_ISSUE_DETAILS, so it must be within that array's bounds
		// or this throws ArrayIndexOutOfBoundsException. elementType is left at 0 by this
		// constructor.
		super(source, IPresetConstants.PRESET_ISSUE_DETAILS[presetIssueType]);
		mPresetIssueType = presetIssueType;
		mOtherDevice = null;
	}
	
	// Issue that concerns a specific element type and involves another device.
	public PresetIssue(DevicePresetMapping source, int presetIssueType, int elementType, IDevice otherDevice) {
		super(source, IPresetConstants.PRESET_ISSUE_DETAILS[presetIssueType]);
		mPresetIssueType = presetIssueType;
		mElementType = elementType;
		mOtherDevice = otherDevice;
	}

	/**
	 * @see IPresetConstants
	 */
	public int getPresetIssueType() {
		return mPresetIssueType;
	}
	
	public int getElementType() {
		return mElementType;
	}
	
	/**
	 * The other device involved in the issue; may be null.
	 * @see #getElementType()
	 */
	public IDevice getOtherDevice() {
		return mOtherDevice;
	}
	
	/**
	 * The other device is not compared. Issues that differ only in the other device are equal if
	 * the superclass and both type codes agree.
	 */
	@Override
	public boolean equals(Object o) {
		if (!super.equals(o)) {
			return false;
		}
		
		if (!(o instanceof PresetIssue)) {
			return false;
		}
		
		PresetIssue issue = (PresetIssue)o;
		if (mPresetIssueType != issue.mPresetIssueType) {
			return false;
		}
		
		if (mElementType != issue.mElementType) {
			return false;
		}
		
		return true;
	}
}
