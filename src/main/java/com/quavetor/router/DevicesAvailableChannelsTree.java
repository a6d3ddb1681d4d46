/*
 * Builds and maintains a live tree of everything on the network that can send audio, rooted at a
 * Network node whose children are device nodes and AES67 flow nodes. Network observes a device
 * collection and an RTP flow collection, and adds, replaces, removes or rebuilds its children as
 * they report changes. Each DeviceNode observes its device and that device's router and conmon
 * models, caching name, lock, subnet and clock-subdomain values and building transmit-channel
 * children either directly or under channel-group nodes. Each flow node observes its flow and
 * keeps one numbered slot child per slot. All isCompatibleRx checks funnel into
 * findCompatibleChannel, which scores a receiving router model against a set of available formats.
 */
package com.quavetor.router;

import com.quavetor.aes67.IRtpDestinationAddresses;
import com.quavetor.aes67.IRtpFlow;
import com.quavetor.aes67.IRtpFlowIdentity;
import com.quavetor.aes67.IRtpFlows;
import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.net.Subnet;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.tree.AbstractQuavetorTree;
import com.quavetor.tree.IQuavetorTree;
import com.quavetor.util.CaseInsensitiveString;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

/**
 * Tree whose root is always the Network node created with the tree; callers feed it through
 * setDevices and setRtpFlows and query it through findCompatibleChannel or the nodes'
 * isCompatibleRx.
 */
public class DevicesAvailableChannelsTree extends AbstractQuavetorTree implements IAvailableChannelsTree, IDanteConstants, IRouterConstants {

	/**
	 * Child of Network for one device; its children are either TxChannelNode or
	 * TxChannelGroupNode, built from the router model.
	 */
	public class DeviceNode extends AbstractQuavetorTree.Node implements IDeviceNode, Comparable<Object>, IObserver {
		private IDevice mDevice;
		/**
		 * Router and conmon models are held separately from mDevice so setModels can tell whether
		 * each one actually changed and move its observer registration only then.
		 */
		private IRouterModel mRouterModel;
		private IConmonModel mConmonModel;
		/**
		 * Identity of the node: equals, hashCode and compareTo use only this name, which Network
		 * sets once before the device is attached.
		 */
		private CaseInsensitiveString mName;
		private CaseInsensitiveString mClockSubdomainName;
		private boolean mIsLocked;
		private boolean mLegacyEnrolled;
		private Subnet mPrimarySubnet;
		private boolean mIsVirtual;

		public DeviceNode()
		{
			super();
		}
		
		@Override
		public CaseInsensitiveString getName()
		{
			return mName;			
		}
		
		@Override
		public CaseInsensitiveString getClockSubdomainName()
		{
			return mClockSubdomainName;
		}
		
		@Override
		public boolean isLocked() {
			return mIsLocked;
		};
		
		/**
		 * Depends on setName having been called with a non-null name; a null name makes this call
		 * throw.
		 */
		@Override
		public int hashCode()
		{
			return mName.hashCode();
		}

		@Override
		public boolean isLegacyEnrolled() {
			return mLegacyEnrolled;
		}
		
		@Override
		public Subnet getPrimarySubnet()
		{
			return mPrimarySubnet;
		}
		
		@Override
		public boolean isVirtual()
		{
			return mIsVirtual;
		}
		
		/**
		 * Orders devices by name; any other kind of node makes this one sort first by returning
		 * -1.
		 */
		@Override
		public int compareTo(Object object)
		{
			if (object instanceof DeviceNode) {
				DeviceNode other = (DeviceNode)object;
				return mName.compareTo(other.mName);
			}
			return -1;
		}
		
		@Override
		public boolean equals(Object object)
		{
			if (!(object instanceof DeviceNode)) {
				return false;				
			}
			
			DeviceNode other = (DeviceNode)object;
			return mName.equals(other.mName);
		}
		
