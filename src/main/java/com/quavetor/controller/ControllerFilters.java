/*
 * Turns a bit mask of filter flags, together with sets of chosen media types, sample rates, video
 * subtypes, ancillary formats and latencies, into device filters, and installs them on the model's
 * filtered device and RTP-flow lists. createFilters stores every input and then rebuilds. Each get
 * helper reads only this stored state and returns null when its criterion is unused. The non-null
 * filters are wrapped in one CompoundDeviceFilter with mode 0, and RTP flows get only the interop
 * filter. All five sets must be non-null before a rebuild, because the helpers call size() on them
 * or iterate them.
 */
package com.quavetor.controller;

import com.quavetor.dante.filters.AncillaryFormatFilter;
import com.quavetor.dante.filters.ClockPullupsFilter;
import com.quavetor.dante.filters.CompoundDeviceFilter;
import com.quavetor.dante.filters.IDeviceFilter;
import com.quavetor.dante.filters.InteropFilter;
import com.quavetor.dante.filters.LatencyFilter;
import com.quavetor.dante.filters.MediaTypeFilter;
import com.quavetor.dante.filters.MillauLockFilter;
import com.quavetor.dante.filters.MulticastFilter;
import com.quavetor.dante.filters.SampleRateFilter;
import com.quavetor.dante.filters.SearchFilter;
import com.quavetor.dante.filters.SubscriptionsFilter;
import com.quavetor.dante.filters.SyncExternalFilter;
import com.quavetor.dante.filters.VideoSubTypeFilter;

import java.util.ArrayList;
import java.util.Set;

public class ControllerFilters
{
    private IControllerModel mModel;
    /**
     * Overwritten by createFilters before any rebuild, since the constructor builds no filters.
     */
    private long mFilterFlags;
    private String mSearchField;
    private Set<Integer> mActiveMediaTypes;
    private Set<Long> mActiveSampleRates;
    private Set<Integer> mActiveVideoSubtypes;
    private Set<Integer> mActiveAncillaryTypes;
    private Set<Long> mActiveLatencyValues;

    public ControllerFilters(IControllerModel model)
    {
        mModel = model;
        mFilterFlags = 1L;
        mSearchField = null;
    }

    public void createFilters(
            long filterFlags,
            Set<Integer> activeMediaTypes,
            Set<Long> activeSampleRates,
            Set<Integer> activeVideoSubtypes,
            Set<Integer> activeAncillaryTypes,
            Set<Long> activeLatencyValues,
            String searchField)
    {
        mFilterFlags = filterFlags;
        mActiveMediaTypes = activeMediaTypes;
        mActiveSampleRates = activeSampleRates;
        mActiveVideoSubtypes = activeVideoSubtypes;
        mActiveAncillaryTypes = activeAncillaryTypes;
        mActiveLatencyValues = activeLatencyValues;
        mSearchField = searchField;
        createFiltersInternal();
    }

    private void createFiltersInternal()
    {
            // Returns before building anything when the model or its device list is missing, which
            // leaves the previously installed filters in place.
            if (mModel==null || mModel.getFilteredDevices() == null) return;

        ArrayList<IDeviceFilter> lFilters = new ArrayList<>();
        IDeviceFilter lFilter;

        lFilter = getMillauLockFilter();
        if (lFilter!=null) lFilters.add(lFilter);

        lFilter = getMediaTypesFilter();
        if (lFilter!=null) lFilters.add(lFilter);

        lFilter = getVideoSubtypeFilter();
        if (lFilter!=null) lFilters.add(lFilter);

        lFilter = getSampleRateFilter();
        if (lFilter!=null) lFilters.add(lFilter);

        lFilter = getAncillaryTypeFilter();
        if (lFilter!=null) lFilters.add(lFilter);

        lFilter = getPullupsFilter();
        if (lFilter!=null) lFilters.add(lFilter);

        lFilter = getSyncExternalFilter();
        if (lFilter!=null) lFilters.add(lFilter);

        lFilter = getLatencyFilter();
        if (lFilter!=null) lFilters.add(lFilter);

        lFilter = getSubscriptionsFilter();
        if (lFilter!=null) lFilters.add(lFilter);

        // Kept in its own variable because it is reused below as the only filter for RTP flows.
        IDeviceFilter interopFilter = getInteropFilter();
        if (interopFilter!=null) lFilters.add(interopFilter);

        lFilter = getMulticastFilter();
        if (lFilter!=null) lFilters.add(lFilter);

        // A null search field does not equal the empty literal, so it also adds a SearchFilter;
        // only exactly empty text skips it.
        if (!"".equals(mSearchField)) {
            lFilters.add(new SearchFilter(mSearchField));
        }

        // With no active filter, both lists are cleared and the RTP list gets false. Any device
        // filter makes the RTP list get true, even when no interop filter exists.
        if (lFilters.size()==0)
        {
            mModel.getFilteredDevices().setFilter(null);
            mModel.getFilteredRtpFlows().setFilter(false, null);
        }
        else
        {
            IDeviceFilter compoundFilter = new CompoundDeviceFilter(0, lFilters);
            mModel.getFilteredDevices().setFilter(compoundFilter);

            // RTP flows are only filtered by the interop filter
            if (interopFilter!=null)
                mModel.getFilteredRtpFlows().setFilter(true, interopFilter);
            else
                mModel.getFilteredRtpFlows().setFilter(true, null);
        }

    }

