/*
 * Builds the controller's data model and holds it for the app's lifetime. The constructor chains
 * the unfiltered devices and RTP flows through filtered views, flow and channel lists, connection
 * views and histograms, and takes the domain handler, CMM clients, PTP, latency and pullup schemes
 * from the given LogicModel. mPotentiallyLegacyFilteredDevices sits between the raw devices and
 * both the filtered and the infield-activatable views, so its filter affects both. That filter is
 * recomputed whenever the domain handler notifies and whenever setLegacyAssociatedDevicesShown is
 * called. Most getters return the fields as built in the constructor.
 */
package com.quavetor.controller;

import com.quavetor.aes67.DanteFilteredRtpFlows;
import com.quavetor.aes67.FilteredRtpFlows;
import com.quavetor.aes67.IRtpFlows;
import com.quavetor.app.IApplication;
import com.quavetor.cmm.ICmmClients;
import com.quavetor.conmon.DeviceTypeFilteredDevices;
import com.quavetor.conmon.IPullupSubdomainScheme;
import com.quavetor.dante.DanteDomainUuid;
import com.quavetor.dante.FilteredDevices;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.MapFilteredDevices;
import com.quavetor.dante.filters.ClockSubdomainFilter;
import com.quavetor.dante.filters.CompoundDeviceFilter;
import com.quavetor.dante.filters.DomainEnrolledFilter;
import com.quavetor.dante.filters.IDeviceFilter;
import com.quavetor.dante.filters.InfieldActivatableFilter;
import com.quavetor.ptp.MultiPtp;
import com.quavetor.router.ChannelConnections;
import com.quavetor.router.DefaultFlowConnections;
import com.quavetor.router.DevicesAvailableChannelsTree;
import com.quavetor.router.IAvailableChannelsTree;
import com.quavetor.router.IFlowConnections;
import com.quavetor.router.ILatencyScheme;
import com.quavetor.router.IMediaChannelLists;
import com.quavetor.router.IMediaFlowLists;
import com.quavetor.router.MediaChannelLists;
import com.quavetor.router.MediaFlowLists;
import com.quavetor.router.SubscriptionConnections;
import com.quavetor.stats.DevicesHistograms;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * The Controller Model is the data model for the Quavetor Controller application.
 */
public class ControllerModel implements IControllerModel {
    private IDevices mUnfilteredDevices;
    private IRtpFlows mUnfilteredRtpFlows;
    private IFlowConnections mFlowConnections;
    private DevicesAvailableChannelsTree mAvailableChannelsTree;
    private DevicesHistograms mDeviceHistograms;
    private IPullupSubdomainScheme mPullupSubdomainScheme;
    private IDanteDomainHandler mDomainModel;
    /**
     * Middle layer between the unfiltered devices and both mFilteredDevices and
     * mInfieldActivatableDevices; its filter is the only one this class swaps after construction.
     */
    private FilteredDevices mPotentiallyLegacyFilteredDevices;
    private ICmmClients mCmmModel;
    private FilteredRtpFlows mFilteredRtpFlows;
    private FilteredDevices mFilteredDevices;
    private FilteredDevices mInfieldActivatableDevices;
    private MapFilteredDevices mDeviceTypeFilteredDevices;
    private MultiPtp mMultiPtp;
    private IMediaFlowLists mMediaFlowLists;
    private DanteFilteredRtpFlows mDanteFilteredRtpFlows;
    /**
     * Starts from controllerConfig.isShowHidden(); while true, the legacy filter is kept off
     * whatever the domain state.
     */
    private boolean mLegacyAssociatedDevicesShown;
    private CompoundDeviceFilter mLegacyDomainEnrolledFilter;
    /**
     * Kept so getConmonServerVersion can reach the conmon client later.
     */
    private LogicModel mLogicModel;
    private IMediaChannelLists mMediaChannelLists;
    private ChannelConnections mChannelConnections;
	private SubscriptionConnections mSubscriptionConnections;
	private ILatencyScheme mLatencyScheme;

