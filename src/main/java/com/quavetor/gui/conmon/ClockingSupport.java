package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.quavetor.PortConfig;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.router.IRouterController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Support class providing clocking configuration methods for various devices.
 */
public class ClockingSupport {
    
    /**
     * Find all port indices that match the given parameters.
     * @param clock The clock to search.
     * @param ptpVersion The PTP version to match (can be null to match any).
     * @param pathType The path type to match (can be null to match any).
     * @param networkIndex The network index to match (can be null to match any).
     * @return List of matching port indices, or empty list if none found.
     */
    public static List<Integer> findAllMatchingPortIndices(
            IConmonModel.IClock clock, Short ptpVersion, Short pathType,
            Integer networkIndex) {

        // Never returns null. The list is empty for a null clock, for Ext2 and Ext3 lists of
        // different length, or when no port matches.
        List<Integer> matchingIndices = new ArrayList<>();
        if (clock == null) {
            return matchingIndices;
        }

        List<IConmonModel.IClock.IPortExt2> portsExt2 = clock.getPortsExt2();
        List<IConmonModel.IClock.IPortExt3> portsExt3 = clock.getPortsExt3();

        // Ext2 and Ext3 entries at the same index describe the same port. Lists of different
        // length cannot be paired, so nothing matches.
        if (portsExt2.size() != portsExt3.size()) {
            return matchingIndices;
        }

        // Example: versions [2,1,2], path types [1,1,0] and a filter of version 2, path type 1
        // gives [0]. Index 1 fails on version and index 2 fails on path type.
        for (int i = 0; i < portsExt2.size(); i++) {
            IConmonModel.IClock.IPortExt2 portExt2 = portsExt2.get(i);
            IConmonModel.IClock.IPortExt3 portExt3 = portsExt3.get(i);

            boolean matches = true;

            // Check PTP version if specified
            if (ptpVersion != null && portExt2.getPtpVersion() != ptpVersion) {
                matches = false;
            }

            // Check path type if specified
            if (matches && pathType != null &&
                    portExt2.getPathType() != pathType) {
                matches = false;
            }

            // Check network index if specified
            if (matches && networkIndex != null &&
                    portExt3.getNetworkIndex() != networkIndex) {
                matches = false;
            }

            if (matches) {
                // The index is a position in both lists, not a port id.
                matchingIndices.add(i);
            }
        }

        return matchingIndices;
    }

    /**
     * Creates a list of PortConfig objects for PTPv2 ports of path type 1.
     * @param clock The clock containing port configuration.
     * @param syncInterval PTP sync interval value (can be null).
     * @param announceInterval PTP announce interval value (can be null).
     * @param multicastTtl Multicast TTL value (can be null).
     * @return List of PortConfig objects for the matching ports.
     */
    public static List<PortConfig> createV2PortConfigs(IConmonModel.IClock clock,
            Integer syncInterval, Integer announceInterval, Integer multicastTtl) {

        List<PortConfig> portConfigs = new ArrayList<>();
        if (clock == null) {
            return portConfigs;
        }

        // Find all PTPv2 ports with path type 1
        List<Integer> portIndices = findAllMatchingPortIndices(clock,
                (short) 2, (short) 1, null);

        // The indices came from getPortsExt2 in findAllMatchingPortIndices, so this list must have
        // the same order and length.
        List<com.quavetor.conmon.model.IConmonModel.IClock.IPortExt2> portsExt2 = 
                clock.getPortsExt2();
        for (Integer portIndex : portIndices) {
            com.quavetor.conmon.model.IConmonModel.IClock.IPortExt2 portExt2 = 
                    portsExt2.get(portIndex);

            // Create port config with the portId
            PortConfig portConfig = new PortConfig(portExt2.getPortId());

            // Apply only the non-null values
            if (syncInterval != null) {
                // A null argument leaves that setting off the PortConfig. Every caller here passes
                // all three values.
                portConfig.setV2SyncInterval(syncInterval);
            }
            if (announceInterval != null) {
                portConfig.setV2AnnounceInterval(announceInterval);
            }
            if (multicastTtl != null) {
                portConfig.setMulticastTTL(multicastTtl);
            }

            // One PortConfig is made per PTPv2 port with path type 1. A clock with no such port
            // yields an empty list, which callers still pass on.
            portConfigs.add(portConfig);
        }

        return portConfigs;
    }

