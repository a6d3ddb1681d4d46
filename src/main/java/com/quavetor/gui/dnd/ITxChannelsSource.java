/*
 * Lets a component offer its selected items, each mapped to an ITxChannel.
 */
package com.quavetor.gui.dnd;

import com.quavetor.router.model.ITxChannel;

public interface ITxChannelsSource {
	
	public Object[] getSelectedItems();
	
	public ITxChannel getTxChannel(Object listItem);	

}
