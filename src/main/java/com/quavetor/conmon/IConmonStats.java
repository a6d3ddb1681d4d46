package com.quavetor.conmon;

import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.guppy.IGuppyMessage;

public interface IConmonStats extends IFeatureStats, IConmonConstants {

    /**
     * Handle a message received from another device.
     *
     * @param message the message received from the other device.
     */
    public void handleQuavetorMessage(IQuavetorMessage message);

    /**
     * Guppy counterpart of handleQuavetorMessage above; IConmonModel declares both, plus an Avid
     * handler.
     */
    public void handleGuppyMessage(IGuppyMessage message);
}
