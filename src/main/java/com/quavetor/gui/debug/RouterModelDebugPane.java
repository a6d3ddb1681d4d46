/*
 * Shows a router model's audio capabilities and per-component details as HTML labels, rebuilding
 * them when the observed model reports an update. setModel swaps the observed model and refreshes
 * capabilities, while update dispatches on the update's type to refresh the capabilities, one
 * component or all seven. All audio figures are read from media model 3.
 */
package com.quavetor.gui.debug;

import com.quavetor.dante.IFeatureModel;
import com.quavetor.router.IRouterConstants;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IProperty;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

public class RouterModelDebugPane 
	extends
		JComponent
	implements
		IObserver
{
	private static final long serialVersionUID = 1L;
	private IRouterModel mRouter;
	private JLabel mCapabilities;
	// one label per router model component
	private JLabel[] mComponents = new JLabel[7];
	
	public RouterModelDebugPane() {
		// One caption/value row for capabilities plus one row for each of the seven components.
		setLayout(new GridLayout(7 + 1, 2));
		mCapabilities = new JLabel();
		add(new JLabel("Capabilities: "));
		add(mCapabilities);
		
		for (int i=0; i < 7; i++) {
			mComponents[i] = new JLabel();
			add(new JLabel(IRouterConstants.COMPONENT_NAMES[i] + ": "));
			add(new JScrollPane(mComponents[i]));
		}
	}

	/**
	 * Unregisters from the old model first, so a replaced model no longer drives this pane; with
	 * null the capabilities label is disabled and keeps its old text.
	 */
	public void setModel(IRouterModel router) {
		if (mRouter != null) {
			mRouter.removeObserver(this);			
		}
		
		mRouter = router;
		
		if (mRouter != null) {
			mRouter.addObserver(this);
		}
		
		updateCapabilities();
	}
	
	private void updateCapabilities() {
		mCapabilities.setEnabled(mRouter != null);
		if (mRouter != null) {
			// media type 3 is audio
			IRouterMediaModel audioModel = mRouter.getMediaModel(3);
			mCapabilities.setText(
				"<HTML>Num Tx Channels: " + audioModel.numTxChannels() +
				"<BR>Num Rx Channels: " + audioModel.numRxChannels() +
				"<BR>Max Tx Flows: " + audioModel.maxTxFlows() +
				"<BR>Max Tx Flow slots: " + audioModel.maxTxFlowSlots() +
				"<BR>Max Rx Flows: " + audioModel.maxRxFlows() +
				"<BR>Max Rx Flow slots: " + audioModel.maxRxFlowSlots() +
				"</HTML>"
			);
			
		}
	}
	
	/**
	 * Builds an HTML list for one component index: 0, 1, 3, 4 and 5 add content, while 2, 6 and
	 * others reach default and leave bare HTML tags. It reads mRouter without a null check, so a
	 * model must be set, and the index must lie in 0 to 6 to address mComponents.
	 */
	private void updateComponent(int component) {
		IRouterMediaModel audioModel = mRouter.getMediaModel(3);
		String str = "<HTML>";
		
		switch (component) {
		case 0: // tx channels
			IChannelList<ITxChannel> txChannels = audioModel.getTxChannels();
			for (int i = 0; i < txChannels.size(); i++) {
				// Each channel line is its index and then the quoted name, or a dash for an empty
				// slot; for example, an empty index 2 gives "2: -<BR>".
				str += i + ": ";
				ITxChannel tx = txChannels.get(i);
				if (tx != null) {
					str += "\"" + tx.getName() + "\"";
				} else {
					str += "-";
				}
				
				str += "<BR>";
			}
			break;
			
		case 1: // rx channels
			IChannelList<IRxChannel> rxChannels = audioModel.getRxChannels();
			for (int i = 0; i < rxChannels.size(); i++) {
				str += i + ": ";
				IRxChannel rx = rxChannels.get(i);
				if (rx != null) {
					str += "\"" + rx.getName() + "\"";
				} else {
					str += "-";
				}
				str += "<BR>";
			}
			break;
		case 3: // tx flows
			// Flow lines show only each active flow's slot count, one per line, with no index.
			for (int i=0; i < audioModel.numActiveTxFlows(); i++) {
				ITxFlow tx = audioModel.activeTxFlowAtIndex(i);
				str += tx.numSlots() + "<BR>";
			}
			break;
		case 4: // rx flows
			for (int i=0; i < audioModel.numActiveRxFlows(); i++) {
				IRxFlow rx = audioModel.activeRxFlowAtIndex(i);
				str += rx.numSlots() + "<BR>";
			}
			break;
		case 5: // properties
			List<? extends IProperty> properties = mRouter.getProperties();
			for (int i = 0; i < properties.size(); i++) {
				IProperty p = properties.get(i);
				if (p != null) {
					str += p.toString() + "<BR>";
				} else {
					str += "???<BR>";
				}
			}
			break;
		default:
			break;
		}
		
		str += "</HTML>";
		mComponents[component].setText(str);
	}
	
	private void updateStale(int component) {
		updateComponent(component);
	}
	
	@Override
	public void update(IObservable o, Object arg) {
		IFeatureModel.IUpdate update = (IFeatureModel.IUpdate) arg;
		
		String type = update.getType();
		int component = update.getComponent();
		
		// Types are compared by reference with ==, so a branch matches only when getType returns
		// the same String instance as the literal.
		if (type == "capabilities") {
			updateCapabilities();
		} else if (type == "stale") {
			// A negative component on a stale update means all seven components are rebuilt.
			if (component >= 0) {
				updateStale(component);			
			} else {
				for (int i=0; i < 7; i++) {
					updateStale(i);
				}
			}
		} else if (type == "component") {
			// The component index comes straight from the update and is not range-checked here.
			updateComponent(component);
		}
	}
}
