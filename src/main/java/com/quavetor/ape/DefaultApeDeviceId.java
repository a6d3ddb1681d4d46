/*
 * Stores the manufacturer, model and serial identifiers as Id64 values, and replaces each one from
 * raw bytes when those bytes differ from what it currently holds.
 */
package com.quavetor.ape;

import com.quavetor.util.Id64;

import java.util.Arrays;

/**
 * A default implementation of {@link IApeDeviceId}.
 * 
 */
public class DefaultApeDeviceId implements IApeDeviceId {

	//
	//======================================
	//  MEMBERS
	//======================================
	//

	protected Id64 mManufacturerId;
	protected Id64 mModelId;
	protected Id64 mSerialNumber;

	//
	//======================================
	//  PUBLIC
	//======================================
	//

	//
	//--------------------------------------
	//  Ctor
	//--------------------------------------
	//

	public DefaultApeDeviceId() {
	}

	//
	//======================================
	//  IApeDeviceId
	//======================================
	//

	//
	//--------------------------------------
	//  getManufacturerId
	//--------------------------------------
	//

	@Override
	public Id64 getManufacturerId() {
		return mManufacturerId;
	}

	//
	//--------------------------------------
	//  getModelId
	//--------------------------------------
	//

	@Override
	public Id64 getModelId() {
		return mModelId;
	}

	//
	//--------------------------------------
	//  getSerialNumber
	//--------------------------------------
	//

	@Override
	public Id64 getSerialNumber() {
		return mSerialNumber;
	}

	//
	//======================================
	//  INTERNAL
	//======================================
	//

	//
	//--------------------------------------
	//  update
	//--------------------------------------
	//

	protected boolean update(byte[] manufacturerId, byte[] modelId, byte[] serialNumber) {
		boolean changes = false;
		// Compares the stored identifier's bytes with the incoming array using Arrays.equals, so
		// contents decide rather than references. A missing stored value always counts as a
		// change, which makes the first update return true.
		if (mManufacturerId == null || !Arrays.equals(mManufacturerId.getBytes(), manufacturerId)) {
			mManufacturerId = new Id64(manufacturerId);
			changes = true;
		}
		if (mModelId == null || !Arrays.equals(mModelId.getBytes(), modelId)) {
			mModelId = new Id64(modelId);
			changes = true;
		}
		if (mSerialNumber == null || !Arrays.equals(mSerialNumber.getBytes(), serialNumber)) {
			mSerialNumber = new Id64(serialNumber);
			changes = true;
		}
		return changes;
	}
}
