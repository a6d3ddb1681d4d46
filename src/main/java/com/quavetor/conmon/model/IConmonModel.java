/*
 * Declares the read-only views of the device model: a top-level model holding components reached
 * by position, and nested interfaces for each kind of component. Most capability queries are
 * default methods that test one bit of an int mask from an abstract getter, so an implementation
 * only has to supply the raw masks. Nested collections such as ports, interfaces, LEDs and VLAN
 * configs are exposed both by index and, for most, as a whole list. The three handle methods take
 * one incoming message each.
 */
package com.quavetor.conmon.model;

import com.quavetor.conmon.quavetor.CodecStatusParams;
import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.conmon.avid.IAvidMessage;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.guppy.IGuppyMessage;
import com.quavetor.net.Eui48;
import com.quavetor.net.Eui64;
import com.quavetor.net.INetworkInterfaceAddresses;
import com.quavetor.ptp.Uuid;
import com.quavetor.util.Id64;
import com.quavetor.util.Version;

import java.util.List;

/**
 * Device model: components are reached by index, and incoming Quavetor, Avid and Guppy messages
 * are applied through the handle methods.
 */
public interface IConmonModel extends IFeatureModel {

    IConmonModel.IVersions getVersions();

    //
    // Quavetor-specific.
    //

    IConmonModel.IComponent componentAtIndex( int componentIndex );

    /**
     * Together with numComponents and componentAtIndex, lets callers walk the components or find
     * where a given one sits.
     */
    int getComponentIndex( IConmonModel.IComponent component );

    int numComponents();


    //
    // Components.
    //

    interface IComponent {

        /**
         * The parent is an untyped Object; HaRemote and Interfaces take it in their constructors
         * and pass it on to Component.
         */
        Object getParent();

        int getComponentIndex();

    }

    /**
     * Carries several separate masks, and which one a helper reads matters. Most helpers read
     * getInferredCapabilities, and others read getReadOnlyCapabilities, getCapabilities1,
     * getClockProtocols or getDomainCapabilities, sometimes under a heading naming another mask.
     */
    interface IVersions extends IConmonModel.IComponent {

        Version getFirmwareVersion();

        Version getSoftwareVersion();

        Version getApiVersion();

        Version getUbootVersion();

        Id64 getModelId();

        String getModelName();

        int getCapabilities();

        int getCapabilities1();

        int getInferredCapabilities();

        int getReadOnlyCapabilities();

        int getDomainCapabilities();

        int getClockProtocols();

        /**
         * Long getters can carry values above Integer.MAX_VALUE, unlike the int capability masks.
         */
        long getGuppyMonitoringFlags();

        long getDeviceStatus();

        long getPreferredLinkSpeed();

        List<String> getPlugins();

        String getUuid();

        //
        // Helpers for getInferredCapabilities().
        //

        default boolean canIdentify() {
            // Each helper in this group tests one bit of the inferred mask; for example, a mask of
            // 0x3 makes canIdentify (bit 0x1) and canSysReset (bit 0x2) true.
            return ( getInferredCapabilities() & 1 ) != 0;
        }

        default boolean canSysReset() {
            return ( getInferredCapabilities() & 2 ) != 0;
        }

        default boolean canClearConfig() {
            return ( getInferredCapabilities() & 0x400000 ) != 0;
        }

        default boolean hasWebserver() {
            return ( getInferredCapabilities() & 4 ) != 0;
        }

        default boolean canSetSampleRate() {
            return ( getInferredCapabilities() & 8 ) != 0;
        }

        default boolean canSetEncoding() {
            return ( getInferredCapabilities() & 0x10 ) != 0;
        }

        default boolean hasEdkBoard() {
            return ( getInferredCapabilities() & 0x20 ) != 0;
        }

        default boolean hasTftpClient() {
            return ( getInferredCapabilities() & 0x40 ) != 0;
        }

        default boolean hasExtWordClock() {
            // Reverse sense: true when bit 0x80 is clear, so an inferred mask of zero reports an
            // external word clock.
            return ( getInferredCapabilities() & 0x80 ) == 0;
        }

        default boolean hasLeds() {
            return ( getInferredCapabilities() & 0x100 ) != 0;
        }

