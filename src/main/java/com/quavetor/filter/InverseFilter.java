/*
 * Wraps one filter and negates its match result, but passes on the wrapped filter's name and
 * description unchanged.
 */
package com.quavetor.filter;

public class InverseFilter implements IFilter {

	private IFilter mFilter;
	
	public InverseFilter(IFilter filter) {
		mFilter = filter;
	}

	@Override
	public String getName() {
		return mFilter.getName();
	}

	@Override
	public String getDescription() {
		return mFilter.getDescription();
	}

	@Override
	public boolean matches(Object object) {
		return !mFilter.matches(object);
	}

}
