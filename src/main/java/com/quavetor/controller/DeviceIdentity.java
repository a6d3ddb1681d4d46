/*
 * Builds an identity for a Dante device from its conmon model and turns it into a hashed endpoint
 * id. create reads the Dante model id from the versions component, optional manufacturer and
 * product model ids from the manufacturer-versions component, and the MAC of the first interface.
 * It returns null whenever a required piece is absent. toEndpointId concatenates these fields and
 * hashes the result with Blake2b.
 */
package com.quavetor.controller;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.hash.Blake2b;
import com.quavetor.net.Eui48;
import com.quavetor.util.Id64;
import com.quavetor.util.Version;

import java.util.Objects;

public class DeviceIdentity
{
    public static DeviceIdentity create(IDevice device)
    {
        // Without the conmon feature on the device, no identity can be built.
        IConmonModel conmonModel = (IConmonModel) device.getModel(IDanteConstants.FEATURE_CONMON);
        if (conmonModel == null) {
            return null;
        }

        IConmonModel.IVersions versions = conmonModel.getVersions();
        if (versions == null) {
            System.err.println();
            return null;
        }

        Id64 manufacturerId = null;
        Id64 productModelId = null;
        
        // get the manufacturer and product model ids from the manufacturer versions
        if (versions.hasManufacturerVersions()) {
            IConmonModel.IManufacturerVersions manufacturerVersions = (IConmonModel.IManufacturerVersions) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_MANUFACTURER_VERSIONS);
            if (manufacturerVersions == null) {
                return null;
            }
            // a non-zero model version is required
            Version v =  manufacturerVersions.getModelVersion();
            if (v == null || !v.isNonZero()) { 
            	return null;
            }
            
            manufacturerId = manufacturerVersions.getManufacturerId();
            productModelId = manufacturerVersions.getModelId();
        }

        IConmonModel.IInterfaces interfaces = (IConmonModel.IInterfaces) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES);
        if (interfaces == null || interfaces.numInterfaces() == 0) {
            return null;
        }

        // Only the first interface's MAC is used, so the identity depends on interface order.
        IConmonModel.IInterfaces.IInterface iface = interfaces.interfaceAtIndex(0);
        return new DeviceIdentity(versions.getModelId(), manufacturerId, productModelId, iface.getMacAddress());
    }

    DeviceIdentity(Id64 danteModel, Id64 manufacturerId, Id64 productModelId, Eui48 macAddress)
    {
        mDanteModel = danteModel;
        mManufacturerId = manufacturerId;
        mProductModelId = productModelId;
        mMacAddress = macAddress;
    }
    
    /**
     * Overloads rather than overrides equals(Object). This object's Dante model and MAC are
     * compared with equals, so they must be non-null, while the two optional ids also match when
     * both are null.
     */
    public boolean equals(DeviceIdentity other)
    {
        if (!mDanteModel.equals(other.mDanteModel)) {
            return false;
        }

        if (!Objects.equals(mManufacturerId, other.mManufacturerId)) {
            return false;
        }

        if (!Objects.equals(mProductModelId, other.mProductModelId)) {
            return false;
        }

        if (!mMacAddress.equals(other.mMacAddress)) {
            return false;
        }

        return true;
    }

    public String toEndpointId()
    {
        StringBuilder sb = new StringBuilder();

        // Ids are lowercased and joined with no separators, and the MAC keeps its own toString
        // form. Both optional ids are appended only when the manufacturer id is non-null.
        sb.append(mDanteModel.toString().toLowerCase());
        if (mManufacturerId != null) {
        	// Only append if mManufacturerId is not null
        	sb.append(mManufacturerId.toString().toLowerCase());
        }
        if (mManufacturerId != null) {
        	// Only append if mManufacturerId is not null
        	sb.append(mProductModelId.toString().toLowerCase());
        }
        sb.append(mMacAddress.toString());
        
        // Any hashing failure yields an empty string rather than an exception.
        try {
            return Blake2b.hash(sb.toString());
        }
        catch (Exception e) {
            return "";
        }
    }

	public Id64 getDanteModel() {
		return mDanteModel;
	}
	
	public Id64 getManufacturerId() {
		return mManufacturerId;
	}

	public Id64 getProductModelId() {
		return mProductModelId;
	}

	public Eui48 getMacAddress() {
		return mMacAddress;
	}

    /**
     * Manufacturer and product model ids are null for devices without manufacturer versions.
     */
    private Id64 mDanteModel;
	private Id64 mManufacturerId;
	private Id64 mProductModelId;
    private Eui48 mMacAddress;
}
