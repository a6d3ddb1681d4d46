/*
 * A status entry whose brief text is fixed when it is built. If a description array was given at
 * construction, that is returned as the full description; otherwise the superclass supplies it.
 */
package com.quavetor.router;

import com.quavetor.util.ImmutableStringList;

/**
 * a status info with a fixed brief description and an optional full description
 * 
 *
 */
class DefaultStatusInfo<ContextType> extends AbstractStatusInfo<ContextType> {

	private final String mBrief;
	private ImmutableStringList mDescription = null;

	public DefaultStatusInfo(String name, String brief) {
		super(name);
		this.mBrief = brief;
	}
	
	public DefaultStatusInfo(String name, String brief, String[] description) {
		super(name);
		this.mBrief = brief;
		this.mDescription = new ImmutableStringList(description);
	}

	@Override
	public String getBriefDesc(ContextType context) {
		return mBrief;
	}

	@Override
	public ImmutableStringList getFullDesc(ContextType context) {
		// If the two-argument constructor was used, the description is still null, so the
		// superclass result is returned.
		if (this.mDescription != null) {
			return this.mDescription;
		}
		
		return super.getFullDesc(context);
	}

}
