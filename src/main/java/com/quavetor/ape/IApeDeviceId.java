/*
 * Identifies a device by manufacturer, model and serial number, each an Id64 value.
 */
package com.quavetor.ape;

import com.quavetor.util.Id64;

public interface IApeDeviceId {
   Id64 getManufacturerId();

   Id64 getModelId();

   Id64 getSerialNumber();
}
