/*
 * Keeps a local model of a device's identity, properties, interface addresses, channels and flows,
 * and lets subclasses refresh that model through protected update methods that return true when
 * they changed any stored value. Data comes in through updateDeviceId, updateProperties,
 * updateAddresses, updateChannelConfiguration and the flow update and clear methods, and goes out
 * through the read-only IApeDevice getters. Direction is an index throughout: 0 selects transmit
 * and 1 receive, matching the two rows of mChannels, mFlows and the global configurations.
 * updateProperties must run before updateAddresses, which checks the address count against the
 * stored interface count, and before rebuildComponents, which sizes channels and flows from the
 * stored properties. The per-channel and per-flow updates then need that rebuild to have created
 * their targets.
 */
package com.quavetor.ape;

import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.util.Id64;

/**
 * A partial implementation of {@link IApeDevice} that implements the
 * data update processes.
 * 
 */
public abstract class AbstractApeDevice implements IApeDevice, IApeConstants {

	//
	//======================================
	//  INNER CLASSES
	//======================================
	//

	//
	//--------------------------------------
	//  Channel
	//--------------------------------------
	//
	public abstract class Channel extends DefaultApeChannelConfiguration implements IApeDevice.IChannel {

		//
		//======================================
		//  MEMBERS
		//======================================
		//

		protected final int mIndex;

		//
		//======================================
		//  PUBLIC
		//======================================
		//

		//
		//--------------------------------------
		//  Ctor
		//--------------------------------------
		//

		public Channel(int index) {
			// Each channel extends DefaultApeChannelConfiguration, so it carries its own sample
			// rate, encoding and delay next to a fixed index. rebuildComponents passes the
			// device's channel index here, and that index is also the channel's slot in mChannels.
			mIndex = index;
		}

		//
		//======================================
		//  IChannel
		//======================================
		//

		//
		//--------------------------------------
		//  getIndex
		//--------------------------------------
		//

		@Override
		public int getIndex() {
			return mIndex;
		}
	};

	//
	//--------------------------------------
	//  TxChannel
	//--------------------------------------
	//
	public class TxChannel extends Channel implements IApeDevice.ITxChannel {

		//
		//======================================
		//  PUBLIC
		//======================================
		//

		//
		//--------------------------------------
		//  Ctor
		//--------------------------------------
		//

		public TxChannel(int index) {
			// Built by createChannel for direction 0, and adds no state beyond Channel.
			super(index);
		}

	};

	//
	//--------------------------------------
	//  RxChannel
	//--------------------------------------
	//
	public class RxChannel extends Channel implements IApeDevice.IRxChannel {

		//
		//======================================
		//  MEMBERS
		//======================================
		//

		protected long mMissingSamples;

		//
		//======================================
		//  PUBLIC
		//======================================
		//

		//
		//--------------------------------------
		//  Ctor
		//--------------------------------------
		//

		public RxChannel(int index) {
			// Built by createChannel for any direction other than 0.
			super(index);
		}

		//
		//======================================
		//  IRxChannel
		//======================================
		//

		//
		//--------------------------------------
		//  getMissingSamples
		//--------------------------------------
		//

		@Override
		public long getMissingSamples() {
			return mMissingSamples;
		}
	};

	//
	//--------------------------------------
	//  Flow
	//--------------------------------------
	//
	public abstract class Flow implements IApeDevice.IFlow {

		//
		//======================================
		//  MEMBERS
		//======================================
		//

		protected final int mIndex;
		/**
		 * Per-flow state, refreshed by update and reset by clear. 0 and null are the cleared
		 * values, so a newly built flow already counts as cleared and calling clear on it returns
		 * false.
		 */
		protected IpSocketAddress mAddress;
		protected int mInterfaceIndex;
		protected int mEncoding;
		protected int mStatus;

		//
		//======================================
		//  PUBLIC
		//======================================
		//

		//
		//--------------------------------------
		//  Ctor
		//--------------------------------------
		//

		public Flow(int index) {
			// The index is the flow's position in mFlows[dir], which rebuildComponents assigns
			// from 0 to numFlows(dir) - 1.
			mIndex = index;
		}

		//
		//======================================
		//  IFlow
		//======================================
		//

		//
		//--------------------------------------
		//  getIndex
		//--------------------------------------
		//

