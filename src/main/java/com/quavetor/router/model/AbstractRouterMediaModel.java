/*
 * Holds an in-memory model of one media type's routing state: transmit and receive channels, which
 * are updated in place, and transmit and receive flows, which are replaced whenever an incoming
 * record differs. setCapabilities must run before any update, because it sizes each component's
 * element array and pre-creates every channel element. The four update methods pass data records
 * through updateElements, which sets the component's mUpdated flag; onComponentElementsUpdated
 * then turns that flag, and the shared mChannelGroupsStale flag, into observer events and clears
 * them. After channel changes, filtered read-only channel lists are rebuilt for callers. The copy
 * constructor and copyFrom both build a second model from an existing one, the latter by replaying
 * its state as ordinary update records.
 */
package com.quavetor.router.model;

import com.quavetor.aes67.IRtpFlowIdentity;
import com.quavetor.aes67.RtpSubscription;
import com.quavetor.dante.ComponentUpdateEvent;
import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IFormat;
import com.quavetor.dante.TransportType;
import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.ExternalStatus;
import com.quavetor.router.IRouterConstants;
import com.quavetor.router.ISubscription;
import com.quavetor.router.SubscriptionStatus;
import com.quavetor.router.model.jni.RxChannelData;
import com.quavetor.router.model.jni.RxFlowData;
import com.quavetor.router.model.jni.TxChannelData;
import com.quavetor.router.model.jni.TxFlowData;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.SafeEquals;

import static com.quavetor.router.IRouterConstants.MEDIA_COMPONENT_RXCHANNELS;
import static com.quavetor.router.IRouterConstants.MEDIA_COMPONENT_RXFLOWS;
import static com.quavetor.router.IRouterConstants.MEDIA_COMPONENT_TXCHANNELS;
import static com.quavetor.router.IRouterConstants.MEDIA_COMPONENT_TXFLOWS;
import static com.quavetor.router.IRouterConstants.NUM_MEDIA_COMPONENTS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base class for the routing components of a particular media type.
 */
public abstract class AbstractRouterMediaModel extends DefaultObservable implements IRouterMediaModel {

    /**
     * Transmit channel whose fields change in place from TxChannelData records. Its update reports
     * whether anything differed, and updateMutableElements uses that to decide whether to fire a
     * "component" event.
     */
    private class TxChannel extends Channel implements ITxChannel {
        private boolean mEnabled = false;
        private int mExtStatus = 0;
        private int mEncryptionScheme = 0;
        private boolean mRequiresEncryption = false;

        /**
         * The id starts as the position-based default from createMutableElement, and the first
         * update may reassign it.
         */
        public TxChannel(int id) {
            super(id);
        }

        /**
         * Field-by-field copy used by copyElement when the whole model is duplicated; the formats
         * object is carried over by reference through the Channel copy constructor.
         */
        public TxChannel(TxChannel other) {
            super(other);

            mEnabled = other.mEnabled;
            mExtStatus = other.mExtStatus;
            mEncryptionScheme = other.mEncryptionScheme;
            mRequiresEncryption = other.mRequiresEncryption;
        }

        @Override
        public boolean isEnabled() {
            return mEnabled;
        }

        /**
         * Compares each field of the record with the stored value, assigns only the ones that
         * differ, and returns true if at least one changed. An argument of any other type leaves
         * the channel as it was and returns false. A changed display group, or changed formats
         * while the incoming group is 0, sets the model-wide mChannelGroupsStale flag, which
         * onComponentElementsUpdated later reports as a "stale channel groups" event.
         */
        @Override
        public boolean update(Object updateData) {
            boolean updated = false;

            if (updateData instanceof TxChannelData) {
                TxChannelData update = (TxChannelData) updateData;

                int id = update.getId();
                int displayGroupId = update.getDisplayGroupId();
                String name = update.getName();
                IAvailableFormats availableFormats = update.getAvailableFormats();
                boolean enabled = update.isEnabled();
                int extStatus = update.getExtStatus();
                int encryptionScheme = update.getEncryptionScheme();
                boolean requiresEncryption = update.isRequiresEncryption();

                if (mId != id) {
                    mId = id;
                    updated = true;
                }

                if (!SafeEquals.safeEquals(mName, name)) {
                    mName = name;
                    updated = true;
                }

                if (mDisplayGroupId != displayGroupId) {
                    mDisplayGroupId = displayGroupId;
                    updated = true;

                    // A new display group changes how channels are grouped across the whole model,
                    // so the shared flag is raised here rather than being reported per channel.
                    mChannelGroupsStale = true;
                }
                
                if (!SafeEquals.safeEquals(mAvailableFormats, availableFormats)) {
                    mAvailableFormats = availableFormats;
                    updated = true;
                    
                    // display group 0 means that this channel decides its own isolation
                    // from the formats it supports.
                    if (displayGroupId == 0) {
                        // The test uses the incoming group id, which was already stored above, so
                        // a channel that moves to group 0 and changes formats in the same record
                        // raises the flag through both branches.
                        mChannelGroupsStale = true;
                    }
                }

                if (mEnabled != enabled) {
                    mEnabled = enabled;
                    updated = true;
                }

                // ExternalStatus, encryption scheme and the requires-encryption flag are plain
                // value comparisons; each one on its own is enough to make update return true.
                if (extStatus != mExtStatus) {
                    mExtStatus = extStatus;
                    updated = true;
                }

                if (encryptionScheme != mEncryptionScheme) {
                    mEncryptionScheme = encryptionScheme;
                    updated = true;
                }
                
                if (mRequiresEncryption != requiresEncryption) {
                    mRequiresEncryption = requiresEncryption;
                    updated = true;
                }
            }

            return updated;
        }

        @Override
        public String toString() {
            return super.toString() + " enabled=" + mEnabled;
        }

        @Override
        public int getExtStatus() {
            return mExtStatus;
        }

        @Override
        public int getEncryptionScheme() {
            return mEncryptionScheme;
        }

        @Override
        public boolean isRequiresEncryption() {
            return mRequiresEncryption;
        }
    }

    /**
     * Receive channel that keeps both the subscription last reported by update and a locally
     * requested subscription that is waiting for confirmation. Callers see the request through
     * getSubscription until an update reports a matching subscription.
     */
    private class RxChannel extends Channel implements IRxChannel {
        private boolean mCanSubscribeSelf;
        private boolean mCanRename;
        private int mAssociatedFlowId;
        /**
         * Last subscription reported through update; it may be a DanteSubscription, an
         * RtpSubscription or null.
         */
        private ISubscription mSubscription;
        private int mRxStatus;
        private byte mAvailableConnections;
        private byte mActiveConnections;
        private boolean mPending;
        private boolean mInitiating;
        /**
         * The pending flag and the requested subscription change together: the setter sets both,
         * and the clearer and update reset both.
         */
        private int mExtStatus; // ExternalStatus
        private int mEncryptionScheme;
        private int mMediaProcessingStatus;

        private ISubscription mRequestPendingSubscription;

        /**
         * The pending and initiating flags start false, so getSubscription returns the reported
         * subscription until a request is made.
         */
        public RxChannel(int id) {
            super(id);

            mPending = false;
            mInitiating = false;
        }

        public RxChannel(RxChannel other) {
            super(other);

            mCanSubscribeSelf = other.mCanSubscribeSelf;
            mCanRename = other.mCanRename;
            mAssociatedFlowId = other.mAssociatedFlowId;
            
            // The reported subscription is rebuilt with the constructor that matches its runtime
            // type, so the copy does not hold the source's subscription object. A null
            // subscription fails the instanceof test and reaches the else branch, whose null check
            // yields null.
            if (other.mSubscription instanceof RtpSubscription) {
                mSubscription = other.mSubscription != null ? new RtpSubscription(other.mSubscription) : null;
            } else {
                mSubscription = other.mSubscription != null ? new DanteSubscription(other.mSubscription) : null;
            }
            mRxStatus = other.mRxStatus;
            mExtStatus = other.mExtStatus;
            mEncryptionScheme = other.mEncryptionScheme;
            mMediaProcessingStatus = other.mMediaProcessingStatus;
            mAvailableConnections = other.mAvailableConnections;
            mActiveConnections = other.mActiveConnections;
            mPending = other.mPending;
            mInitiating = other.mInitiating;
            // The pending request is assigned by reference, unlike the reported subscription
            // above.
            mRequestPendingSubscription = other.mRequestPendingSubscription;
        }

