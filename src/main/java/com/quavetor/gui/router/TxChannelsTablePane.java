/*
 * Shows a device's transmit channels in a three-column Swing table (name, encryption flag, signal
 * state) and lets the user rename channels, copy cells and paste names. A router model and a
 * router stats object are attached through setRouterModelStats. Their observer callbacks either
 * rebuild the filtered mTxChannels list or pass an int array through updateSignalPresence into
 * updateMetering, which keeps mTxMeteringStatus indexed by channel id minus one.
 * TxChannelsTableModel turns each row into small ColumnData value objects, CellRenderer turns
 * those into text, icons and tooltips, and cellToString turns them into clipboard text. Renames
 * are sent to the router controller rather than written into the list, and localise must run to
 * set the bundle and headers.
 */
package com.quavetor.gui.router;

import com.quavetor.dante.AudioFormats;
import com.quavetor.dante.DanteValidationRegex;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.dnd.ITxChannelsSource;
import com.quavetor.gui.dnd.TxChannelsTransferHandler;
import com.quavetor.gui.i18n.ActionLocalisation;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.table.TableCopyPaste;
import com.quavetor.gui.table.TableEx;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.CachingTableModel;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.MultiImageTableCellRenderer;
import com.quavetor.gui.util.MultilineTableCellRenderer;
import com.quavetor.gui.util.TableHoverTracker;
import com.quavetor.gui.util.TableUtils;
import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.router.EncryptionScheme;
import com.quavetor.router.ExternalStatus;
import com.quavetor.router.IRouterConstants;
import com.quavetor.router.IRouterController;
import com.quavetor.router.IRouterStats;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Implements IObserver so that update receives notifications from the attached model and stats,
 * and ILocalisable so that localise can re-apply texts to the actions and headers.
 */
public class TxChannelsTablePane extends JComponent implements IObserver, IRouterConstants, IDanteConstants, ILocalisable
{
    /**
     * Base header words per column, in column-index order; localizeHeaders turns each row of words
     * into a resource key, so editing these words changes the keys that are looked up.
     */
    private static final String[][] COLUMN_BASE_NAMES =
    { 
        { "Channel" },
        { "Encryption" },
        { "Signal" }
    };

    private static final long serialVersionUID = 1L;
    /**
     * These indices must match the row order of COLUMN_BASE_NAMES and the cases in getValueAt.
     */
    private static final int COLUMN_NAME = 0;
    private static final int COLUMN_ENCRYPTION = 1;
    private static final int COLUMN_SIGNAL = 2;

	/**
	 * Set only by localise; every tooltip, dialog text and header lookup reads it.
	 */
	private ResourceBundle mBundle;
	
    /**
     * Icons supplied by the caller. The renderer indexes mMeteringIcons with getMeteringIconIndex
     * (0 to 2) and mSignalExtTxIcons with 0, 1 or 2, so both arrays need at least three entries.
     * mMediaIcons is keyed by channel media type.
     */
    public static class Config 
    {
        public final ThemedImage[]                  mMeteringIcons;
        public final Map<Integer,ThemedImage>       mMediaIcons;
        public final ThemedImage                    mTxChannelEncryptedIcon;
        private ThemedImage[]                       mSignalExtTxIcons;
        
        public Config(ThemedImage[] meteringIcons, 
        		ThemedImage[] signalExtTxIcons, 
                Map<Integer,ThemedImage> mediaIcons,
                ThemedImage txChannelEncryptedIcon) 
        {
            mMeteringIcons = meteringIcons;
            mSignalExtTxIcons = signalExtTxIcons;
            mMediaIcons =  mediaIcons;
            mTxChannelEncryptedIcon = txChannelEncryptedIcon;
        }
    }
    
    /**
     * Selects only the cell under the popup trigger and clears the previous selection. The Point
     * stored in the popupTriggerLocation client property supplies its x as the row and its y as
     * the column.
     */
    private class SelectAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public SelectAction()
        {
    		// Registering in mLocalisedElements lets localise set this action's text later. This
    		// works from a constructor because the list field is initialised before the outer
    		// constructor body creates the actions.
    		mLocalisedElements.add(new ActionLocalisation("popmenu.select", this));
        }

