package com.quavetor.conmon;

import com.quavetor.dante.MapFilteredDevices;

/**
 * MapFilteredDevices whose filter is a new MillauLockClassifier.
 */
public class MillauLockableDevices extends MapFilteredDevices {

    public MillauLockableDevices() {
        super(new MillauLockClassifier());
    }
}