        @Override
        public boolean canSubscribeSelf() {
            return mCanSubscribeSelf;
        }

        @Override
        public boolean canRename() {
            return mCanRename;
        }

        @Override
        public int getAssociatedFlowId() {
            return mAssociatedFlowId;
        }

        /**
         * Looks the flow up among the parent model's active receive flows and returns 0 when
         * mAssociatedFlowId matches none of them, for example when that flow has been removed.
         */
        @Override
        public int getAssociatedFlowEncryptionScheme() {
            IRouterMediaModel mediaModel = getParent();
            IRxFlow associatedFlow = mediaModel.rxFlowWithId(mAssociatedFlowId);
            if (associatedFlow != null) {
                return associatedFlow.getEncryptionScheme();
            } else {
                return 0;
            }
        }

        /**
         * While a request is pending, the requested subscription is returned instead of the
         * reported one, so observers see the intended routing before the device state catches up.
         */
        @Override
        public ISubscription getSubscription() {
            if (mPending) {
                return mRequestPendingSubscription;
            } else {
                return mSubscription;
            }
        }

        @Override
        public boolean isSubscriptionRequestPending() {
            return mPending;
        }

        /**
         * The event fires only when the pending state actually changes. The check compares
         * references, so passing a different but equal subscription object still replaces the
         * request and fires.
         */
        @Override
        public void setSubsubscriptionRequestPending(ISubscription s) {
            if (!mPending || mRequestPendingSubscription != s) {
                mPending = true;
                mRequestPendingSubscription = s;

                fireChanges("component", MEDIA_COMPONENT_RXCHANNELS);
            }
        }

        /**
         * When nothing is pending this does nothing and fires no event, so it can be called
         * repeatedly.
         */
        @Override
        public void clearSubsubscriptionRequestPending() {
            if (mPending) {
                mPending = false;
                mRequestPendingSubscription = null;

                fireChanges("component", MEDIA_COMPONENT_RXCHANNELS);
            }
        }

        /**
         * Like the pending setter, this fires an RX channels "component" event only on a real
         * change of value.
         */
        @Override
        public void setSubscriptionInitiating(boolean value) {
            if (mInitiating != value) {
                mInitiating = value;

                fireChanges("component", MEDIA_COMPONENT_RXCHANNELS);
            }

        }

        @Override
        public boolean isSubscriptionInitiating() {
            return mInitiating;
        }
        
        /**
         * Uses the same compare-and-assign scheme as the transmit channel, plus subscription,
         * status and connection counters, and returns true if any field changed. As its last step
         * it checks whether the newly reported subscription satisfies an outstanding request.
         */
        @Override
        public boolean update(Object updateData) {
        	boolean updated = false;
        	
        	if (updateData instanceof RxChannelData) {
        		RxChannelData update = (RxChannelData)updateData;
        		
        		// destructure
        		int id = update.getId();
        		int displayGroupId = update.getDisplayGroupId();
        		boolean canSubscribeSelf = update.isCanSubscribeSelf();
        		boolean canRename = update.isCanRename();
        		String name = update.getName();
        		IAvailableFormats availableFormats = update.getAvailableFormats();
        		int associatedFlowId = update.getAssociatedFlowId();
        		ISubscription subscription = update.getSubscription();
        		int rxStatus = update.getStatus();
        		int extStatus = update.getExtStatus();
        		int encryptionScheme = update.getEncryptionScheme();
        		int mediaProcessingStatus = update.getMediaProcessingStatus();
        		byte available = update.getAvailable();
        		byte active = update.getActive();

        		// The id is part of the record, so a channel slot can take a different id than its
        		// default of index + 1.
        		if (mId != id) { 
        			mId = id; 
        			updated = true; 
        		}
        		
        		if (mCanSubscribeSelf != canSubscribeSelf) {
        			mCanSubscribeSelf = canSubscribeSelf;
        			updated = true;
        		}
        		
        		if (mCanRename != canRename) {
        			mCanRename = canRename;
        			updated = true;
        		}
        		
        		if (!SafeEquals.safeEquals(mName, name)) {
        			mName = name;
        			updated = true;
        		}
        		
        		if (mDisplayGroupId != displayGroupId) {
        			mDisplayGroupId = displayGroupId;
        			updated = true;
        			mChannelGroupsStale = true;
        		}
        		
        		if (!SafeEquals.safeEquals(mAvailableFormats, availableFormats)) {
        			mAvailableFormats = availableFormats;
        			updated = true;
        			
        			// display group 0 means that this channel decides its own isolation
        			// from the formats it supports.
        			if (displayGroupId == 0) {
        				mChannelGroupsStale = true;
        			}
        		}
        		
        		if (mAssociatedFlowId != associatedFlowId) {
        			mAssociatedFlowId = associatedFlowId;
        			updated = true;
        		}
        		
        		// Subscription change rules: a change between null and non-null counts as a
        		// change, and two subscriptions of the same concrete kind are compared with
        		// equals. Any other pair, such as a Dante subscription replaced by an RTP one,
        		// counts as a change without calling equals. When both are null there is no
        		// change.
        		if ((mSubscription == null && subscription != null) 
        				|| (mSubscription != null && subscription == null)) {
        			mSubscription = subscription;
        			updated = true;
        		} else if (mSubscription != null && subscription != null) {
        			
        			// Type matching comes first so that equals is only called between
        			// subscriptions of the same kind.
        			if ((mSubscription instanceof DanteSubscription && subscription instanceof DanteSubscription)
        					|| (mSubscription instanceof RtpSubscription && subscription instanceof RtpSubscription)) {
        				// compare content
        				if (!mSubscription.equals(subscription)) {
        					mSubscription = subscription;
                			updated = true;
        				}
        			} else {
        				// different types of subscriptions
        				mSubscription = subscription;
            			updated = true;
        			}
        		}
        		
        		if (mRxStatus != rxStatus) {
        			mRxStatus = rxStatus;
        			updated = true;
        		}
        		
        		if (mExtStatus != extStatus) {
        			mExtStatus = extStatus;
        			updated = true;
        		}		
        		
        		if (encryptionScheme != mEncryptionScheme) {    
        			mEncryptionScheme = encryptionScheme;
        			updated = true;
        		}
        		
        		if (mMediaProcessingStatus != mediaProcessingStatus) {
        			mMediaProcessingStatus = mediaProcessingStatus;
        			updated = true;
        		}
        		
        		if (mAvailableConnections != available) {
        			mAvailableConnections = available;
        			updated = true;
        		}
        		
        		if (mActiveConnections != active) {
        			mActiveConnections = active;
        			updated = true;
        		}
        		
        		// This must run after mSubscription has been refreshed. For example, with request
        		// S pending, a record that reports S ends the pending state and counts as an
        		// update, so a "component" event fires and getSubscription goes back to returning
        		// the reported value.
        		if (mPending && SafeEquals.safeEquals(mSubscription, mRequestPendingSubscription)) {
                    mPending = false;
                    mRequestPendingSubscription = null;
                    updated = true;
                }
        	}
        	
        	return updated;
        }
        
        /**
         * Builds a diagnostic string with the subscription, its status name and code,
         * active/available connection counts shown as [active/available], and the external status
         * name and code.
         */
        @Override
        public String toString() {
            final int subscriptionStatus = getSubscriptionStatus();
            StringBuilder sb = new StringBuilder();
            sb.append(super.toString());
            sb.append(" subscription=" + mSubscription);
            sb.append(" status=");
            sb.append(SubscriptionStatus.getName(subscriptionStatus));
            sb.append("(");
            sb.append(subscriptionStatus);
            sb.append(")");
            sb.append("[" + mActiveConnections + "/" + mAvailableConnections + "]");
            sb.append(" extStatus=");
            sb.append(ExternalStatus.getName(mExtStatus));
            sb.append("(");
            sb.append(mExtStatus);
            sb.append(")");
            return sb.toString();
        }

        @Override
        public int getRxStatus() {
            return mRxStatus;
        }