        public void actionPerformed(ActionEvent ev)
        {
            Point clickedCellLocation = (Point)mTable.getClientProperty("popupTriggerLocation");
            mTable.changeSelection(clickedCellLocation.x, clickedCellLocation.y, false,false);
        }
    }
    
    private class SelectRowsAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public SelectRowsAction()
        {
    		mLocalisedElements.add(new ActionLocalisation("popmenu.selectRows", this));
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            // With cell selection on, spanning every column widens the currently selected rows to
            // full rows.
            mTable.setColumnSelectionInterval(COLUMN_NAME, mTable.getColumnCount() - 1);
        }
    }

    private class SelectColumnsAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public SelectColumnsAction()
        {
    		mLocalisedElements.add(new ActionLocalisation("popmenu.selectColumns", this));
        }

        public void actionPerformed(ActionEvent ev)
        {
            // Selecting every row stretches the currently selected columns to the full table
            // height.
            mTable.setRowSelectionInterval(0, mTable.getRowCount() - 1);
        }
    }

    private class SelectAllAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public SelectAllAction()
        {
    		mLocalisedElements.add(new ActionLocalisation("popmenu.selectAll", this));
    		// This only shows the shortcut in menus; the key binding itself is made in
    		// setupKeyboardShortcuts.
    		putClientProperty("AcceleratorKey", KeyStroke.getKeyStroke('A', Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        }

        public void actionPerformed(ActionEvent ev)
        {
            mTable.selectAll();
        }
    }

    private class CopyAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public CopyAction()
        {
    		mLocalisedElements.add(new ActionLocalisation("popmenu.copy", this));
            putClientProperty("AcceleratorKey", KeyStroke.getKeyStroke('C', Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        }

        @Override
        public void actionPerformed(ActionEvent ev)
        {
            int[] rows = mTable.getSelectedRows();
            int[] cols = mTable.getSelectedColumns();
            
            // cellToString decides the text of each copied cell, and the selection is cleared once
            // the copy is done.
            TableCopyPaste.copyTableContents(mTable, rows, cols, TxChannelsTablePane.this::cellToString);
            
            mTable.clearSelection();
        }
    }

    private class CopyAllAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public CopyAllAction()
        {
    		mLocalisedElements.add(new ActionLocalisation("popmenu.copyAll", this));
        }
        
        @Override
        public void actionPerformed(ActionEvent ev)
        {
            // Builds index arrays covering every row and column, so this copy ignores the current
            // selection; for example, 4 rows give {0,1,2,3}.
            int[] rows = IntStream.range(0, mTable.getRowCount()).toArray();
            int[] cols = IntStream.range(0, mTable.getColumnCount()).toArray();
            
            TableCopyPaste.copyTableContents(mTable, rows, cols, TxChannelsTablePane.this::cellToString);
            
            mTable.clearSelection();
        }
    }
    
    private class PasteAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;

        public PasteAction()
        {
    		mLocalisedElements.add(new ActionLocalisation("popmenu.paste", this));
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            // Both lists hold only index 0 (COLUMN_NAME). Cells are read back as their
            // String.valueOf text, and incoming text is checked by cellFromString.
            List<Integer> eligibleRows = Arrays.asList(COLUMN_NAME);
            List<Integer> eligibleCols = Arrays.asList(COLUMN_NAME);
            
            TableCopyPaste.pasteTableContents(mTable, eligibleRows, 
            												eligibleCols, 
            												(table, row, col) -> String.valueOf(table.getValueAt(row, col)), 
            												this::cellFromString, 
            												mApp, mBundle);
        }
        
        /**
         * Only the name column is checked. Text longer than 31 characters is cut to its first 31
         * and flagged TRUNCATED, and the possibly cut text must then match CHANNEL_NAME_REGEX_C or
         * the cell is rejected. A valid 40-character name therefore yields okWarn with its first
         * 31 characters, while a valid 10-character name, or any other column, falls through to
         * plain ok.
         */
        private TableCopyPaste.CellDeserializerResult cellFromString(String value, int row, int col)
        {
            if (col == COLUMN_NAME)
            {
                TableCopyPaste.CellDeserializerResult.Warning warning = null;
                if (value.length() > 31)
                {
                    value = value.substring(0, 31);
                    warning = TableCopyPaste.CellDeserializerResult.Warning.TRUNCATED;
                }
                
                if(!DanteValidationRegex.CHANNEL_NAME_REGEX_C.matcher(value).matches())
                {
                    return TableCopyPaste.CellDeserializerResult.err();
                }
                else if(warning != null)
                {
                    return TableCopyPaste.CellDeserializerResult.okWarn(value, warning);
                }
            }
            
            return TableCopyPaste.CellDeserializerResult.ok(value);
        }
    }
    private class NextRowAction extends AbstractAction
    {
		private static final long serialVersionUID = 1L;

		public NextRowAction()
        {
        }

		@Override
		public void actionPerformed(ActionEvent ae) {
			
		}
    }

    /**
     * Base for the per-cell values that getValueAt builds anew on every call. The values live in a
     * positional list and equals compares those lists, so two cells built from the same channel
     * state are equal.
     */
    private static class ColumnData
    {
        protected List<Object> mDataItems  = Collections.emptyList();

        public ColumnData()
        {
        }

        protected void setData(Object... objects)
        {
            // Arrays.asList gives a fixed-size list backed by the arguments, so subclasses replace
            // the whole list rather than editing it.
            mDataItems = Arrays.asList(objects);
        }

        @Override
        public boolean equals(Object obj) 
        {
            if (obj instanceof ColumnData)
            {
                ColumnData tableData = (ColumnData)obj;
                return mDataItems.equals(tableData.mDataItems);
            }
            return false;
        }
    }

    /**
     * Name cell: position 0 holds the media type and position 1 the name. toString yields the
     * name, which is what cellToString falls back to for this column.
     */
    private static class ColumnNameData extends ColumnData
    {
        public ColumnNameData(int mediaType, String name) 
        {
            setData(mediaType, name);
        }

        public int getMediaType()
        {
            return (Integer)mDataItems.get(0);
        }

        public String getName()
        {
            return (String)mDataItems.get(1);
        }

        @Override
        public String toString()
        {
            return getName();
        }
    }

    /**
     * Signal cell whose list layout depends on the type at position 0. TYPE_NONE stores nothing
     * more; TYPE_METERING adds the meter value at 1; TYPE_EXT_STATUS adds external status at 1,
     * encryption scheme at 2 and the non-PCM flag at 3. The asserts guard against reading a
     * position the current type did not store.
     */
    private static class ColumnSignalData extends ColumnData
    {
        public static final int TYPE_NONE = 0;
        public static final int TYPE_METERING = 1;
        public static final int TYPE_EXT_STATUS = 2;

        public ColumnSignalData() 
        {
            setData(TYPE_NONE);
        }

        public int getType()
        {
            return (int)mDataItems.get(0);
        }

        public void setMetering(int metering)
        {
            setData(TYPE_METERING, metering);
        }
        
        public int getMetering()
        {
            assert(getType() == TYPE_METERING);
            return (int)mDataItems.get(1);
        }
        
        /**
         * Parameters arrive as (status, flag, scheme) but are stored as status, scheme, flag,
         * matching the getters' indices 1, 2 and 3.
         */
        public void setExtStatus(int txExtStatus, boolean txPvtEncoding, int txEncScheme)
        {
        	setData(TYPE_EXT_STATUS, txExtStatus, txEncScheme, txPvtEncoding);
        }
        
        public int getTxExtStatus()
        {
        	assert(getType() == TYPE_EXT_STATUS);
            return (int)mDataItems.get(1);
        }
        
        public int getTxEncScheme()
        {
        	assert(getType() == TYPE_EXT_STATUS);
            return (int)mDataItems.get(2);
        }
        
        /**
         * Returns the value passed as txPvtEncoding, which getValueAt fills with its non-PCM
         * result.
         */
        public boolean hasOnlyNonPcmAudioEncodings()
        {
            assert(getType() == TYPE_EXT_STATUS);
            return (boolean)mDataItems.get(3);
        }
    }
    
    /**
     * Encryption cell holding one boolean at position 0.
     */
    private static class ColumnEncryption extends ColumnData
    {
        public ColumnEncryption(boolean isRequiresEncryption) 
        {
            setData(isRequiresEncryption);
        }

        public boolean isRequiresEncryption()
        {
            return (boolean)mDataItems.get(0);
        }
    }

    /**
     * Row data comes straight from the outer mTxChannels list. Every getValueAt builds new
     * ColumnData objects, and edits are sent to the router controller instead of being stored
     * here.
     */
    private class TxChannelsTableModel extends AbstractTableModel
    {
        private ISwingApplication   mApplication;
        private JComponent          mParent;

        private static final long serialVersionUID = 1L;
        /**
         * Initial headers built from the base names; localizeHeaders replaces them through
         * setColumnNames.
         */
        private String[]            mColumnNames    = TableUtils.createColumnNames( COLUMN_BASE_NAMES );
        
        public TxChannelsTableModel(ISwingApplication app, JComponent parent) 
        {
            mApplication = app;
            mParent = parent;
        }

        @Override
        public int getColumnCount() 
        {
            return mColumnNames.length;
        }
        
        @Override
        public String getColumnName(int column) 
        {
            // When neither metering nor signal presence is supported, the signal header is greyed
            // by inserting a font tag. The replace calls only change names that contain the HTML
            // tags. setSupportsMeteringSignalPresence fires a structure change so that this method
            // is read again.
            if(column == COLUMN_SIGNAL && !mSupportsMetering && !mSupportsSignalPresence )
            {
                return mColumnNames[column].replace("<HTML>", "<HTML><font color=#A9A9A9>").replace("</HTML>", "</font></HTML>");
            }

            else return mColumnNames[column];
        }

        @Override
        public int getRowCount() 
        {
            return mTxChannels.size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            ITxChannel txChannel = mTxChannels.get(rowIndex);
            
            switch (columnIndex)
            {
                case COLUMN_NAME:
                {
                    return new ColumnNameData(txChannel.getMediaType(), txChannel.getName());
                }
                case COLUMN_ENCRYPTION:
                {
                	return new ColumnEncryption(txChannel.isRequiresEncryption());
                }
                case COLUMN_SIGNAL:
                {
                    ColumnSignalData signalData = new ColumnSignalData();
                    
                    // display icon for tx signal and status or if it is non-PCM audio
                    boolean nonPcmAudio = false;
                    // nonPcmAudio is true only when the formats are AudioFormats with zero PCM
                    // encodings; a null or other formats object leaves it false.
                    IAvailableFormats availableFormats = txChannel.getAvailableFormats();
                    if (availableFormats instanceof AudioFormats) 
                        nonPcmAudio = ((AudioFormats)availableFormats).numPcmEncodings() == 0;
                    
                    // Media type 3 with PCM gets metering, but only when mTxMeteringStatus covers
                    // its index; otherwise the cell stays TYPE_NONE and shows no icon. For
                    // example, id 5 reads index 4, so the array needs at least 5 entries.
                    if (txChannel.getMediaType() == 3 && 
                            !nonPcmAudio) // Only PCM has meter facility
                    {
                    	int channelIndex = txChannel.getId() - 1; // Audio Channel ID starts from 1, not zero
                        if(mTxMeteringStatus != null && 
                                mTxMeteringStatus.length > channelIndex)
                        {
                            signalData.setMetering(mTxMeteringStatus[channelIndex]);
                        }
                    }
                    else
                    {
                        int extStatus = txChannel.getExtStatus();
                        int encScheme = txChannel.getEncryptionScheme();
                        // All other channels get an external-status cell only if there is
                        // something to show: non-PCM audio, a nonzero status or a nonzero scheme.
                        // When all three are zero, the cell stays TYPE_NONE.
                        if (nonPcmAudio ||
                        	0 != extStatus ||
                    		0 != encScheme)
                        {
                            signalData.setExtStatus(extStatus, nonPcmAudio, encScheme);
                        }
                    }
                    
                    return signalData;
                }
                default:
                    return null;
            }
        }
        
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) 
        {
            // Only names are editable. An edit needs the device to be unlocked, the device to
            // allow tx aliases, and the active domain to allow tx channel labels.
            if(columnIndex == COLUMN_NAME)
            {        	
                if (DeviceUtils.isLocked(mRouterModel.getDevice()))
                {
                    return false;
                }
                else
                {
                    boolean canSetLabel =  DeviceUtils.canConfigureTxAliases(mRouterModel.getDevice());
                    canSetLabel &= mCanSetChannelNames;
                    return canSetLabel;
                }
            }
            else
                return false;
        }
        
        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex)
        {
            // Out-of-range indexes are ignored.
            if (rowIndex >= getRowCount() || columnIndex >= getColumnCount())
                return;
            
            ITxChannel tx = mTxChannels.get(rowIndex);
            
            if (tx == null)
                return;
            
            String newName = (String)value;
            // An empty edit is sent to the controller as null rather than as an empty string.
            if (newName.length() == 0)
                newName = null; // Empty string isn't valid, use null.
            		
            // Ask before applying a name that another tx channel
            // already uses
            for (int i = 0; i < getRowCount(); i++)
            {
                if (i != rowIndex)
                {
                    // Compares case-insensitively against every other row. Each match raises its
                    // own yes/no prompt, and a single No ends the edit without renaming.
                    String channelName = mTxChannels.get(i).getName();

                    if (!channelName.equalsIgnoreCase(newName))
                        continue;

                    String html = "<HTML>" + 
                    						ResourceBundleUtils.getString(mBundle,  "device.main.txChannelTable.pane.channelName") + " <b>" +
                    						newName +
                    						"</b> " +
                    						ResourceBundleUtils.getString(mBundle,  "device.main.txChannelTable.pane.alreadyExists") + ". " + 
                    						ResourceBundleUtils.getString(mBundle,  "device.main.txChannelTable.pane.channelNameRevert") + ".<BR>" + 
                    						ResourceBundleUtils.getString(mBundle,  "device.main.txChannelTable.pane.channelRenameApply") + 
                           "</HTML>";

                    if (!mApplication.getDialogs().queryYesNo(mParent, html))
                    {
                        // Revert unsaved changes to table
                        // item
                        return;
                    }
                }
            }
            
            // The rename is addressed by device name, media type and id. mTxChannels is not
            // changed here; rows are only rebuilt by updateChannels.
            mRouterController.renameTxChannel(mRouterModel.getDevice().getName(), 
            		tx.getMediaType(),
            		tx.getId(), 
            		newName);
        }
        
        @Override
        public void fireTableStructureChanged()
        {
            // A structure change makes the table rebuild its columns, so the column settings are
            // applied again. mTable is null if this fires before the constructor has created the
            // table.
            super.fireTableStructureChanged();
            if (mTable != null)
            	mTable.initializeTableColumnModel();
        }
        
        /**
         * Sets the column header names.
         * 
         * @param columnHeadersNames the new column header names
         */
        public void setColumnNames(String[] columnHeadersNames)
        {
            mColumnNames = columnHeadersNames;
        }
    }

    /**
     * One renderer serves all columns. It picks its output from the runtime type of the cell
     * value, and for the signal column it returns the multi-icon renderer's component instead of
     * its own label.
     */
    class CellRenderer extends MultilineTableCellRenderer
    {
        private static final long serialVersionUID = 1L;

        public CellRenderer()
        {
            super(3, SwingConstants.CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, 
                Object value, 
                boolean isSelected, 
                boolean hasFocus, 
                int rowIndex, int colIndex) 
        {
            // A hovered row is drawn with the selected look by the base renderer and with the
            // hover colours chosen below.
            boolean isHovered = false;
            Integer hoverRow = TableHoverTracker.getHoverRow(table);
            if ((hoverRow != null) && (hoverRow == rowIndex))
                isHovered = true;
            
            // JLabel without text
            Component c = super.getTableCellRendererComponent(table, "", isSelected | isHovered, false, rowIndex, colIndex);
            // The channel is looked up by the row index passed to the renderer; only the signal
            // tooltips use it.
            ITxChannel txChannel = mTxChannels.get(rowIndex);
            
            JLabel label = getLabel();
            // The same label is reused across cells, so its tooltip is cleared here and set again
            // only by the branches that need one.
            label.setToolTipText(null);
            if (value instanceof ColumnNameData)
            {
                ColumnNameData data = (ColumnNameData)value;
                label.setText(data.getName());
                label.setIcon(ImageLibrary.getSafeThemedIcon(mConfig.mMediaIcons.get(data.getMediaType())));
            
                // Without domain permission to set labels, the name cell's tooltip gives the
                // access-denied text.
                if (!mCanSetChannelNames)
                	label.setToolTipText(ResourceBundleUtils.getString(mBundle, "errors.accessDenied"));
                
                label.setHorizontalAlignment(SwingConstants.LEFT);
            }
            else if (value instanceof ColumnEncryption) 
            {
            	ColumnEncryption encryption = (ColumnEncryption) value;
            	
            	// The icon is cleared first so that a reused label does not keep another cell's
            	// icon when encryption is not required.
            	label.setIcon(null);
                if (encryption.isRequiresEncryption())
                {
                	label.setIcon(ImageLibrary.getSafeThemedIcon( mConfig.mTxChannelEncryptedIcon));
                	label.setToolTipText(ResourceBundleUtils.getString(mBundle, "controller.status.subscription.txChannelRequiresEncryption.desc.tooltip"));
                }

                label.setHorizontalAlignment(SwingConstants.CENTER);
            }
            else if (value instanceof ColumnSignalData)
            {
                ColumnSignalData signal = (ColumnSignalData)value;

                LinkedList<String> toolTipLines = new LinkedList<String>();
                
                ArrayList<ThemedImage> icons = new ArrayList<>(3);

                if (signal.getType() == ColumnSignalData.TYPE_METERING)
                {
                    icons.add(mConfig.mMeteringIcons[getMeteringIconIndex(signal.getMetering())]);
                }
                else if (signal.getType() == ColumnSignalData.TYPE_EXT_STATUS)
                {
                	// A status of 0 means the cell exists only because of encryption or non-PCM
                	// audio, so icon 0 is shown with no status tooltip line. Otherwise icon 1 or
                	// icon 2 is shown, depending on ExternalStatus.isReady.
                	if (0 == signal.getTxExtStatus())
            		{
                		icons.add(mConfig.mSignalExtTxIcons[0]);
            		}
                	else
                	{
	                	if (ExternalStatus.isReady(signal.getTxExtStatus()))
	                	{
	                		icons.add(mConfig.mSignalExtTxIcons[1]); // Icon "Plug"
                		}
	                	else
                		{
	                		icons.add(mConfig.mSignalExtTxIcons[2]); // Icon "x"
                		}
	                	
	                	toolTipLines.add( MessageFormat.format( 
								ResourceBundleUtils.getString(mBundle, "device.main.channelTable.signal.title.txExternalStatus"), 
		                    	ExternalStatus.getBriefString(txChannel) ));
                	}
                	
                	if (EncryptionScheme.isEncrypted( signal.getTxEncScheme()) )
                	{
	                	toolTipLines.add( MessageFormat.format( 
								ResourceBundleUtils.getString(mBundle, "device.main.channelTable.signal.title.txEncryption"), 
		                    	EncryptionScheme.getBriefString(mBundle, txChannel) ));
                	}  
                	
                	if (signal.hasOnlyNonPcmAudioEncodings())
                	{
                		// Inserted at position 0 so that this message heads the tooltip, above the
                		// status and encryption lines.
                		toolTipLines.add(0,
                        ResourceBundleUtils.getString(mBundle, "device.main.channelTable.signal.error.notForCustomEncoding"));
                	}
                }

                // Icons whose themed lookup yields null are dropped, so only resolvable images are
                // passed on; a TYPE_NONE cell gives an empty list.
                List<Icon> tableIcons = icons.stream().filter(image -> ImageLibrary.getSafeThemedIcon(image) != null).map(image -> ImageLibrary.getSafeThemedIcon(image)).toList();
                JComponent component = mMultiIconRenderer.getTableCellRendererComponent(table, 
                        tableIcons, 
                        (isSelected || isHovered), false, 
                        rowIndex, colIndex);
                
                // Lines are joined with br inside html so the tooltip shows one per line; with no
                // lines, the tooltip is removed.
                if (toolTipLines.size() > 0)
                    component.setToolTipText("<html>" + toolTipLines.stream().collect(Collectors.joining("<br>")) + "</html>");
                else 
                    component.setToolTipText(null);
                c = component;
                
                label.setHorizontalAlignment(SwingConstants.LEFT);
            }

            Color foreground = null;
            Color background = null;
            // Colours come from UIManager keys, with selection taking precedence over hover. They
            // are applied to whichever component is returned, including the multi-icon one.
            if (isSelected)
            {
                foreground = UIManager.getColor("FieldRenderer.default[selected]");
                background = UIManager.getColor("FieldRenderer.background[selected]");
            }
            else if (isHovered)
            {
                foreground = UIManager.getColor("FieldRenderer.default[hover]");
                background = UIManager.getColor("FieldRenderer.background[hover]");
            }
            else
            {
                foreground = UIManager.getColor("FieldRenderer.default");
                background = UIManager.getColor("FieldRenderer.background");
            }

            c.setForeground(foreground);
            c.setBackground(background);
            
            return c;
        }
    }

    /**
     * Table that also exposes the channels of its selected rows through ITxChannelsSource for
     * dragging, and that supplies an icon editor for the name column.
     */
    class TxChannelsTable extends EnterKeyTable implements ITxChannelsSource
    {
        private static final long serialVersionUID = 1L;
        /**
         * One editor is shared by all name cells; getCellEditor resets its icon on every call so
         * that an earlier row's icon is not carried over.
         */
        private IconCellEditor mCellEditor = new IconCellEditor(new ChannelLabelDocument(), 32);

        public TxChannelsTable(TableModel model)
        {
            super(model);
        }

        @Override
        public TableCellEditor getCellEditor(int rowIndex, int columnIndex)
        {
            mCellEditor.setIcon(null);

            if (columnIndex == COLUMN_NAME)
            {
                // Show icon in edit field
                ITxChannel txChannel = mTxChannels.get(rowIndex);
                if (txChannel != null)
                    mCellEditor.setIcon(mConfig.mMediaIcons.get(txChannel.getMediaType()));

                return mCellEditor;
            }
            else
                return null;
        }

        @Override
        public Object[] getSelectedItems() 
        {
            int[] rows = super.getSelectedRows();
            // Returns null, not an empty array, when nothing is selected.
            if (rows == null || rows.length == 0)
                return null;

            ITxChannel[] channels = new ITxChannel[rows.length];
            for (int i=0; i<rows.length; ++i)
            {
                channels[i] = mTxChannels.get(rows[i]);
            }

            return channels;
        }
        
        @Override
        public ITxChannel getTxChannel( Object item)
        {
            return (ITxChannel)item;
        }

        /**
         * Re-run after every structure change (see fireTableStructureChanged), because the rebuilt
         * columns no longer carry these settings.
         */
        public void initializeTableColumnModel()
        {
			final TableColumnModel columnModel = getColumnModel();
			columnModel.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

			final int minWidth = 50;

			columnModel.getColumn(COLUMN_NAME).setMinWidth(minWidth); // Channel name column min width
			columnModel.getColumn(COLUMN_ENCRYPTION).setMinWidth(minWidth + 10); // Encrypted column min width
			columnModel.getColumn(COLUMN_ENCRYPTION).setResizable(false); // Non-resizable
			columnModel.getColumn(COLUMN_SIGNAL).setMinWidth(minWidth + 10); // Channel signal column min width
			columnModel.getColumn(COLUMN_SIGNAL).setResizable(false); // Non-resizable
            // Starting at index 2 repeats the signal column's minimum width and gives the same
            // minimum to any further columns.
            for (int i=2; i<columnModel.getColumnCount(); ++i) // Signal min channel width
                columnModel.getColumn(i).setMinWidth(minWidth + 10);
        }
    }
    
    /**
     * Each action adds itself here in its constructor, and localise walks the list to apply texts.
     */
    private LinkedList<ILocalisable> mLocalisedElements = new LinkedList<>();
    
    private IRouterModel	            			mRouterModel;
    private IRouterStats	            			mRouterStats;
    private IRouterController	    				mRouterController;
    /**
     * Wraps mModel and is the model the table actually uses. It is given a row lookup into
     * mTxChannels and a comparator.
     */
    private CachingTableModel<ITxChannel>	        mCacheModel;
    private TxChannelsTableModel     				mModel;
    private TxChannelsTable          				mTable;
    /**
     * Latest metering value per audio channel, indexed by channel id minus one. It is null until
     * the first update, and is reset to null when the router model changes or the audio channel
     * count no longer matches its length.
     */
    private int[]           						mTxMeteringStatus;
    private boolean         						mShowHidden;
    private Config       							mConfig;
    
    private boolean                      			mSupportsMetering;
    private boolean                                 mSupportsSignalPresence;
    private IDanteDomainHandler 				mDomainHandler;
    private boolean                             	mCanSetChannelNames;
    /**
     * Rows currently shown, rebuilt by updateChannels; every row index in this class refers to
     * this list.
     */
    private ArrayList<ITxChannel>              		mTxChannels;
    private MultiImageTableCellRenderer 			mMultiIconRenderer = new MultiImageTableCellRenderer();

    private Action mSelectAction;
    private Action mSelectRowsAction;
    private Action mSelectColumnsAction;
    private Action mSelectAllAction;
    private Action mCopyAction;
    private Action mCopyAllAction;
    private Action mPasteAction;
    private Action mNextRowAction;
    private ISwingApplication mApp;

    public TxChannelsTablePane(
            ISwingApplication app,
            Config config, 
            IRouterController routerController,
            boolean showHidden,
            IDanteDomainHandler domainHandler)
    {
    	mApp = app;
    	mRouterController = routerController;
        mShowHidden = showHidden;
        mConfig = config;
        mDomainHandler = domainHandler;
        // Without a domain handler, names are never editable here.
        mCanSetChannelNames = mDomainHandler != null ? 
        		mDomainHandler.getActiveDomainCapabilities().canSetTxChannelLabels() : false;
        
        mTxChannels = new ArrayList<>();
        mModel = new TxChannelsTableModel(app, this);
        // The comparator orders channels by media priority, then by ascending id. For example, two
        // channels of one media type with ids 3 and 7 give 3 - 7 = -4, so id 3 sorts first.
        mCacheModel = new CachingTableModel<ITxChannel>(i -> mTxChannels.get(i),
                new Comparator<ITxChannel>() {
                	
                    @Override public int compare(ITxChannel o1, ITxChannel o2) {
                        if (o1.getMediaType() != o2.getMediaType()) {
                            return IDanteMediaConstants.getMediaPriority(o1.getMediaType())
                                    - IDanteMediaConstants.getMediaPriority(o2.getMediaType());
                        }
                        return o1.getId() - o2.getId();
                    }
                }, mModel);
        mTable = new TxChannelsTable( mCacheModel);
        mTable.setDragEnabled( true);
        mTable.setTransferHandler(new TxChannelsTransferHandler(app.getDebugLog()));
        mTable.setIntercellSpacing(new Dimension(1, 1));
        mTable.setShowVerticalLines(false);
        mTable.setShowHorizontalLines(true);
        // 42 is a fallback; a positive Table.rowHeight from the look and feel replaces it just
        // below.
        mTable.setRowHeight(42);
        mTable.getTableHeader().setReorderingAllowed(false);
        mTable.setCellSelectionEnabled(true);
        mTable.setDefaultRenderer(Object.class, new CellRenderer());
        // Applies the column widths to the columns created for the initial model.
        mTable.initializeTableColumnModel();
        mTable.getTableHeader().setDefaultRenderer(new DefaultTableHeaderCellRenderer());
        
        int rowHeight = UIManager.getInt("Table.rowHeight");
        if (rowHeight > 0)
            mTable.setRowHeight(rowHeight);
        
        // Must run before createPopupMenu and setupKeyboardShortcuts, which read the action fields
        // it fills.
        initialiseActions();
        
		setLayout(new BorderLayout(1,1));
		
		// The table sits inside a panel rather than directly in the scroll pane. Its header is
		// therefore added to the panel by hand, and it scrolls together with the rows.
		JPanel TxChannelsTablePanel = new JPanel( new BorderLayout());	
		//Table header
		TxChannelsTablePanel.add(mTable.getTableHeader(), BorderLayout.NORTH);
		//Table rows
		TxChannelsTablePanel.add(mTable, BorderLayout.CENTER);		
		// Leaves a 35-pixel strip on the right, painted in the table background colour.
		TxChannelsTablePanel.setBorder(new MatteBorder( 0, 0, 0, 35, 
				UIManager.getColor("Table.Background")));
		
		TxChannelsTablePanel.setOpaque(true);
		
		JScrollPane tableScrollPane = new JScrollPane(TxChannelsTablePanel);
		tableScrollPane.setBorder(new EmptyBorder( 0, 0, 0, 0));
        JScrollBar verticalScrollBar = tableScrollPane.getVerticalScrollBar();
        verticalScrollBar.setUnitIncrement(UIManager.getInt("ScrollBar.unitIncrement"));
		add(tableScrollPane, BorderLayout.CENTER);
		
        setPreferredSize(new Dimension(300, 100));
        
        mTxMeteringStatus = null;
        mSupportsMetering = false;
        // Row hover registration is what feeds TableHoverTracker.getHoverRow in CellRenderer.
        TableHoverTracker.register(mTable, TableHoverTracker.HoverType.ROW);


        createPopupMenu();
    	setupKeyboardShortcuts();
    }
    
    private void initialiseActions()
    {
    	mSelectAction = new SelectAction();
        mSelectRowsAction = new SelectRowsAction();
        mSelectColumnsAction = new SelectColumnsAction();
        mSelectAllAction = new SelectAllAction();
        mCopyAction = new CopyAction();
        mCopyAllAction = new CopyAllAction();
        mPasteAction = new PasteAction();
        mNextRowAction = new NextRowAction();
    }
    
    private void createPopupMenu()
    {
        JPopupMenu popUpMenu = new JPopupMenu();
        popUpMenu.add(new JMenuItem(mSelectAction));
        popUpMenu.add(new JMenuItem(mSelectRowsAction));
        popUpMenu.add(new JMenuItem(mSelectColumnsAction));
        popUpMenu.add(new JMenuItem(mSelectAllAction));
        popUpMenu.addSeparator();
        popUpMenu.add(new JMenuItem(mCopyAction));
        popUpMenu.add(new JMenuItem(mCopyAllAction));
        popUpMenu.add(new JMenuItem(mPasteAction));
        TableEx.installPopupMenu(mTable, popUpMenu);
    }
    
    private void setupKeyboardShortcuts()
    {
    	// Binds menu-shortcut A, C and V to the same action objects the popup menu uses, keyed by
    	// the action class.
    	mTable.getInputMap().put(KeyStroke.getKeyStroke('A', Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), SelectAllAction.class);
    	mTable.getActionMap().put(SelectAllAction.class, mSelectAllAction);
        
    	mTable.getInputMap().put(KeyStroke.getKeyStroke('C', Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), CopyAction.class);
    	mTable.getActionMap().put(CopyAction.class, mCopyAction);
    	mTable.getInputMap().put(KeyStroke.getKeyStroke('V', Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()), PasteAction.class);
    	mTable.getActionMap().put(PasteAction.class, mPasteAction);
    	
    	mTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), NextRowAction.class);
    	mTable.getActionMap().put(NextRowAction.class, mNextRowAction);
    }

    /**
     * Rebuilds the row list from the router model. Media type 3 channels are skipped unless hidden
     * ones are shown or their formats have a visible encoding; all other channels are kept. The
     * metering array is dropped when there are no media type 3 channels or their count differs
     * from its length, so stale values are not matched against a changed channel set.
     */
    private void updateChannels()
    {
        int nAudioChannels = 0;
        mTxChannels.clear();
        
        if (mRouterModel != null)
        {
            IChannelList<ITxChannel> channels = mRouterModel.getTxChannels();
            for (ITxChannel txc : channels)
            {
                if (txc.getMediaType() == 3)
                {
                    // Counted before the hidden filter, so the count covers every media type 3
                    // channel.
                    nAudioChannels++;
                    IAvailableFormats af = txc.getAvailableFormats();
                    if (!mShowHidden && (af == null || !af.hasVisibleEncoding()))
                        continue;
                    mTxChannels.add(txc);
                }
                else 
                {
                    mTxChannels.add(txc);
                }
            }
        }
        
        if (mTxMeteringStatus != null)
        {
	        if ((nAudioChannels == 0) ||
	        	(nAudioChannels != mTxMeteringStatus.length))
	        	mTxMeteringStatus = null;
        }

        // Only the data changed here, so the column settings stay in place.
        mModel.fireTableDataChanged();
    }

    /**
     * Moves observer registration from the old model and stats to the new ones; a call with the
     * same pair does nothing. Metering is cleared and the structure refreshed before the rows are
     * rebuilt.
     */
    public void setRouterModelStats(IRouterModel model, IRouterStats stats)
    {
        if ((mRouterModel == model) && (mRouterStats == stats))
            return;

        if (mRouterModel != null)
            mRouterModel.removeObserver(this);
        if (mRouterStats != null)
            mRouterStats.removeObserver(this);

        mRouterModel = model;
        mRouterStats = stats;

        if (mRouterModel != null)
            mRouterModel.addObserver(this);
        if (mRouterStats != null)
            mRouterStats.addObserver(this);
        
        mTxMeteringStatus = null;

        mModel.fireTableStructureChanged();
        updateChannels();
    }

    /**
     * Maps a meter value to an icon index: 122 to 254 gives 2, 1 to 121 gives 0, and 0, negatives
     * or anything above 254 give 1. For example, 200 gives 2, 50 gives 0 and 0 gives 1.
     */
    private static int getMeteringIconIndex(int status)
    {
        if (status <= 254 && status > 121)
            return 2;
        else if (status <= 121 && status > 0)
            return 0;
        else
            return 1;
    }

    /**
     * On a model "component" update for component 0, or on a "reset", the rows are rebuilt. For
     * stats, only stat 2 is acted on: it is read back from mRouterStats as an int array and passed
     * to updateSignalPresence.
     */
    @Override
    public void update(IObservable o, Object arg)
    {
        if (o instanceof IRouterModel)
        {
            IFeatureModel.IUpdate update = (IFeatureModel.IUpdate)arg;
            if (update.getType() == "component")
            {
                if (update.getComponent() == 0)
                    updateChannels();
            }
            else if (update.getType() == "reset")
                updateChannels();
        }
        else if (o instanceof IRouterStats)
        {
            IFeatureStats.IUpdate update = (IFeatureStats.IUpdate)arg;
            // All other stats are ignored.
            if (update.getStat() != 2)
                return;
            
            if (mRouterStats == null)
                return;
            
            IFeatureStats.IIntArrayStat stat = (IFeatureStats.IIntArrayStat)mRouterStats.statAtIndex(2);
            if (stat == null)
                return;
            
            int values[] = stat.getValues();

            if(values != null)
            {
                updateSignalPresence(values);
            }
        }
    }
    
    public void setShowHidden(boolean showHidden)
    {
        mShowHidden = showHidden;
        updateChannels();
    }
    
    /**
     * Clipboard text for a cell. Metering gives one symbol per icon index; external status gives a
     * plug or a cross only when the status is nonzero, plus a key when encrypted. The encryption
     * column gives a localised text or an empty string, and any other value uses toString, which
     * is the name for name cells. A TYPE_NONE signal cell gives an empty string.
     */
    private String cellToString(Object data)
    {
        if (data instanceof ColumnSignalData)
        {
            ColumnSignalData signalData = (ColumnSignalData)data;
            StringBuilder result = new StringBuilder();
            if (signalData.getType() == ColumnSignalData.TYPE_METERING)
            {
                switch (getMeteringIconIndex(signalData.getMetering()))
                {
                    case 0:
                        result.append("🔊"); // Unicode Character 'LOUDSPEAKER' (U+1F50A)
                        break;
                    case 1:
                        result.append("❌"); // Unicode Character 'CROSS MARK' (U+274C)
                        break;
                    case 2:
                        result.append("🔈"); //Unicode Character 'SPEAKER WITH ONE SOUND WAVE' (U+1F508) 
                        break;
                }
            }
            else if (signalData.getType() == ColumnSignalData.TYPE_EXT_STATUS)
            {
                if (0 != signalData.getTxExtStatus())
                {
                    if (ExternalStatus.isReady(signalData.getTxExtStatus()))
                    {
                        result.append("🔌");  //plug
                    }
                    else
                    {
                        result.append("❌"); // Unicode Character 'CROSS MARK' (U+274C);
                    }
                }
                
                if (EncryptionScheme.isEncrypted( signalData.getTxEncScheme()) )
                {
                    result.append("🔑");  //key
                }
            }
            return result.toString();
        }
        
        if (data instanceof ColumnEncryption)
        {
        	ColumnEncryption encryptionData = (ColumnEncryption)data;
        	if (encryptionData.isRequiresEncryption() )
        	{
        		return  ResourceBundleUtils.getString(mBundle,  "channelsPane.copyMethod.requiresEncyrption");
        	}
        	else
        		return "";
        }
        
        return data.toString();
    }
    
    /**
     * Shifts signal presence onto the metering scale read by getMeteringIconIndex. Values of 254
     * or more become 254, values from 1 to 253 go up by one, and 0 or below stay as they are. For
     * example, 121 becomes 122 (icon 2), and 0 stays 0 (icon 1).
     */
    private int convertSignalPresenceToMetering(int valueIn)
    {
        int newValue = valueIn;

        if (newValue >= 0xfe) newValue = 0xfe;
        else if (newValue > 0) newValue++;

        return newValue;
    }
    
    /**
     * Does nothing without a router model. Otherwise it rewrites the passed array in place before
     * handing it on, so the caller's array holds the converted values afterwards.
     */
    public void updateSignalPresence(int[] values)
    {
        if (mRouterModel == null || values == null)
            return;
        
        for (int i = 0; i < values.length; i++)
            values[i] = convertSignalPresenceToMetering(values[i]);
        
        updateMetering(values.length, values);
    }
    
    public void updateMetering(int numTransmitChannels, int[] transmitChannels)
    {
        if (transmitChannels == null) 
            return;
        
        // A missing array or a changed length starts a fresh array filled with 254. On such a
        // reset, every in-range audio row is written and repainted even if its value matches.
        boolean reset = mTxMeteringStatus == null || mTxMeteringStatus.length != numTransmitChannels;
        
        if (reset)
        {
        	mTxMeteringStatus = new int[numTransmitChannels];
            for (int i = 0; i < mTxMeteringStatus.length; i++)
                mTxMeteringStatus[i] = 0xfe;
        }
        
        for (int rowIndex = 0; rowIndex < mTxChannels.size(); ++rowIndex)
        {
            ITxChannel txChannel = mTxChannels.get(rowIndex);
            if (txChannel.getMediaType() == 3)
            {
            	// Channels whose index falls outside numTransmitChannels are left untouched.
            	int txChannelIndex = txChannel.getId() - 1;	// Audio Channel ID starts from 1, not zero
            	if(txChannelIndex < numTransmitChannels)
            	{
            		int newValue = transmitChannels[txChannelIndex];
            		// Outside a reset, only changed values fire a cell update, so repaints are
            		// limited to signal cells that moved.
            		if (mTxMeteringStatus[txChannelIndex] != newValue || reset) 
                    {
                        mTxMeteringStatus[txChannelIndex] = newValue;
                        mModel.fireTableCellUpdated(rowIndex, COLUMN_SIGNAL);
                    }
            	}
            }
        }
    }
    
    /**
     * Each changed flag fires a structure change, so that getColumnName re-evaluates the greyed
     * signal header and the column settings are reapplied. When both flags change, two structure
     * changes fire.
     */
    public void setSupportsMeteringSignalPresence(boolean supportsMetering, boolean supportsSignalPresence)
    {
    	if (mSupportsMetering != supportsMetering)
    	{
            mSupportsMetering = supportsMetering;
            mModel.fireTableStructureChanged();
    	}
    	
    	if (mSupportsSignalPresence != supportsSignalPresence)
    	{
            mSupportsSignalPresence = supportsSignalPresence;
            mModel.fireTableStructureChanged();
    	}
    }
    
	/**
	 * Re-reads the active domain's tx label permission. Only when it has changed are the data
	 * refreshed, so that name-cell tooltips and editability follow it.
	 */
	public void onDomainUpdate()
	{		
		if (mCanSetChannelNames != mDomainHandler.getActiveDomainCapabilities().canSetTxChannelLabels())
		{
            mCanSetChannelNames = mDomainHandler.getActiveDomainCapabilities().canSetTxChannelLabels();
            mModel.fireTableDataChanged();
		}
	}
	
	/**
     * Width passed to the table header's preferred size; the header height is taken
     * from the rendered header width.
     */
    final private int TABLE_HEADER_HEIGHT = 40;
	
    /**
     * Builds each key as the prefix, a dot, the base words lowercased, space-joined and stripped
     * of everything except a-z and 0-9, then ".title". For example, {"Channel"} gives
     * prefix.channel.title. The text looked up is split at | into header lines before TableUtils
     * builds the final names, which are stored in the model and returned.
     */
    protected String[] localizeHeaders(String[][] columnHeaders, String localeProperyKeyPrefix)
	{
        TableColumnModel model = mTable.getTableHeader().getColumnModel();

        String[][] localizedColumnNamesBase = new String[columnHeaders.length][];
        for (int i = 0; i < columnHeaders.length; i++)
        {
        	String localePropertyName = Arrays.asList(columnHeaders[i]).stream().map(String::toLowerCase).collect(Collectors.joining(" ")).replaceAll("[^a-z0-9]", "");
        	String localePropertyKey = localeProperyKeyPrefix + "." + localePropertyName + ".title";
        	String localePropertyValue = ResourceBundleUtils.getString(mBundle,  localePropertyKey);

        	localizedColumnNamesBase[i] = localePropertyValue.split("\\|");
        }
        String[] columnHeadersNames = TableUtils.createColumnNames( localizedColumnNamesBase );

        //Renaming headerColumns
        mModel.setColumnNames(columnHeadersNames);

        // Each header text is rendered once to measure it. Its preferred width becomes the
        // column's minimum width, and a fresh header renderer is installed. The header's preferred
        // size is set in every pass, so the last column's measured width, with a height of 40, is
        // the one that remains.
        for (int columnIndex = 0; columnIndex < model.getColumnCount(); columnIndex++) {

            TableColumn tableColumn = model.getColumn(columnIndex);
            TableCellRenderer renderer = tableColumn.getHeaderRenderer();
            if (renderer == null) {
                renderer = mTable.getTableHeader().getDefaultRenderer();
            }
            String columnHeaderValue = mModel.getColumnName(columnIndex);
            Component component = renderer.getTableCellRendererComponent(mTable, columnHeaderValue, false, false, -1, columnIndex);

            mTable.getTableHeader().getColumnModel().getColumn(columnIndex).setHeaderValue( columnHeaderValue );
            mTable.getTableHeader().getColumnModel().getColumn(columnIndex).setMinWidth(component.getPreferredSize().width);
            mTable.getTableHeader().getColumnModel().getColumn(columnIndex).setHeaderRenderer(new DefaultTableHeaderCellRenderer());
            mTable.getTableHeader().setPreferredSize(new Dimension(component.getPreferredSize().width, TABLE_HEADER_HEIGHT));
        }
        mTable.getTableHeader().setColumnModel(model);

        return columnHeadersNames;
	}

	/**
	 * Stores the bundle, relabels every registered action, then rebuilds the headers.
	 * localizeHeaders must come first because it installs the header renderers that the following
	 * lines call. The signal and encryption columns are then fixed to their header's preferred
	 * width, by setting the max and the preferred width to the same value.
	 */
	@Override
	public void localise(ResourceBundle bundle) 
    {
    	mBundle = bundle;
        for( ILocalisable localisable : mLocalisedElements )
        {
        	localisable.localise( mBundle );
        }
        
        localizeHeaders(COLUMN_BASE_NAMES, "device.main.rxChannelTable.pane.table.header");
		
		TableColumn tc = mTable.getTableHeader().getColumnModel().getColumn(COLUMN_SIGNAL);
		
        //Signal column initialization
        Component component = tc.getHeaderRenderer().getTableCellRendererComponent(mTable, tc.getHeaderValue(), false, false, 0, COLUMN_SIGNAL);
		
		tc.setMaxWidth(component.getPreferredSize().width);
		tc.setPreferredWidth(tc.getMaxWidth());
		
        //Encryption column initialization
		TableColumn encryptionColumn = mTable.getTableHeader().getColumnModel().getColumn(COLUMN_ENCRYPTION);
        Component component2 = encryptionColumn.getHeaderRenderer().getTableCellRendererComponent(mTable, encryptionColumn.getHeaderValue(), false, false, 0, COLUMN_ENCRYPTION);
        
		encryptionColumn.setMaxWidth(component2.getPreferredSize().width);
		encryptionColumn.setPreferredWidth(encryptionColumn.getMaxWidth());
	}
}