		/**
		 * Detaching runs setModels(null, null) before dropping the device observer, so both model
		 * observers are removed and the channel children cleared rather than left pointing at a
		 * stale device.
		 */
		public void setDevice(IDevice device)
		{
			if (mDevice != null) {
				setModels(null, null);
				mDevice.removeObserver(this);
			}
			mDevice = device;
			if (mDevice != null) {
				mDevice.addObserver(this);
				// Registering first and then reading the models means a later model change on the
				// device arrives through update and goes through updateModels again.
				updateModels();
			}
		}

		private void setName(String name)
		{
			if (name != null) {
				mName = new CaseInsensitiveString(name);
			} else {
				mName = null;
			}
		}
				
		/**
		 * Router and conmon halves are handled independently, and passing the same reference as
		 * the one held leaves that half untouched, so repeated calls with unchanged models cost
		 * nothing.
		 */
		private void setModels(IRouterModel router, IConmonModel conmon)
		{
			if (mRouterModel != router) {
				if (mRouterModel != null) {
					mRouterModel.removeObserver(this);
					// Dropping the router model clears the channel children and every value
					// derived from it, so none survive into the next model.
					removeChildren();
					mClockSubdomainName = null;
					mLegacyEnrolled = false;
					mIsVirtual = false;
				}		
				mRouterModel = router;
				if (mRouterModel != null) {
					mRouterModel.addObserver(this);
					// Children are built before the clock subdomain and device flags are read; if
					// the new model has no subdomain name, the null left by the removal branch, or
					// the initial null, stays.
					updateCapabilities();
					if (mRouterModel.getClockSubdomainName() != null) {
						mClockSubdomainName = new CaseInsensitiveString(mRouterModel.getClockSubdomainName());
					}
					mLegacyEnrolled = mRouterModel.getDevice().isLegacyEnrolled();
					mIsVirtual = mRouterModel.getDevice().isVirtual();
				}
			}
			if (mConmonModel != conmon) {
				if (mConmonModel != null) {
					mConmonModel.removeObserver(this);
					mIsLocked = false;
					mPrimarySubnet = null;
				}
				mConmonModel = conmon;
				if (mConmonModel != null) {
					mConmonModel.addObserver(this);
					// Lock status is fetched by component index; when the component is absent the
					// device counts as unlocked.
					IConmonModel.ILockStatus status = (IConmonModel.ILockStatus)mConmonModel.componentAtIndex(IConmonConstants.COMPONENT_LOCK_STATUS);
					if (status != null) {
						mIsLocked = status.isLocked();
					} else {
						mIsLocked = false;
					}
					mPrimarySubnet = DeviceUtils.getPrimarySubnet(mConmonModel.getDevice());
				}
			}

		}
		
		/**
		 * Called on every device notification; setModels ignores models whose references have not
		 * changed.
		 */
		private void updateModels()
		{
			setModels((IRouterModel)mDevice.getModel(FEATURE_ROUTER), (IConmonModel)mDevice.getModel(FEATURE_CONMON));
		}
		
		private void updateClockSubdomain()
		{
			if (mRouterModel != null) {
				if (mRouterModel.getClockSubdomainName() != null) {
					mClockSubdomainName = new CaseInsensitiveString(mRouterModel.getClockSubdomainName());
				} else {
					mClockSubdomainName = null;
				}
			} else {
				mClockSubdomainName = null;
			}
		}
		
		/**
		 * Rebuilds only when the child count differs from the model's transmit count: with 8
		 * children and 16 reported channels the children are replaced, with 16 and 16 they are
		 * kept, and with 0 reported they are cleared.
		 */
		private void updateCapabilities()
		{
			if (mRouterModel == null || mRouterModel.numTxChannels() == 0) {
				removeChildren();
			} else if (numChildren() != mRouterModel.numTxChannels()) {
				removeChildren();
				createChannels();
			}
		}
		