        @Override
        public int getExtStatus() {
            return mExtStatus;
        }

        @Override
        public int getEncryptionScheme() {
            return mEncryptionScheme;
        }

        @Override
        public int getMediaProcessingStatus() {
            return mMediaProcessingStatus;
        }
        
        @Override
        public byte getAvailableConnections() {
            return mAvailableConnections;
        }
        
        @Override
        public byte getActiveConnections() {
            return mActiveConnections;
        }

    }

    /**
     * Common state of transmit and receive flows. Flows are never modified after construction;
     * updateImmutableElements builds a new object from each record and uses hasChanges to decide
     * whether to replace the stored one.
     */
    private abstract class Flow extends Element implements IFlow {
        protected IFormat mFormat;
        protected long mLatencyUs;
        protected List<IpSocketAddress> mAddresses;
        protected TransportType mTransport;

        /**
         * A null address array becomes an empty list, so numNetworks returns 0 and
         * addressOnNetwork returns null. Otherwise the list is an unmodifiable view backed by the
         * caller's array. The raw transport code is wrapped in a TransportType.
         */
        public Flow(int id, long latencyUs, IFormat format,
                IpSocketAddress[] addresses, int transport) {
            mId = id;
            mFormat = format;
            mLatencyUs = latencyUs;

            if (addresses != null) {
                mAddresses = Collections.unmodifiableList(Arrays
                    .asList(addresses));
            } else {
                mAddresses = Collections.emptyList();
            }

            mTransport = new TransportType(transport);
        }

        /**
         * The addresses are copied into a fresh list, so the copy does not stay backed by the
         * source's array. Format and transport objects are shared by reference.
         */
        public Flow(Flow copy) {
            super(copy);

            mFormat = copy.mFormat;
            mLatencyUs = copy.mLatencyUs;

            // An empty source list is replaced with the shared empty list instead of allocating a
            // new one.
            if (copy.mAddresses.size() > 0) {
                mAddresses = Collections.unmodifiableList(new ArrayList<IpSocketAddress>(copy.mAddresses));

            } else {
                mAddresses = Collections.emptyList();
            }

            mTransport = copy.mTransport;
        }

        @Override
        public IFormat getFormat() {
            return mFormat;
        }

        @Override
        public long getLatencyUs() {
            return mLatencyUs;
        }

        @Override
        public int numNetworks() {
            return mAddresses.size();
        }

        /**
         * Networks are numbered from 0; an index at or past the count returns null instead of
         * throwing, while a negative index still throws from List.get.
         */
        @Override
        public IpSocketAddress addressOnNetwork(int network) {
            if (network < numNetworks()) {
                return mAddresses.get(network);
            } else {
                return null;
            }
        }

        @Override
        public TransportType getTransport() {
            return mTransport;
        }

        /**
         * Returns true at the first field that differs: id, format, latency, address list, then
         * transport code. Subclasses call this first and then check their own fields.
         */
        public boolean hasChanges(Flow other) {
            if (mId != other.mId)
                return true;
            if (!SafeEquals.safeEquals(mFormat, other.mFormat))
                return true;
            if (mLatencyUs != other.mLatencyUs)
                return true;
            if (!SafeEquals.safeEquals(mAddresses, other.mAddresses))
                return true;
            if (mTransport.getTransportType() != other.mTransport.getTransportType())
                return true;
            return false;
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer();
            sb.append(super.toString());
            if (mFormat != null) {
                sb.append(" format=" + mFormat.toString());
            }
            sb.append(" latencyUs=" + mLatencyUs);
            sb.append(" addresses=" + mAddresses.toString());
            sb.append(" transport=" + mTransport.toString());
            return sb.toString();
        }
        
        /**
         * Flows are never updated in place, because updateElements sends flow components through
         * updateImmutableElements. With assertions disabled, a call here just returns false.
         */
        @Override
        public boolean update(Object updateData) {
        	assert(false);
        	return false;
        }
    }

    /**
     * Transmit flow whose slots hold transmit channel ids. The ids are resolved to channel objects
     * only on demand, through the model's elementWithId.
     */
    private class TxFlow extends Flow implements ITxFlow {
        private boolean mManual;
        private boolean mPersistent;
        private boolean mAdvertised;
        private boolean mEncrypted;
        private int mFpp;
        private int[] mSlots;
        private long mSessionId;
        private int[] mFlowDataStatuses;
        private String mSdpText;

        /**
         * The argument order differs from the superclass constructor; latency, format, addresses
         * and transport are forwarded and the rest are stored here.
         */
        public TxFlow(int id, boolean manual, boolean persistent,
                boolean advertised, boolean encrypted, int fpp, int transport,
                long sessionId, long latencyUs, IFormat format,
                IpSocketAddress[] addresses, int[] txChannelIds, int[] flowDataStatuses, String sdpText) {
            super(id, latencyUs, format, addresses, transport);

            mManual = manual;
            mPersistent = persistent;
            mAdvertised = advertised;
            mEncrypted = encrypted;
            mFpp = fpp;
            mSessionId = sessionId;

            // A null id array becomes an empty one, so numSlots and the slot loops need no null
            // checks. The flow data statuses and SDP text are stored as given and may be null.
            mSlots = txChannelIds != null ? txChannelIds : new int[0];

            mFlowDataStatuses = flowDataStatuses;
            mSdpText = sdpText;
        }

        /**
         * Unpacks a TxFlowData record into the field constructor; createImmutableElement calls
         * this for each incoming transmit flow record.
         */
        public TxFlow(TxFlowData data) {
            this(data.getId(), data.isManual(), data.isPersistent(),
                    data.isAdvertised(), data.isEncrypted(), data.getFpp(),
                    data.getTransport(), data.getSessionId(),
                    data.getLatencyUs(), data.getFormat(),
                    data.getAddresses(), data.getTxChannelIds(), data.getFlowDataStatuses(), data.getSdpText());
        }

        /**
         * The slot id array is cloned while the flow data status array is shared by reference.
         */
        public TxFlow(TxFlow other) {
            super(other);

            mManual = other.mManual;
            mPersistent = other.mPersistent;
            mAdvertised = other.mAdvertised;
            mEncrypted = other.mEncrypted;
            mFpp = other.mFpp;
            mSessionId = other.mSessionId;

            // Cloning relies on mSlots being non-null, which the field constructor guarantees by
            // substituting an empty array.
            mSlots = other.mSlots.clone();

            mFlowDataStatuses = other.mFlowDataStatuses;

            mSdpText = other.mSdpText;
        }

        @Override
        public boolean isManual() {
            return mManual;
        }

        @Override
        public boolean isPersistent() {
            return mPersistent;
        }

        @Override
        public boolean isAdvertised() {
            return mAdvertised;
        }

        @Override
        public boolean isEncrypted() {
            return mEncrypted;
        }

