/*
 * Builds the receive latency choices a device may be offered, in ascending order. For the Dante
 * choices, the device type picks a base table, and that table is filtered by the router model's
 * min and max receive latency plus device-specific floors. Managed domains add larger options when
 * a maximum is known, and an entry for the device maximum can be appended. RTP choices come from
 * an AES67 or ST 2110 table filtered by the same router limits. A TreeSet keyed on latency alone
 * keeps each list sorted and holds one option per latency.
 */
package com.quavetor.router;

import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.util.Id64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class DefaultLatencyScheme implements ILatencyScheme
{
    /**
     * An inclusive range filter on latency in microseconds; a min of -1 and a max of
     * Long.MAX_VALUE let every option through.
     */
    private final class LatencyBetween implements Predicate<LatencyOption>
    {
        private final long mMinLatencyUs;
        private final long mMaxLatencyUs;

        private LatencyBetween(long mMinLatencyUs, long mMaxLatencyUs)
        {
            super();
            this.mMinLatencyUs = mMinLatencyUs;
            this.mMaxLatencyUs = mMaxLatencyUs;
        }

        @Override
        public boolean test(LatencyOption t)
        {
            final long latency = t.getLatencyUs();
            return latency >= mMinLatencyUs && latency <= mMaxLatencyUs;
        }
    }

    /**
     * Each table pairs a latency in microseconds with a second value; the tables overlap, and the
     * TreeSet merges entries of equal latency.
     */
    private static final List<LatencyOption> EMBEDDED_LATENCIES_BASE = Arrays.asList(
            new LatencyOption(150, 4),
            new LatencyOption(250, 4),
            new LatencyOption(500, 8),
            new LatencyOption(1000, 16),
            new LatencyOption(2000, 32),
            new LatencyOption(5000, 32)
    );

    private static final List<LatencyOption> LATENCIES_ADDITIONAL_MANAGED = Arrays.asList(
            new LatencyOption(10000, 32),
            new LatencyOption(20000, 32),
            new LatencyOption(40000, 32)
    );

    private static final List<LatencyOption> DEP_LATENCIES_BASE = Arrays.asList(
            new LatencyOption(500, 8),
            new LatencyOption(750, 12),
            new LatencyOption(1000, 16),
            new LatencyOption(2000, 32),
            new LatencyOption(3000, 32),
            new LatencyOption(4000, 32),
            new LatencyOption(5000, 32),
            new LatencyOption(10000, 32)
    );

    private static final List<LatencyOption> AES67_LATENCIES_BASE = Arrays.asList(
            new LatencyOption(2000, 32),
            new LatencyOption(3000, 32)
    );

    private static final List<LatencyOption> ST2110_LATENCIES_BASE = Arrays.asList(
            new LatencyOption(1000, 16),
            new LatencyOption(2000, 32),
            new LatencyOption(3000, 32),
            new LatencyOption(5000, 32),
            new LatencyOption(10000, 32),
            new LatencyOption(20000, 32),
            new LatencyOption(40000, 32)
    );

    /**
     * When true, the device's own maximum receive latency is appended as the last option.
     */
    private boolean mShowMaxAvailableLatency;
    private IDanteDomainHandler mDomainHandler;

    public DefaultLatencyScheme(boolean showMaxAvailableLatency, IDanteDomainHandler domainHandler)
    {
        this.mShowMaxAvailableLatency = showMaxAvailableLatency;
        this.mDomainHandler = domainHandler;
    }

    /**
     * Returns an empty list unless the device type is one of the three handled values. Example: a
     * handled non-DEP type that can configure unicast performance, reports min 1000 and max 5000,
     * and has no other floor gets 1000, 2000 and 5000 from the embedded table. With
     * mShowMaxAvailableLatency set, the last entry, 5000, equals the max and is replaced by the
     * labelled maximum entry.
     */
    @Override
    public List<LatencyOption> getLatencyOptionsForDevice(IDevice device)
    {
        List<LatencyOption> optionList = Collections.emptyList();

        int deviceType = DeviceUtils.getDeviceType(device);
        // Null limits mean unknown; below they become -1 and Long.MAX_VALUE, that is, no bound.
        IRouterModel routerModel = device != null ? (IRouterModel) device.getModel(IDanteConstants.FEATURE_ROUTER) : null;
        Long minLatency = routerModel != null ? routerModel.getMinRxLatency() : null;    // Microseconds
        Long maxLatency = routerModel != null ? routerModel.getMaxRxLatency() : null;    // Microseconds

        if (deviceType == 5
                || deviceType == 1
                || deviceType == 8)
        {
            // Because options are compared by latency only, addAll rejects a second option with
            // the same latency.
            Collection<LatencyOption> optionSet = new TreeSet<>(
                    (o1,o2) -> Long.compare(o1.getLatencyUs(), o2.getLatencyUs()));

            // Without this capability, only the optional maximum entry further down can be
            // produced.
            if (DeviceUtils.canConfigureUnicastPerformance(device))
            {
                long minLatencyUs = minLatency != null ? minLatency : -1;
                long maxLatencyUs = maxLatency != null ? maxLatency : Long.MAX_VALUE;

                IConmonModel model = (IConmonModel) device.getModel(IDanteConstants.FEATURE_CONMON);
                IConmonModel.IVersions versions = model != null ? model.getVersions() : null;

                Id64 modelId = versions != null ? versions.getModelId() : null;
                String modelIdString = modelId != null ? modelId.getFriendlyString() : null;

                // Each floor is applied with Math.max, so the highest applicable floor wins; for
                // example, a reported min of 150 on a switched device becomes 250.
                if ("dlm".equalsIgnoreCase(modelIdString))
                {
                    minLatencyUs = Math.max(minLatencyUs, 500);
                }

                if (deviceType == 5 && !DeviceUtils.isLakeDeviceLM(device))
                {
                    minLatencyUs = Math.max(minLatencyUs, 1000);
                }

                if (DeviceUtils.hasSwitch(device))
                {
                    minLatencyUs = Math.max(minLatencyUs, 250);
                }

                // Type 8 uses the DEP table, and the other two handled types use the embedded
                // table.
                if (deviceType == 8)
                {
                    optionSet.addAll(DEP_LATENCIES_BASE);
                }
                else
                {
                    optionSet.addAll(EMBEDDED_LATENCIES_BASE);
                }

                // Add on additional options if on a managed domain
                if (mDomainHandler.getActiveUuid().isManagedDomain() && !device.isLegacyEnrolled())
                {
                    // Only add on additional options if the max latency actually exists
                    if (maxLatency != null)
                    {
	                    // The set holds more than three entries here, so removeAll removes by the
	                    // latency comparator; this lets the managed entries replace base entries
	                    // of equal latency, which addAll alone would keep.
	                    optionSet.removeAll(LATENCIES_ADDITIONAL_MANAGED);
                        optionSet.addAll(LATENCIES_ADDITIONAL_MANAGED);
                    }
                }

                // Filtering applies the floors and the reported max while keeping the TreeSet's
                // ascending order.
                optionList = optionSet.stream()
                        .filter(new LatencyBetween(minLatencyUs, maxLatencyUs))
                        .collect(Collectors.toList());
            }

            if (mShowMaxAvailableLatency)
            {
                long maxRxLatencyValueUs = maxLatency != null ? maxLatency : -1;

                // Only a positive reported maximum is offered; the copy is needed because the list
                // may be the immutable empty list or a collected list with no guarantee that it
                // can be modified.
                if (maxLatency != null && maxRxLatencyValueUs > 0)
                {
                    // Ensure the list can be modified
                    optionList = new ArrayList<>(optionList);

                    // An option equal to the maximum is dropped so the labelled entry does not
                    // duplicate it; only the last entry is checked, since it holds the largest
                    // latency.
                    if (optionList.size() > 0 && optionList.get(optionList.size() - 1).getLatencyUs() == maxRxLatencyValueUs)
                    {
                        optionList.remove(optionList.size() - 1);
                    }

                    optionList.add(new LatencyOption(maxRxLatencyValueUs, 32, "Maximum available for this device"));
                }
            }
        }

        return optionList;
    }

    /**
     * Returns an empty list for a null device or when neither AES67 nor ST 2110 mode is enabled,
     * and otherwise that mode's table filtered by the router's min and max. AES67 is checked
     * first, so it wins if both report enabled. Example: AES67 with a min of 2500 gives only 3000.
     */
    @Override
    public List<LatencyOption> getRtpLatencyOptionsForDevice(IDevice device)
    {
        List<LatencyOption> optionList = Collections.emptyList();

        if (device == null)
        {
            return optionList;
        }

        IRouterModel routerModel = (IRouterModel)device.getModel(IDanteConstants.FEATURE_ROUTER);
        long minLatencyUs = routerModel != null && routerModel.getMinRxLatency() != null ? routerModel.getMinRxLatency() : -1;
        long maxLatencyUs = routerModel != null && routerModel.getMaxRxLatency() != null ? routerModel.getMaxRxLatency() : Long.MAX_VALUE;

        Collection<LatencyOption> optionSet = new TreeSet<>(
                (o1,o2) -> Long.compare(o1.getLatencyUs(), o2.getLatencyUs()));

        if (DeviceUtils.isAes67ModeEnabled(device))
        {
            optionSet.addAll(AES67_LATENCIES_BASE);
        }
        else if (DeviceUtils.isSt2110ModeEnabled(device))
        {
            optionSet.addAll(ST2110_LATENCIES_BASE);
        }

        optionList = optionSet.stream()
                .filter(new LatencyBetween(minLatencyUs, maxLatencyUs))
                .collect(Collectors.toList());

        return optionList;
    }
}
