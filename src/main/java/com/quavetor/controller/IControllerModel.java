/*
 * Declares the read accessors through which the rest of the controller reaches its shared model:
 * device collections in several filtered and unfiltered forms, RTP flows, routing connections,
 * channel and flow lists, latency and domain handling, PTP state, statistics histograms, CMM
 * clients and the conmon server version. It carries no behavior of its own.
 */
package com.quavetor.controller;

import com.quavetor.aes67.FilteredRtpFlows;
import com.quavetor.aes67.IRtpFlows;
import com.quavetor.cmm.ICmmClients;
import com.quavetor.conmon.IPullupSubdomainScheme;
import com.quavetor.dante.FilteredDevices;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.MapFilteredDevices;
import com.quavetor.ptp.MultiPtp;
import com.quavetor.router.ChannelConnections;
import com.quavetor.router.IAvailableChannelsTree;
import com.quavetor.router.IFlowConnections;
import com.quavetor.router.ILatencyScheme;
import com.quavetor.router.IMediaChannelLists;
import com.quavetor.router.IMediaFlowLists;
import com.quavetor.router.SubscriptionConnections;
import com.quavetor.stats.DevicesHistograms;

/**
 * The interface to the Dante Controller model.
 */
public interface IControllerModel
{
	IPullupSubdomainScheme getPullupSubdomainScheme();
	
	/**
	 * FilteredDevices, FilteredRtpFlows and MapFilteredDevices are returned as concrete classes,
	 * so implementations are tied to those types rather than to an interface.
	 */
	FilteredDevices getFilteredDevices();

	IDevices getUnfilteredDevices();

	IDevices getUnfilteredLegacyFilteredDevices();

	IDevices getInfieldActivatableDevices();
	
	MapFilteredDevices getDeviceTypeFilteredDevices();

	ILatencyScheme getLatencyScheme();


	IDanteDomainHandler getDomainHandler();

	IRtpFlows getRtpFlows();
	
	FilteredRtpFlows getFilteredRtpFlows();

	IDevices getDiscoveredDevices();

	IFlowConnections getFlowConnections();

	IAvailableChannelsTree getAvailableChannelsTree();

	DevicesHistograms getDevicesHistograms();

	ICmmClients getCmmClients();
	
	IRtpFlows getDanteRtpFlows();
	
	IRtpFlows getNonDanteRtpFlows();
	
	MultiPtp getMultiPtp();
	
	IMediaFlowLists getMediaFlowLists();
	
	IMediaChannelLists getMediaChannelLists();
	
	ChannelConnections getChannelConnections();
	
	SubscriptionConnections getSubscriptionConnections();
	
	String getConmonServerVersion();
}
