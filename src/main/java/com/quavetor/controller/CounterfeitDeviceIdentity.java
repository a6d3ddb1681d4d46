/*
 * Holds four device identifiers that are fixed at construction and turns them into an endpoint id
 * string by hashing their concatenated text with Blake2b. The equals method compares all four
 * fields in order, and the getters return them unchanged.
 */
package com.quavetor.controller;

import com.quavetor.hash.Blake2b;
import com.quavetor.net.Eui48;
import com.quavetor.util.Id64;

/**
 * Class that represents information about Dante devices that is required to 
 * Compute an EndpointId derived from a MAC address
 */
public class CounterfeitDeviceIdentity {

    private Id64 mDanteModel;
    private Id64 mManufacturerId;
    private Id64 mProductModelId;
    private Eui48 mMacAddress;

    public CounterfeitDeviceIdentity( Id64 danteModel, Id64 manufacturerId, Id64 productModelId, Eui48 macAddress)
    {
        mDanteModel = danteModel;
        mManufacturerId = manufacturerId;
        mProductModelId = productModelId;
        mMacAddress = macAddress;
    }

    /**
     * Compares the fields one by one and returns false at the first mismatch; a null other throws
     * NullPointerException at the first field access.
     */
    public boolean equals( CounterfeitDeviceIdentity other ) {

        if (!mDanteModel.equals( other.mDanteModel )) {
            return false;
        }

        if (!mManufacturerId.equals( other.mManufacturerId )) {
            return false;
        }

        if (!mProductModelId.equals( other.mProductModelId)) {
            return false;
        }

        if (!mMacAddress.equals( other.mMacAddress )) {
            return false;
        }

        return true;
    }

    public String toEndpointId()
    {
        StringBuilder sb = new StringBuilder();

        // The order and casing matter: the three ids are lowercased and joined with no separator,
        // then the MAC text is appended as it is, so ids "AB", "C" and "D" give "abcd" followed by
        // the MAC string before hashing.
        sb.append(mDanteModel.toString().toLowerCase());
        sb.append(mManufacturerId.toString().toLowerCase());
        sb.append(mProductModelId.toString().toLowerCase());
        sb.append(mMacAddress.toString());
        try {
            return Blake2b.hash( sb.toString() );
        } catch (Exception e){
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
}