		@Override
		public int getIndex() {
			return mIndex;
		}

		//
		//--------------------------------------
		//  getAddress
		//--------------------------------------
		//

		@Override
		public IpSocketAddress getAddress() {
			// Null until an update supplies an address, and null again after clear.
			return mAddress;
		}

		//
		//--------------------------------------
		//  getInterfaceIndex
		//--------------------------------------
		//

		@Override
		public int getInterfaceIndex() {
			return mInterfaceIndex;
		}

		//
		//--------------------------------------
		//  getEncoding
		//--------------------------------------
		//

		@Override
		public int getEncoding() {
			return mEncoding;
		}

		//
		//--------------------------------------
		//  getStatus
		//--------------------------------------
		//

		@Override
		public int getStatus() {
			return mStatus;
		}

		//
		//--------------------------------------
		//  update
		//--------------------------------------
		//

		protected boolean update(int interfaceIndex, IpSocketAddress address, int encoding, int status) {
			// Compares each argument with its stored field and overwrites only the fields that
			// differ, so the result is true if at least one of the four values changed. For
			// example, a call that repeats the current values returns false and leaves the flow
			// untouched.
			boolean changes = false;
			if (mInterfaceIndex != interfaceIndex) {
				mInterfaceIndex = interfaceIndex;
				changes = true;
			}
			// safeEquals treats two nulls as equal, so replacing a null address with null is not a
			// change, while null against a set address is.
			if (!safeEquals(mAddress, address)) {
				mAddress = address;
				changes = true;
			}
			if (mEncoding != encoding) {
				mEncoding = encoding;
				changes = true;
			}
			if (mStatus != status) {
				mStatus = status;
				changes = true;
			}
			return changes;
		}

		//
		//--------------------------------------
		//  clear
		//--------------------------------------
		//

		protected boolean clear() {
			// Resets each field to its default and, like update, returns true only if some field
			// was not already at that default.
			boolean changes = false;
			if (mInterfaceIndex != 0) {
				mInterfaceIndex = 0;
				changes = true;
			}
			if (mAddress != null) {
				mAddress = null;
				changes = true;
			}
			if (mEncoding != 0) {
				mEncoding = 0;
				changes = true;
			}
			if (mStatus != 0) {
				mStatus = 0;
				changes = true;
			}
			return changes;
		}
	};

	//
	//--------------------------------------
	//  TxFlow
	//--------------------------------------
	//
	public class TxFlow extends Flow implements IApeDevice.ITxFlow {

		//
		//======================================
		//  MEMBERS
		//======================================
		//

		protected int mFpp;
		/**
		 * Null when the flow has no slots; update turns an empty incoming array into null, so
		 * numSlots reports 0 in both cases.
		 */
		protected int[] mSlots;

		//
		//======================================
		//  PUBLIC
		//======================================
		//

		//
		//--------------------------------------
		//  Ctor
		//--------------------------------------
		//

		public TxFlow(int index) {
			super(index);
		}

		//
		//======================================
		//  ITxFlow
		//======================================
		//

		//
		//--------------------------------------
		//  getFpp
		//--------------------------------------
		//

		@Override
		public int getFpp() {
			return mFpp;
		}

		//
		//--------------------------------------
		//  numSlots
		//--------------------------------------
		//

		@Override
		public int numSlots() {
			return (mSlots != null? mSlots.length : 0);
		}

		//
		//--------------------------------------
		//  getSlots
		//--------------------------------------
		//

		@Override
		public int[] getSlots() {
			return mSlots;
		}

		//
		//--------------------------------------
		//  update
		//--------------------------------------
		//

		protected boolean update(int interfaceIndex, IpSocketAddress address, int encoding, int status, int fpp, int[] slots) {
			// Starts from the base-class result, so the return value covers the shared fields as
			// well as fpp and slots.
			boolean changes = super.update(interfaceIndex, address, encoding, status);
			if (mFpp != fpp) {
				mFpp = fpp;
				changes = true;
			}
			// Incoming slots are copied element by element into an array owned by this flow, which
			// is reallocated only when the length differs. Example: stored {3, 7} and incoming {3,
			// 8} keep the same array, write only index 1 and return true.
			if (slots != null && slots.length > 0) {
				if (mSlots == null || mSlots.length != slots.length) {
					mSlots = new int[slots.length];
					changes = true;
				}
				for (int s=0; s<mSlots.length; ++s) {
					if (mSlots[s] != slots[s]) {
						mSlots[s] = slots[s];
						changes = true;
					}
				}
			}
			else if (mSlots != null) {
				// A null or empty incoming array clears the stored slots, which counts as a change
				// only if slots were present.
				mSlots = null;
				changes = true;
			}
			return changes;
		}