        /**
         * Only the address on network 0 decides the answer. A flow with no networks, or with a
         * null first address, is reported as not multicast.
         */
        @Override
        public boolean isMulticast() {
            if (numNetworks() == 0) {
                return false;
            }

            IpSocketAddress address = addressOnNetwork(0);
            if (address != null && address.getHost().isMulticast()) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public int getFpp() {
            return mFpp;
        }

        @Override
        public int numSlots() {
            return (mSlots != null ? mSlots.length : 0);
        }

        @Override
        public TransportType getTransport() {
            return mTransport;
        }

        @Override
        public long getSessionId() {
            return mSessionId;
        }

        /**
         * Returns null when no active transmit channel has the slot's id, because elementWithId
         * scans only the first mNumElements channels. A slot index outside the array throws
         * ArrayIndexOutOfBoundsException.
         */
        @Override
        public ITxChannel channelAtIndex(int slot) {
            return (TxChannel) elementWithId(MEDIA_COMPONENT_TXCHANNELS,
                    mSlots[slot]);
        }

        @Override
        public int channelIdAtIndex(int slot) {
            return mSlots[slot];
        }

        /**
         * Matches by reference against each resolved slot channel and returns the first match, or
         * -1 if none. For example, with slots {3, 5} and the channel whose id is 5, the result is
         * 1.
         */
        @Override
        public int getSlotIndex(ITxChannel channel) {
            for (int i = 0; i < numSlots(); i++) {
                if (channelAtIndex(i) == channel)
                    return i;
            }

            return -1;
        }

        @Override
        public int[] getFlowDataStatuses() {
            return mFlowDataStatuses;
        }

        @Override
        public String getSdpText() {
            return mSdpText;
        }

        /**
         * Applies the base comparison, then the transmit flags, fpp, session id, slot ids in
         * order, and the flow data statuses. A non-TxFlow argument trips the assertion, and with
         * assertions disabled it is reported as unchanged.
         */
        @Override
        public boolean hasChanges(Flow otherFlow) {
            if (otherFlow instanceof TxFlow) {
                TxFlow other = (TxFlow) otherFlow;

                if (super.hasChanges(other)) {
                    return true;
                } else {
                    if (mManual != other.mManual) {
                        return true;
                    } else if (mPersistent != other.mPersistent) {
                        return true;
                    } else if (mAdvertised != other.mAdvertised) {
                        return true;
                    } else if (mEncrypted != other.mEncrypted) {
                        return true;
                    } else if (mFpp != other.mFpp) {
                        return true;
                    } else if (mTransport.getTransportType() != other.mTransport.getTransportType()) {
                        return true;
                    } else if (mSessionId != other.mSessionId) {
                        return true;
                    } else if (mSlots.length != other.mSlots.length) {
                        return true;
                    } else {
                        for (int s = 0; s < mSlots.length; s++) {
                            if (mSlots[s] != other.mSlots[s]) {
                                return true;
                            }
                        }

                        // Arrays.equals treats two null status arrays as equal, and a null array
                        // as different from any non-null one.
                        if (!Arrays.equals(mFlowDataStatuses, other.mFlowDataStatuses)) {
                            return true;
                        }
                    }
                }
            } else {
                assert(false);
            }

            return false;
        }

        /**
         * Slots are printed as resolved channel ids, with "-" for an id that matches no active
         * channel, so the output shows dangling slot references.
         */
        @Override
        public String toString() {
        	String slotsString = "";
        	if (mSlots != null) {
        		for (int s = 0; s < mSlots.length; s++) {
        			if (s > 0) {
        				slotsString += ",";
        			}
        			
        			ITxChannel channelAtSlot = channelAtIndex(s); 
        			if (channelAtSlot != null) {
        				slotsString += channelAtSlot.getId();
        			} else {
        				slotsString += "-";
        			}
        		}
        	}

        	return super.toString() + " manual=" + mManual + " persistent="
        			+ mPersistent + " advertised=" + mAdvertised + " fpp=" + mFpp
        			+ " slots=" + slotsString + " flowStatuses=" + mFlowDataStatuses
        			+ " sdpText=" + mSdpText;
        }
    }

    /**
     * Receive flow in which each slot can carry several receive channel ids. The slot arrays are
     * wrapped in Slot objects that resolve ids through the model.
     */
    private class RxFlow extends Flow implements IRxFlow {
        /**
         * One slot of a receive flow. It holds the ids of the receive channels that take that
         * slot's audio, and getParent links it back to the owning flow.
         */
        private class Slot implements ISlot {
            private int[] mRxChannels;

            /**
             * A null id array becomes an empty one, so numChannels returns 0 rather than throwing.
             */
            public Slot(int[] rxChannelIds) {
                mRxChannels = rxChannelIds != null ? rxChannelIds : new int[0];
            }

            public Slot(Slot other) {
                mRxChannels = other.mRxChannels.clone();
            }

            @Override
            public int numChannels() {
                return mRxChannels.length;
            }

            @Override
            public IRxChannel channelAtIndex(int index) {
                return (RxChannel) elementWithId(MEDIA_COMPONENT_RXCHANNELS,
                        mRxChannels[index]);
            }

            @Override
            public int channelIdAtIndex(int index) {
                return mRxChannels[index];
            }

            @Override
            public String toString() {
                String str = "<";
                if (mRxChannels != null) {
                    for (int s = 0; s < numChannels(); s++) {
                        if (s > 0) {
                            str += ",";
                        }

                        IRxChannel channelAtInd = channelAtIndex(s);
                        if (channelAtInd != null) {
                            str += channelAtInd.getId();
                        } else {
                            str += "-";
                        }
                    }
                }
                str += ">";
                return str;
            }

            /**
             * A missing slot on the other side counts as a change; otherwise the two id arrays are
             * compared element by element in order.
             */
            public boolean hasChanges(Slot other) {
                return other == null || !Arrays.equals(mRxChannels, other.mRxChannels);
            }

            @Override
            public IFlow getParent() {
                return RxFlow.this;
            }
        }

        private int mMode; // index into IRouterConstants.RXFLOW_MODE_NAMES
        private Slot[] mSlots;
        private byte mAvailableConnections;
        private byte mConnectionsActive;
        private int mEncryptionScheme;
        private int[] mFlowDataStatuses;
        private IRtpFlowIdentity mRtpSdpIdentity;
        private long mRtpMediaClockOffset;

        /**
         * Each row of the slot matrix becomes a Slot, and a null matrix gives zero slots. The
         * statuses array, RTP identity and media clock offset are stored as given.
         */
        public RxFlow(int id, int mode, long latencyUs, IFormat format,
                IpSocketAddress[] addresses, int[][] slots, int[] flowDataStatuses, byte connectionsActive,
                int encryptionScheme, int transport, IRtpFlowIdentity rtpSdpIdentity, long rtpMediaClockOffset) {
            super(id, latencyUs, format, addresses, transport);

            mMode = mode;
            // A null row inside a non-null matrix still yields a Slot, because the Slot
            // constructor turns null into an empty array.
            if (slots != null) {
                mSlots = new Slot[slots.length];
                for (int s = 0; s < mSlots.length; s++) {
                    mSlots[s] = new Slot(slots[s]);
                }
            } else {
                mSlots = new Slot[0];
            }
            mConnectionsActive = connectionsActive;
            mEncryptionScheme = encryptionScheme;

            mFlowDataStatuses = flowDataStatuses;
            
            mRtpSdpIdentity = rtpSdpIdentity;
            mRtpMediaClockOffset = rtpMediaClockOffset;
        }

        /**
         * Unpacks an RxFlowData record into the field constructor; createImmutableElement calls
         * this for each incoming receive flow record.
         */
        public RxFlow(RxFlowData data) {
            this(data.getId(), data.getMode(), data.getLatencyUs(),
                    data.getFormat(), data.getAddresses(),
                    data.getSlots(), data.getFlowDataStatuses(), data.getConnectionsActive(), data.getEncyrptionScheme(), data.getTransport(),
                    data.getRtpSdpIdentity(), data.getRtpMediaClockOffset());
        }

        /**
         * Slots are deep-copied while null entries are kept as null. The statuses array and RTP
         * identity are shared by reference.
         */
        public RxFlow(RxFlow other) {
            super(other);

            mMode = other.mMode;
            mLatencyUs = other.mLatencyUs;

            // A null slot array stays null here; numSlots treats it as 0 slots.
            if (other.mSlots != null) {
                mSlots = new Slot[other.mSlots.length];
                for (int i = 0; i < mSlots.length; i++) {
                    if (other.mSlots[i] != null) {
                        mSlots[i] = new Slot(other.mSlots[i]);
                    } else {
                        mSlots[i] = null;
                    }
                }
            } else {
                mSlots = null;
            }

            mAvailableConnections = other.mAvailableConnections;
            mConnectionsActive = other.mConnectionsActive;
            mEncryptionScheme = other.mEncryptionScheme;

            mFlowDataStatuses = other.mFlowDataStatuses;
            
            mTransport = other.mTransport;
            mRtpSdpIdentity = other.mRtpSdpIdentity;
            mRtpMediaClockOffset = other.mRtpMediaClockOffset;
        }

        @Override
        public int getMode() {
            return mMode;
        }

        @Override
        public long getLatencyUs() {
            return mLatencyUs;
        }

        @Override
        public int numSlots() {
            return mSlots == null ? 0 : mSlots.length;
        }

        /**
         * Returns the stored Slot with no bounds check, so an index outside 0..numSlots()-1
         * throws.
         */
        @Override
        public ISlot slotAtIndex(int index) {
            return mSlots[index];
        }

