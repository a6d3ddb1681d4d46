package com.quavetor.conmon.model;

import com.quavetor.conmon.model.clock.Port;
import com.quavetor.conmon.model.clock.PortExt2;
import com.quavetor.conmon.model.clock.PortExt3;
import com.quavetor.ptp.IPtpConstants;
import com.quavetor.ptp.Uuid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Component 2. Holds PTP clock state.
 */
public class Clock extends Component implements IConmonModel.IClock

{

    /**
     * Clock capabilities (bitfield)
     */
    private int mCapabilities;

    /**
     * extended clock capabilities (bitfield)
     */
    private int mExtCapabilities;

    /**
     * clock state
     */
    private int mState;

    /**
     * clock source
     */
    private int mSource;

    /**
     * clock servo state
     */
    private int mServoState;

    /**
     * word clock mute state (bitfield)
     */
    private int mMuteState;

    /**
     * word clock state
     */
    private int mWordClockState;

    /**
     * clock preferred status
     */
    private boolean mPreferred;

    /**
     * clock stratum
     */
    private short mStratum;

    /**
     * clock drift
     */
    private int mDrift;

    /**
     * clock max drift
     */
    private int mMaxDrift;

    /**
     * clock subdomain name
     */
    private String mSubdomainName;

    /**
     * clock priority mapping (bitfield)
     */
    private int mPriorityMapping;

    /**
     * clock ID
     */
    private Uuid mUuid;

    /**
     * clock master ID
     */
    private Uuid mMasterUuid;

    /**
     * clock grand master ID
     */
    private Uuid mGrandmasterUuid;

    /**
     * clock ports (readonly list, never null)
     */
    private List<IPort> mPorts = Collections.emptyList();

    /**
     * clock unicast delay request
     */
    private boolean mUnicastDelayRequests;

    /**
     * extended clock ports (readonly list, never null)
     */
    private List<IPortExt2> mPortsExt2 = Collections.emptyList();

    /**
     * extended clock ports (readonly list, never null)
     */
    private List<IPortExt3> mPortsExt3 = Collections.emptyList();

    /**
     * v2 Domain Number (0-127)
     */
    private int mV2DomainNumber;

    /**
     * preferred master locked
     */
    private boolean mIsPreferredLocked;

    /**
     * V1 master multicast enable state
     */
    private boolean mIsV1MulticastEnabled;

    /**
     * v2 Differentiated Services Code Point (6-bit code, 0-63)
     */
    private int mV2Dscp;

    /**
     * v2 Priority1 (0-255)
     */
    private int mV2Priority1;

    /**
     * v2 Priority2 (0-255)
     */
    private int mV2Priority2;

    /**
     * priority danteness enabled
     */
    private boolean mPriorityDanteness;

    /**
     * Follower only flag
     */
    private boolean mFollowerOnly;

    /**
     * extWriteFlags
     */
    private int mExtWriteFlags;

    public Clock(Object parent)
    {
        super(parent, 2);
        // The subdomain name starts as "_DFLT". copy() only replaces it with a non-null name.
        setSubdomainName("_DFLT");
    }

    /**
     * Clock capabilities (bitfield)
     * @return
     */
    @Override
    public int getCapabilities() {
        return mCapabilities;
    }

    /**
     * extended clock capabilities (bitfield)
     * @return
     */
    @Override
    public int getExtCapabilities() { return mExtCapabilities; }

    /**
     * extWriteFlags
     * @return
     */
    @Override
    public int getExtWriteFlags() {
        return mExtWriteFlags;
    }

    /**
     * clock state
     * one of CLOCK_STATE_
     * @return
     */
    @Override
    public int getState() {
        return mState;
    }

    /**
     * clock source
     * one of CLOCK_SOURCE_
     * @return
     */
    @Override
    public int getSource() {
        return mSource;
    }

    /**
     * clock servo state
     * one of SERVO_STATE_
     * @return
     */
    @Override
    public int getServoState() {
        return mServoState;
    }

    /**
     * word clock mute state (bitfield)
     * @return
     */
    @Override
    public int getMuteFlags() {
        return mMuteState;
    }

    /**
     * word clock state
     * one of WORD_CLOCK_STATE_
     * @return
     */
    @Override
    public int getWordClockState() {
        return mWordClockState;
    }

    /**
     * clock preferred status
     * @return
     */
    @Override
    public boolean isPreferred() {
        return mPreferred;
    }

    /**
     * true if the preferred master is locked
     * @return
     */
    @Override
    public boolean isPreferredLocked() { return mIsPreferredLocked; }


    /**
     * clock stratum
     * @return
     */
    @Override
    public short getStratum() {
        return mStratum;
    }

    /**
     * clock drift
     * @return
     */
    @Override
    public int getDrift() {
        return mDrift;
    }

