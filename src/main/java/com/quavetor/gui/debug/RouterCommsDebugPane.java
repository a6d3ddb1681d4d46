/*
 * Shows the current comms state of one router comms object in a label, observing that object so
 * the label refreshes whenever it notifies.
 */
package com.quavetor.gui.debug;

import com.quavetor.router.IRouterConstants;
import com.quavetor.router.comms.IRouterComms;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class RouterCommsDebugPane 
	extends
		JComponent
	implements
		IObserver,
		IRouterConstants
{
	private static final long serialVersionUID = 1L;
	private IRouterComms mComms;
	private JLabel mState;
	
	public RouterCommsDebugPane() {
		setLayout(new GridLayout(1, 2));
		
		add(new JLabel("State: "));
		mState = new JLabel();
		add(mState);
	}

	/**
	 * Detaches from the previous comms before attaching the new one, so only one source drives the
	 * label; passing null just detaches and greys the label out.
	 */
	public void setComms(IRouterComms comms) {
		if (mComms != null) {
			mComms.removeObserver(this);
		}
		
		mComms = comms;
		
		if (mComms != null) {
			mComms.addObserver(this);
		}
		
		updateState();
	}

	/**
	 * The state value indexes COMMS_STATE_NAMES directly, so it must stay within that array; with
	 * no comms the label is disabled but keeps its last text.
	 */
	protected void updateState() {
		mState.setEnabled(mComms != null);
		if (mComms != null) {
			mState.setText(COMMS_STATE_NAMES[mComms.getCommsState()]);
		}
	}

	@Override
	public void update(IObservable o, Object arg) {
		updateState();
	}
}
