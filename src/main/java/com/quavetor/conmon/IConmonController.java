package com.quavetor.conmon;

import com.quavetor.conmon.quavetor.CodecControlParams;
import com.quavetor.conmon.quavetor.EnrolConfigParams;
import com.quavetor.conmon.quavetor.PortConfig;
import com.quavetor.net.INetworkInterfaceAddresses;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Controls Dante conmon properties.
 */
public interface IConmonController {

    /**
     * Registers a listener for this controller; removeListener takes the same instance back.
     */
    void addListener(IConmonControllerListener listener);

    void removeListener(IConmonControllerListener listener);

    /**
     * Changes the switch redundancy status of the device.
     *
     * @param dante           The device to configure.
     * @param newRedundancyOn Whether redundancy should be enabled or disabled.
     */
    CompletableFuture<Void> setSwitchRedundancy(String dante, boolean newRedundancyOn);

    /**
     * Changes the IP interface addresses of the device.
     *
     * @param dante     The device to configure.
     * @param newMode   The requested addressing mode.
     * @param addresses The requested addresses.
     */
    CompletableFuture<Void> setInterfaceAddresses(String dante, int newMode, INetworkInterfaceAddresses addresses);

    /**
     * Changes the switch VLAN of the device.
     *
     * @param dante The device to configure.
     * @param vlan  The requested VLAN ID.
     */
    CompletableFuture<Void> setSwitchVlan(String dante, int vlan);

    /**
     * Changes the sample rate of the device.
     *
     * @param dante      The device to configure.
     * @param sampleRate The requested sample rate.
     */
    CompletableFuture<Void> setSampleRate(String dante, long sampleRate);

    /**
     * Changes the sample rate pull up of the device.
     *
     * @param dante        The device to configure.
     * @param sampleRatePu The requested sample rate pull up amount.
     */
    CompletableFuture<Void>[] setSampleRatePullup(String dante, long sampleRatePu);

    /**
     * Changes the EDK board model of the device.
     *
     * @param dante      The device to configure.
     * @param boardModel The requested board model.
     */
    CompletableFuture<Void> setEdkBoardModel(String dante, int boardModel);

    /**
     * Changes the EDK output level padding of the device.
     *
     * @param dante         The device to configure.
     * @param outputPadding The requested output padding.
     */
    CompletableFuture<Void> setEdkBoardOutputPadding(String dante, int outputPadding);

    /**
     * Changes the EDK digital input of the device.
     *
     * @param dante        The device to configure.
     * @param digitalInput The requested digital input.
     */
    CompletableFuture<Void> setEdkBoardDigitalInput(String dante, int digitalInput);

    /**
     * Changes the EDK SRC synchronous setting of the device.
     *
     * @param dante          The device to configure.
     * @param srcSynchronous Whether sync mode should be on or off.
     */
    CompletableFuture<Void> setEdkBoardSrcSynchronous(String dante, boolean srcSynchronous);

    /**
     * Changes the DCM HA Remote of the device.
     *
     * @param dante      The device to configure.
     * @param bridgeMode The requested bridge mode.
     */
    CompletableFuture<Void> setHaRemoteBridgeMode(String dante, int bridgeMode);

    /**
     * Changes the encoding of the device.
     *
     * @param dante    The device to configure.
     * @param encoding The requested encoding.
     */
    CompletableFuture<Void> setEncoding(String dante, long encoding);

    /**
     * Flags a device component as changed.
     * The refresh mechanism will requery the updates at an appropriate time.
     *
     * @param dante     The device to refresh.
     * @param component The Conmon component flagged as changed.
     */
    void refreshConmonComponent(String dante, int component);

    // conmon queue functions

    /**
     * Tells a device to identify itself.
     *
     * @param dante The device to identify.
     */
    CompletableFuture<Void> identify(String dante);

    /**
     * Tells a device to reboot.
     *
     * @param dante The device to reboot.
     */
    CompletableFuture<Void> reboot(String dante);

    /**
     * Tells a device take a factory reset.
     *
     * @param dante The target device.
     */
    CompletableFuture<Void> factoryReset(String dante);

    /**
     * Clears config from the device.
     *
     * @param dante         The target device.
     * @param configType    The Conmon flag indicating which type of config is to be cleared.
     * @param ignoreNetwork Whether network config should be ignored.
     */
    CompletableFuture<Void> clearConfig(String dante, int configType, boolean ignoreNetwork);

    /**
     * Queries a device for interface statistics
     *
     * @param dante        The target device.
     * @param clearCounter clears the query statistical data if true.
     */
    CompletableFuture<Void> queryIfStats(String dante, boolean clearCounter);

    /**
     * Sets the AES67 mode for a device.
     *
     * @param dante      The target device.
     * @param aes67State Whether AES67 mode is on or off.
     */
    CompletableFuture<Void> setAES67Mode(String dante, boolean aes67State);

