/*
 * Declares the conmon view of one device as a set of nested component interfaces: versions and
 * capabilities, network interfaces, clocking, uint32-style settings, codec, interface statistics,
 * LEDs, VLANs, lock status and Avid status. Most of them extend IComponent, so each carries a
 * component index and vendor. The model receives data through the Quavetor, Avid and Guppy message
 * handlers at the end. Callers reach components through getVersions or componentAtIndex, and
 * getComponentIndex maps a component back to its index. Shared constants come from
 * IConmonConstants, and the feature-level contract comes from IFeatureModel.
 */
package com.quavetor.conmon;

import com.quavetor.conmon.quavetor.CodecStatusParams;
import com.quavetor.conmon.quavetor.CodecStatusValues;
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
 * A model of the conmon API on a device.
 */
public interface IConmonModel extends IFeatureModel, IConmonConstants {

    /**
     * Common base for the top-level component interfaces, giving each one an index that
     * componentAtIndex and getComponentIndex on the model can map to and from.
     */
    public interface IComponent {

        /**
         * Returns the component index of this component.
         *
         * @return the component index for this component.
         */
        public int getComponentIndex();

        /**
         * The vendor is a plain int code, not a typed value.
         */
        public int getComponentVendor();
    }

    /**
     * Version and capability summary for the device, exposed both as raw int and long words and as
     * many single-feature boolean accessors.
     */
    public interface IVersions extends IComponent {

        public Version getFirmwareVersion();

        public Version getSoftwareVersion();

        public Version getApiVersion();

        public Version getUbootVersion();

        public Id64 getModelId();

        public String getModelName();

        /**
         * Capabilities are split across two int words, getCapabilities and getCapabilities1, so
         * callers needing a feature must check the right word.
         */
        public int getCapabilities();

        public int getCapabilities1();

        /**
         * Inferred and read-only capabilities are separate words from the advertised ones.
         */
        public int getInferredCapabilities();

        public int getReadOnlyCapabilities();

        public int getDomainCapabilities();

        public int getClockProtocols();

        public long getGuppyMonitoringFlags();

        public long getDeviceStatus();

        public boolean canIdentify();

        public boolean canSysReset();

        public boolean canClearConfig();

        public boolean hasWebserver();

        public boolean canSetSampleRate();

        public boolean canSetEncoding();

        public boolean hasEdkBoard();

        public boolean hasTftpClient();

        public boolean hasExtWordClock();

        public boolean hasLeds();

        public boolean canSetSampleRatePullups();

        public boolean hasSerialPorts();

        public boolean isReadOnlyExtWordClock();

        public boolean hasUnicastClocking();

        public boolean hasManufacturerVersions();

        public boolean hasSwitchRedundancy();

        public boolean isReadOnlySwitchRedundancy();

        public boolean hasStaticIp();

        public boolean hasReadOnlyStaticIp();

        public boolean hasMetering();

        public boolean hasHaRemote();

        public boolean hasSwitchVlan();

        public boolean hasAudioInterface();

        public long getPreferredLinkSpeed();

        public boolean hasPtp();

        public boolean isVideoTx();

        public boolean isVideoRx();

        public boolean isVideoDevice();

        public boolean canDelayAudio();

        public boolean hasPluginSupport();

        public boolean hasPtpV1();

        public boolean willNotRebootAfterUpgrade();

        public boolean isAES67Capable();

        public boolean isCodecCapable();

        public boolean hasMillauLock();

        public boolean hasRemoteReset();

        public boolean isDomainSupported();

        public boolean canDomainReset();

        public boolean isDomainAudioRTPSupported();

        public boolean isReadOnlyPreferredMaster();

        public boolean isReadOnlySlaveOnly();

        /**
         * Plugin names are returned as plain strings.
         */
        public List<String> getPlugins();
    }

    /**
     * Network interface set for the device, with mode, flags and redundancy at the top and each
     * IInterface reached by position.
     */
    public interface IInterfaces extends IComponent {

        public int getFlags();

        public boolean isSwitchRedundancy();

        public boolean isSwitchRedundancyReboot();

        public int getMode();

        /**
         * Gives the count that interfaceAtIndex is paired with.
         */
        public int numInterfaces();

        public IInterface interfaceAtIndex(int interfaceNum);

