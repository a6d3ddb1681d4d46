/*
 * Turns device commands into serialized control messages for one device on a Conmon client. Each
 * public command asks the factory for a message object by numeric type, fills its fields from the
 * arguments, and passes it to one of two private send overloads. Those overloads serialize the
 * message with the matching writer and hand the bytes to IConmonClient.sendControlMessage,
 * addressed to the device's name. Every command returns the IAsyncRequest the client produced,
 * except that configureArgoBootstrap returns null when nets is null or no network has its link up.
 * The comms state mirrors the async client's connection state, refreshed when the model changes
 * and on each connectionStateChanged callback.
 */
package com.quavetor.conmon;

import com.quavetor.ArgoMessageUtils;
import com.quavetor.client.IAsyncClient;
import com.quavetor.client.IAsyncClientListener;
import com.quavetor.client.IAsyncConstants;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.conmon.quavetor.AES67Control;
import com.quavetor.conmon.quavetor.ArgoBootstrapControl;
import com.quavetor.conmon.quavetor.ClearConfigControl;
import com.quavetor.conmon.quavetor.ClockingControl;
import com.quavetor.conmon.quavetor.CodecControl;
import com.quavetor.conmon.quavetor.CodecControlParams;
import com.quavetor.conmon.quavetor.DdmEnrolmentConfigControl;
import com.quavetor.conmon.quavetor.EdkBoardControl;
import com.quavetor.conmon.quavetor.EnrolConfigParams;
import com.quavetor.conmon.quavetor.HaRemoteControl;
import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.conmon.quavetor.IfStatsControl;
import com.quavetor.conmon.quavetor.InterfaceControl;
import com.quavetor.conmon.quavetor.PortConfig;
import com.quavetor.conmon.quavetor.SampleRatePullupControl;
import com.quavetor.conmon.quavetor.SwitchVlanControl;
import com.quavetor.conmon.quavetor.SysResetControl;
import com.quavetor.conmon.quavetor.Uint32Control;
import com.quavetor.conmon.avid.DanteCardConfig;
import com.quavetor.conmon.avid.IAvidMessage;
import com.quavetor.dante.AbstractFeatureComms;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.exception.QuavetorException;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.net.IpAddress;

import java.util.ArrayList;
import java.util.List;

