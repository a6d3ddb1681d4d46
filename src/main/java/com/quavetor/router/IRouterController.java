package com.quavetor.router;

import com.quavetor.Pair;
import com.quavetor.net.IpAddress;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Devices are addressed by name. Most changes return a CompletableFuture that completes when the
 * operation succeeds or fails, so callers should chain on it rather than assume the change is done
 * on return.
 */
public interface IRouterController {
	
	/*=========================================================================
	 *     Listeners
	 *=======================================================================*/
	void addListener(IRouterControllerListener listener);
	
	void removeListener(IRouterControllerListener listener);
	
	
	/*=========================================================================
	 *     Add/Refresh/Forget Devices
	 *=======================================================================*/
	/**
	 * check to see if a device with the given name exists
	 */
	boolean hasDeviceWithName(String deviceName);
	
	/**
	 * refresh all devices
	 */
	void refresh();
	
	/**
	 * refresh a single device
	 */
	void refresh(String deviceName);

	/*=========================================================================
	 *     Simple Setting
	 *=======================================================================*/
	/**
	 * Rename a device
	 * 
	 * @param oldDeviceName
	 * @param newDeviceName
	 */
	void renameDevice(String oldDeviceName, String newDeviceName);
	
	/**
	 * Latency here is in nanoseconds, while latency properties are reported in microseconds, so
	 * 1000 us is passed as 1,000,000. fppPreferred is in frames per packet.
	 */
	public CompletableFuture<Void> setUnicastPerformance(String deviceName, long latencyNanoseconds, int fppPreferred);
	
	public CompletableFuture<Void> setAES67MulticastPrefix(String deviceName, IpAddress mcastPrefix);
	
	/**
	 * Also in nanoseconds, unlike the AudioSync property, which is reported in microseconds.
	 */
	public CompletableFuture<Void> setAudioSync(String deviceName, long audioSyncNanoSecs);
	
	public CompletableFuture<Void> setRtpFlowFormat(String deviceName, int flowFormat);
	
	/**
	 * Microseconds here, not nanoseconds like the other latency setters, so 2 ms is passed as
	 * 2000.
	 */
	public CompletableFuture<Void> setRtpLatencyUs(String deviceName, long rtpLatencyUs);	
	
	public CompletableFuture<Void> setUnicastPort(String deviceName, int port);
	
	public CompletableFuture<Void> setRtpPayloadType(String deviceName, int payloadType);
		
	/**
	 * Rename a tx channel
	 * 
	 * @param deviceName
	 * @param mediaType
	 * @param id
	 * @param name
	 */
	public CompletableFuture<Void> renameTxChannel(String deviceName, int mediaType, int id, String name);
	
	/**
	 * Create an unmanaged (static) subscription without using template.
	 * i.e. manually specify the channel to subscribe to
	 * 
	 * @param deviceName
	 * @param mediaType
	 * @param rxFlowId
	 * @param sub
	 * @return future which completes when operation succeeds or fails
	 */
	public CompletableFuture<Void> subscribe(String deviceName, int mediaType, int rxFlowId, ISubscription sub);

	
	/**
	 * @param deviceName
	 * @param mediaType
	 * @param rxFlowId
	 * @param name
	 */
	public CompletableFuture<Void> renameRxChannel(String deviceName, int mediaType, int rxFlowId, String name);
	

	public CompletableFuture<Void> createTxFlow(String deviceName, int mediaType, int id, ITxFlowConfig txFlow);
	
	public CompletableFuture<Void> deleteTxFlows(String deviceName, List<IMediaId> mediaIds);
	
	/**
	 * @param deviceName
	 * @param mediaType
	 * @param id
	 * @param rxFlows
	 */
	public CompletableFuture<Void> createRxFlow(String deviceName, int mediaType, int id, IRxFlowConfig rxFlows);
	
	public CompletableFuture<Void> deleteRxFlows(String deviceName, List<IMediaId> rxFlowIds);
	
	
	/*=========================================================================
	 *     Batch Operations
	 *  - group related set of changes onto consecutive commands for this device
	 *=======================================================================*/
	/**
	 * @param deviceName
	 * @param subs
	 */
	public CompletableFuture<Void> subscribe(String deviceName, List<Pair<IMediaId, ISubscription>> subs);
	
	
	/**
	 * @param deviceName
	 * @param namePairs
	 */
	public CompletableFuture<Void> setTxChannelNames(String deviceName, List<Pair<IMediaId, String>> namePairs);
	

	/**
	 * @param deviceName
	 * @param namePairs
	 */
	public CompletableFuture<Void> setRxChannelNames(String deviceName, List<Pair<IMediaId, String>> namePairs);
	
	/**
	 * nFlowCount sets the length of both arrays, and entry i of each describes flow i. For
	 * example, 2 flows need two slot counts and two slot-id arrays.
	 */
	public CompletableFuture<Void> setTxFlows(String deviceName,
			   int nFlowCount,
			int[] vRxSlotCount, // length should be nFlowCount
			int[][] vaaSlotIds // length should be nFlowCount
			);


}
