/*
 * Edits a table cell through one reused text field and passes each Enter key press to the owning
 * table's forward-tab action. The table asks for the editor component, which is loaded with the
 * cell's text. Key events from the field come back to keyPressed, and the edited string is read
 * back through getCellEditorValue.
 */
package com.quavetor.gui.router;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.Document;

/**
 * Text-field cell editor; Enter moves editing on to the next editable cell of the owning EnterKeyTable.
 */
public class EnterKeyCellEditor
    extends AbstractCellEditor
    implements KeyListener, TableCellEditor
{

    public EnterKeyCellEditor(EnterKeyTable table)
    {
        // The same field serves every cell, and getTableCellEditorComponent reloads its text each
        // time.
        mTextField = new JTextField();
        mTextField.addKeyListener(this);

        mTable = table;
    }

    public EnterKeyCellEditor(EnterKeyTable table, Document document, int columns)
    {
        // The supplied document becomes the field's model for every edit this editor makes.
        mTextField = new JTextField(document, "", columns);
        mTextField.addKeyListener(this);

        mTable = table;
    }

    public void selectAll()
    {
        mTextField.selectAll();
    }

    //
    // TableCellEditor implementation
    //

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // A null cell value shows as an empty field rather than the text null.
        String text = null;
        if (value != null)
        {
            text = value.toString();
        }
        else
        {
            text = "";
        }

        mTextField.setText(text);

        return mTextField;
    }

    //
    // CellEditor implementation
    //

    public Object getCellEditorValue()
    {
        // The value is the field's text as a String, whatever the column's class.
        return mTextField.getText();
    }

    public void keyPressed(KeyEvent ke)
    {
        // Only Enter is acted on; all other keys reach the text field unchanged.
        if (ke.getKeyCode() == KeyEvent.VK_ENTER)
        {
            // The event is not consumed, and this class never stops editing itself; ending the
            // edit is left to the table's action.
            mTable.doForwardTabAction();
        }
    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }

    private JTextField mTextField;
    private EnterKeyTable mTable;
}
