/*
 * Small dialog that shows a reconnecting message beside a spinner, with one button whose work is
 * supplied later through setDisconnectAction. The texts start in English and are replaced by
 * localise.
 */
package com.quavetor.gui.controller;

import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.IconImageDialog;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ReconnectionDialog extends IconImageDialog implements ILocalisable {

	private static final long serialVersionUID = 1L;

	private JLabel mStatusLabel;
	private JLabel mSpinnerLabel;

	/**
	 * The action looks up mDisconnectActionImpl at click time, not at creation, so a consumer set
	 * after construction is still used. It must be set before the button is pressed.
	 */
	private Action mDisconnectAction = new AbstractAction() {
		private static final long serialVersionUID = 0L;
		public void actionPerformed(ActionEvent e) {
			mDisconnectActionImpl.accept(e);
		}
	};
	private ResourceBundle mBundle;
	private Consumer<ActionEvent> mDisconnectActionImpl;

	public ReconnectionDialog(JFrame a_Owner, ImageLibrary imageLibrary) {
		super(a_Owner);
		mSpinnerLabel = new JLabel();
		mStatusLabel = new JLabel("Attempting to reconnect", SwingConstants.CENTER);
		mSpinnerLabel.setIcon( ImageLibrary.getSafeThemedIcon( imageLibrary.getImage("SPINNER") ));
		initComponents();
	}

	private void initComponents() {
		JButton disconnectButton = new JButton(mDisconnectAction);

		JPanel contentPane = new JPanel();
		setContentPane(contentPane);
		contentPane.setBorder(BorderFactory.createRaisedSoftBevelBorder());
		// The horizontal group centres the label-and-spinner row over the button, and the vertical
		// group places that row above it.
		GroupLayout layout = new GroupLayout(contentPane);
		contentPane.setLayout(layout);

		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		// Horizontal Layout
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.CENTER)
			.addGroup(layout.createSequentialGroup()
				.addComponent(mStatusLabel)
				.addComponent(mSpinnerLabel))
			.addComponent(disconnectButton));

		// Vertical Layout
		layout.setVerticalGroup(
			layout.createSequentialGroup()
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
				.addComponent(mStatusLabel)
				.addComponent(mSpinnerLabel))
			.addComponent(disconnectButton));

	}

	public void setDisconnectAction(Consumer<ActionEvent> e) {
		mDisconnectActionImpl = e;
	}

	@Override
	public void localise(ResourceBundle bundle) {
		// Nothing is done when the same bundle object is passed again. A different bundle updates
		// the title, the button name and the status text.
		if(mBundle != bundle) {
			mBundle = bundle;
			setTitle(ResourceBundleUtils.getString(mBundle, "domainHandler.title"));	
			mDisconnectAction.putValue(Action.NAME, ResourceBundleUtils.getString(mBundle, "reconnectDialog.cancel.text"));
			mStatusLabel.setText(ResourceBundleUtils.getString(mBundle, "reconnectDialog.text"));
		}
	}
}
