/*
 * Shows flow connections as a five-column table that reads every cell directly from the observed
 * connections collection. setFlowConnections stores the collection and registers the pane as its
 * observer; each notification then calls update, which fires a full table data change so the
 * JTable re-reads row count and cells. Until a collection is set, the table has no rows.
 */
package com.quavetor.gui.debug;

import com.quavetor.dante.DanteUtils;
import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.router.IFlowConnection;
import com.quavetor.router.IFlowConnections;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class FlowConnectionsDebugPane extends JComponent implements IObserver {

	/**
	 * Inner, non-static class, so it reads the enclosing pane's mFlowConnections on every call.
	 */
	private class FlowConnectionsTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		@Override
		public String getColumnName(int i) {
			switch (i) {
			case 0:
				return "MediaType";
			case 1:
				return "TX";
			case 2:
				return "RX";
			case 3:
				return "Multicast";
			case 4:
				return "Bandwidth";
			}
			return null;
		}

		@Override
		public int getColumnCount() {
			return 5; // mediaType, tx, rx, multicast, bandwidth
		}

		@Override
		public int getRowCount() {
			// Before setFlowConnections is called, the table shows zero rows.
			if (mFlowConnections == null) {
				return 0;
			}
			return mFlowConnections.numFlowConnections();
		}

		@Override
		public Object getValueAt(int row, int col) {
			if (mFlowConnections == null) {
				return null;
			}

			IFlowConnection flowConnection = mFlowConnections.flowConnectionAtIndex(row);

			// Media type, multicast and bandwidth are all taken from the tx side of the
			// connection.
			ITxFlow txFlow = flowConnection.getTxFlow();
			IRxFlow rxFlow = flowConnection.getRxFlow();

			switch (col) {
			case 0: // mediaType
				return IDanteMediaConstants.DANTE_MEDIA_NAMES[txFlow.getMediaType()];
			case 1: // tx
				// Flow id 3 on device "dev1" shows as "3@dev1"; the rx column uses the same
				// format.
				return txFlow.getId() + "@" + txFlow.getDeviceName();
			case 2: // rx
				return rxFlow.getId() + "@" + rxFlow.getDeviceName();
			case 3: // multicast
				return txFlow.isMulticast() ? "yes" : "no";
			case 4: // bandwidth
				return DanteUtils.flowBandwidthBitsPerSecond(txFlow);
			}

			return null;
		}

	}

	private static final long serialVersionUID = 1L;

	private IFlowConnections mFlowConnections;

	private FlowConnectionsTableModel mTableModel = new FlowConnectionsTableModel();

	public FlowConnectionsDebugPane() {
		JTable table = new JTable(mTableModel);
		// Columns are built from getColumnCount and getColumnName when the model reports a
		// structure change.
		table.setAutoCreateColumnsFromModel(true);

		setLayout(new BorderLayout(1, 1));

		JScrollPane scrollPane = new JScrollPane(table);
		add(scrollPane, BorderLayout.CENTER);
	}

	public void setFlowConnections(IFlowConnections flowConnections) {
		mFlowConnections = flowConnections;
		// The argument must be non-null, since the pane registers itself on it straight away.
		mFlowConnections.addObserver(this);
	}

	@Override
	public void update(IObservable observed, Object arg) {
		// A full data change makes the table re-read its row count as well as every cell, so added
		// or removed connections appear.
		mTableModel.fireTableDataChanged();
	}

}
