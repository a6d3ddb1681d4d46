/*
 * Supplies default device and media identity for any element by walking up its parents: element to
 * media model, media model to router model, router model to device. Any missing link in that chain
 * gives 0 for the media type and null for the device or its name instead of throwing.
 */
package com.quavetor.router.model;

import com.quavetor.dante.IDevice;
import com.quavetor.router.IDeviceMediaId;

/**
 * Generic model element
 */
public interface IElement
        extends IDeviceMediaId
{
    IRouterMediaModel getParent();

    @Override
    default int getMediaType()
    {
        IRouterMediaModel mediaModel = getParent();
        // An element with no parent reports media type 0.
        return mediaModel != null ? mediaModel.getMediaType() : 0;
    }

    @Override
    default String getDeviceName()
    {
        IRouterMediaModel mediaModel = getParent();
        if (mediaModel != null)
        {
            IRouterModel routerModel = mediaModel.getParent();
            if (routerModel != null)
            {
                IDevice device = routerModel.getDevice();
                if (device != null)
                    return device.getName();
            }
        }
        return null;
    }

    /**
     * Same chain as getDeviceName, but returns the device itself; null when the media model or
     * router model is missing.
     */
    default IDevice getDevice()
    {
        IRouterMediaModel mediaModel = getParent();
        if (mediaModel != null)
        {
            IRouterModel routerModel = mediaModel.getParent();
            if (routerModel != null)
                return routerModel.getDevice();
        }
        return null;
    }
}