        @Override
        public byte getConnectionsActive() {
            return mConnectionsActive;
        }

        @Override
        public int[] getFlowDataStatuses() {
            return mFlowDataStatuses;
        }
        
        @Override
		public IRtpFlowIdentity getRtpSdpIdentity() {
			return mRtpSdpIdentity;
		}

		@Override
		public long getRtpMediaClockOffset() {
			return mRtpMediaClockOffset;
		}

		/**
		 * After the base comparison it checks mode, slot count, each slot's channel ids in order,
		 * active connections and flow data statuses, stopping at the first difference. A
		 * non-RxFlow argument trips the assertion, and with assertions disabled it is reported as
		 * unchanged.
		 */
		@Override
        public boolean hasChanges(Flow otherFlow) {
            if (otherFlow instanceof RxFlow) {
                RxFlow other = (RxFlow) otherFlow;
                
                if (super.hasChanges(other)) {
                    return true;
                } else {
                    if (mMode != other.mMode) {
                        return true;
                    } else if (mSlots.length != other.mSlots.length) {
                        return true;
                    } else {
                        for (int s = 0; s < mSlots.length; s++) {
                            if (mSlots[s].hasChanges(other.mSlots[s])) {
                                return true;
                            }
                        }

                        if (mConnectionsActive != other.mConnectionsActive) {
                            return true;
                        }
                        
                        if (!Arrays.equals(mFlowDataStatuses, other.mFlowDataStatuses)) {
                            return true;
                        }
                    }
                }
            } else {
                assert(false);
            }

            return false;
        }

        @Override
        public int getEncryptionScheme() {
            return mEncryptionScheme;
        }

        /**
         * mMode is used as an index into RXFLOW_MODE_NAMES, so it must be a valid index there or
         * this throws.
         */
        @Override
        public String toString() {
            return super.toString()
                    + " mode="
                    + IRouterConstants.RXFLOW_MODE_NAMES[mMode]
                    + " latency="
                    + mLatencyUs
                    + "us slots="
                    + Arrays.toString(mSlots)
                    + " connections="
                    + mConnectionsActive
                    + "/"
                    + mAvailableConnections
                    + " encryptionScheme="
                    + mEncryptionScheme
                    + " flowDataStatuses="
                    + mFlowDataStatuses;
        }
    }

    /**
     * Base of every element in the model. mId is the key that the elementWithId lookups match
     * against, and getParent reaches the enclosing model through the inner-class link.
     */
    protected abstract class Element implements IElement {
        protected int mId;

        public Element() {
        }

        public Element(Element other) {
            mId = other.mId;
        }

        /**
         * Applies one data record to the element and returns whether anything changed; the
         * components' update passes rely on that result.
         */
        public abstract boolean update(Object updateData);

        @Override
        public IRouterMediaModel getParent() {
            return AbstractRouterMediaModel.this;
        }

        @Override
        public int getId() {
            return mId;
        }

        /**
         * getMediaType is used as an index into DANTE_MEDIA_NAMES, so the media type passed to the
         * model's constructor must be in range for this to work.
         */
        @Override
        public String toString() {
            return "mediaType="
                    + IDanteMediaConstants.DANTE_MEDIA_NAMES[getMediaType()]
                    + " id=" + mId;
        }
    }

    /**
     * Name, display group and available formats shared by transmit and receive channels. A null
     * formats value keeps a channel out of the read-only channel lists.
     */
    private abstract class Channel extends Element implements IChannel {
        protected String mName;
        protected int mDisplayGroupId;
        protected IAvailableFormats mAvailableFormats;

        /**
         * The id given here is the position-based default from createMutableElement, that is, the
         * array index plus one.
         */
        public Channel(int id) {
            super();

            mId = id;
        }

        public Channel(Channel other) {
            super(other);

            mName = other.mName;
            mDisplayGroupId = other.mDisplayGroupId;
            mAvailableFormats = other.mAvailableFormats;
        }

        @Override
        public String getName() {
            return mName;
        }

        @Override
        public int getDisplayGroupId() {
            return mDisplayGroupId;
        }

        @Override
        public IAvailableFormats getAvailableFormats() {
            return mAvailableFormats;
        }

        @Override
        public String toString() {
            return super.toString() + " name=" + mName + " displayGroupId="
                    + mDisplayGroupId + " availableFormats="
                    + mAvailableFormats;
        }
    }

    /**
     * State of one component, indexed by the MEDIA_COMPONENT_* constants. mElements has
     * mMaxElements entries, mNumElements is the number of records in the latest update, and
     * mUpdated collects changes until onComponentElementsUpdated reports and clears it.
     */
    private class Component implements IComponent {
        public final int mComponent;
        public Element[] mElements;
        public int mNumElements;
        public int mMaxElements;
        public boolean mUpdated;

        public Component(int component) {
            mComponent = component;
            mUpdated = false;
        }

        @Override
        public int getIndex() {
            return mComponent;
        }

        @Override
        public String getName() {
            return IRouterConstants.MEDIA_COMPONENT_NAMES[mComponent];
        }

        @Override
        public int maxElements() {
            return mMaxElements;
        }

        @Override
        public IElement elementAtIndex(int index) {
            return mElements != null ? mElements[index] : null;
        }

        /**
         * Unlike the model's elementWithId, this scans the whole array and skips nulls, so it also
         * finds entries past mNumElements. It needs setCapabilities or the copy constructor to
         * have allocated mElements.
         */
        @Override
        public IElement elementWithId(int id) {
            for (int i = 0; i < mElements.length; i++) {
                if (mElements[i] != null && mElements[i].mId == id) {
                    return mElements[i];
                }
            }

            return null;
        }

        /**
         * Matches by reference, so an equal element from another model copy returns -1.
         */
        @Override
        public int getElementIndex(IElement element) {
            for (int i = 0; i < mElements.length; i++) {
                if (mElements[i] == element) {
                    return i;
                }
            }

            return -1;
        }

        @Override
        public String toString() {
            return IRouterConstants.MEDIA_COMPONENT_NAMES[mComponent] + " num="
                    + mNumElements + " max=" + mMaxElements;
        }
    }

    public static final int FLOW_FLAG_AUTO = 0x01;
    public static final int FLOW_FLAG_SAVE = 0x02;

    public static final boolean DEBUG = false;

    private int mMediaType;
    private IRouterModel mParent;

    private Component[] mComponents;

    private int mMaxTxFlowSlots;
    private int mMaxRxFlowSlots;

    /**
     * Shared by all channels of this model. Channel updates, and a change in channel count, set
     * it; onComponentElementsUpdated fires "stale channel groups" and clears it.
     */
    private boolean mChannelGroupsStale;
    
    /**
     * The backing list is only cleared and refilled, never replaced, so the unmodifiable view
     * wrapped here stays attached to it and getTxChannels can return the same object each time.
     */
    private ArrayList<ITxChannel> mTxChannelsList = new ArrayList<ITxChannel>();
    private ChannelList<ITxChannel> mReadOnlyTxChannelList = new ChannelList<ITxChannel>(Collections.unmodifiableList(mTxChannelsList));

    private ArrayList<IRxChannel> mRxChannelsList = new ArrayList<IRxChannel>();
    private ChannelList<IRxChannel> mReadOnlyRxChannelList = new ChannelList<IRxChannel>(Collections.unmodifiableList(mRxChannelsList));
    
    /**
     * initialise runs reset, so a "reset" event is fired during construction, and the model has no
     * elements until setCapabilities is called.
     */
    public AbstractRouterMediaModel(int mediaType) {
        super();
        mMediaType = mediaType;
        initialise();
    }

