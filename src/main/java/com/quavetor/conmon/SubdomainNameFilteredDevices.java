package com.quavetor.conmon;

import com.quavetor.dante.MapFilteredDevices;

/**
 * MapFilteredDevices whose filter is fixed at construction as a SubdomainNameFilter.
 */
public class SubdomainNameFilteredDevices extends MapFilteredDevices {

    public SubdomainNameFilteredDevices() {
        super(new SubdomainNameFilter());
    }
}