    /**
     * clock max drift
     * @return
     */
    @Override
    public int getMaxDrift() {
        return mMaxDrift;
    }

    /**
     * clock subdomain name
     * @return
     */
    @Override
    public String getSubdomainName() {
        return mSubdomainName;
    }

    /**
     * clock ID
     * @return
     */
    @Override
    public Uuid getUuid()
    {
        return mUuid;
    }

    /**
     * Returns true if the clock is a boundary clock (more than one port)
     * @return
     */
    public boolean isBoundaryClock()
    {
        // Only the getPorts() list counts. Ext2 and Ext3 port lists do not affect this.
        return getPorts().size() > 1;
    }

    /**
     * clock master ID
     * @return
     */
    @Override
    public Uuid getMasterUuid() {
        return mMasterUuid;
    }

    /**
     * clock grand master ID
     * @return
     */
    @Override
    public Uuid getGrandmasterUuid() {
        return mGrandmasterUuid;
    }

    /**
     * number of clock ports
     * @return
     */
    @Override
    public int numPorts() {
        return getPorts().size();
    }

    /**
     * access the clock port at its index
     * @param index
     * @return
     */
    @Override
    public IPort portAtIndex(int index) {
        // Throws IndexOutOfBoundsException outside 0 to numPorts()-1.
        return getPorts().get(index);
    }

    /**
     * clock ports (readonly)
     * @return
     */
    @Override
    public List<IPort> getPorts() {
        return mPorts;
    }

    /**
     * clock unicast delay request
     * @return
     */
    @Override
    public boolean isUnicastDelayRequests() {
        return mUnicastDelayRequests;
    }

    /**
     * extended clock ports (readonly)
     * @return
     */
    @Override
    public List<IPortExt2> getPortsExt2() {
        return mPortsExt2;
    }

    /**
     * extended clock ports (readonly)
     * @return
     */
    @Override
    public List<IPortExt3> getPortsExt3(){
        return mPortsExt3;
    }

    @Override
    public int getV2DomainNumber() {
        return mV2DomainNumber;
    }

    @Override
    public boolean isV1MulticastEnabled() { return mIsV1MulticastEnabled; }

    @Override
    public int getV2Dscp() { return mV2Dscp; }

    @Override
    public int getV2Priority1() { return mV2Priority1; }

    @Override
    public int getV2Priority2() { return mV2Priority2; }

    /**
     * clock priority mapping (bitfield)
     * @return
     */
    @Override
    public int getPriorityMapping() {
        return mPriorityMapping;
    }

    @Override
    public boolean isPriorityDantenessEnabled()
    {
        return mPriorityDanteness;
    }

    public void setPortsExt2(List<IPortExt2> newPortsEx2)
    {
        // unmodifiableList is a view, so later changes the caller makes to its own list still show
        // here.
        mPortsExt2 = (newPortsEx2 != null) ? Collections.unmodifiableList(newPortsEx2) : Collections.emptyList();
    }

    public void setPortsExt3(List<IPortExt3> newPortsEx3)
    {
        mPortsExt3 = (newPortsEx3 != null) ? Collections.unmodifiableList(newPortsEx3) : Collections.emptyList();
    }

    public void setPorts(List<IPort> ports)
    {
        // Same wrapping as setPortsExt2: null becomes an empty list, and other lists are viewed,
        // not copied.
        mPorts = (ports != null) ? Collections.unmodifiableList(ports) : Collections.emptyList();
    }

