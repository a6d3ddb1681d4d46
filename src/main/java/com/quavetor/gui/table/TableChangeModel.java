/*
 * Holds a grid of pending cell edits laid over another table model. Each cell is empty, holds a
 * TableChange pairing an old and a new value, or holds a plain value kept only for display. Two
 * index lists map each row and column of this grid to a row and column of the original model. A
 * caller fills cells with setValueAt and may call compact to drop rows without changes and columns
 * without values. applyChanges then writes only the new values of TableChange cells into the
 * original model through the mappings.
 */
package com.quavetor.gui.table;

import com.quavetor.util.SafeEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class TableChangeModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;
    /**
     * Only applyChanges uses this, as the target of the writes.
     */
    private final TableModel originalModel; // Track the original model
    private final List<Integer> rowMapping; // Pre-calculated mapping from model index to original model index
    private final List<Integer> colMapping; // Pre-calculated mapping from model index to original model index

    /**
     * Cell value recording one edit; equality compares both the old and the new value through
     * SafeEquals.
     */
    public static class TableChange {
        
        private Object mOldValue;
        private Object mNewValue;
        
        public TableChange(Object oldValue, Object newValue) {
            this.mOldValue = oldValue;
            this.mNewValue = newValue;
        }
        
        public Object getOldValue() {
            return mOldValue;
        }
        
        public Object getNewValue() {
            return mNewValue;
        }
        
        /**
         * This is the text shown in the preview table: an edit from 3 to 5 shows as "3 -> 5", and
         * an edit with a null old value shows only the new value.
         */
        @Override
        public String toString() {
            return mOldValue != null ? mOldValue + " -> " + mNewValue : String.valueOf(mNewValue);
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof TableChange))
                return false;
            TableChange other = (TableChange)obj;
            return SafeEquals.safeEquals(mOldValue, other.mOldValue) && SafeEquals.safeEquals(mNewValue, other.mNewValue);
        }
        
        
    };
    
    public TableChangeModel(TableModel originalModel, List<Integer> rowMapping, List<Integer> colMapping) {
        // Every cell starts as null, which compact and applyChanges both treat as having no edit.
        super(rowMapping.size(), colMapping.size()); // Number of rows after filtering

        this.originalModel = originalModel;
        // The lists are copied, so compact's in-place clear and refill never touch the caller's
        // lists.
        this.rowMapping = new ArrayList<>(rowMapping);
        this.colMapping = new ArrayList<>(colMapping);
    }

    /**
     * Propagate any changes in this model back to the original model, through the relevant mapping.
     */
    public void applyChanges() { 
        // Walks every cell and skips anything that is not a TableChange, so null cells and plain
        // mandatory values are never written back. Example: a TableChange at (0,1) with rowMapping
        // [7] and colMapping [3,5] writes its new value to original cell (7,5).
        for (int i = 0; i < getRowCount(); i++) {
            for (int j = 0; j < getColumnCount(); j++) {
                // Reads through super to bypass this class's own bounds check.
                Object value = super.getValueAt(i, j);
                if (value instanceof TableChange) {
                    TableChange change = (TableChange)value;
                    // Map from current model coordinates to original model coordinates
                    int actualRow = rowMapping.get(i);
                    int actualCol = colMapping.get(j);
                    originalModel.setValueAt(change.getNewValue(), actualRow, actualCol);
                }
            }
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {   
        // Bounds come from the mapping sizes rather than from the data vector, so any cell without
        // a mapped original position raises IndexOutOfBoundsException.
        if (rowIndex >= 0 && rowIndex < rowMapping.size() && columnIndex >= 0 && columnIndex < colMapping.size()) {
            return super.getValueAt(rowIndex, columnIndex); 
        } else {
            throw new IndexOutOfBoundsException("Invalid index");
        }
    }

    /**
     * Removes rows which contain no change and columns which contain no value from the model.
     */
    public void compact() {
        // Find non-empty rows
        List<Integer> nonEmptyRows = new ArrayList<>();

        // A row survives only if it holds at least one TableChange; a row holding only plain
        // values is dropped.
        for (int i = 0; i < getRowCount(); i++) {
            boolean hasValue = false;
            for (int j = 0; j < getColumnCount(); j++) {
                    Object valueAt = super.getValueAt(i, j);
                    if (valueAt != null && valueAt instanceof TableChange) {
                        hasValue = true;
                        break;
                    }
            }
            if (hasValue) {
                nonEmptyRows.add(i);
            }
        }

        // Find non-empty columns
        List<Integer> nonEmptyCols = new ArrayList<>();
        // Columns use a looser test than rows: any non-null value, including a plain value, keeps
        // the column, and values in rows about to be dropped still count.
        for (int j = 0; j < getColumnCount(); j++) {
            boolean hasValue = false;
            for (int i = 0; i < getRowCount(); i++) {
                if (super.getValueAt(i, j) != null) {
                    hasValue = true;
                    break;
                }
            }
            if (hasValue) {
                nonEmptyCols.add(j);
            }
        }

        // Update the internal mappings
        List<Integer> newRowMapping = new ArrayList<>();
        // Example: with rowMapping [4,5,6] and only grid row 1 kept, the new mapping is [5].
        for (int i : nonEmptyRows) {
            newRowMapping.add(rowMapping.get(i));
        }

        List<Integer> newColMapping = new ArrayList<>();
        for (int j : nonEmptyCols) {
            newColMapping.add(colMapping.get(j));
        }
        
        // Create a new model with our compacted contents
        DefaultTableModel newModel = new DefaultTableModel(newRowMapping.size(), newColMapping.size());
        for (int i = 0; i < newRowMapping.size(); i++) {
            for (int j = 0; j < newColMapping.size(); j++) {
                // Each surviving cell is read at its old indices and placed at its compacted
                // position.
                Object value = super.getValueAt(nonEmptyRows.get(i), nonEmptyCols.get(j));
                newModel.setValueAt(value, i, j);
            }
        }
        
        // The mappings are refilled in place, so the list returned by getColumnMapping stays the
        // same object and sees the new contents.
        rowMapping.clear();
        rowMapping.addAll(newRowMapping);
        colMapping.clear();
        colMapping.addAll(newColMapping);
        // setDataVector takes its column count from this vector; for example, two kept columns
        // give identifiers 0 and 1.
        Vector<Integer> headers = Arrays.stream(IntStream.range(0, newColMapping.size()).toArray()).boxed().collect(Collectors.toCollection(Vector::new));
        setDataVector(newModel.getDataVector(), headers);
    }

    /**
     * Returns the live list of original column indexes, one per current column in column order, so
     * changes made by a later compact show through it.
     */
    public List<Integer> getColumnMapping() { 
        return colMapping;
    }
}
