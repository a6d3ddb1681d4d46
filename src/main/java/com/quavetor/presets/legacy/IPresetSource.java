/*
 * Declares read access to the devices a preset can draw on. Each device exposes receive and
 * transmit channel sources, found either by position or by numeric id, and the localSide flag
 * picks which of two channel sets a lookup searches.
 */
package com.quavetor.presets.legacy;

import com.quavetor.dante.IDevice;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.router.model.ITxFlow;

public interface IPresetSource {


	int numDeviceSources();
	IPresetSource.IDeviceSource deviceSourceAtIndex(int index);
	IPresetSource.IDeviceSource deviceSourceWithName(String deviceName);

	public interface IDeviceSource {
		IDevice getDevice();
		
		int numRxChannelSources(boolean localSide);
		IRxChannelSource rxChannelSourceAtIndex(boolean localSide, int index);
		IRxChannelSource rxChannelSourceWithId(boolean localSide, int id);

		int numTxChannelSources(boolean localSide);
		ITxChannelSource txChannelSourceAtIndex(boolean localSide, int index);
		ITxChannelSource txChannelSourceWithId(boolean localSide, int id);
	}
	
	public interface IRxChannelSource {
		IRxChannel getRxChannel();
	}

	public interface ITxChannelSource {
		ITxChannel getTxChannel();
	}

    /**
     * Transmit flows can be reached only by index, with no lookup by id or by name.
     */
    public interface ITxFlowsSource {
        int numTxFlows ();
        ITxFlow txFlowAtIndex (int i);
    }

}
