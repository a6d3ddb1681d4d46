/*
 * Keeps a routing comms reference and shows only whether one is set, by enabling or disabling the
 * routers label.
 */
package com.quavetor.gui.debug;

import com.quavetor.router.IRoutingComms;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class RoutingCommsDebugPane 
	extends
		JComponent
{
	private static final long serialVersionUID = 1L;
	private IRoutingComms mComms;
	private JLabel mRouters;
	
	public RoutingCommsDebugPane() {
		setLayout(new GridLayout(1, 2));
		
		add(new JLabel("Routers: "));
		mRouters = new JLabel();
		add(mRouters);
	}

	public void setComms(IRoutingComms comms) {
		mComms = comms;
		
		updateRouters();
	}

	/**
	 * The label is enabled exactly when comms is non-null; its text is never set here.
	 */
	protected void updateRouters() {
		if (mComms != null) {
			mRouters.setEnabled(true);
		} else {
			mRouters.setEnabled(false);
		}
	}
}