        default boolean canSetSampleRatePullups() {
            return ( getInferredCapabilities() & 0x200 ) != 0;
        }

        default boolean hasSerialPorts() {
            return ( getInferredCapabilities() & 0x400 ) != 0;
        }

        default boolean hasUnicastClocking() {
            return ( getInferredCapabilities() & 0x800 ) != 0;
        }

        default boolean hasManufacturerVersions() {
            return ( getInferredCapabilities() & 0x1000 ) != 0;
        }

        default boolean hasSwitchRedundancy() {
            return ( getInferredCapabilities() & 0x2000 ) != 0;
        }

        default boolean hasStaticIp() {
            return ( getInferredCapabilities() & 0x4000 ) != 0;
        }

        default boolean hasMetering() {
            return ( getInferredCapabilities() & 0x8000 ) != 0;
        }

        default boolean hasHaRemote() {
            return ( getInferredCapabilities() & 0x20000 ) != 0;
        }

        default boolean hasSwitchVlan() {
            return ( getInferredCapabilities() & 0x40000 ) != 0;
        }

        default boolean hasAudioInterface() {
            return ( getInferredCapabilities() & 0x80000 ) != 0;
        }

        //
        // Helpers for getReadOnlyCapabilities().
        //

        default boolean isReadOnlyExtWordClock() {
            // Tests the same bit 0x80 as hasExtWordClock, but in the read-only mask rather than
            // the inferred one.
            return ( getReadOnlyCapabilities() & 0x80 ) != 0;
        }

        default boolean isReadOnlySwitchRedundancy() {
            return ( getReadOnlyCapabilities() & 0x2000 ) != 0;
        }

        default boolean willNotRebootAfterUpgrade() {
            // Reads the inferred mask, not the read-only mask, despite sitting among the read-only
            // helpers.
            return ( getInferredCapabilities() & 0x2000000 ) != 0;
        }

        default boolean hasReadOnlyStaticIp() {
            return ( getReadOnlyCapabilities() & 0x4000 ) != 0;
        }


        //
        // Helpers for capabilities1 flags.
        //

        default boolean hasPtp() {
            // Reverse sense: true when bit 0x2 of capabilities1 is clear, so a zero capabilities1
            // reports PTP support.
            return ( getCapabilities1() & 2 ) == 0;
        }

        default boolean isVideoTx() {
            return ( getCapabilities1() & 0x8000 ) != 0;
        }

        default boolean isVideoRx() {
            return ( getCapabilities1() & 0x10000 ) != 0;
        }

        default boolean isVideoDevice() {
            // True if either the TX bit or the RX bit is set; capabilities1 of 0x10000 alone gives
            // true, the same result as isVideoTx() || isVideoRx().
            return ( getCapabilities1() & ( 0x8000 | 0x10000 ) ) != 0;
        }

        default boolean canDelayAudio() {
            // Needs both bit 0x8000 and bit 0x20000; 0x20000 without 0x8000 gives false.
            return isVideoTx() && ( getCapabilities1() & 0x20000 ) != 0;
        }

        default boolean hasPluginSupport() {
            return ( getCapabilities1() & 0x100 ) != 0;
        }

        //
        // Helpers for clock protocols flags.
        // Do not assume all devices have PTP support.
        //

        default boolean hasPtpV1() {
            // Gated on hasPtp: when bit 0x2 of capabilities1 is set this is false whatever the
            // clock protocols are; otherwise it is bit 0x1 of getClockProtocols.
            return hasPtp() ? ( (getClockProtocols() & 1) != 0 ) : false;
        }

        default boolean isAES67Capable() {
            // Reads the inferred mask, as does hasMillauLock, even though both sit under the
            // clock-protocols heading.
            return ( getInferredCapabilities() & 0x4000000 ) != 0;
        }

        default boolean isCodecCapable() {
            return ( getCapabilities1() & 8 ) != 0;
        }

        default boolean hasMillauLock() {
            return ( getInferredCapabilities() & 0x8000000 ) != 0;
        }

        default boolean hasRemoteReset() {
            // Reverse sense: true when bit 0x10000000 of the inferred mask is clear.
            return ( getInferredCapabilities() & 0x10000000 ) == 0;
        }

