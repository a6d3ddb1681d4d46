/*
 * Shows lock-pin labels in a five-row, two-column grid and, as soon as a client is supplied, asks
 * that client to lock a fixed address.
 */
package com.quavetor.gui.debug;

import com.quavetor.dante.IMillauLockClient;
import com.quavetor.net.IpAddress;

import java.awt.GridLayout;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class MillauLockClientDebugPane extends JComponent {

	private static final long serialVersionUID = 1L;

	private IMillauLockClient mClient;
	private JLabel mPin = new JLabel();
	private JLabel mPinV = new JLabel();
	
	public MillauLockClientDebugPane() {
		setLayout(new GridLayout(5,2));
		
		add(new JLabel("Lock Pin: "));
		add(mPin);
		add(new JLabel("Lock Pin Confirm: "));
		add(mPinV);
	}
	
	/**
	 * Stores the client, then calls setLock on it right away with a fixed address, identical pin
	 * and confirm strings and true. A ParseException from IpAddress.parse reaches the caller, and
	 * the label changes only after setLock returns.
	 */
	public void setClient(IMillauLockClient client) throws ParseException {
		mClient = client;
		System.out.println("Locking device");
		mClient.setLock(IpAddress.parse("10.12.0.73"),"4321","4321", true);
		mPin.setText("Locking device");
	}
}
