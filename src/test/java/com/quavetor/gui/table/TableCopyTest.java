/*
 * Checks TableCopyPaste against a private Clipboard. copyTableContents writes the selected cells
 * as tab-separated lines, and generateTableChanges reads them back into a TableChangeModel, which
 * compact and applyChanges then apply to a target table.
 */
package com.quavetor.gui.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quavetor.Pair;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** Copy and paste of table cells as tab-separated text, as the device and channel tables use them. */
class TableCopyTest {

    /**
     * A Clipboard of its own keeps the tests apart from the system clipboard.
     */
    private final Clipboard mClipboard = new Clipboard("test");

    private static JTable table(Object[][] rows) {
        // The first header holds HTML markup and a non-breaking space. The copied header line
        // shows it as the plain text Channel Name.
        return new JTable(new DefaultTableModel(rows, new Object[] { "<html>Channel&nbsp;Name</html>", "Label" }));
    }

    private String copy(JTable table, int[] rows, int[] cols) throws Exception {
        // The cell serializer here is just String.valueOf of the cell value.
        TableCopyPaste.copyTableContents(table, rows, cols, (t, r, c) -> String.valueOf(t.getValueAt(r, c)), mClipboard);
        return (String) mClipboard.getData(DataFlavor.stringFlavor);
    }

    @Test
    void aHeaderLineIsCopiedOnlyWithEveryRow() throws Exception {
        JTable table = table(new Object[][] { { "01", "Kick" }, { "02", "Snare" } });

        // When every row is selected, a header line comes first. The single cell at row 1, column
        // 1 is copied without one.
        assertEquals("Channel Name\tLabel\n01\tKick\n02\tSnare", copy(table, new int[] { 0, 1 }, new int[] { 0, 1 }));
        assertEquals("Snare", copy(table, new int[] { 1 }, new int[] { 1 }));
    }

    @Test
    void pastedRowsChangeOnlyTheDifferingPastableCells() throws Exception {
        JTable source = table(new Object[][] { { "01", "Kick" }, { "02", "Snare" } });
        JTable target = table(new Object[][] { { "01", "Kick" }, { "02", "Tom" } });
        // All cells of the source, header included, go onto the clipboard.
        copy(source, new int[] { 0, 1 }, new int[] { 0, 1 });

        // With these arguments only column 1 takes pasted values, and cell text is used unchanged.
        Pair<TableCopyPaste.IssueCounter, TableChangeModel> changes = TableCopyPaste.generateTableChanges(target,
                List.of(), List.of(1), (t, r, c) -> t.getValueAt(r, c),
                (text, row, col) -> TableCopyPaste.CellDeserializerResult.ok(text), mClipboard);
        TableChangeModel model = changes.getSecond();
        // Compacting drops row 0, which is the same in both tables, so only row 1 (Tom to Snare)
        // is left to apply.
        model.compact();
        model.applyChanges();

        assertEquals(1, model.getRowCount());
        assertEquals("Snare", target.getValueAt(1, 1));
        // Column 0 keeps 02.
        assertEquals("02", target.getValueAt(1, 0));

        // The second line has one field where the first has two, and generateTableChanges throws
        // InvalidClipboardDataException for this text.
        mClipboard.setContents(new StringSelection("01\tKick\n02"), null);
        assertThrows(InvalidClipboardDataException.class, () -> TableCopyPaste.generateTableChanges(target,
                List.of(), List.of(1), (t, r, c) -> t.getValueAt(r, c),
                (text, row, col) -> TableCopyPaste.CellDeserializerResult.ok(text), mClipboard));
    }
}
