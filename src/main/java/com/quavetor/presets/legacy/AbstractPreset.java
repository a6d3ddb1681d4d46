package com.quavetor.presets.legacy;

/**
 * Base node of the legacy preset tree. Each node keeps a reference to its parent, and several
 * flags propagate upward to ancestors.
 */
public abstract class AbstractPreset implements IPreset {
    AbstractPreset mParent;
    private String mApplicability;
    private boolean mMissingChildren;
    private boolean mWillChangeModel;
    private String mName;

    protected AbstractPreset(AbstractPreset parent, String name) {
        mParent = parent;
        mName = name;
    }

    /* (non-Javadoc)
     * @see com.quavetor.presets.legacy.IPreset#getName()
     */
    @Override
    public String getName() {
        return mName;
    }

    /**
     * Nodes without child storage reject this. AbstractTreePreset overrides it.
     */
    protected void addChild(IPreset child) {
        throw new UnsupportedOperationException("addChild not supported");
    }

    /* (non-Javadoc)
     * @see com.quavetor.presets.legacy.IPreset#getParent()
     */
    @Override
    public IPreset getParent() {
        return mParent;
    }

    /**
     * @return Returns the applicability.
     */
    @Override
    public String getApplicability() {
        return mApplicability;
    }

    /**
     * @param applicability
     *            The applicability to set.
     */
    public void setApplicability(String applicability) {
        mApplicability = applicability;

        // A node marked "missing" flags its parent, and through it every ancestor, as having
        // missing children.
        if ("missing".equals(mApplicability) && (mParent != null)) {
            mParent.setMissingChildren(true);
        }
    }

    /**
     * @return Returns the mMissingChildren.
     */
    @Override
    public boolean hasMissingChildren() {
        return mMissingChildren;
    }

    /**
     * @param missingChildren
     *            The mMissingChildren to set.
     */
    public void setMissingChildren(boolean missingChildren) {
        // Setting true sets the flag on this node and on every ancestor up to the root. Setting
        // false clears this node only. Ancestors keep their flag.
        mMissingChildren = missingChildren;

        if (missingChildren && (mParent != null)) {
            mParent.setMissingChildren(true);
        }
    }

    /**
     * @return Returns the mWillChangeModel.
     */
    @Override
    public boolean willChangeModel() {
        return mWillChangeModel;
    }

    /**
     * @param willChangeModel
     *            The mWillChangeModel to set.
     */
    public void setWillChangeModel(boolean willChangeModel) {
        // Setting true propagates upward, but only on a false-to-true change, so ancestors that
        // are already set stop the walk. Setting false clears this node only. Ancestors keep their
        // flag.
        if (willChangeModel) {
            if (!mWillChangeModel) {
                mWillChangeModel = true;

                if (mParent != null) {
                    mParent.setWillChangeModel(true);
                }
            }
        } else if (mWillChangeModel) {
            mWillChangeModel = false;
        }
    }
}
