/*
 * Preset with no children: the count is zero, every index gives null and every lookup gives -1.
 */
package com.quavetor.presets;

public class AbstractLeafPreset extends AbstractPreset {
	public AbstractLeafPreset(AbstractPreset parent, String name) {
		super(parent, name);
	}

	public IPreset getChild(int index) {
		return null;
	}

	public int getChildIndex(IPreset child) {
		return -1;
	}

	public int getNumChildren() {
		return 0;
	}
}
