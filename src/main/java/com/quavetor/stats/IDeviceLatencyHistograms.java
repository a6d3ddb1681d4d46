package com.quavetor.stats;

import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.router.ConnectionLatencyHistogram;
import com.quavetor.router.IRouterConstants;
import com.quavetor.util.IObservable;
import com.quavetor.util.IUpdateConstants;

/**
 * DevicesHistograms hands out its DeviceLatencyHistograms through this interface, one per device
 * that receives or transmits latency data.
 */
public interface IDeviceLatencyHistograms extends IObservable, IDanteConstants, IRouterConstants, IUpdateConstants
{
	// on this DeviceLatencyHistograms observable:
	public static final String UPDATE_STATUS_SUMMARY = "statusSummary";

	// details passed to observers where the update details are on a IConnection
	public static interface IUpdate
	{
        String getType();
        /**
         * Null is not ruled out here; check the update type before using it.
         */
        IConnection getConnection();
	}

	// the identity of an expected connection consists of all of these
	public static interface IConnectionId
	{
		Object getIdentity();//a flow or router receive form is associated with the connection
		int getFpp();//from this packet time
		long getLatencyUs();//from this latency
	}
	
	// group a ConnectionId and histogram
	public static interface IConnection
	{
		// the ID of the connection...
		IConnectionId getId();
		
        // the histogram of latencies for the connection
		ConnectionLatencyHistogram getHistogram();
	}
	
	// the associated device
	IDevice getDevice();
	
	// the number of receive connections retaining latency information
	int numConnections();
	
	// the connection-specific data for a deviceRxFlow / receive form, and resulting histogram
	IConnection connectionAtIndex(int index);
	
	// compute the status summary based on all those histograms retained by this object
    int getStatusSummary();

    // get an object containing the peak counts histogram value and its timestamp (the earliest timestamp)
    ConnectionLatencyHistogram.PeakValueTimestamp getPeakValueTimestamp();
}