    @Override
    protected void copy(IConmonModel.IComponent obj) {
        // Throws ClassCastException if obj is not an IClock. The scalar fields below are always
        // overwritten, including with zero or false.
        IConmonModel.IClock other = (IConmonModel.IClock)obj;
        setCapabilities(other.getCapabilities());
        setExtCapabilities(other.getExtCapabilities());
        setExtWriteFlags(other.getExtWriteFlags());
        setState(other.getState());
        setSource(other.getSource());
        setServoState(other.getServoState());
        setMuteFlags(other.getMuteFlags());
        setWordClockState(other.getWordClockState());
        setPreferred(other.isPreferred());
        setPreferredLocked(other.isPreferredLocked());
        setStratum(other.getStratum());
        setDrift(other.getDrift());
        setMaxDrift(other.getMaxDrift());
        setV2DomainNumber(other.getV2DomainNumber());
        setV2Dscp(other.getV2Dscp());
        setV2Priority1(other.getV2Priority1());
        setV2Priority2(other.getV2Priority2());
        setPriorityMapping(other.getPriorityMapping());
        setPriorityDantenessEnabled(other.isPriorityDantenessEnabled());
        setFollowerOnly(other.isFollowerOnly());
        setUnicastDelayRequests(other.isUnicastDelayRequests());
        setV1MulticastEnabled(other.isV1MulticastEnabled());

        // A null reference in the source leaves this clock's current value in place rather than
        // clearing it.
        if (other.getSubdomainName() != null)
        {
            setSubdomainName(new String(other.getSubdomainName()));
        }
        if (other.getUuid() != null)
        {
            // A new Uuid is built for the clock ID. The master and grandmaster IDs below store the
            // source's instances directly.
            setUuid(new Uuid(other.getUuid()));
        }
        if (other.getMasterUuid() != null)
        {
            setMasterUuid(other.getMasterUuid());
        }
        if (other.getGrandmasterUuid() != null)
        {
            setGrandmasterUuid(other.getGrandmasterUuid());
        }
        List<IPort> otherPorts = other.getPorts();
        // A null or empty source list keeps this clock's current ports.
        if (otherPorts != null && !otherPorts.isEmpty())
        {
            List<IPort> ports= new ArrayList<>(otherPorts.size());
            for (IPort otherPort : otherPorts)
            {
                Port p = new Port();
                p.setState(otherPort.getState());
                ports.add(p);
            }
            // The list is freshly built, so adding to or removing from the source's list later
            // does not change this clock.
            setPorts(ports);
        }

       List<IPortExt2> otherPortsExt2 = other.getPortsExt2();
        if (otherPortsExt2 != null && !otherPortsExt2.isEmpty())
        {
            List<IPortExt2> portsExt2= new ArrayList<>(otherPortsExt2.size());
            for (IPortExt2 otherPort : otherPortsExt2)
            {
                // Each PortExt2 is rebuilt field by field, so this clock never shares PortExt2
                // objects with the source.
                PortExt2 p = new PortExt2();
                p.setPortId(otherPort.getPortId());
                p.setPtpVersion(otherPort.getPtpVersion());
                p.setPathType(otherPort.getPathType());
                p.setLinkDown(otherPort.getLinkDown());
                p.setUserDisabled(otherPort.getUserDisabled());
                p.setUdelayReq(otherPort.getUdelayReq());
                p.setState(otherPort.getState());
                portsExt2.add(p);
            }
            setPortsExt2(portsExt2);
        }

        List<IPortExt3> otherPortsExt3 = other.getPortsExt3();
        if (otherPortsExt3 != null && !otherPortsExt3.isEmpty())
        {
            List<IPortExt3> portsExt3= new ArrayList<>(otherPortsExt3.size());
            for (IPortExt3 otherPort : otherPortsExt3)
            {   
                // Only network index, sync interval, announce interval and multicast TTL are
                // carried into the new PortExt3.
                PortExt3 p = new PortExt3();
                p.setNetworkIndex(otherPort.getNetworkIndex());
                p.setV2SyncInterval(otherPort.getV2SyncInterval());
                p.setV2AnnounceInterval(otherPort.getV2AnnounceInterval());
                p.setV2MulticastTtl(otherPort.getV2MulticastTtl());
                portsExt3.add(p);
            }
            setPortsExt3(portsExt3);
        }
    }

    /**
     * State, source and servo state index the name arrays directly. A value outside an array's
     * range throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public String toString() {
        // TODO improve this
        return "capabilities=0x" + Integer.toHexString(mCapabilities)
                +  " extCapabilities=0x" + Integer.toHexString(mExtCapabilities)+ "extWriteFlags=0x" + Integer.toHexString(mExtWriteFlags)
                + " state=" + IPtpConstants.CLOCK_STATE_NAMES[mState]
                + " source=" + IPtpConstants.CLOCK_SOURCE_NAMES[getSource()]
                + " servoState=" + IPtpConstants.SERVO_STATE_NAMES[getServoState()]
                + " preferred=" + isPreferred()
                + " stratum=" + getStratum()
                + " drift=" + getDrift()
                + " maxDrift=" + getMaxDrift()
                + " subdomainName=" + getSubdomainName()
                + " priorityMapping=" + getPriorityMapping()
                + " Uuid=" + getUuid()
                + " MasterUuid=" + getMasterUuid()
                + " GrandmasterUuid=" + getGrandmasterUuid()
                + " ports=" + mPorts.toString()
                + " UnicastDelayRequest=" + isUnicastDelayRequests()
                + " isPreferredLocked="+ isPreferredLocked()
                + " v2DomainNumber="+ getV2DomainNumber()
                + " v2Dscp="+ getV2Dscp()
                + " v2Priority1="+ getV2Priority1()
                + " v2Priority2="+ getV2Priority2()
                + " priorityMapping="+ getPriorityMapping()
                + " dantenessEnabled=" + isPriorityDantenessEnabled()
                + " followerOnly=" + isFollowerOnly();
    }

    /**
     * v2 Domain Number (0-127)
     * @param v2DomainNumber
     */
    public void setV2DomainNumber(int v2DomainNumber) {
        // Stored as given; the 0-127 range is not checked here.
        this.mV2DomainNumber = v2DomainNumber;
    }

