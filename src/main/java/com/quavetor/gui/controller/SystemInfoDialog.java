package com.quavetor.gui.controller;

import com.quavetor.controller.IControllerModel;
import com.quavetor.gui.util.OptionsDialog;
import com.quavetor.gui.util.ScreenUtils;
import com.quavetor.net.INetworkInterfaceManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * Displays information (interfaces, network settings) about the platform that is running the controller.
 */
public class SystemInfoDialog extends OptionsDialog
{
	private static final long serialVersionUID = 1L;
	private SystemInfoPane mPane;

	/** Creates a new System Info dialog.
	 * @param parent the parent frame for the dialog */
	public SystemInfoDialog(JFrame parent, IControllerModel model, INetworkInterfaceManager networkInterfaceManager)
	{
		super(parent);

		OptionsDialog.ButtonInfo buttons[] = { new OptionsDialog.ButtonInfo("Ok", null) };
		init(true, "System Information", buttons);

		mPane = new SystemInfoPane(networkInterfaceManager);
		// getCmmClients() must be non-null. Either client it returns may be null, which the pane
		// shows as no client.
		mPane.setLocalCmmClient(model.getCmmClients().getLocalClient());
		mPane.setGlobalCmmClient(model.getCmmClients().getGlobalClient());

		getContentPane().add(mPane, BorderLayout.CENTER);

		pack();
		ScreenUtils.centerOnParent(this, parent);

		// With modal set, setVisible(true) blocks until the dialog is hidden, so the constructor
		// returns only after the user closes it.
		setModal(true);
		setVisible(true);

		// The dialog is closed; detach the pane from the clients.
		mPane.setLocalCmmClient(null);
		mPane.setGlobalCmmClient(null);
	}

	@Override
	public void actionPerformed(ActionEvent ae)
	{
		super.actionPerformed(ae);
		// Any button hides the dialog, which releases the blocked setVisible call in the
		// constructor.
		setVisible(false);
	}
}