    /**
     * Configuration parameters for clocking configuration.
     */
    public static class ClockingParams {
        /**
         * Every field is boxed so null can be passed. disableLegacyAes67 sets only followerOnly.
         * The portConfigs list is stored by reference, not copied.
         */
        public final Boolean preferred;
        public final Integer source;
        public final String subdomainName;
        public final Boolean dantenessDisabled;
        public final Integer priorityMapping;
        public final Boolean unicastDelayRequests;
        public final Boolean v1UnicastDelayRequests;
        public final Boolean v2UnicastDelayRequests;
        public final Integer v2Dscp;
        public final Integer v2DomainNumber;
        public final Integer v2Priority1;
        public final Integer v2Priority2;
        public final Boolean v1Enabled;
        public final Boolean v2Enabled;
        public final Boolean followerOnly;
        public final List<PortConfig> portConfigs;

        /**
         * Creates a new ClockingParams instance with all configuration
         * parameters.
         * @param preferred Whether this device is preferred as a clock master.
         * @param source The clock source.
         * @param subdomainName The subdomain name for the device.
         * @param dantenessDisabled Whether Dante-specific features are
         *            disabled.
         * @param priorityMapping The priority mapping configuration.
         * @param unicastDelayRequests Whether unicast delay requests are
         *            enabled.
         * @param v1UnicastDelayRequests Whether PTPv1 unicast delay requests
         *            are enabled.
         * @param v2UnicastDelayRequests Whether PTPv2 unicast delay requests
         *            are enabled.
         * @param v2Dscp The DSCP value for PTPv2 packets.
         * @param v2DomainNumber The PTPv2 domain number.
         * @param v2Priority1 PTPv2 priority1 value.
         * @param v2Priority2 PTPv2 priority2 value.
         * @param v1Enabled Whether PTPv1 is enabled.
         * @param v2Enabled Whether PTPv2 is enabled.
         * @param followerOnly Whether the device is follower-only.
         * @param portConfigs Port-specific configurations.
         */
        public ClockingParams(Boolean preferred, Integer source,
                String subdomainName,
                Boolean dantenessDisabled, Integer priorityMapping,
                Boolean unicastDelayRequests,
                Boolean v1UnicastDelayRequests,
                Boolean v2UnicastDelayRequests, Integer v2Dscp,
                Integer v2DomainNumber, Integer v2Priority1,
                Integer v2Priority2,
                Boolean v1Enabled,
                Boolean v2Enabled, Boolean followerOnly,
                List<PortConfig> portConfigs) {
            this.preferred = preferred;
            this.source = source;
            this.subdomainName = subdomainName;
            this.dantenessDisabled = dantenessDisabled;
            this.priorityMapping = priorityMapping;
            this.unicastDelayRequests = unicastDelayRequests;
            this.v1UnicastDelayRequests = v1UnicastDelayRequests;
            this.v2UnicastDelayRequests = v2UnicastDelayRequests;
            this.v2Dscp = v2Dscp;
            this.v2DomainNumber = v2DomainNumber;
            this.v2Priority1 = v2Priority1;
            this.v2Priority2 = v2Priority2;
            this.v1Enabled = v1Enabled;
            this.v2Enabled = v2Enabled;
            this.followerOnly = followerOnly;
            this.portConfigs = portConfigs;
        }
    }

    /**
     * Configures interoperability and audio settings for the device.
     * This uses multiple calls when the corresponding feature flag is set.
     * @param conmonController The conmon controller.
     * @param deviceName The device name.
     * @param interopMode The interop mode.
     * @param rtpAudioEnabled Whether RTP audio is enabled.
     * @return CompletableFuture that completes when configuration is done.
     */
    private static CompletableFuture<Void> configureInterop(
            IConmonController conmonController, String deviceName,
            int interopMode, boolean rtpAudioEnabled) {

        // A null controller or name completes at once, without any call.
        if (conmonController == null || deviceName == null) {
            return CompletableFuture.completedFuture(null);
        }

        // Three calls are chained with thenCompose, and each starts only after the previous one
        // completes. The first sends false in the second argument, the next only the interop mode,
        // the last only rtpAudioEnabled. A failure skips the later calls. The single-call path
        // sends null where the first call here sends false.
        if (FeatureFlags.MULTI_CALL_FOR_INTEROP_CONFIG) {
            // Apply each interop setting in a separate call, in sequence.
            return conmonController
                    .configureInterop(deviceName, false, null, null)
                    .thenCompose(v -> conmonController.configureInterop(
                            deviceName, null, interopMode, null))
                    .thenCompose(v -> conmonController.configureInterop(
                            deviceName, null, null, rtpAudioEnabled));
        } else {
            return conmonController
                    .configureInterop(deviceName, null, interopMode, rtpAudioEnabled);
        }
    }

