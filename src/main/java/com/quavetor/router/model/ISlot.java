/*
 * A slot within a flow that carries one or more receive channels, readable by index.
 */
package com.quavetor.router.model;

public interface ISlot {
    IFlow getParent();

    int numChannels();

    int channelIdAtIndex(int channelIndex);

    IRxChannel channelAtIndex(int channelIndex);
}
