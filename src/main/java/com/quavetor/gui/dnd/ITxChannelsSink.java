/*
 * Lets a component receive an array of ITxChannel objects, with no result reported.
 */
package com.quavetor.gui.dnd;

import com.quavetor.router.model.ITxChannel;

public interface ITxChannelsSink {	
	public void putTxChannels(ITxChannel[] txChannels);	
}
