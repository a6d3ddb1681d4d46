/*
 * Callback for device renames, given the renamed device and its previous name.
 */
package com.quavetor.router;

import com.quavetor.dante.IDevice;

public interface IRouterControllerListener
{
    void onDeviceRenamed(IDevice model, String oldName);
}
