package com.quavetor.dante;

/**
 * Contains helpers for keepings devices up to date.
 */
public interface IAutoUpdateManager
{
    /**
     * Prompts the device to be updated, even if it is not set to autoupdate the next device update.
     */
    public void updateNow();
}
