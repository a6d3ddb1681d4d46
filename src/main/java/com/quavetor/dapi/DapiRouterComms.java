/*
 * Connects a device's Java router comms to a native router instance through JNI and turns each
 * configuration command into a tracked asynchronous request. Attaching a model creates the native
 * instance, and replacing or disposing the model deletes it; open, close and closeRename drive its
 * state, which is read back with nGetState. Each command allocates an IAsyncRequest from the
 * routing comms, tags it with the id the native call returns, and adds a listener that forwards
 * later cancellation to native; when no id comes back, the request is cancelled and null is
 * returned. Native callbacks enter through handleResponse and handleChanges, which reject re-entry
 * with mInCallback. handleChanges decodes change bits into refreshes of the media comms,
 * properties, display groups, name and state, and both handlers recompute component staleness.
 */
package com.quavetor.dapi;

import com.quavetor.Pair;
import com.quavetor.aes67.IRtpFlow;
import com.quavetor.aes67.IRtpFlowIdentity;
import com.quavetor.aes67.RtpSubscription;
import com.quavetor.client.IAsyncRequest;
import com.quavetor.client.IAsyncRequestListener;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.exception.QuavetorException;
import com.quavetor.exception.NoBuffersException;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.DanteSubscription;
import com.quavetor.router.DefaultRouterStats;
import com.quavetor.router.IMediaId;
import com.quavetor.router.IRouterConstants;
import com.quavetor.router.IRouterController;
import com.quavetor.router.IRxFlowConfig;
import com.quavetor.router.ISubscription;
import com.quavetor.router.ITxFlowConfig;
import com.quavetor.router.MediaId;
import com.quavetor.router.RxFlowRtpAudioConfig;
import com.quavetor.router.TxFlowMcastAtpConfig;
import com.quavetor.router.TxFlowMcastRtpAudioConfig;
import com.quavetor.router.TxFlowMcastVideoConfig;
import com.quavetor.router.comms.AbstractRouterComms;
import com.quavetor.router.comms.IRouterComms;
import com.quavetor.router.comms.IRouterMediaComms;
import com.quavetor.router.model.AbstractRouterModel;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.jni.DisplayGroupData;
import com.quavetor.router.model.jni.PropertyData;
import com.quavetor.util.DefaultDisposable;
import com.quavetor.util.IDisposable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.SubsecondsTimestamp;
import com.quavetor.util.Version;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Router comms backed by one native router handle, with one media comms object per supported media
 * type and a model observer that flags channel-group changes.
 */
public class DapiRouterComms extends AbstractRouterComms implements IRouterComms, IDisposable
{
	public static final boolean DEBUG_JNI = false;
	public static final boolean DEBUG_JNI2 = false;

	/**
	 * Set by mComponentUpdateObserver while it is attached to the model, and read then cleared by
	 * checkChannelGroupsStale; updateModelCapabilities also clears it before it fills the model.
	 */
	protected boolean mChannelGroupStale = false;         // true if channel groups need refreshing
	/**
	 * Recomputed in handleChanges whenever change bit 1 or 4 arrives; while it is true, the
	 * channel refresh waits for a later 0x200 change in which components 1 and 2 are both no
	 * longer stale.
	 */
	protected boolean mChannelsOrLabelsStale = false;         // true if channel names and channel labels are stale
	/**
	 * True only while handleResponse or handleChanges is running; close, closeRename and both
	 * handlers throw IllegalStateException if they are entered while it is set.
	 */
	private boolean mInCallback;

	/**
	 * Used only by updateStat, which asks it to refresh the device by name when native stats are
	 * unsupported; it may be null.
	 */
	private IRouterController mRouterController;

	/**
	 * Zero means no native instance exists. setModelStats gives it a nonzero value and delete
	 * resets it to zero, so most methods assert it is nonzero before any native call.
	 */
	private long mNativeHandle;       // handle to the native router instance

	/**
	 * Keyed by media type; initMediaComms fills it with types 3, 4 and 5, and clearMediaComms
	 * disposes each entry before emptying it.
	 */
	private Map<Integer, DapiRouterMediaComms> mMediaComms;

	/**
	 * Attached to the router model only for the length of updateComponent's synchronous refresh
	 * and of handleChanges, so only changes made during those refreshes can set
	 * mChannelGroupStale.
	 */
	private IObserver mComponentUpdateObserver;

	//----------------------------------------------------------------
	public DapiRouterComms(IDevice device, DapiRoutingComms routingComms, IRouterController controller)
	{
	
		// The routing comms is passed up as the async comms; later code casts getAsyncComms() back
		// to DapiRoutingComms to reach request allocation and the routing handle.
		super(device, routingComms);

		mRouterController = controller;
		// Starts empty; entries appear only when initMediaComms runs.
		mMediaComms = new HashMap<Integer, DapiRouterMediaComms>();

		// Marks channel groups stale when the model reports a channel group change.
		mComponentUpdateObserver = new IObserver()
		{
			 @Override
			 public void update(IObservable o, Object arg)
			 {
				 // The argument is cast without a check, so any update object that is not an
				 // IFeatureModel.IUpdate throws ClassCastException here.
				 IFeatureModel.IUpdate update = (IFeatureModel.IUpdate) arg;
				 // Either a stale-channel-groups update or a component update for component 6, the
				 // component that updateComponent refreshes through refreshDisplayGroups, marks
				 // the channel groups for a recheck.
				 if (update.getType() == "stale channel groups")
				 {
					 mChannelGroupStale = true;
				 }
				 else if ((update.getType() == "component") &&
						  (update.getComponent() == 6))
				 {
					 mChannelGroupStale = true;
				 }
			 }
		};
	}

	/**
	 * dispose delegates to this after it has released the native instance.
	 */
	private DefaultDisposable mDisposable = new DefaultDisposable(this);

	//----------------------------------------------------------------
	@Override
	public void dispose()
	{
		// Clearing the model makes setModelStats call delete, which disposes the media comms and
		// frees the native instance; the same null model then stops a new instance from being
		// created.
		if (mNativeHandle != 0)
		{
			setModelStats(null, null);
		}

		mDisposable.dispose();
	}

	//----------------------------------------------------------------
	/// @brief accessor
	//----------------------------------------------------------------
	protected long nativeHandle()
	{
		return mNativeHandle;
	}

	//----------------------------------------------------------------
	@Override
	public String getCommsStateString()
	{
		// The comms state is used as an index into the names array, so a state outside that array
		// throws ArrayIndexOutOfBoundsException.
		return IRouterConstants.COMMS_STATE_NAMES[getCommsState()];
	}

