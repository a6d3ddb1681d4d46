package com.quavetor.router.comms;

import com.quavetor.Pair;
import com.quavetor.aes67.IRtpFlow;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.dante.IFeatureComms;
import com.quavetor.exception.QuavetorException;
import com.quavetor.net.IpAddress;
import com.quavetor.router.IMediaId;
import com.quavetor.router.IRouterConstants;
import com.quavetor.router.IRxFlowConfig;
import com.quavetor.router.ISubscription;
import com.quavetor.router.ITxFlowConfig;
import com.quavetor.router.MediaId;

import java.util.Collection;

/**
 * Router control for one device. Apart from the open, close, stale-tracking and getMediaComms
 * calls, each command returns an IAsyncRequest instead of a result. Units differ by method:
 * setUnicastPerformance takes latency in nanoseconds, while setRxPerformance and setRxRtpLatencyUs
 * take microseconds, so check the parameter name before passing a value. Because the interface
 * extends IRouterConstants, implementers can use those constants without qualifying them.
 */
public interface IRouterComms extends IFeatureComms, IRouterConstants
{
    //
    // Open Router interface
    //

    /**
     * Open router comms (with default version selection).
     */
    void open();

    /**
     * Open router comms with specified version selection.
     * 
     * @param versions Supported versions
     * @param flags open flags
     */
    void open(int[] versions, long flags);

    /**
     * @return true if protocol layer is open.
     */
    boolean isOpen();

    /**
     * Close open channels
     */
    void close();

    /**
     * Close the communication interface and rename device
     * 
     * @param name new device name
     */
    void closeRename(String name);

    //
    // Invalidation interface
    //

    /**
     * Check whether the requested component is stale.
     */
    boolean isComponentStale(int component);

    /**
     * Mark device properties as stale
     * 
     * @param staleProperties
     *            properties to mark stale
     */
    void markPropertiesStale(byte[] staleProperties);

    /**
     * Mark specific Tx labels stale.
     * 
     * @param staleTxLabels index of Tx labels to mark stale
     */
    void markTxLabelsStale(byte[] staleTxLabels);

    //
    // Oneshot commands
    //

    /**
     * Request device capabilities.
     * 
     * @throws QuavetorException
     */
    IAsyncRequest queryCapabilities() throws QuavetorException;

    /**
     * Store current settings into persistent memory.
     * 
     * @throws QuavetorException
     */
    IAsyncRequest storeConfig() throws QuavetorException;

    /**
     * Clear stored settings.
     * 
     * @throws QuavetorException
     */
    IAsyncRequest clearConfig() throws QuavetorException;

    /**
     * Push current name to model.
     */
    IAsyncRequest updateName() throws QuavetorException;

    //
    // Setup routing
    //

    /**
     * Set device Tx audio/video performance.
     * 
     * @param packetTime
     *            packet time
     * @param samplesPerPacket
     *            samples per channel of audio per packet
     * @throws QuavetorException
     */
    IAsyncRequest setTxPerformance(long packetTime, int samplesPerPacket) throws QuavetorException;

    /**
     * Set device Rx audio/video performance.
     * 
     * @param latencyUs
     *            latency in microsecond
     * @param buffSizeUs
     *            buffer size in microsecond
     * @throws QuavetorException
     */
    IAsyncRequest setRxPerformance(long latencyUs, int buffSizeUs) throws QuavetorException;

    /**
     * Set device unicast audio latency/performance.
     * 
     * @param latencyNs
     *            latency in nanoseconds
     * @param buffSizeUs
     *            buffer size in microseconds
     * @throws QuavetorException
     */
    IAsyncRequest setUnicastPerformance(long latencyNs, int buffSizeUs) throws QuavetorException;

    /**
     * Set Rx audio sync tolerance.
     * 
     * @param syncToleranceUs
     *            audio/video sync tolerance in microseconds
     * @throws QuavetorException
     */
    IAsyncRequest setAudioSync(long syncToleranceUs) throws QuavetorException;

    /**
     * Set AES67 Multicast Prefix.
     * 
     * @param prefix
     *            aes67 multicast prefix
     */
    IAsyncRequest setAES67MulticastPrefix(IpAddress prefix) throws QuavetorException;

    /**
     * Set RTP Flow Format
     * 
     * @param bitDepth bit depth
     * @throws QuavetorException
     */
    IAsyncRequest setRtpFlowFormat(int bitDepth) throws QuavetorException;

