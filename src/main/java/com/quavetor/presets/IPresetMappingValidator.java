package com.quavetor.presets;

import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.health.DefaultIssues;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * Presets Validation Service
 *
 * Pre-processes topology mapping for recall with data to validate, given validationFlags
 *
 */
public interface IPresetMappingValidator {
    /**
     * The validationFlags BitSet selects which data of networkTopologyMapping is validated before
     * recall.
     */
    public void validate(NetworkPresetMapping networkTopologyMapping, BitSet validationFlags, DefaultIssues issues, ArrayList<DevicePresetMapping> mappedDevices, IDanteDomainHandler danteDomainHandler);
}