public class DefaultConmonComms extends AbstractFeatureComms implements IConmonComms, IAsyncClientListener,
        IAsyncConstants {
    /**
     * Passed as the second factory argument by most commands; queryVersions, queryUpgrade,
     * queryLeds and queryManufacturerVersions pass 0 instead.
     */
    public static final long DEFAULT_CONGESTION_DELAY_US = 100;

    /**
     * Cached from the client at construction and used by the configure methods and both send
     * overloads. The queries for versions, upgrade, LEDs, manufacturer versions and lock status
     * instead fetch the factory from getAsyncComms() on each call.
     */
    private IConmonFactory mConmonFactory;

    public DefaultConmonComms(IDevice device, IConmonClient client) {
        // Every later getAsyncComms() result is cast to IConmonClient or IAsyncClient, so the
        // object it returns must implement both or those casts throw ClassCastException.
        super(device, client, 2);
        mConmonFactory = client.getConmonFactory();
    }

    // --- Model and Stats ---
    public void setModelStats(IFeatureModel model, IFeatureStats stats) {
        // getModel() is checked before and after the superclass call. The listener is removed
        // while the old model is still attached and added back only if a model is attached
        // afterwards, so replacing a model does not register this object a second time, and
        // passing a null model leaves it unregistered.
        if (getModel() != null) {
            ((IAsyncClient)getAsyncComms()).removeAsyncClientListener(this);
        }
        super.setModelStats(model, stats);
        if (getModel() != null) {
            ((IAsyncClient)getAsyncComms()).addAsyncClientListener(this);
        }
        // Runs whether or not a model is attached, so the comms state matches the client's current
        // connection state right after the swap.
        updateCommsState();
    }

    public String getCommsStateString() {
        // Indexes CONNECTION_STATE_NAMES by the stored state, so a state outside that array's
        // range throws ArrayIndexOutOfBoundsException.
        return CONNECTION_STATE_NAMES[getCommsState()];
    }

    public void connectionStateChanged(IAsyncClient client) {
        // Ignores which client fired and rereads the state from getAsyncComms().
        updateCommsState();
    }

    private void updateCommsState() {
        // Copies the client's current connection state rather than deriving it from events, so any
        // call resynchronizes the two.
        setCommsState(((IAsyncClient)getAsyncComms()).getConnectionState());
    }

    // --- Quavetor Messages ---
    public IAsyncRequest queryVersions(int requestTimeoutMs) throws QuavetorException {
        IConmonClient cmClient = (IConmonClient)getAsyncComms();
        IConmonFactory factory = cmClient.getConmonFactory();
        // Read-only query: type 97 is sent with no fields set and 0 as the second factory
        // argument.
        IQuavetorMessage readMsg = factory.createQuavetorMessage(
                97, 0);
        return send(readMsg, requestTimeoutMs);
    }

    public IAsyncRequest queryUpgrade(int requestTimeoutMs) throws QuavetorException {
        IConmonClient cmClient = (IConmonClient)getAsyncComms();
        IConmonFactory factory = cmClient.getConmonFactory();
        IQuavetorMessage readMsg = factory.createQuavetorMessage(
                113, 0);
        return send(readMsg, requestTimeoutMs);
    }

    public IAsyncRequest queryIfStats(Boolean clearErrors, int requestTimeoutMs) throws QuavetorException {
        // The cast assumes the factory returns an IfStatsControl for type 65; any other class
        // throws ClassCastException before anything is sent.
        IfStatsControl msg = (IfStatsControl)mConmonFactory.createQuavetorMessage(
                65, DEFAULT_CONGESTION_DELAY_US);
        // The boxed Boolean is passed through unchanged, null included.
        msg.setClearErrors(clearErrors);
        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest configureInterfaces(
            Boolean switchRedun,
            Integer index,
            INetworkInterfaceAddresses address,
            int requestTimeoutMs)
            throws QuavetorException {

        InterfaceControl msg = (InterfaceControl)mConmonFactory.createQuavetorMessage(
                19, DEFAULT_CONGESTION_DELAY_US);
        // Redundancy switching and the indexed addresses travel together in one type 19 message.
        msg.setSwitchRedundancy(switchRedun);
        msg.setAddresses(index, address);
        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest configureSwitchVlan(
            Integer configVal,
            int requestTimeoutMs)
            throws QuavetorException {

        SwitchVlanControl msg = (SwitchVlanControl)mConmonFactory.createQuavetorMessage(
                21, DEFAULT_CONGESTION_DELAY_US);
        msg.setConfigId(configVal);
        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest configureInterop(
            Boolean aes67Enable,
            Integer baseMode,
            Boolean rtpAudioMode,
            int requestTimeoutMs)
            throws QuavetorException {

        // One type 4102 message carries three settings: the AES67 enable flag, baseMode as the
        // interop info flag, and the RTP audio mode.
        AES67Control msg = (AES67Control)mConmonFactory.createQuavetorMessage(
                4102, DEFAULT_CONGESTION_DELAY_US);
        msg.setAES67Enable(aes67Enable);
        msg.setInteropInfoFlag(baseMode);
        msg.setRtpAudioEnabled(rtpAudioMode);
        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest configureClocking(
            Boolean preferred,
            Integer source,
            String subdomainName,
            Boolean dantenessMaster,
            Integer priorityMapping,
            Boolean unicastDelayRequests,
            Boolean v1UnicastReq,
            Boolean v2UnicastReq,
            Integer v2Dscp,
            Integer v2Domain,
            Integer v2Priority1,
            Integer v2Priority2,
            Boolean v1Enable,
            Boolean v2Enable,
            Boolean followerOnly,
            List<PortConfig> portConfigs,
            int requestTimeoutMs)
            throws QuavetorException {

        // All sixteen clocking settings, portConfigs included, go into one ClockingControl
        // message, and each argument is handed to its setter as given.
        ClockingControl msg = (ClockingControl)mConmonFactory.createQuavetorMessage(
                33, DEFAULT_CONGESTION_DELAY_US);
        msg.setPreferred(preferred);
        msg.setSource(source);
        msg.setSubdomainName(subdomainName);
        msg.setDantenessDisabled(dantenessMaster);
        msg.setPriorityMapping(priorityMapping);
        msg.setUnicastDelayRequests(unicastDelayRequests);
        msg.setV1UnicastDelayRequests(v1UnicastReq);
        msg.setV2UnicastDelayRequests(v2UnicastReq);
        msg.setV2Dscp(v2Dscp);
        msg.setV2DomainNumber(v2Domain);
        msg.setV2Priority1(v2Priority1);
        msg.setV2Priority2(v2Priority2);
        msg.setV1Enabled(v1Enable);
        msg.setV2Enabled(v2Enable);
        msg.setFollowerOnly(followerOnly);
        msg.setPortConfigs(portConfigs);

        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest configureSampleRate(
            Long rate,
            int requestTimeoutMs)
            throws QuavetorException {

        // Uses the same Uint32Control class as configureEncoding; only the type differs, 129 here
        // and 131 there.
        Uint32Control msg = (Uint32Control)mConmonFactory.createQuavetorMessage(
                129, DEFAULT_CONGESTION_DELAY_US);
        msg.setValue(rate);
        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest configureArgoBootstrap(
            ConmonNetwork nets[],
            int quicArgoServerPort,
            int requestTimeoutMs)
            throws QuavetorException
    {
        // The message is created before nets is checked; when nets is null the method returns null
        // and nothing is sent.
        ArgoBootstrapControl msg = (ArgoBootstrapControl) mConmonFactory.createQuavetorMessage(
                4111, DEFAULT_CONGESTION_DELAY_US);
        if (nets == null)
        {
            return null;
        }
        // The two lists stay index-aligned, because each link-up network appends its address and
        // its host ID in the same step.
        ArrayList<IpAddress> argoHostAddresses = new ArrayList<>();
        ArrayList<String> argoHostIds= new ArrayList<>();
        for (ConmonNetwork nw: nets)
        {
            // Networks whose link is down contribute nothing; if none is up, the method returns
            // null below without sending.
            if(nw.isLinkUp())
            {
                IpAddress ipAdd = nw.getIpAddress();
                // The host ID is built from the address text and the port as text, for example the
                // address's toString() and "4433" for port 4433.
                String hostId = ArgoMessageUtils.getHostID(ipAdd.toString(), String.valueOf(quicArgoServerPort));
                // Add the host ID & corresponding IP Address
                argoHostAddresses.add(ipAdd);
                argoHostIds.add(hostId);
            }
        }
        // Both lists grow together, so either one being empty means no network qualified.
        if (argoHostIds.isEmpty() || argoHostAddresses.isEmpty())
        {
            return null;
        }
        else
        {
            // set to the control message.
            msg.setPort(quicArgoServerPort);
            // Only the first link-up network in array order is sent; the other collected entries
            // are discarded.
            msg.setHostId(argoHostIds.get(0));
            msg.setHost(argoHostAddresses.get(0));
            return send(msg, requestTimeoutMs);
        }
    }

    public IAsyncRequest configureBaseboard(
            Integer model,
            Integer outputPadding,
            Integer digitalInput,
            Boolean srcSynchronous,
            int requestTimeoutMs)
            throws QuavetorException {

        // Type 161 carries the board model, output padding, digital input and the synchronous flag
        // in one message.
        EdkBoardControl msg = (EdkBoardControl)mConmonFactory.createQuavetorMessage(
                161, DEFAULT_CONGESTION_DELAY_US);
        msg.setModel(model);
        msg.setOutputPadding(outputPadding);
        msg.setDigitalInput(digitalInput);
        msg.setSrcSynchronous(srcSynchronous);
        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest configureHaRemote(
            Integer mode,
            int requestTimeoutMs)
            throws QuavetorException {

        // The mode argument fills the bridge mode field of type 4097.
        HaRemoteControl msg = (HaRemoteControl)mConmonFactory.createQuavetorMessage(
                4097, DEFAULT_CONGESTION_DELAY_US);
        msg.setBridgeMode(mode);
        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest configureEncoding(
            Long encoding,
            int requestTimeoutMs)
            throws QuavetorException {

        Uint32Control msg = (Uint32Control)mConmonFactory.createQuavetorMessage(
                131, DEFAULT_CONGESTION_DELAY_US);
        msg.setValue(encoding);
        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest queryLeds(int requestTimeoutMs)
            throws QuavetorException {

        IConmonClient cmClient = (IConmonClient)getAsyncComms();
        IConmonFactory factory = cmClient.getConmonFactory();
        // Field-less read query of type 209, created with 0 as the second factory argument.
        IQuavetorMessage readMsg = factory.createQuavetorMessage(
                209, 0);
        return send(readMsg, requestTimeoutMs);
    }

    public IAsyncRequest configureSampleRatePullup(
            Long value, String subdomainName,
            int requestTimeoutMs)
            throws QuavetorException {

        // Sends the pullup value and subdomain name as given, without checking that they belong
        // together. A caller can take the name from an IPullupSubdomainScheme, whose default form
        // pairs 1 with "_ALT1".
        SampleRatePullupControl msg = (SampleRatePullupControl)mConmonFactory.createQuavetorMessage(
                133, DEFAULT_CONGESTION_DELAY_US);
        msg.setValue(value);
        msg.setSubdomainName(subdomainName);
        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest queryManufacturerVersions(int requestTimeoutMs) throws QuavetorException {
        IConmonClient cmClient = (IConmonClient)getAsyncComms();
        IConmonFactory factory = cmClient.getConmonFactory();
        IQuavetorMessage readMsg = factory.createQuavetorMessage(
                193, 0);
        return send(readMsg, requestTimeoutMs);
    }

    public IAsyncRequest identify(int requestTimeoutMs) throws QuavetorException {
        // Sets no fields, but unlike the read queries above it passes DEFAULT_CONGESTION_DELAY_US.
        IQuavetorMessage msg = mConmonFactory.createQuavetorMessage(
                99, DEFAULT_CONGESTION_DELAY_US);
        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest reboot(int requestTimeoutMs) throws QuavetorException {
        SysResetControl msg = (SysResetControl)mConmonFactory.createQuavetorMessage(
                144, DEFAULT_CONGESTION_DELAY_US);
        // reboot and factoryReset send the same type 144 and differ only in the mode: 0 here and 1
        // there.
        msg.setMode(0);
        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest factoryReset(int requestTimeoutMs) throws QuavetorException {
        SysResetControl msg = (SysResetControl)mConmonFactory.createQuavetorMessage(
                144, DEFAULT_CONGESTION_DELAY_US);
        msg.setMode(1);
        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest clearConfig(int actionMode, int requestTimeoutMs) throws QuavetorException {
        ClearConfigControl msg = (ClearConfigControl)mConmonFactory.createQuavetorMessage(
                119, DEFAULT_CONGESTION_DELAY_US);
        // actionMode is passed through without any range check.
        msg.setActionMode(actionMode);
        return send(msg, requestTimeoutMs);
    }

    // Avid Messages
    public IAsyncRequest configureAvidDanteCard(Integer card_config, Integer src,
                Integer card_id, int requestTimeoutMs) throws QuavetorException {

        // Built with createAvidMessage, so the IAvidMessage overload of send serializes it with
        // the Avid writer and vendor ID.
        DanteCardConfig msg = (DanteCardConfig)mConmonFactory.createAvidMessage(
                6, DEFAULT_CONGESTION_DELAY_US);
        msg.setCardConfig(card_config);
        msg.setSRC(src);
        msg.setCardId(card_id);
        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest queryAvidDanteInfo(int requestTimeoutMs) throws QuavetorException {
        IAvidMessage msg = mConmonFactory.createAvidMessage(
                2, DEFAULT_CONGESTION_DELAY_US);
        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest queryAvidRackInfo(int requestTimeoutMs) throws QuavetorException {
        IAvidMessage msg = mConmonFactory.createAvidMessage(
                4, DEFAULT_CONGESTION_DELAY_US);
        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest queryMillauLockStatus(int requestTimeoutMs)
            throws QuavetorException {

        IConmonClient cmClient = (IConmonClient) getAsyncComms();
        IConmonFactory factory = cmClient.getConmonFactory();
        // Unlike the other field-less queries that use the client's factory, this one passes
        // DEFAULT_CONGESTION_DELAY_US.
        IQuavetorMessage readMsg = factory.createQuavetorMessage(4104,
                DEFAULT_CONGESTION_DELAY_US);
        return send(readMsg, requestTimeoutMs);
    }

    public IAsyncRequest configureCodec(
            CodecControlParams codecParam, int requestTimeoutMs) throws QuavetorException
    {

        // configureCodec and queryCodec build the same type 4106. This method fills it from
        // codecParam, while queryCodec sends it without calling setParam.
        CodecControl msg = (CodecControl) mConmonFactory.createQuavetorMessage(
                4106, DEFAULT_CONGESTION_DELAY_US);
        msg.setParam(codecParam);
        return send(msg, requestTimeoutMs);
    }

    public IAsyncRequest queryCodec(int requestTimeoutMs) throws QuavetorException {
        CodecControl msg = (CodecControl) mConmonFactory.createQuavetorMessage(
                4106, DEFAULT_CONGESTION_DELAY_US);
        return send(msg, requestTimeoutMs);
    }
  
    public IAsyncRequest configureEnrolConfig(EnrolConfigParams enrolConfigParams, int requestTimeoutMs) throws QuavetorException {
        // Type 65286 takes the FQDN, IP address and port from the params object; a null
        // enrolConfigParams throws NullPointerException before anything is sent.
        DdmEnrolmentConfigControl msg = (DdmEnrolmentConfigControl)mConmonFactory.createQuavetorMessage(
                65286, DEFAULT_CONGESTION_DELAY_US);
        msg.setFqdn(enrolConfigParams.getFqdn());
        msg.setIpAddress(enrolConfigParams.getIpAddress());
        msg.setPort(enrolConfigParams.getPort());
        return send(msg, requestTimeoutMs);
    }

    // --- Private methods
    private IAsyncRequest send(IQuavetorMessage msg, int requestTimeoutMs) 
            throws QuavetorException {
        // Addresses the request by the device's name and passes 0xffff and VENDOR_ID_QUAVETOR for
        // every Quavetor message.
        IConmonClient client = (IConmonClient)getAsyncComms();
        // Serialization runs before the client call, so any exception it throws stops the send.
        byte[] body = mConmonFactory.writeQuavetorMessage(msg);
        // The device name is read at send time, so each command uses the name the device has when
        // it runs.
        IAsyncRequest req = client.sendControlMessage(getDevice().getName(),
                        0xffff, VENDOR_ID_QUAVETOR, body,
                        requestTimeoutMs); 

        return req;
    }

    private IAsyncRequest send(IAvidMessage msg, int requestTimeoutMs) 
            throws QuavetorException {
        // Identical to the Quavetor overload except for the serializer and vendor ID. Which
        // overload runs depends on the static type of msg.
        IConmonClient client = (IConmonClient)getAsyncComms();
        // Avid bodies come from writeAvidMessage; the rest of the send matches the Quavetor path.
        byte[] body = mConmonFactory.writeAvidMessage(msg);
        IAsyncRequest req = client.sendControlMessage(getDevice().getName(),
                        0xffff, VENDOR_ID_AVID, body,
                        requestTimeoutMs); 

        return req;
    }
}
