package com.quavetor.gui.router.txflows.multicast;

import java.util.EnumMap;
import java.util.Map;

/**
 * Provides flow configurations based on FlowType.
 *
 */
public class FlowConfigurationFactory
{
    /**
     * This shared, unsynchronized registry is static. Because it is an EnumMap, it iterates in
     * FlowType declaration order whatever the put order.
     */
    private static final Map<FlowType, IFlowConfiguration> configurations = new EnumMap<>(FlowType.class);

    /**
     * Every FlowType constant gets a configuration here. A new constant needs an entry, or
     * getConfiguration throws for it.
     */
    static
    {
        configurations.put(FlowType.DANTE, new DanteFlowConfiguration());
        configurations.put(FlowType.AES67_48K, new RtpFlowConfiguration.Aes67At48kFlowConfiguration());
        configurations.put(FlowType.AES67_96K_1MS, new RtpFlowConfiguration.Aes67At96k1msFlowConfiguration());
        configurations.put(FlowType.AES67_96K_500US, new RtpFlowConfiguration.Aes67At96k500usFlowConfiguration());
        configurations.put(FlowType.SMPTE_A, new RtpFlowConfiguration.SmpteAFlowConfiguration());
        configurations.put(FlowType.SMPTE_B, new RtpFlowConfiguration.SmpteBFlowConfiguration());
        configurations.put(FlowType.SMPTE_C, new RtpFlowConfiguration.SmpteCFlowConfiguration());
        configurations.put(FlowType.SMPTE_AX, new RtpFlowConfiguration.SmpteAXFlowConfiguration());
        configurations.put(FlowType.SMPTE_BX, new RtpFlowConfiguration.SmpteBXFlowConfiguration());
        configurations.put(FlowType.SMPTE_CX, new RtpFlowConfiguration.SmpteCXFlowConfiguration());
        configurations.put(FlowType.AES67_LEGACY, new RtpFlowConfiguration.Aes67LegacyFlowConfiguration());
    }

    /**
     * Gets the configuration for a given flow type.
     * 
     * @param flowType The flow type to get configuration for
     *
     * @return The flow configuration for the specified type
     *
     * @throws IllegalArgumentException if the flow type is not supported
     */
    public static IFlowConfiguration getConfiguration(FlowType flowType)
    {
        // EnumMap.get(null) returns null. A null flowType therefore ends in
        // IllegalArgumentException rather than NullPointerException.
        IFlowConfiguration config = configurations.get(flowType);
        if (config == null)
        {
            throw new IllegalArgumentException("Unsupported flow type: " + flowType);
        }
        return config;
    }

    /**
     * Registers a custom configuration for a flow type, replacing any existing one.
     * 
     * @param flowType The flow type to register
     * @param configuration The configuration to register
     */
    public static void registerConfiguration(FlowType flowType, IFlowConfiguration configuration)
    {
        // This replacement affects every caller in the process. EnumMap rejects a null flowType
        // with NullPointerException. A null configuration is stored, after which isSupported
        // returns true while getConfiguration throws.
        configurations.put(flowType, configuration);
    }

    /**
     * Checks if a flow type is supported.
     * 
     * @param flowType The flow type to check
     *
     * @return true if the flow type is supported, false otherwise
     */
    public static boolean isSupported(FlowType flowType)
    {
        return configurations.containsKey(flowType);
    }

    /**
     * Gets all supported flow types.
     *
     * @return Array of all registered flow types
     */
    public static FlowType[] getSupportedFlowTypes()
    {
        // This returns a fresh array in enum declaration order, so changing it does not alter the
        // registry.
        return configurations.keySet().toArray(new FlowType[0]);
    }
}