		//
		//--------------------------------------
		//  clear
		//--------------------------------------
		//

		@Override
		protected boolean clear() {
			// Clears the base fields first, then fpp and slots, and combines all the results.
			boolean changes = super.clear();
			if (mFpp != 0) {
				mFpp = 0;
				changes = true;
			}
			if (mSlots != null) {
				mSlots = null;
				changes = true;
			}
			return changes;
		}
	};

	//
	//--------------------------------------
	//  RxFlow
	//--------------------------------------
	//
	public class RxFlow extends Flow implements IApeDevice.IRxFlow {

		//
		//======================================
		//  MEMBERS
		//======================================
		//

		protected long mLatencySamples;
		/**
		 * One row per slot, each row holding that slot's ints. Both the outer array and the rows
		 * use null instead of empty arrays, as update arranges.
		 */
		protected int[][] mSlots;

		//
		//======================================
		//  PUBLIC
		//======================================
		//

		//
		//--------------------------------------
		//  Ctor
		//--------------------------------------
		//

		public RxFlow(int index) {
			super(index);
		}

		//
		//======================================
		//  IRxFlow
		//======================================
		//

		//
		//--------------------------------------
		//  getLatencySamples
		//--------------------------------------
		//

		@Override
		public long getLatencySamples() {
			return mLatencySamples;
		}

		//
		//--------------------------------------
		//  numSlots
		//--------------------------------------
		//
			
		@Override
		public int numSlots() {
			return (mSlots != null? mSlots.length : 0);
		}

		//
		//--------------------------------------
		//  getSlots
		//--------------------------------------
		//

		@Override
		public int[][] getSlots() {
			return mSlots;
		}

		//
		//--------------------------------------
		//  update
		//--------------------------------------
		//

		protected boolean update(int interfaceIndex, IpSocketAddress address, int encoding, int status, long latencySamples, int[][] slots) {
			// Follows the same pattern as TxFlow.update one level deeper: the outer array follows
			// the incoming length, and each row is normalised and copied on its own.
			boolean changes = super.update(interfaceIndex, address, encoding, status);
			if (mLatencySamples != latencySamples) {
				mLatencySamples = latencySamples;
				changes = true;
			}
			if (slots != null && slots.length > 0) {
				if (mSlots == null || mSlots.length != slots.length) {
					// A new outer array starts with every row null, so the loop below allocates
					// each non-empty row and counts it as a change.
					mSlots = new int[slots.length][];
					changes = true;
				}
				for (int s=0; s<mSlots.length; ++s) {
					// Example: stored rows {{1,2}, null} and incoming {{1,2}, {}} leave row 0
					// untouched and row 1 null. The call then returns false unless some other
					// field differs.
					if (slots[s] != null && slots[s].length > 0) {
						if (mSlots[s] == null || mSlots[s].length != slots[s].length) {
							mSlots[s] = new int[slots[s].length];
							changes = true;
						}
						for (int i=0; i<mSlots[s].length; ++i) {
							if (mSlots[s][i] != slots[s][i]) {
								mSlots[s][i] = slots[s][i];
								changes = true;
							}
						}
					}
					else if (mSlots[s] != null) {
						mSlots[s] = null;
						changes = true;
					}
				}
			}
			else if (mSlots != null) {
				// A null or empty outer array drops every row at once.
				mSlots = null;
				changes = true;
			}
			return changes;
		}

		//
		//--------------------------------------
		//  clear
		//--------------------------------------
		//
			
		@Override
		protected boolean clear() {
			// Clears the base fields, then latency and slots, and reports whether any of them was
			// set.
			boolean changes = super.clear();
			if (mLatencySamples != 0) {
				mLatencySamples = 0;
				changes = true;
			}
			if (mSlots != null) {
				mSlots = null;
				changes = true;
			}
			return changes;
		}
	};

	//
	//======================================
	//  MEMBERS
	//======================================
	//

