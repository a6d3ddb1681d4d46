/*
 * Shows and edits one device's Avid card settings: card configuration and card identity in two
 * combo boxes, and the SRC bypass state in a toggle button, each with a localised label. setDevice
 * and the inner observer call updatePane, which reads the device's Avid Dante config component,
 * rebuilds both combo lists and sets the controls while mIgnoreChanges is raised. User changes
 * reach actionPerformed, which maps the chosen text back to a numeric code and asks for a yes/no
 * confirmation. On yes it sends the code through the conmon controller; on no it restores the
 * shown value. Labels get their text only once localise is called with a non-null bundle.
 */
package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.avid.IAvidMessageConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemeObserver;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Edit the Avid device properties as exposed via the conmon interface
 */
public class AvidDanteConfigPane extends JComponent implements ActionListener, IDanteConstants, IAvidMessageConstants,
     IConmonConstants, ILocalisable, ThemeDesignUpdater
{
    private static final long serialVersionUID = 1L;

    /**
     * These display strings are both the combo items and the texts actionPerformed compares
     * against, so a change here must keep getDanteConfigValueString, getAvidCardId and the reverse
     * mappings in actionPerformed in step.
     */
    public static final String INPUT_ONLY = "Input Card";
    public static final String OUTPUT_ONLY = "Output Card";
    public static final String INPUT_OUTPUT =  "Input/Output Card";
    /**
     * Placeholder listed when the device reports a code outside the known set; the combo models
     * below let it be selected only once after each rebuild.
     */
    public static final String NON_SELECTABLE_OPTION = "Unset: -Select an option-";
    
    public static final String UNKNOWN = "Unknown";
    
    public static final String UNSET = "UNSET";
    
    public static final String GENERIC = "Generic";
    
    public static final String DANTE = "Dante";
    
    /**
     * Avid card config combo box
     */
    private JComboBox mRenderComboBoxCardConfig;

    /**
     * Avid card identity combo box
     */
    private JComboBox mRenderComboBoxCardIdentity;

    /**
     * The SRC bypass toggle button
     */
    private JToggleButton mSrcBypass;

    /**
     * Access to the app
     */
    private ISwingApplication mSwingApplication;

    /**
     * Access to the conmon controller
     */
    private IConmonController mConmonController;

    /**
     * Handle the display of the current device
     */
    private DeviceObserver mDeviceObserver;

    /**
     * used to block our listeners from acting on changes caused by syncing the gui to the device model
     */
    private boolean mIgnoreChanges;

    /**
     * Card config label
     */
    private JLabel mCardConfigLabel;

    /**
     * SRC bypass label
     */
    private JLabel mSrcLabel;

    /**
     * Card identity label
     */
    private JLabel mCardIdentityLabel;

    /**
     * Panel container
     */
    private JPanel mContainer;

    /**
     * Resource bundle
     */
    private ResourceBundle mBundle;

    /**
     * The observer for changes in the device model
     */
    class DeviceObserver extends AbstractDeviceObserver
    {
        /**
         * Passes 1 to the base observer, the same number updatePane later passes to
         * getFeatureModel.
         */
        public DeviceObserver()
        {
            super(1);
        }

        @Override
        protected void onComponentUpdated(int featureType, int component)
        {
            // Only components 8 and 17 refresh the pane; updates to any other component are
            // ignored.
            if ((component == 8)
                    || (component == 17))
                updatePane();
        }

        /**
         * Adding or removing the feature model also refreshes, so the controls are rebuilt from
         * whatever model is now present.
         */
        @Override
        protected void onFeatureModelAdded(int featureType)
        {
            updatePane();
        }

        @Override
        protected void onFeatureModelRemoved(int featureType)
        {
            updatePane();
        }
    }

    /**
     * Builds the controls and layout but does not fill them; the combo lists stay empty until
     * setDevice or an observer callback runs updatePane.
     */
    public AvidDanteConfigPane(ISwingApplication swingApplication, IConmonController conmonController)
    {
        ThemeObserver.attach(this);

        mSwingApplication = swingApplication;

        // init gui components

        mRenderComboBoxCardConfig = new JComboBox();
        
        // the unset option may only be selected once
        mRenderComboBoxCardConfig.setModel(new DefaultComboBoxModel()
        { 
			private static final long serialVersionUID = 1L;
			// Per-model flag: the placeholder is accepted the first time it is selected after each
			// rebuild, and later attempts are dropped, leaving the previous selection.
			// DefaultComboBoxModel.addElement auto-selects the first item added to an empty model,
			// and that call also passes through here.
			boolean selectionAllowed = true;
			@Override
			public void removeAllElements()
			{
				selectionAllowed = true;
				super.removeAllElements();
			}
       		// Any value other than the placeholder passes straight through. The placeholder is
       		// forwarded only while selectionAllowed is still true, so picking it again from the
       		// popup leaves the earlier item selected.
       		@Override
        	public void setSelectedItem(Object anObject) 
        	{            
            	if(! NON_SELECTABLE_OPTION.equals(anObject)) 
                	super.setSelectedItem(anObject);           
            	else if (selectionAllowed) 
            	{
            		selectionAllowed = false;
                	super.setSelectedItem(anObject);   
            	}
        	} 
        });     
 
        mRenderComboBoxCardConfig.addActionListener(this);

        mRenderComboBoxCardIdentity = new JComboBox();
        
        // Same one-shot placeholder model as the card config combo, with its own flag.
        mRenderComboBoxCardIdentity.setModel(new DefaultComboBoxModel()
        { 
			private static final long serialVersionUID = 1L;
			boolean selectionAllowed = true;
			@Override
			public void removeAllElements()
			{
				selectionAllowed = true;
				super.removeAllElements();
			}
        	@Override
        	public void setSelectedItem(Object anObject) 
        	{            
            	if(! NON_SELECTABLE_OPTION.equals(anObject)) 
                	super.setSelectedItem(anObject);           
            	else if (selectionAllowed) 
            	{
            		selectionAllowed = false;
                	super.setSelectedItem(anObject);   
            	}
        	} 
        });     
 
        mRenderComboBoxCardIdentity.addActionListener(this);

        // This initial text is replaced by getSRCText on the first updatePane.
        mSrcBypass = new JToggleButton("BYPASS");
        mSrcBypass.setHorizontalAlignment(SwingConstants.CENTER);

        mSrcBypass.addActionListener(this);
        mSrcBypass.setBackground(UIManager.getColor("TitlePane.background"));

        // Preferred, minimum and maximum are all 154 by 26 so the box layout keeps the button at
        // one fixed size.
        mSrcBypass.setPreferredSize(new Dimension(154, 26));
        mSrcBypass.setMinimumSize(new Dimension(154, 26));
        mSrcBypass.setMaximumSize(new Dimension(154, 26));

        Box mSrcBypassBox = new Box(BoxLayout.X_AXIS);
        mSrcBypassBox.add(Box.createVerticalStrut(5));
        mSrcBypassBox.add(mSrcBypass);
        mSrcBypassBox.add(Box.createVerticalStrut(5));

        // sync gui to device
        mDeviceObserver = new DeviceObserver();

        // access
        mConmonController = conmonController;

        // add the labels
        mCardConfigLabel = new JLabel();
        mCardConfigLabel.setHorizontalAlignment(SwingConstants.TRAILING);

        mSrcLabel = new JLabel();
        mSrcLabel.setHorizontalAlignment(SwingConstants.TRAILING);

        mCardIdentityLabel = new JLabel();
        mCardIdentityLabel.setHorizontalAlignment(SwingConstants.TRAILING);

        // build the pane
        setLayout(new GridBagLayout());

        // Three rows of label and control pairs, filled row by row in the order they are added
        // below.
        mContainer = new JPanel(new GridLayout(3, 2, 8, 8));
        mContainer.setBackground(UIManager.getColor("TitlePane.background"));
        mContainer.setBorder(new EmptyBorder(4, 0, 28, 0));

        mContainer.add(mCardConfigLabel);
        mContainer.add(mRenderComboBoxCardConfig);
        mContainer.add(mSrcLabel);
        mContainer.add(mSrcBypassBox);
        mContainer.add(mCardIdentityLabel);
        mContainer.add(mRenderComboBoxCardIdentity);
        SwingUtils.add(this, mContainer, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE);

    }

    /**
     * Set the current conmon device, syncs the UI
     * 
     * @param device
     */
    public void setDevice(IDevice device)
    {
        // Switches the observed device first so that updatePane reads the new device's feature
        // model.
        mDeviceObserver.setDevice(device);
        updatePane();
    }

    /**
     * Maps card config codes to display text: 0 is input, 1 is input/output, 2 is output, 65535 is
     * the placeholder and anything else is Unknown; for example 2 gives Output Card.
     */
    private String getDanteConfigValueString(int value)
    {
        switch (value)
        {
        case 0:
        	return INPUT_ONLY;

        case 1:
        	return INPUT_OUTPUT;

        case 2:
        	return OUTPUT_ONLY;

        case 65535:
        	return NON_SELECTABLE_OPTION;

        default:
        	return UNKNOWN;
        }
    }
        
    /**
     * True only for 0, 1 and 2, the codes that have a real list item; any other value makes
     * updateCardConfig put the placeholder first.
     */
    private boolean isDanteConfigSet(int value)
    {
    	 switch (value)
    	 {
    	 case 0:
    	 case 1:
    	 case 2:
    	        	return true;
    	 }
    	 return false;
    }
    
    /**
     * Card identity codes: 0 is Generic, 1 is Dante, 65535 is the placeholder and others are
     * Unknown. updatePane disables the card config combo when this code is 1.
     */
    private String getAvidCardId(int value)
    {
        switch (value)
        {
        case 0:
        	return GENERIC;

        case 1:
        	return DANTE;

        case 65535:
        	return NON_SELECTABLE_OPTION;

        default:
        	return UNKNOWN;
        }
    }

    /**
     * True for 0 and 1 only; this decides whether updateCardId adds the placeholder.
     */
    private boolean isAvidCardIdSet(int value)
    {
    	 switch (value)
    	 {
    	 case 0:
    	 case 1:
    	        	return true;
    	 } 
    	 return false;
    }

    /**
     * Selected state of the bypass toggle: only 2 gives true, so 0, 1, 65535 and unknown codes all
     * show the button unselected.
     */
    private boolean getSRCStatus(int value)
    {
        if (value == 0)
            return false;

        // only the bypassed state shows as selected
        if (value == 2)
            return true;

        return false;
    }
    
    /**
     * Button text for each SRC code; 1 reads BYPASS FORCED even though updatePane disables the
     * button for that value.
     */
    String getSRCText(int value)
    {
        switch (value)
        {
        case 0:
        	return "ENABLED";
        	
        case 1:
        	return "BYPASS FORCED";
        	
        case 2:
        	return "BYPASSED";
        	
        case 65535:
        	return "NOT SET";

        default:
        	return UNKNOWN;
        }
    }

    /***************************************************************************
     * Handle the action event generated when the user changed the configuration
     **************************************************************************/
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // return immediately if we're ignoring events
        if (mIgnoreChanges)
            return;

        String deviceName = null;
        IDevice device = mDeviceObserver.getDevice();
        // Null when no device is set, which leads to the early return below.
        IConmonModel conmonModel = (device != null) ? (IConmonModel) device.getModel(FEATURE_CONMON) : null;
        IConmonModel.IAvidDanteConfig avidDanteStatus = null;
        StringBuilder sbHtml = new StringBuilder();
        
        if (conmonModel != null)
        {
            // fetch device name to display in verification dialogue
            deviceName = conmonModel.getDevice().getName();
            avidDanteStatus = (IConmonModel.IAvidDanteConfig)conmonModel.componentAtIndex(COMPONENT_AVID_DANTE_CONFIG);
        }
        
        // Without a device, model or config component there is nothing to compare against or send,
        // so the event is dropped.
        if (avidDanteStatus == null)
        	return;

        // update card configuration? (asks for verification before updating)
        if (event.getSource() == mRenderComboBoxCardConfig)
        {
        	// Has the card config already got this value? if so do nothing
        	String cardconfig = getDanteConfigValueString(avidDanteStatus.getCardConfigStatus());
        	// Reselecting the value the device already reports sends nothing. This check also
        	// absorbs the action events raised by the setSelectedItem calls below that restore the
        	// old value, since mIgnoreChanges is false at that point.
        	if(cardconfig.compareTo((String)mRenderComboBoxCardConfig.getSelectedItem()) == 0)
        		return;
        	
   	        // new card config value
        	String newVal = (String)mRenderComboBoxCardConfig.getSelectedItem();
        	// -1 survives only on the invalid path, which returns before anything is sent.
        	int card_config_new = -1;
        	
        	// Reverse of getDanteConfigValueString: Input Card is 0, Output Card is 2 and
        	// Input/Output Card is 1. Example: the device reports 0 and the user picks Output
        	// Card, so cardconfig is Input Card, the texts differ and 2 is sent after
        	// confirmation.
        	if (newVal.compareTo(INPUT_ONLY) == 0)
        	{
        		card_config_new = 0;
        	}
        	else if (newVal.compareTo(OUTPUT_ONLY) == 0)
        	{
        		card_config_new = 2;
        	}
        	else if (newVal.compareTo(INPUT_OUTPUT) == 0)
        	{
        		card_config_new =  1;
        	}
        	else
        	{
        		// must be invalid as none of the above
        		mRenderComboBoxCardConfig.setSelectedItem(cardconfig);
        		return;
        	}
        	
            // populate and compile the HTML to represent the message
            sbHtml.append("<HTML>")
                    .append(MessageFormat.format(ResourceBundleUtils.getString(mBundle, "avidDanteConfigPane.action.html.part1"), deviceName))
                    .append("</HTML>");

            // hide popup before showing the dialog
            mRenderComboBoxCardConfig.hidePopup();

            // On yes the code goes to the controller and the combo keeps the user's choice until
            // the observer triggers updatePane; on no the device's current value is reselected.
            if (mSwingApplication.getDialogs().queryYesNo(this, "Dante Controller", sbHtml.toString()))
            {
            	mConmonController.setAvidDanteCardConfig(deviceName, card_config_new);
            }
            else
            {
                // update gui to show value of the card configuration
                mRenderComboBoxCardConfig.setSelectedItem(cardconfig);
            }
        }
        else if (event.getSource() == mRenderComboBoxCardIdentity)
        {
        	// Same flow as the card config branch: text that matches the device's current identity
        	// returns early.
        	String cardid_old = getAvidCardId(avidDanteStatus.getCardIdentity());
        	if(cardid_old.compareTo((String)mRenderComboBoxCardIdentity.getSelectedItem()) == 0)
        		return;
        	
           	String cardid_new = (String)mRenderComboBoxCardIdentity.getSelectedItem();
           	int card_id_new = -1;
        	
        	// Dante maps to 1 and Generic to 0, mirroring getAvidCardId; any other text is
        	// restored and nothing is sent.
        	if (cardid_new.compareTo(DANTE) == 0)
        	{
        		card_id_new = 1;
        	}
        	else if (cardid_new.compareTo(GENERIC) == 0)
        	{
        		card_id_new = 0;
        	}
        	else
        	{
        		// must be invalid as none of the above
        		mRenderComboBoxCardIdentity.setSelectedItem(cardid_old);
        		return;
        	}
        	
            // populate and compile the HTML to represent the message
        	sbHtml = new StringBuilder();
            sbHtml.append("<HTML>")
                    .append(MessageFormat.format(ResourceBundleUtils.getString(mBundle, "avidDanteConfigPane.action.html.part2"), deviceName))
                    .append("</HTML>");

            if (mSwingApplication.getDialogs().queryYesNo(this, "Dante Controller", sbHtml.toString()))
            {
            	mConmonController.setAvidDanteCardId(deviceName, card_id_new);
            }
            else
            {
                // update gui to show value of the card identity
                mRenderComboBoxCardIdentity.setSelectedItem(cardid_old);
            }
        }
        else if (event.getSource() == mSrcBypass)
        {
           // Has the SRC bypass already got this value? if so do nothing
           int src_old = avidDanteStatus.getCardSrcBypass(); 
       	   int src_new = -1;
            
           // getSelectedObjects is null when the toggle is not selected, so unselected asks for 0
           // and selected asks for 2; 1 is never sent from here.
           if (mSrcBypass.getSelectedObjects() == null)
           {
                src_new = 0;
           }
           else
           {
                src_new = 2;
           }
           
           // Example: the device reports 2 and the user unselects the button, so src_new is 0, the
           // values differ and a message is built; if the device already reported 0, nothing
           // happens.
           if(src_old == src_new)
        		return;
           
           // generate gui update and confirm message from HTML table 
           sbHtml = new StringBuilder();
           sbHtml.append("<TR><TD>");
        	
           // Turning bypass off gives one table row naming the device; turning it on gives three
           // rows from keys part4 to part6, and only the last is formatted with the device name.
           if (src_new == 0)
           {
                    sbHtml.append(MessageFormat.format(ResourceBundleUtils.getString(mBundle, "avidDanteConfigPane.action.html.part3"), deviceName))
                       .append("?</TR></TD>");   
           }
           else
           {
                    sbHtml.append(ResourceBundleUtils.getString(mBundle, "avidDanteConfigPane.action.html.part4"))
                       .append("</TR></TD> <TR><TD><center>(").append(ResourceBundleUtils.getString(mBundle, "avidDanteConfigPane.action.html.part5")).append(") </TR></TD>")
                       .append("<TR><TD>")
                       .append(MessageFormat.format(ResourceBundleUtils.getString(mBundle, "avidDanteConfigPane.action.html.part6"), deviceName))
                       .append("?</TR></TD>");
           }
           
           String html = "<HTML><TABLE>" + sbHtml.toString() + "</TABLE></HTML>";
           
           // On no, setSelected and setText restore the old state directly; setSelected fires no
           // action event, so this method is not re-entered.
           if (mSwingApplication.getDialogs().queryYesNo(this, "Dante Controller", html))
           {
        	   mConmonController.setAvidDanteCardSRC(deviceName, src_new);
           }
           else
           {
               // update gui to show value of SRC Bypass
               mSrcBypass.setSelected(getSRCStatus(src_old));
               mSrcBypass.setText(getSRCText(src_old));
           }
        }

    }

    /**
     * Called only from updatePane under mIgnoreChanges, so the selection events raised here return
     * at once. Clearing resets the model's placeholder flag. When the code is not 0 to 2, the
     * placeholder goes in first and becomes selected as the first element of an empty model; for
     * example 65535 gives the placeholder, Input Card, Output Card, Input/Output Card.
     */
    private void updateCardConfig(int card_config)
    {
        mRenderComboBoxCardConfig.removeAllItems();
        if (!isDanteConfigSet(card_config))
        	mRenderComboBoxCardConfig.addItem(NON_SELECTABLE_OPTION);
        
        mRenderComboBoxCardConfig.addItem(INPUT_ONLY);
        mRenderComboBoxCardConfig.addItem(OUTPUT_ONLY);
        mRenderComboBoxCardConfig.addItem(INPUT_OUTPUT);
    }
    
    /**
     * Same rebuild for the identity list, with the placeholder first unless the code is 0 or 1.
     */
    private void updateCardId(int card_id)
    {
        mRenderComboBoxCardIdentity.removeAllItems();
        if (!isAvidCardIdSet(card_id))
        	mRenderComboBoxCardIdentity.addItem(NON_SELECTABLE_OPTION);

        mRenderComboBoxCardIdentity.addItem(GENERIC);
        mRenderComboBoxCardIdentity.addItem(DANTE);
       
    }
    
    private void updatePane()
    {
        // Raised for the whole rebuild so that the combo changes below are not taken as user
        // edits; it is cleared at the end.
        mIgnoreChanges = true;

        boolean isCardConfigEnabled = false;
        boolean isCardConfigDisplayEnabled = false;
        boolean isSrcBypassEnabled = false;

        IConmonModel conmonModel = (IConmonModel) mDeviceObserver.getFeatureModel(1); 
        IConmonModel.IAvidDanteConfig avidDanteStatus = null;

        // The -1 defaults apply when no config component exists: both lists get the placeholder,
        // the combo and the button are disabled, and the button reads Unknown.
        int cardConfig = -1;
        int src_bypass = -1;
        int card_id = -1;
        
        
        if (conmonModel != null)
        {
            avidDanteStatus = (IConmonModel.IAvidDanteConfig)conmonModel.componentAtIndex(COMPONENT_AVID_DANTE_CONFIG);
        }
        
        if (avidDanteStatus != null)
        {
            cardConfig = avidDanteStatus.getCardConfigStatus();
            isCardConfigEnabled = true;
            src_bypass = avidDanteStatus.getCardSrcBypass();
            // The button is enabled for 0, 2 and 65535 only; for 1 and unknown codes it stays
            // disabled and shows only the text.
            if( (src_bypass == 0) || (src_bypass == 2) || (src_bypass == 65535))
            	isSrcBypassEnabled = true;
            
            card_id = avidDanteStatus.getCardIdentity();
            // A card identity of 1, shown as Dante, keeps the card config combo disabled, though
            // its value is still shown.
            if (card_id != 1)
            	isCardConfigDisplayEnabled= true;
        }
        
        // update the card config drop down list
        updateCardConfig(cardConfig);
        
        // update the combo box state based on the received card config value and device capability
        mRenderComboBoxCardConfig.setEnabled(isCardConfigEnabled && isCardConfigDisplayEnabled);
        // For an unset code the placeholder is already selected by updateCardConfig and this call
        // keeps it. A code that maps to Unknown is not a list item, so the non-editable JComboBox
        // keeps its current selection.
        if (isCardConfigEnabled)
        {
        	mRenderComboBoxCardConfig.setSelectedItem(getDanteConfigValueString(cardConfig));

        }
        
        // update the button state based on the received SRC value and device capability
        mSrcBypass.setEnabled(isSrcBypassEnabled);
        if (isSrcBypassEnabled)
        	mSrcBypass.setSelected(getSRCStatus(src_bypass));
        
        // update button text based on received status
        mSrcBypass.setText(getSRCText(src_bypass));
        
        updateCardId(card_id);
        
        // Runs even without a config component: card_id -1 maps to Unknown, which is not in the
        // list, so the placeholder stays selected.
        mRenderComboBoxCardIdentity.setSelectedItem(getAvidCardId(card_id));
        
        mIgnoreChanges = false;
    }

    /**
     * A space is appended after each label text to separate it from its control in the grid.
     */
    private void update()
    {
        mCardConfigLabel.setText(ResourceBundleUtils.getString(mBundle, "avidDanteConfigPane.cardconfig.label") + " ");
        mSrcLabel.setText(ResourceBundleUtils.getString(mBundle, "avidDanteConfigPane.src.label") + " ");
        mCardIdentityLabel.setText(ResourceBundleUtils.getString(mBundle, "avidDanteConfigPane.cardidentity.label") + " ");
    }

    /**
     * A null bundle is ignored and the previous label texts remain.
     */
    @Override
    public void localise(ResourceBundle bundle)
    {
        if (bundle != null)
        {
            mBundle = bundle;
            update();
        }
    }

    /**
     * Theme hook registered through ThemeObserver.attach in the constructor; it rereads the title
     * pane background for the container and the bypass button.
     */
    @Override
    public void updateThemeDesign()
    {
        mContainer.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
        mSrcBypass.setBackground(new Color(UIManager.getColor("TitlePane.background").getRGB()));
    }
}