        /**
         * One network interface, with link speed as a long, its MAC as an Eui48, and current and
         * Reboot address sets.
         */
        public interface IInterface {

            public long getLinkSpeed();

            public boolean isUp();

            public Eui48 getMacAddress();

            public INetworkInterfaceAddresses getAddresses();

            public INetworkInterfaceAddresses getAddressesReboot();
        }
    }

    /**
     * Clock component with capability flags, servo, word-clock and mute state, drift, stratum, and
     * three PTP identities. Ports come in three forms: IPort via numPorts and portAtIndex, and
     * separate lists of IPortExt2 and IPortExt3.
     */
    public interface IClock extends IComponent {

        public int getCapabilities();

        public boolean hasSubdomainNames();

        public boolean hasUnicastDelayRequests();

        public boolean pullupsHaveSubdomains();

        public boolean isPreferredMasterDisallowed();

        public int getState();

        public int getSource();

        public int getServoState();

        public int getWordClockState();

        public int getMuteFlags();

        public boolean isPreferred();

        public short getStratum();

        public int getDrift();

        public int getMaxDrift();

        public String getSubdomainName();

        /**
         * getUuid, getMasterUuid and getGrandmasterUuid each return their own Uuid, so a caller
         * can compare the local, master and grandmaster clock identities.
         */
        public Uuid getUuid();

        public Uuid getMasterUuid();

        public Uuid getGrandmasterUuid();

        public int numPorts();

        public IPort portAtIndex(int portIndex);

        public boolean isUnicastDelayRequests();

        public boolean hasPerPortUnicastDelayRequests();

        public List<IPortExt2> getPortsExt2();

        public List<IPortExt3> getPortsExt3();

        public int getV2DomainNumber();

        public boolean isPreferredLocked();

        /**
         * Basic per-port view carrying only a state int.
         */
        public interface IPort {

            public int getState();
        }

        /**
         * Extended per-port detail, where the PTP version, path type, link-down, user-disabled and
         * unicast delay-request fields are shorts.
         */
        public interface IPortExt2 {

            public int getPortId();

            public short getPtpVersion();

            public short getPathType();

            public short getLinkDown();

            public short getUserDisabled();

            public short getUdelayReq();

            public int getState();
        }

        public interface IPortExt3 {

            public int getNetworkIndex();
        }
    }

    /**
     * Setting with an update mode, a current and a reboot value, and a list of allowed values read
     * by index or tested with hasAvailable. Values are long, so an unsigned 32-bit value such as
     * 4294967295 fits without turning negative as it would in a Java int.
     */
    public interface IUint32 extends IComponent {

        public int getUpdateMode();

        public long getCurrent();

        public long getReboot();

        public int numAvailable();

        public long availableAtIndex(int index);

        public boolean hasAvailable(long svalue);

        public int getFlags();
    }

    /**
     * Adds a subdomain name to the IUint32 value set.
     */
    public interface ISampleRatePullup extends IUint32 {

        public String getSubdomainName();
    }

    /**
     * Codec status where the parameters and their values are each read by a short count plus an
     * index, and the values are also available as a whole array.
     */
    public interface ICodec extends IComponent {

        public short getNumOfParams();

        public CodecStatusParams getParamAtIndex(int index);

        public short getNumOfParamValues();

        public CodecStatusValues getParamValueAtIndex(int index);

        public CodecStatusValues[] getParamValuesArr();

        public CodecStatusParams getCurrentParam();

        public byte getParamType();

        public byte getParamMode();
    }

    /**
     * Per-interface utilisation and error counters.
     */
    public interface IInterfaceStatistics extends IComponent {

        public int numInterfaces();

        public IInterface interfaceAtIndex(int interfaceNum);

        public interface IInterface {

            public long getTxUtilisation();

            public long getRxUtilisation();

            public long getTxErrors();

            public long getRxErrors();

            /**
             * The two reset methods are the only calls that change state in this component.
             */
            public void resetTxErrors();

            public void resetRxErrors();
        }
    }

    public interface IEdkBoard extends IComponent {

        public int getModel();

        public int getOutputPadding();

        public int getDigitalInput();

        public boolean isSrcSynchronous();
    }