        default boolean isDomainSupported() {
            // The three domain helpers read bits 0x1, 0x2 and 0x4 of getDomainCapabilities.
            return ( getDomainCapabilities() & 1 ) != 0;
        }

        default boolean canDomainReset() {
            return ( getDomainCapabilities() & 2 ) != 0;
        }

        default boolean isDomainAudioRTPSupported() {
            return ( getDomainCapabilities() & 4 ) != 0;
        }

        //
        // Helpers for capabilities1 bits 9, 10.
        //
        default boolean isReadOnlyPreferredMaster() {
            // 0x200 is 1<<9 and 0x400 is 1<<10, matching the bit numbers in the heading.
            return ( getCapabilities1() & 0x200 ) != 0;
        }

        default boolean isReadOnlySlaveOnly() {
            return ( getCapabilities1() & 0x400 ) != 0;
        }

        default boolean canClearConfigWithoutReboot() {
            // The remaining helpers test single bits of capabilities1 from 0x100000 up to
            // 0x800000.
            return ( getCapabilities1() & 0x100000 ) != 0;
        }

        default boolean hasArgoBootstrap() {
            return ( getCapabilities1() & 0x200000 ) != 0;
        }

        default boolean supportsSt2110InUnmanaged() {
            return ( getCapabilities1() & 0x400000 ) != 0;
        }

        default boolean hasRtpAudioInfoFlags() {
            return ( getCapabilities1() & 0x800000 ) != 0;
        }
    }

    interface IInterfaces extends IConmonModel.IComponent {

        int getFlags();

        boolean isSwitchRedundancy();

        boolean isSwitchRedundancyReboot();

        int getMode();

        int numInterfaces();

        IConmonModel.IInterfaces.IInterface interfaceAtIndex( int interfaceIndex );

        List<IConmonModel.IInterfaces.IInterface> getInterfaces();

        interface IInterface {

            long getLinkSpeed();

            boolean isUp();

            Eui48 getMacAddress();

            INetworkInterfaceAddresses getAddresses();

            INetworkInterfaceAddresses getAddressesReboot();

        }

    }

    /**
     * The helpers below read three different masks: getExtCapabilities, getCapabilities and
     * getExtWriteFlags.
     */
    interface IClock extends IConmonModel.IComponent {

        int getCapabilities();

        int getExtCapabilities();

        int getState();

        int getSource();

        int getServoState();

        int getWordClockState();

        int getMuteFlags();

        boolean isPreferred();

        short getStratum();

        int getDrift();

        int getMaxDrift();

        String getSubdomainName();

        int getPriorityMapping();

        Uuid getUuid();

        Uuid getMasterUuid();

        Uuid getGrandmasterUuid();

        /**
         * Indexed port access, alongside getPorts and the separate Ext2 and Ext3 port lists.
         */
        int numPorts();

        IConmonModel.IClock.IPort portAtIndex( int portIndex );

        boolean isUnicastDelayRequests();

        List<IConmonModel.IClock.IPort> getPorts();

        List<IConmonModel.IClock.IPortExt2> getPortsExt2();

        List<IConmonModel.IClock.IPortExt3> getPortsExt3();

        int getV2DomainNumber();

        boolean isPreferredLocked();

        boolean isV1MulticastEnabled();

        int getV2Dscp();

        int getV2Priority1();

        int getV2Priority2();

        boolean isPriorityDantenessEnabled();

        boolean isFollowerOnly();

        default boolean hasV2Priorities() {
            // Tests bit 0x2 of the extended capabilities; the neighbouring helpers test other
            // single bits of the same mask.
            return ( getExtCapabilities() & 2 ) != 0;
        }

        default boolean hasV2DomainNumber() {
            return ( getExtCapabilities() & 4 ) != 0;
        }

        default boolean hasPriorityMappings() {
            return ( getExtCapabilities() & 0x200 ) != 0;
        }

        default boolean hasV2McastDscp() {
            return ( getExtCapabilities() & 0x40 ) != 0;
        }

        default boolean hasV2Intervals() {
            return ( getExtCapabilities() & 0x10 ) != 0;
        }

        default boolean hasPortTtl() {
            return ( getExtCapabilities() & 0x20 ) != 0;
        }

