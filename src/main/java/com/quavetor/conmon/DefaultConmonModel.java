/*
 * Keeps a table of one device's status components and refreshes it from incoming Quavetor, Avid
 * and Guppy messages. Each of the three handlers maps a message type or opcode to a fixed slot and
 * lets ensureComponent create that slot's component on first use. The component's update then
 * compares every field with the message, and the handler fires one change carrying the slot index
 * when the slot was just created or any field differed. The components are inner classes, so
 * InterfaceStatistics reads the model's relative-value flag directly, and the Quavetor and Guppy
 * paths write into the same Clock and InterfaceStatistics objects. copy rebuilds the whole table
 * from another model slot by slot and fires no events.
 */
package com.quavetor.conmon;

import com.quavetor.conmon.quavetor.Aes67Status;
import com.quavetor.conmon.quavetor.QuavetorMessageUtils;
import com.quavetor.conmon.quavetor.ClearConfigStatus;
import com.quavetor.conmon.quavetor.ClockingStatus;
import com.quavetor.conmon.quavetor.CodecStatus;
import com.quavetor.conmon.quavetor.CodecStatusParams;
import com.quavetor.conmon.quavetor.CodecStatusValues;
import com.quavetor.conmon.quavetor.EdkBoardStatus;
import com.quavetor.conmon.quavetor.HaRemoteStatus;
import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.conmon.quavetor.IQuavetorMessageConstants;
import com.quavetor.conmon.quavetor.IfStats;
import com.quavetor.conmon.quavetor.IfStatsStatus;
import com.quavetor.conmon.quavetor.InterfaceStatus;
import com.quavetor.conmon.quavetor.ManufacturerVersionsStatus;
import com.quavetor.conmon.quavetor.MillauLockStatus;
import com.quavetor.conmon.quavetor.PortStatus;
import com.quavetor.conmon.quavetor.PortStatusExt2;
import com.quavetor.conmon.quavetor.PortStatusExt3;
import com.quavetor.conmon.quavetor.SampleRatePullupStatus;
import com.quavetor.conmon.quavetor.SwitchVlanConfig;
import com.quavetor.conmon.quavetor.SwitchVlanStatus;
import com.quavetor.conmon.quavetor.Uint32Status;
import com.quavetor.conmon.quavetor.VersionsStatus;
import com.quavetor.conmon.avid.CardStatus;
import com.quavetor.conmon.avid.DanteCardStatus;
import com.quavetor.conmon.avid.IAvidMessage;
import com.quavetor.conmon.avid.IAvidMessageConstants;
import com.quavetor.conmon.avid.RackStatus;
import com.quavetor.dante.AbstractFeatureModel;
import com.quavetor.dante.IDevice;
import com.quavetor.guppy.GuppyClockMonitoringMessage;
import com.quavetor.guppy.GuppyIfstatsMonitoringMessage;
import com.quavetor.guppy.GuppyInterfaceStatistics;
import com.quavetor.guppy.IGuppyConstants;
import com.quavetor.guppy.IGuppyMessage;
import com.quavetor.net.DefaultNetworkInterfaceAddresses;
import com.quavetor.net.Eui48;
import com.quavetor.net.Eui64;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.ptp.IPtpConstants;
import com.quavetor.ptp.Uuid;
import com.quavetor.util.Id64;
import com.quavetor.util.SafeEquals;
import com.quavetor.util.StringUtils;
import com.quavetor.util.Version;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds one device's status components, each in a fixed slot. Quavetor, Avid and Guppy messages
 * update them, and each update that changes a slot fires a "component" change event carrying the
 * slot index.
 */