    /**
     * LED set reached by count and index, where each LED reports its type, colour and state as
     * ints.
     */
    public interface ILeds extends IComponent {

        public int numLeds();

        public ILed ledAtIndex(int num);

        public interface ILed {

            public int getType();

            public int getColour();

            public int getState();
        }
    }

    /**
     * Capabilities here are a long, unlike the int words in IVersions.
     */
    public interface IManufacturerVersions extends IComponent {

        public Id64 getManufacturerId();

        public String getManufacturerName();

        public Id64 getModelId();

        public String getModelName();

        public Version getModelVersion();

        public String getModelVersionFriendlyString();

        public Version getSoftwareVersion();

        public Version getFirmwareVersion();

        public Id64 getSerialNumber();

        public long getCapabilities();
    }

    /**
     * VLAN setting with separate current and reboot ids and a config list that can be searched by
     * position or by id.
     */
    public interface ISwitchVlan extends IComponent {

        /**
         * The current VLAN configuration.
         */
        public int getCurrentId();

        public int getRebootId();

        public long getPortsMask();

        public int getMaxVlans();

        public int numConfigs();

        public IConfig configAtIndex(int i);

        /**
         * Looks a config up by its id, not by its position as configAtIndex does.
         */
        public IConfig configWithId(int configId);

        public interface IConfig {

            public int getId();

            public String getName();

            /**
             * Takes an index, so one config can hold more than one port mask.
             */
            public long getPortMask(int i);
        }
    }

    public interface IHaRemote extends IComponent {

        public int getSupportedBridgeModes();

        public int getBridgeMode();

        /**
         * Tests a single mode, while getSupportedBridgeModes returns the whole int.
         */
        public boolean hasBridgeMode(int mode);
    }

    /**
     * Reports which clear-config modes the device supports and which it has carried out, each as
     * an int.
     */
    public interface IClearConfig extends IComponent {

        public int getSupportedModes();

        public int getExecutedModes();
    }

    public interface IAES67ConfigStatus extends IComponent {

        public boolean isEnabled();

        public boolean isEnabledOnReboot();
    }

    /**
     * Lock state plus the list of devices visible to it, each read by index as an Eui64.
     */
    public interface ILockStatus extends IComponent {

        /**
         * Six reset-state codes, numbered 0 to 5; canResetStatus returns an int in the same form.
         */
        public static final int CONMON_QUAVETOR_LOCK_RESET_STATE_UNKNOWN = 0;
        public static final int CONMON_QUAVETOR_LOCK_RESET_STATE_INPROGRESS = 1;
        public static final int CONMON_QUAVETOR_LOCK_RESET_STATE_CAN_RESET = 2;
        public static final int CONMON_QUAVETOR_LOCK_RESET_STATE_TIME_EXCEEDED = 3;
        public static final int CONMON_QUAVETOR_LOCK_RESET_STATE_NOT_ALONE = 4;
        public static final int CONMON_QUAVETOR_LOCK_RESET_STATE_BW_EXCEEDED = 5;

        public boolean isLocked();

        public boolean isEnrolled();

        public int canResetStatus();

        public int numVisibleDevices();

        public Eui64 deviceIdAtIndex(int i);
    }

    public interface IAvidDanteStatus extends IComponent {

        public Version getAppVersion();

        public Version getFPGAVersion();

        public Version getBoardVersion();
    }

    public interface IAvidRackStatus extends IComponent {

        public int getSrate();

        public int getMuteStatus();
    }

    public interface IAvidDanteConfigStatus extends IComponent {

        public int getCardConfigStatus();

        public int getCardSrcBypass();

        public int getCardIdentity();
    }

    public IVersions getVersions();

    /**
     * Returns the base type, so a caller must cast to the specific component interface it expects.
     */
    public IComponent componentAtIndex(int component);

    public int getComponentIndex(IComponent component);

    /**
     * Handlers that feed received Quavetor, Avid and Guppy messages into the model.
     */
    public void handleQuavetorMessage(IQuavetorMessage message);

    public void handleAvidMessage(IAvidMessage message);

    public void handleGuppyMessage(IGuppyMessage message);

    /**
     * Boolean switch controlling whether the interface statistics are relative values.
     */
    public void startWithRelativeValuesForInterfaceStatistics(boolean relative);
}
