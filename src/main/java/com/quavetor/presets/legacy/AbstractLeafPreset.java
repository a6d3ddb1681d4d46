/*
 * Base for preset nodes that never have children: it reports no child at any index, index -1 for
 * any child, and a count of zero.
 */
package com.quavetor.presets.legacy;

public class AbstractLeafPreset extends AbstractPreset {
    public AbstractLeafPreset(AbstractPreset parent, String name) {
        super(parent, name);
    }

    /* (non-Javadoc)
     * @see com.quavetor.presets.legacy.IPreset#getChild(int)
     */
    @Override
    public IPreset getChild(int index) {
        return null;
    }

    /* (non-Javadoc)
     * @see com.quavetor.presets.legacy.IPreset#getChildIndex(com.quavetor.presets.legacy.IPreset)
     */
    @Override
    public int getChildIndex(IPreset child) {
        return -1;
    }

    /* (non-Javadoc)
     * @see com.quavetor.presets.legacy.IPreset#getNumChildren()
     */
    @Override
    public int getNumChildren() {
        return 0;
    }
}