	protected DefaultApeDeviceId mId = new DefaultApeDeviceId();
	/**
	 * Device-wide identity and properties, each updated in place by the matching protected update
	 * method.
	 */
	protected DefaultApeDeviceProperties mProperties = new DefaultApeDeviceProperties();
	/**
	 * Index 0 holds the transmit-wide configuration and index 1 the receive-wide one.
	 * updateChannelConfiguration writes here when it is given a negative channel index.
	 */
	protected DefaultApeChannelConfiguration[] mGlobalChannelConfigurations = new DefaultApeChannelConfiguration[2];

	/**
	 * One address per interface, indexed by interface number; allocated and filled by
	 * updateAddresses.
	 */
	protected IpAddress[] mAddresses;
	/**
	 * Two rows, one per direction, filled by rebuildComponents. Each row is indexed by channel
	 * index, with null at unlisted positions, and the whole row is null when that direction lists
	 * no channels.
	 */
	protected IChannel[][] mChannels;
	/**
	 * Two rows, one per direction, each holding numFlows(dir) flows indexed from 0.
	 */
	protected IFlow[][] mFlows;
	
	//
	//======================================
	//  STATIC
	//======================================
	//

	public static boolean safeEquals(Object o1, Object o2) {
		// Null-tolerant equality: two nulls are equal, a single null is unequal, and otherwise the
		// first object's equals decides.
		if (o1 == null && o2 == null) {
			return true;
		}
		if (o1 == null || o2 == null) {
			return false;
		}
		return o1.equals(o2);
	}

	//
	//======================================
	//  PUBLIC
	//======================================
	//

	//
	//--------------------------------------
	//  Ctor
	//--------------------------------------
	//

	public AbstractApeDevice() {
		// Fills both global configurations at construction, so getGlobalChannelConfiguration
		// returns an object for direction 0 or 1 even before any update.
		for (int i=0; i<mGlobalChannelConfigurations.length; ++i) {
			mGlobalChannelConfigurations[i] = new DefaultApeChannelConfiguration();
		}
	}

	//
	//--------------------------------------
	//  createChannel
	//--------------------------------------
	//

	protected IChannel createChannel(int dir, int index) {
		// Direction 0 builds a TxChannel and any other value an RxChannel. An override must still
		// return a Channel subclass, because rebuildComponents stores the result in a Channel[]
		// and updateChannelConfiguration casts it to Channel.
		IChannel channel = null;
		if (dir == 0) {
			channel = new TxChannel(index);
		}
		else {
			channel = new RxChannel(index);
		}
		return channel;
	}

	//
	//--------------------------------------
	//  createFlow
	//--------------------------------------
	//

	protected IFlow createFlow(int dir, int index) {
		// An override must return a Flow subclass to fit the Flow[] array. It must also return a
		// TxFlow for direction 0 and an RxFlow for direction 1, because updateTxFlow and
		// updateRxFlow cast to those types.
		IFlow flow = null;
		if (dir == 0) {
			flow = new TxFlow(index);
		}
		else {
			flow = new RxFlow(index);
		}
		return flow;
	}

	//
	//--------------------------------------
	//  rebuildComponents
	//--------------------------------------
	//

	protected void rebuildComponents() {
		// Rebuilds both directions from the stored properties and discards every earlier channel
		// and flow object along with its state. updateProperties must therefore have run first,
		// and the two-row mChannels and mFlows arrays must already exist. Example: indexes {1, 4,
		// 5} give an array of length 6 with entries 1, 4 and 5 set and 0, 2 and 3 left null.
		for (int d=0; d<2; ++d) {
			final int[] indexes = getChannelIndexes(d);
			if (indexes != null && indexes.length > 0) {
				// the last index is taken as the highest one
				final int maxIndex = indexes[indexes.length - 1];
				mChannels[d] = new Channel[maxIndex + 1];
				for (int i=0; i<indexes.length; ++i) {
					final int index = indexes[i];
					mChannels[d][index] = createChannel(d, index);
				}
			}
			else {
				mChannels[d] = null;
			}
			// Flows are dense: a numFlows(d) of 2 gives flows at 0 and 1, each starting in its
			// cleared state.
			mFlows[d] = new Flow[numFlows(d)];
			for (int i=0; i<mFlows[d].length; ++i) {
				mFlows[d][i] = createFlow(d, i);
			}
		}
	}

