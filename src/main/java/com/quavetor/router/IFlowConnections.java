/*
 * Tracks which receive flows are connected to which transmit flows, using the observable flow
 * lists passed to setFlowLists, and notifies observers of changes. Lookups work by index, by
 * transmit flow (which may feed several receive flows) or by receive flow (which has at most one
 * connection). hasFlowBetweenChannels combines these lookups with slot data to test for a
 * channel-level link.
 */
package com.quavetor.router;

import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ISlot;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObservableList;

import java.util.List;

public interface IFlowConnections extends IObservable {
	interface IUpdate {
		String getType();

		List<ITxFlow> getTotalTxMulticastFlows();
	}
	int numFlowConnections();
	
	IFlowConnection flowConnectionAtIndex(int i);
	
	/** Gets the Rx flow connections for the given Tx flow. */
	IFlowConnection[] getFlowConnections(ITxFlow txFlow);
	
	IFlowConnection getFlowConnection(IRxFlow rxFlow);
	
	void setFlowLists(IObservableList<ITxFlow> txFlows, IObservableList<IRxFlow> rxFlows);
	
	/**
	 * Return true if and only if the given rx and tx channels are parts of
	 * some Rx and Tx flow, respectively, connected to one another.
	 */
	default boolean hasFlowBetweenChannels(IRxChannel rxChannel, ITxChannel txChannel) {
		boolean foundTxChannel = false;
		
		// A null channel or flow id 0 short-circuits to null at each step, so the method returns
		// false instead of throwing.
		final int rxFlowId = rxChannel != null ? rxChannel.getAssociatedFlowId() : 0;
		final IRxFlow rxFlow = rxFlowId > 0 ? rxChannel.getParent().rxFlowWithId(rxFlowId) : null;
		final IFlowConnection connection = rxFlow != null ? getFlowConnection(rxFlow) : null;
		final ITxFlow txFlow = connection != null ? connection.getTxFlow() : null;
		final int txChannelId = txChannel != null ? txChannel.getId() : 0;
		
		// Tx and rx slots are paired by index, so slot counts must match. The result is true only
		// when the tx channel sits at some index whose rx slot at that same index lists the rx
		// channel.
		if (txFlow != null && txChannelId > 0 && rxFlow.numSlots() == txFlow.numSlots()) {
			for (int txSlotIndex = 0; !foundTxChannel && txSlotIndex < txFlow.numSlots(); ++txSlotIndex) {
				if (txChannel.getId() == txFlow.channelIdAtIndex(txSlotIndex)) {
					final ISlot rxSlot = rxFlow.slotAtIndex(txSlotIndex);
					
					for (int rxChannelIndex = 0; !foundTxChannel && rxChannelIndex < rxSlot.numChannels(); ++rxChannelIndex) {
						if (rxChannel.getId() == rxSlot.channelIdAtIndex(rxChannelIndex)) {
							foundTxChannel = true;
						}
					}
				}
			}
		}

		return foundTxChannel;
	}

}
