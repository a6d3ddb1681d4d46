/*
 * Shows a fixed, read-only line giving the IPv4 multicast address range, with a localised label in
 * front of it; nothing in the pane is editable or depends on a device.
 */
package com.quavetor.gui.router;

import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.util.ResourceBundleUtils;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class St2110MulticastAddressPane extends JComponent implements ILocalisable {

	private static final long		serialVersionUID = 1L;
	
	private JLabel					mManualAddrRangeLabel;
	private JLabel 					mAddrRangeValue;
	private GroupLayout 			mLayout;
	
	public St2110MulticastAddressPane() {
		super();
		
		mManualAddrRangeLabel = new JLabel();
		// Right alignment keeps the label text against the value that follows it.
		mManualAddrRangeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
		mAddrRangeValue = new JLabel();
		
		mLayout = new GroupLayout(this);
		mLayout.setAutoCreateGaps(true);
		mLayout.setAutoCreateContainerGaps(true);
		
		setLayout(mLayout);
		
		// Growable zero gaps at both ends centre the label and value, a related-component gap
		// separates them, and the value is held at its preferred width.
		mLayout.setHorizontalGroup(mLayout.createSequentialGroup()
				.addGap(0, 0, Short.MAX_VALUE)
				.addComponent(mManualAddrRangeLabel)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(mAddrRangeValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addGap(0, 0, Short.MAX_VALUE));

			mLayout.setVerticalGroup(mLayout.createSequentialGroup()
				.addGroup(mLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(mManualAddrRangeLabel)
						.addComponent(mAddrRangeValue)));
		
		// The range text is set once here; localise replaces only the label text and leaves this
		// value unchanged.
		mAddrRangeValue.setText("<HTML>224.0.0.0 - 239.255.255.255</HTML>");
	}

	@Override
	public void localise(ResourceBundle bundle) {

		mManualAddrRangeLabel.setText(ResourceBundleUtils.getString(bundle, "device.main.st2110MulticastAddress.pane.addressRange.label.title") + ": "); //$NON-NLS-1$
	}
}
