/*
 * The router comms contract: opening and closing the connection, local or on a given port, and
 * sending capability queries, lockdown, config store and clear, performance settings, labels,
 * subscriptions, channel renames, and transmit and receive flow and template changes. Each command
 * returns an IAsyncRequest and may throw QuavetorException. A separate group of methods marks
 * components stale, either selected by an int mask or all at once, and updateComponent issues a
 * request for the components picked by such a mask.
 */
package com.quavetor.router;

import com.quavetor.QuavetorException;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.dante.IFeatureComms;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.util.Version;

public interface IRouterComms extends IFeatureComms, IRouterConstants
{
	void open();
	void open(int port);

	void openLocal();
	void openLocal(Version requiredVersion, int port);

	boolean isOpen();
	
	boolean isLocal();
	
	void close();
	void closeRename(String clientName);
	
	IAsyncRequest queryCapabilities() throws QuavetorException;
	
	IAsyncRequest setLockdown(boolean enabled) throws QuavetorException;

	IAsyncRequest storeConfig() throws QuavetorException;
	IAsyncRequest clearConfig() throws QuavetorException;

	void markComponentStale(int commMask);
	
	/**
	 * Same as the mask-only overload, but it also passes a byte array for the marked components.
	 */
	void markComponentStale(int commMask, byte[] newData);
	
	void markComponentsStale();
	
	IAsyncRequest updateComponent(int commMask) throws QuavetorException;

	IAsyncRequest updateName() throws QuavetorException;
	
	IAsyncRequest setTxPerformance(long modelMask, int value) throws QuavetorException;
	IAsyncRequest setRxPerformance(long modelMask, int value) throws QuavetorException;

	IAsyncRequest setUnicastPerformance(long modelMask, int value) throws QuavetorException;

	IAsyncRequest setRxFlowDefaultSlots(int axFlowDefaultSlots) throws QuavetorException;

	IAsyncRequest addLabel(int label, String text) throws QuavetorException;
	IAsyncRequest replaceLabel(int label, String oldText, String newText) throws QuavetorException;
	IAsyncRequest removeLabel(int label, String text) throws QuavetorException;

	IAsyncRequest subscribe(int channel, Subscription subscription) throws QuavetorException;
	/**
	 * The array form carries several channels and subscriptions in one request.
	 */
	IAsyncRequest subscribe(int[] channels, Subscription[] subscriptions) throws QuavetorException;

	IAsyncRequest renameRxChannel(int channel, String name) throws QuavetorException;

	/**
	 * Transmit flows are built from an id, name, fpp, latency, type, addresses and channel ids.
	 * setTxFlowChannels later changes the channels of an existing id, and deleteTxFlow removes it.
	 */
	IAsyncRequest createTxFlow(int id, String name, int fpp, int latency, int type, IpSocketAddress[] addresses, int[] channels) throws QuavetorException;
	IAsyncRequest setTxFlowChannels(int id, int[] channels) throws QuavetorException;
	IAsyncRequest deleteTxFlow(int id) throws QuavetorException;
	
	IAsyncRequest createRxUnicastTemplate(int id, String name, int port, TemplateAssocation[] associations) throws QuavetorException;
	IAsyncRequest createRxMulticastTemplate(int id, String name, String address, TemplateAssocation[] associations) throws QuavetorException;
	IAsyncRequest setRxTemplateAssociations(int id, TemplateAssocation[] associations) throws QuavetorException;
	
	/**
	 * Receive flows take a latency as long and a two-dimensional slots array. setRxFlowChannels
	 * replaces that slot layout for an existing id.
	 */
	IAsyncRequest createRxFlow(int id, long latency, IpSocketAddress[] addresses, int[][] slots) throws QuavetorException;
	IAsyncRequest setRxFlowChannels(int id, int[][] slots) throws QuavetorException;
	IAsyncRequest deleteRxFlow(int id) throws QuavetorException;
	
	void validateStale();
}
