/*
 * The router feature of a device: protocol version, addresses, status and capability flags,
 * channel counts, channel groups, properties, latency and audio sync settings, RTP and AES67
 * settings, and one media model per media type. Many settings return boxed types so a device that
 * does not report a value can return null; ConfigurationTracker relies on this for the default
 * receive latency.
 */
package com.quavetor.router.model;

import com.quavetor.dante.IFeatureModel;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.IChannelGroupScheme;
import com.quavetor.util.Version;

import java.util.Collection;
import java.util.List;

/**
 * Represents the router portion of a device.
 */
public interface IRouterModel
    extends IFeatureModel
{
    int NUM_MEDIA_TYPES = 3;
    String STALE_CHANNEL_GROUP = "stale channel groups";

    String getDefaultName();

    boolean hasStat(int stat);

    int availableRxFlowErrorFlags();

    int availableRxFlowErrorFields();
    
    boolean canSubscribeSelf();

    Version getProtocolVersion();
   
    IpSocketAddress[] getAddresses();

    boolean getStatusFlag(int flag);

    boolean getCapabilityFlag(int flag);

    int numInterfaces();
    
    int numRxChannels();

    int numTxChannels();

    int getNumTxChannelGroups();

    int getNumRxChannelGroups();

    IChannelGroupScheme.IChannelGroup getTxChannelGroupAtIndex(int index);

    IChannelGroupScheme.IChannelGroup getRxChannelGroupAtIndex(int index);

    IChannelList<ITxChannel> getTxChannels();

    IChannelList<IRxChannel> getRxChannels();

    List<? extends IProperty> getProperties();

    List<? extends IDisplayGroup> getDisplayGroups();    

    /**
     * Null means no default receive latency is available; callers must check before unboxing.
     */
    Long getDefaultRxLatency();    

    Long getNetworkRxLatency();    

    Long getMaxRxLatency();    

    Long getMinRxLatency();    

    Long getMinTxLatency();
    
    Long getCurrentAudioSyncDelay();

    Long getMaxAudioSyncDelay();
    
    Integer getTxFpp();

    Integer getTxFppMax();

    Integer getRxFppPreferred();

    Integer getRxFppMin();

    Integer getMinManualUnicastReceivePort();

    Integer getMaxManualUnicastReceivePort();

    String getClockSubdomainName();

    Long getAES67McastPrefixV4();

    Long getRtpFlowFormat();

    Long getInteropLatency();

    Long getUnicastPort();

    Long getRtpPayloadType();
    
    void setChannelGroupsEnabled(boolean enabled);
    
    boolean isChannelGroupsEnabled();
    
    boolean isRtpSupported();

    boolean isRtpEnabled();

    /**
     * Can return null for a media type the device lacks; ConfigurationTracker checks for null
     * before using the result.
     */
    IRouterMediaModel getMediaModel(int mediaType);
    
    Collection<IRouterMediaModel> getMediaModels();
}
