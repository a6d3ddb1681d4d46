package com.quavetor.cmm;

/**
 * CMM state is the state information a CMM client gets from the server.
 */
public class CmmState {
	private CmmProcess[] mProcesses;
	private CmmConfig mCurrentConfig;
	private CmmConfig mPendingConfig;
	
	/**
	 * Two nulls count as equal, and a null against a non-null is unequal. Only when both are
	 * non-null is o1.equals called.
	 */
	public static boolean safeEquals(Object o1, Object o2) {
		if (o1 == null && o2 == null)
			return true;
		if (o1 == null || o2 == null)
			return false;
		return o1.equals(o2);
	}
	
	public CmmState(CmmProcess[] processes, CmmConfig currentConfig, CmmConfig pendingConfig) {
		mProcesses = processes;
		mCurrentConfig = currentConfig;
		mPendingConfig = pendingConfig;
	}

	/**
	 * Get the number of processes included in this state.
	 * 
	 * @return int
	 */
	public int numProcesses() {
		return mProcesses.length;
	}
	
	/**
	 * Get a specific process from this state.
	 * 
	 * @param index
	 * @return CmmProcess
	 */
	public CmmProcess processAtIndex(int index) {
		return mProcesses[index];
	}
	
	/**
	 * Get the current configuration.
	 * 
	 * @return CmmConfig may return null if no configuration has been applied yet.
	 */
	public CmmConfig getCurrentConfig() {
		return mCurrentConfig;
	}
	
	/**
	 * Get the pending configuration.
	 * 
	 * @return CmmConfig may return null if none is pending.
	 */
	public CmmConfig getPendingConfig() {
		return mPendingConfig;
	}
	
	@Override
	public boolean equals(Object o) {
		// An argument that is not a CmmState throws ClassCastException instead of returning false.
		CmmState cs = (CmmState)o; // even if object, not instance of... force exception
		
		if (numProcesses() != cs.numProcesses())
			return false;
		// Processes are compared by position, so the same processes in another order make the
		// states unequal.
		for (int i = 0; i < numProcesses(); ++i) {
			if (!mProcesses[i].equals(cs.mProcesses[i]))
				return false;
		}
		// Either config may be null, so they go through safeEquals.
		if (!safeEquals(mCurrentConfig, cs.mCurrentConfig))
			return false;
		if (!safeEquals(mPendingConfig, cs.mPendingConfig))
			return false;
		
		return true;
	}

	@Override
	public String toString() {
		return toString("");
	}
	
	public String toString(String prefix) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(prefix + "Processes:\n");
		if (mProcesses != null) {
			for (int i = 0; i < mProcesses.length; ++i) {
				buffer.append(prefix + "  " + mProcesses[i].toString() + "\n");
			}
		}
		buffer.append(prefix + "Current config:\n");
		// A null config leaves its heading with nothing under it. Nested lines get two more spaces
		// of indent than the heading.
		if (mCurrentConfig != null) {
			buffer.append(mCurrentConfig.toString(prefix + "  "));
		}
		buffer.append(prefix + "Pending config:\n");
		if (mPendingConfig != null) {
			buffer.append(mPendingConfig.toString(prefix + "  "));
		}
		
		return buffer.toString();
	}
	/**
	 * Check CMM State to see if any process is locking configuration.
	 * 
	 * @return true if it is valid to commit configuration changes; false otherwise
	 */
	public boolean isStateValidForConfiguration()
	{
		boolean result = true;
		
		// One locking process is enough to refuse. With no processes at all, the state counts as
		// valid.
		for (int i = 0; i < numProcesses(); ++i) {
			CmmProcess process = processAtIndex(i);
			if(process.isLockingConfiguration()) {
				result = false;
				break;
			}
		}
		
		return result;
	}
}
