/*
 * Shows tx flows above rx flows in two tables, each backed by its own generic table model that
 * observes one observable list and refreshes itself when that list changes. The rx model is built
 * with showTxCols false, so it shows only the first three columns: device, media and id.
 * setFlowLists hands each model its list; the model moves its observer from the old list to the
 * new one and refreshes.
 */
package com.quavetor.gui.debug;

import com.quavetor.dante.DanteUtils;
import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.router.model.IFlow;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObservableList;
import com.quavetor.util.IObserver;

import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;

public class FlowListDebugPane extends JComponent implements IObserver {

	private class FlowListTableModel<E extends IFlow> extends AbstractTableModel {

		/**
		 * Columns are ordered so the tx-only columns, multicast and bandwidth, come last, letting
		 * getColumnCount drop them for rx by returning 3.
		 */
		private static final int COL_DEVICE = 0;
		private static final int COL_MEDIA = 1;
		private static final int COL_ID = 2;
		private static final int COL_MULTICAST = 3;
		private static final int COL_BANDWIDTH = 4;

		private static final long serialVersionUID = 1L;

		private boolean mShowTxCols;

		private IObservableList<E> mFlows;

		/**
		 * One observer instance per model, so setFlowList can remove the same object from the old
		 * list and each change refreshes only this model's table.
		 */
		private IObserver mObserver = new IObserver() {
			@Override
			public void update(IObservable observed, Object arg) {
				fireTableDataChanged();
			}
		};

		public FlowListTableModel(boolean showTxCols) {
			mShowTxCols = showTxCols;
		}

		@Override
		public String getColumnName(int i) {
			switch (i) {
			case COL_DEVICE:
				return "Device";
			case COL_MEDIA:
				return "Media";
			case COL_ID:
				return "Id";
			case COL_MULTICAST:
				return "Multicast";
			case COL_BANDWIDTH:
				return "Bandwidth";
			}
			return null;
		}

		@Override
		public int getColumnCount() {
			// The tx table gets all 5 columns; the rx table gets 3, so indexes 3 and 4 are never
			// requested for it.
			return mShowTxCols ? 5 : 3; // device, media, id, multicast, bandwidth
		}

		@Override
		public int getRowCount() {
			return mFlows != null ? mFlows.size() : 0;
		}

		@Override
		public Object getValueAt(int row, int col) {
			if (mFlows == null) {
				return null;
			}

			IFlow flow = mFlows.get(row);

			switch (col) {
			case COL_DEVICE:
				return flow.getDeviceName();
			case COL_MEDIA:
				return IDanteMediaConstants.DANTE_MEDIA_NAMES[flow.getMediaType()];
			case COL_ID:
				return flow.getId();
			case COL_MULTICAST:
				// Non-tx flows show "no"; isMulticast is read only from tx flows.
				ITxFlow txFlow = flow instanceof ITxFlow ? (ITxFlow) flow : null;
				boolean isMulticast = txFlow != null ? txFlow.isMulticast() : false;
				return isMulticast ? "yes" : "no";
			case COL_BANDWIDTH:
				txFlow = flow instanceof ITxFlow ? (ITxFlow) flow : null;
				// For non-tx flows null is passed, but the rx table never requests this column
				// because its model reports three columns.
				return DanteUtils.flowBandwidthBitsPerSecond(txFlow);
			}

			return null;
		}

		public void setFlowList(IObservableList<E> flows) {
			// Detaching first stops a replaced list from refreshing this model.
			if (mFlows != null) {
				mFlows.removeObserver(mObserver);
			}

			mFlows = flows;

			if (mFlows != null) {
				mFlows.addObserver(mObserver);
			}

			// Fired even when the new list is null, so the table clears to zero rows.
			fireTableDataChanged();
		}
	}

	private static final long serialVersionUID = 1L;

	private FlowListTableModel<ITxFlow> mTxTableModel = new FlowListTableModel<>(true);
	private FlowListTableModel<IRxFlow> mRxTableModel = new FlowListTableModel<>(false);

	public FlowListDebugPane() {
		JTable txTable = new JTable(mTxTableModel);
		txTable.setAutoCreateColumnsFromModel(true);

		JTable rxTable = new JTable(mRxTableModel);
		rxTable.setAutoCreateColumnsFromModel(true);

		// Two equal-height rows; the tx pane is added first, so it sits on top.
		setLayout(new GridLayout(2, 1));

		JScrollPane txScrollPane = new JScrollPane(txTable);
		txScrollPane.setBorder(new TitledBorder(new LineBorder(Color.BLACK), "Tx Flows"));

		JScrollPane rxScrollPane = new JScrollPane(rxTable);
		rxScrollPane.setBorder(new TitledBorder(new LineBorder(Color.BLACK), "Rx Flows"));

		add(txScrollPane);
		add(rxScrollPane);
	}

	public void setFlowLists(IObservableList<ITxFlow> txFlows, IObservableList<IRxFlow> rxFlows) {
		mTxTableModel.setFlowList(txFlows);
		mRxTableModel.setFlowList(rxFlows);
	}

	@Override
	public void update(IObservable observed, Object arg) {
		// Re-reads only the tx table; each table model also refreshes itself through its own list
		// observer.
		mTxTableModel.fireTableDataChanged();
	}

}
