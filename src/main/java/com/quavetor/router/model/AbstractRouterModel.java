/*
 * Holds a router device's state (protocol version, default name, addresses, capability and status
 * flags, properties and display groups) plus one media model per media type, and merges the media
 * models' transmit and receive channels into flat read-only lists. Media models sit in a map
 * ordered by media priority, and each one carries a shared observer that rebuilds the matching
 * flat list before re-firing the media event as a router event. Most setters compare against the
 * current value and fire a named change event only when something differs, while setCapabilities
 * fires every time. Channel groups are built from the scheme, the display groups and the flat
 * lists, but only while grouping is enabled. initialise must run before anything else, because the
 * copy constructor and reset rely on the arrays and the map it creates.
 */
package com.quavetor.router.model;

import com.quavetor.dante.AbstractFeatureModel;
import com.quavetor.dante.ComponentUpdateEvent;
import com.quavetor.dante.IDevice;
import com.quavetor.jni.IJniConstants;
import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.IChannelGroupScheme;
import com.quavetor.router.IRouterConstants;
import com.quavetor.router.model.jni.DisplayGroupData;
import com.quavetor.router.model.jni.PropertyData;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.SafeEquals;
import com.quavetor.util.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class AbstractRouterModel
        extends AbstractFeatureModel
        implements IRouterModel {

    public static final boolean DEBUG = false;

    public final static int FLOW_FLAG_AUTO = 1;
    public final static int FLOW_FLAG_SAVE = 2;

    private Version mProtocolVersion;
    private String mDefaultName;
    private IpSocketAddress[] mAddresses;

    private boolean[] mStatusFlags;
    private boolean[] mCapabilityFlags;
    private int mNumInterfaces;
    private int mAvailableRxFlowErrorFlags;
    private int mAvailableRxFlowErrorFields;

    /**
     * The read-only ChannelList wraps an unmodifiable view of this backing list, so it reflects
     * every rebuild; the backing list must therefore be cleared and refilled in place, never
     * replaced.
     */
    private ArrayList<ITxChannel> mTxChannelsList = new ArrayList<>();
    private ChannelList<ITxChannel> mReadOnlyTxChannelList = new ChannelList<>(Collections.unmodifiableList(mTxChannelsList));
    private ArrayList<IRxChannel> mRxChannelsList = new ArrayList<>();
    private ChannelList<IRxChannel> mReadOnlyRxChannelList = new ChannelList<>(Collections.unmodifiableList(mRxChannelsList));

    /**
     * Both group lists are replaced wholesale by the scheme when groups are created and emptied in
     * place when groups are cleared.
     */
    private ArrayList<IChannelGroupScheme.IChannelGroup> mRxChannelGroups;
    private ArrayList<IChannelGroupScheme.IChannelGroup> mTxChannelGroups;

    private IChannelGroupScheme mScheme;
    private boolean mShowChannelGroups;

    private List<Property> mProperties;
    private List<DisplayGroup> mDisplayGroups;

    /**
     * Keyed by media type and ordered by the priority comparator set up in initialise; that order
     * also fixes the order of the flat channel lists.
     */
    private Map<Integer, AbstractRouterMediaModel> mMediaModels;

    /**
     * Factory hook that addMediaModel calls for every media type. It first runs from initialise
     * inside this class's constructor, so an override runs before the subclass's own fields are
     * initialised.
     */
    protected AbstractRouterMediaModel createMediaModel(int type) {
        return new DefaultRouterMediaModel(type);
    }

    /**
     * The scheme is stored before initialise, which does not touch it; groups still stay off until
     * setChannelGroupsEnabled(true) is called.
     */
    public AbstractRouterModel(final IDevice dante, final IChannelGroupScheme scheme) {
        super(dante, 0, IRouterConstants.MEDIA_COMPONENT_NAMES);
        mScheme = scheme;
        initialise();
    }

    /**
     * Leaves the scheme null, so enabling channel groups builds nothing until
     * setChannelGroupScheme supplies one.
     */
    public AbstractRouterModel(final IDevice dante) {
        super(dante, 0, IRouterConstants.MEDIA_COMPONENT_NAMES);
        initialise();
    }


    /**
     * Copy constructor: initialise first creates fresh arrays, the builtin media models and empty
     * lists, and the source's values are then copied over them. The arraycopy lengths 3 and 6
     * match the array sizes initialise allocates.
     */
    public AbstractRouterModel(final AbstractRouterModel other) {
        super(other);
        initialise();

        mProtocolVersion = other.mProtocolVersion;
        mDefaultName = other.mDefaultName;
        System.arraycopy(other.mStatusFlags, 0, mStatusFlags,
                0, 3);
        System.arraycopy(other.mCapabilityFlags, 0, mCapabilityFlags,
                0, 6);
        mNumInterfaces = other.mNumInterfaces;
        mAvailableRxFlowErrorFlags = other.mAvailableRxFlowErrorFlags;
        mAvailableRxFlowErrorFields = other.mAvailableRxFlowErrorFields;
        mAddresses = other.mAddresses != null ? other.mAddresses.clone() : null;

        // Each source model is copied into the model of the same media type created here.
        for (final Map.Entry<Integer, AbstractRouterMediaModel> entry : other.mMediaModels.entrySet()) {
            final int mediaType = entry.getKey();
            // Media types the source has beyond the builtins go through addMediaModel, so they get
            // this model as parent and carry the relay observer.
            if (!mMediaModels.containsKey(mediaType)) {
                addMediaModel(mediaType);
            }
            mMediaModels.get(mediaType).copyFrom(entry.getValue());
        }

        // Each Property and DisplayGroup is re-created as an inner object of this model, so
        // getParent on the copies returns the new model rather than the source.
        mProperties = new ArrayList<>(other.mProperties.size());
        for (final Property otherProp : other.mProperties) {
            mProperties.add(new Property(otherProp));
        }

        mDisplayGroups = new ArrayList<>(other.mDisplayGroups.size());
        for (final DisplayGroup otherDisplayGroup : other.mDisplayGroups) {
            mDisplayGroups.add(new DisplayGroup(otherDisplayGroup));
        }

        fireChanges("capabilities", -1);


        // Regenerate cached lists.
        updateTxChannelsList();
        updateRxChannelsList();

        // The scheme is assigned only after both flat lists are regenerated, so
        // setChannelGroupsEnabled builds any groups from this model's channels; if the source had
        // grouping off, the groups are cleared instead.
        mScheme = other.mScheme;
        setChannelGroupsEnabled(other.mShowChannelGroups);
    }

    /**
     * Copies through the public setters, so each real change fires its usual event, and a null
     * source is ignored. The scheme is not copied. Media state is copied only into media types
     * this model already has, unlike the copy constructor, which adds the missing ones.
     */
    public void copyFrom(final IRouterModel other) {
        if (other == null) {
            return;
        }
        setDefaultName(other.getDefaultName());
        setAddresses(other.getAddresses());
        boolean[] capabilityFlags = new boolean[6];
        for (int i = 0; i < 6; i++)
            capabilityFlags[i] = other.getCapabilityFlag(i);
        boolean[] statusFlags = new boolean[3];
        for (int i = 0; i < 3; i++)
            statusFlags[i] = other.getStatusFlag(i);

        // Positions match what setCapabilities reads: 0 is the interface count, 1 the available
        // rx-flow error flags, 2 the available rx-flow error fields.
        int[] capabilities = new int[3];
        capabilities[0] = other.numInterfaces();
        capabilities[1] = other.availableRxFlowErrorFlags();
        capabilities[2] = other.availableRxFlowErrorFields();
        setCapabilities(other.getProtocolVersion(), capabilityFlags, capabilities, statusFlags);
        List<PropertyData> propertyDataList = new ArrayList<PropertyData>();
        List<? extends IProperty> otherProperties = other.getProperties();

        if (otherProperties != null) {
            for (final IProperty prop : otherProperties) {
                // A source property with a null value becomes invalid data, and Property.update
                // then clears the local value to null.
                boolean valid = prop.getValue() != null;
                propertyDataList.add(new PropertyData(valid, prop.getValue()));
            }
        }

        // An empty or null source list is skipped, so this model keeps its existing properties
        // rather than having them truncated to nothing.
        if(! propertyDataList.isEmpty()) {
            updateProperties(propertyDataList);
        }
        List<DisplayGroupData> displayGroupDataList = new ArrayList<DisplayGroupData>();
        List<? extends IDisplayGroup> otherDisplayGroups = other.getDisplayGroups();

        if (otherDisplayGroups != null) {
            for (final IDisplayGroup group : otherDisplayGroups) {
                displayGroupDataList.add(new DisplayGroupData(group.getId(), group.getLabel()));
            }
        }

        if(! displayGroupDataList.isEmpty()) {
            updateDisplayGroups(displayGroupDataList);
        }

        for (final IRouterMediaModel otherMediaModel : other.getMediaModels()) {

                final AbstractRouterMediaModel myMediaModel = mMediaModels.get(
                        otherMediaModel.getMediaType());
                if (myMediaModel != null) {
                    myMediaModel.copyFrom(otherMediaModel);
                }

        }

            setChannelGroupsEnabled(other.isChannelGroupsEnabled());
    }

    /**
     * Parent and observer are attached before the model is stored, so events fired after
     * registration reach mMediaObserver.
     */
    protected void addMediaModel(final int mediaType) {
        final AbstractRouterMediaModel mediaModel = createMediaModel(mediaType);
        mediaModel.setParent(this);
        mediaModel.addObserver(mMediaObserver);
        mMediaModels.put(mediaType, mediaModel);
    }

    /**
     * Called from every constructor. It allocates the 3 status and 6 capability flags, empties the
     * group and property lists, builds the priority-ordered media map with the builtin types, and
     * finishes with reset, which fires a "reset" event.
     */
    protected void initialise() {
        mStatusFlags = new boolean[3];
        mCapabilityFlags = new boolean[6];
        mTxChannelGroups = new ArrayList<>();
        mRxChannelGroups = new ArrayList<>();
        mShowChannelGroups = false;
        mProperties = Collections.emptyList();
        mDisplayGroups = Collections.emptyList();

        // Equal priorities compare as equal, so the TreeMap keeps a single entry for any two types
        // with the same priority. Iteration runs from the lowest to the highest priority value.
        mMediaModels = new TreeMap<>(new Comparator<Integer>() {
            @Override
            public int compare(Integer type1, Integer type2) {
                return IDanteMediaConstants.getMediaPriority(type1)
                        - IDanteMediaConstants.getMediaPriority(type2);
            }
        });

        // Add all builtin media models.
        addMediaModel(3);
        addMediaModel(4);
        addMediaModel(5);

        reset();
    }

    @Override
    public Version getProtocolVersion() {
        return mProtocolVersion;
    }

    @Override
    public boolean hasStat(int stat) {
        // Tests one bit of the available-fields mask: stat 0 reads bit 0x10 and stat 1 reads bit
        // 0x02, and any other stat gives false. For example, a mask of 0x12 makes both true, while
        // 0x02 gives false for 0 and true for 1.
        if(stat == 0)
            return (mAvailableRxFlowErrorFields & 0x10) != 0;
        if(stat == 1)
            return (mAvailableRxFlowErrorFields & 2) != 0;
        return false;
    }

    @Override
    public int availableRxFlowErrorFlags() {
        return mAvailableRxFlowErrorFlags;
    }

    @Override
    public int availableRxFlowErrorFields() {
        return mAvailableRxFlowErrorFields;
    }

    @Override
    public boolean canSubscribeSelf() {
        // Decided from the first receive channel alone, which belongs to the first media model in
        // priority order that has any receive channels.
        if (numRxChannels() == 0)
            return false;

        IChannelList<IRxChannel> lst = getRxChannels();
        if (lst.size() > 0) {
            IRxChannel rxChannel = lst.get(0);
            return rxChannel != null && rxChannel.canSubscribeSelf();
        }

        return false;
    }

    @Override
    public String getDefaultName() {
        return mDefaultName;
    }

    @Override
    public boolean getStatusFlag(int index) {
        // The index is not range-checked; status flags accept 0..2 and capability flags 0..5, and
        // anything else throws ArrayIndexOutOfBoundsException.
        return mStatusFlags[index];
    }

    @Override
    public boolean getCapabilityFlag(int index) {
        return mCapabilityFlags[index];
    }

    @Override
    public IpSocketAddress[] getAddresses() {
        // Returns the stored array itself, so changes made by a caller show up in the model
        // without firing an event.
        return mAddresses;
    }

    @Override
    public int numInterfaces() {
        return mNumInterfaces;
    }

    @Override
    public int numTxChannels() {
        return mTxChannelsList.size();
    }

    @Override
    public IChannelList<ITxChannel> getTxChannels() {
        return mReadOnlyTxChannelList;
    }

    @Override
    public int numRxChannels() {
        return mRxChannelsList.size();
    }

    @Override
    public IChannelList<IRxChannel> getRxChannels() {
        return mReadOnlyRxChannelList;
    }

    @Override
    public List<? extends IProperty> getProperties() {
        return mProperties;
    }

    @Override
    public List<? extends IDisplayGroup> getDisplayGroups() {
        return mDisplayGroups;
    }

    @Override
    public Long getDefaultRxLatency() {
        // Each latency and format getter reads a fixed index in the list filled by
        // updateProperties, and returns null when the list is shorter than that index or the value
        // there is null or not a Long.
        return getPropertyLong(0);
    }

    @Override
    public Long getNetworkRxLatency() {
        return getPropertyLong(1);
    }

    @Override
    public Long getMaxRxLatency() {
        return getPropertyLong(2);
    }

    @Override
    public Long getMinRxLatency() {
        return getPropertyLong(3);
    }

    @Override
    public Long getMinTxLatency() {
        return getPropertyLong(4);
    }

    @Override
    public Long getCurrentAudioSyncDelay() {
        return getPropertyLong(14);
    }

    @Override
    public Long getMaxAudioSyncDelay() {
        return getPropertyLong(15);
    }

    @Override
    public Long getRtpFlowFormat() {
        return getPropertyLong(16);
    }

    @Override
    public Long getInteropLatency() {
        return getPropertyLong(17);
    }

    @Override
    public Long getUnicastPort() {
        return getPropertyLong(18);
    }

    @Override
    public Long getRtpPayloadType() {
        return getPropertyLong(19);
    }

    @Override
    public Integer getTxFpp() {
        // Values are stored as Long and narrowed to int by getPropertyInteger, so any bits above
        // 32 are dropped.
        return getPropertyInteger(5);
    }

    @Override
    public Integer getTxFppMax() {
        return getPropertyInteger(20);
    }

    @Override
    public Integer getRxFppPreferred() {
        return getPropertyInteger(6);
    }

    @Override
    public Integer getRxFppMin() {
        return getPropertyInteger(10);
    }

    @Override
    public Integer getMinManualUnicastReceivePort() {
        return getPropertyInteger(7);
    }

    @Override
    public Integer getMaxManualUnicastReceivePort() {
        return getPropertyInteger(8);
    }

    @Override
    public String getClockSubdomainName() {
        // A property created at index 11 starts as "_DFLT", and a valid null update also maps to
        // "_DFLT"; only an invalid update turns it into null.
        return getPropertyString(11);
    }

    @Override
    public Long getAES67McastPrefixV4() {
        return getPropertyLong(12);
    }

    @Override
    public boolean isRtpSupported() {
        // Bit 0 of the flags means supported and bit 1 means enabled. For example, flags 3 give
        // both true, flags 2 give enabled without supported, and missing flags give false for
        // both.
        Integer rtp_flags = getRtpFlags();
        if(rtp_flags == null)
            return false;
        return (rtp_flags.intValue() & 1) > 0;
    }

    @Override
    public boolean isRtpEnabled() {
        Integer rtp_flags = getRtpFlags();
        if(rtp_flags == null)
            return false;
        return (rtp_flags.intValue() & 2) > 0;
    }

    public Integer getRtpFlags() {
        return getPropertyInteger(13);
    }

    @Override
    public void reset() {
        // Only flags, error masks, groups and media are reset; name, addresses, protocol version,
        // interface count, properties and display groups keep their values, and the
        // grouping-enabled setting stays as it was.
        Arrays.fill(mStatusFlags, false);
        Arrays.fill(mCapabilityFlags, false);
        clearTxChannelGroups();
        clearRxChannelGroups();
        mAvailableRxFlowErrorFlags = 0;
        mAvailableRxFlowErrorFields = 0;

        // Reset all media.
        for (final AbstractRouterMediaModel mediaModel : mMediaModels.values()) {
            // The observer is detached while each media model resets, so the media models' own
            // events do not trigger per-component list rebuilds and re-fires; both lists are
            // rebuilt once afterwards and a single "reset" event follows.
            mediaModel.removeObserver(mMediaObserver);
            mediaModel.reset();
            mediaModel.addObserver(mMediaObserver);
        }

        updateTxChannelsList();
        updateRxChannelsList();

        fireChanges("reset", -1);
    }

    public void setChannelGroupScheme( IChannelGroupScheme scheme ) {

        // Reacts only to a different scheme instance, then rebuilds or clears the groups according
        // to the current enabled setting.
        if( mScheme != scheme ) {
            mScheme = scheme;
            setChannelGroupsEnabled(mShowChannelGroups);
        }
    }

    public void setDefaultName(final String defaultName) {
        if (!safeEquals(mDefaultName, defaultName)) {
            mDefaultName = defaultName;
            fireChanges("name", -1);
        }
    }

    /**
     * A null argument is ignored. The stored array's length is fixed by the first non-null call,
     * and later calls compare element by element over that length, so extra input elements are
     * ignored and at most one "address" event fires per call.
     */
    public void setAddresses(final IpSocketAddress[] addresses) {
        boolean changes = false;
        if (addresses == null)
            return;
        if (mAddresses == null)
            mAddresses = new IpSocketAddress[addresses.length];

        for (int i = 0; i < mAddresses.length; i++) {
            if (!safeEquals(mAddresses[i], addresses[i])) {
                mAddresses[i] = addresses[i];
                changes = true;
            }
        }

        if (changes)
            fireChanges("address", -1);
    }


    /**
     * capabilityFlags needs at least 6 entries and statusFlags at least as many as mStatusFlags
     * (3). The "capabilities" event fires even when no value changed.
     */
    public void setCapabilities(Version protocolVersion, boolean capabilityFlags[], int capabilities[], boolean statusFlags[]) {
        final int numInterfaces = capabilities[0];

        mProtocolVersion = protocolVersion;
        System.arraycopy(capabilityFlags, 0, mCapabilityFlags, 0, 6);
        mNumInterfaces = numInterfaces;
        mAvailableRxFlowErrorFlags = capabilities[1];
        mAvailableRxFlowErrorFields = capabilities[2];

        for (int i = 0; i < mStatusFlags.length; i++) {
            if (mStatusFlags[i] == statusFlags[i]) {
                // No change
            } else {
                mStatusFlags[i] = statusFlags[i];
            }
        }
        fireChanges("capabilities", -1);
    }


    @Override
    public int getNumTxChannelGroups() {
        return mTxChannelGroups != null ? mTxChannelGroups.size() : 0;
    }

    @Override
    public void setChannelGroupsEnabled(boolean enable) {
        // When enabling, groups are rebuilt only if a scheme exists and channels of that direction
        // exist; otherwise the previous group list is left as it was.
        mShowChannelGroups = enable;

        if (mShowChannelGroups) {
            createTxChannelGroups();
            createRxChannelGroups();
        } else {
            clearTxChannelGroups();
            clearRxChannelGroups();
        }
    }

    @Override
    public boolean isChannelGroupsEnabled() {
        return mShowChannelGroups;
    }

    @Override
    public int getNumRxChannelGroups() {
        return mRxChannelGroups != null ? mRxChannelGroups.size() : 0;
    }

    @Override
    public IChannelGroupScheme.IChannelGroup getTxChannelGroupAtIndex(final int index) {
        // The index goes straight to ArrayList.get, so an index out of range throws.
        return mTxChannelGroups != null ? mTxChannelGroups.get(index) : null;
    }

    @Override
    public IChannelGroupScheme.IChannelGroup getRxChannelGroupAtIndex(final int index) {
        return mRxChannelGroups != null ? mRxChannelGroups.get(index) : null;
    }

    @Override
    public IRouterMediaModel getMediaModel(final int mediaType) {
        return mMediaModels.get(mediaType);
    }

    @Override
    public Collection<IRouterMediaModel> getMediaModels() {
        // Read-only view over the live map values, in media priority order.
        return Collections.unmodifiableCollection(mMediaModels.values());
    }

    /**
     * Matches updates to properties by position, so element i of the input updates property i.
     * When the count differs, fresh Property objects replace the old ones and a change is forced;
     * for example, 3 current properties and 21 incoming give 21 new properties. Component event 5
     * fires once if anything changed.
     */
    public void updateProperties(final List<PropertyData> elements) {
        final Iterator<PropertyData> it = elements.iterator();
        boolean hasChanges = false;

        // Rebuild the property list when the number of properties changes.
        if (mProperties.size() != elements.size()) {
            hasChanges = true;
            mProperties = new ArrayList<>(elements.size());
            for (int i = 0; i < elements.size(); i++) {
                mProperties.add(new Property(i));
            }
        }

        for (int i = 0; i < mProperties.size(); i++) {
            final Property element = mProperties.get(i);
            if (it.hasNext()) {
                final Object updateData = it.next();
                hasChanges |= element.update(updateData);
            }
        }

        if (hasChanges)
            fireChanges("component", 5);
    }

    /**
     * Same positional scheme as updateProperties, with new DisplayGroup objects created on a count
     * change; fires component event 6 once if anything changed.
     */
    public void updateDisplayGroups(final List<DisplayGroupData> elements) {
        final Iterator<DisplayGroupData> it = elements.iterator();
        boolean hasChanges = false;

        // Rebuild the display group list when the number of groups changes.
        if (mDisplayGroups.size() != elements.size()) {
            hasChanges = true;
            mDisplayGroups = new ArrayList<>(elements.size());
            for (int i = 0; i < elements.size(); i++) {
                mDisplayGroups.add(new DisplayGroup());
            }
        }

        for (int i = 0; i < mDisplayGroups.size(); i++) {
            final DisplayGroup element = mDisplayGroups.get(i);
            if (it.hasNext()) {
                final Object updateData = it.next();
                hasChanges |= element.update(updateData);
            }
        }

        if (hasChanges)
            fireChanges("component", 6);
    }


    /**
     * One property value, identified by its index into the router's name, type and unit tables.
     */
    private class Property implements IProperty {

        private int mIndex;
        private Object mValue;

        public Property(final int index) {
            mIndex = index;
            mValue = checkNull(null);
        }

        public Property(final Property other) {
            mIndex = other.mIndex;
            mValue = other.mValue;
        }


        @Override
        public String getName() {
            return IRouterConstants.PROPERTY_NAMES[mIndex];
        }

        @Override
        public Object getValue() {
            return mValue;
        }

        /**
         * Checks run only when Java assertions are enabled. Type code 8 must hold a String, and
         * every other type a Long within the JNI minimum and maximum for that type.
         */
        private void validate(final Object value) {
            if (value == null)
                return;

            switch (IRouterConstants.PROPERTY_TYPES[mIndex]) {
                case 8:
                    assert value instanceof String;
                    break;
                default:
                    assert value instanceof Long;
                    assert ((Long) value >= IJniConstants.JNI_TYPE_MINIMA[IRouterConstants.PROPERTY_TYPES[mIndex]]);
                    assert ((Long) value <= IJniConstants.JNI_TYPE_MAXIMA[IRouterConstants.PROPERTY_TYPES[mIndex]]);
                    break;
            }
        }

        // The clock subdomain name (property 11) falls back to "_DFLT" when unset.
        private Object checkNull(final Object value) {
            if (value == null && mIndex == 11) {
                return "_DFLT";
            } else
                return value;
        }

        /**
         * Valid data is checked, given the clock-subdomain default, and stored only if it differs;
         * invalid data clears the value. Anything that is not PropertyData is ignored and reports
         * no change.
         */
        public boolean update(final Object updateData) {
            boolean updated = false;
            if (updateData instanceof PropertyData) {
                final PropertyData update = (PropertyData) updateData;
                final boolean valid = update.isValid();
                Object value = update.getValue();
                if (valid) {
                    validate(value);
                    value = checkNull(value);

                    if (!SafeEquals.safeEquals(mValue, value)) {
                        mValue = value;
                        updated = true;
                    }
                } else {
                    if (mValue != null) {
                        mValue = null;
                        updated = true;
                    }
                }
            }
            return updated;
        }

        @Override
        public String toString() {
            if (mValue != null)
                return "name=" + IRouterConstants.PROPERTY_NAMES[mIndex] + " value=" + mValue + " " + IRouterConstants.PROPERTY_UNITS[mIndex];
            else
                return "name=" + IRouterConstants.PROPERTY_NAMES[mIndex] + " value=?";
        }

        @Override
        public IRouterModel getParent() {
            return AbstractRouterModel.this;
        }

        @Override
        public boolean isActive() { return true; }
    }

    /**
     * Starts with id 0 and a null label until its first update.
     */
    private class DisplayGroup implements IDisplayGroup {
        private int mId;
        private String mLabel;

        public DisplayGroup() {
        }

        public DisplayGroup(final DisplayGroup other) {
            mId = other.mId;
            mLabel = other.mLabel;
        }

        @Override
        public int getId() {
            return mId;
        }

        @Override
        public String getLabel() {
            return mLabel;
        }

        @Override
        public IRouterModel getParent() {
            return AbstractRouterModel.this;
        }

        /**
         * Id and label are compared separately, so a change to either one reports an update;
         * anything that is not DisplayGroupData is ignored.
         */
        public boolean update(final Object updateData) {
            boolean updated = false;
            if (updateData instanceof DisplayGroupData) {
                final DisplayGroupData update = (DisplayGroupData) updateData;
                if (update.getId() != mId) {
                    mId = update.getId();
                    updated = true;
                }

                if (!SafeEquals.safeEquals(mLabel, update.getLabel())) {
                    mLabel = update.getLabel();
                    updated = true;
                }
            }
            return updated;
        }

        @Override
        public String toString() {
            return "id=" + mId + ", label=" + mLabel;
        }
    }


    /**
     * Convenience method to compare two objects for
     * equality. Handles null values first
     *
     * @param o1 Object to compare.
     * @param o2 Object to compare.
     * @return True if the two objects are equal.
     */
    public static boolean safeEquals(Object o1, Object o2) {
        // Two nulls count as equal, one null as unequal, and otherwise the result of
        // o1.equals(o2).
        return o1 == null && o2 == null ? true : (o1 != null && o2 != null ? o1.equals(o2) : false);
    }

    /**
     * Presizes the list from the summed counts, then clears and refills it in place in map order,
     * so flat indices are the concatenation of each media model's channels. For example, 2
     * channels in the first model and 4 in the second give indices 0-1 and 2-5.
     */
    private void updateTxChannelsList() {
        int numElements = 0;
        for (final IRouterMediaModel mediaModel : mMediaModels.values()) {
            numElements += mediaModel.numTxChannels();
        }

        mTxChannelsList.ensureCapacity(numElements);
        mTxChannelsList.clear();
        for (final Map.Entry<Integer, AbstractRouterMediaModel> entry : mMediaModels.entrySet()) {
            final IRouterMediaModel mediaModel = entry.getValue();
            mTxChannelsList.addAll(mediaModel.getTxChannels());
        }
    }

    private void updateRxChannelsList() {
        int numElements = 0;
        for (final IRouterMediaModel mediaModel : mMediaModels.values()) {
            numElements += mediaModel.numRxChannels();
        }

        mRxChannelsList.ensureCapacity(numElements);
        mRxChannelsList.clear();
        for (final Map.Entry<Integer, AbstractRouterMediaModel> entry : mMediaModels.entrySet()) {
            final IRouterMediaModel mediaModel = entry.getValue();
            mRxChannelsList.addAll(mediaModel.getRxChannels());
        }
    }

    /**
     * Fires the group event even when the list was already empty.
     */
    private void clearTxChannelGroups() {
        if (mTxChannelGroups != null)
            mTxChannelGroups.clear();
        fireChanges("txchannelgroup", -1);
    }

    private void clearRxChannelGroups() {
        if (mRxChannelGroups != null)
            mRxChannelGroups.clear();
        fireChanges("rxchannelgroup", -1);
    }

    /**
     * The scheme receives the display groups and the flat transmit list, and its result replaces
     * the group list.
     */
    private void createTxChannelGroups() {
        if (mScheme != null && numTxChannels() > 0) {
            mTxChannelGroups = mScheme.applyChannelGroupScheme(getDisplayGroups(), getTxChannels());
            fireChanges("txchannelgroup", -1);
        }
    }

    private void createRxChannelGroups() {
        if (mScheme != null && numRxChannels() > 0) {
            mRxChannelGroups = mScheme.applyChannelGroupScheme(getDisplayGroups(), getRxChannels());
            fireChanges("rxchannelgroup", -1);
        }
    }

    /**
     * Index lookups past the end of the list, or onto a value of another type, yield null rather
     * than throwing.
     */
    private Long getPropertyLong(int property) {
        if(mProperties != null && property < mProperties.size()) {
            Property p = mProperties.get(property);
            if(p == null || ! (p.mValue instanceof Long))
                return null;
            else
                return (Long)p.mValue;
        }
        else
            return null;
    }

    /**
     * Accepts only stored Long values and truncates them to int.
     */
    private Integer getPropertyInteger(int property) {
        if(mProperties != null && property < mProperties.size()) {
            Property p = mProperties.get(property);
            if(p == null || ! (p.mValue instanceof Long))
                return null;
            else
                return (int)(long)(Long)p.mValue;
        }
        else
            return null;
    }

    private String getPropertyString(int property) {
        if(mProperties != null && property < mProperties.size()) {
            Property p = mProperties.get(property);
            if(p == null || ! (p.mValue instanceof String))
                return null;
            else
                return (String)p.mValue;
        }
        else
            return null;
    }


    /**
     * Relays media model events as router events. For "component" events it rebuilds the matching
     * flat list before firing, so listeners see the updated channels; any other event type is
     * re-fired with component -1. Channel groups are not rebuilt here.
     */
    private IObserver mMediaObserver = new IObserver() {
        @Override
        public void update(IObservable source, Object eventData) {
            final ComponentUpdateEvent ev = (ComponentUpdateEvent) eventData;
            if (ev.getType() == "component") {
                final int routerComponent =
                        mediaComponentToComponent(ev.getComponent());
                switch (routerComponent) {
                    case 0:
                        updateTxChannelsList();
                        break;
                    case 1:
                        updateRxChannelsList();
                        break;
                }
                fireChanges("component", routerComponent);
            } else {
                fireChanges(ev.getType(), -1);
            }
        }

        // Maps a media model component index to the router model component index.
        private int mediaComponentToComponent(final int mediaComponent) {
            // Maps media component 0 to 0, 1 to 1, 2 to 3 and 3 to 4, so router component 2 never
            // comes from a media model. Any other value throws, and that exception propagates out
            // of update.
            switch (mediaComponent) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 2:
                    return 3;
                case 3:
                    return 4;
                default:
                    throw new IllegalArgumentException("Invalid media component");
            }
        }
    };



}