		/**
		 * Refreshes names in place without rebuilding, reaching channels held directly and
		 * channels held inside group nodes.
		 */
		private void updateTxChannels()
		{
			for (int i = 0; i < numChildren(); i++) {
				Node node = childAtIndex(i); 
				if (node instanceof TxChannelNode) {
					TxChannelNode channel = (TxChannelNode)node;
					channel.updateData();
				} else if (node instanceof TxChannelGroupNode) {
					TxChannelGroupNode channelGroupNode = (TxChannelGroupNode)node;
					channelGroupNode.updateChannels();
				}
			}
		}
		
		private void updateLockStatus()
		{
			if (mConmonModel != null) {
				IConmonModel.ILockStatus status = (IConmonModel.ILockStatus)mConmonModel.componentAtIndex(IConmonConstants.COMPONENT_LOCK_STATUS);
				if (status != null) {
					mIsLocked = status.isLocked();
				} else {
					mIsLocked = false;
				}
			} else {
				mIsLocked = false;
			}
		}
		
		/**
		 * Dispatches on the kind of object that changed: the device, its router model or its
		 * conmon model.
		 */
		@Override
		public void update(IObservable observed, Object arg) {
			if (observed instanceof IDevice) {
				updateModels();	
			} else if (observed instanceof IRouterModel) {
				IFeatureModel.IUpdate update = (IFeatureModel.IUpdate)arg;
				if (update.getType() == "capabilities") {
					updateCapabilities();
				} else if (update.getType() == "txchannelgroup") {
					// A channel-group change always rebuilds every child, choosing groups or flat
					// channels again through createChildren.
					removeChildren();
					createChildren();
				} else if (update.getType() == "component") {
					int component = update.getComponent();
					// Component 0 refreshes channel names and component 5 the clock subdomain;
					// both then fire a children change so observers of the tree can redraw.
					if (component == 0) {
						updateTxChannels();
						fireChildrenChanges();
					} else if (component == 5) {
						updateClockSubdomain();						
						fireChildrenChanges();
					}
				}
			} else if (observed instanceof IConmonModel) {
				IFeatureModel.IUpdate update = (IFeatureModel.IUpdate)arg;
				if (update.getType() == "component") {
					int component = update.getComponent();
					// Component 18 re-reads the lock status and component 1 recomputes the primary
					// subnet; other components are ignored.
					if (component == 18) {
						updateLockStatus();
					} else if (component == 1) {
						mPrimarySubnet = DeviceUtils.getPrimarySubnet(mConmonModel.getDevice());						
					}
				}
			}
		}

		/**
		 * Groups take precedence: flat channel nodes are created only when the router model
		 * reports no transmit channel groups.
		 */
		private void createChildren()
		{
			if (mRouterModel.getNumTxChannelGroups() > 0) {
				createChannelGroups();
			} else {
				createChannels();
			}
		}
		
		public String toString()
		{
			if (mDevice != null) {
				return mDevice.getName();
			}
			return super.toString();
		}
		
		/**
		 * Rebuilds only when the number of group children differs from the model's group count.
		 */
		private void createChannelGroups()
		{
			if (mRouterModel.getNumTxChannelGroups() > 0) {
				if (numChildren() != mRouterModel.getNumTxChannelGroups()) {
					removeChildren();
					for (int i = 0; i < mRouterModel.getNumTxChannelGroups(); i++) {
						IChannelGroupScheme.IChannelGroup channelGroup = mRouterModel.getTxChannelGroupAtIndex(i);
						TxChannelGroupNode channelGroupNode = new TxChannelGroupNode(channelGroup);
						addChild(channelGroupNode);
						if (channelGroupNode.numChildren() != channelGroup.numChannels()) {
							channelGroupNode.removeChannels();
						}
						// Each new group node is filled with one TxChannelNode per channel of its
						// group.
						channelGroupNode.addChannels();
					}
				}
			}
		}
		
		private void createChannels()
		{
			IChannelList<ITxChannel> channels = mRouterModel.getTxChannels();
			for (int i = 0; i < channels.size(); i++) {
				TxChannelNode channel = new TxChannelNode(channels.get(i));
				addChild(channel);
			}			
		}