    /**
     * Applies ST2110-specific clocking parameters.
     * @param conmonController The conmon controller.
     * @param routerController The router controller.
     * @param deviceName The device name to configure.
     * @param clock The clock configuration to use for building port configs.
     * @return CompletableFuture that completes when all configurations are
     *            applied.
     */
    public static CompletableFuture<Void> applySt2110Parameters(
            IConmonController conmonController,
            IRouterController routerController,
            String deviceName,
            IConmonModel.IClock clock) {

        // Any null input returns an already completed future and makes no call, so the caller
        // cannot tell a skipped request from a finished one.
        if (deviceName == null || clock == null || conmonController == null ||
            routerController == null) {
            return CompletableFuture.completedFuture(null);
        }

        // Set ST2110 mode with basic configuration
        boolean v1MulticastEnabled = false;
        // ST2110 uses domain 127; both AES67 modes and the non-interop setup use 0.
        Integer v2DomainNumber = 127;
        String v1DomainName = DeviceUtils.getUnmanagedV1DomainNameForConfig(
                v1MulticastEnabled, v2DomainNumber);

        // Set port configurations for PTPv2 ports
        List<PortConfig> portConfigs = new ArrayList<>();
        // Sync interval -2, announce interval 0 and TTL 16 go to every PTPv2 port with path type
        // 1.
        portConfigs.addAll(createV2PortConfigs(clock,
                -2, 0, 16));

        // The arguments are positional. Here dantenessDisabled is true, priorityMapping 2,
        // priority1 and priority2 are 128 each, v1 is off and followerOnly is false.
        ClockingParams clockingParams = new ClockingParams(null, null, v1DomainName,
                true, 2, null, null, null, 0xb8,
                v2DomainNumber, 128, 128,
                v1MulticastEnabled, true, false, portConfigs);

        // The steps run in order: interop mode 2 with RTP audio on, then clocking, then payload
        // type 97 and a latency of 2000 µs (2 ms) in parallel. allOf fails if either router call
        // fails.
        return configureInterop(conmonController, deviceName, 2, true)
                .thenCompose(v -> configureClocking(conmonController,
                        deviceName, clockingParams))
                .thenCompose(v -> CompletableFuture.allOf(
                        routerController.setRtpPayloadType(deviceName, 97),
                        routerController.setRtpLatencyUs(deviceName, 2000L)));
    }

    /**
     * Enables legacy AES67 mode.
     * @param conmonController The conmon controller.
     * @param routerController The router controller.
     * @param deviceName The device name to configure.
     * @param deviceModel The device associated with the call.
     * @return CompletableFuture that completes when configuration is done.
     */
    public static CompletableFuture<Void> enableLegacyAes67(
            IConmonController conmonController,
            IRouterController routerController,
            String deviceName,
            IDevice deviceModel) {

        // Returns an already completed future, with no call, if any argument is null.
        if (deviceName == null || deviceModel == null ||
                conmonController == null || routerController == null) {
            return CompletableFuture.completedFuture(null);
        }

        return conmonController.setAES67Mode(deviceName, true);
    }

    /**
     * Disables legacy AES67 mode.
     * Checks whether we need to turn off follower only as well.
     * @param conmonController The conmon controller.
     * @param routerController The router controller.
     * @param deviceName The device name to configure.
     * @param deviceModel The device associated with the call.
     * @return CompletableFuture that completes when configuration is done.
     */
    public static CompletableFuture<Void> disableLegacyAes67(
            IConmonController conmonController,
            IRouterController routerController,
            String deviceName,
            IDevice deviceModel) {
        if (deviceName == null || deviceModel == null ||
                conmonController == null || routerController == null) {
            return CompletableFuture.completedFuture(null);
        }

        // Turn off follower-only along with disabling legacy AES67 if
        // able to do so.
        if (DeviceUtils.canSetFollowerOnly(deviceModel) &&
                DeviceUtils.isPtpFollowerOnlyEnabled(deviceModel)) {
            // Follower-only is cleared first, through params that are null except followerOnly
            // false. AES67 mode is switched off only after that call completes, and not at all if
            // it fails.
            ClockingParams clockingParams = new ClockingParams(null,
                    null, null, null, null, null, null, null, null,
                    null, null, null, null, null, false, null);

            return configureClocking(conmonController, deviceName,
                    clockingParams).thenCompose(v -> conmonController
                    .setAES67Mode(deviceName, false));
        }

        return conmonController.setAES67Mode(deviceName, false);
    }