    public ControllerModel(IApplication application, ControllerConfig controllerConfig, IDevices unfilteredDevice,
            IRtpFlows unfilteredAes67Flows, LogicModel logicModel) {
        // These fields are stored first because every setDevices and setFlows call below reads
        // them.
        mUnfilteredDevices = unfilteredDevice;
        mUnfilteredRtpFlows = unfilteredAes67Flows;

        // The tree gets its devices here and its RTP flows in the config branch below.
        mAvailableChannelsTree = new DevicesAvailableChannelsTree();
        mAvailableChannelsTree.setDevices(mUnfilteredDevices);

        // mPotentiallyLegacyFilteredDevices gets the legacy domain-enrolled filter while the domain is unmanaged
        mPotentiallyLegacyFilteredDevices = new FilteredDevices(application.getDebugLog());
        mPotentiallyLegacyFilteredDevices.setDevices(mUnfilteredDevices);

        mFilteredDevices = new FilteredDevices(application.getDebugLog());
        // Chained onto the legacy layer rather than the raw devices, so devices hidden by the
        // legacy filter also drop out here.
        mFilteredDevices.setDevices(mPotentiallyLegacyFilteredDevices);

        mInfieldActivatableDevices = new FilteredDevices(application.getDebugLog());
        mInfieldActivatableDevices.setFilter(new InfieldActivatableFilter());
        // Also chained onto the legacy layer, so its own filter applies on top of whatever the
        // legacy filter lets through.
        mInfieldActivatableDevices.setDevices(mPotentiallyLegacyFilteredDevices);

        // Splits the unfiltered flows into Dante and non-Dante sets, which needs the devices as
        // well as the flows.
        mDanteFilteredRtpFlows = new DanteFilteredRtpFlows();
        mDanteFilteredRtpFlows.setFlows(mUnfilteredRtpFlows);
        mDanteFilteredRtpFlows.setDevices(mUnfilteredDevices);

        mFilteredRtpFlows = new FilteredRtpFlows();
        // The config flag decides whether the filtered flow view and the channel tree see all RTP
        // flows or only non-Dante ones; getRtpFlows returns the unfiltered flows either way.
        if (controllerConfig.isShowDanteAes67()) {
            // Use unfiltered RTP flows
            mFilteredRtpFlows.setFlows(mUnfilteredRtpFlows);
            mAvailableChannelsTree.setRtpFlows(mUnfilteredRtpFlows);
        } else {
            // Use filtered RTP flows
            mFilteredRtpFlows.setFlows(mDanteFilteredRtpFlows.getNonDanteRtpFlows());
            mAvailableChannelsTree.setRtpFlows(mDanteFilteredRtpFlows.getNonDanteRtpFlows());
        }

        mMediaFlowLists = new MediaFlowLists();
        mMediaFlowLists.setDevices(mUnfilteredDevices);

        mFlowConnections = new DefaultFlowConnections();
        // Tx list first, Rx list second.
        mFlowConnections.setFlowLists(mMediaFlowLists.getTxFlowList(), mMediaFlowLists.getRxFlowList());

        mMediaChannelLists = new MediaChannelLists();
        mMediaChannelLists.setDevices(mUnfilteredDevices);

        // The argument order here is Rx then Tx, the reverse of setFlowLists above.
        mChannelConnections = new ChannelConnections(mMediaChannelLists.getRxChannelList(),
                mMediaChannelLists.getTxChannelList(), mUnfilteredRtpFlows);

        // Combines channel and flow connections, so both must be built before this line.
        mSubscriptionConnections = new SubscriptionConnections(mChannelConnections, mFlowConnections);

        // Driven by the application's schedulable timers and reads the flow connections built
        // above.
        mDeviceHistograms = new DevicesHistograms(application.getSchedulableTimers(), mFlowConnections);
        mDeviceHistograms.setDevices(mUnfilteredDevices);

        mDeviceTypeFilteredDevices = new DeviceTypeFilteredDevices();
        // getUnfilteredDevices returns mUnfilteredDevices, so this view has the same source as the
        // others.
        mDeviceTypeFilteredDevices.setDevices(this.getUnfilteredDevices());

        mLegacyAssociatedDevicesShown = controllerConfig.isShowHidden();

        // Assembles the legacy filter from a clock subdomain filter configured with null matching,
        // the five listed subdomain names and ValidationRegex.UINT8_PATTERN, followed by a
        // domain-enrolled filter.
        ArrayList<IDeviceFilter> deviceFilter = new ArrayList<IDeviceFilter>();
        ClockSubdomainFilter clockSubdomainFilter = new ClockSubdomainFilter();
        clockSubdomainFilter.setMatchNull(true);
        clockSubdomainFilter.setSubdomainsToMatch(
                List.of("_DFLT", "_ALT1", "_ALT2", "_ALT3", "_ALT4"));
        clockSubdomainFilter.setRegexPattern(ValidationRegex.UINT8_PATTERN);
        IDeviceFilter domainEnrolledFilter = new DomainEnrolledFilter();

        deviceFilter.add(clockSubdomainFilter);
        deviceFilter.add(domainEnrolledFilter);

        // Built once here and reused each time setLegacyDevicesFilterInternal turns the legacy
        // filter on.
        mLegacyDomainEnrolledFilter = new CompoundDeviceFilter(1, deviceFilter);

        mLogicModel = logicModel;

        mDomainModel = logicModel.getDomainHandler();
        // Any notification whose source is an IDanteDomainHandler recomputes the legacy filter;
        // the argument is ignored.
        mDomainModel.addObserver(new IObserver() {
            @Override
            public void update(IObservable o, Object arg) {
                if (o instanceof IDanteDomainHandler) {
                    updateLegacyDevicesFilter();
                }
            }
        });
        // The observer fires only on later changes, so this first call sets the filter for the
        // current domain; it relies on the flag and compound filter assigned above.
        updateLegacyDevicesFilter();

        mCmmModel = logicModel.getCmmClients();
        mMultiPtp = logicModel.getMultiPtp();
		mLatencyScheme = logicModel.getLatencyScheme();
		mLatencyScheme = logicModel.getLatencyScheme();
        mPullupSubdomainScheme = logicModel.getPullupSubdomainScheme();
    }