	//
	//======================================
	//  IApeDeviceId
	//======================================
	//

	//
	//--------------------------------------
	//  getManufacturerId
	//--------------------------------------
	//

	@Override
	public Id64 getManufacturerId() {
		// The identifiers come from the last updateDeviceId call and stay null before it.
		return mId.getManufacturerId();
	}

	//
	//--------------------------------------
	//  getModelId
	//--------------------------------------
	//

	@Override
	public Id64 getModelId() {
		return mId.getModelId();
	}

	//
	//--------------------------------------
	//  getSerialNumber
	//--------------------------------------
	//

	@Override
	public Id64 getSerialNumber() {
		return mId.getSerialNumber();
	}

	//
	//======================================
	//  IApeDeviceProperties
	//======================================
	//

	//
	//--------------------------------------
	//  numInterfaces
	//--------------------------------------
	//

	@Override
	public int numInterfaces() {
		// The property getters read mProperties, so they reflect the last updateProperties call
		// even before rebuildComponents has reshaped mChannels and mFlows.
		return mProperties.numInterfaces();
	}

	//
	//--------------------------------------
	//  numChannels
	//--------------------------------------
	//

	@Override
	public int numChannels(int dir) {
		return mProperties.numChannels(dir);
	}

	//
	//--------------------------------------
	//  numFlows
	//--------------------------------------
	//

	@Override
	public int numFlows(int dir) {
		return mProperties.numFlows(dir);
	}

	//
	//--------------------------------------
	//  maxFlowSlots
	//--------------------------------------
	//

	@Override
	public int maxFlowSlots(int dir) {
		return mProperties.maxFlowSlots(dir);
	}

	//
	//--------------------------------------
	//  getTxMinFpp
	//--------------------------------------
	//

	@Override
	public int getTxMinFpp() {
		return mProperties.getTxMinFpp();
	}

	//
	//--------------------------------------
	//  getTxMaxFpp
	//--------------------------------------
	//

	@Override
	public int getTxMaxFpp() {
		return mProperties.getTxMaxFpp();
	}

	//
	//--------------------------------------
	//  getTxNullChannelIndex
	//--------------------------------------
	//

	@Override
	public int getTxNullChannelIndex() {
		return mProperties.getTxNullChannelIndex();
	}

	//
	//--------------------------------------
	//  getRxMaxLatencySamples
	//--------------------------------------
	//

	@Override
	public long getRxMaxLatencySamples() {
		return mProperties.getRxMaxLatencySamples();
	}

	//
	//--------------------------------------
	//  getChannelIndexes
	//--------------------------------------
	//

	@Override
	public int[] getChannelIndexes(int dir) {
		return mProperties.getChannelIndexes(dir);
	}

	//
	//======================================
	//  IApeDevice
	//======================================
	//

	//
	//--------------------------------------
	//  addressOnInterface
	//--------------------------------------
	//

	@Override
	public IpAddress addressOnInterface(int index) {
		// Indexed by interface number from 0 to numInterfaces() - 1, as filled by updateAddresses.
		return mAddresses[index];
	}

	//
	//--------------------------------------
	//  getGlobalChannelConfiguration
	//--------------------------------------
	//

	@Override
	public IApeChannelConfiguration getGlobalChannelConfiguration(int dir) {
		return mGlobalChannelConfigurations[dir];
	}

	//
	//--------------------------------------
	//  channelAtIndex
	//--------------------------------------
	//

	@Override
	public IChannel channelAtIndex(int dir, int index) {
		// Takes the device's channel index, not a position in getChannelIndexes; a position that
		// was not listed holds null.
		return mChannels[dir][index];
	}

	//
	//--------------------------------------
	//  flowAtIndex
	//--------------------------------------
	//

	@Override
	public IFlow flowAtIndex(int dir, int index) {
		// The index runs from 0 to numFlows(dir) - 1 as of the last rebuildComponents.
		return mFlows[dir][index];
	}

	//
	//======================================
	//  INTERNAL UPDATE METHODS
	//======================================
	//

	//
	//--------------------------------------
	//  updateAddresses
	//--------------------------------------
	//