		/**
		 * Scores every transmit channel: a 0 from any channel returns 0 immediately, otherwise the
		 * first channel's score is kept; for scores 2, 1 the result is 2, for 2, 0 it is 0, and
		 * with no channels it is 3.
		 */
		@Override
		public int isCompatibleRx(IRouterModel rxModel) {

			Integer match = null;
			
			IChannelList<ITxChannel> channels = mRouterModel.getTxChannels();
			
			for (ITxChannel txChannel : channels) {
				int channelMatch = findCompatibleChannel(rxModel, txChannel.getAvailableFormats());
				if (channelMatch == 0) {
					return 0;
				}
				if (match == null) {
					match = channelMatch;
				}
			}
			
			return match != null ? match : 3;
		}

		@Override
		public IDevice getDevice() {
			return mDevice;
		}

	}
	

	/**
	 * Intermediate node under a DeviceNode holding the TxChannelNode children of one channel
	 * group.
	 */
	public class TxChannelGroupNode extends AbstractQuavetorTree.Node implements ITxChannelGroupNode {

		private CaseInsensitiveString mName;
		private IChannelGroupScheme.IChannelGroup mChannelGroup;

		public TxChannelGroupNode(IChannelGroupScheme.IChannelGroup channelGroup)
		{
			super();
			mChannelGroup = channelGroup;
			mName = new CaseInsensitiveString(channelGroup.getChannelGroupName());
		}
		
		@Override
		public CaseInsensitiveString getName() {
			return mName;
		}
		
		@Override
		public CaseInsensitiveString getDeviceName()
		{
			// Assumes the parent is a DeviceNode, which holds for groups made by
			// createChannelGroups.
			return ((DeviceNode)getParent()).getName();
		}
		
		@Override
		public String toString() {
			return mName.toString();
		}

		public void removeChannels() {
			removeChildren();
		}
		
		/**
		 * Appends the group's channels in group index order, cast to ITxChannel.
		 */
		public void addChannels() {
			for (int i = 0; i < mChannelGroup.numChannels(); i++) {
				TxChannelNode child = new TxChannelNode((ITxChannel)mChannelGroup.getChannelAtIndex(i));
				addChild(child);
			}
		}
		
		public void updateChannels() {
			for (int i = 0; i < numChildren() ; i++) {
				Node node = childAtIndex(i);
				if (node instanceof TxChannelNode) {
					TxChannelNode channel = (TxChannelNode)node;
					channel.updateData();
				}
			}
		}
		
		/**
		 * Same rule as the device-level check, applied to this group's channel children only.
		 */
		@Override
		public int isCompatibleRx(IRouterModel rxModel) {
			Integer match = null;
			
			for (int i = 0; i < numChildren(); i++) {
				Node node = childAtIndex(i);
				if (node instanceof TxChannelNode) {
					TxChannelNode txChannelNode = (TxChannelNode)node;
					int channelMatch = findCompatibleChannel(rxModel, txChannelNode.getTxChannel().getAvailableFormats());
					if (channelMatch == 0) {
						return 0;
					}
					if (match == null) {
						match = channelMatch;
					}
				}
			}
			
			return match != null ? match : 3;
		}
	}
	
	/**
	 * Leaf for one transmit channel, placed either directly under a DeviceNode or under a
	 * TxChannelGroupNode.
	 */
	public class TxChannelNode extends AbstractQuavetorTree.Node implements ITxChannelNode, Comparable<Object> {
		private ITxChannel mTxChannel;		
		private CaseInsensitiveString mName;
		
		public TxChannelNode(ITxChannel txChannel)
		{
			super();
			mTxChannel = txChannel;
			updateData();
		}

		@Override
		public CaseInsensitiveString getName() {
			return mName;
		}
		
		/**
		 * Walks up one level for a direct channel or two levels through the group; any other
		 * parent yields null.
		 */
		@Override
		public CaseInsensitiveString getDeviceName()
		{				
			IQuavetorTree.INode node = getParent();
			if (node instanceof DeviceNode) {
				return ((DeviceNode)node).getName();
			} else if (node instanceof TxChannelGroupNode) {
				return ((TxChannelGroupNode)node).getDeviceName();
			}
			return null;			
		}
		
