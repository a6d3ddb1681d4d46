/*
 * Central access to the model objects that logic works on: networks, async comms per network, the
 * conmon client and server, device sets, RTP flows, PTP, CMM clients, the domain handler and the
 * GraphQL model. Comms and the conmon client each come in a normal form and a legacy interop form.
 * Three members change model state rather than reading it: setNetworks, setCmmScope and
 * setLegacyInteropRunning.
 */
package com.quavetor.dante.logic;

import com.quavetor.aes67.IRtpFlows;
import com.quavetor.client.IAsyncComms;
import com.quavetor.cmm.ICmmClients;
import com.quavetor.conmon.IConmonClient;
import com.quavetor.conmon.IConmonServer;
import com.quavetor.conmon.IPullupSubdomainScheme;
import com.quavetor.conmon.MillauLockableDevices;
import com.quavetor.conmon.PullupSubdomainSchemeFilteredDevices;
import com.quavetor.dante.AggregateDiscoveredDevices;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDeviceDiscoverer;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.Networks;
import com.quavetor.graphql.IGraphQlModel;
import com.quavetor.ptp.MultiPtp;

public interface ILogicModel
{
	public Networks getNetworks();
	
	public IAsyncComms[] getAsyncComms();
	public IAsyncComms[] getLegacyInteropAsyncComms();

	/**
	 * Per-network lookups that match the array getters above.
	 */
	public IAsyncComms getAsyncComms(int network);
	public IAsyncComms getLegacyInteropAsyncComms(int network);
	
	public IConmonClient getConmonClient();
	public IConmonClient getLegacyInteropConmonClient();
	
	public IConmonServer getConmonServer();
	
	public IDevices getUnfilteredDevices();
	
	public IRtpFlows getRtpFlows();
	
	public IDeviceDiscoverer[] getDeviceDiscoverers();
	public AggregateDiscoveredDevices getDiscoveredDevices();

	public IPullupSubdomainScheme getPullupSubdomainScheme();
	public IDanteDomainHandler getDomainHandler();

	public ICmmClients getCmmClients();
	public void setCmmScope(boolean isCmmSubdomainManaged);
	
	public void setNetworks(Networks networks);
	
	public MultiPtp getMultiPtp();

	public PullupSubdomainSchemeFilteredDevices getPullupSubdomainSchemeFilteredDevices();

	public MillauLockableDevices getMillauLockableDevices();

	/**
	 * Switches the model's legacy interop state on or off.
	 */
	public void setLegacyInteropRunning(boolean running);

	public IGraphQlModel getGraphQlModel();

	public int getQuicArgoPort();
}
