/*
 * Copies selected JTable cells to the clipboard as tab-separated text, and pastes such text back
 * as a previewed set of cell edits. Copying serializes each selected cell with a caller's
 * ICellSerializer and adds a cleaned header line when every row is selected. Pasting reads the
 * clipboard, matches an optional header line to the table's column headers or else aligns columns
 * by position with the selection, and keeps only pastable target columns. Each cell is then
 * deserialized with an ICellDeserializer into a TableChangeModel, while failures and truncations
 * are tallied in an IssueCounter. pasteTableContents compacts that model and shows it in a modal
 * dialog whose accept button writes the edits into the table's model.
 */
package com.quavetor.gui.table;

import com.quavetor.Pair;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.util.TableHoverTracker;
import com.quavetor.util.Log;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.SafeEquals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class TableCopyPaste {

    /**
     * Turns one table cell into clipboard text; output containing tabs or line breaks would split
     * into extra cells or rows when pasted.
     */
    public static interface ICellSerializer {

        public String serialize(JTable table, int row, int col);
    }

    public static interface ICellDeserializer {

        /**
         * 
         * @param str            The value from the copied/pasted table cell
         * @param originalRow    The destination row index in the table
         * @param destinationCol The destination column index in the table
         * @return A CellDeserializerResult pair. Null value in the CellDeserializerResult can mean one or more of:
         *         1. Unable to parse the given string 2. String passes parsing, but not enough to result in a value
         */
        public CellDeserializerResult deserialize(String str, int originalRow, int destinationCol);
    }

    /**
     * Outcome of one deserialization. ok carries a non-null value, okWarn carries a non-null value
     * plus a warning, and err carries a null value, which the paste counts as an error. The status
     * is null for both ok and err.
     */
    public static final class CellDeserializerResult {

        private interface Status {
        }

        /**
         * TRUNCATED is the only warning; generateTableChanges counts it while still using the
         * value.
         */
        public enum Warning implements Status {
            TRUNCATED
        };

        private final Object value;
        private final Status status;

        private CellDeserializerResult(Object value, Status status) {
            this.value = value;
            this.status = status;
        }

        public static CellDeserializerResult ok(Object value) {
            return new CellDeserializerResult(Objects.requireNonNull(value), null);
        }

        public static CellDeserializerResult err() {
            return new CellDeserializerResult(null, null);
        }

        public static CellDeserializerResult okWarn(Object value, Warning warning) {
            return new CellDeserializerResult(Objects.requireNonNull(value), Objects.requireNonNull(warning));
        }

        public Object getValue() {
            return value;
        }

        public Status getStatus() {
            return status;
        }
    }

    public static interface ICellExtractor {

        public Object extract(JTable table, int row, int col);
    }

    /**
     * Tally of problems for a single paste; an issue that was never incremented reads as 0, and
     * increment starts from that 0.
     */
    static class IssueCounter {

        private HashMap<Issue, Integer> issues = new HashMap<>();

        void increment(Issue issue) {
            int count = getCount(issue);
            issues.put(issue, ++count);
        }

        int getCount(Issue issue) {
            Integer value = issues.get(issue);
            return value != null ? value.intValue() : 0;
        }

        boolean isEmpty() {
            return issues.isEmpty();
        }
    }

    /**
     * ERROR counts cells whose deserializer threw or returned a null value; TRUNCATED counts
     * results tagged with the TRUNCATED warning.
     */
    enum Issue {
        ERROR, TRUNCATED
    }

    /**
     * Swaps keys and values into a TreeMap sorted by the former values. If two keys share a value,
     * the later one in iteration order wins; for example, {0→3, 1→3} becomes {3→1}.
     */
    private static Map<Integer, Integer> invertMap(Map<Integer, Integer> originalMap) {
        Map<Integer, Integer> invertedMap = new TreeMap<>();
        for (Map.Entry<Integer, Integer> entry : originalMap.entrySet()) {
            invertedMap.put(entry.getValue(), entry.getKey());
        }
        return invertedMap;
    }

    /**
     * Example: "<html>Gain&nbsp;(dB)</html>" becomes "Gain (dB)". Copy writes headers through this
     * same cleaning, so a copied header line matches on paste.
     */
    private static String cleanHeaderText(String htmlHeader) {
        return htmlHeader.replaceAll("<[^>]*>", "") // Remove HTML tags
                .replaceAll("&nbsp;", " ") // Replace non-breaking spaces with regular spaces
                .trim() // Remove leading/trailing whitespace
                .replaceAll("\\s+", " "); // Normalize spaces
    }

    /**
     * Maps each clipboard header position to the first table column whose cleaned header text
     * equals it exactly. Example: clipboard headers [Name, Gain (dB)] against table headers [Gain
     * (dB), Name] give {0→1, 1→0}. Clipboard cells are compared without cleaning, and any
     * unmatched cell returns null, so the whole line is then treated as data.
     */
    private static Map<Integer, Integer> headerMatchesTable(JTable table, String[] headerColumns) {
        if (headerColumns == null || headerColumns.length == 0)
            return null; // Handle null or empty header

        // Get table column headers as cleaned strings
        List<String> headerStrings = IntStream.range(0, table.getColumnCount())
                .mapToObj(col -> getColumnHeader(table, col)).toList();

        // Build the mapping
        Map<Integer, Integer> indexMapping = new TreeMap<>();
        for (int i = 0; i < headerColumns.length; i++) {
            int index = headerStrings.indexOf(headerColumns[i]);
            if (index >= 0) {
                indexMapping.put(i, index);
            } else {
                return null; // Header mismatch found
            }
        }

        return indexMapping.isEmpty() ? null : indexMapping;
    }

    /**
     * Sends the text to the system clipboard.
     */
    public static void copyTableContents(JTable table, int[] selectedRows, int[] selectedCols,
            ICellSerializer cellToString) {
        copyTableContents(table, selectedRows, selectedCols, cellToString,
                java.awt.Toolkit.getDefaultToolkit().getSystemClipboard());
    }

    /**
     * Builds tab-separated text in selection order: one line per row, cells joined by tabs, and no
     * trailing line break. For rows [0,1] and columns [2,0], the output is cell(0,2), tab,
     * cell(0,0), newline, cell(1,2), tab, cell(1,0).
     */
    public static void copyTableContents(JTable table, int[] selectedRows, int[] selectedCols,
            ICellSerializer cellToString, Clipboard clipboard) {

        StringBuilder tableContent = new StringBuilder();

        tableContent.setLength(0);

        // An empty row or column selection leaves the clipboard untouched.
        if (selectedRows.length == 0 || selectedCols.length == 0) {
            return;
        }

        // The header line is written only when the number of selected rows equals the table's row
        // count; paste later recognises this line through headerMatchesTable.
        boolean includeHeader = (selectedRows.length == table.getRowCount());

        // Add headers first
        if (includeHeader) {
            for (int i = 0; i < selectedCols.length; i++) {
                String columnName = getColumnHeader(table, selectedCols[i]);
                tableContent.append(columnName);
                if (i < selectedCols.length - 1) {
                    tableContent.append("\t"); // Separate columns with tab
                }
            }
            tableContent.append("\n"); // Newline after headers
        }

        // Add data rows
        for (int row : selectedRows) {
            for (int col : selectedCols) {
                tableContent.append(cellToString.serialize(table, row, col));
                // Separators are placed by comparing each index with the last selected index, so
                // with distinct indexes the final cell of a line gets no tab.
                if (col != selectedCols[selectedCols.length - 1]) {
                    tableContent.append("\t"); // Separate columns with tab
                }
            }
            if (row != selectedRows[selectedRows.length - 1]) {
                tableContent.append("\n"); // Newline after each row (except last)
            }
        }

        // Copy the table content to the clipboard
        java.awt.datatransfer.StringSelection stringSelection = new java.awt.datatransfer.StringSelection(
                tableContent.toString());
        // A null owner means no lostOwnership callback is registered.
        clipboard.setContents(stringSelection, null);
    }

    /**
     * The header value is cleaned so that copy output and paste matching use the same text; a null
     * header value becomes the text "null".
     */
    private static String getColumnHeader(JTable table, int col) {
        return cleanHeaderText(
                String.valueOf(table.getTableHeader().getColumnModel().getColumn(col).getHeaderValue()));
    }

    public static void copyTableContents(JTable table, int[] selectedRows, int[] selectedCols,
            Function<Object, String> serializeFn) {
        // Adapts a plain value formatter into an ICellSerializer that reads table.getValueAt, then
        // copies to the system clipboard.
        copyTableContents(table, selectedRows, selectedCols, (t, r, c) -> serializeFn.apply(t.getValueAt(r, c)));
    }

    public static Pair<IssueCounter, TableChangeModel> generateTableChanges(JTable table,
            List<Integer> mandatoryColumnsList, List<Integer> pastableColumnsList, ICellExtractor cellExtractor,
            ICellDeserializer deserializer) throws java.awt.datatransfer.UnsupportedFlavorException, IOException,
            InvalidClipboardDataException {
        // Reads from the system clipboard; the overload that takes a Clipboard holds the logic.
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        return generateTableChanges(table, mandatoryColumnsList, pastableColumnsList, cellExtractor, deserializer,
                clipboard);
    }

    /**
     * Builds the edits but does not apply them. It returns the issue counts and a TableChangeModel
     * whose rows are the target table rows and whose columns are the target columns plus every
     * mandatory column. It throws InvalidClipboardDataException for clipboard text that is not a
     * string, is blank, or has lines with differing field counts.
     */
    public static Pair<IssueCounter, TableChangeModel> generateTableChanges(JTable table,
            List<Integer> mandatoryColumnsList, List<Integer> pastableColumnsList, ICellExtractor cellExtractor,
            ICellDeserializer deserializer, Clipboard clipboard) throws java.awt.datatransfer.UnsupportedFlavorException,
            IOException, InvalidClipboardDataException {
        // Get clipboard contents
        Transferable contents = clipboard.getContents(null);
        if (contents != null && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            String clipboardData = (String)contents.getTransferData(DataFlavor.stringFlavor);

            // Whitespace-only text counts as empty.
            if (clipboardData.isBlank()) {
                throw new InvalidClipboardDataException("Error: Clipboard is empty.");
            }
            
            // Convert the contents to a 2-dimensional array of strings
            List<String[]> tableData = new ArrayList<>();
            int columnCount = -1;

            // lines() splits on \n, \r or \r\n and ignores a final line break, so copied text
            // gives the same rows with or without a trailing newline.
            for (String line : clipboardData.lines().toList()) {
                // Limit -1 keeps trailing empty fields, so "a\t" yields two cells. Every line must
                // match the first line's field count, so a blank line in between, which has one
                // field, fails when there are several columns.
                String[] rowData = line.split("\t", -1);
                if (columnCount == -1) {
                    columnCount = rowData.length;
                } else if (rowData.length != columnCount) {
                    throw new InvalidClipboardDataException("Error: Inconsistent column count in clipboard data.");
                }
                tableData.add(rowData);
            }

            Set<Integer> pasteableColumns = pastableColumnsList.stream().collect(Collectors.toSet());

            // Step 1: Header Matching
            boolean hasHeader = false;
            Map<Integer, Integer> columnMapping = null;

            // A single line is always treated as data, since a header needs at least one data line
            // after it.
            if (tableData.size() > 1) {
                columnMapping = headerMatchesTable(table, tableData.get(0));
                hasHeader = columnMapping != null && !columnMapping.isEmpty();

                if (hasHeader) {
                    // Remove the header row from the data
                    tableData.remove(0);
                    // Remove columns from the mapping that are not pasteable
                    columnMapping.values().removeIf(value -> !pasteableColumns.contains(value));
                }
            }

            // Step 2: Align with User Selection
            int[] selectedRows = table.getSelectedRows();
            int[] selectedCols = table.getSelectedColumns();

            boolean hasSelection = selectedRows.length > 0 && selectedCols.length > 0;
            if (!hasSelection) {
                // If no selection, use all rows and columns
                selectedRows = IntStream.range(0, table.getRowCount()).toArray();
                selectedCols = IntStream.range(0, table.getColumnCount()).toArray();
            } else if (selectedRows.length == 1 && selectedCols.length == 1) {
                // If a single cell is selected, expand from it to the end of the table if we have
                // more than one row or column of data
                int numCols = columnCount;
                int numRows = tableData.size();
                // Example: one cell selected at row 4, column 2, with three data lines of one
                // field each. The rows become 4 through the last table row and the columns stay
                // [2]; the row pairing below then keeps only rows 4, 5 and 6.
                if (numRows > 1) {
                    int minRow = selectedRows[0];
                    selectedRows = IntStream.range(minRow, table.getRowCount()).toArray();
                }
                if (numCols > 1) {
                    int minCol = selectedCols[0];
                    selectedCols = IntStream.range(minCol, table.getColumnCount()).toArray();
                }
            }

            if (hasHeader) {
                // Remove columns from Map that are not in the selection
                Set<Integer> selectedColumns = Arrays.stream(selectedCols).boxed().collect(Collectors.toSet());
                columnMapping.values().removeIf(value -> !selectedColumns.contains(value));
            } else {
                // Intersect user selection with clipboard columns
                columnMapping = new TreeMap<>();
                // Columns pair by position: clipboard column i goes to the i-th selected column.
                // For example, selected columns [2,3,4] with two clipboard columns give {0→2,
                // 1→3}, and if column 3 is not pastable, only {0→2} remains.
                for (int i = 0; i < Math.min(selectedCols.length, columnCount); i++) {
                    columnMapping.put(i, selectedCols[i]);
                }
                // Remove columns from mapping that are not pasteable
                columnMapping.values().removeIf(value -> !pasteableColumns.contains(value));
            }

            Map<Integer, Integer> rowMapping = new TreeMap<>();
            // Rows pair by position too; clipboard lines beyond the selection, and selected rows
            // beyond the clipboard, are both ignored.
            for (int i = 0; i < Math.min(selectedRows.length, tableData.size()); i++) {
                rowMapping.put(i, selectedRows[i]);
            }

            // Inverting keys both maps by table index in ascending order, which fixes the order of
            // rows and columns in the TableChangeModel and in the loops below.
            Map<Integer, Integer> invertedRowMapping = invertMap(rowMapping);
            Map<Integer, Integer> invertedcolumnMapping = invertMap(columnMapping);
            for (Integer column : mandatoryColumnsList) {
                // A mandatory column with no clipboard source gets -1, so it appears in the model
                // and is filled from the table; a mandatory column already fed by the clipboard
                // keeps its source.
                invertedcolumnMapping.putIfAbsent(column, -1);
            }

            // Step 3: Copy selected rows/columns to a new table
            TableChangeModel model = new TableChangeModel(table.getModel(), invertedRowMapping.keySet().stream().toList(), invertedcolumnMapping.keySet().stream().toList());

            IssueCounter issueCounter = new IssueCounter();

            // modelRow and modelCol advance with the TreeMap iteration, matching the key lists
            // passed to the constructor.
            int modelRow = 0;

            for (Map.Entry<Integer, Integer> rowEntry: invertedRowMapping.entrySet()) {
                Integer targetRow = rowEntry.getKey();
                Integer sourceRow = rowEntry.getValue();
                String[] rowData = tableData.get(sourceRow);

                int modelCol = 0;

                for (Map.Entry<Integer, Integer> columnEntry: invertedcolumnMapping.entrySet()) {
                    Integer targetCol = columnEntry.getKey();
                    Integer sourceCol = columnEntry.getValue();
                    
                    // Deserialize the field from our clipboard contents
                    Object convertedData = null;
                    boolean deserialized = false;

                    // Cells with source -1 skip deserialization and are never counted as errors.
                    if (sourceCol != -1) {
                        try{
                        // The deserializer receives the target table row and column, not the
                        // clipboard position.
                        CellDeserializerResult deserializerResult = deserializer.deserialize(rowData[sourceCol], targetRow, targetCol);
                        convertedData = deserializerResult.getValue();
                        deserialized = convertedData != null;
                        // A truncated result still carries a value, so it is counted as TRUNCATED
                        // and can also become a change.
                        if (deserializerResult.getStatus() == CellDeserializerResult.Warning.TRUNCATED) {
                            issueCounter.increment(Issue.TRUNCATED);
                        }
                        }
                        catch(Exception e){
                            // Any exception from the deserializer leaves deserialized false, so
                            // the cell is counted once as ERROR below and no change is recorded.
                            e.printStackTrace();
                        }

                        if (!deserialized) {
                            issueCounter.increment(Issue.ERROR);
                        }
                    }

                    // The current value is read for every mapped cell, both for comparison and as
                    // the value kept in mandatory columns.
                    Object originalValue = cellExtractor.extract(table, targetRow, targetCol);

                    // Example: an original of 3 with a pasted 5 stores TableChange(3,5). A pasted
                    // 3 stores nothing unless the column is mandatory, where a plain 3 is stored;
                    // applyChanges skips that value, but compact counts it toward keeping the
                    // column.
                    if (deserialized && !SafeEquals.safeEquals(originalValue, convertedData)) {
                        // We have a delta to apply!  Ensure our table model includes this value for
                        // presentation through the preview dialog.
                        model.setValueAt(new TableChangeModel.TableChange(originalValue, convertedData), modelRow, modelCol);
                    } else if (mandatoryColumnsList.contains(targetCol)) {
                        // No differing value was produced for this cell.  Mandatory columns still
                        // require that we pass a value back, so keep the original value.
                        model.setValueAt(originalValue, modelRow, modelCol);
                    }
                    modelCol++;
                }
                modelRow++;
            }

            return new Pair<IssueCounter, TableChangeModel>(issueCounter, model);
        } else {
            // Also reached when the clipboard has no contents at all, since getContents then
            // returns null.
            throw new InvalidClipboardDataException("Error: Clipboard does not contain string data.");
        }
    }

    /**
     * Runs a paste end to end: builds the changes, compacts them, reports when nothing is left,
     * and otherwise labels the columns and opens the preview. Clipboard read failures and format
     * errors are logged through the app's debug log and shown as error dialogs rather than thrown.
     */
    public static void pasteTableContents(JTable table, List<Integer> mandtatoryColumnsList,
            List<Integer> pastableColumnsList, ICellExtractor cellExtractor, ICellDeserializer deserializer, ISwingApplication app, ResourceBundle bundle) {
        Window windowAncestor = javax.swing.SwingUtilities.getWindowAncestor(table);

        try {
            Pair<IssueCounter, TableChangeModel> pair = generateTableChanges(table, mandtatoryColumnsList,
                    pastableColumnsList, cellExtractor, deserializer);

            TableChangeModel model = pair != null ? pair.getSecond() : null;
            IssueCounter issueCounter = pair != null ? pair.getFirst() : null;
            
            if (model == null) {
                // Nothing to do!
                return;
            }

            // Compacting drops every row without a TableChange, so a row holding only mandatory
            // values disappears, and the whole model can become empty.
            model.compact();
            
            if (model.getRowCount() == 0 || model.getColumnCount() == 0) {
                // Empty table (or tables).  Take this opportunity to mention any errors we encountered
                int errorCount = issueCounter != null ? issueCounter.getCount(Issue.ERROR) : 0;

                if (errorCount > 0) {
                    app.getDialogs().showError(windowAncestor, MessageFormat.format(ResourceBundleUtils.getString(bundle, "table.copyPaste.onlyErrors"), errorCount));
                } else {
                    app.getDialogs().showInformation(windowAncestor, MessageFormat.format(ResourceBundleUtils.getString(bundle, "table.copyPaste.noChanges"), errorCount));
                }
                return;
            }
            // At this point, we have a cleaned, compacted table.  The header generating code below requires
            // the original table column indexes.  Refer to the model's getColumnMapping() result for this
            // information.
            List<String> columnNames = model.getColumnMapping().stream().map(index -> {
                return table.getColumnModel().getColumn(index).getHeaderValue().toString();
            }).collect(Collectors.toList());
            // Replaces the numeric identifiers that compact set.
            model.setColumnIdentifiers(columnNames.toArray());

            previewChanges(model, issueCounter, bundle);

        } catch (java.awt.datatransfer.UnsupportedFlavorException | IOException e) {
            e.printStackTrace();
            app.getDebugLog().log(Log.ERROR, null, "Exception acquiring clipboard data: " + e.toString());
            app.getDialogs().showError(windowAncestor, "Exception occurred: " + e.getMessage());
        } catch (InvalidClipboardDataException e) {
            app.getDebugLog().log(Log.DEBUG, null, "Exception acquiring clipboard data: " + e.toString());
            app.getDialogs().showError(windowAncestor, ResourceBundleUtils.getString(bundle, "error.clipboard.format"));
        }
    }
    
    /**
     * Shows the model in a modal dialog with no owner. setVisible blocks until the dialog closes,
     * and only the accept button calls applyChanges.
     */
    private static void previewChanges(TableChangeModel model, IssueCounter issueCounter, ResourceBundle bundle) {
        // Table preview showing the model and the paste content
        JTable previewTable = new JTable(model);
        previewTable.getTableHeader().setReorderingAllowed(false);
        previewTable.setIntercellSpacing(new Dimension(1, 1));
        previewTable.setShowVerticalLines(false);
        previewTable.setShowHorizontalLines(true);
        // Hover tracking supplies the getHoverRow value that the renderer below reads.
        TableHoverTracker.register(previewTable, TableHoverTracker.HoverType.ROW);
            
        // Use a renderer which supports our hover-tracking...
        previewTable.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

                boolean isHovered = false;
                Integer hoverRow = TableHoverTracker.getHoverRow(table);
                // The null check guards the unboxing in hoverRow == row.
                if (hoverRow != null && hoverRow == row)
                    isHovered = true;

                Color fg = null;
                Color bg = null;
                // Colours come only from UIManager keys chosen by hover state; isSelected is not
                // consulted after super, so selected cells use the same colours.
                if (isHovered) {
                    fg = javax.swing.UIManager.getColor("FieldRenderer.default[hover]");
                    bg = javax.swing.UIManager.getColor("FieldRenderer.background[hover]");
                } else {
                    fg = javax.swing.UIManager.getColor("FieldRenderer.default");
                    bg = javax.swing.UIManager.getColor("FieldRenderer.background");
                }
                
                c.setForeground(fg);
                c.setBackground(bg);

                return c;
            }
        });
        
        
        JScrollPane scrollPane = new JScrollPane(previewTable);
        
        // Dialog for accepting or rejecting the changes
        javax.swing.JDialog dialog = new javax.swing.JDialog();
        dialog.setTitle(ResourceBundleUtils.getString(bundle, "table.copyPaste.previewChanges.title"));
        JButton acceptButton = new JButton(ResourceBundleUtils.getString(bundle, "table.copyPaste.previewChanges.accept"));
        acceptButton.addActionListener(e -> {
            model.applyChanges();
            dialog.dispose();
        });
        JButton rejectButton = new JButton(ResourceBundleUtils.getString(bundle, "table.copyPaste.previewChanges.reject"));
        rejectButton.addActionListener(e -> dialog.dispose());
        
        dialog.setLayout(new BorderLayout());
        dialog.add(scrollPane, BorderLayout.CENTER);
        javax.swing.JPanel buttonPanel = new javax.swing.JPanel();
        buttonPanel.add(acceptButton);
        buttonPanel.add(rejectButton);

        javax.swing.JPanel bottomPanel = new javax.swing.JPanel();
        bottomPanel.setLayout(new BorderLayout());
        
        // Add issue counter if we have any problem records
        int errorCount = issueCounter.getCount(Issue.ERROR);
        int truncatedCount = issueCounter.getCount(Issue.TRUNCATED);

        if (errorCount > 0 || truncatedCount > 0) {
            // Errors take precedence: when both kinds occur, only the error count is shown.
            String errorText = errorCount > 0 ? MessageFormat.format(ResourceBundleUtils.getString(bundle, "table.copyPaste.previewChanges.errors"), errorCount) 
                :  MessageFormat.format(ResourceBundleUtils.getString(bundle, "table.copyPaste.previewChanges.truncations"), truncatedCount);
            
            JLabel errorLabel = new JLabel(errorText);
            errorLabel.setForeground(new Color(javax.swing.UIManager.getColor("Colors.warning").getRGB()));
            errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
            bottomPanel.add(errorLabel, BorderLayout.NORTH);
        }

        bottomPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        // Add the button panel to the dialog
        dialog.add(bottomPanel, BorderLayout.SOUTH);
        
        // Show the dialog
        dialog.setSize(600, 400);
        dialog.setLocationRelativeTo(null); // Center on screen
        // Modality is set before setVisible, which then blocks this call until the dialog is
        // closed.
        dialog.setModal(true);
        dialog.setVisible(true);
    }
}
