/*
 * Address modes, each paired with a lowercase string, which fromValue maps back to a constant.
 */
package com.quavetor.presets;

public enum AddressModePreset {

    DYNAMIC("dynamic"),
    STATIC("static");
    private final String value;

    AddressModePreset(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static AddressModePreset fromValue(String v) {
        for (AddressModePreset c: AddressModePreset.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Reached when no value matches exactly, case-sensitive, including null input.
        throw new IllegalArgumentException(v);
    }

}
