/*
 * A mutable subscription status: an int status code plus two 8-bit connection masks, changed in
 * place by methods that report whether any value differed.
 */
package com.quavetor.router;

public class DefaultSubscriptionStatus implements ISubscriptionStatus
{
	private int mStatus;
	private byte mAvailableConnections;
	private byte mActiveConnections;

	// Public Interface
	public int getStatus()
	{
		return mStatus;
	}
	
	public byte getAvailableConnections()
	{
		return mAvailableConnections;
	}
	
	public byte getActiveConnections()
	{
		return mActiveConnections;
	}

	public int numActiveConnections()
	{
		// Counts the bits set in both masks, checking bits 0 to 7: available 0b0111 with active
		// 0b0101 gives 2.
		int num = 0;
		
		for (int i = 0; i < 8; i++)
			if ((mAvailableConnections & (1 << i)) > 0 && (mActiveConnections & (1 << i)) > 0)
				num++;
		
		return num;
	}

	public void copy(ISubscriptionStatus status)
	{
		mStatus = status.getStatus();
		mAvailableConnections = status.getAvailableConnections();
		mActiveConnections = status.getActiveConnections();
	}
	
	public boolean update(int status, byte availableConnections, byte activeConnections)
	{
		// Each field is compared and replaced on its own, and the result is true if any one of the
		// three changed.
		boolean changed = false;
		
		if (mStatus != status)
		{
			mStatus = status;
			changed = true;
		}

		if (mAvailableConnections != availableConnections)
		{
			mAvailableConnections = availableConnections;
			changed = true;
		}
		
		if (mActiveConnections != activeConnections)
		{
			mActiveConnections = activeConnections;
			changed = true;
		}
		
		return changed;
	}

	/**
	 * Changes only the status code and leaves both connection masks as they are.
	 */
	public boolean updateStatus(int status)
	{
		if (mStatus != status)
		{
			mStatus = status;
			return true;
		}
		
		return false;
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append(mStatus); 
		sb.append("(" + SubscriptionStatus.getName(mStatus) + ")");
		
		sb.append(" [");
		// Each byte mask is printed as signed decimal, so a mask with bit 7 set shows as a
		// negative number, e.g. "3(name) [5/7]".
		sb.append(mActiveConnections);
		sb.append("/");
		sb.append(mAvailableConnections);
		sb.append("]");

		return sb.toString();
	}
}
