/*
 * Pairs a receive channel id with a transmit channel name; both are set only by the constructor
 * and read through getters.
 */
package com.quavetor.router;

public class TemplateAssocation
{
	public TemplateAssocation( int rxChannelId, String txChannelName )
	{
		mRxChannelId = rxChannelId;
		mTxChannelName = txChannelName;
	}

	public int getRxChannelId()
	{
		return mRxChannelId;
	}

	public String getTxChannelName()
	{
		return mTxChannelName;
	}

	@Override
	public String toString()
	{
		// For example, id 3 and name "out" give "3=out", and a null name prints as "3=null".
		return mRxChannelId + "=" + mTxChannelName;
	}

	private int mRxChannelId;
	private String mTxChannelName;
}
