package com.quavetor.gui.router;

import com.quavetor.gui.util.CheckboxTableCellRenderer;
import com.quavetor.gui.util.OptionsDialog;
import com.quavetor.router.IRouterModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Lists transmit channels that unicast to several receivers and lets the user choose which to move
 * into multicast flows. After the dialog closes, getSelectedChannels holds the result.
 */
public class MulticastFanoutDialog extends OptionsDialog
{
    public static final String ACTION_CREATE = "Create";
    public static final String ACTION_IGNORE = "Ignore";

    public static OptionsDialog.ButtonInfo[] BUTTONS = {new OptionsDialog.ButtonInfo(ACTION_CREATE, null), new OptionsDialog.ButtonInfo(ACTION_IGNORE, null)};

    public MulticastFanoutDialog(JFrame parent, IRouterModel.ITxChannel[] fanoutChannels)
    {
        super(parent, null);
        
        // init runs before the content is added, so the table and label below go into the dialog
        // it sets up.
        init(true, "Fanout configuration", MulticastFanoutDialog.BUTTONS);
        
        mFanoutChannels = fanoutChannels;
        mTableModel = new TxChannelSelectionTableModel(false);
        
        mTableModel.setTxChannels(fanoutChannels, true, true);
        
        mTable = new JTable(mTableModel);  
        
        // Boolean columns draw as checkboxes; the class is looked up once and cached in
        // booleanClass.
        mTable.setDefaultRenderer(booleanClass == null ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass, new CheckboxTableCellRenderer());
       
        JLabel top = new JLabel("<HTML>" + 
                "<P> Dante Controller has identified a fanout situation, in which one or more channels are transmitting via unicast to several receivers." +
                "<P> This configuration uses up more resources on the transmitter and increases the network load on the transmitter's link." +
                "<P> Placing these channels into a multicast flow will free up transmitter resources.<P> Please choose from the list below the channels that you wish to have place into multicast flows." +
                "</HTML>");
        
      
        
        getContentPane().add(top, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(mTable), BorderLayout.CENTER);

        // pack runs after all content is added and the minimum size is set, so the dialog fits its
        // content but is at least 400 by 300.
        setMinimumSize(new Dimension(400, 300));
        pack();
    }

    public void actionPerformed(ActionEvent ae)
    {
        // Any command other than Create, including Ignore, clears the result, so
        // getSelectedChannels returns null.
        if (ae.getActionCommand() == ACTION_CREATE)
        {  
            mFanoutChannels = mTableModel.getSelectedChannels();
            setVisible(false);
        }
        else
        {
            mFanoutChannels = null;
            setVisible(false);
        }
    }
    
    /**
     * Until a button is pressed this returns the channels passed to the constructor.
     */
    public IRouterModel.ITxChannel[] getSelectedChannels()
    {
        return mFanoutChannels;
    }
    
    private TxChannelSelectionTableModel mTableModel;
    private IRouterModel.ITxChannel[] mFanoutChannels;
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
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class booleanClass;
}
