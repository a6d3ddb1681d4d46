/*
 * Swing table model that lists the transmit channels of a device's router model, with a checkbox
 * column to pick channels for a new flow. setDevice registers the model as an observer of the
 * router model. updateChannels then fills the rows, filtered by media type and hidden encodings,
 * and updateSelectable decides which rows may be ticked and keeps the selected and selectable
 * counts. Router model updates, setter changes and checkbox edits all run these two steps again
 * and fire table events sized to what changed.
 */
package com.quavetor.gui.router;

import com.quavetor.dante.IAvailableFormats;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureModel;
import com.quavetor.gui.util.TableUtils;
import com.quavetor.router.model.IChannelList;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public class TxChannelSelectionTableModel extends AbstractTableModel implements IObserver {

    private static final long serialVersionUID = 1L;

    public static final int COLUMN_CHANNEL = 0;
    public static final int COLUMN_ENCRYPTION = 1;
    public static final int COLUMN_SELECTED = 2;
    
    /**
     * Each column name has two parts, which TableUtils.createColumnNames turns into COLUMN_NAMES.
     */
    public static final String[][] COLUMN_NAMES_BASE = new String[][] { 
        { "Channel", "Name" }, 
        { "Encryption", "Policy" }, 
        { "Add to", "New Flow" }, 
    };
    
    public static final String[] COLUMN_NAMES = TableUtils.createColumnNames(COLUMN_NAMES_BASE);
    /**
     * The Boolean class of the selected column makes JTable's default renderer and editor show it
     * as a checkbox.
     */
    public static final Class<?>[] COLUMN_CLASSES = new Class<?>[] { String.class, String.class, Boolean.class };
    
    private IRouterModel mRouterModel;

    /**
     * One row per listed channel: mSelectable gates editing of the checkbox, and mSelected holds
     * its value.
     */
    class Row {
        ITxChannel mTxChannel;
        boolean mSelectable;
        boolean mSelected;
    }

    /**
     * Null when no channel is listed, since ensureRows sets it to null for zero rows; getRowCount
     * then reports 0.
     */
    private Row[] mRows;

    /**
     * Counts from the last updateSelectable; setValueAt adjusts mNumSelected directly before
     * updateSelectable counts again.
     */
    private int mNumSelected;
    private int mNumSelectable;
    
    private boolean mShowHidden;
    private boolean mIsAES67Mode;

    private Set<Integer> mShownMedia;
    
    /**
     * No router model is set yet, so both calls leave the rows null.
     */
    public TxChannelSelectionTableModel() {
        updateChannels();
        updateSelectable();
    }
    
    /**
     * Sets are compared by reference, so passing the same Set after changing its contents does not
     * refresh the rows.
     */
    public void setMediaFilter(Set<Integer> shownMedia) {
        if (mShownMedia != shownMedia) {
            mShownMedia = shownMedia;
            updateChannels();
            updateSelectable();
            fireTableDataChanged();
        }
    }
    
    /**
     * A mode change only re-evaluates which rows can be ticked; the channel list stays as it is.
     */
    public void setAES67Mode(boolean isAES67Mode) {
        if (mIsAES67Mode != isAES67Mode) {
            mIsAES67Mode = isAES67Mode;
            if (updateSelectable()) {
                fireTableDataChanged();
            }
        }
    }
    
    /**
     * The flag takes effect at the next updateChannels run, from setMediaFilter, setDevice or a
     * component update; this setter fires no event.
     */
    public void setShowHidden(boolean showHidden) {
        mShowHidden = showHidden;
    }
    
    private boolean updateChannels() {
        
        final ArrayList<ITxChannel> ok = new ArrayList<>();
        
        if (mRouterModel != null) {
            for (IRouterMediaModel mm : mRouterModel.getMediaModels()) {
                
                // A null filter lets every media type through.
                if (mShownMedia != null && !mShownMedia.contains(mm.getMediaType())) {
                    continue;
                }

                IChannelList<ITxChannel> channels = mm.getTxChannels();
                
                for (ITxChannel txc : channels) {
                    
                    // Only media type 3 is filtered: unless hidden channels are shown, a channel
                    // is skipped when it has no available formats or none with a visible encoding.
                    if (mm.getMediaType() == 3 && !mShowHidden) {
                        final IAvailableFormats af = txc.getAvailableFormats();
                        if (af != null && af.hasVisibleEncoding()) {
                            ok.add(txc);
                        }
                    } else {
                        ok.add(txc);
                    }
                }
            }
        }
        
        // Rows are reused when the count is unchanged. Each Row's selected and selectable flags
        // then stay with its index while mTxChannel is replaced, until updateSelectable checks
        // them again.
        final boolean arraysChanged = ensureRows(ok.size());

        for (int i = 0; i < ok.size(); i++) {
            mRows[i].mTxChannel = ok.get(i);
        }
        
        return arraysChanged;
    }
    
    /**
     * Set the device and use its router model, register for updates from it.
     */
    public void setDevice(IDevice device) {
        
        IRouterModel routerModel = device != null ? (IRouterModel) device.getModel(IDanteConstants.FEATURE_ROUTER) : null;
        
        // State tied to the old model is cleared before the observer is removed; a null device
        // leaves rows null, so the table empties.
        if (mRouterModel != null) {
            mRows = null;
            mNumSelected = 0;
            mNumSelectable = 0;
            mRouterModel.removeObserver(this);
        }
        
        mRouterModel = routerModel;
        
        if (mRouterModel != null) {
            mRouterModel.addObserver(this);
            updateChannels();
            updateSelectable();
        }
        
        fireTableDataChanged();
    }
    
    /**
     * @return true if at least one transmit channel can be selected
     */
    public boolean canSelectOne() {
        if (mRows == null) {
            return false;
        }
        
        if (mRows.length > 0 && mNumSelectable > 0) {
            return true;
        }
        
        return false;
    }
    
    
    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int col) {
        return COLUMN_NAMES[col];
    }

    @Override
    public Class<?> getColumnClass(int col) {
        return COLUMN_CLASSES[col];
    }

    @Override
    public int getRowCount() {
        return mRows != null ? mRows.length : 0;
    }

    @Override
    public Object getValueAt(int row, int col) {

        if (col == COLUMN_CHANNEL) {
            final ITxChannel tx = mRows[row].mTxChannel;
            return tx.getName();
        } else if (col == COLUMN_SELECTED) {
            return mRows[row].mSelected ? Boolean.TRUE : Boolean.FALSE;
        }
        
        return null;
    }
    
    @Override
    public boolean isCellEditable(int row, int col) {
        
        if (col == COLUMN_SELECTED) {
            return mRows[row].mSelectable;
        }
        
        return false;
    }
    
    /**
     * Only the selected column acts, and value must be a Boolean. For example, ticking a
     * selectable row raises mNumSelected by one. If updateSelectable then reports a change, the
     * whole table is refreshed; otherwise only that row is.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        final Row rowRecord = mRows[row];
        final boolean booleanValue = ((Boolean)value).booleanValue();
        
        if (col == COLUMN_SELECTED) {
            
            if (rowRecord.mSelectable && rowRecord.mSelected != booleanValue) {
                rowRecord.mSelected = booleanValue;
            
                if (booleanValue) {
                    mNumSelected++;
                } else {
                    mNumSelected--;
                }
                
                if (updateSelectable()) {
                    fireTableDataChanged();
                } else {
                    fireTableRowsUpdated(row, row);
                }
            }
        }
    }
    
    @Override
    public void update(IObservable o, Object arg) {

        boolean arraysChanged = false;
        boolean selectableChanged = false;
        boolean elementsChanged = false;
        
        final IFeatureModel.IUpdate update = (IFeatureModel.IUpdate) arg;
        
        // Capability updates only re-evaluate selectability; component updates 0 and 3 rebuild the
        // rows as well.
        if (update.getType() == "capabilities") {
            
            selectableChanged = updateSelectable();
            
        } else if (update.getType() == "component") {
            if (update.getComponent() == 0) {
                arraysChanged = updateChannels();
                selectableChanged = updateSelectable();
                elementsChanged = true;
            } else if (update.getComponent() == 3) {
                arraysChanged = updateChannels();
                selectableChanged = updateSelectable();
                elementsChanged = true;
            }
        }
        
        // A resized or cleared row array needs a full data change; otherwise every row is reported
        // as updated.
        if (arraysChanged) {
            fireTableDataChanged();
        } else if (selectableChanged || elementsChanged) {
            fireTableRowsUpdated(0, getRowCount() - 1);
        }
    }
    
    /**
     * Returns true only when the array is replaced or cleared. For example, 5 existing rows and 5
     * channels give false; 0 channels clear the array and give true.
     */
    private boolean ensureRows(int numRows) {
        
        if (numRows > 0) {
            
            if (mRows == null || mRows.length != numRows) {
                mRows = new Row[numRows];
                for (int i = 0; i < numRows; i++) {
                    mRows[i] = new Row();
                }
                return true;
            }
            
        } else if (mRows != null) {
            
            mRows = null;
            return true;
        }
        
        return false;
    }
    
    private boolean updateSelectable() {
        
        // Without rows the counts are zero; without a model they keep their current values.
        if (mRows == null) {
            mNumSelected = 0;
            mNumSelectable = 0;
            return false;
        }
        
        if (mRouterModel == null) {
            return false;
        }
        
        int numSelectable = 0;
        int numSelected = 0;
        
        boolean hasChanges = false;
        
        for (int c = 0; c < mRows.length; c++) {
            final Row row = mRows[c];
            final ITxChannel txChannel = row.mTxChannel;
            
            // Flows are looked up in the media model of the channel's own media type.
            final IRouterMediaModel mediaModel = mRouterModel.getMediaModel(txChannel.getMediaType());
            
            boolean canSelect = true;
            
            // In AES67 mode only channels of media type 3 which don't need
            // encryption can be added to a new multicast flow.
            if (mIsAES67Mode && txChannel.getMediaType() != 3) {
                canSelect = false;
            } else if (mIsAES67Mode && txChannel.isRequiresEncryption()) {
                canSelect = false;
            } else {
                int count = 0;
                
                // Examine the flows in this media type
                for (int f = 0; f < mediaModel.numActiveTxFlows(); f++) {
                    final ITxFlow txFlow = mediaModel.activeTxFlowAtIndex(f);
                    
                    if (txFlow.numNetworks() == 0) {
                        continue;
                    }
                    if (txFlow.numSlots() == 0) {
                        continue;
                    }
                    if (!txFlow.isMulticast()) {
                        continue;
                    }               
                    if (txFlow.getSlotIndex(txChannel) < 0) {
                        continue;
                    }
                    if (mIsAES67Mode) {
                        if (txFlow.isRtpAudio()) {
                            count++;
                            break;
                        }
                    } else if (!txFlow.isRtpAudio()) {
                        count++;
                        break;
                    }
                }
                
                canSelect = count == 0;
            }
            
            if (row.mSelectable != canSelect) {
                hasChanges = true;
                row.mSelectable = canSelect;
            }
            
            // A row that can no longer be ticked also loses its tick, which counts as a change.
            if (!canSelect && row.mSelected) {
                row.mSelected = false;
                hasChanges = true;
            }
            
            if (row.mSelectable) {
                numSelectable++;
            }
            
            if (row.mSelected) {
                numSelected++;
            }
        }
        
        
        // Changed counts are reported even when no row flag changed, for example after setValueAt
        // already moved mNumSelected.
        if (mNumSelectable != numSelectable) {
            mNumSelectable = numSelectable;
            hasChanges = true;
        }
        
        if (mNumSelected != numSelected) {
            mNumSelected = numSelected;
            hasChanges = true;
        }
        
        return hasChanges;
    }
    
    public boolean canSelectAll() {
        if (mRows == null) {
            return false;
        }
        
        // True when every selectable row is ticked, for example 3 selectable and 3 selected; with
        // no selectable rows it is false.
        return mRows.length > 0 && mNumSelectable > 0 && mNumSelected == mNumSelectable;
    }

    public ITxChannel getChannelAt(int row) {
        return mRows[row].mTxChannel;
    }
    
    /**
     * @return a List of the transmit channels that are currently selected for a new flow
     */
    public List<ITxChannel> getSelectedChannels() {
        
        if (mNumSelected == 0) {
            // Returns early when nothing is ticked, which also covers null rows.
            return Collections.emptyList();
        }
        
        final ArrayList<ITxChannel> txChannels = new ArrayList<>(mNumSelected);
        
        for (int i = 0; i < mRows.length; i++) {
            final Row row = mRows[i];
            
            if (row.mSelected) {
                txChannels.add(row.mTxChannel);
            }
        }
        
        return txChannels;
    }

    public boolean isAES67Mode() {
        return mIsAES67Mode;
    }
}