    /**
     * Applies AES67 automatic mode configuration.
     * @param conmonController The conmon controller.
     * @param routerController The router controller.
     * @param deviceName The device name to configure.
     * @param clock The clock configuration to use for building port configs.
     * @return CompletableFuture that completes when configuration is done.
     */
    public static CompletableFuture<Void> applyAes67AutoParameters(
            IConmonController conmonController,
            IRouterController routerController,
            String deviceName,
            IConmonModel.IClock clock) {

        if (deviceName == null || clock == null || conmonController == null ||
                routerController == null) {
            return CompletableFuture.completedFuture(null);
        }

        // Auto keeps v1 multicast on, with domain 0. The v1 domain name is derived from both
        // values.
        boolean v1MulticastEnabled = true;
        Integer v2DomainNumber = 0;
        String v1DomainName = DeviceUtils.getUnmanagedV1DomainNameForConfig(
                v1MulticastEnabled, v2DomainNumber);

        // Set port configurations for PTPv2 ports
        List<PortConfig> portConfigs = new ArrayList<>();
        portConfigs.addAll(createV2PortConfigs(clock,
                -2, 0, 16));

        // Unlike Manual, Auto sends dantenessDisabled false, priorityMapping 1 and null
        // priorities.
        ClockingParams clockingParams = new ClockingParams(null, null, v1DomainName,
                false, 1, null, null, null, 0xb8,
                v2DomainNumber, null, null,
                v1MulticastEnabled, true, false, portConfigs);

        // Interop mode 1, as in Manual. The router settings match ST2110: payload type 97 and
        // latency 2000 µs.
        return configureInterop(conmonController, deviceName, 1, true)
                .thenCompose(v -> configureClocking(conmonController,
                        deviceName, clockingParams))
                .thenCompose(v -> CompletableFuture.allOf(
                        routerController.setRtpPayloadType(deviceName, 97),
                        routerController.setRtpLatencyUs(deviceName, 2000L)));
    }

    /**
     * Applies AES67 manual mode configuration.
     * @param conmonController The conmon controller.
     * @param routerController The router controller.
     * @param deviceName The device name to configure.
     * @param clock The clock configuration to use for building port configs.
     * @return CompletableFuture that completes when configuration is done.
     */
    public static CompletableFuture<Void> applyAes67ManualParameters(
            IConmonController conmonController,
            IRouterController routerController,
            String deviceName,
            IConmonModel.IClock clock) {

        if (deviceName == null || clock == null || conmonController == null ||
                routerController == null) {
            return CompletableFuture.completedFuture(null);
        }

        // Manual turns v1 multicast off, so the derived v1 domain name can differ from Auto's.
        boolean v1MulticastEnabled = false;
        Integer v2DomainNumber = 0;
        String v1DomainName = DeviceUtils.getUnmanagedV1DomainNameForConfig(
                v1MulticastEnabled, v2DomainNumber);

        // Set port configurations for PTPv2 ports
        List<PortConfig> portConfigs = new ArrayList<>();
        portConfigs.addAll(createV2PortConfigs(clock,
                -2, 0, 16));

        // Manual sends priority1 253 and priority2 128, with dantenessDisabled true and
        // priorityMapping 2.
        ClockingParams clockingParams = new ClockingParams(null, null, v1DomainName,
                true, 2, null, null, null, 0xb8,
                v2DomainNumber, 253, 128,
                v1MulticastEnabled, true, false, portConfigs);

        // Unlike Auto, Manual makes no router calls, so payload type and latency keep their
        // current values.
        return configureInterop(conmonController, deviceName, 1, true)
                .thenCompose(v -> configureClocking(conmonController,
                        deviceName, clockingParams));
    }

