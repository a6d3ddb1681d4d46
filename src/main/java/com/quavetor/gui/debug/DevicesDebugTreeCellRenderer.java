/*
 * Converts each node object of the device debug tree into a display string, then hands it to the
 * default Swing tree renderer, so a node's label depends on its runtime type. Type checks run in
 * order and the first match wins, so an object implementing several of these interfaces gets the
 * label of the earliest matching check. Values matching no check pass through unchanged and are
 * shown by their own toString.
 */
package com.quavetor.gui.debug;

import com.quavetor.client.IAsyncComms;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.router.IRouterStats;
import com.quavetor.router.comms.IRouterComms;
import com.quavetor.router.model.IComponent;
import com.quavetor.router.model.IElement;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class DevicesDebugTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree,
			Object value,
			boolean selected,
			boolean expanded,
			boolean leaf,
			int row,
			boolean hasFocus) {

		// Reassigning the value parameter lets the single call to the default renderer at the end
		// draw the substituted label; selection, focus and icon handling stay those of the default
		// renderer.
		if (value instanceof IDevices) {
			value = "Devices";
		} else if (value instanceof IDevice) {
			value = ((IDevice) value).getName();
		} else if (value instanceof IRouterModel) {
			IRouterModel routerModel = (IRouterModel) value;
			// Integer.toHexString gives lowercase digits without leading zeros and two's
			// complement for negatives, so 255 shows as "0xff" and -1 as "0xffffffff".
			value = "Router availableRxFlowErrorFlags=" + "0x" + Integer.toHexString(routerModel.availableRxFlowErrorFlags())
					+ " availableRxFlowErrorFields=" + "0x" + Integer.toHexString(routerModel.availableRxFlowErrorFields());
		} else if (value instanceof IRouterMediaModel) {
			IRouterMediaModel mediaModel = (IRouterMediaModel) value;
			// The media type is used directly as an index into DANTE_MEDIA_NAMES, so it must lie
			// within that array's bounds.
			value = IDanteMediaConstants.DANTE_MEDIA_NAMES[mediaModel.getMediaType()] + " Media";
		} else if (value instanceof IRouterStats) {
			IRouterStats routerStats = (IRouterStats) value;
			// stat 0 is the rx flow max latency, stat 1 the rx flow late packets
			IFeatureStats.ILongArrayStat maxLatencyMicroseconds = (IFeatureStats.ILongArrayStat) routerStats.statAtIndex(0);
			IFeatureStats.ILongArrayStat latePackets = (IFeatureStats.ILongArrayStat) routerStats.statAtIndex(1);
			// Values are listed in array order, so two rx flows with latencies 120 and 95 give
			// "RxFlowMaxLatency @<timestamp>: [120, 95]".
			value = "RxFlowMaxLatency @" + maxLatencyMicroseconds.getDeviceTimestamp() + ": " + Arrays.toString(maxLatencyMicroseconds.getValues())
					+ ", RxFlowLatePackets @" + latePackets.getDeviceTimestamp() + ": " + Arrays.toString(latePackets.getValues());
		} else if (value instanceof IRouterComms) {
			IRouterComms routerComms = (IRouterComms) value;
			IAsyncComms asyncComms = routerComms.getAsyncComms();
			// Requests show as active over maximum, for example "requests=3/8".
			value = "Comms state=" + routerComms.getCommsStateString()
					+ " requests=" + asyncComms.getActiveRequests() + "/" + asyncComms.getMaxRequests();
		} else if (value instanceof IComponent) {
			IComponent component = (IComponent) value;
			value = component.getName();
		} else if (value instanceof IElement) {
			IElement element = (IElement) value;
			value = element.toString();
		} else if (value instanceof IConmonModel) {
			value = "Conmon";
		} else if (value instanceof IConmonModel.IComponent) {
			IConmonModel.IComponent component = (IConmonModel.IComponent) value;
			value = component.toString();
		} else if (value instanceof long[]) {
			// Without this, a long[] leaf would display as a type-and-hash string; with it, it
			// shows its elements, such as "[1, 2]".
			value = Arrays.toString((long[]) value);
		}
		return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
	}

}
