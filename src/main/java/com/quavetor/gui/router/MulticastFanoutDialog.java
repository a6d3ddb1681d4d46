/*
 * Shows a device's transmit channels in a checkbox table, with the channels passed in already
 * ticked, and records the user's choice when a button is pressed. The constructor fills a
 * TxChannelSelectionTableModel from the device and marks each listed channel as selected.
 * actionPerformed then replaces the stored list with the model's selection on Create, or with null
 * on any other command, and detaches the model from the device. Callers read the outcome through
 * getSelectedChannels once the dialog is hidden.
 */
package com.quavetor.gui.router;

import com.quavetor.dante.IDevice;
import com.quavetor.gui.util.CheckboxTableCellEditorRenderer;
import com.quavetor.gui.util.OptionsDialog;
import com.quavetor.router.model.ITxChannel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Lists the transmit channels of a device, with those that unicast to several receivers ticked, and
 * lets the user choose which to move into multicast flows. After the dialog closes,
 * getSelectedChannels holds the result.
 */
public class MulticastFanoutDialog extends OptionsDialog
{
    public static final String ACTION_CREATE = "Create";
    public static final String ACTION_IGNORE = "Ignore";

    /**
     * The buttons are handed to init in this order: Create, then Ignore.
     */
    public static OptionsDialog.ButtonInfo[] BUTTONS = {new OptionsDialog.ButtonInfo(ACTION_CREATE, null), new OptionsDialog.ButtonInfo(ACTION_IGNORE, null)};

    public MulticastFanoutDialog(JFrame parent, IDevice device, List<ITxChannel> fanoutChannels)
    {
        super(parent);
        
        init(true, "Fanout configuration", MulticastFanoutDialog.BUTTONS);
        
        mFanoutChannels = fanoutChannels;
        mTableModel = new TxChannelSelectionTableModel();
        
        mTableModel.setDevice(device);
        // Rows exist only after setDevice, so this loop must follow it; contains matches by
        // equals, so a channel is ticked only when it equals a listed one.
        for (int row = 0; row < mTableModel.getRowCount(); row++)
        {
            if (fanoutChannels.contains(mTableModel.getChannelAt(row)))
                mTableModel.setValueAt(Boolean.TRUE, row, TxChannelSelectionTableModel.COLUMN_SELECTED);
        }
        
        mTable = new JTable(mTableModel);  
        
        // The Boolean class is looked up once and cached in booleanClass, and Boolean cells then
        // draw as centred checkboxes.
        mTable.setDefaultRenderer(booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass, new CheckboxTableCellEditorRenderer(SwingConstants.CENTER));
       
        JLabel top = new JLabel("<HTML>" + 
                "<P> Dante Controller has identified a fanout situation, in which one or more channels are transmitting via unicast to several receivers." +
                "<P> This configuration uses up more resources on the transmitter and increases the network load on the transmitter's link." +
                "<P> Placing these channels into a multicast flow will free up transmitter resources.<P> Please choose from the list below the channels that you wish to have place into multicast flows." +
                "</HTML>");
        
      
        
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(mTable), BorderLayout.CENTER);

        setMinimumSize(new Dimension(400, 300));
        pack();
    }

    public void actionPerformed(ActionEvent ae)
    {
        if (ae.getActionCommand() == ACTION_CREATE)
        {  
            // Until a button is pressed, this field still holds the constructor's list; after
            // Create it holds the model's ticked channels.
            mFanoutChannels = mTableModel.getSelectedChannels();
            setVisible(false);
        }
        else
        {
            // Any command other than Create, Ignore included, leaves null as the result.
            mFanoutChannels = null;
            setVisible(false);
        }
        // stop observing the device's router model
        mTableModel.setDevice(null);
    }
    
    public List<ITxChannel> getSelectedChannels()
    {
        return mFanoutChannels;
    }
    
    private TxChannelSelectionTableModel mTableModel;
    private List<ITxChannel> mFanoutChannels;
    private JTable mTable;
    
    // looks up a class by name, cached in the field below
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class is rethrown as NoClassDefFoundError, with the original exception as
            // its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class booleanClass;
}
