package com.quavetor.dnt;

import com.quavetor.util.Id64;

/**
 * Every identity has a device code; manufacturer and model fields may each be null.
 */
public interface IDeviceIdentity
{
    /**
     * @return  Id64 of Manufacturer or null
     */
    Id64    getManufacturerId();

    /**
     * @return  String containing name of Manufacturer or null
     */
    String  getManufacturerName();

    /**
     * @return  Id64 of Model or null
     */
    Id64    getModelId();
    
    /**
     * @return  String containing name of Model or null
     */
    String  getModelName();
    
    /**
     * @return  devcode
     */
    int     getDevcode();
}
