/*
 * Base preset node holding a name, a parent and three flags. Setting the missing-children or
 * will-change-model flag on a node also sets it on the node's ancestors.
 */
package com.quavetor.presets;

public abstract class AbstractPreset implements IPreset {
	protected AbstractPreset(AbstractPreset parent, String name) {
		mParent = parent;
		mName = name;
	}

	public String getName() {
		return mName;
	}

	protected void addChild(IPreset child) {
		throw new UnsupportedOperationException("addChild not supported");
	}

	public IPreset getParent() {
		return mParent;
	}

	public String getApplicability() {
		return mApplicability;
	}

	public void setApplicability(String applicability) {
		mApplicability = applicability;

		// A missing node marks its parent as having missing children, and setMissingChildren
		// carries that mark on to each ancestor above it.
		if (mApplicability == APPLICABILTY_MISSING) {
			if (mParent != null) {
				mParent.setMissingChildren(true);
			}
		}
	}

	public boolean hasMissingChildren() {
		return mMissingChildren;
	}

	public void setMissingChildren(boolean missingChildren) {
		mMissingChildren = missingChildren;
		// Only true travels upward; clearing the flag affects this node alone.
		if (missingChildren && mParent != null) {
			mParent.setMissingChildren(true);
		}
	}

	public boolean willChangeModel() {
		return mWillChangeModel;
	}

	public void setWillChangeModel(boolean willChangeModel) {
		if (willChangeModel) {
			// Propagation stops at a node that is already set, since its ancestors were set when
			// it was; clearing never reaches the parent.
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

	AbstractPreset mParent;
	private String mName;
	private String mApplicability;
	private boolean mMissingChildren;
	private boolean mWillChangeModel;
}