	protected boolean updateAddresses(IpAddress[] addresses) {
		// The caller must supply exactly one address per interface, as counted by the stored
		// properties, so updateProperties has to set the interface count first.
		if (addresses.length != numInterfaces()) {
			throw new IllegalArgumentException();
		}
		
		boolean changes = false;
		// The array is allocated on the first call and whenever the interface count changes, and
		// reused otherwise.
		if (mAddresses == null || mAddresses.length != numInterfaces()) {
			mAddresses = new IpAddress[numInterfaces()];
		}
		// Only entries that differ under safeEquals are replaced. On the first call every non-null
		// address is a change, while null entries match the freshly allocated array and are not.
		for (int i=0; i<mAddresses.length; ++i) {
			if (!safeEquals(mAddresses[i], addresses[i])) {
				mAddresses[i] = addresses[i];
				changes = true;
			}
		}
		return changes;
	}

	//
	//--------------------------------------
	//  updateDeviceId
	//--------------------------------------
	//

	protected boolean updateDeviceId(byte[] manufacturerId, byte[] modelId, byte[] serialNumber) {
		// The result is true whenever DefaultApeDeviceId.update replaced any of the three
		// identifiers.
		return mId.update(manufacturerId, modelId, serialNumber);
	}

	//
	//--------------------------------------
	//  updateProperties
	//--------------------------------------
	//

	protected boolean updateProperties(
		int numInterfaces,
		int[] txChannelIndexes,
		int[] rxChannelIndexes,
		int numTxFlows,
		int numRxFlows,
		int maxTxFlowSlots,
		int maxRxFlowSlots,
		int txNullChannelIndex,
		int txMinFpp,
		int txMaxFpp,
		long rxMaxLatencySamples) {
		// Only stores the new values; channels and flows keep their old shape until
		// rebuildComponents is called.
		return mProperties.update(
			numInterfaces,
			txChannelIndexes,
			rxChannelIndexes,
			numTxFlows,
			numRxFlows,
			maxTxFlowSlots,
			maxRxFlowSlots,
			txNullChannelIndex,
			txMinFpp,
			txMaxFpp,
			rxMaxLatencySamples);
	}

	//
	//--------------------------------------
	//  updateChannelConfiguration
	//--------------------------------------
	//

	protected boolean updateChannelConfiguration(int dir, int index, int[] availableSampleRates, int[] availableEncodings, int sampleRate, int encoding, long delaySamples){
		// Direction must be 0 or 1, because it indexes both the global array and the channel rows.
		if (dir < 0 || dir >= 2) {
			throw new IllegalArgumentException();
		}
		// A negative index targets the direction-wide configuration instead of a single channel.
		if (index < 0) {
			return mGlobalChannelConfigurations[dir].update(availableSampleRates, availableEncodings, sampleRate, encoding, delaySamples);
		}
		// An index at or beyond the row length, which is the highest listed channel index plus
		// one, is rejected.
		if (index >= mChannels[dir].length) {
			throw new IllegalArgumentException();
		}

		// The cast relies on rebuildComponents having filled this slot through createChannel.
		return ((Channel)mChannels[dir][index]).update(availableSampleRates, availableEncodings, sampleRate, encoding, delaySamples);
	}

	//
	//--------------------------------------
	//  updateTxFlow
	//--------------------------------------
	//

	protected boolean updateTxFlow(int index, int interfaceIndex, IpSocketAddress address, int encoding, int status, int fpp, int[] slots) {
		// Transmit flows live in row 0, so the cast needs createFlow to have built a TxFlow there.
		return ((TxFlow)(mFlows[0][index])).update(interfaceIndex, address, encoding, status, fpp, slots);
	}

	//
	//--------------------------------------
	//  updateRxFlow
	//--------------------------------------
	//

	protected boolean updateRxFlow(int index, int interfaceIndex, IpSocketAddress address, int encoding, int status, long latencySamples, int[][] slots) {
		// Receive flows live in row 1, so the cast needs createFlow to have built an RxFlow there.
		return ((RxFlow)(mFlows[1][index])).update(interfaceIndex, address, encoding, status, latencySamples, slots);
	}

	//
	//--------------------------------------
	//  clearFlow
	//--------------------------------------
	//

	protected boolean clearFlow(int dir, int index) {
		// Works for either direction because clear is declared on the shared Flow base and
		// overridden in each subclass.
		return ((Flow)(mFlows[dir][index])).clear();
	}
}