	//----------------------------------------------------------------
	@Override
	public void setModelStats(IFeatureModel model, IFeatureStats stats)
	{
		// Passing the model that is already set does nothing, so the native instance is not
		// rebuilt for an unchanged model.
		if (model == getModel())
		{
			return;
		}

		if (getModel() != null)
		{
			// The old native instance is freed while the old model is still in place, before the
			// superclass swaps in the new one.
			delete();
		}

		super.setModelStats(model, stats);

		if (getModel() != null)
		{
			// The new native instance is created under the routing comms' native handle and takes
			// the device's name.
			DapiRoutingComms routingComms = (DapiRoutingComms) getAsyncComms();
			String name = getDevice().getName();
			mNativeHandle = nCreate(routingComms.getRoutingHandle(), name);
			// Starts in state 1, the same state that close and closeRename return to.
			setCommsState(1);
		}
	}

	//----------------------------------------------------------------
	private void delete()
	{
		if (mNativeHandle != 0)
		{
			clearMediaComms();
			nDelete();
			mNativeHandle = 0;
		}
	}

	//----------------------------------------------------------------
	@Override
	public void open()
	{
		// Passing a null interface list with bitmask 0 lets native choose the interfaces; the
		// resulting state is read back from native, not assumed.
		nOpen(null, 0);
		setCommsState(nGetState());
	}

	//----------------------------------------------------------------
	@Override
	public void open(int[] interfaceIndexes, long interfaceEnabledBitmask)
	{
		// The bitmask is passed through as given, alongside the index array; the state set
		// afterwards is whatever native reports.
		nOpen(interfaceIndexes, interfaceEnabledBitmask);
		setCommsState(nGetState());
	}

	//----------------------------------------------------------------
	@Override
	public boolean isOpen()
	{
		// Asked of native on every call, with no value held on the Java side.
		boolean open = nIsOpen();

		return open;
	}

	//----------------------------------------------------------------
	@Override
	public void close()
	{
		// illegal re-entrant call
		if (mInCallback)
		{
			throw new IllegalStateException();
		}

		assert (mNativeHandle != 0);

		// Order matters: the media comms are disposed before native closes, and the model is reset
		// after, leaving the object in state 1 as it was right after creation.
		clearMediaComms();
		nClose();
		getModel().reset();
		setCommsState(1);
	}

	//----------------------------------------------------------------
	@Override
	public void closeRename(String newName)
	{
		// illegal re-entrant call
		if (mInCallback)
		{
			throw new IllegalStateException();
		}

		assert (mNativeHandle != 0);

		clearMediaComms();
		// Same sequence as close, except that native receives the new device name while closing.
		nCloseRename(newName);
		getModel().reset();
		setCommsState(1);
	}