    /**
     * Sets the VSM interoperability modes for a device.
     *
     * @param dante        The target device.
     * @param newInfoFlags The new interop info flags.
     */
    CompletableFuture<Void> setInteropInfoFlag(String dante, int newInfoFlags);

    /**
     * Enables or disables RTP audio for a device.
     *
     * @param dante           The target device.
     * @param rtpAudioEnabled Whether RTP audio is on or off.
     */
    CompletableFuture<Void> setRtpAudioEnabled(String dante, boolean rtpAudioEnabled);

    /**
     * Changes the Avid DanteCard configuration.
     *
     * @param dante      The target device.
     * @param new_config The new Avid Dante configuration.
     */
    CompletableFuture<Void> setAvidDanteCardConfig(String dante, int new_config);

    /**
     * Changes the Avid DanteCard SRC clocking configuration.
     *
     * @param dante The target device.
     * @param new_src The new Avid SRC clocking configuration.
     */
    CompletableFuture<Void> setAvidDanteCardSRC(String dante, int new_src);

    /**
     * Changes the Avid DanteCard ID.
     *
     * @param dante The target device.
     * @param magic_id The new Avid Dante card ID.
     */
    CompletableFuture<Void> setAvidDanteCardId(String dante, int magic_id);

    /**
     * Configures the interoperability mode for a device.
     *
     * @param dante           The target device.
     * @param enabled         Whether interop mode is on or off.
     * @param interopInfoFlag The setting value for the interop flags.
     * @param aes67           Whether AES67 is being used for interop.
     */
    CompletableFuture<Void> configureInterop(String dante, Boolean enabled, Integer interopInfoFlag, Boolean aes67);

    /**
     * Configures the PTP clocking settings for a device. Null values are left unchanged.
     *
     * @param dante                      The target device.
     * @param preferredMaster            Whether the device should try to claim master status.
     * @param clockPort                  The clock source.
     * @param domainName                 The clock subdomain name.
     * @param priorityDantenessDisabled  Whether priority Danteness is disabled.
     * @param priorityMapping            The clock priority mapping.
     * @param unicastDelayRequests       Whether unicast delay requests are used.
     * @param v1UnicastDelayRequests     Whether V1 unicast delay requests are used.
     * @param v2UnicastDelayRequests     Whether V2 unicast delay requests are used.
     * @param v2Dscp                     The DSCP value for V2.
     * @param v2DomainNumber             The V2 domain number.
     * @param v2Priority1                The V2 priority 1 value.
     * @param v2Priority2                The V2 priority 2 value.
     * @param v1Enabled                  Whether V1 is enabled.
     * @param v2Enabled                  Whether V2 is enabled.
     * @param v2AlternateConfig          Whether an alternate V2 config is used.
     * @param v2PortConfigs              The per port configurable V2 settings.
     */
    CompletableFuture<Void> configureClocking(String dante, Boolean preferredMaster, Integer clockPort, String domainName,
            Boolean priorityDantenessDisabled, Integer priorityMapping, Boolean unicastDelayRequests,
            Boolean v1UnicastDelayRequests, Boolean v2UnicastDelayRequests, Integer v2Dscp, Integer v2DomainNumber,
            Integer v2Priority1, Integer v2Priority2, Boolean v1Enabled, Boolean v2Enabled, Boolean v2AlternateConfig,
            List<PortConfig> v2PortConfigs);

    /**
     * Each convenience setter below changes one clocking setting by calling configureClocking with
     * every other argument null, which that method leaves unchanged. The value's position must
     * match configureClocking's parameter order; preferredMaster is the first argument after
     * dante.
     */
    default CompletableFuture<Void> setClockPreferred(String dante, boolean preferredMaster) {
        return configureClocking(
                dante, preferredMaster, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null);
    }

    /**
     * clockPort goes in the second slot after dante and is autoboxed to Integer.
     */
    default CompletableFuture<Void> setClockSource(String dante, int clockPort) {
        return configureClocking(
                dante, null, clockPort, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null);
    }

    default CompletableFuture<Void> setClockSubdomainName(String dante, String domainName) {
        // Null would be read as leave-unchanged, so it is replaced with an empty string so that a
        // subdomain name is always sent.
        if (domainName == null) domainName = "";
        return configureClocking(
                dante, null, null, domainName, null, null, null, null, null, null,
                null, null, null, null, null, null, null);
    }

    /**
     * unicastDelay fills the sixth slot after dante, the general flag, which comes before the
     * separate V1 and V2 flags.
     */
    default CompletableFuture<Void> setClockUnicastDelayRequests(String dante, boolean unicastDelay) {
        return configureClocking(
                dante, null, null, null, null, null, unicastDelay, null, null, null,
                null, null, null, null, null, null, null);
    }