    /**
     * Set RX RTP latency
     * 
     * @param latencyUs latency in microseconds
     * @throws QuavetorException
     */
    IAsyncRequest setRxRtpLatencyUs(long latencyUs) throws QuavetorException;

    /**
     * Set RTP payload type
     * 
     * @param payloadType payload type
     * @throws QuavetorException
     */
    IAsyncRequest setRtpPayloadType(int payloadType) throws QuavetorException;

    /**
     * Set TX RTP destination port
     * 
     * @param port port
     * @throws QuavetorException
     */
    IAsyncRequest setTxRtpDestinationPort(int port) throws QuavetorException;

    /**
     * Set RX flow default slots
     * 
     * @param slots slots
     * @throws QuavetorException
     */
    IAsyncRequest setRxFlowDefaultSlots(int slots) throws QuavetorException;

    /**
     * Rename a tx channel on the device.
     * 
     * @param id
     *            id of the channel to rename
     * @param newName
     *            new name for the channel
     * @throws QuavetorException
     */
    IAsyncRequest renameTxChannel(MediaId id, String newName) throws QuavetorException;

    /**
     * Rename a set of channels for the device.
     * 
     * @param channelNames
     *            collection of channel id - name pairs
     * @throws QuavetorException
     */
    IAsyncRequest renameTxChannels(Collection<Pair<IMediaId, String>> channelNames) throws QuavetorException;

    /**
     * Rename a rx channel on the device.
     * 
     * @param id
     *            id of the channel to rename
     * @param newName
     *            new name for the channel
     * @throws QuavetorException
     */
    IAsyncRequest renameRxChannel(IMediaId id, String newName) throws QuavetorException;

    /**
     * Rename a set of rx channels for the device.
     * 
     * @param channelNames
     *            collection of channel id - name pairs
     * @throws QuavetorException
     */
    IAsyncRequest renameRxChannels(Collection<Pair<IMediaId, String>> channelNames) throws QuavetorException;

    //
    // Routing interface
    //


    IAsyncRequest subscribe(IMediaId source, ISubscription subscription) throws QuavetorException;

    /**
     * Batch form of subscribe. Each pair gives a source media id and the subscription for it, and
     * the whole collection is handled by the single IAsyncRequest that is returned.
     */
    IAsyncRequest subscribe(Collection<Pair<IMediaId, ISubscription>> subscribeTargets) throws QuavetorException;

    /**
     * AES67 subscribe. The routes and the subscriptions come as two separate arrays, and one
     * IRtpFlow is shared by the whole call rather than set per route.
     */
    IAsyncRequest subscribeAES67(int[] routes, ISubscription[] subscriptions, IRtpFlow flow) throws QuavetorException;

    /**
     * Takes the concrete MediaId type, while deleteTxFlows accepts any IMediaId. An id typed only
     * as IMediaId therefore cannot be passed here without a MediaId instance.
     */
    IAsyncRequest createTxFlow(MediaId id, ITxFlowConfig flowConfiguration) throws QuavetorException;

    /**
     * Removes several Tx flows in one request. The ids are IMediaId, so they need not be the
     * MediaId instances that were passed to createTxFlow.
     */
    IAsyncRequest deleteTxFlows(Collection<IMediaId> ids) throws QuavetorException;

    /**
     * Takes the concrete MediaId type, like createTxFlow, while deleteRxFlows accepts any
     * IMediaId.
     */
    IAsyncRequest createRxFlow(MediaId id, IRxFlowConfig flowConfiguration) throws QuavetorException;

    /**
     * Removes several Rx flows in one request, returning one IAsyncRequest for the whole
     * collection.
     */
    IAsyncRequest deleteRxFlows(Collection<IMediaId> ids) throws QuavetorException;

    //
    // Marshalling of asynchronous commands
    //
    /**
     * Update specific device components
     *
     * @param components
     *            components to update
     */
    IAsyncRequest updateComponent(int components) throws QuavetorException;

    /**
     * Enable/Disable asynchronous monitoring and notification of network statistics.
     * 
     * @param stats statistics to monitor
     * @param enable enabled or disabled
     * @throws QuavetorException
     */
    IAsyncRequest updateStat(int stats, boolean enable) throws QuavetorException;

    /**
     * Return the media router interface if it has been initialised for the requested media type.
     *
     * @param media media type
     * @return an interface for accessing routing information for the requested media type or null if it has not
     *         been initialised
     */
    IRouterMediaComms getMediaComms(int media);
}