    /**
     * Turns the legacy filter on only when the domain is unmanaged and hidden devices are not
     * shown. Example: no active UUID with isShowHidden false gives true && true, so the filter is
     * set; a managed domain gives false, so it is cleared.
     */
    private void updateLegacyDevicesFilter() {
        boolean isUnmanagedDomain;
        DanteDomainUuid activeUuid = mDomainModel.getActiveUuid();

        // Having no active domain counts as unmanaged.
        isUnmanagedDomain = (activeUuid != null) ? !activeUuid.isManagedDomain() : true;
        setLegacyDevicesFilterInternal(isUnmanagedDomain && !mLegacyAssociatedDevicesShown);
    }

    /**
     * Gets the Latency Scheme model attribute.
     * 
     * @return model attribute
     */
    @Override
    public ILatencyScheme getLatencyScheme() {
        // Taken from the logic model in the constructor.
        return mLatencyScheme;
    }

    @Override
    /**
     * Gets the unfiltered Devices model attribute.
     * @return model attribute
     */
    public IDevices getUnfilteredDevices() {
        return mUnfilteredDevices;
    }

    @Override
    /**
     * Gets the un-filtered Rtp Flows model attribute.
     * @return model attribute
     */
    public IRtpFlows getRtpFlows() {
        return mUnfilteredRtpFlows;
    }

    @Override
    /**
     * Gets the Flow Connections model attribute.
     * @return model attribute
     */
    public IFlowConnections getFlowConnections() {
        return mFlowConnections;
    }

    @Override
    /**
     * Gets the Available Channels Tree model attribute.
     * @return model attribute
     */
    public IAvailableChannelsTree getAvailableChannelsTree() {
        return mAvailableChannelsTree;
    }