    /**
     * v1Delay fills the seventh slot, v1UnicastDelayRequests.
     */
    default CompletableFuture<Void> setClockV1UnicastDelayRequests(String dante, boolean v1Delay) {
        return configureClocking(
                dante, null, null, null, null, null, null, v1Delay, null, null,
                null, null, null, null, null, null, null);
    }

    /**
     * v2Delay fills the eighth slot, v2UnicastDelayRequests.
     */
    default CompletableFuture<Void> setClockV2UnicastDelayRequests(String dante, boolean v2Delay) {
        return configureClocking(
                dante, null, null, null, null, null, null, null, v2Delay, null,
                null, null, null, null, null, null, null);
    }

    /**
     * priorityMapping fills the fifth slot, right after priorityDantenessDisabled.
     */
    default CompletableFuture<Void> setClockPriorityMapping(String dante, int priorityMapping) {
        return configureClocking(
                dante, null, null, null, null, priorityMapping, null, null, null, null,
                null, null, null, null, null, null, null);
    }

    /**
     * v2Dscp fills the ninth slot, the last one on the first argument line.
     */
    default CompletableFuture<Void> setClockV2Dscp(String dante, int v2Dscp) {
        return configureClocking(
                dante, null, null, null, null, null, null, null, null, v2Dscp,
                null, null, null, null, null, null, null);
    }

    /**
     * v2DomainNumber fills the tenth slot, the first on the second argument line.
     */
    default CompletableFuture<Void> setClockV2DomainNumber(String dante, int v2DomainNumber) {
        return configureClocking(
                dante, null, null, null, null, null, null, null, null, null,
                v2DomainNumber, null, null, null, null, null, null);
    }

    /**
     * v2Priority1 fills the eleventh slot.
     */
    default CompletableFuture<Void> setClockV2Priority1(String dante, int v2Priority1) {
        return configureClocking(
                dante, null, null, null, null, null, null, null, null, null,
                null, v2Priority1, null, null, null, null, null);
    }

    /**
     * v2Priority2 fills the twelfth slot, directly after v2Priority1.
     */
    default CompletableFuture<Void> setClockV2Priority2(String dante, int v2Priority2) {
        return configureClocking(
                dante, null, null, null, null, null, null, null, null, null,
                null, null, v2Priority2, null, null, null, null);
    }

    /**
     * Only the given port is touched: a new PortConfig for portId carries just the sync interval
     * and goes in as a one-element list in the last slot, v2PortConfigs.
     */
    default CompletableFuture<Void> setClockV2SyncInterval(String dante, int portId, int v2Sync) {
        PortConfig portConfig = new PortConfig(portId);
        portConfig.setV2SyncInterval(v2Sync);
        return configureClocking(
                dante, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, List.of(portConfig));
    }

    /**
     * Same pattern as the sync interval, but the single PortConfig carries only the announce
     * interval.
     */
    default CompletableFuture<Void> setClockV2AnnounceInterval(String dante, int portId, int v2Announce) {
        PortConfig portConfig = new PortConfig(portId);
        portConfig.setV2AnnounceInterval(v2Announce);
        return configureClocking(
                dante, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, List.of(portConfig));
    }

    /**
     * Same pattern again; the single PortConfig carries only the multicast TTL.
     */
    default CompletableFuture<Void> setClockV2MulticastTtl(String dante, int portId, int v2MTtl) {
        PortConfig portConfig = new PortConfig(portId);
        portConfig.setMulticastTTL(v2MTtl);
        return configureClocking(
                dante, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, List.of(portConfig));
    }

    /**
     * configureClocking takes priorityDantenessDisabled, so the flag is negated: passing true
     * sends false, and passing false sends true.
     */
    default CompletableFuture<Void> setClockPriorityDanteness(String dante, boolean priorityDanteness) {
        return configureClocking(
                dante, null, null, null, !priorityDanteness, null, null, null, null, null,
                null, null, null, null, null, null, null);
    }

    /**
     * v1Enabled fills the thirteenth slot.
     */
    default CompletableFuture<Void> setClockV1Enabled(String dante, boolean v1Enabled) {
        return configureClocking(
                dante, null, null, null, null, null, null, null, null, null,
                null, null, null, v1Enabled, null, null, null);
    }

    /**
     * v2Enabled fills the fourteenth slot; v2AlternateConfig has no convenience setter here.
     */
    default CompletableFuture<Void> setClockV2Enabled(String dante, boolean v2Enabled) {
        return configureClocking(
                dante, null, null, null, null, null, null, null, null, null,
                null, null, null, null, v2Enabled, null, null);
    }

    /**
     * Send the CodecControlParams
     */
    CompletableFuture<Void> setCodecControlParam(String deviceId, CodecControlParams params);

    //ARGO
    CompletableFuture<Void> setEnrolConfig(String device, EnrolConfigParams params);
}
