/*
 * Mirrors two observable source lists of transmit and receive flows into private TxFlow and RxFlow
 * wrappers, works out which pairs are connected, and publishes those connections in one sorted,
 * observable list. setFlowLists attaches the two list observers and rebuilds everything through
 * updateAll. After that, each observer keeps mTxFlows or mRxFlows index-aligned with its source
 * list on range add, remove and change events. A pair is connected when isConnected finds at least
 * one network where both flows have a nonzero port and equal addresses, and no such network where
 * the addresses differ. Each FlowConnection is held by its wrappers' mConnections lists and by
 * mConnectionsList, whose events are relayed to this object's own observers.
 */
package com.quavetor.router;

import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.DefaultObservable;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObservableList;
import com.quavetor.util.IObserver;
import com.quavetor.util.ObservableListEvent;
import com.quavetor.util.ObservableSortedList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class DefaultFlowConnections extends DefaultObservable implements IFlowConnections
{
	/**
	 * Keeps mTxFlows at the same indices as mSrcTxFlowList; event indices are inclusive, so
	 * index0..index1 covers index1 - index0 + 1 flows.
	 */
	private IObserver				mTxObserver		= new IObserver()
	{
		@Override
		public void update(IObservable observable, Object updateObject)
		{
			if (updateObject instanceof ObservableListEvent)
			{
				ObservableListEvent event = (ObservableListEvent) updateObject;
				switch (event.getEventType())
				{
					case RANGE_ADDED:
					{
						// Add to list
						LinkedList<TxFlow> addedFlows = new LinkedList<TxFlow>();
						// The source list already holds the new entries when the event arrives;
						// for index0 = 2 and index1 = 4, wrappers are built from source positions
						// 2, 3 and 4.
						for (int i = event.getIndex0(); i <= event.getIndex1(); i++)
						{
							ITxFlow addedFlow = mSrcTxFlowList.get(i);
							addedFlows.add(new TxFlow(addedFlow));
						}
						// The whole added range is inserted before any connections are computed,
						// so the wrappers sit at the same positions as in the source.
						mTxFlows.addAll(event.getIndex0(), addedFlows);

						// Check for new connections
						List<TxFlow> newFlows = mTxFlows.subList(event.getIndex0(), event.getIndex1() + 1);
						for (TxFlow newFlow : newFlows)
						{
							newFlow.addConnections();
						}
						break;
					}
					case RANGE_REMOVED:
					{
						// Remove associated connections
						List<TxFlow> removedFlows = mTxFlows.subList(event.getIndex0(), event.getIndex1() + 1);
						// Connections are torn down while the wrappers are still in mTxFlows;
						// clearing the subList afterwards removes exactly that range from the
						// backing list.
						for (TxFlow removedFlow : removedFlows)
						{
							removedFlow.removeConnections();
						}

						// Remove from list
						removedFlows.clear();
						break;
					}
					case RANGE_CHANGED:
					{
						// Update flow reference
						for (int i = event.getIndex0(); i <= event.getIndex1(); i++)
						{
							// A change keeps the wrapper object and swaps its source flow, so
							// setFlow drops the old connections and recomputes them against the
							// new flow.
							TxFlow changedFlow = mTxFlows.get(i);
							changedFlow.setFlow(mSrcTxFlowList.get(i));
						}
						break;
					}
				}
			}
		}
	};

	/**
	 * Same index bookkeeping as mTxObserver, for receive flows and mRxFlows.
	 */
	private IObserver				mRxObserver		= new IObserver()
	{
		@Override
		public void update(IObservable observable, Object updateObject)
		{
			if (updateObject instanceof ObservableListEvent)
			{
				ObservableListEvent event = (ObservableListEvent) updateObject;
				switch (event.getEventType())
				{
					case RANGE_ADDED:
					{
						// Add to list
						LinkedList<RxFlow> addedFlows = new LinkedList<RxFlow>();
						for (int i = event.getIndex0(); i <= event.getIndex1(); i++)
						{
							IRxFlow addedFlow = mSrcRxFlowList.get(i);
							addedFlows.add(new RxFlow(addedFlow));
						}
						mRxFlows.addAll(event.getIndex0(), addedFlows);

						// Check for new connections
						List<RxFlow> newFlows = mRxFlows.subList(event.getIndex0(), event.getIndex1() + 1);
						for (RxFlow newFlow : newFlows)
						{
							// For a receive wrapper this stops at the first matching Tx wrapper in
							// mTxFlows order.
							newFlow.addConnection();
						}
						break;
					}
					case RANGE_REMOVED:
					{
						// Remove associated connections
						List<RxFlow> removedFlows = mRxFlows.subList(event.getIndex0(), event.getIndex1() + 1);
						for (RxFlow removedFlow : removedFlows)
						{
							removedFlow.removeConnections();
						}

						// Remove from list
						removedFlows.clear();
						break;
					}
					case RANGE_CHANGED:
					{
						// Update flow reference
						for (int i = event.getIndex0(); i <= event.getIndex1(); i++)
						{
							RxFlow changedFlow = mRxFlows.get(i);
							changedFlow.setFlow(mSrcRxFlowList.get(i));
						}
						break;
					}
				}
			}
		}
	};

	/**
	 * Wrapper lists, each index-aligned with its source list once setFlowLists has run.
	 */
	private List<TxFlow>			mTxFlows;
	private List<RxFlow>			mRxFlows;
	/**
	 * Every live connection, sorted by Tx then Rx identity; the constructor's observer relays its
	 * events.
	 */
	private ObservableSortedList<IFlowConnection>	mConnectionsList;
	private IObservableList<ITxFlow>	mSrcTxFlowList;
	private IObservableList<IRxFlow>					mSrcRxFlowList;

	/**
	 * Orders connections by Tx flow identity first and uses the Rx flow only to break ties,
	 * comparing the underlying source flows with IDeviceMediaId.DEFAULT_COMPARATOR.
	 */
	private static final Comparator<IFlowConnection>	FLOW_CONNECTION_COMPARATOR	= new Comparator<IFlowConnection>()
																					{
																						@Override
																						public int compare(IFlowConnection object1,
																							IFlowConnection object2)
																						{
																							// Compare Tx flows
																							int txCompare = IDeviceMediaId.DEFAULT_COMPARATOR.compare(object1.getTxFlow(),
																								object2.getTxFlow());
																							if (txCompare != 0)
																							{
																								return txCompare;
																							}

																							// Compare Rx flows
																							return IDeviceMediaId.DEFAULT_COMPARATOR.compare(object1.getRxFlow(),
																								object2.getRxFlow());
																						}
																					};

	/**
	 * Returns per-network active flags when the two flows share at least one network with nonzero
	 * ports on both sides and equal addresses there, otherwise null. Only the first min(tx, rx)
	 * networks are compared, and a caller array of exactly that length is filled and returned.
	 * Example: with two networks, where network 0 has equal addresses and network 1 has an Rx port
	 * of 0, the result is {true, false}; if the network 0 addresses differed, the result would be
	 * null.
	 */
	private static boolean[] isConnected(TxFlow txFlow, RxFlow rxFlow, boolean[] active)
	{
		// Check network overlap
		int numNetworks = Math.min(txFlow.mFlow.numNetworks(), rxFlow.mFlow.numNetworks());
		if (numNetworks == 0)
		{
			return null;
		}

		// Compare network addresses
		int count = 0;
		// An array of any other length could be indexed out of range or leave flags unset, so it
		// is dropped and a fresh one is built later.
		if (active == null || active.length != numNetworks)
		{
			active = null;
		}
		for (int n = 0; n < numNetworks; n++)
		{
			IpSocketAddress txAddress = txFlow.mFlow.addressOnNetwork(n);
			IpSocketAddress rxAddress = rxFlow.mFlow.addressOnNetwork(n);

			// Check whether network overlaps
			if (txAddress.getPort() != 0 && rxAddress.getPort() != 0)
			{
				// One network with both ports set but different addresses rules out the pair, even
				// if another network matches.
				if (!txAddress.equals(rxAddress))
				{
					return null; // mismatch means no connection
				}
				count++;
				if (active != null)
				{
					active[n] = true;
				}
			}
			else if (active != null)
			{
				active[n] = false;
			}
		}

		// Check if connected
		if (count == 0)
		{
			// Networks where either port is 0 do not count, so a pair with no network used on both
			// sides is not connected.
			return null;
		}

		if (active != null)
		{
			// Return the caller's active array
			return active;
		}
		else
		{
			// Create new active array
			active = new boolean[numNetworks];
			// Reaching here means no compared network mismatched, so each entry ends up true where
			// both ports are set and false elsewhere.
			for (int n = 0; n < numNetworks; n++)
			{
				IpSocketAddress txAddress = txFlow.mFlow.addressOnNetwork(n);
				IpSocketAddress rxAddress = rxFlow.mFlow.addressOnNetwork(n);
				if (txAddress.getPort() != 0 && rxAddress.getPort() != 0)
				{
					active[n] = txAddress.equals(rxAddress);
				}
			}
			return active;
		}
	}

	/**
	 * Wrapper for one source transmit flow; its identity getters delegate to the current mFlow,
	 * and mConnections holds every connection it takes part in.
	 */
	private class TxFlow implements IDeviceMediaId
	{
		private ITxFlow							mFlow;
		private ObservableSortedList<FlowConnection>	mConnections;

		public TxFlow(ITxFlow srcTxFlow)
		{
			mFlow = srcTxFlow;
			mConnections = new ObservableSortedList<FlowConnection>(FLOW_CONNECTION_COMPARATOR);
		}

		/**
		 * The order matters: old connections are removed under the old flow before the new flow is
		 * matched against every Rx wrapper.
		 */
		public void setFlow(ITxFlow flow)
		{
			removeConnections();
			mFlow = flow;
			addConnections();
		}

		/**
		 * Tests this Tx flow against every Rx wrapper and creates one connection per match, so one
		 * Tx flow can feed many Rx flows.
		 */
		public void addConnections()
		{
			// Consider adding to each Rx
			for (RxFlow rxFlow : mRxFlows)
			{
				// Check for a connection and get active flags
				boolean[] matches = isConnected(this, rxFlow, null);
				if (matches == null)
				{
					continue;
				}

				// Create connection and add
				FlowConnection connection = new FlowConnection(this, rxFlow, matches);
				connection.connect();
				mConnectionsList.add(connection);
			}
		}

		public void removeConnections()
		{
			// Remove existing connections
			for (int c = mConnections.size() - 1; c >= 0; c--)
			{
				// Walking from the end keeps the remaining indices valid while disconnect removes
				// each connection from mConnections.
				FlowConnection connection = mConnections.get(c);
				mConnectionsList.remove(connection);
				connection.disconnect();
			}
			// The identity getters need a non-null mFlow, so they must not be called on this
			// wrapper until setFlow assigns one.
			mFlow = null;
		}

		@Override
		public String getDeviceName()
		{
			return mFlow.getDeviceName();
		}

		@Override
		public int getId()
		{
			return mFlow.getId();
		}

		@Override
		public int getMediaType()
		{
			return mFlow.getMediaType();
		}
	}

	/**
	 * Wrapper for one source receive flow; mTransmitConnection is the connection getFlowConnection
	 * reports for it.
	 */
	private class RxFlow implements IDeviceMediaId
	{
		private IRxFlow							mFlow;
		private ObservableSortedList<FlowConnection>	mConnections;

		private FlowConnection							mTransmitConnection;

		public RxFlow(IRxFlow srcRxFlow)
		{
			mFlow = srcRxFlow;
			mConnections = new ObservableSortedList<FlowConnection>(FLOW_CONNECTION_COMPARATOR);
		}

		public void setFlow(IRxFlow rxFlow)
		{
			removeConnections();
			mFlow = rxFlow;
			addConnection();
		}

		/**
		 * Unlike the Tx side, this creates at most one connection, with the first Tx wrapper in
		 * mTxFlows that isConnected accepts.
		 */
		public void addConnection()
		{
			// Consider adding to each Tx
			for (TxFlow txFlow : mTxFlows)
			{
				// Check for a connection and get active flags
				boolean[] matches = isConnected(txFlow, this, null);
				if (matches == null)
				{
					continue;
				}

				// Create connection and add
				FlowConnection connection = new FlowConnection(txFlow, this, matches);
				connection.connect();
				mConnectionsList.add(connection);
				break;
			}
		}

		public void removeConnections()
		{
			// Remove existing connections
			for (int c = mConnections.size() - 1; c >= 0; c--)
			{
				FlowConnection connection = mConnections.get(c);
				mConnectionsList.remove(connection);
				connection.disconnect();
			}
			mTransmitConnection = null;
		}

		@Override
		public String getDeviceName()
		{
			return mFlow.getDeviceName();
		}

		@Override
		public int getId()
		{
			return mFlow.getId();
		}

		@Override
		public int getMediaType()
		{
			return mFlow.getMediaType();
		}
	}

	/**
	 * Links one TxFlow wrapper to one RxFlow wrapper; connect and disconnect keep both wrappers'
	 * mConnections lists and the Rx wrapper's mTransmitConnection in step.
	 */
	private class FlowConnection implements IFlowConnection
	{
		private TxFlow	mTxFlow;
		private RxFlow	mRxFlow;

		public FlowConnection(TxFlow txFlow, RxFlow rxFlow, boolean[] active)
		{
			mTxFlow = txFlow;
			mRxFlow = rxFlow;
		}

		/**
		 * Chooses the last entry of the Rx wrapper's sorted connections (the greatest by Tx then
		 * Rx identity) as its transmit connection, or null when it has none.
		 */
		private void updateTransmitConnection()
		{
			if (!mRxFlow.mConnections.isEmpty())
			{
				// Choose the last connection in sorted order
				mRxFlow.mTransmitConnection = mRxFlow.mConnections.get(mRxFlow.mConnections.size() - 1);
			}
			else if (mRxFlow.mConnections.size() == 0)
			{
				mRxFlow.mTransmitConnection = null;
			}
		}

		/**
		 * When enabled, the assertions check that neither wrapper already links to the other and
		 * that every existing connection points back to the wrapper that holds it.
		 */
		public void connect()
		{
			// Check that any subscriptions to the Tx are correct
			for (int i = 0; i < mTxFlow.mConnections.size(); i++)
			{
				FlowConnection connection = mTxFlow.mConnections.get(i);
				assert connection.mTxFlow == mTxFlow;

				// Ensure Rx flow is valid
				assert connection.mRxFlow != null;

				// Ensure not connected to same Rx again
				assert connection.mRxFlow != mRxFlow;
			}

			// Check that any subscriptions to the Rx are correct
			for (int i = 0; i < mRxFlow.mConnections.size(); i++)
			{
				FlowConnection connection = mRxFlow.mConnections.get(i);
				assert connection.mRxFlow == mRxFlow;

				// Ensure Tx flow is valid
				assert connection.mTxFlow != null;

				// Ensure not connected to same Tx again
				assert connection.mTxFlow != mTxFlow;
			}

			// Add this connection to both lists
			mTxFlow.mConnections.add(this);
			// The connection must be in both wrapper lists for both of disconnect's removals to
			// succeed.
			mRxFlow.mConnections.add(this);

			// Update transmit connection to Tx
			updateTransmitConnection();
		}

		/**
		 * Must run once per connection, because the assertions expect it to be present in both
		 * wrapper lists.
		 */
		private void disconnect()
		{
			// Removal happens regardless of whether assertions are enabled
			boolean removedFromTx = mTxFlow.mConnections.remove(this);
			assert removedFromTx;
			boolean removedFromRx = mRxFlow.mConnections.remove(this);
			assert removedFromRx;

			// Update transmit connection to Rx
			updateTransmitConnection();
		}

		@Override
		public ITxFlow getTxFlow()
		{
			return mTxFlow.mFlow;
		}

		@Override
		public IRxFlow getRxFlow()
		{
			return mRxFlow.mFlow;
		}
	}

	/**
	 * Creates empty wrapper lists; no flows are observed until setFlowLists is called.
	 */
	public DefaultFlowConnections()
	{
		mConnectionsList = new ObservableSortedList<IFlowConnection>(FLOW_CONNECTION_COMPARATOR);
		// Relays every event of the internal connection list to this object's observers unchanged.
		mConnectionsList.addObserver(new IObserver()
		{
			@Override
			public void update(IObservable observable, Object updateObject)
			{
				notifyObservers(updateObject);
			}
		});
		mTxFlows = new ArrayList<TxFlow>();
		mRxFlows = new ArrayList<RxFlow>();
	}

	@Override
	public int numFlowConnections()
	{
		return mConnectionsList.size();
	}

	@Override
	public IFlowConnection flowConnectionAtIndex(int index)
	{
		return mConnectionsList.get(index);
	}

	/**
	 * Returns null, not an empty array, when the flow is unknown or has no connections.
	 */
	@Override
	public IFlowConnection[] getFlowConnections(ITxFlow txFlow)
	{
		// Find flow
		TxFlow found = findTxFlow(txFlow);
		if (found == null)
		{
			return null;
		}

		// Verify flow has connections
		if (found.mConnections.size() == 0)
		{
			return null;
		}

		// Return converted array
		return found.mConnections.toArray(new IFlowConnection[found.mConnections.size()]);
	}

	/**
	 * A linear scan with DeviceMediaId.DEFAULT_COMPARATOR, so any flow that compares equal
	 * matches, not only the same object, and the first hit wins.
	 */
	private TxFlow findTxFlow(ITxFlow flow)
	{
		for (int i = 0; i < mTxFlows.size(); i++)
		{
			TxFlow txFlow = mTxFlows.get(i);
			if (DeviceMediaId.DEFAULT_COMPARATOR.compare(txFlow, flow) == 0)
			{
				return txFlow;
			}
		}
		return null;
	}

	/**
	 * Returns the single transmit connection chosen for the Rx flow, or null if the flow is
	 * unknown or unconnected.
	 */
	@Override
	public IFlowConnection getFlowConnection(IRxFlow rxFlow)
	{
		// Find flow
		RxFlow found = findRxFlow(rxFlow);
		if (found == null)
		{
			return null;
		}

		// Verify flow has connections
		if (found.mTransmitConnection == null)
		{
			return null;
		}

		// Get the chosen connection
		return found.mTransmitConnection;
	}

	private RxFlow findRxFlow(IRxFlow flow)
	{
		for (int i = 0; i < mRxFlows.size(); i++)
		{
			RxFlow rxFlow = mRxFlows.get(i);
			if (DeviceMediaId.DEFAULT_COMPARATOR.compare(rxFlow, flow) == 0)
			{
				return rxFlow;
			}
		}
		return null;
	}

	@Override
	public String toString()
	{
		return "DFC";
	}

	/**
	 * Either list may be null, and that side then contributes no wrappers. Observers move from the
	 * old lists to the new ones before updateAll rebuilds from scratch.
	 */
	@Override
	public void setFlowLists(IObservableList<ITxFlow> txFlowList, IObservableList<IRxFlow> rxFlowList)
	{
		// Observe source lists
		if (mSrcTxFlowList != null)
		{
			mSrcTxFlowList.removeObserver(mTxObserver);
		}
		mSrcTxFlowList = txFlowList;
		if (mSrcTxFlowList != null)
		{
			mSrcTxFlowList.addObserver(mTxObserver);
		}
		if (mSrcRxFlowList != null)
		{
			mSrcRxFlowList.removeObserver(mRxObserver);
		}
		mSrcRxFlowList = rxFlowList;
		if (mSrcRxFlowList != null)
		{
			mSrcRxFlowList.addObserver(mRxObserver);
		}

		updateAll();
	}

	/**
	 * All Tx wrappers are built while mRxFlows is still empty, so TxFlow.addConnections finds no
	 * Rx wrappers here; the connections come from RxFlow.addConnection in the final loop.
	 */
	private void updateAll()
	{
		// Clear all existing endpoints
		for (TxFlow txFlow : mTxFlows)
		{
			// Disconnecting through the Tx wrappers also removes those connections from
			// mConnectionsList and from their Rx wrappers.
			txFlow.removeConnections();
		}
		mTxFlows.clear();
		mRxFlows.clear();

		// Add transmit flows
		if (mSrcTxFlowList != null)
		{
			for (ITxFlow srcTxFlow : mSrcTxFlowList)
			{
				TxFlow newFlow = new TxFlow(srcTxFlow);
				mTxFlows.add(newFlow);
			}
		}

		// Add entity connections
		for (TxFlow txFlow : mTxFlows)
		{
			txFlow.addConnections();
		}

		// Add receive flows
		if (mSrcRxFlowList != null)
		{
			for (IRxFlow srcRxFlow : mSrcRxFlowList)
			{
				RxFlow newFlow = new RxFlow(srcRxFlow);
				mRxFlows.add(newFlow);
			}
		}

		// Add entity connections
		for (RxFlow rxFlow : mRxFlows)
		{
			rxFlow.addConnection();
		}
	}
}