		@Override
		public int getId()
		{
			return mTxChannel.getId();
		}
		
		/**
		 * Re-reads the name from the channel; called from the constructor and again whenever the
		 * device reports component 0.
		 */
		protected void updateData()
		{
			String name = mTxChannel.getName();
			
			if (name != null) {
				mName = new CaseInsensitiveString(name);
			} else {
				mName = null;
			}

		}

		/**
		 * Orders by media priority first, then by channel id; with equal priorities, ids 3 and 7
		 * give 3 - 7 = -4. The argument is cast to TxChannelNode.
		 */
		@Override
		public int compareTo(Object obj) {
			
			int compareMedia = IDanteMediaConstants.getMediaPriority(mTxChannel.getMediaType()) - IDanteMediaConstants.getMediaPriority(((TxChannelNode)obj).mTxChannel.getMediaType());
			if (compareMedia != 0) {
				return compareMedia;
			}
			
			int compareId = mTxChannel.getId() - ((TxChannelNode)obj).mTxChannel.getId();
			return compareId;
		}
		
		/**
		 * Two channel nodes are equal when they share media priority and id, regardless of name or
		 * device.
		 */
		@Override
		public boolean equals(Object object)
		{
			return compareTo(object) == 0;
		}
		
		@Override
		public String toString()
		{
			if (mName != null) {
				return mName.toString();
			} else {
				return "";
			}
		}

		/**
		 * Available only when a channel is bound and it reports itself enabled.
		 */
		@Override
		public boolean isAvailable() {
			if (mTxChannel == null) {
				return false;
			}
			if (!mTxChannel.isEnabled()) {
				return false;
			}
			return true;
		}

		@Override
		public int getMediaType() {
			return mTxChannel.getMediaType();
		}

		@Override
		public int isCompatibleRx(IRouterModel rxModel) {
			return findCompatibleChannel(rxModel, mTxChannel.getAvailableFormats());
		}

		@Override
		public ITxChannel getTxChannel() {
			return mTxChannel;
		}
		
	}

	/**
	 * Child of Network for one RTP flow; its children are AES67FlowSlotNode objects numbered from
	 * 1.
	 */
	public class AES67FlowNode extends AbstractQuavetorTree.Node implements IAES67FlowNode, Comparable<Object>, IObserver {

		private IRtpFlow mFlow;
		private CaseInsensitiveString mName;
		private CaseInsensitiveString mOriginUserName;
		private int mPtpV2ClockDomain;
		/**
		 * Set by Network from the flow before the flow is attached and used only by compareTo;
		 * getFlowId reads the bound flow instead.
		 */
		private IRtpFlowIdentity mFlowId;
		
		public AES67FlowNode()
		{		
			super();
		}
		
		@Override
		public CaseInsensitiveString getName() {
			return mName;
		}		
		
		@Override
		public CaseInsensitiveString getOriginName() {
			return mOriginUserName;
		}
		
		@Override
		public int getPtpV2ClockDomain()
		{
			return mPtpV2ClockDomain;
		}

		@Override
		public IRtpDestinationAddresses getDestAddresses() {
			return mFlow.getDestAddresses();
		}
		
		@Override
		public IRtpFlowIdentity getFlowId()
		{
			return mFlow.getFlowId();
		}

		/**
		 * Unbinding removes the observer and the slot children before the new flow is stored;
		 * slots are built only when the new flow reports at least one.
		 */
		public void setAES67Flow(IRtpFlow flow)
		{
			if (mFlow != null) {
				mFlow.removeObserver(this);
				removeChildren();
			}
			mFlow = flow;
			if (mFlow != null) {
				mFlow.addObserver(this);
				if (mFlow.getNumSlots() > 0) {
					createSlots();
				}
			}
		}