	//----------------------------------------------------------------
	@Override
	public boolean isComponentStale(int component)
	{
		// updateStale polls this for components 0 through 6.
		return nGetStale(component);
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest updateComponent(int component) throws QuavetorException
	{
		assert (mNativeHandle != 0);

		// Stays 0 unless native returns an id; the finally block uses it to tell a submitted
		// request from one that must be cancelled, including when an exception escapes.
		long id = 0;

		// Allocation comes before the native call, so running out of request buffers throws
		// NoBuffersException before any native work is done.
		IAsyncRequest request = allocateRequestHelper();
		try
		{
			// A nonzero id means native will answer later through handleResponse; zero means the
			// data is already available and is applied right here.
			id = nUpdateComponent(component);
			if (id != 0)
			{
				// The component number also indexes COMPONENT_NAMES to build the request's label,
				// so it must be within that array.
				request.setId(id, "updateComponent(" +
								  IRouterConstants.COMPONENT_NAMES[component] +
								  ")");
				submitRequest(request);
			}
			else
			{
				// If no async needed, update value directly .
				updateStale();

				IRouterModel routerModel = (IRouterModel) getModel();
				// While this observer is attached, model updates made by the refresh below can set
				// mChannelGroupStale.
				routerModel.addObserver(mComponentUpdateObserver);

				// Router components map onto media comms components: 0 to 0, 1 to 1, 3 to 2 and 4
				// to 3; component 5 refreshes properties, component 6 refreshes display groups,
				// and 2 or any other value changes nothing. For example, updateComponent(4) calls
				// handleComponentChange(3) on every media comms.
				switch (component)
				{
					case 0:
					{
						for (DapiRouterMediaComms mediaComms : mMediaComms.values())
						{
							mediaComms.handleComponentChange(0);
						}
						break;
					}
					case 1:
					{
						for (DapiRouterMediaComms mediaComms : mMediaComms.values())
						{
							mediaComms.handleComponentChange(1);
						}
						break;
					}
					case 3:
					{
						for (DapiRouterMediaComms mediaComms : mMediaComms.values())
						{
							mediaComms.handleComponentChange(2);
						}
						break;
					}
					case 4:
					{
						for (DapiRouterMediaComms mediaComms : mMediaComms.values())
						{
							mediaComms.handleComponentChange(3);
						}
						break;
					}
					case 5:
					{
						refreshProperties();
						break;
					}
					case 6:
					{
						refreshDisplayGroups();
						break;
					}
					default:
					{
						break;
					}
				}

				// The observer is detached before the flag is checked, so only changes from this
				// refresh are counted, and staleness is then published again after the refresh.
				routerModel.removeObserver(mComponentUpdateObserver);
				checkChannelGroupsStale();
				updateStale();
			}
		}
		finally
		{
			// On the synchronous path the request is never submitted; it is cancelled and the
			// caller gets null, which signals the work is already done.
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	private void checkChannelGroupsStale()
	{
		// When flagged, the model's current channel-groups-enabled value is written back to it
		// unchanged; the flag is cleared either way, so each change is handled once.
		if (mChannelGroupStale)
		{
			IRouterModel routerModel = (IRouterModel) getModel();
			routerModel.setChannelGroupsEnabled(routerModel.isChannelGroupsEnabled());
		}
		mChannelGroupStale = false;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest queryCapabilities() throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();

		long id = 0;
		try
		{
			// Unlike updateName, the id is not checked here: a zero id is still set on the request
			// and submitted, then the finally block cancels the request and null is returned.
			id = nQueryCapabilities();
			request.setId(id, "queryCapabilities");
			submitRequest(request);
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest storeConfig() throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();
		long id = 0;
		try
		{
			id = nStoreConfig();
			request.setId(id, "storeConfig");
			submitRequest(request);
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest clearConfig() throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();

		long id = 0;
		try
		{
			id = nClearConfig();
			request.setId(id, "clearConfig");
			submitRequest(request);
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest updateName() throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();

		long id = 0;
		try
		{
			id = nUpdateName();
			// A zero id means native has nothing to send, and the caller then receives null.
			if (id != 0)
			{
				request.setId(id, "updateName");
				submitRequest(request);
			}
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest setAES67MulticastPrefix(IpAddress prefix) throws QuavetorException
	{
		assert (mNativeHandle != 0);
		assert (prefix != null);

		IAsyncRequest request = allocateRequestHelper();

		long id = 0;
		try
		{
			// The assert below holds only when assertions are enabled; without them a zero id
			// reaches the finally block, which cancels the request and returns null.
			id = nSetAES67MulticastPrefix(prefix);
			assert (id != 0);
			request.setId(id, "SetAES67MulticastPrefix");
			submitRequest(request);
			// Calling updateStale right after the command lets observers hear at once if native
			// marked a component stale when it queued the change.
			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest setTxPerformance(long latencyUs, int fpp) throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();
		long id = 0;
		try
		{
			// Follows the same pattern as the other setters: native call, tag, submit, then
			// publish staleness.
			id = nSetTxPerformance(latencyUs, fpp);
			assert (id != 0);
			request.setId(id, "setTxPerformance");
			submitRequest(request);
			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest setRxPerformance(long latencyUs, int fpp) throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();
		long id = 0;

		try
		{
			id = nSetRxPerformance(latencyUs, fpp);
			assert (id != 0);
			request.setId(id, "setRxPerformance");
			submitRequest(request);
			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest setUnicastPerformance(long latencyUs, int fpp) throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();
		long id = 0;
		try
		{
			id = nSetUnicastPerformance(latencyUs, fpp);
			assert (id != 0);
			request.setId(id, "setUnicastPerformance");
			submitRequest(request);
			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest setRtpFlowFormat(int rtpFlowFormat) throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();
		long id = 0;
		try
		{
			// The format value is passed to native without being checked on the Java side.
			id = nSetRtpFlowFormat(rtpFlowFormat);
			assert (id != 0);
			request.setId(id, "setRtpFlowFormat");
			submitRequest(request);
			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest setRxRtpLatencyUs(long rxRtpLatencyUs) throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();
		long id = 0;
		try
		{
			id = nSetRxRtpLatencyUs(rxRtpLatencyUs);
			assert (id != 0);
			request.setId(id, "setRxRtpLatencyUs");
			submitRequest(request);
			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest setRtpPayloadType(int rtpPayloadType) throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();
		long id = 0;
		try
		{
			id = nSetRtpPayloadType(rtpPayloadType);
			assert (id != 0);
			request.setId(id, "setRtpPayloadType");
			submitRequest(request);
			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest setTxRtpDestinationPort(int txRtpDestinationPort) throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();

		long id = 0;
		try
		{
			id = nSetTxRtpDestinationPort(txRtpDestinationPort);
			assert (id != 0);
			request.setId(id, "setTxRtpDestinationPort");
			submitRequest(request);
			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest setRxFlowDefaultSlots(int rxFlowDefaultSlots) throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();
		long id = 0;
		try
		{
			// Passed straight through; the native declaration lists QuavetorException, which would
			// propagate past the finally block after the request is cancelled.
			id = nSetRxFlowDefaultSlots(rxFlowDefaultSlots);
			assert (id != 0);
			request.setId(id, "setRxFlowDefaultSlots");
			submitRequest(request);
			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest updateStat(int stat, boolean clear) throws QuavetorException
	{
		assert (mNativeHandle != 0);

		// The stat id is stored on the request, so when native answers, handleResponse reads it
		// back through getRequestStat and pulls the new values with updateStat(int).
		IAsyncRequest request = allocateRequestHelper(stat);
		long id = 0;
		try
		{
			id = nUpdateStat(stat, clear);
			assert (id != 0);
			// The label differs from the method name, so log entries for this request appear as
			// updateRuntimeComponent.
			request.setId(id, "updateRuntimeComponent");
			submitRequest(request);
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest setAudioSync(long audioSyncUs) throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();
		long id = 0;
		try
		{
			// The sync value is given in microseconds, as its name and the native signature show.
			id = nSetAudioSync(audioSyncUs);

			assert (id != 0);
			request.setId(id, "setAudioSync");
			submitRequest(request);
			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest renameTxChannel(MediaId channel, String newName) throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();

		long id = 0;
		try
		{
			// The MediaId is split into media type and channel id, because native identifies a
			// channel by that pair.
			id = nRenameTxChannel(channel.getMediaType(), channel.getId(), newName);

			assert (id != 0);
			request.setId(id, "renameTxChannel");
			submitRequest(request);
			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}

		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest renameTxChannels(Collection<Pair<IMediaId, String>> txChannels)
			throws QuavetorException
	{
		assert (mNativeHandle != 0);
		assert (txChannels != null);
		assert (txChannels.size() > 0);

		// Prints every pair to standard error before the batch is built.
		System.err.println("renameTxChannels(" + Arrays.toString(txChannels.toArray()) + "): starting");

		assert (mNativeHandle != 0);
		IAsyncRequest request = allocateRequestHelper();

		long id = 0;
		try
		{
			// All renames go into one native batch committed as a single request, so the caller
			// tracks one request for the whole collection.
			id = batchTxChannelsSetName(txChannels);
			assert (id != 0);

			request.setId(id, "renameTxChannels");
			submitRequest(request);

			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}

		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest renameRxChannel(IMediaId channel, String newName) throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();

		long id = 0;
		try
		{
			// Same split into media type and channel id as renameTxChannel.
			id = nRenameRxChannel(channel.getMediaType(), channel.getId(), newName);

			assert (id != 0);
			request.setId(id, "renameRxChannel");
			submitRequest(request);
			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}

		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest renameRxChannels(Collection<Pair<IMediaId, String>> rxChannels)
			throws QuavetorException
	{
		assert (mNativeHandle != 0);
		assert (rxChannels != null);
		assert (rxChannels.size() > 0);

		assert (mNativeHandle != 0);
		IAsyncRequest request = allocateRequestHelper();

		long id = 0;
		try
		{
			// One batch and one request for the whole collection; the batch is released inside the
			// helper once it has been committed.
			id = batchRxChannelsSetName(rxChannels);
			assert (id != 0);

			request.setId(id, "renameRxChannels");
			submitRequest(request);

			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}

		return request;

	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest subscribe(IMediaId rxChannel, ISubscription subscription)
			throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();
		long id = 0;
		try
		{
			// The subscription object is handed to native as is, with no check of its type, unlike
			// the batched subscribe.
			id = nSubscribe(rxChannel.getMediaType(), rxChannel.getId(), subscription);

			assert (id != 0);
			request.setId(id, "subscribeRxChannel");
			submitRequest(request);
			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}


	//----------------------------------------------------------------
	/// A collection of requests is batched when passed to the JNI layer, where they are subsequently handled
	//----------------------------------------------------------------
	@Override
	public IAsyncRequest subscribe(Collection<Pair<IMediaId, ISubscription>> subscriptions)
			throws QuavetorException
	{
		assert (mNativeHandle != 0);
		assert (subscriptions != null);
		assert (subscriptions.size() > 0);

		System.err.println("subscribe("
						   + Arrays.toString(subscriptions.toArray())
						   + "): starting");

		assert (mNativeHandle != 0);
		IAsyncRequest request = allocateRequestHelper();

		long id = 0;
		try
		{
			// The batch helper accepts only DanteSubscription or null entries, and throws
			// IllegalArgumentException for a null channel id or for any other subscription type.
			id = batchRxChannelsSetSubscription(subscriptions);
			assert (id != 0);

			request.setId(id, "subscribeRxChannels");
			submitRequest(request);

			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}

		return request;
	}

	//----------------------------------------------------------------
	/// The AES67 subscribe method is not batched; all channels are
	/// sent to the native layer in a single call.
	//----------------------------------------------------------------
	@Override
	public IAsyncRequest subscribeAES67(int[] channels,
						ISubscription[] subscriptions,
						IRtpFlow rtpFlow) throws QuavetorException
	{
		assert (mNativeHandle != 0);
		assert (channels != null);
		assert (rtpFlow != null);
		assert (channels.length > 0);

		IpSocketAddress secondaryAddress;

		// One slot id per channel, index for index; slot 0 marks a channel with no slot given.
		int[] slotIds = new int[channels.length];
		// set the primary address, then if multiple destinations use the
		// secondary address
		int numSubscriptionElements = 1;
		secondaryAddress = null;
		// subscriptions will be null if adhoc flows are created and not
		// bound to an existing rxFlow
		if (subscriptions != null)
		{
			assert (subscriptions.length == channels.length);
			// numSubscriptionElements ends up with the destination count of the last non-null
			// subscription. For example, with subscriptions {A with 1, null, B with 2}, it becomes
			// 2.
			for (int sub = 0; sub < subscriptions.length; sub++)
			{
				if (subscriptions[sub] != null)
				{
					slotIds[sub] = ((RtpSubscription)subscriptions[sub]).getSlotId();
					numSubscriptionElements = ((RtpSubscription) subscriptions[sub]).getNumberDestAddresses();
				}
				else
				{
					// this is an Adhoc flow and so no slotId has been
					// specified
					slotIds[sub] = 0;
				}
			}
		}
		else
		{
			// this is an Adhoc flow and so no slotIds have been specified
			for (int sub = 0; sub < channels.length; sub++)
			{
				slotIds[sub] = 0;
			}
		}

		// A secondary destination is sent only when the subscriptions ask for more than one and
		// the flow has more than one address; with 2 and 1, only the primary is sent.
		if ((numSubscriptionElements > 1)
			&& (rtpFlow.getDestAddresses().getNumAddresses() > 1))
		{
			// Index 1 is the flow's second destination; index 0, passed below, is always used as
			// the primary.
			secondaryAddress = rtpFlow.getDestAddresses().getAddress(1);
		}

		IAsyncRequest request = allocateRequestHelper();
		long id = 0;
		try
		{
			// The flow's slot count, clock offset and identity are sent along with the per-channel
			// slot ids in a single native call.
			id = nAES67Subscribe(channels, slotIds,
								 rtpFlow.getNumSlots(),
								 rtpFlow.getClockOffset(),
								 rtpFlow.getFlowId(),
								 rtpFlow.getDestAddresses().getAddress(0),
								 secondaryAddress);
			assert (id != 0);
			request.setId(id, "AES67subscribe");
			submitRequest(request);
			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}

		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest createTxFlow(MediaId txFlow,
									  ITxFlowConfig config) throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();
		long id = 0;
		try
		{
			// The config's class picks the native call: multicast ATP and multicast RTP audio need
			// media type 3, multicast video needs 4. A config of any other class leaves id at 0,
			// so the request is cancelled and null is returned once assertions are off.
			if (config instanceof TxFlowMcastAtpConfig)
			{
				assert (txFlow.getMediaType() == 3);

				TxFlowMcastAtpConfig atpMcastTxFlowConfig = (TxFlowMcastAtpConfig) config;
				// The encryption setting is passed through as the native security flag.
				id = nCreateDanteAudioTxMulticastFlow(txFlow.getId(),
													  atpMcastTxFlowConfig.getName(),
													  atpMcastTxFlowConfig.getSampleRate(),
													  atpMcastTxFlowConfig.getEncoding(),
													  atpMcastTxFlowConfig.getFpp(),
													  atpMcastTxFlowConfig.getSlots(),
													  atpMcastTxFlowConfig.getEncrypted());
			}
			else if (config instanceof TxFlowMcastRtpAudioConfig)
			{
				assert (txFlow.getMediaType() == 3);

				TxFlowMcastRtpAudioConfig rtpaMcastTxFlowConfig = (TxFlowMcastRtpAudioConfig) config;
				// The RTP session id is passed as a Long object to match the native parameter.
				id = nCreateRtpAudioTxMulticastFlow(txFlow.getId(),
													rtpaMcastTxFlowConfig.getName(),
													rtpaMcastTxFlowConfig.getSampleRate(),
													rtpaMcastTxFlowConfig.getEncoding(),
													rtpaMcastTxFlowConfig.getFpp(),
													rtpaMcastTxFlowConfig.getRtpDestinationAddresses(),
													rtpaMcastTxFlowConfig.getSlots(),
													rtpaMcastTxFlowConfig.getSessionId());
			}
			else if (config instanceof TxFlowMcastVideoConfig)
			{
				assert (txFlow.getMediaType() == 4);

				TxFlowMcastVideoConfig avMcastTxFlowConfig = (TxFlowMcastVideoConfig) config;
				id = nCreateDanteVideoTxMulticastFlow(txFlow.getId(),
													  avMcastTxFlowConfig.getName(),
													  avMcastTxFlowConfig.getSlots());
			}

			assert (id != 0);
			request.setId(id, "createTxFlow");
			submitRequest(request);
			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest createRxFlow(MediaId rxFlow,
									  IRxFlowConfig config) throws QuavetorException
	{
		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();
		long id = 0;
		try
		{
			// Only RTP audio receive configs are handled; any other config leaves id at 0 and ends
			// in the cancel branch.
			if (config instanceof RxFlowRtpAudioConfig)
			{
				RxFlowRtpAudioConfig rtpConfig = (RxFlowRtpAudioConfig) config;
				// The channel slot pairs, source addresses, clock offset, SDP session id and SDP
				// source address all come from the config unchanged.
				id = nCreateRtpAudioRxFlow(rxFlow.getId(), rtpConfig.getSampleRate(),
										   rtpConfig.getEncoding(), rtpConfig.getSlots(),
										   rtpConfig.getAddresses(), rtpConfig.getClockOffset(),
										   rtpConfig.getRtpSdpSessionId(),
										   rtpConfig.getRtpSdpSourceAddress());
			}

			assert (id != 0);
			request.setId(id, "createRxFlow");
			submitRequest(request);
			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}
		return request;
	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest deleteTxFlows(Collection<IMediaId> txFlows) throws QuavetorException
	{
		// The collection is printed before the assert, so a null collection fails here with
		// NullPointerException.
		System.err.println("deleteTxFlows("
						   + Arrays.toString(txFlows.toArray())
						   + "): starting");

		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();

		long id = 0;
		try
		{
			// Each flow id is added to one native delete batch, which is committed as one request.
			id = batchTxFlowsDelete(txFlows);
			assert (id != 0);

			request.setId(id, "deleteTxFlows");
			submitRequest(request);

			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}

		return request;

	}

	//----------------------------------------------------------------
	@Override
	public IAsyncRequest deleteRxFlows(Collection<IMediaId> rxFlows) throws QuavetorException
	{
		System.err.println("deleteRxFlows("
						   + Arrays.toString(rxFlows.toArray())
						   + "): starting");

		assert (mNativeHandle != 0);

		IAsyncRequest request = allocateRequestHelper();
		long id = 0;

		try
		{
			// Same batching as deleteTxFlows, but with the receive-flow batch type.
			id = batchRxFlowsDelete(rxFlows);
			assert (id != 0);

			request.setId(id, "deleteRxFlows");
			submitRequest(request);

			updateStale();
		}
		finally
		{
			if (id == 0)
			{
				request.cancel();
				request = null;
			}
		}

		return request;

	}

	//----------------------------------------------------------------
	@Override
	public void markTxLabelsStale(byte[] labels)
	{
		// The given labels are marked stale in native, and observers are then told if any
		// component is now stale.
		nMarkTxLabelsStale(labels);
		updateStale();
	}

	//----------------------------------------------------------------
	@Override
	public void markPropertiesStale(byte[] properties)
	{
		// Same as markTxLabelsStale but for properties.
		nMarkPropertiesStale(properties);
		updateStale();
	}

	//----------------------------------------------------------------
	public void submitRequest(IAsyncRequest request)
	{
		// Only this listener links a Java cancel to native, so requests cancelled without passing
		// through submitRequest never reach native.
		request.addListener(new IAsyncRequestListener()
			{
				@Override
				public void requestCompleted(IAsyncRequest request, int code)
				{
				}

				@Override
				public void requestCancelled(IAsyncRequest request)
				{
					// Cancellation is forwarded only while native is open; after close it is
					// skipped, and the request is then cancelled on the Java side alone.
					assert (DapiRouterComms.this.mNativeHandle != 0);

					// auto-cancelled at the Java level when comms closed.
					if (!DapiRouterComms.this.nIsOpen())
					{
						return;
					}

					// send to native comms.
					DapiRouterComms.this.nCancelRequest(request.getId());
				}
			});
	}

	//----------------------------------------------------------------
	/// @brief Notifies observers if any component is stale.
	//----------------------------------------------------------------
	public void updateStale()
	{
		// Nothing is published unless the comms state is COMMS_STATE_ACTIVE.
		if (getCommsState() != COMMS_STATE_ACTIVE)
		{
			return;
		}

		boolean isStale = false;
		// Checks components 0 through 6 and stops at the first stale one. For example, if only
		// component 4 is stale, the loop polls 0 to 4 and then stops.
		for (int c = 0; c < 7; c++)
		{
			if (isComponentStale(c))
			{
				isStale = true;
				break;
			}
		}

		if (isStale)
		{
			// A single "stale" notice is sent, however many components are stale.
			notifyObservers("stale");
		}
	}

	//----------------------------------------------------------------
	@Override
	public IRouterMediaComms getMediaComms(int mediaType)
	{
		// Returns null for any media type other than 3, 4 or 5, and for all of them before
		// initMediaComms runs.
		return mMediaComms.get(mediaType);
	}

	//----------------------------------------------------------------
	@Override
	public String toString()
	{
		// The device name makes log lines tell apart the comms of each device.
		return getDevice().getName() + ".DapiRouterComms";
	}

	//----------------------------------------------------------------
	protected void handleResponse(long requestId, int response) throws Throwable
	{
		// illegal re-entrant call
		if (mInCallback)
		{
			throw new IllegalStateException();
		}
		
		// Set before the try so that the finally block always clears it, even on an early return.
		mInCallback = true;
		try
		{
			// Get the Java request object
			IAsyncRequest request = ((DapiRoutingComms) getAsyncComms()).requestWithId(requestId);
			// An id the routing comms no longer knows is dropped with no completion and no stat
			// update.
			if (request == null)
			{
				return;
			}

			// Update all stale components
			updateStale();

			// If there is an associated component id for this request, update it in 
			// case it's stats.
			int id = ((DapiRoutingComms) getAsyncComms()).getRequestStat(request);
			if (id >= 0)
			{
				// Stat values are stored before the request completes, so listeners that react to
				// completion can read the new values.
				updateStat(id);
			}
			((DapiRoutingComms) getAsyncComms()).completeRequest(request, response);
		}
		finally
		{
			mInCallback = false;
		}
	}

	//----------------------------------------------------------------
	protected void handleChanges(int changes)
	{
		// illegal re-entrant call
		if (mInCallback)
		{
			throw new IllegalStateException();
		}

		// Every change bit below is handled in this one guarded pass, in a fixed order.
		mInCallback = true;

		IRouterModel routerModel = (IRouterModel) getModel();
		// Attached so that refreshes made from these change bits can flag channel groups; it is
		// detached in the finally block.
		routerModel.addObserver(mComponentUpdateObserver);
		try
		{
			Collection<DapiRouterMediaComms> mediaComms = mMediaComms.values();

			// Channels are refreshed only once channel info and channel names
			// are no longer stale.
			boolean updateChannel = mChannelsOrLabelsStale && ((changes & 0x200) != 0) && !isComponentStale(
					1) && !isComponentStale(2);

			// Bit 1 or 4 refreshes channels at once if components 1 and 2 are fresh, and otherwise
			// defers it. For example, changes = 1 with component 2 still stale sets the flag, and
			// a later 0x200 with both fresh runs the refresh.
			if (((changes & 1) != 0) || ((changes & 4) != 0))
			{
				mChannelsOrLabelsStale = isComponentStale(1) || isComponentStale(
						2);
				updateChannel = !mChannelsOrLabelsStale;
			}

			if (updateChannel)
			{
				mChannelsOrLabelsStale = false;
				for (DapiRouterMediaComms mediaComponent : mediaComms)
				{
					mediaComponent.handleComponentChange(0); // labels are refreshed along with names
				}
			}

			// The remaining bits map as follows: 2 to media component 1, 8 to 2, 0x10 to 3, 0x20
			// to properties, 0x40 to display groups, 0x80 to name, 0x100 to state, and 0x200 to a
			// staleness check.
			if ((changes & 2) != 0)
			{
				for (DapiRouterMediaComms mediaComponent : mediaComms)
				{
					mediaComponent.handleComponentChange(1);
				}
			}

			if ((changes & 8) != 0)
			{
				for (DapiRouterMediaComms mediaComponent : mediaComms)
				{
					mediaComponent.handleComponentChange(2);
				}
			}

			if ((changes & 0x10) != 0)
			{
				for (DapiRouterMediaComms mediaComponent : mediaComms)
				{
					mediaComponent.handleComponentChange(3);
				}
			}

			if ((changes & 0x20) != 0)
			{
				refreshProperties();
			}

			if ((changes & 0x40) != 0)
			{
				refreshDisplayGroups();
			}

			if ((changes & 0x80) != 0)
			{
				handleNameChange();
			}

			if ((changes & 0x100) != 0)
			{
				// Reads the comms state from native and stores it, so the native side's state
				// drives the Java state.
				handleStateChange();
			}

			if ((changes & 0x200) != 0)
			{
				updateStale();
			}
		}
		catch (NoBuffersException e)
		{
			e.printStackTrace();
		}
		finally
		{
			routerModel.removeObserver(mComponentUpdateObserver);
			// Channel groups are checked only after the observer is detached, so each callback's
			// changes are applied once.
			checkChannelGroupsStale();
			mInCallback = false;
		}
	}

	//----------------------------------------------------------------
	private void refreshProperties()
	{
		List<PropertyData> elements = new LinkedList<PropertyData>();
		// Native fills the list with every property element, and the model then takes the whole
		// list.
		nGetPropertyElements(elements);
		
		AbstractRouterModel model = (AbstractRouterModel) getRouterModel();
		model.updateProperties(elements);
	}

	//----------------------------------------------------------------
	private void refreshDisplayGroups()
	{
		List<DisplayGroupData> elements = new LinkedList<DisplayGroupData>();
		// Native fills the list with display group data, which is passed to the model in one call.
		nGetDisplayGroupElements(elements);				
		
		AbstractRouterModel model = (AbstractRouterModel) getRouterModel();		
		model.updateDisplayGroups(elements);
	}

	//----------------------------------------------------------------
	@Override
	protected void clearMediaComms()
	{
		// Each media comms is disposed before the map is cleared, so none is left undisposed.
		for (Map.Entry<Integer, DapiRouterMediaComms> entry : mMediaComms.entrySet())
		{
			entry.getValue().dispose();
		}
		mMediaComms.clear();
	}

	//----------------------------------------------------------------
	@Override
	protected void initMediaComms()
	{
		// Clearing first means calling this again replaces and disposes the earlier objects rather
		// than keeping them.
		clearMediaComms();
		// One media comms each for media types 3, 4 and 5, the only keys getMediaComms can find.
		mMediaComms.put(3, new DapiRouterMediaComms(3, this));
		mMediaComms.put(4, new DapiRouterMediaComms(4, this));
		mMediaComms.put(5, new DapiRouterMediaComms(5, this));
	}

	//----------------------------------------------------------------
	@Override
	protected void updateModelAdhocAddresses()
	{
		// Native may return null, and the array is handed to the model as returned.
		IpSocketAddress[] addresses = nGetAddresses();

		if (addresses != null)
		{
			for (int i = 0; i < addresses.length; ++i)
			{
			}
		}

		((AbstractRouterModel)getModel()).setAddresses(addresses);
	}


	//----------------------------------------------------------------
	@Override
	protected void updateModelCapabilities()
	{
		assert (mNativeHandle != 0);

		// Fixed sizes that native fills in: 3 version numbers, 3 status flags, 6 capability flags
		// and 3 performance limits.
		int[] version = new int[3];        
		boolean[] statusFlags = new boolean[3];
		boolean[] capabilityFlags = new boolean[6]; 
		int[] performanceLimits = new int[3]; 

		// Reset the stale flags before updating the model so that no
		// spurious channel group update is triggered.
		mChannelGroupStale = false;
		mChannelsOrLabelsStale = false;

		// The int result of this native call is not read.
		nGetCapabilities(version, statusFlags, capabilityFlags, performanceLimits);

		// Each media comms updates its own capabilities before the router-level capabilities are
		// set on the model.
		for (DapiRouterMediaComms mediaComms : mMediaComms.values())
		{
			mediaComms.updateModelCapabilities();
		}

		((AbstractRouterModel) getModel()).setCapabilities(new Version(version), capabilityFlags, performanceLimits, statusFlags);
	}

	//----------------------------------------------------------------
	/// @brief model updater
	//----------------------------------------------------------------
	@Override
	protected void updateModelDefaultName()
	{
		// The default name comes from native every time; nothing is cached.
		final String defaultName = this.nGetDefaultName();
		((AbstractRouterModel) getModel()).setDefaultName(defaultName);
	}

	//----------------------------------------------------------------
	/// @brief Allocates a request with no associated stat.
	/// @return An Asynchronous request pointer
	//----------------------------------------------------------------
	private IAsyncRequest allocateRequestHelper() throws NoBuffersException
	{
		// -1 marks a request with no stat, which handleResponse skips through its id >= 0 test.
		return ((DapiRoutingComms) getAsyncComms()).allocateRequest(-1);
	}

	//----------------------------------------------------------------
	private IAsyncRequest allocateRequestHelper(int id) throws NoBuffersException
	{
		// The id is stored with the request so handleResponse can find it again through
		// getRequestStat.
		return ((DapiRoutingComms) getAsyncComms()).allocateRequest(id);
	}

	//----------------------------------------------------------------
	private void handleNameChange()
	{
		assert (mNativeHandle != 0);
		// A name-change bit simply rereads the default name from native.
		updateModelDefaultName();
	}

	//----------------------------------------------------------------
	private void handleStateChange()
	{
		assert (mNativeHandle != 0);

		int state = nGetState();
		setCommsState(state);
	}

	//----------------------------------------------------------------
	private void updateStat(int id)
	{
		assert (mNativeHandle != 0);
		// Must not be called before the comms are active; it fails in both assert-enabled and
		// plain runs.
		if (getCommsState() < COMMS_STATE_ACTIVE)
		{
			assert (false);
			throw new IllegalStateException();
		}

		IRouterModel model = getRouterModel();
		// The buffer size is based on the audio media model, type 3.
		IRouterMediaModel audioModel = model.getMediaModel(3);

		int[] timestampArray = new int[2];
		long[] values = null;
		int size = 0;
		// Only stats 0 and 1 get a buffer: one long per receive flow per interface. For example, 8
		// receive flows on 2 interfaces give 16 values; any other stat has size 0 and returns.
		if (id == 0 ||
			id == 1)
		{
			size = audioModel.maxRxFlows() * model.numInterfaces();
		}

		if (size == 0)
		{
			return;
		}

		values = new long[size];
		try
		{
			// Native returns how many values it has, which can be more than the buffer holds.
			size = nGetStat(id, timestampArray, values);
		}
		catch (UnsupportedOperationException e)
		{
			// When native does not support the stat, the controller, if set, is asked to refresh
			// this device by name, and nothing is stored.
			if (mRouterController != null)
			{
				mRouterController.refresh(getDevice().getName());
			}
			return;
		}

		// We may not have been able to provide all the data because we
		// underestimated the storage.
		if (size > values.length)
		{
			// An oversized result is dropped, not truncated, so the stats keep their earlier
			// values.
			return;
		}

		// Pass values to model
		long localTimestamp = System.currentTimeMillis();
		// The two ints native wrote form the device's timestamp split into seconds and subseconds.
		SubsecondsTimestamp deviceTimestamp = new SubsecondsTimestamp(timestampArray[0], timestampArray[1]);
		((DefaultRouterStats) getStats()).updateStat(id, localTimestamp, deviceTimestamp, values);
	}

	//----------------------------------------------------------------
	private IRouterModel getRouterModel()
	{
		return (IRouterModel) getModel();
	}

	//----------------------------------------------------------------
	private long batchTxChannelsSetName(Collection<Pair<IMediaId, String>> batchedNames)
	{
		// Each batch helper follows the same order: allocate a native batch, add one item per
		// entry, commit it to get the request id, then release the batch.
		long batchHandle = nBatchConfigForConfigureTxChannelNamesAllocate();

		for (Pair<IMediaId, String> configuration : batchedNames)
		{
			IMediaId mediaId = configuration.getFirst();
			String newName = configuration.getSecond();

			nBatchConfigForConfigureTxChannelNamesAddItem(batchHandle, mediaId.getMediaType(),
									mediaId.getId(), newName);
		}

		// Pass all the renames to the native layer
		long requestId = nBatchConfigCommit(batchHandle);
		// The batch is released after the commit, once its request id has been obtained.
		nBatchConfigRelease(batchHandle);

		return requestId;
	}

	//----------------------------------------------------------------
	private long batchRxChannelsSetName(Collection<Pair<IMediaId, String>> batchedNames)
	{
		long batchHandle = nBatchConfigForConfigureRxChannelNamesAllocate();

		for (Pair<IMediaId, String> configuration : batchedNames)
		{
			IMediaId mediaId = configuration.getFirst();
			String newName = configuration.getSecond();

			// Same structure as the transmit rename batch, built with the receive-side batch type.
			nBatchConfigForConfigureRxChannelNamesAddItem(batchHandle, mediaId.getMediaType(),
									mediaId.getId(), newName);
		}

		// Pass all the renames to the native layer
		long requestId = nBatchConfigCommit(batchHandle);
		nBatchConfigRelease(batchHandle);

		return requestId;
	}

	//----------------------------------------------------------------
	private long batchRxChannelsSetSubscription(Collection<Pair<IMediaId, ISubscription>> batchedSubscriptions)
	{
		long pointer = nBatchConfigForSubscribeRxChannelsAllocate();

		for (Pair<IMediaId, ISubscription> configuration : batchedSubscriptions)
		{
			IMediaId mediaId = configuration.getFirst();
			ISubscription subscription = configuration.getSecond();

			// The native batch is released before throwing, so a rejected collection does not
			// leave the batch allocated.
			if (mediaId == null)
			{
				nBatchConfigRelease(pointer);
				throw new IllegalArgumentException();
			}
			if (subscription == null)
			{
				// no subscription for this channel
				nBatchConfigForSubscribeRxChannelsAddItem(pointer, mediaId.getMediaType(),
							mediaId.getId(), null, null);
				continue;
			}
			// Only DanteSubscription entries are encoded, by device name and channel name; any
			// other subscription type is rejected.
			if (subscription instanceof DanteSubscription)
			{
				DanteSubscription danteSubscription = (DanteSubscription)subscription;
				nBatchConfigForSubscribeRxChannelsAddItem(pointer, mediaId.getMediaType(),
							mediaId.getId(), danteSubscription.getDevice(), danteSubscription.getChannel());
			}
			else
			{
				nBatchConfigRelease(pointer);
				throw new IllegalArgumentException();
			}
		}

		// Pass all the subscriptions to the native layer
		long requestId = nBatchConfigCommit(pointer);
		nBatchConfigRelease(pointer);

		return requestId;
	}

	//----------------------------------------------------------------
	private long batchTxFlowsDelete(Collection<IMediaId> flowIds)
	{
		long pointer = nBatchConfigForDeleteTxFlowsAllocate();

		for (IMediaId mediaId : flowIds)
		{
			// Each flow is identified by its media type and id only.
			nBatchConfigForDeleteTxFlowsAddItem(pointer, mediaId.getMediaType(),
								mediaId.getId());
		}

		// Pass all the flow IDs to the native layer
		long requestId = nBatchConfigCommit(pointer);
		nBatchConfigRelease(pointer);

		return requestId;
	}

	//----------------------------------------------------------------
	private long batchRxFlowsDelete(Collection<IMediaId> flowIds)
	{
		long pointer = nBatchConfigForDeleteRxFlowsAllocate();

		for (IMediaId mediaId : flowIds)
		{
			// Same as batchTxFlowsDelete but with the receive-flow batch.
			nBatchConfigForDeleteRxFlowsAddItem(pointer, mediaId.getMediaType(),
								mediaId.getId());
		}

		// Pass all the flow IDs to the native layer
		long requestId = nBatchConfigCommit(pointer);
		nBatchConfigRelease(pointer);

		return requestId;
	}

	//----------------------------------------------------------------
	/// @brief Native method declarations
	//----------------------------------------------------------------
	private native long nCreate(long routingHandle, String devName);

	/**
	 * A null index array with a zero bitmask is how the no-argument open asks for the default
	 * interfaces.
	 */
	private native void nOpen(int[] interfaceIndexes, long interfaceEnabledBitmask);

	/**
	 * Queried by isOpen and by the cancel listener on each call.
	 */
	private native boolean nIsOpen();

	private native void nClose();

	private native void nCloseRename(String newName);

	private native void nDelete();

	private native boolean nGetStale(int component);

	private native void nCancelRequest(long requestId);

	// When a component update generates no response, 0 is returned
	// as the request id.
	private native long nUpdateComponent(int component);

	/**
	 * The state value is used directly as the comms state and as an index into COMMS_STATE_NAMES.
	 */
	private native int nGetState();

	private native String nGetDefaultName();

	private native IpSocketAddress[] nGetAddresses();

	private native long nQueryCapabilities();

	private native long nStoreConfig();

	private native long nClearConfig();

	/**
	 * Fills the four caller-supplied arrays in place, which is why updateModelCapabilities sizes
	 * them beforehand.
	 */
	private native int nGetCapabilities(int[] version, boolean[] flags, boolean[] capabilities, int[] performanceLimits);

	private native long nUpdateStat(int id, boolean clear);

	private native long nUpdateName();

	/**
	 * Writes the timestamp into timestampArray and the values into values, and returns the number
	 * of values available.
	 */
	private native int nGetStat(int id, int[] timestampArray, long[] values);

	private native long nSetTxPerformance(long latencyUs, int fpp);

	private native long nSetRxPerformance(long latencyUs, int fpp);

	private native long nSetUnicastPerformance(long latencyUs, int fpp);

	private native long nSetAudioSync(long audioSyncUs);

	/**
	 * One of several native calls that declare QuavetorException, which then propagates to the
	 * Java caller.
	 */
	private native long nSetRxFlowDefaultSlots(int rxFlowDefaultSlots) throws QuavetorException;

	private native long nSetAES67MulticastPrefix(IpAddress prefix);

	private native long nSetRtpFlowFormat(int rtpFlowFormat);

	private native long nSetRxRtpLatencyUs(long rxRtpLatencyUs);

	private native long nSetRtpPayloadType(int rtpPayloadType);

	private native long nSetTxRtpDestinationPort(int txRtpDestinationPort);

	private native long nRenameTxChannel(int mediaType, int mediaChannelId, String newName);

	private native long nRenameRxChannel(int mediaType, int mediaChannelId, String newName);

	private native long nSubscribe(int mediaType, int mediaId, ISubscription subscription);

	private native long nCreateRtpAudioTxMulticastFlow(int mediaId, String flowName,
							int sampleRate, int encoding,
							int fpp,
							IpSocketAddress[] rtpDestAddrs,
							int[] channelIds,
							Long specifiedRtpSdpSessionId) throws QuavetorException;

	private native long nCreateDanteAudioTxMulticastFlow(int mediaId, String name,
							int sampleRate, int encoding,
							int fpp,
							int[] channelIds, boolean securityEnabled) throws QuavetorException;

	private native long nCreateDanteVideoTxMulticastFlow(int mediaId, String name,
							int[] channelIds) throws QuavetorException;

	private native long nCreateRtpAudioRxFlow(int mediaId,
							int sampleRate, int encoding,
							List<int[]> channelPairs,
							IpSocketAddress[] rtpSourceAddresses,
							int rtpClockOffset,
							Long specifiedRtpSdpSessionId,
							IpAddress rtpSdpSourceAddress) throws QuavetorException;

	private native long nAES67Subscribe(int[] rxChannels, int[] slotIds,
							int numSlots, int rtpClockOffset,
							IRtpFlowIdentity rtpFlowIdentity,
							IpSocketAddress primaryDestAddress,
							IpSocketAddress secondaryDestAddress);

	private native long nBatchConfigForConfigureTxChannelNamesAllocate();

	private native void nBatchConfigForConfigureTxChannelNamesAddItem(long pointer, int mediaType,
							int channelId, String name);

	private native long nBatchConfigForConfigureRxChannelNamesAllocate();

	private native void nBatchConfigForConfigureRxChannelNamesAddItem(long pointer, int mediaType,
							int channelId, String name);

	private native long nBatchConfigForSubscribeRxChannelsAllocate();

	private native void nBatchConfigForSubscribeRxChannelsAddItem(long pointer, int mediaType,
							int channelId, String deviceName,
							String channelName);

	private native long nBatchConfigForDeleteTxFlowsAllocate();

	private native void nBatchConfigForDeleteTxFlowsAddItem(long pointer, int mediaType,
							int flowId);

	private native long nBatchConfigForDeleteRxFlowsAllocate();

	private native void nBatchConfigForDeleteRxFlowsAddItem(long pointer, int mediaType,
							int flowId);

	/**
	 * Returns the request id for the whole batch; zero means no request was made.
	 */
	private native long nBatchConfigCommit(long pointer);

	/**
	 * Frees a native batch; each batch helper calls it once on every path, whether it returns or
	 * throws.
	 */
	private native void nBatchConfigRelease(long pointer);

	private native void nGetPropertyElements(List<PropertyData> outElements);

	private native void nGetDisplayGroupElements(List<DisplayGroupData> outElements);

	/**
	 * Returns a boolean that markTxLabelsStale does not read.
	 */
	private native boolean nMarkTxLabelsStale(byte[] elements);

	private native boolean nMarkPropertiesStale(byte[] properties);

}