    @Override
    /**
     * Gets the Discovered Devices model attribute.
     * @return model attribute
     */
    public IDevices getDiscoveredDevices() {
        // Same object as getUnfilteredDevices.
        return mUnfilteredDevices;
    }

    @Override
    /**
     * Gets the Infield-Activatable Devices model attribute. (Devices that have potential for InField-Activation)
     * @return model attribute
     */
    public IDevices getInfieldActivatableDevices() {
        return mInfieldActivatableDevices;
    }

    @Override
    /**
     * Gets the DevicesHistograms model attribute.
     * @return model attribute
     */
    public DevicesHistograms getDevicesHistograms() {
        return mDeviceHistograms;
    }

    @Override
    public IPullupSubdomainScheme getPullupSubdomainScheme() {
        return mPullupSubdomainScheme;
    }

    @Override
    /**
     * Gets the Domain Handler model attribute.
     * @return model attribute
     */
    public IDanteDomainHandler getDomainHandler() {
        return mDomainModel;
    }

    @Override
    public IDevices getUnfilteredLegacyFilteredDevices() {
        // Returns the legacy layer, which may have the legacy filter applied, not the raw devices.
        return mPotentiallyLegacyFilteredDevices;
    }

    @Override
    public ICmmClients getCmmClients() {
        return mCmmModel;
    }

    @Override
    public FilteredDevices getFilteredDevices() {
        return mFilteredDevices;
    }

    @Override
    public FilteredRtpFlows getFilteredRtpFlows() {
        return mFilteredRtpFlows;
    }

    @Override
    public IRtpFlows getDanteRtpFlows() {
        // Taken from the Dante splitter on each call, independent of the isShowDanteAes67 setting.
        return mDanteFilteredRtpFlows.getDanteRtpFlows();
    }

    @Override
    public IRtpFlows getNonDanteRtpFlows() {
        // This is also the source of the filtered flow view when isShowDanteAes67 is false.
        return mDanteFilteredRtpFlows.getNonDanteRtpFlows();
    }

    @Override
    public MapFilteredDevices getDeviceTypeFilteredDevices() {
        return mDeviceTypeFilteredDevices;
    }

    @Override
    public MultiPtp getMultiPtp() {
        return mMultiPtp;
    }

    @Override
    public IMediaFlowLists getMediaFlowLists() {
        return mMediaFlowLists;
    }

    @Override
    public IMediaChannelLists getMediaChannelLists() {
        return mMediaChannelLists;
    }

    @Override
    public ChannelConnections getChannelConnections() {
        return mChannelConnections;
    }

    @Override
    public SubscriptionConnections getSubscriptionConnections() {
        return mSubscriptionConnections;
    }

    /**
     * Get the Conmon Server Version.
     * 
     * @return version
     */
    @Override
    public String getConmonServerVersion() {
        // Gives null when the logic model or the reported server version is null, otherwise the
        // Version's string form.
        Version version = (mLogicModel != null) ? mLogicModel.getConmonClient().getConmonServerVersion() : null;

        return (version != null) ? version.toString() : null;
    }

    /**
     * Reapplies the filter at once, so the change takes effect without waiting for a domain
     * notification.
     */
    public void setLegacyAssociatedDevicesShown(boolean enable) {
        mLegacyAssociatedDevicesShown = enable;
        updateLegacyDevicesFilter();
    }

    /**
     * Sets the filter directly; the next domain notification or setLegacyAssociatedDevicesShown
     * call recomputes it and overrides this choice.
     */
    public void setLegacyDevicesFilterInternal (boolean enable) {
        if (enable) {
            // The same compound instance is reused each time.
            mPotentiallyLegacyFilteredDevices.setFilter(mLegacyDomainEnrolledFilter);
        } else {
            // Removes the filter from the legacy layer, which both downstream views read.
            mPotentiallyLegacyFilteredDevices.setFilter(null);
        }
    }
}