    /**
     * Clock capabilities (bitfield)
     * @param capabilities
     */
    public void setCapabilities(int capabilities) {
        this.mCapabilities = capabilities;
    }

    /**
     * extended clock capabilities (bitfield)
     * @param capabilities
     */
    public void setExtCapabilities(int capabilities) { this.mExtCapabilities = capabilities; }

    /**
     * extWriteFlags conmon
     * @param extWriteFlags
     */
    public void setExtWriteFlags(int extWriteFlags) {
        this.mExtWriteFlags = extWriteFlags;
    }

    /**
     * clock state CLOCK_STATE_
     * @param state
     */
    public void setState(int state) {
        this.mState = state;
    }

    /**
     * clock source clock source state CLOCK_SOURCE_
     * @param source
     */
    public void setSource(int source) {
        this.mSource = source;
    }

    /**
     * servo state SERVO_STATE_
     * @param servoState
     */
    public void setServoState(int servoState) {
        this.mServoState = servoState;
    }

    /**
     * clock mute flags
     * @param muteState
     */
    public void setMuteFlags(int muteState) {
        this.mMuteState = muteState;
    }

    /**
     * set the word clock state
     * @param wordClockState WORD_CLOCK_STATE_
     */
    public void setWordClockState(int wordClockState) {
        this.mWordClockState = wordClockState;
    }

    /**
     * clock master preferred status
     * @param preferred
     */
    public void setPreferred(boolean preferred) {
        this.mPreferred = preferred;
    }

    /**
     * set the clock preferred locked
     * @param isPreferredLocked
     */
    public void setPreferredLocked(boolean isPreferredLocked) {
        this.mIsPreferredLocked = isPreferredLocked;
    }

    /**
     * clock master stratum
     * @param stratum
     */
    public void setStratum(short stratum) {
        // Stratum is held as a short. Callers passing an int must cast.
        this.mStratum = stratum;
    }

    /**
     * clock master drift
     * @param drift
     */
    public void setDrift(int drift) {
        this.mDrift = drift;
    }

    /**
     * clock max drift
     * @param maxDrift
     */
    public void setMaxDrift(int maxDrift) {
        this.mMaxDrift = maxDrift;
    }

    /**
     * set the clock subdomain name
     * @param subdomainName
     */
    public void setSubdomainName(String subdomainName) {
        this.mSubdomainName = subdomainName;
    }

    /**
     * set the clock ID
     * @param uuid
     */
    public void setUuid(Uuid uuid)
    {
        // The reference is stored as given, so changes to that Uuid object show through getUuid().
        this.mUuid = uuid;
    }

    /**
     * set the clock master ID
     * @param masterUuid
     */
    public void setMasterUuid(Uuid masterUuid) {
        // Stored as given. copy() passes the source's own instance here.
        this.mMasterUuid = masterUuid;
    }

    /**
     * set the clock grand master ID
     * @param grandmasterUuid
     */
    public void setGrandmasterUuid(Uuid grandmasterUuid) {
        this.mGrandmasterUuid = grandmasterUuid;
    }

    /**
     * set the clock unicast delay request status
     * @param unicastDelayRequests
     */
    public void setUnicastDelayRequests(boolean unicastDelayRequests) {
        this.mUnicastDelayRequests = unicastDelayRequests;
    }

    /**
     * set the V1 multicast enable status
     * @param enabled
     */
    public void setV1MulticastEnabled(boolean enabled) {
        this.mIsV1MulticastEnabled = enabled;
    }

    /**
     * set the v2 Differentiated Services Code Point (6-bit code, 0-63)
     * @param dscp
     */
    public void setV2Dscp(int dscp) {
        // Stored as given; the 6-bit 0-63 range is not checked here.
        this.mV2Dscp = dscp;
    }

    /**
     * set the v2 Priority1 (0-255)
     * @param priority1
     */
    public void setV2Priority1(int priority1) {
        // Stored as given; the 0-255 range is not checked here.
        this.mV2Priority1 = priority1;
    }

    /**
     * set the v2 Priority2 (0-255)
     * @param priority2
     */
    public void setV2Priority2(int priority2) {
        // Stored as given; the 0-255 range is not checked here.
        this.mV2Priority2 = priority2;
    }

    public void setPriorityMapping(int mapping) {
        mPriorityMapping = mapping;
    }

    public void setPriorityDantenessEnabled(boolean enabled)
    {
        mPriorityDanteness = enabled;
    }

    @Override
    public boolean isFollowerOnly() {
        return mFollowerOnly;
    }

    public void setFollowerOnly(boolean followerOnly) {
        this.mFollowerOnly = followerOnly;
    }

}
