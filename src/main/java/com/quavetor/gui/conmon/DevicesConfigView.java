/*
 * Shows a table of devices with their name, model, product and Dante versions, device lock state,
 * and the address and link speed of interface indices 0 and 1. The table model requests feature
 * model 1 with three components, and the static getters read the versions, manufacturer versions
 * and interfaces components from each row's conmon data, falling back to the device's inferred
 * info for model name and address. CellEditorRenderer builds each device cell: most columns become
 * HTML text in a shared label, while selectable lock cells become a checkbox. Toggling that
 * checkbox ends the edit, and ConfigTableModel.setValueAt answers by opening the controller's lock
 * dialog rather than storing the value. ColumnComparator sorts with the same getters, and
 * cellClicked sends each column to the matching device component view.
 */
package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IInferredInfo;
import com.quavetor.gui.dante.DanteFieldRenderer;
import com.quavetor.gui.dante.DeviceNameRenderer;
import com.quavetor.gui.dante.DevicesTableModel;
import com.quavetor.gui.dante.DevicesTableModel.DeviceRow;
import com.quavetor.gui.dante.DevicesTableModel.Row;
import com.quavetor.gui.dante.DevicesTableModel.SubnetRow;
import com.quavetor.gui.dante.DevicesTableModelCellRenderer;
import com.quavetor.gui.dante.DevicesTablePane;
import com.quavetor.gui.dante.ISwingDevicesController;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.TableUtils;
import com.quavetor.health.IIssues;
import com.quavetor.net.IpAddress;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.Version;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.EventObject;
import java.util.ResourceBundle;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DevicesConfigView extends DevicesTablePane implements IDanteConstants, IConmonConstants
{
	/**
	 * Column indices. Each must match the position of its header pair in COLUMN_NAMES_BASE and the
	 * case labels in the renderer, editor, comparator, cellToString and cellClicked.
	 */
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_MODEL = 1;
	public static final int COLUMN_VERSION = 2;
	public static final int COLUMN_DANTE_VERSION = 3;
	public static final int COLUMN_LOCK = 4;
	public static final int COLUMN_PRIMARY_ADDRESS = 5;
	public static final int COLUMN_PRIMARY_SPEED = 6;
	public static final int COLUMN_SECONDARY_ADDRESS = 7;
	public static final int COLUMN_SECONDARY_SPEED = 8;
	/**
	 * Equals the nine header pairs below and is passed to CellRenderer; keep it in step if a
	 * column is added.
	 */
	public static final int COLUMN_COUNT = 9;
	/**
	 * Each entry is a two-part header. localise passes this same array to localizeHeaders to
	 * replace the text with bundle strings.
	 */
	public static final String[][] COLUMN_NAMES_BASE = new String[][] {{"Device", "Name"}, {"Model", "Name"}, {"Product", "Version"}, {"Dante", "Version"},
		{"Device", "Lock"}, {"Primary", "Address"}, {"Primary", "Link Speed"}, {"Secondary", "Address"}, {"Secondary", "Link Speed"}};
	public static final String[] COLUMN_NAMES = TableUtils.createColumnNames(COLUMN_NAMES_BASE);
	/**
	 * Shared by the renderer, comparator and cellToString for not-available text, interface
	 * status, interface counts and link speeds.
	 */
	private DanteFieldRenderer mFieldRenderer;
	
	public DevicesConfigView(IDanteDomainHandler domain, ISchedulableTimers timers,
		ISwingDevicesController devicesController, IIssues issues)
	{
		super(domain);
		mFieldRenderer = new DanteFieldRenderer();
		
		this.setName("DeviceInfoPanel");
		mDevicesController = devicesController;
		mIssues = issues;
		
		// Feature model 1 with its versions (0), manufacturer versions (8) and interfaces (1) components
		boolean[] featureModelsNeeded = new boolean[4];
		// Only entry 1 is set, so the other feature models stay false and their component arrays
		// stay null.
		featureModelsNeeded[1] = true;
		boolean[][] featureModelComponentsNeeded = new boolean[4][];
		featureModelComponentsNeeded[1] = new boolean[21];
		featureModelComponentsNeeded[1][0] = true;
		featureModelComponentsNeeded[1][8] = true;
		featureModelComponentsNeeded[1][1] = true;
		
		mModel = new ConfigTableModel(timers, COLUMN_NAMES, COLUMN_NAMES.length);
		
		mModel.setFeatureModelsNeeded(featureModelsNeeded, featureModelComponentsNeeded);
		
		// Runs last, once the controller, issues, model and feature needs are all assigned.
		initialise();
		
	}
	
	/* (non-Javadoc)
	 * @see com.quavetor.gui.dante.DevicesTablePane#getCellRenderer()
	 */
	protected TableCellRenderer getCellRenderer()
	{
		// Each call builds a new CellEditorRenderer, and each one registers itself with
		// ThemeObserver in its constructor.
		return new CellEditorRenderer();
	}

	private static final long serialVersionUID = 1L;
	/**
	 * The three codes getLockConfig returns. The two selectable codes give an enabled checkbox
	 * ticked per DeviceUtils.isLocked; the other gives not-available text.
	 */
	private static final int LOCK_MODE_NOT_AVAILABLE = 1;
	private static final int LOCK_MODE_SELECTABLE_SELECTED = 2;
	private static final int LOCK_MODE_SELECTABLE_NOT_SELECTED = 3;
	private ISwingDevicesController mDevicesController;
	private IIssues mIssues;
	/**
	 * Localized lock text used only by cellToString; both stay null until localise has run.
	 */
	private String mLockModeTrue;
	private String mLockModeFalse;
	
	/**
	 * Serves as both renderer and editor. CellRenderer's getDeviceTableCellRendererComponent
	 * override calls back into this class for device rows, and the editor checkbox reports toggles
	 * through itemStateChanged.
	 */
	private class CellEditorRenderer extends AbstractCellEditor implements TableCellEditor, ItemListener, TableCellRenderer, ThemeDesignUpdater
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Separate boxes for painting and editing, so rendering other lock cells never changes the
		 * state of the box being edited.
		 */
		private JCheckBox mRenderCheckBox;
		private JCheckBox mEditorCheckBox;
		private CellRenderer mCellRenderer;

		public CellEditorRenderer()
		{
			mCellRenderer = new CellRenderer(this);
			// The checkboxes are standalone renderer and editor components outside the visible
			// tree, so they only pick up a look-and-feel change through updateThemeDesign.
			ThemeObserver.attach(this);
			
			mRenderCheckBox = new JCheckBox();
			mRenderCheckBox.setHorizontalAlignment(JCheckBox.CENTER);
			mRenderCheckBox.setOpaque(true);
			mRenderCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
			
			mEditorCheckBox = new JCheckBox();
			mEditorCheckBox.setHorizontalAlignment(JCheckBox.CENTER);
			// Only the editor box has a listener; every toggle ends the edit at once.
			mEditorCheckBox.addItemListener(this);
			mEditorCheckBox.setOpaque(true);
			mEditorCheckBox.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int col)
		{
			// Delegates to CellRenderer; for device rows its override calls back into
			// getDeviceTableCellRendererComponent below.
			return mCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
		}
		
		/**
		 * Fills html, and for the speed columns possibly tooltipBuffer, according to the column.
		 * Then it wraps html in a padded body and renders it through the shared label; a null html
		 * leaves the cell blank. Selectable lock cells return the render checkbox instead.
		 */
		public Component getDeviceTableCellRendererComponent(JTable table, DeviceRow _row, 
			boolean isSelected, boolean hasFocus, int row, int col)
		{
			StringBuffer tooltipBuffer = new StringBuffer();
			String html = null;
			int deviceType = _row.getDeviceType();
			
			mCellRenderer.getLabel().setHorizontalAlignment(JLabel.LEFT);
			// Colors are set on the checkbox on every call, so a returned checkbox matches the
			// row's selection and focus.
			mCellRenderer.setColors(table, mRenderCheckBox, isSelected, hasFocus);
			
			switch (col)
			{
			case COLUMN_NAME:
				html = DeviceNameRenderer.getName(_row.getDevice(), mIssues);
				break;
			case COLUMN_MODEL:
				html = getProductName(_row);
				break;
			case COLUMN_VERSION:
				// Device types 3 and 4 get not-available text here, as they do in the secondary
				// address and lock columns.
				if (deviceType != 3 && deviceType != 4)
				{
					// The manufacturer's friendly version string takes priority. Otherwise the
					// Version is printed with toString(3), and if neither exists the cell stays
					// blank.
					String versionString = getProductVersionFriendlyString(_row);
					if (versionString != null)
					{
						html = versionString;
					}
					else
					{
						Version pv = getProductVersion(_row);
						if (pv != null)
						{
							html = pv.toString(3);
						}
					}
				}
				else
				{
					html = mFieldRenderer.renderNotAvailable(isSelected);
				}
				break;
			case COLUMN_DANTE_VERSION:
				{
					// Only the software version is used, and a zero version counts as absent,
					// leaving the cell blank.
					Version pv = getDanteVersion(_row);
					if (pv != null)
					{
						html = pv.toString(3);
					}
				}
				break;
			case COLUMN_LOCK:
				{
					// Selectable states return the checkbox itself and skip the tooltip and HTML
					// wrapping below.
					switch (getLockConfig(_row))
					{
					case LOCK_MODE_NOT_AVAILABLE:
						html = mFieldRenderer.renderNotAvailable(isSelected);
						break;
					case LOCK_MODE_SELECTABLE_SELECTED:
						mRenderCheckBox.setSelected(true);
						mRenderCheckBox.setEnabled(true);
						return mRenderCheckBox;
					case LOCK_MODE_SELECTABLE_NOT_SELECTED:
						mRenderCheckBox.setSelected(false);
						mRenderCheckBox.setEnabled(true);
						return mRenderCheckBox;
					}
				}
				break;
			case COLUMN_PRIMARY_ADDRESS:
				{
					IpAddress address = getIpAddress(_row, 0);
					if (address != null)
					{
						html = address.toString();
					}
				}
				break;
			case COLUMN_PRIMARY_SPEED:
				html = mFieldRenderer.renderInterfaceStatus(_row, 0, tooltipBuffer, isSelected);
				break;
			case COLUMN_SECONDARY_ADDRESS:
				// Example: a row with two interfaces shows the address at index 1, blank if that
				// interface is down. A row with one interface shows not-available, and a count of
				// zero leaves html null and the cell blank.
				if (deviceType != 3 && deviceType != 4)
				{
					int index = 1;
					int numInterfaces = mFieldRenderer.numInterfaces(_row);
					if (numInterfaces > 0)
					{
						if (index >= numInterfaces)
						{
							html = mFieldRenderer.renderNotAvailable(isSelected);
						}
						else
						{
							IpAddress address = getIpAddress(_row, index);
							if (address != null)
							{
								html = address.toString();
							}
						}
					}
				}
				else
				{
					html = mFieldRenderer.renderNotAvailable(isSelected);
				}
				break;
			case COLUMN_SECONDARY_SPEED:
				html = mFieldRenderer.renderInterfaceStatus(_row, 1, tooltipBuffer, isSelected);
				break;
			}
			
			// The label is shared by every cell, so the tooltip must be cleared when this cell has
			// none, or the previous cell's tooltip would carry over.
			if (tooltipBuffer != null && tooltipBuffer.length() > 0)
			{
				mCellRenderer.getLabel().setToolTipText("<HTML>" + tooltipBuffer.toString() + "</HTML>");
			}
			else
			{
				mCellRenderer.getLabel().setToolTipText(null);
			}
			
			if (html != null)
			{
				// Padding sits inside the HTML body so the text does not touch the cell edges.
				return mCellRenderer.getTableCellRendererComponent(table, 
					"<HTML><body style='padding-left: 6px; padding-right: 6px'>" + html + "</body></HTML>", 
					isSelected, hasFocus, row, col);
			}
			else
			{
				return mCellRenderer.getTableCellRendererComponent(table, 
					"", 
					isSelected, hasFocus, row, col);
			}
		}
		
		public Component getTableCellEditorComponent(JTable table, Object value, 
                boolean isSelected, int row, int col)
		{
			// Only the lock cell of a device row with a selectable state yields an editor; every
			// other case returns null.
			if (value instanceof DeviceRow)
			{
				DeviceRow _row = (DeviceRow) value;
				mCellRenderer.setColors(table, mEditorCheckBox, isSelected, true);
				switch (col)
				{
				case COLUMN_LOCK:
					switch (getLockConfig(_row))
					{
					case LOCK_MODE_SELECTABLE_SELECTED:
						mEditorCheckBox.setSelected(true);
						mEditorCheckBox.setEnabled(true);
						return mEditorCheckBox;
					case LOCK_MODE_SELECTABLE_NOT_SELECTED:
						mEditorCheckBox.setSelected(false);
						mEditorCheckBox.setEnabled(true);
						return mEditorCheckBox;
					}
					break;
				}
			}
			return null;
		}
		
		/** 
		 * Returns the value contained in the editor.
		 * 
		 * @return the value contained in the editor
		 */
		public Object getCellEditorValue()
		{
			// After editing stops, JTable reads this Boolean and passes it to
			// ConfigTableModel.setValueAt, which opens the lock dialog instead of storing it.
			return mEditorCheckBox.isSelected() ? Boolean.TRUE : Boolean.FALSE;
		}
		
		/**
		 * Refuses editing while edits are suppressed, otherwise defers to the parent class.
		 * @see javax.swing.AbstractCellEditor#isCellEditable(java.util.EventObject)
		 */
		public boolean isCellEditable(EventObject anEvent)
		{
			// While edits are suppressed, no cell can start editing, whatever the event.
			if (mSuppressEdits)
			{
				return false;
			}
			return super.isCellEditable(anEvent);
		}

		/* (non-Javadoc)
		 * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
		 */
		public void itemStateChanged(ItemEvent e)
		{
			// Stops editing on every toggle, so a single click commits without leaving the cell.
			fireEditingStopped();
		}
		
		@Override
		public void updateThemeDesign()
		{
			SwingUtilities.updateComponentTreeUI(mRenderCheckBox);
			SwingUtilities.updateComponentTreeUI(mEditorCheckBox);
		}
	}
	
	/**
	 * Supplies the base label styling. It is constructed with the column count and COLUMN_NAME,
	 * and it forwards every device cell to the CellEditorRenderer that owns it.
	 */
	public class CellRenderer extends DevicesTableModelCellRenderer
	{
		private static final long serialVersionUID = 1L;
		CellEditorRenderer mCellEditorRenderer;

		public CellRenderer(CellEditorRenderer cellEditorRenderer)
		{
			super(COLUMN_COUNT, COLUMN_NAME);
			mCellEditorRenderer = cellEditorRenderer;
		}

		public Component getDeviceTableCellRendererComponent(JTable table, DeviceRow _row, 
			boolean isSelected, boolean hasFocus, int row, int col)
		{
			return mCellEditorRenderer.getDeviceTableCellRendererComponent(table, _row, isSelected, hasFocus, row, col);
		}
	}
	
	/**
	 * Table model whose only editable cells are the selectable lock cells; an edit there becomes a
	 * lock dialog request.
	 */
	class ConfigTableModel extends DevicesTableModel
	{
		private static final long serialVersionUID = 1L;

		public ConfigTableModel(ISchedulableTimers timers, String[] columnNames, int count)
		{
			super(timers, "DeviceConfigView", columnNames, count);
		}
		
		public boolean isCellEditable(int row, int col)
		{
			// A cell is editable exactly when getLockConfig returns a selectable state, the same
			// test the editor uses before returning its checkbox.
			Row _row = getRow(row);
			if (_row instanceof DeviceRow)
			{
				final DeviceRow deviceRow = (DeviceRow) _row;
				
				switch (col)
				{
				case COLUMN_LOCK:
					switch (getLockConfig(deviceRow))
					{
					case LOCK_MODE_SELECTABLE_SELECTED:
					case LOCK_MODE_SELECTABLE_NOT_SELECTED:
						return true;
					}
					break;
				}
			}
			return false;
		}
		
		/**
		 * The value is ignored. The lock state shown afterwards is re-read from the device by
		 * getLockConfig on the next paint.
		 */
		public void setValueAt(Object value, int row, int col)
		{
			Row _row = getRow(row);
			if (_row instanceof DeviceRow)
			{
				final DeviceRow deviceRow = (DeviceRow) _row;
				switch (col)
				{
				case COLUMN_LOCK:
					// Deferred with invokeLater, so the modal dialog opens after the table has
					// finished stopping the edit rather than blocking inside setValueAt.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// The dialog gets the owning JFrame when the pane sits in one;
							// otherwise it gets null.
							Container parentFrame = getTopLevelAncestor();
							JFrame frame = null;
							if (parentFrame instanceof JFrame)
							{
								frame = (JFrame) parentFrame;
							}
							mDevicesController.showLockDialogModal(frame, deviceRow.getDevice());
						}
					});
					break;
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.quavetor.gui.dante.DevicesTablePane#getColumnComparator(int)
	 */
	protected Comparator getColumnComparator(int column)
	{
		// A new comparator per request. It compares the column's underlying data, such as Version
		// or IpAddress, rather than cell text.
		return new ColumnComparator(column);
	}

	private class ColumnComparator implements Comparator<Row>
	{
		private int mColumn;
		
		public ColumnComparator(int column)
		{
			mColumn = column;
		}

		/**
		 * Both rows are cast to DeviceRow. In each column, a row with a value sorts before a row
		 * without one, and 0 is returned when neither has a value or the column has no case, as
		 * with the lock column.
		 */
		public int compare(Row o1, Row o2)
		{
			DeviceRow deviceRow1 = (DeviceRow) o1;
			DeviceRow deviceRow2 = (DeviceRow) o2;
			
			switch (mColumn)
			{
			case COLUMN_NAME:
				// Names compare case-insensitively, so "amp" and "Amp" tie.
				return deviceRow1.getName().compareToIgnoreCase(deviceRow2.getName());
			case COLUMN_MODEL:
				{
					String productValue1 = getProductName(deviceRow1);
					String productValue2 = getProductName(deviceRow2);
					
					if ((productValue1 != null) && (productValue2 != null))
					{
						return productValue1.compareToIgnoreCase(productValue2);
					}
					else if (productValue1 != null)
					{
						return -1;
					}
					else if (productValue2 != null)
					{
						return 1;
					}
				}
				break;
			case COLUMN_VERSION:
				{
					// Friendly strings are compared as text only when both rows have one. If
					// either is missing, both rows are compared by getProductVersion instead.
					String productValue1 = getProductVersionFriendlyString(deviceRow1);
					String productValue2 = getProductVersionFriendlyString(deviceRow2);
					
					if ((productValue1 != null) && (productValue2 != null))
					{
						return productValue1.compareToIgnoreCase(productValue2);
					}
					else
					{
						Version pv1 = getProductVersion(deviceRow1);
						Version pv2 = getProductVersion(deviceRow2);
	
						if ((pv1 != null) && (pv2 != null))
						{
							return pv1.compareTo(pv2);
						}
						else if (pv1 != null)
						{
							return -1;
						}
						else if (pv2 != null)
						{
							return 1;
						}
					}
				}
				break;
			case COLUMN_DANTE_VERSION:
				{
					Version pv1 = getDanteVersion(deviceRow1);
					Version pv2 = getDanteVersion(deviceRow2);

					if ((pv1 != null) && (pv2 != null))
					{
						return pv1.compareTo(pv2);
					}
					else if (pv1 != null)
					{
						return -1;
					}
					else if (pv2 != null)
					{
						return 1;
					}
				}
				break;
			case COLUMN_PRIMARY_ADDRESS:
			case COLUMN_SECONDARY_ADDRESS:
				{
					// Secondary columns use interface index 1; primary columns use index 0.
					int network = mColumn == COLUMN_SECONDARY_ADDRESS ? 1 : 0;
					IpAddress address1 = getIpAddress(deviceRow1, network);
					IpAddress address2 = getIpAddress(deviceRow2, network);

					int numInterfaces1 = mFieldRenderer.numInterfaces(deviceRow1);
					int numInterfaces2 = mFieldRenderer.numInterfaces(deviceRow2);
					// Rows that have the interface come first, and among those, known addresses
					// come before unknown ones. Example for the secondary column: a row with two
					// interfaces sorts before a row with one, whatever their addresses.
					if (network < numInterfaces1 && network < numInterfaces2)
					{
						if ((address1 != null) && (address2 != null))
						{
							return address1.compareTo(address2);
						}
						else if (address1 != null)
						{
							return -1;
						}
						else if (address2 != null)
						{
							return 1;
						}
					}
					else if (network < numInterfaces1)
					{
						return -1;
					}
					else if (network < numInterfaces2)
					{
						return 1;
					}
				}
				break;
			case COLUMN_PRIMARY_SPEED:
			case COLUMN_SECONDARY_SPEED:
				{
					long speed1 = mFieldRenderer.getLinkSpeed(deviceRow1, mColumn == COLUMN_SECONDARY_SPEED ? 1 : 0);
					long speed2 = mFieldRenderer.getLinkSpeed(deviceRow2, mColumn == COLUMN_SECONDARY_SPEED ? 1 : 0);
					
					if ((speed1 > 0) && (speed2 > 0))
					{
	                    // The arguments are swapped so faster links sort first. For speeds 1000
	                    // and 100, Long.compare(100, 1000) is negative, putting the 1000 row
	                    // ahead. A speed of zero or less counts as unknown and sorts last.
	                    return Long.compare(speed2, speed1);
					}
					else if (speed1 > 0)
					{
						return -1;
					}
					else if (speed2 > 0)
					{
						return 1;
					}
				}
				break;
			}
			return 0;
		}
	}
	
	/**
	 * With conmon data, the name comes from the manufacturer versions component when the versions
	 * component says one exists, and otherwise from the model id's friendly string. Without conmon
	 * data, the inferred model id is used. A missing component gives null.
	 */
	public static String getProductName(DeviceRow deviceRow)
	{
		IConmonModel conmon = deviceRow.getConmon();
		if (conmon != null)
		{
			IConmonModel.IVersions versionsChild = (IConmonModel.IVersions) conmon.componentAtIndex(COMPONENT_VERSIONS);
			if (versionsChild == null)
			{
				return null;
			}
			if (versionsChild.hasManufacturerVersions())
			{
				IConmonModel.IManufacturerVersions modelsChild = (IConmonModel.IManufacturerVersions) conmon.componentAtIndex(COMPONENT_MANUFACTURER_VERSIONS);
				if (modelsChild == null)
				{
					return null;
				}
				
				return modelsChild.getModelName();
			}
			else
			{
				return versionsChild.getModelId().getFriendlyString();
			}
		}
		else
		{
			IInferredInfo inferredInfo = deviceRow.getDevice().getInferredInfo();
			if (inferredInfo != null)
			{
				return inferredInfo.getModelId();
			}
			return null;
		}
	}

	/**
	 * Reads the software version from the versions component only, with no inferred fallback. A
	 * zero version returns null.
	 */
	public static Version getDanteVersion(DeviceRow deviceRow)
	{
		IConmonModel conmon = deviceRow.getConmon();
		if (conmon != null)
		{
			IConmonModel.IVersions versionsModel = (IConmonModel.IVersions) conmon.componentAtIndex(COMPONENT_VERSIONS);
			if (versionsModel == null)
			{
				return null;
			}
			
			Version pv = versionsModel.getSoftwareVersion();
			if (pv != null && pv.isNonZero())
			{
				return pv;
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.quavetor.gui.dante.DevicesTablePane#cellToString(com.quavetor.gui.dante.DevicesTableModel.Row, int)
	 */
	protected String cellToString(Row row, int col)
	{
		// Plain-text form of a cell. It follows the renderer's column rules but strips HTML with
		// removeHtmlTags; isSelected is fixed at false and no tooltip buffer is passed.
		if (row instanceof DeviceRow)
		{
			DeviceRow deviceRow = (DeviceRow) row;
			
			int deviceType = deviceRow.getDeviceType();
			boolean isSelected = false;
			StringBuffer tooltipBuffer = null;
			
			switch (col)
			{
			case COLUMN_NAME:
				return deviceRow.getName();
			case COLUMN_MODEL:
				return getProductName(deviceRow);
			case COLUMN_VERSION:
				{
					if (deviceType == 3 || deviceType == 4)
					{
						return removeHtmlTags(mFieldRenderer.renderNotAvailable(isSelected));
					}
					String versionString = getProductVersionFriendlyString(deviceRow);
					if (versionString != null)
					{
						return versionString;
					}
					Version pv = getProductVersion(deviceRow);
					return (pv != null) ? pv.toString(3) : "";
				}
			case COLUMN_DANTE_VERSION:
				return String.valueOf(getDanteVersion(deviceRow));
			case COLUMN_LOCK:
				switch (getLockConfig(deviceRow))
				{
				case LOCK_MODE_NOT_AVAILABLE:
					return removeHtmlTags(mFieldRenderer.renderNotAvailable(isSelected));
				case LOCK_MODE_SELECTABLE_SELECTED:
					// Lock states map to the localized strings loaded in localise.
					return mLockModeTrue;
				case LOCK_MODE_SELECTABLE_NOT_SELECTED:
					return mLockModeFalse;
				}
				break;
			case COLUMN_PRIMARY_ADDRESS:
				return String.valueOf(getIpAddress(deviceRow, 0));
			case COLUMN_PRIMARY_SPEED:
				return removeHtmlTags(mFieldRenderer.renderInterfaceStatus(deviceRow, 0, tooltipBuffer, isSelected));
			case COLUMN_SECONDARY_ADDRESS:
				if (deviceType != 3 && deviceType != 4)
				{
					int index = 1;
					int numInterfaces = mFieldRenderer.numInterfaces(deviceRow);
					if (numInterfaces > 0)
					{
						if (index >= numInterfaces)
						{
							return removeHtmlTags(mFieldRenderer.renderNotAvailable(isSelected));
						}
						else
						{
							IpAddress address = getIpAddress(deviceRow, index);
							if (address != null)
							{
								return address.toString();
							}
						}
					}
				}
				else
				{
					return removeHtmlTags(mFieldRenderer.renderNotAvailable(isSelected));
				}
				break;
			case COLUMN_SECONDARY_SPEED:
				return removeHtmlTags(mFieldRenderer.renderInterfaceStatus(deviceRow, 1, tooltipBuffer, isSelected));
			}
		}
		
		// Subnet rows have text only in the name column. Every other cell, including device cells
		// no case returns for, falls through to the empty string.
		if (row instanceof SubnetRow)
		{
			SubnetRow subnetRow = (SubnetRow) row;

			switch (col)
			{
			case COLUMN_NAME:
				return String.valueOf(subnetRow);
			}
		}
		
		return "";
	}
	
	/**
	 * Uses the manufacturer model version when manufacturer versions exist, and the software
	 * version otherwise. Zero versions count as absent, and a zero manufacturer version gives null
	 * without trying the software version.
	 */
	public static Version getProductVersion(DeviceRow deviceRow)
	{
		IConmonModel conmon = deviceRow.getConmon();
		if (conmon != null)
		{
			IConmonModel.IVersions versionsModel = (IConmonModel.IVersions) conmon.componentAtIndex(COMPONENT_VERSIONS);
			if (versionsModel == null)
			{
				return null;
			}
			if (versionsModel.hasManufacturerVersions())
			{
				IConmonModel.IManufacturerVersions modelsChild = (IConmonModel.IManufacturerVersions) conmon.componentAtIndex(COMPONENT_MANUFACTURER_VERSIONS);
				if (modelsChild == null)
				{
					return null;
				}
				Version figureVersion = modelsChild.getModelVersion();
				if (figureVersion != null && figureVersion.isNonZero())
				{
					return figureVersion;
				}
			}
			else
			{
				Version pv = versionsModel.getSoftwareVersion();
				if (pv != null && pv.isNonZero())
				{
					return pv;
				}
			}
		}
		return null;
	}
	
	/**
	 * Only devices with manufacturer versions can have a friendly string, and an empty one counts
	 * as absent, so callers fall back to getProductVersion.
	 */
	public static String getProductVersionFriendlyString(DeviceRow deviceRow)
	{
		IConmonModel conmon = deviceRow.getConmon();
		if (conmon != null)
		{
			IConmonModel.IVersions versionsModel = (IConmonModel.IVersions) conmon.componentAtIndex(COMPONENT_VERSIONS);
			if (versionsModel == null)
			{
				return null;
			}
			if (versionsModel.hasManufacturerVersions())
			{
				IConmonModel.IManufacturerVersions modelsChild = (IConmonModel.IManufacturerVersions) conmon.componentAtIndex(COMPONENT_MANUFACTURER_VERSIONS);
				if (modelsChild == null)
				{
					return null;
				}
				String friendly = modelsChild.getModelVersionFriendlyString();
				if (friendly != null && friendly.length() > 0)
				{
					return friendly;
				}
			}
		}
		return null;
	}

	/**
	 * The name column opens the device view. Other columns open the component of feature model 1
	 * that feeds them, using the indices the constructor requests: 8 for model and version, 0 for
	 * Dante version, 1 for addresses and speeds. The lock column does nothing here.
	 */
	protected void cellClicked(Row row, int col)
	{
		if (row instanceof DeviceRow)
		{
			DeviceRow deviceRow = (DeviceRow) row;
			String name = deviceRow.getName();
			switch (col)
			{
			case COLUMN_NAME:
				mDevicesController.showDevice(name);
				break;
			case COLUMN_MODEL:
			case COLUMN_VERSION:
				mDevicesController.showDeviceComponent(name, 1, 8);
				break;
			case COLUMN_DANTE_VERSION:
				mDevicesController.showDeviceComponent(name, 1, 0);
				break;
			case COLUMN_PRIMARY_ADDRESS:
			case COLUMN_PRIMARY_SPEED:
			case COLUMN_SECONDARY_ADDRESS:
			case COLUMN_SECONDARY_SPEED:
				mDevicesController.showDeviceComponent(name, 1, 1);
				break;
			}
		}
	}
	
	/**
	 * Conmon interfaces win whenever they cover the index, and a down interface gives null without
	 * consulting inferred info. Only when the interfaces component is missing, or has too few
	 * entries, is the inferred network at that index used.
	 */
	public static IpAddress getIpAddress(DeviceRow deviceRow, int network)
	{
		IConmonModel conmon = deviceRow.getConmon();
		if (conmon != null)
		{
			IConmonModel.IInterfaces interfacesModel = (IConmonModel.IInterfaces) conmon.componentAtIndex(COMPONENT_INTERFACES);
			if (interfacesModel != null)
			{
				if (network < interfacesModel.numInterfaces())
				{
					IConmonModel.IInterfaces.IInterface interfaceModel = interfacesModel.interfaceAtIndex(network);
					if (!interfaceModel.isUp())
					{
						return null;
					}
					return interfaceModel.getAddresses().getIpAddress();
				}
			}
		}
		IInferredInfo inferredInfo = deviceRow.getDevice().getInferredInfo();
		if (inferredInfo != null)
		{
			if (network < inferredInfo.numNetworks())
			{
				return inferredInfo.networkAtIndex(network).getIpAddress();
			}
		}
		return null;
	}
	
	/**
	 * The device types 3 and 4, a null device, no Millau lock, or legacy enrolment all give
	 * LOCK_MODE_NOT_AVAILABLE. Otherwise the current lock state picks one of the two selectable
	 * codes.
	 */
	public static int getLockConfig(DeviceRow deviceRow)
	{
		int deviceType = deviceRow.getDeviceType();
		if (deviceType == 3 || deviceType == 4)
		{
			return LOCK_MODE_NOT_AVAILABLE;
		}
		IDevice device = deviceRow.getDevice();
		if (device == null)
		{
			return LOCK_MODE_NOT_AVAILABLE;
		}
		if (!DeviceUtils.hasMillauLock(device))
		{
			return LOCK_MODE_NOT_AVAILABLE;
		}
		
		if (device.isLegacyEnrolled())
		{
			return LOCK_MODE_NOT_AVAILABLE;
		}
		else
		{
			return DeviceUtils.isLocked(device) ? LOCK_MODE_SELECTABLE_SELECTED : LOCK_MODE_SELECTABLE_NOT_SELECTED;
		}
	}

	/**
	 * The remaining mouse callbacks do nothing in this view.
	 */
	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	@Override
	public void localise(ResourceBundle bundle)
	{
		super.localise(bundle);
		// The field renderer has its own text for not-available and interface status cells, so it
		// is localised alongside the pane.
		mFieldRenderer.localise(bundle);
		super.localizeHeaders(COLUMN_NAMES_BASE, "controller.main.deviceConfig.view.tab.table.header");
		// Text used by cellToString for the locked and unlocked states.
		mLockModeTrue = ResourceBundleUtils.getString(bundle, "deviceTablePane.copyMethod.true");
		mLockModeFalse = ResourceBundleUtils.getString(bundle, "deviceTablePane.copyMethod.false");		
	}
	
	@Override
	public void updateThemeDesign()
	{
		// Draws a one-pixel rule at the top and bottom in the tab separator color, re-read from
		// UIManager on each theme change.
		mPane.setBorder(new MatteBorder(1, 0, 1, 0, UIManager.getColor("TabbedPane.tabSeparatorColor")));
	}
}