		/**
		 * Same object returns 0; a node with no flow id sorts first; between flow nodes the names
		 * decide, and equal names fall back to comparing source address and session id; any other
		 * kind of node returns 1.
		 */
		@Override
		public int compareTo(Object object) {
			
			if (this == object) {
				return 0;
			}
			
			if (mFlowId == null) {
				assert(false);
				return -1;
			}
			
			if (object instanceof AES67FlowNode) {
				AES67FlowNode o = (AES67FlowNode)object;
				if (o.mFlowId != null) {
					int nameCompare = mName.compareTo(o.mName);
					if (nameCompare == 0) {
						return IRtpFlowIdentity.COMPARE_SRC_ADDR_SESSION_ID.compare(mFlowId, o.mFlowId);
					} else {
						return nameCompare;
					}
				} else {
					assert(false);
					return 1;
				}
			}
			
			return 1;
		}

		/**
		 * Slots are rebuilt only when the flow's slot count no longer matches the number of
		 * children.
		 */
		@Override
		public void update(IObservable observed, Object arg) {
			if (observed instanceof IRtpFlow) {
				if (numChildren() != mFlow.getNumSlots()) {
					removeChildren();
					createSlots();
				}
			}
		}
		
		/**
		 * Falls back to the source IP address when the flow has no name, and to the base node text
		 * when no flow is bound.
		 */
		@Override
		public String toString()
		{
			if (mFlow != null) {
				if (mFlow.getFlowName() != null) {
					return mFlow.getFlowName();
				} else {
					return mFlow.getSrcIpAddress().toString();
				}
			}
			return super.toString();
		}
		
		/**
		 * Slot ids are 1-based, so a flow with 4 slots gets children 01 to 04.
		 */
		private void createSlots()
		{
			for (int i = 0; i < mFlow.getNumSlots(); i++) {
				AES67FlowSlotNode slot = new AES67FlowSlotNode(i+1);
				addChild(slot);
			}
		}
		
		public void setFlowId(IRtpFlowIdentity flowId)
		{
			mFlowId = flowId;
		}
		
		public void setFlowName(String name)
		{
			if (name != null) {
				mName = new CaseInsensitiveString(name);
			} else {
				mName = null;
			}
		}
		
		public void setOriginName(String name)
		{
			if (name != null) {
				mOriginUserName = new CaseInsensitiveString(name);
			} else {
				mOriginUserName = null;
			}
		}

		public void setPtpV2ClockDomain(int clockDomain)
		{
			mPtpV2ClockDomain = clockDomain;
		}
		
		/**
		 * Returns null when no flow is bound, which makes findCompatibleChannel score the flow 3.
		 */
		@Override
		public IAvailableFormats getAvailableFormats() {
			if (mFlow != null) {
				return mFlow.getAvailableFormats();
			} else {
				return null;
			}
		}

		@Override
		public int getMediaType() {
			return 3;
		}

		@Override
		public int isCompatibleRx(IRouterModel rxModel) {
			return findCompatibleChannel(rxModel, this.getAvailableFormats());
		}
		
	}
	
	/**
	 * Leaf for one numbered slot of a flow; the number is fixed at construction.
	 */
	public class AES67FlowSlotNode extends AbstractQuavetorTree.Node implements IAES67FlowSlotNode, Comparable<Object>, IObserver {

		private CaseInsensitiveString mName;
		private Integer mSlotId; 
		private String mSlotName;
		
		public AES67FlowSlotNode(int slotId)
		{
			super();
			mSlotId = slotId;
			// Zero-padded to at least two digits: 1 becomes 01, 12 stays 12, 100 stays 100.
			mSlotName = String.format("%02d",slotId);
			mName = new CaseInsensitiveString(mSlotName);
		}
		
		@Override
		public CaseInsensitiveString getName() {
			return mName;
		}
		
		@Override
		public int getSlotId() {
			return mSlotId; 
		}

		@Override
		public void update(IObservable observed, Object arg) {
			if (observed instanceof IAES67FlowSlotNode) {
			}
		}
		