        default boolean canSetFollowerOnly() {
            // The only helper that reads the write-flags mask, declared further down, testing bit
            // 0x10000.
            return ( getExtWriteFlags() & 0x10000 ) != 0;
        }

        default boolean hasSubdomainNames() {
            return ( getCapabilities() & 4 ) != 0;
        }

        default boolean pullupsHaveSubdomains() {
            return ( getCapabilities() & 0x10 ) != 0;
        }

        default boolean hasUnicastDelayRequests() {
            return ( getCapabilities() & 8 ) != 0;
        }

        default boolean isPreferredMasterDisallowed() {
            // True if bit 0x100 of the capabilities is set or the preferred setting is locked;
            // capabilities of 0 with isPreferredLocked true still gives true.
            return ( ( getCapabilities() & 0x100 ) != 0) || isPreferredLocked();
        }

        default boolean hasPerPortUnicastDelayRequests() {
            return ( getCapabilities() & 0x200 ) != 0;
        }

        /**
         * Abstract source of the write-flags mask read by canSetFollowerOnly.
         */
        int getExtWriteFlags();

        interface IPort {

            int getState();

        }

        interface IPortExt2 {

            int getPortId();

            short getPtpVersion();

            short getPathType();

            short getLinkDown();

            short getUserDisabled();

            short getUdelayReq();

            int getState();

        }

        interface IPortExt3 {

            int getNetworkIndex();

            int getV2SyncInterval();

            int getV2AnnounceInterval();

            int getV2MulticastTtl();

        }

    }

    /**
     * Holds a current value, a value that applies after reboot, and a set of allowed values
     * reachable by index, as an array or by membership through hasAvailable.
     */
    interface IUint32 extends IConmonModel.IComponent {

        int getUpdateMode();

        long getCurrent();

        long getReboot();

        int numAvailable();

        int getFlags();

        long availableAtIndex( int availableIndex );

        boolean hasAvailable( long availableValue );

        long[] getAvailable();

    }

    /**
     * Same value shape as IUint32, with a subdomain name added.
     */
    interface ISampleRatePullup extends IConmonModel.IUint32 {

        String getSubdomainName();

    }

    interface ICodec extends IConmonModel.IComponent {

        int getNumOfParams();

        CodecStatusParams getParamAtIndex( int paramIndex );

        List<CodecStatusParams> getParams();

        default CodecStatusParams getParamOfType( byte paramType ) {
            // Linear scan that returns the first parameter of the type in list order, so a later
            // duplicate is never returned; null when the list is empty or nothing matches, so
            // callers must check.
            for( CodecStatusParams codecStatusParams : getParams() ) {
                if( codecStatusParams.getParamType() == paramType ) {
                    return codecStatusParams;
                }
            }
            return null;
        }
    }

    interface IInterfacesStats extends IConmonModel.IComponent {

        int numInterfaceStats();

        IConmonModel.IInterfacesStats.IInterfaceStats interfaceStatsAtIndex( int interfaceIndex );

        List<IConmonModel.IInterfacesStats.IInterfaceStats> getInterfaceStats();

        interface IInterfaceStats {

            long getTxUtilisation();

            long getRxUtilisation();

            long getTxErrors();

            long getRxErrors();

            /**
             * The reset methods pair with the since-reset getters and the start getters, which
             * report the error baselines they subtract.
             */
            void resetTxErrors();

            void resetRxErrors();

            long getTxErrorsSinceReset();

            long getRxErrorsSinceReset();

            long getStartRxErrors();

            long getStartTxErrors();

        }
    }

    interface IEdkBoard extends IConmonModel.IComponent {

        int getModel();

        int getOutputPadding();

        int getDigitalInput();

        boolean isSrcSynchronous();

    }

    interface ILeds extends IConmonModel.IComponent {

        int numLeds();

        IConmonModel.ILeds.ILed ledAtIndex( int ledIndex );

        interface ILed {

            int getType();

            int getColour();

            int getState();

        }

    }

    interface IManufacturerVersions extends IConmonModel.IComponent {

        Id64 getManufacturerId();

        String getManufacturerName();

        Id64 getModelId();

        String getModelName();

        Version getModelVersion();

        String getModelVersionFriendlyString();

        Version getSoftwareVersion();

        Version getFirmwareVersion();

