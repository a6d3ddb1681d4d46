/*
 * Combines several filters into one. Type 0 needs every filter to match and so is true when there
 * are none. Type 1 needs at least one to match and so is false when there are none. The filters
 * are copied into an array when the object is built, so later changes to the collection passed in
 * are not seen.
 */
package com.quavetor.filter;

import java.util.Collection;

public class CompoundFilter implements IFilter {

	private IFilter mFilters[];
	private int mFilterType;
	
	public CompoundFilter(int filterType, Collection<? extends IFilter> filters) {
		mFilters = new IFilter[filters.size()];
		
		int i = 0;
		for (IFilter filter : filters) {
			mFilters[i++] = filter;
		}
		
		mFilterType = filterType;
	}
	
	public boolean matches(Object object) {
		// type 0: all filters must match
		if (mFilterType == 0) {
			for (int i=0; i < mFilters.length; i++) {
				if (!mFilters[i].matches(object)) {
					return false;
				}
			}
			
			return true;
		}
		// type 1: any filter may match
		else if (mFilterType == 1) {
			for (int i=0; i < mFilters.length; i++) {
				if (mFilters[i].matches(object)) {
					return true;
				}
			}
			
			return false;
		}
		else {
			assert false;
		}
		
		// Any other type code ends here and matches everything when assertions are disabled.
		return true;
	}
	
	public String getName() {
		return "CompoundFilter";
	}
	
	public String getDescription() {
		return null;
	}
	
}