    /**
     * Rebuilds the component arrays at the source's sizes and deep-copies each non-null element
     * through copyElement, so the two models share no element objects. The parent is not copied,
     * and the stale flag starts false.
     */
    public AbstractRouterMediaModel(AbstractRouterMediaModel other) {
        super(other);

        initialise();

        mMediaType = other.mMediaType;
        mMaxTxFlowSlots = other.mMaxTxFlowSlots;
        mMaxRxFlowSlots = other.mMaxRxFlowSlots;

        for (int i = 0; i < NUM_MEDIA_COMPONENTS; i++) {
            Component c = mComponents[i];

            c.mNumElements = other.mComponents[i].mNumElements;
            c.mMaxElements = other.mComponents[i].mMaxElements;

            // Each array is allocated at mMaxElements and filled by position, so gaps in the
            // source stay as null gaps in the copy.
            c.mElements = new Element[c.mMaxElements];
            for (int j = 0; j < c.mElements.length; j++) {
                Element otherElement = other.mComponents[i].mElements[j];
                if (otherElement != null) {
                    c.mElements[j] = copyElement(i, otherElement);
                } else {
                    c.mElements[j] = null;
                }
            }
        }

        // The filtered channel lists are derived state, so they are rebuilt from the copied
        // elements rather than copied.
        updateTxChannelsList();
        updateRxChannelsList();
    }

    /**
     * Wraps the event type and component index in a ComponentUpdateEvent. Model-wide events
     * ("reset", "capabilities", "stale channel groups") pass -1 as the component.
     */
    protected void fireChanges(String type, int component) {
        notifyObservers(new ComponentUpdateEvent(type, component));
    }

    /**
     * Creates the component holders once; reset then clears their sizes and arrays.
     */
    private void initialise() {
        // start off as not updated by default
        mChannelGroupsStale = false;

        mComponents = new Component[NUM_MEDIA_COMPONENTS];
        for (int i = 0; i < mComponents.length; i++) {
            mComponents[i] = new Component(i);
        }

        reset();
    }

    @Override
    public int getMediaType() {
        return mMediaType;
    }

    @Override
    public IRouterModel getParent() {
        return mParent;
    }

    public void setParent(IRouterModel parent) {
        mParent = parent;
    }

  /*
   * IRouterMediaModel implementation
   */

    @Override
    public IComponent componentAtIndex(int index) {
        // The index is one of the MEDIA_COMPONENT_* constants, and any other value throws
        // ArrayIndexOutOfBoundsException.
        return mComponents[index];
    }

    @Override
    public int getComponentIndex(IComponent component) {
        return ((Component) component).mComponent;
    }

    @Override
    public int numRxChannels() {
        return mRxChannelsList.size();
    }
    
    @Override
    public int numTxChannels() {
        return mTxChannelsList.size();
    }
    
    @Override
    public int numActiveRxFlows() {
        return mComponents[MEDIA_COMPONENT_RXFLOWS].mNumElements;
    }

    @Override
    public int maxRxFlows() {
        return mComponents[MEDIA_COMPONENT_RXFLOWS].mMaxElements;
    }

    @Override
    public int maxRxFlowSlots() {
        return mMaxRxFlowSlots;
    }

    /**
     * Returns null when no array has been allocated yet. Entries at or past the active count may
     * also be null after a shorter update.
     */
    @Override
    public IRxFlow activeRxFlowAtIndex(int index) {
        if (mComponents != null && mComponents[MEDIA_COMPONENT_RXFLOWS].mElements != null)
            return (IRxFlow) mComponents[MEDIA_COMPONENT_RXFLOWS].mElements[index];
        else {
            return null;
        }
    }

    @Override
    public IRxFlow rxFlowWithId(int id) {
        return (IRxFlow) elementWithId(MEDIA_COMPONENT_RXFLOWS, id);
    }

    @Override
    public int numActiveTxFlows() {
        return mComponents[MEDIA_COMPONENT_TXFLOWS].mNumElements;
    }

    @Override
    public int maxTxFlows() {
        return mComponents[MEDIA_COMPONENT_TXFLOWS].mMaxElements;
    }

    @Override
    public int maxTxFlowSlots() {
        return mMaxTxFlowSlots;
    }

    @Override
    public ITxFlow activeTxFlowAtIndex(int index) {
        if (mComponents != null && mComponents[MEDIA_COMPONENT_TXFLOWS].mElements != null)
            return (ITxFlow) mComponents[MEDIA_COMPONENT_TXFLOWS].mElements[index];
        else {
            return null;
        }
    }
    
    @Override
    public ITxFlow txFlowWithId(int id) {
        return (ITxFlow) elementWithId(MEDIA_COMPONENT_TXFLOWS, id);
    }

    /**
     * Scans only the first mNumElements positions. Those are the ones the latest update filled in
     * order, so removed elements are not found and the result is null.
     */
    public IElement elementWithId(int component, int id) {
        Component c = mComponents[component];

        for (int i = 0; i < c.mNumElements; i++) {
            if (c.mElements[i].mId == id) {
                return c.mElements[i];
            }
        }

        return null;
    }

    /**
     * Drops every element and capacity, so the model reports isSupported false until
     * setCapabilities runs again.
     */
    public void reset() {
        for (int i = 0; i < NUM_MEDIA_COMPONENTS; i++) {
            Component component = mComponents[i];
            component.mNumElements = 0;
            component.mMaxElements = 0;
            component.mElements = null;
        }

        mMaxRxFlowSlots = 0;
        mMaxTxFlowSlots = 0;

        fireChanges("reset", -1);
    }

  /*
   * Subclass API for handling different updates.
   */

