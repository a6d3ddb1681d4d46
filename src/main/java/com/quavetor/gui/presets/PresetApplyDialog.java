/*
 * Modal dialog where the user matches the device presets (roles) of a network preset onto devices
 * before the preset is applied. initialise builds a NetworkPresetMapping from the preset and the
 * devices, lets the mapper pre-assign devices, and hands that mapping to both list panes. The user
 * then picks one role and one or more target devices and presses the apply button to assign that
 * role. The dialog observes the elements pane, the mapping and the issue collection. Element or
 * mapping changes rerun validation, which refills the shared issues and the reboot list, and issue
 * changes re-evaluate whether Ok is enabled.
 */
package com.quavetor.gui.presets;

import com.quavetor.app.IApplication;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.gui.health.IssuesListPane;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.LabelDialog;
import com.quavetor.gui.util.OptionsDialog;
import com.quavetor.gui.util.ScreenUtils;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.health.DefaultIssues;
import com.quavetor.health.IIssue;
import com.quavetor.presets.DevicePreset;
import com.quavetor.presets.DevicePresetMapping;
import com.quavetor.presets.IPresetMapper;
import com.quavetor.presets.IPresetMappingValidator;
import com.quavetor.presets.NetworkPreset;
import com.quavetor.presets.NetworkPresetMapping;
import com.quavetor.presets.PresetIssueDescriber;
import com.quavetor.presets.PresetUtils;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PresetApplyDialog extends OptionsDialog
    implements ActionListener, ListSelectionListener, IObserver, ILocalisable
{
    private static final long serialVersionUID = 1L;

    private NetworkPreset mNetworkPreset;
    private IDevices mDevices;
    private NetworkPresetMapping mNetworkPresetMapping;
    private DefaultIssues mIssues;
    /**
     * Refilled by the validator on each updateIssues run; when it is non-empty, pressing Ok asks
     * for confirmation before the dialog closes.
     */
    private ArrayList<DevicePresetMapping> mMappingsNeedingReboot;

    private PresetElementsPane  mPresetElementsPane;
    private DevicePresetsListPane mDevicePresetsListPane;
    private TargetDevicesListPane mTargetDevicesListPane;
    private IssuesListPane mIssuesListPane;

    private JButton mApplyButton;
    private IPresetMapper mPresetMapper;
    private IPresetMappingValidator mPresetMappingValidator;
    /**
     * Step titles shown above the four panes, indexed in the same left-to-right order as the
     * components array in the constructor; their text is set only by localise.
     */
    private JTextArea[] mTitles;
    /**
     * Action command of the Ok or Cancel press that closed the dialog, read by showDialog; the
     * apply button takes its own branch and never sets it.
     */
    private String mCloseAction;
    private IDanteDomainHandler mDomainHandler;
    
    private final int PANES_HEIGHT = 480;
    private final int PRESET_ELEMENTS_PANE_WIDTH = 320;
    private final int DEVICE_LIST_PANE_WIDTH = 220;
    private final int TARGET_DEVICES_PANE_WIDTH = 355;
    private final int ISSUES_LIST_PANE_WIDTH = 225;
    
    /**
     * The ids "Ok" and "Cancel" are the strings that actionPerformed and setButtonEnabled use to
     * pick out these buttons.
     */
    private OptionsDialog.ButtonInfo[] buttonInfos = new ButtonInfo[] {
        ButtonInfo.createButton( "Ok" , "preset.main.loadDialog.pane.action.ok.label.title", null),
        ButtonInfo.createButton( "Cancel" , "preset.main.loadDialog.pane.action.cancel.label.title", null)
    };
    
    private ResourceBundle mBundle;
    
    public PresetApplyDialog( JFrame parent, ThemedImage[] ledIcons, IApplication app, IPresetMapper mapper, IPresetMappingValidator validator)
    {
        super( parent );
        // Builds the button bar with an empty title; localise calls init again with the localised
        // title and labels.
        init(true, "", buttonInfos);
        mPresetMapper = mapper;
        mPresetMappingValidator = validator;
        // A single issue collection is shared by both list panes, the issues pane and the
        // validator, and this dialog observes it to keep the Ok button in step.
        mIssues = new DefaultIssues(app.getSchedulableTimers());
        mIssues.addObserver(this);
        mMappingsNeedingReboot = new ArrayList<DevicePresetMapping>();
        
        mPresetElementsPane = new PresetElementsPane(true);
        mPresetElementsPane.addObserver(this);
        mPresetElementsPane.setMinimumSize(new Dimension(PRESET_ELEMENTS_PANE_WIDTH, PANES_HEIGHT));
        
        mDevicePresetsListPane = new DevicePresetsListPane(app, ledIcons, mIssues);
        // Single selection, so exactly one role is applied at a time; the target list below allows
        // multiple selection so that role can go to several devices at once.
        mDevicePresetsListPane.getList().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mDevicePresetsListPane.getList().addListSelectionListener(this);
        mDevicePresetsListPane.setPreferredSize(new Dimension(DEVICE_LIST_PANE_WIDTH, PANES_HEIGHT));
        mApplyButton = new JButton();
        mApplyButton.setActionCommand("Apply Role");
        mApplyButton.addActionListener(this);
        
        mTargetDevicesListPane = new TargetDevicesListPane(app, ledIcons, mIssues);
        mTargetDevicesListPane.getList().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        mTargetDevicesListPane.getList().addListSelectionListener(this);
        mTargetDevicesListPane.setPreferredSize(new Dimension(mTargetDevicesListPane.getPreferredSize().width, 480));
        
        mIssuesListPane = new IssuesListPane(new PresetIssueDescriber());
        mIssuesListPane.setIssues( mIssues );
        mIssuesListPane.setPreferredSize(new Dimension(mIssuesListPane.getPreferredSize().width, PANES_HEIGHT));
        
        mTitles = new JTextArea[4];
        
        for(int i=0; i<mTitles.length; i++)
        {
            mTitles[i] = new JTextArea();
            mTitles[i].setBorder(null);
            mTitles[i].setWrapStyleWord(true);
            mTitles[i].setLineWrap(true);
            mTitles[i].setOpaque(false);
            mTitles[i].setEditable(false);
            mTitles[i].setFocusable(false);
            mTitles[i].setForeground(UIManager.getColor("SavePresetTitle"));
        }
        
        JComponent[] components = { mPresetElementsPane, mDevicePresetsListPane, mTargetDevicesListPane, mIssuesListPane };
        
        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder( new EmptyBorder(28, 32, 26, 31));

        // Column i gets its title in row 0 with no vertical weight and its pane in row 1, which
        // takes all the extra height; the 16 pixel right inset separates the columns.
        for(int i=0; i<mTitles.length; i++)
        {
            SwingUtils.add( mainPanel, mTitles[i], i, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0,0,25,16));
            SwingUtils.add( mainPanel, components[i], i, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(0,0,0,16));
        }
        
        // Widths are fixed here after the panes are placed, while each pane keeps its own
        // preferred height.
        components[0].setPreferredSize( new Dimension(PRESET_ELEMENTS_PANE_WIDTH, components[0].getPreferredSize().height));
        components[1].setPreferredSize( new Dimension(DEVICE_LIST_PANE_WIDTH, components[1].getPreferredSize().height));
        components[2].setPreferredSize( new Dimension(TARGET_DEVICES_PANE_WIDTH, components[2].getPreferredSize().height));
        components[3].setPreferredSize( new Dimension(ISSUES_LIST_PANE_WIDTH, components[3].getPreferredSize().height));

        // The apply button sits inside the target devices pane, but its events still reach this
        // dialog's actionPerformed.
        mTargetDevicesListPane.addApplyButton(mApplyButton);
        getContentPane().add(mainPanel);
        setModal(true);

        pack();
        setSize(getPreferredSize());
        ScreenUtils.centerOnParent(this, parent);
        
        // Nothing is selected yet, so this disables the apply button until a role and a target are
        // chosen.
        updateApplyButton();

        setMinimumSize(new Dimension(1220,700));
    }
    
    /**
     * Must run before showDialog. It removes the observer from any previous mapping so that
     * mapping no longer triggers updates. If the preset or the devices is null, no mapping is made
     * and both panes receive null. No element is then enabled and validation is skipped, so
     * updateOkButton keeps Ok disabled.
     */
    public void initialise( NetworkPreset networkPreset, IDevices devices, IDanteDomainHandler domainHandler)
    {
        mNetworkPreset = networkPreset;
        mDevices = devices;
        
        if ( mNetworkPresetMapping != null )
        {
            mNetworkPresetMapping.removeObserver(this);
            mNetworkPresetMapping = null;
        }
        
        if ( mNetworkPreset != null && mDevices != null )
        {
            mNetworkPresetMapping = new NetworkPresetMapping(mNetworkPreset, devices);
            mNetworkPresetMapping.addObserver(this);
            mPresetMapper.mapDevices(mDevices, mNetworkPresetMapping);
        }
        
        mDevicePresetsListPane.setNetworkPresetMapping(mNetworkPresetMapping);
        mTargetDevicesListPane.setDevices(mDevices);
        mTargetDevicesListPane.setNetworkPresetMapping(mNetworkPresetMapping);

        // Every element the preset contains is both enabled and pre-selected; with no mapping, the
        // empty set disables them all.
        BitSet elements = new BitSet();
        if ( mNetworkPresetMapping != null )
            PresetUtils.getPresetElements( mNetworkPreset, elements );
        mPresetElementsPane.setEnabledElements( elements );
        mPresetElementsPane.setSelectedElements( elements );
        
        // Kept for the validator, which receives it on every updateIssues run.
        mDomainHandler = domainHandler;

        updateIssues();
    }
    
    public boolean showDialog()
    {
        // Blocks because the dialog is modal; it returns true only when the Ok branch of
        // actionPerformed closed the dialog, after any reboot confirmation.
        mTargetDevicesListPane.setScrollBarInitialValue();
        
        setVisible(true);
        
        return ( mCloseAction == "Ok" );
    }
    
    public NetworkPresetMapping getNetworkPresetMapping()
    {
        return mNetworkPresetMapping;
    }
    
    /**
     * Returns the intersection of the enabled and selected elements, so a selected bit that the
     * current preset does not offer never counts.
     */
    public BitSet getPresetElements()
    {
        BitSet available = mPresetElementsPane.getEnabledElements();
        BitSet selected = mPresetElementsPane.getSelectedElements();
        available.and(selected);
        return available;
    }
    
    /**
     * Clears and refills the shared issues and the reboot list from the current mapping and the
     * chosen elements, then re-highlights the issues of the selected target devices. Resetting
     * first stops issues from an earlier validation from lingering.
     */
    private void updateIssues()
    {
        BitSet elements = getPresetElements();
        mIssues.reset();
        
        invalidate();
        validate();
        
        mMappingsNeedingReboot.clear();

        if ( mNetworkPresetMapping != null )
            mPresetMappingValidator.validate(mNetworkPresetMapping, elements, mIssues, mMappingsNeedingReboot, mDomainHandler);
        
        final IDevice[] selectedDevices = mTargetDevicesListPane.getSelectedDevices();
        setHighlightedIssues(selectedDevices);
    }

    /**
     * Collects every issue whose source is the mapping of a selected device that has a role
     * assigned; devices with no mapping or no role add nothing. An empty list clears the
     * highlight, for example when no target is selected.
     */
    private void setHighlightedIssues(final IDevice[] selectedDevices)
    {
        ArrayList highlighedIssues = new ArrayList();
        
        if ( selectedDevices != null )
        {
            for( int i=0; i<selectedDevices.length; i++ )
            {
                DevicePresetMapping devicePresetMapping = (mNetworkPresetMapping != null) ?  mNetworkPresetMapping.getDevicePresetMapping(selectedDevices[i]) : null;
                if ( devicePresetMapping != null )
                {
                    DevicePreset devicePreset = devicePresetMapping.getDevicePreset();
                    if ( devicePreset != null )
                    {
                        IIssue[] issues = mIssues.issuesForSource(devicePresetMapping);
                        if ( issues != null && issues.length > 0 )
                        {
                            highlighedIssues.addAll(highlighedIssues.size(), new ArrayList(Arrays.asList(issues)));
                        }
                    }
                }
            }
        }
        mIssuesListPane.setHighlightedIssues( highlighedIssues );
    }
    
    /**
     * The apply button assigns the selected role to every selected device. A missing mapping, role
     * or device selection makes it do nothing. Afterwards the highlight is refreshed for the
     * devices just assigned.
     */
    public void actionPerformed(ActionEvent ae)
    {
        if ( ae.getSource() == mApplyButton )
        {
            if ( mNetworkPresetMapping == null )
                return;
            
            DevicePreset devicePreset = mDevicePresetsListPane.getSelectedDevicePreset();
            if ( devicePreset == null )
                return;
            
            IDevice[] devices = mTargetDevicesListPane.getSelectedDevices();
            if ( devices == null )
                return;
            
            for( int i=0; i<devices.length; i++ )
                mNetworkPresetMapping.setDevicePreset(devices[i], devicePreset );

            setHighlightedIssues(devices);
        }
        else if ( ae.getActionCommand() == "Ok" )
        {
            String ok = "Ok";
            // Asks for confirmation only when validation reported mappings that need a reboot. Any
            // answer other than Ok keeps the dialog open and leaves mCloseAction unchanged.
            if ( mMappingsNeedingReboot.size() > 0 )
            {
                ok = LabelDialog.queryOkCancel(this, "Warning", null, "<HTML>One or more devices may require rebooting in order to complete this preset.<BR>Are you sure you want to continue?</BR>", null, null );
            }
            
            if ( ok.equals( "Ok" ) == false )
                return;
            
            mCloseAction = ae.getActionCommand();
            super.actionPerformed(ae);
            setVisible(false);
        }
        else
        {
            // Cancel and any other button record their command and hide the dialog, so showDialog
            // returns false.
            mCloseAction = ae.getActionCommand();
            super.actionPerformed(ae);
            setVisible(false);
        }
    }
    
    /**
     * A selection change in either list re-evaluates the apply button. A role change also
     * highlights the targets that hold that role, once the user has finished adjusting. Issue
     * highlighting then follows the target selection, except for role events that are still
     * adjusting or have no role selected, which return early.
     */
    public void valueChanged(ListSelectionEvent e)
    {
        if ( e.getSource() == mDevicePresetsListPane.getList() )
        {
            updateApplyButton();

            if ( e.getValueIsAdjusting() == true )
                return;
            
            DevicePreset preset = mDevicePresetsListPane.getSelectedDevicePreset();
            if ( preset == null )
                return;
            
            mTargetDevicesListPane.setHighlightDevicePreset(preset);
        }
        else if ( e.getSource() == mTargetDevicesListPane.getList() )
        {
            updateApplyButton();
        }
        
        setHighlightedIssues(mTargetDevicesListPane.getSelectedDevices() );        
    }

    /**
     * Enabled only when a role and at least one target device are selected.
     */
    protected void updateApplyButton()
    {
        DevicePreset devicePreset = mDevicePresetsListPane.getSelectedDevicePreset();
        IDevice[] devices = mTargetDevicesListPane.getSelectedDevices();
        
        mApplyButton.setEnabled( ( devicePreset != null && devices != null && devices.length > 0 ) );
    }
    
    /**
     * Ok needs at least one selected element, at least one device mapping and no fatal issues.
     */
    protected void updateOkButton()
    {
        int numSelectedElements = mPresetElementsPane.numSelectedElements();
        int numMappings = (mNetworkPresetMapping != null) ? mNetworkPresetMapping.numMappings() : 0;
        // severity 1 marks fatal issues
        int numFatalIssues = mIssues.numIssuesWithSeverity( 1 );
        setButtonEnabled( "Ok", ( numSelectedElements > 0 && numMappings > 0 && numFatalIssues == 0 ) );
    }
    
    /**
     * Element and mapping changes need revalidation before Ok is re-evaluated, while an issue
     * change only affects Ok.
     */
    public void update( IObservable o, Object arg )
    {
        if ( o == mPresetElementsPane )
        {
            updateIssues();
            updateOkButton();
            return;
        }
        
        if ( o == mNetworkPresetMapping )
        {
            updateIssues();
            updateOkButton();
            return;
        }

        if ( o == mIssues )
        {
            updateOkButton();
            return;
        }
    }

    /**
     * Reruns init with the localised title and button labels, numbers the step titles 1 to 4, and
     * passes the bundle on to every child pane.
     */
    public void localise(ResourceBundle bundle)
    {
        mBundle = bundle;
        init(true, ResourceBundleUtils.getString(mBundle, "preset.main.loadDialog.title"), buttonInfos, mBundle);
        
        mTitles[0].setText("1. "+ResourceBundleUtils.getString(mBundle, "preset.main.loadDialog.pane.processSteps.label.part1"));
        mTitles[1].setText("2. "+ResourceBundleUtils.getString(mBundle, "preset.main.loadDialog.pane.processSteps.label.part2"));
        mTitles[2].setText("3. "+ResourceBundleUtils.getString(mBundle, "preset.main.loadDialog.pane.processSteps.label.part3"));
        mTitles[3].setText("4. "+ResourceBundleUtils.getString(mBundle, "preset.main.loadDialog.pane.processSteps.label.part4"));
        mIssuesListPane.localise( bundle );
        mApplyButton.setText(ResourceBundleUtils.getString(mBundle, "preset.main.loadDialog.pane.action.applyRole.label.title"));
        mPresetElementsPane.localise(bundle);
        mTargetDevicesListPane.localise(bundle);
        mDevicePresetsListPane.localise(bundle);
    }
}