        Id64 getSerialNumber();

        long getCapabilities();
    }

    interface ISwitchVlan extends IConmonModel.IComponent {

        int getCurrentId();

        int getRebootId();

        long getPortsMask();

        int getMaxVlans();

        int numConfigs();

        IConmonModel.ISwitchVlan.ISwitchVlanConfig configAtIndex( int configIndex );

        /**
         * Looks a config up by its id, where configAtIndex looks it up by list position.
         */
        IConmonModel.ISwitchVlan.ISwitchVlanConfig configWithId( int id );

        List<IConmonModel.ISwitchVlan.ISwitchVlanConfig> getSwitchVlanConfigs();

        interface ISwitchVlanConfig {

            int getId();

            String getName();

            long[] getPortMasks();

            default long getPortMask( int portMaskIndex ) {
                // Indexes the array directly: an index outside getPortMasks throws
                // ArrayIndexOutOfBoundsException, and a null array throws NullPointerException.
                return getPortMasks()[ portMaskIndex ];
            }

        }

    }

    interface IHaRemote extends IConmonModel.IComponent {

        int getSupportedBridgeModes();

        int getBridgeMode();

        /**
         * The argument is a bit position within getSupportedBridgeModes.
         */
        boolean hasBridgeMode( int bridgeMode );

    }

    interface IClearConfig extends IConmonModel.IComponent {

        int getSupportedModes();

    }

    interface IInteropStatus extends IConmonModel.IComponent {

        boolean isAes67Enabled();

        boolean isAes67EnabledOnReboot();

        boolean isCanSetRtpEnabled();

        int getInfoFlags();

        default boolean isAes67InfoFlagSet() {
            // Bits 0x1 and 0x2 of the info flags are tested separately, so both can be true at
            // once.
            return ( getInfoFlags() & 1 ) != 0;
        }

        default boolean isSt2110InfoFlagSet() {
            return ( getInfoFlags() & 2 ) != 0;
        }

    }

    interface ILockStatus extends IConmonModel.IComponent {
        /**
         * The values 0 to 5 match the positions in LOCK_RESET_STATE_NAMES, so if canResetStatus
         * gives one of them, LOCK_RESET_STATE_NAMES[status] names it; for example, 3 gives
         * TIME_EXCEEDED.
         */
        int CONMON_QUAVETOR_LOCK_RESET_STATE_UNKNOWN = 0;
        int CONMON_QUAVETOR_LOCK_RESET_STATE_INPROGRESS = 1;
        int CONMON_QUAVETOR_LOCK_RESET_STATE_CAN_RESET = 2;
        int CONMON_QUAVETOR_LOCK_RESET_STATE_TIME_EXCEEDED = 3;
        int CONMON_QUAVETOR_LOCK_RESET_STATE_NOT_ALONE = 4;
        int CONMON_QUAVETOR_LOCK_RESET_STATE_BW_EXCEEDED = 5;

        public String[] LOCK_RESET_STATE_NAMES = {"UNKNOWN", "IN_PROGRESS", "CAN_RESET", "TIME_EXCEEDED", "NOT_ALONE", "BW_EXCEEDED"};
        
        boolean isLocked();

        boolean isEnrolled();

        int canResetStatus();

        int numVisibleDevices();

        /**
         * Positional access into the same visible-device set that getVisibleDevices returns as a
         * list.
         */
        Eui64 deviceIdAtIndex( int deviceIndex );

        List<Eui64> getVisibleDevices();

    }

    interface IAvidCardStatus extends IConmonModel.IComponent {

        Version getAppVersion();

        Version getFPGAVersion();

        Version getBoardVersion();

    }

    interface IAvidRackStatus extends IConmonModel.IComponent {

        int getSrate();

        int getMuteStatus();
    }

    interface IAvidDanteConfig extends IConmonModel.IComponent {

        int getCardConfigStatus();

        int getCardSrcBypass();

        int getCardIdentity();
    }

    //
    // Message handling.
    //

    void handleQuavetorMessage( IQuavetorMessage msg );

    /**
     * Each handler accepts one message family: Quavetor, Avid or Guppy.
     */
    void handleAvidMessage( IAvidMessage msg );

    void handleGuppyMessage( IGuppyMessage msg );



}