    protected Element createMutableElement(int component, int index) {
        // Channel ids default to position + 1, for example index 0 gives id 1. Flow components are
        // not mutable, so asking for one throws IllegalArgumentException.
        switch (component) {
        case MEDIA_COMPONENT_TXCHANNELS:
            return new TxChannel(index + 1);
        case MEDIA_COMPONENT_RXCHANNELS:
            return new RxChannel(index + 1);
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * The record is cast to the matching data type, so a record of the wrong type throws
     * ClassCastException.
     */
    protected Element createImmutableElement(int component, Object updateData) {
        switch (component) {
        case MEDIA_COMPONENT_TXFLOWS:
            return new TxFlow((TxFlowData) updateData);
        case MEDIA_COMPONENT_RXFLOWS:
            return new RxFlow((RxFlowData) updateData);
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Dispatches to the copy constructor of the element's class; the cast fails if the element
     * does not belong to the given component.
     */
    protected Element copyElement(int component, Element elem) {
        switch (component) {
        case MEDIA_COMPONENT_TXCHANNELS:
            return new TxChannel((TxChannel) elem);
        case MEDIA_COMPONENT_RXCHANNELS:
            return new RxChannel((RxChannel) elem);
        case MEDIA_COMPONENT_TXFLOWS:
            return new TxFlow((TxFlow) elem);
        case MEDIA_COMPONENT_RXFLOWS:
            return new RxFlow((RxFlow) elem);
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Expects at least six entries: 0 transmit channels, 1 receive channels, 2 max transmit flows,
     * 3 max transmit flow slots, 4 max receive flows, 5 max receive flow slots. copyFrom fills the
     * array through the MEDIA_CAPABILITY_* constants, so a round trip only works while those
     * constants equal these positions.
     */
    public void setCapabilities(int[] capabilities) {
        // Channel counts are not clamped, so they must be non-negative or the array allocation
        // below throws NegativeArraySizeException. Flow counts and slot limits below 0 are raised
        // to 0.
        int maxRxFlows = capabilities[4];

        mMaxTxFlowSlots = capabilities[3];
        mMaxRxFlowSlots = capabilities[5];
        
        // negative values are treated as zero
        if (mMaxTxFlowSlots < 0) mMaxTxFlowSlots = 0;
        if (mMaxRxFlowSlots < 0) mMaxRxFlowSlots = 0;
        
        // Tx Channels
        mComponents[MEDIA_COMPONENT_TXCHANNELS].mNumElements = capabilities[0];
        // Every channel position counts as active right away, while flows start with 0 active
        // until records arrive.
        mComponents[MEDIA_COMPONENT_TXCHANNELS].mMaxElements = capabilities[0];

        // Rx Channels
        mComponents[MEDIA_COMPONENT_RXCHANNELS].mNumElements = capabilities[1];
        mComponents[MEDIA_COMPONENT_RXCHANNELS].mMaxElements = capabilities[1];

        // Tx Flows
        mComponents[MEDIA_COMPONENT_TXFLOWS].mNumElements = 0;
        mComponents[MEDIA_COMPONENT_TXFLOWS].mMaxElements  = capabilities[2];
        if (mComponents[MEDIA_COMPONENT_TXFLOWS].mMaxElements < 0) mComponents[MEDIA_COMPONENT_TXFLOWS].mMaxElements = 0;

        // Rx Flows
        mComponents[MEDIA_COMPONENT_RXFLOWS].mNumElements = 0;
        mComponents[MEDIA_COMPONENT_RXFLOWS].mMaxElements = maxRxFlows;
        if (mComponents[MEDIA_COMPONENT_RXFLOWS].mMaxElements < 0) mComponents[MEDIA_COMPONENT_RXFLOWS].mMaxElements = 0;

        for (int i = 0; i < NUM_MEDIA_COMPONENTS; i++) {
            Component c = mComponents[i];

            // The existing array is reused when the size is unchanged. Every entry is overwritten
            // anyway: channels get fresh default elements and flows are cleared. For example,
            // {8,8,4,2,4,2} gives transmit channels with ids 1 to 8 and four empty transmit flow
            // positions.
            if (c.mElements == null || c.mElements.length != c.mMaxElements) {
                c.mElements = new Element[c.mMaxElements];
            }

            for (int j = 0; j < c.mElements.length; j++) {
                if (isComponentMutable(c.getIndex())) {
                    c.mElements[j] = createMutableElement(
                            c.getIndex(), j);
                } else {
                    c.mElements[j] = null;
                }
            }
        }

        // New transmit channels are disabled and have no formats, and new receive channels have no
        // formats, so both lists come out empty until channel records arrive.
        updateTxChannelsList();
        updateRxChannelsList();

        fireChanges("capabilities", -1);
    }

    /**
     * Rebuilds this model from another by turning that model's state into the same data records
     * used for device updates, so the usual change detection and events apply. Capabilities go
     * first because setCapabilities recreates the element arrays; then channels, then flows. A
     * null source is ignored.
     */
    public void copyFrom(IRouterMediaModel other) {
        if (other == null) {
            return;
        }

        // When the source is an instance of this class, numTxChannels and numRxChannels count only
        // its filtered lists, so the copied channel capacity matches the number of listed
        // channels.
        int[] capabilities = new int[6];
        capabilities[IRouterConstants.MEDIA_CAPABILITY_NUM_TXCHANNELS] = other
                .numTxChannels();
        capabilities[IRouterConstants.MEDIA_CAPABILITY_NUM_RXCHANNELS] = other
                .numRxChannels();
        capabilities[IRouterConstants.MEDIA_CAPABILITY_MAX_TXFLOWS] = other
                .maxTxFlows();
        capabilities[IRouterConstants.MEDIA_CAPABILITY_MAX_TXFLOW_SLOTS] = other
                .maxTxFlowSlots();
        capabilities[IRouterConstants.MEDIA_CAPABILITY_MAX_RXFLOWS] = other
                .maxRxFlows();
        capabilities[IRouterConstants.MEDIA_CAPABILITY_MAX_RXFLOW_SLOTS] = other
                .maxRxFlowSlots();

        this.setCapabilities(capabilities);

        // Only channels the source exposes through getTxChannels are replayed. For receive
        // channels, getSubscription returns the pending request while one is outstanding, so that
        // request is what is copied as the reported subscription.
        List<TxChannelData> txChannelDataList = new ArrayList<TxChannelData>();
        IChannelList<ITxChannel> otherTxChannels = other.getTxChannels();
        for (ITxChannel channel : otherTxChannels) {
            txChannelDataList.add(new TxChannelData(channel.getId(),
                                                    channel.getName(),
                                                    channel.getAvailableFormats(),
                                                    channel.getExtStatus(),
                                                    channel.getEncryptionScheme(),
                                                    channel.isRequiresEncryption(),
                                                    channel.getDisplayGroupId(),
                                                    channel.isEnabled()));
        }
        // Empty lists are skipped, so no update pass runs for that component and the defaults
        // created by setCapabilities remain.
        if (!txChannelDataList.isEmpty()) {
            this.updateTxChannels(txChannelDataList);
        }

        List<RxChannelData> rxChannelDataList = new ArrayList<RxChannelData>();
        IChannelList<IRxChannel> otherRxChannels = other.getRxChannels();
        for (IRxChannel channel : otherRxChannels) {
            rxChannelDataList.add(new RxChannelData(channel.getId(),
                                                    channel.canSubscribeSelf(),
                                                    channel.canRename(),
                                                    channel.getName(),
                                                    channel.getAvailableFormats(),
                                                    channel.getAssociatedFlowId(),
                                                    channel.getSubscription(),
                                                    channel.getRxStatus(),
                                                    channel.getExtStatus(),
                                                    channel.getEncryptionScheme(),
                                                    channel.getMediaProcessingStatus(),
                                                    channel.getDisplayGroupId(),
                                                    channel.getAvailableConnections(),
                                                    channel.getActiveConnections()));
        }
        if (!rxChannelDataList.isEmpty()) {
            this.updateRxChannels(rxChannelDataList);
        }

        List<TxFlowData> txFlowDataList = new ArrayList<TxFlowData>();
        for (int i = 0; i < other.numActiveTxFlows(); i++) {
            ITxFlow flow = other.activeTxFlowAtIndex(i);
            if (flow != null) {
                // Slot ids are read as raw ids rather than through channelAtIndex, so slots that
                // reference missing channels still carry over.
                int[] slots = new int[flow.numSlots()];
                for (int s = 0; s < flow.numSlots(); s++) {
                    slots[s] = flow.channelIdAtIndex(s);
                }

                // The status array is passed on by reference; the new flow stores the same array.
                int[] flowStatuses = flow.getFlowDataStatuses();

                IpSocketAddress[] addresses = new IpSocketAddress[flow.numNetworks()];
                for (int n = 0; n < flow.numNetworks(); n++) {
                    addresses[n] = flow.addressOnNetwork(n);
                }

                txFlowDataList.add(new TxFlowData(flow.getId(),
                                                  flow.isManual(),
                                                  flow.isPersistent(),
                                                  flow.isAdvertised(),
                                                  flow.isEncrypted(),
                                                  flow.getFpp(),
                                                  flow.getTransport() != null ? flow.getTransport().getTransportType() : 0,
                                                  flow.getSessionId(),
                                                  flow.getLatencyUs(),
                                                  flow.getFormat(),
                                                  addresses,
                                                  slots,
                                                  flowStatuses, 
                                                  flow.getSdpText()));
            }
        }
        if (!txFlowDataList.isEmpty()) {
            this.updateTxFlows(txFlowDataList);
        }

        List<RxFlowData> rxFlowDataList = new ArrayList<RxFlowData>();
        for (int i = 0; i < other.numActiveRxFlows(); i++) {
            IRxFlow flow = other.activeRxFlowAtIndex(i);
            if (flow != null) {
                // A null slot in the source becomes an empty row, which the RxFlow constructor
                // turns into a Slot with no channels.
                int[][] slots = new int[flow.numSlots()][];
                for (int s = 0; s < flow.numSlots(); s++) {
                    ISlot slot = flow.slotAtIndex(s);
                    if (slot != null) {
                        slots[s] = new int[slot.numChannels()];
                        for (int c = 0; c < slot.numChannels(); c++) {
                            slots[s][c] = slot.channelIdAtIndex(c);
                        }
                    } else {
                        slots[s] = new int[0];
                    }
                }

                int[] flowStatuses = flow.getFlowDataStatuses();

                IpSocketAddress[] addresses = new IpSocketAddress[flow.numNetworks()];
                for (int n = 0; n < flow.numNetworks(); n++) {
                    addresses[n] = flow.addressOnNetwork(n);
                }

                rxFlowDataList.add(new RxFlowData(flow.getId(),
                                                  flow.getMode(),
                                                  flow.getLatencyUs(),
                                                  flow.getFormat(),
                                                  addresses,
                                                  slots,
                                                  flowStatuses,
                                                  flow.getConnectionsActive(),
                                                  flow.getEncryptionScheme(),
                                                  flow.getTransport() != null ? flow.getTransport().getTransportType() : 0,
                                                  flow.getRtpSdpIdentity(),
                                                  flow.getRtpMediaClockOffset()));
            }
        }
        if (!rxFlowDataList.isEmpty()) {
            this.updateRxFlows(rxFlowDataList);
        }
    }

    /**
     * Runs the in-place update, rebuilds the filtered list only when something changed, then lets
     * onComponentElementsUpdated fire the events and reset the flag.
     */
    public void updateTxChannels(List<TxChannelData> elements) {
        Component component = mComponents[MEDIA_COMPONENT_TXCHANNELS];
        updateElements(component, elements);

        // update the list if necessary
        if ( component.mUpdated ) {
            updateTxChannelsList();
        }
        
        onComponentElementsUpdated(MEDIA_COMPONENT_TXCHANNELS);
    }

    /**
     * Same sequence as the transmit side, applied to receive channels and their filtered list.
     */
    public void updateRxChannels(List<RxChannelData> elements) {
        Component component = mComponents[MEDIA_COMPONENT_RXCHANNELS];
        updateElements(component, elements);
        
        // update the list if necessary
        if ( component.mUpdated ) {
            updateRxChannelsList();
        }
        
        onComponentElementsUpdated(MEDIA_COMPONENT_RXCHANNELS);
    }

    /**
     * Flows have no derived list, so after the replacement pass only the events remain to fire.
     */
    public void updateTxFlows(List<TxFlowData> elements) {
        Component component = mComponents[MEDIA_COMPONENT_TXFLOWS];
        updateElements(component, elements);

        onComponentElementsUpdated(MEDIA_COMPONENT_TXFLOWS);
    }

    public void updateRxFlows(List<RxFlowData> elements) {
        Component component = mComponents[MEDIA_COMPONENT_RXFLOWS];
        updateElements(component, elements);

        onComponentElementsUpdated(MEDIA_COMPONENT_RXFLOWS);
    }

    /*
     * internal
     */

    public Element[] getElements(int component) {
        // Returns the live internal array, so writes to it change the model without firing any
        // event.
        return mComponents[component].mElements;
    }

    /**
     * The record count is stored only after the pass, because updateMutableElements compares the
     * previous mNumElements with the new size to detect a change in channel count.
     */
    private void updateElements(Component component,
            List<? extends Object> elements) {
        if (isComponentMutable(component.getIndex())) {
            updateMutableElements(component, elements);
        } else {
            updateImmutableElements(component, elements);
        }

        component.mNumElements = elements.size();
    }

    /**
     * Position i takes record i. A new flow is built for every record but stored only when the
     * position is empty or hasChanges reports a difference, so unchanged flows keep their object
     * identity. Positions past the end of the list are cleared. For example, with max 4 and 2
     * records, positions 0 and 1 are compared and positions 2 and 3 become null.
     */
    private void updateImmutableElements(Component component,
            List<? extends Object> elements) {
        Iterator<? extends Object> it = elements.iterator();

        // The loop is bounded by mMaxElements, so records beyond capacity are never read.
        for (int i = 0; i < component.mMaxElements; i++) {
            Flow element = (Flow) component.mElements[i];

            if (it.hasNext()) {
                Object updateData = it.next();
                Flow newElement = (Flow) createImmutableElement(
                        component.getIndex(), updateData);

                // Replacing only on a difference keeps mUpdated false for repeated identical
                // snapshots, so no event fires for them.
                if (element == null || newElement.hasChanges(element)) {
                    component.mElements[i] = newElement;
                    component.mUpdated = true;
                }
            } else {
                if (element != null) {
                    component.mElements[i] = null;
                    component.mUpdated = true;
                }
            }
        }
    }

    /**
     * A change in record count marks the component updated and the channel groups stale. Each
     * position that has a record is created if missing and then updated in place; positions past
     * the end are cleared, so their state is lost and they are recreated with default ids when
     * later records arrive.
     */
    private void updateMutableElements(Component component,
            List<? extends Object> elements) {
        Iterator<? extends Object> it = elements.iterator();

        // This compares against the count from the previous pass, because updateElements stores
        // the new size only after this method returns.
        if (component.mNumElements != elements.size()) {
            switch (component.getIndex()) {
            case MEDIA_COMPONENT_TXCHANNELS:
            case MEDIA_COMPONENT_RXCHANNELS:
                mChannelGroupsStale = true;
                break;
            }

            component.mUpdated = true;
        }

        for (int i = 0; i < component.mMaxElements; i++) {
            Element element = component.mElements[i];

            if (it.hasNext()) {
                Object updateData = it.next();

                // A position cleared by an earlier, shorter update is recreated here with the
                // default id index + 1 before the record is applied.
                if (element == null) {
                    element = createMutableElement(component.getIndex(), i);
                    component.mElements[i] = element;
                    component.mUpdated = true;
                }

                // The non-short-circuit | makes element.update run even when mUpdated is already
                // true; with || every channel after the first change would skip its update.
                component.mUpdated = component.mUpdated
                        | element.update(updateData);
            } else {
                if (element != null) {
                    component.mElements[i] = null;
                    component.mUpdated = true;
                }
            }
        }
    }

    /**
     * The stale-groups event is fired before the component event, and the shared flag is cleared
     * whichever component triggered it. Clearing mUpdated lets the next pass start clean.
     */
    private void onComponentElementsUpdated(int component) {
        Component compModel = mComponents[component];
        if (mChannelGroupsStale) {
            fireChanges("stale channel groups", -1);
            mChannelGroupsStale = false;
        }

        if (compModel.mUpdated) {
            compModel.mUpdated = false;
            fireChanges("component", component);
        }

    }

    /* returns: true if the component can be updated in-place, rather than recreated */
    private boolean isComponentMutable(int component) {
        // Channels are mutable and flows are not. This choice decides both the update path in
        // updateElements and whether setCapabilities pre-creates elements.
        switch (component) {
        case MEDIA_COMPONENT_TXCHANNELS:
        case MEDIA_COMPONENT_RXCHANNELS:
            return true;
        default:
            return false;
        }
    }

    /**
     * Returns the same wrapper each time, so its contents follow later rebuilds of the backing
     * list.
     */
    @Override
    public IChannelList<ITxChannel> getTxChannels() {
        return mReadOnlyTxChannelList;
    }

    @Override
    public IChannelList<IRxChannel> getRxChannels() {
        return mReadOnlyRxChannelList;
    }

    /**
     * Counts listed channels and flow capacities, so a media type whose channels are all disabled
     * or have no formats, and which has no flow capacity, reports unsupported.
     */
    @Override
    public boolean isSupported() {
        if (numTxChannels() != 0) {
            return true;
        } else if (numRxChannels() != 0) {
            return true;
        } else if (maxTxFlows() != 0) {
            return true;
        } else if (maxRxFlows() != 0) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Clears and refills the transmit list in position order from the first mNumElements channels,
     * keeping only channels that are enabled and have formats. For example, with channels 1 to 4
     * where channel 2 is disabled, the list holds 1, 3 and 4.
     */
    private void updateTxChannelsList () {

        final Component component = mComponents[MEDIA_COMPONENT_TXCHANNELS];

        // assume we need maximum size of list
        mTxChannelsList.ensureCapacity(component.mMaxElements);
        mTxChannelsList.clear();
        
        // The loop relies on the first mNumElements positions being non-null, which the update
        // passes ensure by filling positions in order.
        for (int i = 0; i < component.mNumElements; i++) {
            ITxChannel current = (ITxChannel) component.mElements[i];
            if (current.isEnabled() && current.getAvailableFormats() != null) {
                mTxChannelsList.add(current);
            }
        }    
    }
    
    /**
     * Receive channels have no enabled flag, so the only condition is that formats are known.
     */
    private void updateRxChannelsList () {

        final Component component = mComponents[MEDIA_COMPONENT_RXCHANNELS];

        // assume we need maximum size of list
        mRxChannelsList.ensureCapacity(component.mMaxElements);
        mRxChannelsList.clear();
        
        // The same position-order scan as for transmit channels; the list order follows the array
        // order, not the channel ids.
        for (int i = 0; i < component.mNumElements; i++) {
            IRxChannel current = (IRxChannel) component.mElements[i];
            if (current.getAvailableFormats() != null) {
                mRxChannelsList.add(current);
            }
        }    
    }
    


}
