/*
 * Shows a discoverer table model in a scrolling JTable, with two buttons that ask the discoverer
 * to reconfirm advertisements. setDiscoverer hands the discoverer to the model, which fills the
 * rows. The buttons read rows back from the model and pass them to the discoverer kept here.
 */
package com.quavetor.gui.dnssd;

import com.quavetor.dante.IAdvertisement;
import com.quavetor.dante.IDiscoverer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class AdvertisementsTable extends JComponent implements ActionListener
{
	private static final long serialVersionUID = 1L;

	IDiscoverer mDiscoverer;

	AbstractDiscovererTableModel mTableModel;
	JScrollPane mScrollPane;
	JTable mTable;
	JButton mReconfirmOneButton, mReconfirmAllButton;

	public AdvertisementsTable(AbstractDiscovererTableModel tableModel)
	{
		mTableModel = tableModel;
		mTable = new JTable(mTableModel);
		// Columns are rebuilt each time the model fires a structure change, such as after a reset.
		mTable.setAutoCreateColumnsFromModel(true);
		mReconfirmOneButton = new JButton("Reconfirm One");
		mReconfirmOneButton.addActionListener(this);
		mReconfirmAllButton = new JButton("Reconfirm All");
		mReconfirmAllButton.addActionListener(this);

		mScrollPane = new JScrollPane(mTable);

		setLayout(new BorderLayout(1, 1));
		add(mScrollPane, BorderLayout.CENTER);
		JPanel south = new JPanel(new FlowLayout());
		south.add(mReconfirmOneButton);
		south.add(mReconfirmAllButton);
		add(south, BorderLayout.SOUTH);
	}

	public void setDiscoverer(IDiscoverer discoverer)
	{
		if (mDiscoverer != null)
		{
			// Unhooks the model from the previous discoverer before the new one is attached.
			mTableModel.setDiscoverer(null);
		}
		mDiscoverer = discoverer;
		if (mDiscoverer != null)
		{
			mTableModel.setDiscoverer(mDiscoverer);
		}
	}

	private void reconfirm(IAdvertisement advertisement)
	{
		System.err.println("reconfirming " + advertisement);
		mDiscoverer.reconfirm(advertisement);
	}

	public void actionPerformed(ActionEvent ae)
	{
		// An empty table stops both buttons before they do anything.
		if (mTableModel.getRowCount() == 0)
		{
			System.err.println("Nothing to reconfirm!");
			return;
		}

		if (ae.getSource() == mReconfirmOneButton)
		{
			// Always the first row, index 0, not the row selected in the table.
			IAdvertisement advertisement = mTableModel.getAdvertisement(0);
			reconfirm(advertisement);
		}
		else if (ae.getSource() == mReconfirmAllButton)
		{
			// The array is a separate copy, so model changes made while reconfirming do not
			// disturb this loop.
			IAdvertisement[] advertisements = mTableModel.getAdvertisements();
			for (int i = 0; i < advertisements.length; i++)
			{
				reconfirm(advertisements[i]);
			}
		}
	}
}
