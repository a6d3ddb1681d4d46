/*
 * Wraps another IRouterController and passes each call straight to it with the same arguments,
 * returning its result unchanged. Listener registration, refreshes, renames, and the asynchronous
 * flow, subscription and performance setters all reach the wrapped controller, so their threading,
 * ordering and failure behaviour are the wrapped controller's. A subclass can override single
 * methods to change or observe one operation while inheriting the forwarding for the rest.
 */
package com.quavetor.router;

import com.quavetor.Pair;
import com.quavetor.net.IpAddress;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class ForwardingRouterController implements IRouterController {
	
	/**
	 * The delegate for each call; it is set once in the constructor and not checked for null, so a
	 * null here fails only when a method is first invoked.
	 */
	private IRouterController mController;
	
	/**
	 * Stores the controller as given, so listeners added through this object are registered
	 * directly on the delegate.
	 */
	public ForwardingRouterController(IRouterController controller) {
		mController = controller;
	}
	
	@Override
	public void addListener(IRouterControllerListener listener) {
		mController.addListener(listener);
	}
	
	@Override
	public void removeListener(IRouterControllerListener listener) {
		mController.removeListener(listener);
	}
	
	@Override
	public boolean hasDeviceWithName(String deviceName) {
		return mController.hasDeviceWithName(deviceName);
	}
	
	@Override
	public void refresh() {
		mController.refresh();
	}
	
	@Override
	public void refresh(String deviceName) {
		mController.refresh(deviceName);
	}
	
	@Override
	public void renameDevice(String deviceName, String newName) {
		mController.renameDevice(deviceName, newName);
	}
	
	/**
	 * The returned future is the delegate's own, so normal and exceptional completion come
	 * straight from it.
	 */
	@Override
	public CompletableFuture<Void> setUnicastPerformance(String deviceName, long latencyUs,
			int fpp) {
		return mController.setUnicastPerformance(deviceName, latencyUs, fpp);
	}
	
	@Override
	public CompletableFuture<Void> setAES67MulticastPrefix(String deviceName, IpAddress prefix) {
		return mController.setAES67MulticastPrefix(deviceName, prefix);
	}
	
	@Override
	public CompletableFuture<Void> setAudioSync(String deviceName, long latency) {
		return mController.setAudioSync(deviceName, latency);
	}
	
	@Override
	public CompletableFuture<Void> setRtpFlowFormat(String deviceName, int rtpFlowFormat) {
		return mController.setRtpFlowFormat(deviceName, rtpFlowFormat);
	}
	
	@Override
	public CompletableFuture<Void> setRtpLatencyUs(String deviceName, long latencyUs) {
		return mController.setRtpLatencyUs(deviceName, latencyUs);
	}
	
	@Override
	public CompletableFuture<Void> setUnicastPort(String deviceName, int port) {
		return mController.setUnicastPort(deviceName, port);
	}
	
	@Override
	public CompletableFuture<Void> setRtpPayloadType(String deviceName, int type) {
		return mController.setRtpPayloadType(deviceName, type);
	}
	
	@Override
	public CompletableFuture<Void> renameTxChannel(String deviceName, int mediaType, int channelId, String newName) {
		return mController.renameTxChannel(deviceName, mediaType, channelId, newName);
	}
	
	/**
	 * This is the single-channel subscribe; the overload taking a list of pairs forwards
	 * separately to the delegate's batch form.
	 */
	@Override
	public CompletableFuture<Void> subscribe(String deviceName, int mediaType, int channelId, ISubscription subscription) {
		return mController.subscribe(deviceName, mediaType, channelId, subscription);
	}
	
	@Override
	public CompletableFuture<Void> renameRxChannel(String deviceName, int mediaType, int channelId, String newName) {
		return mController.renameRxChannel(deviceName, mediaType, channelId, newName);
	}
	
	@Override
	public CompletableFuture<Void> createTxFlow(String deviceName, int mediaType, int txFlowId, ITxFlowConfig config) {
		return mController.createTxFlow(deviceName, mediaType, txFlowId, config);
	}
	
	@Override
	public CompletableFuture<Void> deleteTxFlows(String deviceName, List<IMediaId> flows) {
		return mController.deleteTxFlows(deviceName, flows);
	}
	
	@Override
	public CompletableFuture<Void> deleteRxFlows(String deviceName, List<IMediaId> flows) {
		return mController.deleteRxFlows(deviceName, flows);
	}
	
	@Override
	public CompletableFuture<Void> subscribe(String deviceName,
			List<Pair<IMediaId, ISubscription>> subscribes) {
		return mController.subscribe(deviceName, subscribes);
	}
	
	@Override
	public CompletableFuture<Void> setTxChannelNames(String deviceName,
			List<Pair<IMediaId, String>> channels) {
		return mController.setTxChannelNames(deviceName, channels);
	}
	
	@Override
	public CompletableFuture<Void> setRxChannelNames(String deviceName,
			List<Pair<IMediaId, String>> channels) {
		return mController.setRxChannelNames(deviceName, channels);
	}
	/**
	 * Passes the parallel arrays through unchanged; any pairing check between txFlowIds and the
	 * rows of channelIdsFlows is left to the delegate.
	 */
	@Override
	public CompletableFuture<Void> setTxFlows(String deviceName, int mediaType, int[] txFlowIds,
			int[][] channelIdsFlows) {
		return mController.setTxFlows(deviceName, mediaType, txFlowIds, channelIdsFlows);
	}
	
	@Override
	public CompletableFuture<Void> createRxFlow(String deviceName, int mediaType, int rxFlowId, IRxFlowConfig config) {
		return mController.createRxFlow(deviceName, mediaType, rxFlowId, config);
	}
}