		/**
		 * Orders slots by numeric id, so slot 10 sorts after slot 9 even though the names compare
		 * as text; other node kinds return 1.
		 */
		@Override
		public int compareTo(Object object) {			
			if (object instanceof AES67FlowSlotNode) {
				AES67FlowSlotNode o = (AES67FlowSlotNode)object;
				return mSlotId.compareTo(Integer.valueOf(o.getSlotId()));
			}
			
			return 1;
		}
		
		@Override
		public String toString()
		{
			if (mSlotName != null) {
				return mSlotName;
			}
			return super.toString();
		}
		
		@Override
		public int getMediaType() {
			return 3;
		}
	}

	/**
	 * Root node; it observes the device collection and the flow collection and keeps one child per
	 * device and one per flow.
	 */
	public class Network extends AbstractQuavetorTree.Node implements IObserver {
		private IDevices mDevices;
		private IRtpFlows mRtpFlows;
		
		public Network()
		{
			super();
		}
		
		/**
		 * Passing the collection already held does nothing; otherwise the observer moves to the
		 * new collection and the device children are rebuilt, or simply cleared when the argument
		 * is null.
		 */
		public void setDevices(IDevices devices)
		{
			if (mDevices == devices) {
				return;
			}
			
			if (mDevices != null) {
				mDevices.removeObserver(this);
			}
			mDevices = devices;
			if (mDevices != null) {
				mDevices.addObserver(this);
			}
			devicesReset();
		}
		
		public void setRtpFlows(IRtpFlows flows)
		{
			if (mRtpFlows == flows) {
				return;
			}
			
			if (mRtpFlows != null) {
				mRtpFlows.removeObserver(this);
			}
			mRtpFlows = flows;
			if (mRtpFlows != null) {
				mRtpFlows.addObserver(this);
			}
			flowsReset();
		}

		/**
		 * The name is set before insertion, and the device is attached only after the node is in
		 * the tree, so the channel children built through setDevice hang from a node that already
		 * has its parent.
		 */
		private void deviceAdded(IDevice device)
		{
			DeviceNode child = new DeviceNode();
			child.setName(device.getName());
			addChild(child);
			child.setDevice(device);
		}
				
		/**
		 * Matches by object identity and removes only the first match; the device is detached
		 * first so the node's observers are removed before the node leaves the tree.
		 */
		private void deviceRemoved(IDevice device)
		{
			for (int i = 0; i < numChildren(); i++) {
				if (childAtIndex(i) instanceof DeviceNode) {
					DeviceNode child = (DeviceNode)childAtIndex(i);
					if (child.mDevice == device) {
						child.setDevice(null);
						removeChild(child);
						return;
					}
				}
			}
			assert(false);
		}
		
		/**
		 * Walks children from the end so each removal does not shift the indices still to be
		 * visited; flow nodes are left in place.
		 */
		private void devicesReset()
		{
			// Remove all device nodes
			for (int i = numChildren() - 1; i >= 0; i--) {
				if (childAtIndex(i) instanceof DeviceNode) {
					DeviceNode child = (DeviceNode)childAtIndex(i);
					child.setDevice(null);
					removeChild(child);
				}
			}
			// Add back all device nodes
			for (int i = 0; mDevices != null && i < mDevices.numDevices(); i++) {
				deviceAdded(mDevices.deviceAtIndex(i));
			}
		}
		
		/**
		 * Name, origin, clock domain and flow id are copied from the flow before insertion; slots
		 * are built by setAES67Flow once the node is in the tree.
		 */
		private void flowAdded(IRtpFlow flow)
		{
			AES67FlowNode child = new AES67FlowNode();
			child.setFlowId(flow.getFlowId());
			child.setFlowName(flow.getFlowName());
			child.setOriginName(flow.getOriginName());
			child.setPtpV2ClockDomain(flow.getPtpV2ClockDomain());
			addChild(child);
			child.setAES67Flow(flow);
		}
		
		private void flowRemoved(IRtpFlow flow)
		{
			for (int i = 0; i < numChildren(); i++) {
				if (childAtIndex(i) instanceof AES67FlowNode) {
					AES67FlowNode child = (AES67FlowNode)childAtIndex(i);
					if (child.mFlow == flow) {
						child.setAES67Flow(null);
						removeChild(child);
						return;
					}
				}
			}
			assert(false);
		}