    private IDeviceFilter getMediaTypesFilter()
    {
        ArrayList<IDeviceFilter> filters = new ArrayList<>();
        // For example, types {1, 2} yield two MediaTypeFilters nested in a single compound with
        // mode 1, which then sits inside the outer mode-0 compound.
        for (Integer mediaType : mActiveMediaTypes)
        {
            filters.add(new MediaTypeFilter(mediaType));
        }

        if (filters.size()==0) return null;
        else
            return new CompoundDeviceFilter(1, filters);
    }

    /**
     * Bits 0, 1 and 2 copy straight into lockFlags, so flags 0x5 give lockFlags 5, the same as
     * mFilterFlags & 7.
     */
    private IDeviceFilter getMillauLockFilter() {
        int lockFlags = 0;
        if ((mFilterFlags & 1L) != 0)
            lockFlags |= 1;
        if ((mFilterFlags & 2L) != 0)
            lockFlags |= 2;
        if ((mFilterFlags & 4L) != 0)
            lockFlags |= 4;

        if (lockFlags==0) return null;
        else
            return new MillauLockFilter(lockFlags);
    }

    private IDeviceFilter getSampleRateFilter()
    {
        if (mActiveSampleRates.size()>0)
            return new SampleRateFilter(mActiveSampleRates);
        else
            return null;
    }

    private IDeviceFilter getVideoSubtypeFilter()
    {
        if (mActiveVideoSubtypes.size()>0)
            return new VideoSubTypeFilter(mActiveVideoSubtypes);
        else
            return null;
    }
    private IDeviceFilter getAncillaryTypeFilter()
    {
        if (mActiveAncillaryTypes.size()!=0)
            return new AncillaryFormatFilter(mActiveAncillaryTypes);
        else
            return null;
    }

    // maps pull-up filter flag bits to pull-up values
    private IDeviceFilter getPullupsFilter()
    {
        // Entries follow the order of the checks below. For example, flags 0x4000000800 set bit 38
        // and bit 11 and give the list [0, 1].
        ArrayList<Integer> pullUps = new ArrayList<>();
        if ((mFilterFlags & 0x4000000000L)!=0)
        {
            pullUps.add(0);
        }
        if ((mFilterFlags & 0x200L)!=0)
        {
            pullUps.add(2);
        }
        if ((mFilterFlags & 0x400L)!=0)
        {
            pullUps.add(3);
        }
        if ((mFilterFlags & 0x800L)!=0)
        {
            pullUps.add(1);
        }
        if ((mFilterFlags & 0x1000L)!=0)
        {
            pullUps.add(4);
        }

        if (pullUps.size()>0)
            return new ClockPullupsFilter(pullUps);
        else
            return null;
    }

    private IDeviceFilter getSyncExternalFilter()
    {
        int flags = 0;
        // Bits 13 to 15 map to 1, 2 and 4, so 0x6000 gives flags 3.
        if ((mFilterFlags & 0x2000L)!=0)
        {
            flags |= 1;
        }
        if ((mFilterFlags & 0x4000L)!=0)
        {
            flags |= 2;
        }
        if ((mFilterFlags & 0x8000L)!=0)
        {
            flags |= 4;
        }

        if (flags==0) return null;
        else
            return new SyncExternalFilter(flags);
    }

    private IDeviceFilter getLatencyFilter()
    {
        if (mActiveLatencyValues.size()>0)
            return new LatencyFilter(mActiveLatencyValues);
        else
            return null;
    }

    private IDeviceFilter getSubscriptionsFilter()
    {

        // The mask covers bits 29, 30, 31 and 39. Any one of them creates the filter, which
        // receives bits 30, 29, 39 and 31 as booleans in that order.
        long lChannelFlags = (mFilterFlags & 0x80e0000000L);
        if (lChannelFlags==0) return null;

        return new SubscriptionsFilter(
                mModel.getChannelConnections(),
                mModel.getSubscriptionConnections(),
                (mFilterFlags & 0x40000000L) !=0,
                (mFilterFlags & 0x20000000L) !=0,
                (mFilterFlags & 0x8000000000L) !=0,
                (mFilterFlags & 0x80000000L) !=0
        );
    }

    private IDeviceFilter getInteropFilter()
    {
            int flags = 0;
            // Bits 32 to 36 map to 1, 2, 4, 8 and 0x10. For example, 0x300000000 gives flags 3.
            if ((mFilterFlags & 0x100000000L) != 0) {
                flags |= 1;
            }
            if ((mFilterFlags & 0x200000000L) != 0) {
                flags |= 2;
            }
            if ((mFilterFlags & 0x400000000L) != 0) {
                flags |= 4;
            }
            if ((mFilterFlags & 0x800000000L) != 0) {
                flags |= 8;
            }
            if ((mFilterFlags & 0x1000000000L) != 0) {
                flags |= 0x10;
            }
            if (flags==0) return null;
            else
                return new InteropFilter(flags);

    }

    private IDeviceFilter getMulticastFilter()
    {
        // Bit 37 alone turns this filter on; it takes no parameters.
        if ((mFilterFlags & 0x2000000000L)!=0)
            return new MulticastFilter();

        return null;
    }
}