    /**
     * Applies non-interop (standard Dante) configuration.
     * @param conmonController The conmon controller.
     * @param routerController The router controller.
     * @param deviceName The device name to configure.
     * @param clock The clock configuration to use for building port configs.
     * @return CompletableFuture that completes when configuration is done.
     */
    public static CompletableFuture<Void> applyNonInteropParameters(
            IConmonController conmonController,
            IRouterController routerController,
            String deviceName,
            IConmonModel.IClock clock) {

        if (deviceName == null || clock == null || conmonController == null ||
                routerController == null) {
            return CompletableFuture.completedFuture(null);
        }

        // Set port configurations for PTPv2 ports
        List<PortConfig> portConfigs = new ArrayList<>();
        // Non-interop uses sync interval -3 and announce interval -2, against -2 and 0 in the
        // interop modes. TTL is 16.
        portConfigs.addAll(createV2PortConfigs(clock, -3, -2, 16));

        // The subdomain is the fixed "_DFLT" rather than a derived name. v1 is enabled, v2 is
        // disabled and the domain is 0.
        ClockingParams params = new ClockingParams(null, null, "_DFLT",
                false, 1, null, null, null, 0xb8,
                0, 128, 128, true, false, false, portConfigs);

        // Interop mode 0 with RTP audio off. Only the payload type is set here; latency is left as
        // it is.
        return configureInterop(conmonController, deviceName, 0, false)
                .thenCompose(v -> configureClocking(conmonController,
                        deviceName, params))
                .thenCompose(v -> routerController.setRtpPayloadType(deviceName, 97));
    }

    /**
     * Configures clocking settings for the specified device.
     * @param conmonController The conmon controller.
     * @param deviceName The device name to configure.
     * @param params The clocking parameters.
     * @return CompletableFuture that completes when configuration is done.
     */
    public static CompletableFuture<Void> configureClocking(
            IConmonController conmonController, String deviceName,
            ClockingParams params) {

        if (conmonController == null || deviceName == null || params == null) {
            return CompletableFuture.completedFuture(null);
        }

        // The arguments are positional, and neighbouring parameters often share a type. A swapped
        // pair still compiles, so this order must follow the controller's parameter order.
        return conmonController.configureClocking(
            deviceName,
            params.preferred,
            params.source,
            params.subdomainName,
            params.dantenessDisabled,
            params.priorityMapping,
            params.unicastDelayRequests,
            params.v1UnicastDelayRequests,
            params.v2UnicastDelayRequests,
            params.v2Dscp,
            params.v2DomainNumber,
            params.v2Priority1,
            params.v2Priority2,
            params.v1Enabled,
            params.v2Enabled,
            params.followerOnly,
            params.portConfigs
        );
    }

    /**
     * Applies AES67 automatic mode configuration to the given device.
     * @param conmonController The conmon controller.
     * @param routerController The router controller.
     * @param device The device to configure.
     */
    public static void applyAes67AutoParameters(
            IConmonController conmonController,
            IRouterController routerController,
            IDevice device) {
        // The name-based overload's future is not kept, so this returns once the calls have
        // started and reports neither completion nor failure. A null clock from getClock makes
        // that overload do nothing. The three overloads below work the same way.
        if (device == null) {
            return;
        }
        IConmonModel.IClock clock = DeviceUtils.getClock(device);
        applyAes67AutoParameters(conmonController, routerController,
                device.getName(), clock);
    }

    /**
     * Applies AES67 manual mode configuration to the given device.
     * @param conmonController The conmon controller.
     * @param routerController The router controller.
     * @param device The device to configure.
     */
    public static void applyAes67ManualParameters(
            IConmonController conmonController,
            IRouterController routerController,
            IDevice device) {
        if (device == null) {
            return;
        }
        IConmonModel.IClock clock = DeviceUtils.getClock(device);
        applyAes67ManualParameters(conmonController, routerController,
                device.getName(), clock);
    }

    /**
     * Applies non-interop (standard Dante) configuration to the given device.
     * @param conmonController The conmon controller.
     * @param routerController The router controller.
     * @param device The device to configure.
     */
    public static void applyNonInteropParameters(
            IConmonController conmonController,
            IRouterController routerController,
            IDevice device) {
        if (device == null) {
            return;
        }
        IConmonModel.IClock clock = DeviceUtils.getClock(device);
        applyNonInteropParameters(conmonController, routerController,
                device.getName(), clock);
    }

    /**
     * Applies ST2110-specific clocking parameters to the given device.
     * @param conmonController The conmon controller.
     * @param routerController The router controller.
     * @param device The device to configure.
     */
    public static void applySt2110Parameters(
            IConmonController conmonController,
            IRouterController routerController,
            IDevice device) {
        if (device == null) {
            return;
        }
        IConmonModel.IClock clock = DeviceUtils.getClock(device);
        applySt2110Parameters(conmonController, routerController,
                device.getName(), clock);
    }
}
