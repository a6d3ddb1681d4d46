/*
 * Represents one receive slot: an ordered list of channel ids read from a JSON array. Each id is
 * resolved on demand to a receive channel of the model that owns the parent flow.
 */
package com.quavetor.dante.frontend.router;

import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.router.model.IFlow;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ISlot;

public class JsonSlot implements ISlot {
    private JsonRxFlow mParent;
    private int[] mChannels;

    public JsonSlot(JsonRxFlow parent){
        mParent = parent;
    }

    @Override
    public IFlow getParent() {
        return mParent;
    }

    @Override
    public int numChannels() {
        return mChannels.length;
    }
    @Override
    public int channelIdAtIndex(int index) {
        return mChannels[index];
    }

    @Override
    public IRxChannel channelAtIndex(int index) {
        int channelIndex = mChannels[index];
        // A negative id marks an empty slot position and gives null. Otherwise the id is used as
        // the index into the model's receive channel list, so id 2 returns the third channel.
        return channelIndex >= 0 ? mParent.getParent().getRxChannels().get(channelIndex):null;
    }

    public void updateFrom(JsonArray arr){
        // A null array gives zero channels.
        int nSlots = (arr !=null)? arr.size(): 0;
        mChannels = new int[nSlots];
        for(int i=0; i< nSlots;i++){
            JsonElement item = arr.get(i);
            // Non-numeric entries keep the array's default of 0, which channelAtIndex treats as
            // channel 0, not as an empty position.
            if(item.isNumber()){
                mChannels[i] = item.asNumber().asInteger();
            }
        }
    }
}
