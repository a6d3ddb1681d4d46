/*
 * Nested interfaces through which preset code reaches live items. A source lists device sources by
 * index or by name. Each device source lists receive and transmit channel sources and a flows
 * source, and each transmit channel source lists label sources. The innermost interfaces hand back
 * router-model objects.
 */
package com.quavetor.presets;

import com.quavetor.dante.IDevice;
import com.quavetor.router.IRouterModel;

public interface IPresetSource {
	public IDeviceSource deviceSourceWithName(String deviceName);

	public int numDeviceSources();

	public IDeviceSource deviceSourceAtIndex(int i);

	public interface ITxChannelSource {
		public IRouterModel.ITxChannel getTxChannel();

		/**
		 * The count and the indexed lookup take the same flag, so a loop should pass one value to
		 * both.
		 */
		public int numLabelSources(boolean matchName);

		public ITxLabelSource labelSourceAtIndex(boolean matchName, int i);

		public ITxLabelSource labelSourceWithName(boolean matchName, String name);
	}

	public interface IRxChannelSource {
		public IRouterModel.IRxChannel getRxChannel();
	}

	public interface IDeviceSource {
		public IDevice getDevice();

		public int numRxChannelSources(boolean matchId);

		public IRxChannelSource rxChannelSourceAtIndex(boolean matchId, int index);

		public IRxChannelSource rxChannelSourceWithId(boolean matchId, int id);

		public int numTxChannelSources(boolean matchId);

		public ITxChannelSource txChannelSourceAtIndex(boolean matchId, int index);

		public ITxChannelSource txChannelSourceWithId(boolean matchId, int id);

		public ITxFlowsSource getTxFlowsSource();
	}

	public interface ITxLabelSource {
		public IRouterModel.ITxLabel getLabel();
	}

	public interface ITxFlowsSource {
		public int numTxFlows();

		public IRouterModel.ITxFlow txFlowAtIndex(int i);
	}
}