		/**
		 * Same reverse walk as devicesReset, removing only flow nodes and then re-adding one node
		 * per flow in collection order.
		 */
		private void flowsReset()
		{
			// Remove all flow nodes
			for (int i = numChildren() - 1; i >= 0; i--) {
				if (childAtIndex(i) instanceof AES67FlowNode) {
					AES67FlowNode child = (AES67FlowNode)childAtIndex(i);
					child.setAES67Flow(null);
					removeChild(child);
				}
			}
			// Add back all flow nodes
			for (int i = 0; i < mRtpFlows.numRtpFlows(); i++) {
				flowAdded(mRtpFlows.rtpFlowAtIndex(i));
			}
		}
		
		/**
		 * A replace is a remove of the old object followed by an add of the new one, so the new
		 * node is appended at the end of the children rather than keeping the old position.
		 */
		@Override
		public void update(IObservable observed, Object arg) {
			if (observed instanceof IDevices) {
				IDevices.Update update = (IDevices.Update)arg;
				if (update.getType() == "added") {
					deviceAdded(update.getNewDevice());
				} else if (update.getType() == "replaced") {
					deviceRemoved(update.getOldDevice());
					deviceAdded(update.getNewDevice());
				} else if (update.getType() == "removed") {
					deviceRemoved(update.getOldDevice());
				} else if (update.getType() == "reset") {
					devicesReset();
				}
			} else if (observed instanceof IRtpFlows) {
				IRtpFlows.Update update = (IRtpFlows.Update)arg;
				if (update.getType() == "added") {
					flowAdded(update.getNewFlow());
				} else if (update.getType() == "replaced") {
					flowRemoved(update.getOldFlow());
					flowAdded(update.getNewFlow());
				} else if (update.getType() == "removed") {
					flowRemoved(update.getOldFlow());
				} else if (update.getType() == "reset") {
					flowsReset();
				}
			}
		}
		
		/**
		 * Labels the root with its identity hash once a device collection is set.
		 */
		@Override
		public String toString()
		{
			if (mDevices != null) {
				return "Devices/" + super.hashCode();
			}			
			return super.toString();
		}

	}
	
	/**
	 * Created with the tree and installed as root in the constructor; never replaced.
	 */
	private Network mNetwork = new Network();

	public DevicesAvailableChannelsTree()
	{
		super();
		setRootNode(mNetwork);
	}

	/**
	 * Scores a receiving router model against a set of formats: rx channels of the media model for
	 * the formats' media type are scanned, those without formats or with a null match are skipped,
	 * a 0 returns at once, and otherwise the first non-null result is kept; for results null, 2, 1
	 * the answer is 2, and with no model, no formats or no result it is 3.
	 */
	public int findCompatibleChannel(IRouterModel routerModel, IAvailableFormats availableFormats) {

				
		Integer match = null;
		
		if (routerModel != null && availableFormats != null) {
			
			IRouterMediaModel mediaModel = routerModel.getMediaModel(availableFormats.getMediaType());
			
			IChannelList<IRxChannel> rxChannels = mediaModel.getRxChannels();
			for (IRxChannel rxChannel : rxChannels) {
				IAvailableFormats rxFormats = rxChannel.getAvailableFormats();
				Integer channelMatch = null;
				if (rxFormats != null) {
					channelMatch = rxFormats.hasMatch(availableFormats);
				}
				if (channelMatch != null) {
					if (channelMatch.equals(0)) {
						return 0;
					} else if (match == null) {
						match = channelMatch;
					}	
				}
			}
			
		}
		
		return match != null ? match : 3;

	}
	
	/**
	 * Both setters forward to the root node, which owns the observer registrations.
	 */
	public void setDevices(IDevices devices)
	{
		mNetwork.setDevices(devices);
	}

	public void setRtpFlows(IRtpFlows flows)
	{
		mNetwork.setRtpFlows(flows);
	}
	
}