public class DefaultConmonModel extends AbstractFeatureModel implements IConmonModel,
        IQuavetorMessageConstants, IAvidMessageConstants, IGuppyConstants
{

    /**
     * Indexed by slot number, 0 to 19. A slot stays null until a message for it arrives or copy
     * fills it. ensureComponent has no component type for slots 6 and 13, so those two slots stay
     * null for the life of the model.
     */
    private Component [] mComponents = new Component[20];
    
    /**
     * Read by InterfaceStatistics on every update and pushed into each entry before that entry's
     * counters are checked. It starts false, so error counts are reported against a zero baseline
     * until relative mode is switched on.
     */
    private boolean mStartWithRelativeValues;

    public DefaultConmonModel(IDevice device)
    {
        // Only the device and the slot name table are handed to AbstractFeatureModel; the
        // component array starts with every slot empty.
        super(device, 1, COMPONENT_NAMES);
    }

    @Override
    public IVersions getVersions()
    {
        // Only a Versions object is ever put in slot 0, so the cast holds. The result is null
        // until a Quavetor type 96 message or copy has filled the slot.
        return (IVersions)mComponents[0];
    }
        
    @Override
    public IComponent componentAtIndex(int index)
    {
        // Returns null for an empty slot. An index outside 0 to 19 throws
        // ArrayIndexOutOfBoundsException, because no range check is made before the array access.
        return mComponents[index];
    }

    @Override
    public int getComponentIndex(IComponent component) 
    {
        // Matches by identity rather than equals, so only the exact component objects this model
        // created are found. A null argument matches the first empty slot, if there is one.
        for (int i = 0; i < mComponents.length; i++)
        {
            if (mComponents[i] == component)
            {
                return i;
            }
        }
        // Reached when the component is not one of this model's slot objects.
        return -1;
    }
    
    /**
     * Has an empty body: every slot keeps its component and values, and no change event is fired.
     */
    @Override
    public void reset()
    {
    }

    /**
     * Makes this model mirror another one slot by slot. A filled source slot creates the local
     * component if needed and copies field values into it, and an empty source slot clears the
     * local slot. No change events are fired, so listeners are not told about anything copy does.
     */
    public void copy(IConmonModel conmonModel)
    {
        // 20 is the length of the slot array. A filled source slot 6 or 13 would reach the default
        // branch of ensureComponent and throw IllegalArgumentException.
        for (int index = 0; index < 20; index++)
        {
            IComponent component = conmonModel.componentAtIndex(index);
            if (component != null)
            {
                // The component is created first so that copy has a target. The flag
                // ensureComponent returns is ignored here because copy fires nothing.
                ensureComponent(index);
                // Each component's copy casts the source to its own interface, so the source model
                // must hold the same kind of component in this slot.
                mComponents[index].copy(component);
            }
            else
            {
                // Clearing the slot makes componentAtIndex return null for it afterwards, even if
                // this model had earlier received messages for it.
                mComponents[index] = null;
            }
        }
    }

    /**
     * Creates the component for an empty slot and returns true, so callers can count the creation
     * as a change; returns false when the slot is already filled. Slots 3 and 11 both use Uint32
     * and slot 7 uses its SampleRatePullup subclass, and the index passed to their constructors is
     * what tells them apart.
     */
    private boolean ensureComponent(int componentIndex)
    {
        // An existing component is never replaced, so state kept inside it, such as interface
        // error baselines, survives from one message to the next.
        if (mComponents[componentIndex] != null)
        {
            return false;
        }
        
        switch (componentIndex)
        {
        case 0:
            // Each case below creates the one component class that can read the messages routed to
            // that slot.
            mComponents[componentIndex] = new Versions();
            break;

        case 1:
            mComponents[componentIndex] = new Interfaces();
            break;

        case 2:
            mComponents[componentIndex] = new Clock();
            break;

        case 3:
            // Uint32 keeps its own slot index because getReboot treats slot 3 differently from
            // slot 11.
            mComponents[componentIndex] = new Uint32(componentIndex);
            break;

        case 4:
            mComponents[componentIndex] = new InterfaceStatistics();
            break;

        case 5:
            mComponents[componentIndex] = new EdkBoard();
            break;

        case 7:
            // SampleRatePullup also keeps its index, and since it is not 3 it gets the plain
            // getReboot behaviour.
            mComponents[componentIndex] = new SampleRatePullup(componentIndex);
            break;

        case 8:
            mComponents[componentIndex] = new ManufacturerVersions();
            break;

        case 9:
            mComponents[componentIndex] = new SwitchVlan();
            break;

        case 10:
            mComponents[componentIndex] = new HaRemote();
            break;

        case 11:
            // Same class as slot 3, but with index 11, so its getReboot never falls back to the
            // current value.
            mComponents[componentIndex] = new Uint32(componentIndex);
            break;

        case 12:
            mComponents[componentIndex] = new ClearConfig();
            break;

        case 14:
            mComponents[componentIndex] = new AES67ConfigStatus();
            break;

        case 15:
            // The three Avid components, in slots 15 to 17, are the only ones built with vendor 1.
            mComponents[componentIndex] = new AvidDanteStatus();
            break;

        case 16:
            mComponents[componentIndex] = new AvidRackStatus();
            break;

        case 17:
            mComponents[componentIndex] = new AvidDanteConfig();
            break;

        case 18:
            mComponents[componentIndex] = new LockStatus();
            break;

        case 19:
            mComponents[componentIndex] = new Codec();
            break;
            
        default:
            // Only slots 6 and 13 get here, because an index outside 0 to 19 has already failed on
            // the array access above.
            throw new IllegalArgumentException();
        }

        // True tells the caller that the slot went from empty to filled, which counts as a change
        // even if the update that follows finds no field different.
        return true;
    }
    
    /**
     * Each component's update casts the message to the status class it expects. A message type
     * must therefore only map to the slot whose component can read that class, or the cast throws
     * ClassCastException.
     */
    @Override
    public void handleQuavetorMessage(IQuavetorMessage msg) 
    {
        int componentIndex;

        // Types map to slots as follows: 96 to 0, 17 to 1, 32 to 2, 128 to 3, 130 to 11, 64 to 4,
        // 4096 to 10, 160 to 5, 132 to 7, 192 to 8, 20 to 9, 120 to 12, 4103 to 14, 4107 to 19 and
        // 4105 to 18.
        switch (msg.getType())
        {
        case 96:
            componentIndex = 0;
            break;

        case 17:
            componentIndex = 1;
            break;
            
        case 32:
            componentIndex = 2;
            break;

        case 128:
            componentIndex = 3;
            break;

        case 130:
            componentIndex = 11;
            break;

        case 64:
            componentIndex = 4;
            break;

        case 4096:
            componentIndex = 10;
            break;

        case 160:
            componentIndex = 5;
            break;

        case 132:
            componentIndex = 7;
            break;

        case 192:
            componentIndex = 8;
            break;

        case 20:
            componentIndex = 9;
            break;

        case 120:
            componentIndex = 12;
            break;

        case 4103:
            componentIndex = 14;
            break;
        
        case 4107:
            componentIndex = 19;
            break;

        case 4105:
            componentIndex = 18;
            break;

        default:
            // An unmapped type leaves the model untouched and fires nothing.
            return;
        }

        // The creation flag and the update result are kept apart so that a first message whose
        // values all equal the defaults still fires a change for the new slot.
        boolean changed = ensureComponent(componentIndex);
        // update runs even when the slot was just created, so the new component holds the
        // message's values before the change is fired.
        if (mComponents[componentIndex].update(msg))
        {
            changed = true;
        }

        if (changed)
        {
            // At most one event is fired per message, and it names the slot, not the fields that
            // changed.
            fireChanges("component", componentIndex);
        }
    }

    /**
     * Avid types 1, 3 and 5 feed slots 15, 16 and 17, and any other type is dropped. The create,
     * update and fire order matches the Quavetor path.
     */
    @Override
    public void handleAvidMessage(IAvidMessage msg)
    {
        // The switch mirrors the Quavetor path but reads a separate type space, so Avid type 1 has
        // nothing to do with any Quavetor type.
        int componentIndex;
        switch (msg.getType())
        {
        case 1:
            componentIndex = 15;
            break;
        case 3:
            componentIndex = 16;
            break;
        case 5:
            componentIndex = 17;
            break;
        default:
            return;
        }

        // This resolves to the IAvidMessage overload of update. Only the slot 15 to 17 components
        // override it; the base Component version returns false.
        boolean changed = ensureComponent(componentIndex);
        if (mComponents[componentIndex].update(msg))
        {
            changed = true;
        }

        if (changed)
        {
            // As on the Quavetor path, creating the slot alone is enough to fire.
            fireChanges("component", componentIndex);
        }
    }

    /**
     * These opcodes feed the same Clock and InterfaceStatistics objects as Quavetor types 32 and
     * 64, so both sources write into one shared component.
     */
    @Override
    public void handleGuppyMessage(IGuppyMessage msg)
    {
        int componentIndex;
        switch (msg.getOpcode())
        {
        // Opcode 32769 feeds slot 2 (Clock), and opcode 32768, below, feeds slot 4
        // (InterfaceStatistics).
        case 32769:
            componentIndex = 2;
            break;

        case 32768:
            componentIndex = 4;
            break;

        default:
            // Any other Guppy opcode is ignored.
            return;
        }

        // A Guppy message can create the slot before any Quavetor message has arrived. Clock is
        // then left with only drift set, every other field at its default and the subdomain name
        // _DFLT.
        boolean changed = ensureComponent(componentIndex);
        // This resolves to the IGuppyMessage overload, which only Clock and InterfaceStatistics
        // override.
        if (mComponents[componentIndex].update(msg))
        {
            changed = true;
        }

        if (changed)
        {
            fireChanges("component", componentIndex);
        }
    }

    /**
     * Only stores the flag. Entries pick it up on the next interface statistics message, so
     * nothing changes until one arrives. Turning relative mode on takes a baseline once per entry;
     * turning it off keeps baselines already taken, so counts stay relative to them.
     */
    @Override
    public void startWithRelativeValuesForInterfaceStatistics(boolean startWithRelativeValues)
    {
        // The comparison only avoids writing an equal value; no event is fired either way.
        if (mStartWithRelativeValues != startWithRelativeValues)
        {
            mStartWithRelativeValues = startWithRelativeValues;
        }
    }

    /**
     * Base class for every slot. It holds the slot index and a vendor number, which is 0 by
     * default and 1 for the three Avid components. The Quavetor update is abstract, so every
     * subclass must handle it, while the Avid and Guppy overloads default to reporting no change.
     */
    abstract class Component implements IComponent
    {
        private int mIndex;
        private int mVendor;

        public Component(int index)
        {
            mIndex = index;
            mVendor = 0;
        }

        public Component(int index, int vendor)
        {
            mIndex = index;
            mVendor = vendor;
        }

        @Override
        public int getComponentIndex()
        {
            return mIndex;
        }

        @Override
        public int getComponentVendor()
        {
            return mVendor;
        }

        /**
         * Overwrites this component's fields from another component in the same slot. Only the
         * model's copy calls it, and it fires nothing.
         */
        protected abstract void copy(IComponent component);

        /**
         * Returns true when any stored field differed from the message, which is what makes the
         * model fire a change for the slot.
         */
        protected abstract boolean update(IQuavetorMessage msg);
        
        /**
         * Default for every slot without an Avid source, so a misrouted Avid message changes
         * nothing.
         */
        protected boolean update(IAvidMessage msg)
        {
            return false;
        }

        protected boolean update(IGuppyMessage msg)
        {
            return false;
        }
    }

    /**
     * Slot 0, fed by Quavetor type 96. Each capability getter tests one bit of a stored word. Most
     * read the inferred word, and a few read the read-only, capabilities1 or domain word. The raw
     * capabilities word is only returned and printed.
     */
    class Versions extends Component implements IVersions
    {
        private Version mFirmwareVersion;
        private Version mSoftwareVersion;
        private Version mApiVersion;
        private Version mUbootVersion;
        private Id64 mModelId;
        private String mModelName;
        private int mCapabilities;
        private int mCapabilities1;
        /**
         * Most capability tests read this word. For example, a value of 0x5 has bits 0x1 and 0x4
         * set, so canIdentify and hasWebserver return true and canSysReset, which tests 0x2,
         * returns false.
         */
        private int mInferredCapabilities;
        /**
         * Tested by isReadOnlyExtWordClock, isReadOnlySwitchRedundancy and hasReadOnlyStaticIp,
         * using the same bit positions (0x80, 0x2000 and 0x4000) as hasExtWordClock,
         * hasSwitchRedundancy and hasStaticIp use on the inferred word.
         */
        private int mReadOnlyCapabilities;
        /**
         * Tested by isDomainSupported (bit 0x1), canDomainReset (bit 0x2) and
         * isDomainAudioRTPSupported (bit 0x4).
         */
        private int mDomainCapabilities;
        private long mPreferredLinkSpeed;
        /**
         * A bit set that toString prints by name using CLOCK_PROTOCOL_INDEX_NAMES; bit 0x1 is also
         * read by hasPtpV1.
         */
        private int mClockProtocols;
        /**
         * Held as a long, but toString decodes only its low 32 bits into names.
         */
        private long mGuppyMonitoringFlags;
        private long mDeviceStatus;
        /**
         * Null when the last message had no plugin array. Otherwise it is a fixed-size list backed
         * by the array the message returned.
         */
        private List<String> mPlugins;

        public Versions()
        {
            super(0);
        }

        @Override
        public Version getFirmwareVersion()
        {
            return mFirmwareVersion;
        }

        @Override
        public Version getSoftwareVersion()
        {
            return mSoftwareVersion;
        }

        @Override
        public Version getApiVersion()
        {
            return mApiVersion;
        }

        @Override
        public Version getUbootVersion()
        {
            return mUbootVersion;
        }

        @Override
        public Id64 getModelId()
        {
            return mModelId;
        }

        @Override
        public String getModelName()
        {
            return mModelName;
        }

        @Override
        public int getCapabilities()
        {
            return mCapabilities;
        }

        @Override
        public int getCapabilities1()
        {
            return mCapabilities1;
        }

        @Override
        public int getInferredCapabilities()
        {
            return mInferredCapabilities;
        }

        @Override
        public int getReadOnlyCapabilities()
        {
            return mReadOnlyCapabilities;
        }

        @Override
        public int getDomainCapabilities()
        {
            return mDomainCapabilities;
        }

        @Override
        public long getPreferredLinkSpeed()
        {
            return mPreferredLinkSpeed;
        }

        @Override
        public long getDeviceStatus()
        {
            return mDeviceStatus;
        }

        @Override
        public boolean canIdentify()
        {
            return (mInferredCapabilities & 1) != 0;
        }

        @Override
        public boolean canSysReset()
        {
            return (mInferredCapabilities & 2) != 0;
        }

        @Override
        public boolean canClearConfig()
        {
            return (mInferredCapabilities & 0x400000) != 0;
        }

        @Override
        public boolean hasWebserver()
        {
            return (mInferredCapabilities & 4) != 0;
        }

        @Override
        public boolean canSetSampleRate()
        {
            return (mInferredCapabilities & 8) != 0;
        }
        
        @Override
        public boolean canSetEncoding()
        {
            return (mInferredCapabilities & 0x10) != 0;
        }

        @Override
        public boolean hasEdkBoard()
        {
            return (mInferredCapabilities & 0x20) != 0;
        }

        @Override
        public boolean hasTftpClient()
        {
            return (mInferredCapabilities & 0x40) != 0;
        }

        @Override
        public boolean hasExtWordClock()
        {
            return (mInferredCapabilities & 0x80) == 0;
        }

        @Override
        public boolean hasLeds()
        {
            return (mInferredCapabilities & 0x100) != 0;
        }

        @Override
        public boolean canSetSampleRatePullups()
        {
            return (mInferredCapabilities & 0x200) != 0;
        }

        @Override
        public boolean hasSerialPorts()
        {
            return (mInferredCapabilities & 0x400) != 0;
        }

        @Override
        public boolean hasUnicastClocking()
        {
            return (mInferredCapabilities & 0x800) != 0;
        }

        @Override
        public boolean hasManufacturerVersions()
        {
            return (mInferredCapabilities & 0x1000) != 0;
        }

        @Override
        public boolean hasSwitchRedundancy()
        {
            return (mInferredCapabilities & 0x2000) != 0;
        }

        @Override
        public boolean hasStaticIp()
        {
            return (mInferredCapabilities & 0x4000) != 0;
        }

        @Override
        public boolean hasMetering()
        {
            return (mInferredCapabilities & 0x8000) != 0;
        }

        @Override
        public boolean hasHaRemote()
        {
            return (mInferredCapabilities & 0x20000) != 0;
        }

        @Override
        public boolean hasSwitchVlan()
        {
            return (mInferredCapabilities & 0x40000) != 0;
        }

        @Override
        public boolean hasAudioInterface()
        {
            return (mInferredCapabilities & 0x80000) != 0;
        }

        @Override
        public boolean isReadOnlyExtWordClock()
        {
            return (mReadOnlyCapabilities & 0x80) != 0;
        }

        @Override
        public boolean isReadOnlySwitchRedundancy()
        {
            return (mReadOnlyCapabilities & 0x2000) != 0;
        }

        @Override
        public boolean willNotRebootAfterUpgrade()
        {
            return (mInferredCapabilities & 0x2000000) != 0;
        }

        @Override
        public boolean hasReadOnlyStaticIp()
        {
            return (mReadOnlyCapabilities & 0x4000) != 0;
        }

        @Override
        public int getClockProtocols()
        {
            return mClockProtocols;
        }

        @Override
        public boolean hasPtp()
        {
            return (mCapabilities1 & 2) == 0;
        }

        @Override
        public boolean isVideoTx()
        {
            return (mCapabilities1 & 0x8000) != 0;
        }

        @Override
        public boolean isVideoRx()
        {
            return (mCapabilities1 & 0x10000) != 0;
        }

        /**
         * Tests bits 0x8000 and 0x10000 together, so it is true whenever isVideoTx or isVideoRx is
         * true.
         */
        @Override
        public boolean isVideoDevice()
        {
            return (mCapabilities1 & 0x18000) != 0;
        }

        /**
         * Needs both the transmit bit 0x8000 and bit 0x20000. For example, capabilities1 of
         * 0x20000 alone gives false, and 0x28000 gives true.
         */
        @Override
        public boolean canDelayAudio()
        {
            return isVideoTx() && (mCapabilities1 & 0x20000) != 0;
        }

        @Override
        public boolean hasPluginSupport()
        {
            return (mCapabilities1 & 0x100) != 0;
        }

        /**
         * The check goes through hasPtp first, so bit 0x1 of the clock protocols is not enough on
         * its own.
         */
        @Override
        public boolean hasPtpV1()
        {
            if (!hasPtp())
            {
                return false;
            }
            return (mClockProtocols & 1) != 0;
        }

        @Override
        public long getGuppyMonitoringFlags()
        {
            return mGuppyMonitoringFlags;
        }

        @Override
        public boolean isAES67Capable()
        {
            return (mInferredCapabilities & 0x4000000) != 0;
        }

        @Override
        public boolean isCodecCapable()
        {
            return (mCapabilities1 & 8) != 0;
        }

        @Override
        public boolean hasMillauLock()
        {
            return (mInferredCapabilities & 0x8000000) != 0;
        }

        @Override
        public boolean hasRemoteReset()
        {
            return (mInferredCapabilities & 0x10000000) == 0;
        }

        @Override
        public boolean isDomainSupported()
        {
            return (mDomainCapabilities & 1) != 0;
        }

        @Override
        public boolean canDomainReset()
        {
            return (mDomainCapabilities & 2) != 0;
        }

        @Override
        public boolean isDomainAudioRTPSupported()
        {
            return (mDomainCapabilities & 4) != 0;
        }

        @Override
        public boolean isReadOnlyPreferredMaster()
        {
            return (mCapabilities1 & 0x200) != 0;
        }

        @Override
        public boolean isReadOnlySlaveOnly()
        {
            return (mCapabilities1 & 0x400) != 0;
        }

        @Override
        public List<String> getPlugins()
        {
            return mPlugins;
        }

        @Override
        protected boolean update(IQuavetorMessage msg)
        {
            // Each field is compared and replaced on its own, and the result is true if any one of
            // them differed. The object fields store the reference the message's getter returns.
            VersionsStatus versionsStatusMsg = (VersionsStatus)msg;

            boolean changed = false;

            if (!SafeEquals.safeEquals(mFirmwareVersion, versionsStatusMsg.getFirmwareVersion()))
            {
                mFirmwareVersion = versionsStatusMsg.getFirmwareVersion();
                changed = true;
            }
            if (!SafeEquals.safeEquals(mSoftwareVersion, versionsStatusMsg.getSoftwareVersion()))
            {
                mSoftwareVersion = versionsStatusMsg.getSoftwareVersion();
                changed = true;
            }
            if (!SafeEquals.safeEquals(mApiVersion, versionsStatusMsg.getApiVersion()))
            {
                mApiVersion = versionsStatusMsg.getApiVersion();
                changed = true;
            }
            if (!SafeEquals.safeEquals(mUbootVersion, versionsStatusMsg.getUbootVersion()))
            {
                mUbootVersion = versionsStatusMsg.getUbootVersion();
                changed = true;
            }
            // A new Id64 is built from the raw model id on every message, but it is stored only
            // when it differs, so a repeated id is not a change.
            Id64 asId64 = new Id64(versionsStatusMsg.getModelId());
            if (!SafeEquals.safeEquals(mModelId, asId64))
            {
                mModelId = asId64;
                changed = true;
            }
            if (!SafeEquals.safeEquals(mModelName, versionsStatusMsg.getModelName()))
            {
                mModelName = versionsStatusMsg.getModelName();
                changed = true;
            }
            if (mCapabilities != versionsStatusMsg.getCapabilities())
            {
                mCapabilities = versionsStatusMsg.getCapabilities();
                changed = true;
            }
            if (mCapabilities1 != versionsStatusMsg.getCapabilities1())
            {
                mCapabilities1 = versionsStatusMsg.getCapabilities1();
                changed = true;
            }
            if (mInferredCapabilities != versionsStatusMsg.getInferredCapabilities())
            {
                mInferredCapabilities = versionsStatusMsg.getInferredCapabilities();
                changed = true;
            }
            if (mReadOnlyCapabilities != versionsStatusMsg.getReadOnlyCapabilities())
            {
                mReadOnlyCapabilities = versionsStatusMsg.getReadOnlyCapabilities();
                changed = true;
            }
            if (mDomainCapabilities != versionsStatusMsg.getDomainCapabilities())
            {
                mDomainCapabilities = versionsStatusMsg.getDomainCapabilities();
                changed = true;
            }
            if (mPreferredLinkSpeed != versionsStatusMsg.getPreferredLinkSpeed())
            {
                mPreferredLinkSpeed = versionsStatusMsg.getPreferredLinkSpeed();
                changed = true;
            }
            if (mClockProtocols != versionsStatusMsg.getClockProtocols())
            {
                mClockProtocols = versionsStatusMsg.getClockProtocols();
                changed = true;
            }
            if (mGuppyMonitoringFlags != versionsStatusMsg.getGuppyMonitoringFlags())
            {
                mGuppyMonitoringFlags = versionsStatusMsg.getGuppyMonitoringFlags();
                changed = true;
            }
            if (mDeviceStatus != versionsStatusMsg.getDeviceStatus())
            {
                mDeviceStatus = versionsStatusMsg.getDeviceStatus();
                changed = true;
            }
            // A null plugin array is stored as a null list, not an empty one, so getPlugins can
            // return null.
            String[] pluginsArray = versionsStatusMsg.getPlugins();
            List<String> newPlugins = (pluginsArray != null) ? Arrays.asList(pluginsArray) : null;
            if (!SafeEquals.safeEquals(mPlugins, newPlugins))
            {
                mPlugins = newPlugins;
                changed = true;
            }

            return changed;
        }
        
        /**
         * Assigns whatever the source's getters return, the plugin list included, without building
         * new objects, and fires nothing.
         */
        @Override
        public void copy(IComponent component)
        {
            IVersions versions = (IVersions)component;
        
            mFirmwareVersion = versions.getFirmwareVersion();
            mSoftwareVersion = versions.getSoftwareVersion();
            mApiVersion = versions.getApiVersion();
            mModelId = versions.getModelId();
            mModelName = versions.getModelName();
            mCapabilities = versions.getCapabilities();
            mCapabilities1 = versions.getCapabilities1();
            mInferredCapabilities = versions.getInferredCapabilities();
            mReadOnlyCapabilities = versions.getReadOnlyCapabilities();
            mDomainCapabilities = versions.getDomainCapabilities();
            mPreferredLinkSpeed = versions.getPreferredLinkSpeed();
            mClockProtocols = versions.getClockProtocols();
            mUbootVersion = versions.getUbootVersion();
            mDeviceStatus = versions.getDeviceStatus();
            mGuppyMonitoringFlags = versions.getGuppyMonitoringFlags();
            mPlugins = versions.getPlugins();
        }

        @Override
        public String toString()
        {
            // Every bit word is printed in hex followed by its decoded names. The inferred and
            // read-only words are decoded with the same capabilities name function as the raw
            // word.
            return "firmware=" + mFirmwareVersion + " software=" + mSoftwareVersion + 
                " api=" + mApiVersion + " modelId=" + mModelId +
                " modelName=\"" + mModelName + "\"" + " capabilities=0x" + 
                Integer.toHexString(mCapabilities) + "=(" + 
                QuavetorMessageUtils.getCapabilitiesString(mCapabilities, true) + ") capabilities1=0x" + 
                Integer.toHexString(mCapabilities1) + "=(" + 
                QuavetorMessageUtils.getCapabilities1String(mCapabilities1, true) + ") inferredCapabilities=0x" + 
                Integer.toHexString(mInferredCapabilities) + "=(" + 
                QuavetorMessageUtils.getCapabilitiesString(mInferredCapabilities, true) + ") readOnlyCapabilities=0x" + 
                Integer.toHexString(mReadOnlyCapabilities) + "=(" + 
                QuavetorMessageUtils.getCapabilitiesString(mReadOnlyCapabilities, true) + ") preferredLinkSpeed=" +
                mPreferredLinkSpeed + " clockProtocols=0x" + Integer.toHexString(mClockProtocols) + "=(" +
                StringUtils.printBitsetNames(mClockProtocols, CLOCK_PROTOCOL_INDEX_NAMES) +
                ") guppyMonitoringFlags=0x" + Long.toHexString(mGuppyMonitoringFlags)
                + "=(" + StringUtils.printBitsetNames((int)mGuppyMonitoringFlags, GUPPY_MONITORING_TYPE_NAMES) + ")";
        }
    }

    /**
     * Slot 1, fed by Quavetor type 17. It holds redundancy flags, a mode, and one entry per
     * network interface with link state, MAC address, and current and reboot address sets.
     */
    class Interfaces extends Component implements IInterfaces
    {
        /**
         * Bit 0x1 is read by isSwitchRedundancy and bit 0x2 by isSwitchRedundancyReboot.
         */
        private int mFlags;
        private int mMode;
        private Interface[] mInterfaces;

        public Interfaces()
        {
            super(1);
        }

        @Override
        public boolean isSwitchRedundancy()
        {
            return (mFlags & 1) != 0;
        }

        @Override
        public boolean isSwitchRedundancyReboot()
        {
            return (mFlags & 2) != 0;
        }

        @Override
        public int getFlags()
        {
            return mFlags;
        }

        @Override
        public int getMode()
        {
            return mMode;
        }

        @Override
        public int numInterfaces()
        {
            // Returns 0 before the first message. interfaceAtIndex has no such guard and throws
            // when the array is null or the index is out of range.
            return mInterfaces != null ? mInterfaces.length : 0;
        }
        
        @Override
        public IInterface interfaceAtIndex(int index)
        {
            return mInterfaces[index];
        }
    
        @Override
        protected boolean update(IQuavetorMessage msg)
        {
            // Entries are kept and updated in place while the interface count stays the same. A
            // new count replaces the whole array, so every entry is rebuilt from the message and
            // the update counts as a change even if the values match.
            InterfaceStatus interfacesStatusMsg = (InterfaceStatus)msg;

            boolean changed = false;
            if (mFlags != interfacesStatusMsg.getFlags())
            {
                mFlags = interfacesStatusMsg.getFlags();
                changed = true;
            }
            if (mMode != interfacesStatusMsg.getMode())
            {
                mMode = interfacesStatusMsg.getMode();
                changed = true;
            }
    
            if (mInterfaces == null || mInterfaces.length != interfacesStatusMsg.numInterfaces())
            {
                // The new array holds only nulls; the loop below fills each position with a fresh
                // Interface.
                mInterfaces = new Interface[interfacesStatusMsg.numInterfaces()];
                changed = true;
            }
    
            for (int i = 0; i < mInterfaces.length; i++)
            {
                com.quavetor.conmon.quavetor.Interface interfaceMsg = interfacesStatusMsg.interfaceAtIndex(i);
                if (mInterfaces[i] == null)
                {
                    mInterfaces[i] = new Interface();
                }

                // Link speed and up state are plain values, compared and copied directly.
                if (mInterfaces[i].mLinkSpeed != interfaceMsg.getLinkSpeed())
                {
                    mInterfaces[i].mLinkSpeed = interfaceMsg.getLinkSpeed();
                    changed = true;
                }
                if (mInterfaces[i].mIsUp != interfaceMsg.isUp())
                {
                    mInterfaces[i].mIsUp = interfaceMsg.isUp();
                    changed = true;
                }
                // A null stored MAC always counts as a change. The stored MAC is a new Eui48 built
                // from the message's value, not the message's own object.
                if (mInterfaces[i].mMacAddress == null ||
                    !mInterfaces[i].mMacAddress.equals(interfaceMsg.getMacAddress()))
                {
                    mInterfaces[i].mMacAddress = new Eui48(interfaceMsg.getMacAddress());
                    changed = true;
                }
                // Adjust addresses.
                INetworkInterfaceAddresses iface = interfaceMsg.getAddresses();
                // There are three cases. If the message has addresses and the entry had none, a
                // new DefaultNetworkInterfaceAddresses is built. If both exist and differ, the
                // existing object is updated in place through its copy method. If the message has
                // none, any stored addresses are cleared.
                if (iface != null)
                {
                    if (mInterfaces[i].mAddresses != null)
                    {
                        if (!mInterfaces[i].mAddresses.equals(iface))
                        {
                            // Updating in place rather than replacing means a reference from an
                            // earlier getAddresses call is the same object that now holds the new
                            // values.
                            mInterfaces[i].mAddresses.copy(iface);
                            changed = true;
                        }
                    }
                    else
                    {
                        mInterfaces[i].mAddresses = new DefaultNetworkInterfaceAddresses(iface);
                        changed = true;
                    }
                }
                else if (mInterfaces[i].mAddresses != null)
                {
                    mInterfaces[i].mAddresses = null;
                    changed = true;
                }
                // Adjust reboot addresses.
                INetworkInterfaceAddresses iface2 = interfaceMsg.getAddressesReboot();
                // Reboot addresses go through the same three cases, separately from the current
                // addresses.
                if (iface2 != null)
                {
                    if (mInterfaces[i].mAddressesReboot != null)
                    {
                        if (!mInterfaces[i].mAddressesReboot.equals(iface2))
                        {
                            mInterfaces[i].mAddressesReboot.copy(iface2);
                            changed = true;
                        }
                    }
                    else
                    {
                        mInterfaces[i].mAddressesReboot = new DefaultNetworkInterfaceAddresses(iface2);
                        changed = true;
                    }
                }
                else if (mInterfaces[i].mAddressesReboot != null)
                {
                    mInterfaces[i].mAddressesReboot = null;
                    changed = true;
                }
            }
            return changed;
        }

        @Override
        protected void copy(IComponent component)
        {
            // Builds fresh Interface entries from the source, and a null source entry leaves a
            // null position. When the source has no interfaces, the existing array is kept as it
            // was.
            IInterfaces interfaces = (IInterfaces)component;
        
            mFlags = interfaces.getFlags();
            mMode = interfaces.getMode();
            
            if (interfaces.numInterfaces() > 0)
            {
                mInterfaces = new Interface[interfaces.numInterfaces()];
                
                for (int i = 0; i < mInterfaces.length; i++)
                {
                    IInterface iface = interfaces.interfaceAtIndex(i);
                    
                    if (iface != null)
                    {
                        mInterfaces[i] = new Interface();
                        mInterfaces[i].copy(iface);
                    }
                }
            }
        }

        @Override
        public String toString()
        {
            // mMode is used directly as an index into INTERFACES_MODE_NAMES, so it has to lie
            // within that table when this is printed.
            return "flags=0x" + Integer.toHexString(mFlags) + " mode=" + mMode + "(" + INTERFACES_MODE_NAMES[mMode] + ")" +
                " interfaces=" + Arrays.toString(mInterfaces);
        }

        /**
         * Per-interface state. The enclosing Interfaces update and copy write its private fields
         * directly.
         */
        protected class Interface implements IInterface
        {
            private long mLinkSpeed;
            private boolean mIsUp;
            private Eui48 mMacAddress;
            private DefaultNetworkInterfaceAddresses mAddresses;
            private DefaultNetworkInterfaceAddresses mAddressesReboot;

            @Override
            public long getLinkSpeed()
            {
                return mLinkSpeed;
            }

            @Override
            public boolean isUp()
            {
                return mIsUp;
            }

            @Override
            public Eui48 getMacAddress()
            {
                return mMacAddress;
            }
            
            @Override
            public INetworkInterfaceAddresses getAddresses()
            {
                return mAddresses;
            }

            @Override
            public INetworkInterfaceAddresses getAddressesReboot()
            {
                return mAddressesReboot;
            }

            /**
             * A null field in the source leaves this entry's field as it was. A non-null MAC or
             * address set is rebuilt as a new object.
             */
            protected void copy(IInterface interfaceObj)
            {
                mLinkSpeed = interfaceObj.getLinkSpeed();
                mIsUp = interfaceObj.isUp();

                if (interfaceObj.getMacAddress() != null)
                {
                    mMacAddress = new Eui48(interfaceObj.getMacAddress());
                }

                if (interfaceObj.getAddresses() != null)
                {
                    mAddresses = new DefaultNetworkInterfaceAddresses(interfaceObj.getAddresses());
                }

                if (interfaceObj.getAddressesReboot() != null)
                {
                    mAddressesReboot = new DefaultNetworkInterfaceAddresses(interfaceObj.getAddressesReboot());
                }
            }

            @Override
            public String toString()
            {
                return "speed=" + mLinkSpeed + " up=" + mIsUp + " mac=" + mMacAddress + " addresses=" + "[" + mAddresses + "]" + " addressesReboot=" + "[" + mAddressesReboot + "]";
            }
        }
    }

    /**
     * Slot 2. Quavetor clocking status supplies the full state, while Guppy clock monitoring
     * supplies drift only.
     */
    class Clock extends Component implements IClock
    {
        /**
         * Bits read here: 0x4 subdomain names, 0x8 unicast delay requests, 0x10 pullup subdomains,
         * 0x100 preferred master disallowed, 0x200 per-port unicast delay requests.
         */
        private int mCapabilities;
        private int mState;
        private int mSource;
        private int mServoState;
        private int mMuteState;
        private int mWordClockState;
        private boolean mPreferred;
        private short mStratum;
        private int mDrift;
        private int mMaxDrift;
        /**
         * Starts as _DFLT, and update stores _DFLT whenever the message has no name. copy only
         * writes a non-null name, so the stored name is never null.
         */
        private String mSubdomainName = "_DFLT";
        private Uuid mUuid;
        /**
         * The master and grandmaster UUIDs are expected to be null together; update asserts this
         * before and after applying a message.
         */
        private Uuid mMasterUuid;
        private Uuid mGrandmasterUuid;
        /**
         * One Port per PTP port, holding only the port's state. isBoundaryClock is true when there
         * is more than one.
         */
        private Port[] mPorts;
        private boolean mUnicastDelayRequests;
        /**
         * Extended per-port records, refreshed from the message's lists on each clocking update.
         */
        private PortExt2[] mPortsExt2;
        private PortExt3[] mPortsExt3;
        private int mV2DomainNumber;
        private boolean mIsPreferredLocked;

        public Clock()
        {
            super(2);
        }

        @Override
        public int getCapabilities()
        {
            return mCapabilities;
        }

        @Override
        public boolean hasSubdomainNames()
        {
            return (mCapabilities & 4) != 0;
        }

        @Override
        public boolean pullupsHaveSubdomains()
        {
            return (mCapabilities & 0x10) != 0;
        }

        @Override
        public boolean hasUnicastDelayRequests()
        {
            return (mCapabilities & 8) != 0;
        }

        @Override
        public boolean isPreferredMasterDisallowed()
        {
            // True when capability bit 0x100 is set or the message marked the preferred setting as
            // locked. For example, capabilities of 0x104 give true whatever the lock flag is.
            return (mCapabilities & 0x100) != 0 ||
                mIsPreferredLocked;
        }

        @Override
        public boolean hasPerPortUnicastDelayRequests()
        {
            return (mCapabilities & 0x200) != 0;
        }

        @Override
        public int getState()
        {
            return mState;
        }

        @Override
        public int getSource()
        {
            return mSource;
        }

        @Override
        public int getServoState()
        {
            return mServoState;
        }

        @Override
        public int getMuteFlags()
        {
            return mMuteState;
        }

        @Override
        public int getWordClockState()
        {
            return mWordClockState;
        }
        
        @Override
        public boolean isPreferred()
        {
            return mPreferred;
        }

        @Override
        public boolean isPreferredLocked()
        {
            return mIsPreferredLocked;
        }

        @Override
        public short getStratum()
        {
            return mStratum;
        }

        @Override
        public int getDrift()
        {
            return mDrift;
        }

        @Override
        public int getMaxDrift()
        {
            return mMaxDrift;
        }

        @Override
        public String getSubdomainName()
        {
            return mSubdomainName;
        }

        @Override
        public Uuid getUuid()
        {
            return mUuid;
        }

        public boolean isBoundaryClock()
        {
            // Before any clocking message the ports are null, which counts as not a boundary
            // clock. One port gives false, and two or more give true.
            return mPorts != null ? mPorts.length > 1 : false;
        }

        @Override
        public Uuid getMasterUuid()
        {
            return mMasterUuid;
        }

        @Override
        public Uuid getGrandmasterUuid()
        {
            return mGrandmasterUuid;
        }
        
        @Override
        public int numPorts()
        {
            return mPorts != null ? mPorts.length : 0;
        }
        
        @Override
        public IPort portAtIndex(int index)
        {
            // Throws while the port array is null, that is before the first clocking message, and
            // for an index of numPorts or more.
            return mPorts[index];
        }

        @Override
        public boolean isUnicastDelayRequests()
        {
            return mUnicastDelayRequests;
        }

        @Override
        public List<IPortExt2> getPortsExt2()
        {
            if (mPortsExt2 != null)
            {
                // The list is unmodifiable, but its entries are the live PortExt2 objects, which
                // later updates change in place while the port count stays the same.
                return Collections.unmodifiableList(Arrays.asList((IPortExt2[])mPortsExt2));
            }
            else
            {
                // Empty before the first clocking message, never null.
                return Collections.emptyList();
            }
        }

        @Override
        public List<IPortExt3> getPortsExt3()
        {
            if (mPortsExt3 != null)
            {
                return Collections.unmodifiableList(Arrays.asList((IPortExt3[])mPortsExt3));
            }
            else
            {
                return Collections.emptyList();
            }
        }
        
        @Override
        public int getV2DomainNumber()
        {
            return mV2DomainNumber;
        }
        
        @Override
        protected boolean update(IQuavetorMessage msg)
        {
            boolean changed = false;

            // Checks that the master and grandmaster UUIDs are set or cleared together. The check
            // only runs when assertions are enabled.
            assert (mMasterUuid == null) == (mGrandmasterUuid == null);

            // Type 32 messages are routed here, so the cast assumes a ClockingStatus.
            ClockingStatus clockMsg = (ClockingStatus)msg;

            if (mCapabilities != clockMsg.getCapabilities())
            {
                mCapabilities = clockMsg.getCapabilities();
                changed = true;
            }
            if (mState != clockMsg.getClockState())
            {
                mState = clockMsg.getClockState();
                changed = true;
            }
            if (mSource != clockMsg.getClockSource())
            {
                mSource = clockMsg.getClockSource();
                changed = true;
            }
            if (mServoState != clockMsg.getServoState())
            {
                mServoState = clockMsg.getServoState();
                changed = true;
            }
            if (mMuteState != clockMsg.getMuteState())
            {
                mMuteState = clockMsg.getMuteState();
                changed = true;
            }
            if (mWordClockState != clockMsg.getWordClockState())
            {
                mWordClockState = clockMsg.getWordClockState();
                changed = true;
            }
            if (mPreferred != clockMsg.isPreferred())
            {
                mPreferred = clockMsg.isPreferred();
                changed = true;
            }
            if (mIsPreferredLocked != clockMsg.isPreferredLocked())
            {
                mIsPreferredLocked = clockMsg.isPreferredLocked();
                changed = true;
            }
            if (mStratum != clockMsg.getStratum())
            {
                mStratum = clockMsg.getStratum();
                changed = true;
            }
            if (mDrift != clockMsg.getDrift())
            {
                mDrift = clockMsg.getDrift();
                changed = true;
            }
            if (mMaxDrift != clockMsg.getMaxDrift())
            {
                mMaxDrift = clockMsg.getMaxDrift();
                changed = true;
            }
            // A missing name is turned into _DFLT before the comparison, so a message without a
            // name is not a change when the stored name is already the default.
            String newSubdomainName = clockMsg.getSubdomainName();

            if (newSubdomainName == null)
            {
                newSubdomainName = "_DFLT";
            }

            if (!SafeEquals.safeEquals(mSubdomainName, newSubdomainName))
            {
                mSubdomainName = newSubdomainName;
                changed = true;
            }
            // For each UUID below, a non-null message value that differs is stored as a new Uuid
            // built from it, and a null message value clears the stored one. Both count as
            // changes.
            if (clockMsg.getUuid() != null)
            {
                if (mUuid == null || !mUuid.equals(clockMsg.getUuid()))
                {
                    mUuid = new Uuid(clockMsg.getUuid());
                    changed = true;
                }
            }
            else if (mUuid != null)
            {
                mUuid = null;
                changed = true;
            }
            if (clockMsg.getMasterUuid() != null)
            {
                if (mMasterUuid == null || !mMasterUuid.equals(clockMsg.getMasterUuid()))
                {
                    mMasterUuid = new Uuid(clockMsg.getMasterUuid());
                    changed = true;
                }
            }
            else if (mMasterUuid != null)
            {
                mMasterUuid = null;
                changed = true;
            }
            if (clockMsg.getGrandmasterUuid() != null)
            {
                if (mGrandmasterUuid == null || !mGrandmasterUuid.equals(clockMsg.getGrandmasterUuid()))
                {
                    mGrandmasterUuid = new Uuid(clockMsg.getGrandmasterUuid());
                    changed = true;
                }
            }
            else if (mGrandmasterUuid != null)
            {
                mGrandmasterUuid = null;
                changed = true;
            }

            // As with interfaces, a change in port count replaces the array and rebuilds every
            // Port from the message.
            if (mPorts == null || mPorts.length != clockMsg.numPorts())
            {
                mPorts = new Port[clockMsg.numPorts()];
                changed = true;
            }

            for (int i = 0; i < mPorts.length; i++)
            {
                PortStatus portMsg = clockMsg.portAtIndex(i);
                
                if (mPorts[i] == null)
                {
                    mPorts[i] = new Port();
                }

                // Only each port's state is tracked, so a changed state is the only per-port
                // change reported here.
                if (mPorts[i].mPortState != portMsg.getState())
                {
                    mPorts[i].mPortState = portMsg.getState();
                    changed = true;
                }
            }

            assert (mMasterUuid == null) == (mGrandmasterUuid == null);
            
            if (mUnicastDelayRequests != clockMsg.isUnicastDelayRequests())
            {
                mUnicastDelayRequests = clockMsg.isUnicastDelayRequests();
                changed = true;
            }

            // The message's extension list must not be null, because its size is read directly; an
            // empty list gives an empty array. A size change counts as a change on its own.
            List<PortStatusExt2> portsExt2 = clockMsg.getPortStatusesExt2();

            if (mPortsExt2 == null || mPortsExt2.length != portsExt2.size())
            {
                mPortsExt2 = new PortExt2[portsExt2.size()];
                changed = true;
            }

            for (int i = 0; i < mPortsExt2.length; i++)
            {
                PortStatusExt2 portMsg = portsExt2.get(i);
                
                if (mPortsExt2[i] == null)
                {
                    mPortsExt2[i] = new PortExt2();
                }

                // Each PortExt2 compares its own seven fields against the message entry at the
                // same position.
                if (mPortsExt2[i].update(portMsg))
                {
                    changed = true;
                }
            }

            // Same rules as the PortExt2 list, with each entry tracking only a network index.
            List<PortStatusExt3> portsExt3 = clockMsg.getPortStatusesExt3();

            if (mPortsExt3 == null || mPortsExt3.length != portsExt3.size())
            {
                mPortsExt3 = new PortExt3[portsExt3.size()];
                changed = true;
            }

            for (int i = 0; i < mPortsExt3.length; i++)
            {
                PortStatusExt3 portMsg = portsExt3.get(i);
                
                if (mPortsExt3[i] == null)
                {
                    mPortsExt3[i] = new PortExt3();
                }

                if (mPortsExt3[i].update(portMsg))
                {
                    changed = true;
                }
            }

            if (mV2DomainNumber != clockMsg.getV2DomainNumber())
            {
                mV2DomainNumber = clockMsg.getV2DomainNumber();
                changed = true;
            }
            
            return changed;
        }

        /**
         * Guppy clock monitoring carries only drift; every other field keeps its last Quavetor
         * value.
         */
        @Override
        protected boolean update(IGuppyMessage msg)
        {
            boolean changed = false;
            GuppyClockMonitoringMessage clockMsg = (GuppyClockMonitoringMessage)msg;

            if (mDrift != clockMsg.getDrift())
            {
                mDrift = clockMsg.getDrift();
                changed = true;
            }
            return changed;
        }

        /**
         * Copies the scalar fields and rebuilds the ports from the source's states. The own UUID
         * and subdomain name are rebuilt as new objects, the master and grandmaster UUIDs take the
         * source's objects, and a null source value keeps the current one.
         */
        @Override
        protected void copy(IComponent component)
        {
            IClock clock = (IClock)component;

            mCapabilities = clock.getCapabilities();
            mState = clock.getState();
            mSource = clock.getSource();
            mServoState = clock.getServoState();
            mMuteState = clock.getMuteFlags();
            mWordClockState = clock.getWordClockState();
            mPreferred = clock.isPreferred();
            mIsPreferredLocked = clock.isPreferredLocked();
            mStratum = clock.getStratum();
            mDrift = clock.getDrift();
            mMaxDrift = clock.getMaxDrift();
            mUnicastDelayRequests = clock.isUnicastDelayRequests();

            if (clock.getSubdomainName() != null)
            {
                mSubdomainName = new String(clock.getSubdomainName());
            }

            if (clock.getUuid() != null)
            {
                mUuid = new Uuid(clock.getUuid());
            }

            if (clock.getMasterUuid() != null)
            {
                mMasterUuid = clock.getMasterUuid();
            }

            if (clock.getGrandmasterUuid() != null)
            {
                mGrandmasterUuid = clock.getGrandmasterUuid();
            }

            if (clock.numPorts() > 0)
            {
                mPorts = new Port[clock.numPorts()];

                for (int i = 0; i < mPorts.length; i++)
                {
                    IPort port = clock.portAtIndex(i);
                    mPorts[i] = new Port();
                    mPorts[i].mPortState = port.getState();
                }
            }
        }

        @Override
        public String toString()
        {
            // State, source and servo state are used directly as indexes into the IPtpConstants
            // name tables, so they must lie within those tables when this is printed.
            return "capabilities=0x" + Integer.toHexString(mCapabilities) + 
                " state=" + IPtpConstants.CLOCK_STATE_NAMES[mState] + " source=" +
                IPtpConstants.CLOCK_SOURCE_NAMES[mSource] + " servoState=" + IPtpConstants.SERVO_STATE_NAMES[mServoState] +
                " preferred=" + mPreferred + " stratum=" + mStratum + " drift=" + mDrift +
                " maxDrift=" + mMaxDrift + " subdomainName=" + mSubdomainName +
                " Uuid=" + mUuid + " MasterUuid=" + mMasterUuid + " GrandmasterUuid=" + 
                mGrandmasterUuid + " ports=" + Arrays.toString(mPorts) +
                " UnicastDelayRequest=" + mUnicastDelayRequests +
                " isPreferredLocked=" + mIsPreferredLocked;
        }

        /**
         * Holds a single PTP port state per clock port, written by the enclosing Clock.
         */
        private class Port implements IPort
        {
            private int mPortState;

            @Override
            public int getState()
            {
                return mPortState;
            }

            @Override
            public String toString()
            {
                // Prints the state's name from PORT_STATE_NAMES rather than its number.
                return IPtpConstants.PORT_STATE_NAMES[mPortState];
            }
        }
        
        /**
         * Extended per-port status taken from PortStatusExt2. update compares each of its seven
         * fields and reports whether any differed.
         */
        private class PortExt2 implements IPortExt2
        {
            private int mPortId;
            private short mPtpVersion;
            private short mPathType;
            private short mLinkDown;
            private short mUserDisabled;
            private short mUdelayReq;
            private int mState;

            @Override
            public int getPortId()
            {
                return mPortId;
            }

            @Override
            public short getPtpVersion()
            {
                return mPtpVersion;
            }

            @Override
            public short getPathType()
            {
                return mPathType;
            }

            @Override
            public short getLinkDown()
            {
                return mLinkDown;
            }

            @Override
            public short getUserDisabled()
            {
                return mUserDisabled;
            }

            @Override
            public short getUdelayReq()
            {
                return mUdelayReq;
            }

            @Override
            public int getState()
            {
                return mState;
            }
            
            public boolean update(PortStatusExt2 portStatusExt2)
            {
                boolean changed = false;

                if (mPortId != portStatusExt2.getPortId())
                {
                    mPortId = portStatusExt2.getPortId();
                    changed = true;
                }
                if (mPtpVersion != portStatusExt2.getPtpVersion())
                {
                    mPtpVersion = portStatusExt2.getPtpVersion();
                    changed = true;
                }
                if (mPathType != portStatusExt2.getPathType())
                {
                    mPathType = portStatusExt2.getPathType();
                    changed = true;
                }
                if (mLinkDown != portStatusExt2.getLinkDown())
                {
                    mLinkDown = portStatusExt2.getLinkDown();
                    changed = true;
                }
                if (mUserDisabled != portStatusExt2.getUserDisabled())
                {
                    mUserDisabled = portStatusExt2.getUserDisabled();
                    changed = true;
                }
                if (mUdelayReq != portStatusExt2.getUdelayReq())
                {
                    mUdelayReq = portStatusExt2.getUdelayReq();
                    changed = true;
                }
                if (mState != portStatusExt2.getState())
                {
                    mState = portStatusExt2.getState();
                    changed = true;
                }
                
                return changed;
            }
        }

        /**
         * Holds only the network index a port belongs to, refreshed from PortStatusExt3.
         */
        private class PortExt3 implements IPortExt3
        {
            private int mNetworkIndex;
            
            @Override
            public int getNetworkIndex()
            {
                return mNetworkIndex;
            }
            
            public boolean update(PortStatusExt3 portStatusExt3)
            {
                boolean changed = false;

                if (mNetworkIndex != portStatusExt3.getNetworkIndex())
                {
                    mNetworkIndex = portStatusExt3.getNetworkIndex();
                    changed = true;
                }
                
                return changed;
            }
        }
    }

    /**
     * Used by slots 3 and 11, and by SampleRatePullup in slot 7. It holds an update mode, current
     * and reboot values, a list of allowed values and a flags word.
     */
    class Uint32 extends Component implements IUint32
    {
        /**
         * Always 0, 1 or 2: message modes 1 and 2 are kept as they are, and any other mode is
         * stored as 0.
         */
        private int mUpdateMode;
        private long mCurrent;
        private long mReboot;
        private long[] mAvailable;
        private int mFlags;

        public Uint32(int index)
        {
            super(index);
        }

        @Override
        public int getUpdateMode()
        {
            return mUpdateMode;
        }

        @Override
        public long getCurrent()
        {
            return mCurrent;
        }

        @Override
        public long getReboot()
        {
            // In slot 3 a reboot value of 0 falls back to the current value: current 7 with reboot
            // 0 gives 7, while reboot 5 gives 5. In other slots 0 is returned as it is.
            if (getComponentIndex() == 3 && 
                mReboot == 0)
            {
                return mCurrent;
            }
            else
            {
                return mReboot;
            }
        }

        @Override
        public int numAvailable()
        {
            return mAvailable != null ? mAvailable.length : 0;
        }

        @Override
        public long availableAtIndex(int index)
        {
            // Throws before the first update, while the array is still null.
            return mAvailable[index];
        }

        @Override
        public boolean hasAvailable(long value)
        {
            // A linear scan, which returns false when no allowed values are known.
            for (int i = 0; i < numAvailable(); i++)
            {
                if (mAvailable[i] == value)
                {
                    return true;
                }
            }
            return false;
        }
        
        @Override
        public int getFlags()
        {
            return mFlags;
        }

        @Override
        protected boolean update(IQuavetorMessage msg)
        {
            boolean changed = false;

            Uint32Status uint32Msg = (Uint32Status)msg;

            // Modes 1 and 2 are kept as they are and any other value collapses to 0, so an unknown
            // mode that replaces a stored 0 is not a change.
            switch (uint32Msg.getMode())
            {
            case 1:
                if (mUpdateMode != 1)
                {
                    mUpdateMode = 1;
                    changed = true;
                }
                break;

            case 2:
                if (mUpdateMode != 2)
                {
                    mUpdateMode = 2;
                    changed = true;
                }
                break;

            default:
                if (mUpdateMode != 0)
                {
                    mUpdateMode = 0;
                    changed = true;
                }
                break;
            }
            if (mCurrent != uint32Msg.getCurrentValue())
            {
                mCurrent = uint32Msg.getCurrentValue();
                changed = true;
            }
            if (mReboot != uint32Msg.getRebootValue())
            {
                mReboot = uint32Msg.getRebootValue();
                changed = true;
            }
            if (mFlags != uint32Msg.getFlags())
            {
                mFlags = uint32Msg.getFlags();
                changed = true;
            }
            // A change in count replaces the array with zeros, and the loop below then writes the
            // message's values. With an equal count, only the entries that differ are rewritten.
            if (mAvailable == null || mAvailable.length != uint32Msg.numAvailableValues())
            {
                mAvailable = new long[uint32Msg.numAvailableValues()];
                changed = true;
            }
            for (int i = 0; i < mAvailable.length; i++)
            {
                if (mAvailable[i] != uint32Msg.availableValuesAtIndex(i))
                {
                    mAvailable[i] = uint32Msg.availableValuesAtIndex(i);
                    changed = true;
                }
            }

            return changed;
        }

        @Override
        protected void copy(IComponent component)
        {
            // Casts to the concrete Uint32, so the source must be this class. Because getReboot is
            // read through the getter, copying slot 3 with a reboot value of 0 stores the current
            // value as the reboot value. A source with no allowed values keeps the existing array.
            Uint32 uint32 = (Uint32)component;

            mUpdateMode = uint32.getUpdateMode();
            mCurrent = uint32.getCurrent();
            mReboot = uint32.getReboot();

            if (uint32.numAvailable() > 0)
            {
                mAvailable = new long[uint32.numAvailable()];

                for (int i = 0; i < mAvailable.length; i++)
                {
                    mAvailable[i] = uint32.availableAtIndex(i);
                }
            }

            mFlags = uint32.getFlags();
        }

        @Override
        public String toString()
        {
            // Prints the raw stored reboot value, not the slot 3 fallback that getReboot gives.
            return "mode=" + getUpdateMode() + " current=" + mCurrent + 
                " reboot=" + mReboot + " available=" + Arrays.toString(mAvailable);
        }
    }

    /**
     * Slot 7, fed by Quavetor type 132: the Uint32 fields plus a subdomain name.
     */
    public class SampleRatePullup extends Uint32 implements ISampleRatePullup
    {
        private String mSubdomainName;

        public SampleRatePullup(int index)
        {
            super(index);
        }

        @Override
        public String getSubdomainName()
        {
            return mSubdomainName;
        }

        @Override
        protected boolean update(IQuavetorMessage msg)
        {
            boolean changed = false;

            // The same message is later passed to Uint32.update, which casts it to Uint32Status,
            // so the pullup status has to be readable as both classes.
            SampleRatePullupStatus sampleRateMsg = (SampleRatePullupStatus)msg;

            if (!SafeEquals.safeEquals(mSubdomainName, sampleRateMsg.getSubdomainName()))
            {
                mSubdomainName = sampleRateMsg.getSubdomainName();
                changed = true;
            }
            
            // The subdomain name is compared first and then the shared Uint32 fields; a difference
            // in either reports a change.
            if (super.update(msg))
            {
                changed = true;
            }

            return changed;
        }

        @Override
        protected void copy(IComponent component)
        {
            // Runs the Uint32 copy first and then copies the name. The source must be a
            // SampleRatePullup for the cast below.
            super.copy(component);

            SampleRatePullup sampleRatePullup = (SampleRatePullup)component;

            if (sampleRatePullup.getSubdomainName() != null)
            {
                mSubdomainName = new String(sampleRatePullup.getSubdomainName());
            }
        }

        @Override
        public String toString()
        {
            return super.toString() + " subdomain=" + mSubdomainName;
        }
    }

    /**
     * Slot 19, fed by Quavetor type 4107. It holds the parameters a codec offers, plus the value
     * list and current parameter derived from them.
     */
    public class Codec extends Component implements ICodec
    {
        private short mNumOfParams;
        private short mNumOfParamValues;
        private CodecStatusParams[] mParamsArr;
        private CodecStatusValues[] mValuesArr;
        /**
         * Set by update to a parameter object from the message; after a full update it is the last
         * parameter in the message's list.
         */
        private CodecStatusParams mCurrentParams;

        public Codec()
        {
            super(19);
        }

        /**
         * The codec messages carry each value as a byte; null stays null.
         */
        private CodecStatusValues[] toValues(byte[] bytes)
        {
            if (bytes == null)
                return null;
            CodecStatusValues[] values = new CodecStatusValues[bytes.length];
            for (int i = 0; i < bytes.length; i++)
                values[i] = new CodecStatusValues(bytes[i]);
            return values;
        }

        @Override
        public short getNumOfParams()
        {
            return mNumOfParams;
        }

        @Override
        public CodecStatusParams getParamAtIndex(int paramIndex)
        {
            // Throws before the first update, while the array is still null.
            return mParamsArr[paramIndex];
        }

        @Override
        public short getNumOfParamValues()
        {
            return mNumOfParamValues;
        }

        @Override
        public CodecStatusValues getParamValueAtIndex(int valIndex)
        {
            return mValuesArr[valIndex];
        }
        
        @Override
        public CodecStatusValues[] getParamValuesArr()
        {
            // Builds a new array on every call from the current parameter's bytes. It throws if no
            // update or copy has set a current parameter.
            return toValues(mCurrentParams.getValueArray());
        }

        @Override
        public CodecStatusParams getCurrentParam()
        {
            return mCurrentParams;
        }

        @Override
        public byte getParamType()
        {
            return mCurrentParams.getParamType();
        }

        @Override
        public byte getParamMode()
        {
            return mCurrentParams.getMode();
        }

        @Override
        protected boolean update(IQuavetorMessage msg)
        {            

            boolean changed = false;
            CodecStatus codecMsg = (CodecStatus)msg;

            // Stored without a comparison. The change flag comes only from the loop below, so a
            // message with zero parameters reports no change.
            mNumOfParams = (short)codecMsg.getNumOfParams();
                        
            for (int p = 0; p < mNumOfParams; p++)
            {
                CodecStatusParams paramMsg = codecMsg.getAvailableParamAtIndex(p);
                
                // Compared by reference, so a new message object with equal contents still counts
                // as a change. After the loop the current parameter is the last one in the
                // message.
                if (mCurrentParams != paramMsg)
                {
                    mCurrentParams = paramMsg;
                    changed = true;
                }
            
                // Tested on every pass, but since mNumOfParams is fixed during the loop it can
                // only reallocate on the first pass.
                if (mParamsArr == null || mParamsArr.length != mNumOfParams)
                {
                    mParamsArr = new CodecStatusParams[mNumOfParams];
                    changed = true;
                }

                if (mParamsArr[p] != paramMsg)
                {
                    mParamsArr[p] = paramMsg;
                    changed = true;
                }

                // The value count and value array are overwritten for each parameter, so after the
                // loop they describe the last one. A parameter with no values sets the count to 0
                // but keeps the previous value array.
                mNumOfParamValues = (short)paramMsg.getNumOfParamValues();

                if (mNumOfParamValues > 0)
                {
                    mValuesArr = toValues(paramMsg.getValueArray());
                }

            }
        
            return changed;
        }

        @Override
        protected void copy(IComponent component)
        {
            // Takes the source's parameter objects by reference and rebuilds the value array from
            // each parameter in turn, so it ends with the last parameter's values, while the value
            // count is taken from the source's getNumOfParamValues.
            ICodec codec = (ICodec)component;   

            mNumOfParams = codec.getNumOfParams();
            mNumOfParamValues = codec.getNumOfParamValues();

            for (int p = 0; p < mNumOfParams; p++)
            {
                mCurrentParams = codec.getParamAtIndex(p);

                if (mParamsArr == null || mParamsArr.length != mNumOfParams)
                {
                    mParamsArr = new CodecStatusParams[mNumOfParams];
                }
                mParamsArr[p] = mCurrentParams;

                mValuesArr = toValues(mCurrentParams.getValueArray());
            }
          
        }
   
    }
 
    /**
     * Slot 4. Fed by Quavetor interface statistics and by Guppy monitoring; both sources share one
     * entry array and one baseline per entry.
     */
    public class InterfaceStatistics extends Component implements IInterfaceStatistics
    {
        /**
         * One entry per interface, holding utilisation, raw error counters and per-entry
         * baselines. The array and its entries persist across messages, which is how baselines
         * survive.
         */
        private Interface[] mInterfaces;

        public InterfaceStatistics()
        {
            super(4);
        }

        @Override
        public int numInterfaces()
        {
            return mInterfaces != null ? mInterfaces.length : 0;
        }

        @Override
        public IInterface interfaceAtIndex(int index)
        {
            return mInterfaces[index];
        }

        @Override
        protected boolean update(IQuavetorMessage msg)
        {
            boolean changed = false;

            IfStatsStatus infStatsMsg = (IfStatsStatus)msg;

            // A change in count drops every entry, and with it every baseline taken so far.
            if (mInterfaces == null || mInterfaces.length != infStatsMsg.numIfStats())
            {
                mInterfaces = new Interface[infStatsMsg.numIfStats()];
                changed = true;
            }

            for (int i = 0; i < mInterfaces.length; i++)
            {
                IfStats ifStats = infStatsMsg.ifStatsAtIndex(i);

                if (mInterfaces[i] == null)
                {
                    mInterfaces[i] = new Interface();
                    changed = true;
                }

                // The model flag is copied into each entry before the counters are checked, so the
                // relative-mode check below sees the latest setting.
                mInterfaces[i].mStartWithRelativeValues = mStartWithRelativeValues;
                if (mInterfaces[i].mTxUtilisation != ifStats.getTxUtilisation())
                {
                    mInterfaces[i].mTxUtilisation =  ifStats.getTxUtilisation();
                    changed = true;
                }
                
                if (mInterfaces[i].mRxUtilisation != ifStats.getRxUtilisation())
                {
                    mInterfaces[i].mRxUtilisation =  ifStats.getRxUtilisation();
                    changed = true;
                }
                
                if (mInterfaces[i].mTxErrors != ifStats.getTxErrors())
                {
                    mInterfaces[i].mTxErrors = ifStats.getTxErrors();
                    changed = true;
                }
                if (mInterfaces[i].mRxErrors != ifStats.getRxErrors())
                {
                    mInterfaces[i].mRxErrors = ifStats.getRxErrors();
                    changed = true;
                }
                
                // Reset error counts if user has selected relative mode
                if (mInterfaces[i].mStartWithRelativeValues && !mInterfaces[i].mStartedWithRelativeValues)
                {
                    // The baseline is taken after the new raw counters are stored, so the first
                    // relative reading is 0. For example, a raw tx count of 120 when the mode is
                    // switched on gives a baseline of 120, and a later raw 125 reads as 5.
                    mInterfaces[i].resetTxErrors();
                    mInterfaces[i].resetRxErrors();
                    // Marking the entry stops later messages from taking a new baseline while
                    // relative mode stays on.
                    mInterfaces[i].mStartedWithRelativeValues = true;
                }
                
                // Check if we've reset the error counts and the counters have come back around to zero again
                if (mInterfaces[i].mStartTxErrors > mInterfaces[i].mTxErrors)
                {
                    // Lowering the baseline to the new raw value keeps the reported count from
                    // going negative. For example, a baseline of 120 with a raw count that drops
                    // to 3 moves the baseline to 3 and reports 0.
                    mInterfaces[i].mStartTxErrors = mInterfaces[i].mTxErrors;
                    changed = true;
                }
                
                if (mInterfaces[i].mStartRxErrors > mInterfaces[i].mRxErrors)
                {
                    mInterfaces[i].mStartRxErrors = mInterfaces[i].mRxErrors;
                    changed = true;
                }
            }

            return changed;
        }

        /**
         * Performs the same steps as the Quavetor path, and the two have to stay in step because
         * they share the entries and baselines.
         */
        @Override
        protected boolean update(IGuppyMessage msg)
        {
            boolean changed = false;

            GuppyIfstatsMonitoringMessage infStatsMsg = (GuppyIfstatsMonitoringMessage)msg;

            // A Guppy message whose interface count differs from the last Quavetor one replaces
            // the array, which drops the baselines taken from either source.
            if (mInterfaces == null || mInterfaces.length != infStatsMsg.numInterfaces())
            {
                mInterfaces = new Interface[infStatsMsg.numInterfaces()];
                changed = true;
            }

            for (int i = 0; i < mInterfaces.length; i++)
            {
                GuppyInterfaceStatistics interfaceStats = infStatsMsg.interfactStatisticsAtIndex(i);

                if (mInterfaces[i] == null)
                {
                    mInterfaces[i] = new Interface();
                    changed = true;
                }

                mInterfaces[i].mStartWithRelativeValues = mStartWithRelativeValues;
                if (mInterfaces[i].mTxUtilisation != interfaceStats.getTxUtilisation())
                {
                    mInterfaces[i].mTxUtilisation = interfaceStats.getTxUtilisation();
                    changed = true;
                }
                if (mInterfaces[i].mRxUtilisation != interfaceStats.getRxUtilisation())
                {
                    mInterfaces[i].mRxUtilisation = interfaceStats.getRxUtilisation();
                    changed = true;
                }
                if (mInterfaces[i].mTxErrors != interfaceStats.getTxErrors())
                {
                    mInterfaces[i].mTxErrors = interfaceStats.getTxErrors();
                    changed = true;
                }
                if (mInterfaces[i].mRxErrors != interfaceStats.getRxErrors())
                {
                    mInterfaces[i].mRxErrors = interfaceStats.getRxErrors();
                    changed = true;
                }

                // Reset error counts if user has selected relative mode
                if (mInterfaces[i].mStartWithRelativeValues && !mInterfaces[i].mStartedWithRelativeValues)
                {
                    // The same once-per-entry baseline rule as the Quavetor path, using the flag
                    // the model held when this message arrived.
                    mInterfaces[i].resetTxErrors();
                    mInterfaces[i].resetRxErrors();
                    mInterfaces[i].mStartedWithRelativeValues = true;
                }
                
                // Check if we've reset the error counts and the counters have come back around to zero again
                if (mInterfaces[i].mStartTxErrors > mInterfaces[i].mTxErrors)
                {
                    // Same rule as the Quavetor path for a raw counter that falls below its
                    // baseline.
                    mInterfaces[i].mStartTxErrors = mInterfaces[i].mTxErrors;
                    changed = true;
                }
                
                if (mInterfaces[i].mStartRxErrors > mInterfaces[i].mRxErrors)
                {
                    mInterfaces[i].mStartRxErrors = mInterfaces[i].mRxErrors;
                    changed = true;
                }

            }

            return changed;
        }
        
        /**
         * The error getters report the raw counter minus the baseline; utilisation is returned
         * raw.
         */
        public class Interface implements IInterface
        {
            private long mTxUtilisation;
            private long mRxUtilisation;
            private long mTxErrors;
            private long mRxErrors;

            // Keeping track of being asked to count errors relative to current value
            private long mStartTxErrors = 0;
            /**
             * Both baselines start at 0, so until one is taken the getters return the raw
             * counters.
             */
            private long mStartRxErrors = 0;
            /**
             * A copy of the model flag, refreshed by every update from either source.
             */
            private boolean mStartWithRelativeValues = false;
            /**
             * Set once the first baseline is taken and never cleared, so switching relative mode
             * off and on again does not take a new baseline through update.
             */
            private boolean mStartedWithRelativeValues = false;
            
            @Override
            public long getTxUtilisation()
            {
                return mTxUtilisation;
            }

            @Override
            public long getRxUtilisation()
            {
                return mRxUtilisation;
            }

            @Override
            public long getTxErrors()
            {
                // Without a baseline this is the raw counter; with one it is the number of errors
                // counted since the baseline was taken.
                return mTxErrors - mStartTxErrors;
            }

            @Override
            public long getRxErrors()
            {
                return mRxErrors - mStartRxErrors;
            }
            
            @Override 
            public void resetRxErrors()
            {
                // Also reachable from outside through IInterface: it makes the current raw count
                // the new zero point for later readings, until the raw count drops below it.
                if (mStartRxErrors != mRxErrors)
                {
                    mStartRxErrors = mRxErrors;
                }
            }
            
            @Override 
            public void resetTxErrors()
            {
                if (mStartTxErrors != mTxErrors)
                {
                    mStartTxErrors = mTxErrors;
                }
            }
        }


        /**
         * Copying a model leaves this component's entries and baselines as they were.
         */
        @Override
        protected void copy(IComponent component)
        {}
    }

    /**
     * Slot 5, fed by Quavetor type 160. Its four board fields are compared one by one.
     */
    public class EdkBoard extends Component implements IEdkBoard
    {
        private int mModel;
        private int mOutputPadding;
        private int mDigitalInput;
        private boolean mSrcSynchronous;

        public EdkBoard()
        {
            super(5);
        }

        @Override
        public int getModel()
        {
            return mModel;
        }

        @Override
        public int getOutputPadding()
        {
            return mOutputPadding;
        }

        @Override
        public int getDigitalInput()
        {
            return mDigitalInput;
        }

        @Override
        public boolean isSrcSynchronous()
        {
            return mSrcSynchronous;
        }

        @Override
        protected boolean update(IQuavetorMessage msg)
        {
            boolean changed = false;

            // The cast assumes that type 160 messages are EdkBoardStatus.
            EdkBoardStatus edkBoardMsg = (EdkBoardStatus)msg;

            if (mModel != edkBoardMsg.getModel())
            {
                mModel = edkBoardMsg.getModel();
                changed = true;
            }
            if (mOutputPadding != edkBoardMsg.getOutputPadding())
            {
                mOutputPadding = edkBoardMsg.getOutputPadding();
                changed = true;
            }
            if (mDigitalInput != edkBoardMsg.getDigitalInput())
            {
                mDigitalInput = edkBoardMsg.getDigitalInput();
                changed = true;
            }
            if (mSrcSynchronous != edkBoardMsg.isSrcSynchronous())
            {
                mSrcSynchronous = edkBoardMsg.isSrcSynchronous();
                changed = true;
            }

            return changed;
        }

        /**
         * Copying a model leaves this board's fields as they were.
         */
        @Override
        protected void copy(IComponent component)
        {}
    }

    /**
     * Slot 8, fed by Quavetor type 192. It holds manufacturer and model identity, versions, serial
     * number and a 64-bit capabilities word.
     */
    class ManufacturerVersions extends Component implements IManufacturerVersions
    {
        private Id64 mManufacturerId;
        private String mManufacturerName;
        private Id64 mModelId;
        private String mModelName;
        private Version mModelVersion;
        private Version mSoftwareVersion;
        private Version mFirmwareVersion;
        private Id64 mSerialNumber;
        private long mCapabilities;
        private String mModelVersionFriendlyString;

        public ManufacturerVersions()
        {
            super(8);
        }

        @Override
        public Id64 getManufacturerId()
        {
            return mManufacturerId;
        }

        @Override
        public String getManufacturerName()
        {
            return mManufacturerName;
        }

        @Override
        public Id64 getModelId()
        {
            return mModelId;
        }

        @Override
        public String getModelName()
        {
            return mModelName;
        }

        @Override
        public Version getModelVersion()
        {
            return mModelVersion;
        }

        @Override
        public String getModelVersionFriendlyString()
        {
            return mModelVersionFriendlyString;
        }

        @Override
        public Version getSoftwareVersion()
        {
            return mSoftwareVersion;
        }

        @Override
        public Version getFirmwareVersion()
        {
            return mFirmwareVersion;
        }

        @Override
        public Id64 getSerialNumber()
        {
            return mSerialNumber;
        }

        @Override
        public long getCapabilities()
        {
            return mCapabilities;
        }

        @Override
        protected boolean update(IQuavetorMessage msg)
        {
            boolean changed = false;

            ManufacturerVersionsStatus mfrVersionsMsg = (ManufacturerVersionsStatus)msg;

            // Each id is built with Id64.create from the raw message value and compared with
            // SafeEquals, so a repeated id is not a change.
            Id64 asId64 = Id64.create(mfrVersionsMsg.getManufacturerId());
            if (!SafeEquals.safeEquals(mManufacturerId, asId64))
            {
                mManufacturerId = asId64;
                changed = true;
            }
            if (!SafeEquals.safeEquals(mManufacturerName, mfrVersionsMsg.getManufacturerName()))
            {
                mManufacturerName = mfrVersionsMsg.getManufacturerName();
                changed = true;
            }
            asId64 = Id64.create(mfrVersionsMsg.getModelId());
            if (!SafeEquals.safeEquals(mModelId, asId64))
            {
                mModelId = asId64;
                changed = true;
            }
            if (!SafeEquals.safeEquals(mModelName, mfrVersionsMsg.getModelName()))
            {
                mModelName = mfrVersionsMsg.getModelName();
                changed = true;
            }
            if (!SafeEquals.safeEquals(mModelVersion, mfrVersionsMsg.getModelVersion()))
            {
                mModelVersion = mfrVersionsMsg.getModelVersion();
                changed = true;
            }
            // The message's model version string is stored under the friendly-string field and
            // returned by getModelVersionFriendlyString.
            if (!SafeEquals.safeEquals(mModelVersionFriendlyString, mfrVersionsMsg.getModelVersionString()))
            {
                mModelVersionFriendlyString = mfrVersionsMsg.getModelVersionString();
                changed = true;
            }
            if (!SafeEquals.safeEquals(mSoftwareVersion, mfrVersionsMsg.getSoftwareVersion()))
            {
                mSoftwareVersion = mfrVersionsMsg.getSoftwareVersion();
                changed = true;
            }
            if (!SafeEquals.safeEquals(mFirmwareVersion, mfrVersionsMsg.getFirmwareVersion()))
            {
                mFirmwareVersion = mfrVersionsMsg.getFirmwareVersion();
                changed = true;
            }
            asId64 = Id64.create(mfrVersionsMsg.getSerialNumber());
            if (!SafeEquals.safeEquals(mSerialNumber, asId64))
            {
                mSerialNumber = asId64;
                changed = true;
            }
            if (mCapabilities != mfrVersionsMsg.getCapabilities())
            {
                mCapabilities = mfrVersionsMsg.getCapabilities();
                changed = true;
            }

            return changed;
        }

        /**
         * Rebuilds ids, versions and strings as new objects. A null source field leaves the
         * current value in place rather than clearing it.
         */
        @Override
        protected void copy(IComponent component)
        {
            IManufacturerVersions versions = (IManufacturerVersions)component;

            if (versions.getManufacturerId() != null)
            {
                mManufacturerId = new Id64(versions.getManufacturerId());
            }
            if (versions.getManufacturerName() != null)
            {
                mManufacturerName = new String(versions.getManufacturerName());
            }
            if (versions.getModelId() != null)
            {
                mModelId = new Id64(versions.getModelId());
            }
            if (versions.getModelName() != null)
            {
                mModelName = new String(versions.getModelName());
            }
            if (versions.getModelVersion() != null)
            {
                mModelVersion = new Version(versions.getModelVersion());
            }
            if (versions.getSoftwareVersion() != null)
            {
                mSoftwareVersion = new Version(versions.getSoftwareVersion());
            }
            if (versions.getFirmwareVersion() != null)
            {
                mFirmwareVersion = new Version(versions.getFirmwareVersion());
            }
            if (versions.getSerialNumber() != null)
            {
                mSerialNumber = new Id64(versions.getSerialNumber());
            }

            mCapabilities = versions.getCapabilities();

            if (versions.getModelVersionFriendlyString() != null)
            {
                mModelVersionFriendlyString = new String(versions.getModelVersionFriendlyString());
            }
        }

        @Override
        public String toString()
        {
            // Capabilities are printed as a 64-bit hex value, unlike the 32-bit words in Versions.
            return "manufacturerId=" + mManufacturerId + " manufacturerName=\"" + mManufacturerName + "\"" + 
                " modelId=" + mModelId + " modelName=\"" + mModelName + "\"" + 
                " modelVersionString=\"" + mModelVersionFriendlyString + "\"" + 
                " modelVersion=" + mModelVersion + " firmwareVersion=" + mFirmwareVersion + " softwareVersion=" + mSoftwareVersion + 
                " serialNumber=" + mSerialNumber + " capabilities=0x" + Long.toHexString(mCapabilities);
        }

    }

    /**
     * Slot 9, fed by Quavetor type 20. It holds the current and reboot VLAN ids, a ports mask, the
     * VLAN limit, and one Config per VLAN configuration, each with mMaxVlans port masks.
     */
    class SwitchVlan extends Component implements ISwitchVlan
    {
        private int mCurrentId;
        private int mRebootId;
        private long mPortsMask;
        private int mMaxVlans;
        private Config[] mConfigs;

        public SwitchVlan()
        {
            super(9);
        }

        @Override
        public int getCurrentId()
        {
            return mCurrentId;
        }

        @Override
        public int getRebootId()
        {
            return mRebootId;
        }

        @Override
        public long getPortsMask()
        {
            return mPortsMask;
        }

        @Override
        public int getMaxVlans()
        {
            return mMaxVlans;
        }

        @Override
        public int numConfigs()
        {
            return mConfigs != null ? mConfigs.length : 0;
        }

        @Override
        public IConfig configAtIndex(int index)
        {
            return mConfigs[index];
        }

        @Override
        public IConfig configWithId(int id)
        {
            // A linear search that returns the first config with the id, or null when none has it.
            // mConfigs must already have been filled by an update or copy.
            for (int j = 0; j < mConfigs.length; j++)
            {
                if (mConfigs[j].mId == id)
                {
                    return mConfigs[j];
                }
            }

            return null;
        }

        @Override
        public boolean update(IQuavetorMessage msg)
        {
            SwitchVlanStatus switchVlanStatusMsg = (SwitchVlanStatus)msg;

            boolean changed = false;

            if (mCurrentId != switchVlanStatusMsg.getCurrentId())
            {
                mCurrentId = switchVlanStatusMsg.getCurrentId();
                changed = true;
            }
            if (mRebootId != switchVlanStatusMsg.getRebootId())
            {
                mRebootId = switchVlanStatusMsg.getRebootId();
                changed = true;
            }
            if (mPortsMask != switchVlanStatusMsg.getPortsMask())
            {
                mPortsMask = switchVlanStatusMsg.getPortsMask();
                changed = true;
            }
            // mMaxVlans is updated before the configs, so each Config sizes its port mask array
            // from the new value.
            if (mMaxVlans != switchVlanStatusMsg.getMaxVlans())
            {
                mMaxVlans = switchVlanStatusMsg.getMaxVlans();
                changed = true;
            }

            if (numConfigs() != switchVlanStatusMsg.numConfigs())
            {
                mConfigs = new Config[switchVlanStatusMsg.numConfigs()];
                changed = true;
            }

            for (int c = 0; c < mConfigs.length; c++)
            {
                if (mConfigs[c] == null)
                {
                    mConfigs[c] = new Config();
                    changed = true;
                }

                // Each Config compares its id, name and port masks with the message config at the
                // same position.
                if (mConfigs[c].update(switchVlanStatusMsg.configAtIndex(c)))
                {
                    changed = true;
                }
            }

            return changed;
        }
        
        @Override
        protected void copy(IComponent component)
        {
            ISwitchVlan switchVlan = (ISwitchVlan)component;
      
            mCurrentId = switchVlan.getCurrentId();
            mRebootId  = switchVlan.getRebootId();
            mPortsMask = switchVlan.getPortsMask();
            mMaxVlans  = switchVlan.getMaxVlans();

            if (switchVlan.numConfigs() > 0)
            {
                mConfigs = new Config[switchVlan.numConfigs()];

                for (int i = 0; i < mConfigs.length; i++)
                {
                    IConfig config = switchVlan.configAtIndex(i);
                    mConfigs[i] = new Config();
                    
                    mConfigs[i].mId = config.getId();
              
                    if (config.getName() != null)
                    {
                        mConfigs[i].mName = new String(config.getName());
                    }
              
                    // The port mask array is sized from the mMaxVlans just copied, and that many
                    // entries are read from the source config.
                    mConfigs[i].mPortMasks = new long[mMaxVlans];
                    for (int j = 0; j < mMaxVlans; j++)
                    {
                        mConfigs[i].mPortMasks[j] = config.getPortMask(j);
                    }
                 }
            }

        }
        
        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("currentId=" + mCurrentId + " rebootId=" + mRebootId + " portsMask=" + Long.toHexString(mPortsMask) +
                " maxVlans=" + mMaxVlans + " configs=[");

            if (mConfigs != null)
            {
                for (int i = 0; i < mConfigs.length; i++)
                {
                    if (i > 0)
                    {
                        sb.append(",");
                    }
                    sb.append(mConfigs[i].toString());
                }
            }

            sb.append("]");

            return sb.toString();
        }

        /**
         * An inner class of SwitchVlan, so the length of its port mask array follows the enclosing
         * mMaxVlans.
         */
        class Config implements IConfig
        {
            private int mId;
            private String mName;
            private long[] mPortMasks;

            public Config()
            {
            }

            @Override
            public int getId()
            {
                return mId;
            }

            @Override
            public String getName()
            {
                return mName;
            }

            @Override
            public long getPortMask(int index)
            {
                return mPortMasks[index];
            }
            
            private boolean update(SwitchVlanConfig configMsg)
            {
                boolean changed = false;

                if (mId != configMsg.getId())
                {
                    mId = configMsg.getId();
                    changed = true;
                }
                if (!SafeEquals.safeEquals(mName, configMsg.getName()))
                {
                    mName = configMsg.getName();
                    changed = true;
                }

                // A change in mMaxVlans resizes this array and counts as a change before any entry
                // is compared. For example, going from 2 to 4 VLANs gives a zeroed array of 4,
                // which is then filled from portMaskAtIndex 0 to 3.
                if (mPortMasks == null || 
                    mPortMasks.length != mMaxVlans)
                {
                    mPortMasks = new long[mMaxVlans];
                    changed = true;
                }

                for (int i = 0; i < mPortMasks.length; i++)
                {
                    if (mPortMasks[i] != configMsg.portMaskAtIndex(i))
                    {
                        mPortMasks[i] = configMsg.portMaskAtIndex(i);
                        changed = true;
                    }
                }

                return changed;
            }

            @Override
            public String toString()
            {
                StringBuffer sb = new StringBuffer();
                sb.append("id=" + mId + " name=" + mName + " ports=[");
                // Prints mMaxVlans masks, which equals the array length after an update or copy.
                for (int i = 0; i < mMaxVlans; i++)
                {
                    if (i > 0)
                    {
                        sb.append(",");
                    }
                    sb.append(Long.toHexString(mPortMasks[i]));
                }
                sb.append("]");

                return sb.toString();
            }
        }
    }

    /**
     * Slot 10, fed by Quavetor type 4096.
     */
    public class HaRemote extends Component implements IHaRemote
    {
        private int mSupportedBridgeModes;
        private int mBridgeMode;

        public HaRemote()
        {
            super(10);
        }

        @Override
        public int getSupportedBridgeModes()
        {
            return mSupportedBridgeModes;
        }

        @Override
        public int getBridgeMode()
        {
            return mBridgeMode;
        }

        @Override
        public boolean hasBridgeMode(int bridgeMode)
        {
            // Each bridge mode is a bit position in the supported mask. For example, a mask of 0x5
            // reports modes 0 and 2 as supported and mode 1 as not.
            return (mSupportedBridgeModes & (1 << bridgeMode)) > 0;
        }

        @Override
        protected boolean update(IQuavetorMessage msg)
        {
            boolean changed = false;

            HaRemoteStatus haRemoteMsg = (HaRemoteStatus)msg;

            if (mSupportedBridgeModes != haRemoteMsg.getSupportedBridgeModes())
            {
                mSupportedBridgeModes = haRemoteMsg.getSupportedBridgeModes();
                changed = true;
            }

            if (mBridgeMode != haRemoteMsg.getBridgeMode())
            {
                mBridgeMode = haRemoteMsg.getBridgeMode();
                changed = true;
            }

            return changed;
        }

        @Override
        protected void copy(IComponent component)
        {
            IHaRemote haRemote = (IHaRemote)component;

            mSupportedBridgeModes = haRemote.getSupportedBridgeModes();

            mBridgeMode = haRemote.getBridgeMode();
        }

        @Override
        public String toString()
        {
            // The current bridge mode is used directly as an index into
            // HAREMOTE_BRIDGE_MODE_NAMES, so it must lie within that table.
            return "supportedBridgeModes=0x" + Integer.toHexString(mSupportedBridgeModes) + "=(" + 
                StringUtils.printBitsetNames(mSupportedBridgeModes, 
                    IQuavetorMessageConstants.HAREMOTE_BRIDGE_MODE_NAMES) + 
                ") bridgeMode=" + IQuavetorMessageConstants.HAREMOTE_BRIDGE_MODE_NAMES[mBridgeMode];
        }
    }

    /**
     * Slot 12, fed by Quavetor type 120.
     */
    public class ClearConfig extends Component implements IClearConfig
    {
        /**
         * A bit set of supported modes, refreshed from each type 120 message.
         */
        private int mSupportedModes;
        private int mExecutedModes;

        public ClearConfig()
        {
            super(12);
        }

        @Override
        public int getSupportedModes()
        {
            return mSupportedModes;
        }

        @Override
        public int getExecutedModes()
        {
            return mExecutedModes;
        }

        @Override
        protected boolean update(IQuavetorMessage msg)
        {
            boolean changed = false;

            ClearConfigStatus clearConfigMsg = (ClearConfigStatus)msg;

            // Only the supported modes are read from the message.
            if (mSupportedModes != clearConfigMsg.getSupportedModes())
            {
                mSupportedModes = clearConfigMsg.getSupportedModes();
                changed = true;
            }

            return changed;
        }

        @Override
        protected void copy(IComponent component)
        {}
    }

    /**
     * Slot 14, fed by Quavetor type 4103. Both flags start false until the first message.
     */
    public class AES67ConfigStatus extends Component implements IAES67ConfigStatus
    {
        private boolean mAES67isEnabled = false;
        private boolean mAES67isEnabledOnReboot = false;

        public AES67ConfigStatus()
        {
            super(14);
        }

        @Override
        public boolean isEnabled()
        {
            return mAES67isEnabled;
        }

        @Override
        public boolean isEnabledOnReboot() 
        {
            return mAES67isEnabledOnReboot;
        }

        @Override
        protected boolean update(IQuavetorMessage msg)
        {
            boolean changed = false;

            Aes67Status aes67StatusMsg = (Aes67Status)msg;

            // The current and on-reboot flags are compared separately, so a change that only takes
            // effect after a reboot still fires.
            if (mAES67isEnabled != aes67StatusMsg.getAes67ModeIsEnabled())
            {
                mAES67isEnabled = aes67StatusMsg.getAes67ModeIsEnabled();
                changed = true;
            }

            if (mAES67isEnabledOnReboot != aes67StatusMsg.getAes67ModeIsEnabledOnReboot())
            {
                mAES67isEnabledOnReboot = aes67StatusMsg.getAes67ModeIsEnabledOnReboot();
                changed = true;
            }

            return changed;
        }

        @Override
        protected void copy(IComponent component)
        {
            IAES67ConfigStatus aes67Status = (IAES67ConfigStatus)component;

            mAES67isEnabled = aes67Status.isEnabled();
            mAES67isEnabledOnReboot = aes67Status.isEnabledOnReboot();
        }

        @Override
        public String toString()
        {
            return "mAES67isEnabled=" + mAES67isEnabled + "," + "mAES67isEnabledOnReboot=" + mAES67isEnabledOnReboot;
        }
    }

    /**
     * Slot 18, fed by Quavetor type 4105.
     */
    public class LockStatus extends Component implements ILockStatus
    {
        private boolean mIsLocked = false;
        private boolean mIsEnrolled = false;
        private int mCanResetStatus = 0;
        /**
         * Null until the first message or copy; numVisibleDevices reports 0 for that case.
         */
        private Eui64[] mDeviceIds = null;

        public LockStatus()
        {
            super(18);
        }

        @Override
        public boolean isLocked()
        {
            return mIsLocked;
        }

        @Override
        public boolean isEnrolled()
        {
            return mIsEnrolled;
        }

        @Override
        public int canResetStatus()
        {
            return mCanResetStatus;
        }

        @Override
        public int numVisibleDevices()
        {
            return (mDeviceIds != null) ? mDeviceIds.length : 0;
        }

        @Override
        public Eui64 deviceIdAtIndex (int index)
        {
            return mDeviceIds[index];
        }

        @Override
        protected boolean update(IQuavetorMessage msg)
        {
            boolean changed = false;

            MillauLockStatus lockStatusMsg = (MillauLockStatus)msg;

            if (mIsLocked != lockStatusMsg.isLocked())
            {
                mIsLocked = lockStatusMsg.isLocked();
                changed = true;
            }

            if (mIsEnrolled != lockStatusMsg.isEnrolled())
            {
                mIsEnrolled = lockStatusMsg.isEnrolled();
                changed = true;
            }

            if (mCanResetStatus != lockStatusMsg.canResetStatus())
            {
                mCanResetStatus = lockStatusMsg.canResetStatus();
                changed = true;
            }

            // Resized when the number of visible devices changes, which rebuilds every entry.
            if (mDeviceIds == null || mDeviceIds.length != lockStatusMsg.numVisibleDevices())
            {
                mDeviceIds = new Eui64[lockStatusMsg.numVisibleDevices()];
                changed = true;
            }

            for (int i = 0; i < mDeviceIds.length; i++)
            {
                Eui64 newEntry = lockStatusMsg.deviceIdAtIndex(i);

                // An empty position is filled with a new Eui64 built from the message's id. An
                // existing entry that differs is replaced by the message's own object.
                if (mDeviceIds[i] == null)
                {
                    mDeviceIds[i] = new Eui64(newEntry);
                    changed = true;
                }

                if (!mDeviceIds[i].equals(newEntry))
                {
                    mDeviceIds[i] = newEntry;
                    changed = true;
                }
            }

            return changed;
       }

        @Override
        protected void copy(IComponent component)
        {
            // Always rebuilds the id array, each id as a new Eui64, so a source with no devices
            // gives an empty array rather than null.
            ILockStatus millauLockStatus = (ILockStatus)component;

            mIsLocked = millauLockStatus.isLocked();
            mIsEnrolled = millauLockStatus.isEnrolled();
            mCanResetStatus = millauLockStatus.canResetStatus();
            mDeviceIds = new Eui64[millauLockStatus.numVisibleDevices()];
            for (int i = 0; i < mDeviceIds.length; i++)
            {
                mDeviceIds[i] = new Eui64(millauLockStatus.deviceIdAtIndex(i));
            }
        }
    }

    /**
     * Slot 15, vendor 1. Fed only by Avid type 1; handleQuavetorMessage never routes a message
     * here, so this Quavetor update just reports no change.
     */
    class AvidDanteStatus extends Component implements IAvidDanteStatus
    {
        Version mAppVersion;
        Version mFPGAVersion;
        Version mBoardVersion;

        public AvidDanteStatus()
        {
            super(15, 1);
        }

        @Override
        protected boolean update(IQuavetorMessage msg)
        {
            return false;
        }

        @Override
        protected boolean update(IAvidMessage msg) 
        {
            boolean changed = false;
            // Avid type 1 carries card status with three versions, each compared on its own.
            CardStatus avidMsg = (CardStatus)msg;
            
            if (!SafeEquals.safeEquals(mAppVersion, avidMsg.getAppVersion()))
            {
                mAppVersion = avidMsg.getAppVersion();
                changed = true;
            }
            if (!SafeEquals.safeEquals(mFPGAVersion, avidMsg.getFpgaVersion()))
            {
                mFPGAVersion = avidMsg.getFpgaVersion();
                changed = true;
            }
            if (!SafeEquals.safeEquals(mBoardVersion, avidMsg.getBoardVersion()))
            {
                mBoardVersion = avidMsg.getBoardVersion();
                changed = true;
            }
            return changed;
        }

        @Override
        public Version getAppVersion() 
        {
            return mAppVersion;
        }

        @Override
        public Version getFPGAVersion() 
        {
            return mFPGAVersion;
        }

        @Override
        public Version getBoardVersion() 
        {
            return mBoardVersion;
        }

        @Override
        protected void copy(IComponent component) 
        {
            IAvidDanteStatus avidDanteStatus = (IAvidDanteStatus)component;
            mAppVersion = avidDanteStatus.getAppVersion();
            mFPGAVersion = avidDanteStatus.getFPGAVersion();
            mBoardVersion = avidDanteStatus.getBoardVersion();
        }
    }
    
    /**
     * Slot 16, vendor 1, fed only by Avid type 3. Sample rate and mute status stay -1 until the
     * first message, and handleQuavetorMessage never routes a message here.
     */
    class AvidRackStatus extends Component implements IAvidRackStatus
    {
        private int mSRate = -1;
        private int mMuteStatus = -1;
    
        public AvidRackStatus()
        {
            super(16, 1);
        }
    
        @Override
        public int getSrate() 
        {
            return mSRate;
        }
    
        @Override
        public int getMuteStatus() 
        {
            return mMuteStatus;
        }

        @Override
        protected boolean update(IQuavetorMessage msg) 
        {
            return false;
        }

        @Override
        protected boolean update(IAvidMessage msg) 
        {
            boolean changed = false;
            // The cast assumes that type 3 messages are RackStatus. A first message with values
            // other than -1 always reports a change.
            RackStatus avidMsg = (RackStatus)msg;
            if (mSRate != avidMsg.getSRate())
            {
                mSRate = avidMsg.getSRate();
                changed = true;
            }
            if (mMuteStatus != avidMsg.getMuteStatus())
            {
                mMuteStatus = avidMsg.getMuteStatus();
                changed = true;
            }
            return changed;
        }

        @Override
        protected void copy(IComponent component) 
        {
            IAvidRackStatus avidDanteStatus = (IAvidRackStatus)component;
            mSRate = avidDanteStatus.getSrate();
            mMuteStatus = avidDanteStatus.getMuteStatus();
        }
    }

    /**
     * Slot 17, vendor 1, fed only by Avid type 5. All three values start at -1, so a first message
     * with any other values reports a change.
     */
    class AvidDanteConfig extends Component implements IAvidDanteConfigStatus
    {
        private int mCardConfig = -1;
        private int mSRC = -1;
        private int mCardId = -1;

        public AvidDanteConfig()
        {
            super(17, 1);
        }
    
        @Override
        protected boolean update(IQuavetorMessage msg) 
        {
            return false;
        }

        @Override
        protected boolean update(IAvidMessage msg) 
        {
            boolean changed = false;
            // The cast assumes that type 5 messages are DanteCardStatus; config status, source
            // bypass and card identity are compared separately.
            DanteCardStatus avidMsg = (DanteCardStatus)msg;
            
            if (mCardConfig != avidMsg.getCardConfigStatus())
            {
                mCardConfig = avidMsg.getCardConfigStatus();
                changed = true;
            }
            if (mSRC != avidMsg.getCardSrcBypass())
            {
                mSRC = avidMsg.getCardSrcBypass();
                changed = true;
            }
            if (mCardId != avidMsg.getCardIdentity())
            {
                mCardId = avidMsg.getCardIdentity();
                changed = true;
            }
            return changed;
        }

        @Override
        public int getCardConfigStatus() 
        {
            return mCardConfig;
        }
        
        @Override
        public int getCardSrcBypass() 
        {
            return mSRC;
        }
        
        @Override
        public int getCardIdentity() 
        {
            return mCardId;
        }

        @Override
        protected void copy(IComponent component) 
        {
            IAvidDanteConfigStatus avidConfig = (IAvidDanteConfigStatus)component;
            mCardConfig = avidConfig.getCardConfigStatus();
            mSRC = avidConfig.getCardSrcBypass();
            mCardId = avidConfig.getCardIdentity();
        }
    }
}
