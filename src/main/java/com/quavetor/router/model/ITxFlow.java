/*
 * A transmit flow that maps each slot to a channel id; the defaults turn slot ids into channels
 * through the parent media model and find the slot that carries a given channel.
 */
package com.quavetor.router.model;

public interface ITxFlow
    extends IFlow
{ 
    boolean isManual();

    boolean isPersistent();

    boolean isAdvertised();

    boolean isEncrypted();

    int getFpp();
    
    int channelIdAtIndex(int slotIndex);
    
    boolean isMulticast();

    long getSessionId();

    int[] getFlowDataStatuses();

    String getSdpText();
    
    default ITxChannel channelAtIndex(int slot) {
        // The slot's channel id is looked up as a 1-based position in the parent's Tx channel
        // list, so an id of 0 or beyond the list throws.
        return getParent().txChannelWithId(channelIdAtIndex(slot));        
    }

    /**
     * Returns the first slot whose channel id equals the channel's id; -1 for a null channel, a
     * channel whose parent media model is a different object, or no matching slot.
     */
    default int getSlotIndex(ITxChannel channel) {
        if (channel != null) {
            if (channel.getParent() == this.getParent()) {
                for (int i = 0; i < numSlots(); i++) {
                    if (channelIdAtIndex(i) == channel.getId()) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }
}
