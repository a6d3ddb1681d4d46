/*
 * Builds a Swing pane in which the user picks a multicast transmit flow type and sets its options:
 * a channel count for DANTE, or destination addresses and ports for RTP types. The owner calls
 * localise to load texts, then configurePane with the device's choices. configurePane rebuilds the
 * radio buttons, selects the first enabled type and calls onFlowConfigChange, which shows the
 * DANTE or RTP sub-panel, prefills defaults and revalidates the fields. Radio, combo and document
 * listeners feed user edits back into the same state, and changes in overall validity go to a
 * FieldValidityListener. The owner reads the chosen settings through the public getters.
 */
package com.quavetor.gui.router;

import com.quavetor.controller.ValidationRegex;
import com.quavetor.gui.FieldValidityListener;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.net.IpAddressField;
import com.quavetor.gui.router.txflows.multicast.FlowConfigurationFactory;
import com.quavetor.gui.router.txflows.multicast.FlowType;
import com.quavetor.gui.router.txflows.multicast.IFlowConfiguration;
import com.quavetor.net.IpAddress;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class provides a generic interface to configure multicasting Tx flows
 * settings.
 */
public class MulticastTxFlowConfigPane extends JPanel
        implements ILocalisable
{

    private static final long serialVersionUID = 1L;
    /**
     * Owning dialog. It supplies the image library used in initialiseDanteConfigurationPanel, and
     * FlowTypeActionListener tells it about switches between RTP and non-RTP types.
     */
    private MulticastFlowDialog mParent;
    /**
     * True only while configurePane runs, so the radio and combo listeners ignore the events fired
     * by programmatic selection changes.
     */
    private boolean mIgnoreChanges;

    /**
     * One button per flow type, iterated in enum declaration order rather than display order;
     * filled by initializeFlowTypeButtons and searched by identity in FlowTypeActionListener.
     */
    private Map<FlowType, JRadioButton> mFlowTypeButtons;
    /**
     * Configurations in display order: ungrouped ones first, then each grouping kept together;
     * initializeFlowTypeButtons sets this order.
     */
    private List<FlowConfigurationItem> mAvailableFlowConfigurations;
    /**
     * setCurrentFlowType changes this together with mCurrentFlowConfiguration, so the two describe
     * the same type.
     */
    private FlowType mCurrentFlowType;
    private IFlowConfiguration mCurrentFlowConfiguration;
    private ButtonGroup mFlowTypeButtonGroup;
    /**
     * Options for the DANTE channel count; only updateNumChannelsModel fills it, and it stays
     * empty for other types.
     */
    private DefaultComboBoxModel<Integer> mNumChannelsModel;
    private JComboBox<Integer> mAvailableNumChannelValues;
    /**
     * Channel count chosen for DANTE flows. It starts at 8, is set by updateNumChannelsModel and
     * the combo listener, and is read by getMaxChannelsInFlow and getFpp.
     */
    private int mCurrentMaxNumChannels;
    private IpAddressField mPrimaryIpAddressField;
    private JTextField mPrimaryPortField;
    private IpAddressField mSecondaryIpAddressField;
    private JTextField mSecondaryPortField;

    private JPanel mFlowTypeSelectionPanel;
    private JPanel mDanteConfigurationPanel;
    private JPanel mRtpConfigurationPanel;

    private JLabel mNumChannelsLabel;
    private JLabel mNumChannelsWarningLabel;
    private JLabel mPrimaryIpAddressLabel;
    private JLabel mPrimaryPortLabel;
    private JLabel mSecondaryIpAddressLabel;
    private JLabel mSecondaryPortLabel;
    private JLabel mProfileInfoLabel;

    /**
     * Channel counts the DANTE combo can offer; updateNumChannelsModel takes a leading run of
     * these ascending values.
     */
    public static final int MAX_NUM_CHANNELS_8 = 8;
    public static final int MAX_NUM_CHANNELS_16 = 16;
    public static final int MAX_NUM_CHANNELS_32 = 32;
    public static final int MAX_NUM_CHANNELS_64 = 64;
    public static final int DEFAULT_MAX_NUM_CHANNELS = MAX_NUM_CHANNELS_8;
    public static final int DANTE_FPP_DEFAULT = 0;

    /**
     * Set by localise. Every text lookup in this pane reads from it, so it is null until localise
     * has run.
     */
    private ResourceBundle mBundle;
    /**
     * Device redundancy flag from configurePane; the secondary rows show only when this and the
     * configuration's redundant addressing support are both true.
     */
    private boolean mIsRedundant;

    // Field validation fields
    private FieldValidityListener mFieldValidityListener;
    /**
     * Last combined validity that was reported. Because it starts true, the listener first hears
     * from this pane when some field becomes invalid.
     */
    private boolean mFieldsValid = true;
    /**
     * Per-field results. A hidden field, or any field while the type is not RTP, counts as valid.
     */
    private Boolean mIsValidPrimaryIp = true;
    private Boolean mIsValidPrimaryPort = true;
    private Boolean mIsValidSecondaryIp = true;
    private Boolean mIsValidSecondaryPort = true;

    // AES67 prefix for address generation
    private Long mAes67Prefix;

    /**
     * Builds the fixed layout and keeps every panel hidden until configurePane decides what to
     * show. mParent must be assigned first, because initialiseDanteConfigurationPanel asks it for
     * the application's image library.
     */
    MulticastTxFlowConfigPane( MulticastFlowDialog parent )
    {
        mParent = parent;
        mFlowTypeButtons = new EnumMap<>( FlowType.class );
        mAvailableFlowConfigurations = new ArrayList<>();
        mFlowTypeButtonGroup = new ButtonGroup();
        mCurrentFlowType = FlowType.DANTE; // Default to DANTE-specific configuration
        // Gives the getters a configuration for the default DANTE type before configurePane is
        // first called.
        mCurrentFlowConfiguration = FlowConfigurationFactory.getConfiguration( mCurrentFlowType );

        mFlowTypeSelectionPanel = new JPanel( new FlowLayout( FlowLayout.CENTER ) );
        mFlowTypeSelectionPanel.setBorder( BorderFactory.createEmptyBorder( 15, 30, 0, 30 ) );
        mFlowTypeSelectionPanel.setBackground( UIManager.getColor( "TitlePane.background" ) );
        // These calls create the sub-panels that the layout groups below refer to, so they must
        // come before setHorizontalGroup.
        initialiseDanteConfigurationPanel();
        initialiseRtpConfigurationPanel();

        // Position the panels using GroupLayout
        GroupLayout layout = new GroupLayout( this );
        layout.setAutoCreateGaps( true );
        layout.setAutoCreateContainerGaps( false );
        setLayout( layout );

        // The three panels stack top to bottom at their preferred heights. GroupLayout honours
        // visibility by default, so a hidden panel takes no space.
        layout.setHorizontalGroup(
                layout.createParallelGroup( GroupLayout.Alignment.CENTER )
                        .addComponent( mFlowTypeSelectionPanel )
                        .addComponent( mDanteConfigurationPanel )
                        .addComponent( mRtpConfigurationPanel )
        );
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent( mFlowTypeSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE )
                        .addComponent( mDanteConfigurationPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE )
                        .addComponent( mRtpConfigurationPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE )
        );

        // Initially hide the flow type selection panel - it will be shown if multiple options are available
        mFlowTypeSelectionPanel.setVisible( false );

        // Initially hide both configuration panels
        mDanteConfigurationPanel.setVisible( false );
        mRtpConfigurationPanel.setVisible( false );

        setBackground( UIManager.getColor( "TitlePane.background" ) );
        setBorder( BorderFactory.createEmptyBorder( 0, 0, 15, 0 ) );
    }

    /**
     * Sets up the channel count row with a warning label below it. The combo's listener updates
     * mCurrentMaxNumChannels when the user picks a value.
     */
    private void initialiseDanteConfigurationPanel()
    {
        mDanteConfigurationPanel = new JPanel();
        GroupLayout layout = new GroupLayout( mDanteConfigurationPanel );
        mDanteConfigurationPanel.setLayout( layout );
        layout.setAutoCreateGaps( true );
        layout.setAutoCreateContainerGaps( false );
        mDanteConfigurationPanel.setBorder( BorderFactory.createEmptyBorder( 0, 48, 0, 48 ) );
        mDanteConfigurationPanel.setBackground( UIManager.getColor( "TitlePane.background" ) );

        mNumChannelsLabel = new JLabel();
        mNumChannelsModel = new DefaultComboBoxModel<>();
        mAvailableNumChannelValues = new JComboBox<>( mNumChannelsModel );
        mAvailableNumChannelValues.addActionListener( new NumChannelsActionListener() );
        // Starts at 8, so getMaxChannelsInFlow has a value before the model is filled.
        mCurrentMaxNumChannels = DEFAULT_MAX_NUM_CHANNELS;
        mNumChannelsWarningLabel = new JLabel();
        mNumChannelsWarningLabel.setVisible( false );
        ISwingApplication application = mParent.getApplication();
        mNumChannelsWarningLabel.setIcon( application.getImageLibrary().getImage( "WARNING_32" ).getIcon() );

        mNumChannelsWarningLabel.setVisible( true );

        // Position DANTE components using GroupLayout
        layout.setHorizontalGroup(
                layout.createParallelGroup( GroupLayout.Alignment.CENTER )
                        .addGroup( layout.createSequentialGroup()
                                .addComponent( mNumChannelsLabel )
                                .addComponent( mAvailableNumChannelValues ) )
                        .addComponent( mNumChannelsWarningLabel, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
        );
        // The warning label's horizontal minimum of 0 lets it narrow with the panel, and its
        // maximum lets it stretch, so its HTML text is laid out in whatever width it gets.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addGroup( layout.createParallelGroup( GroupLayout.Alignment.CENTER )
                                .addComponent( mNumChannelsLabel )
                                .addComponent( mAvailableNumChannelValues ) )
                        .addComponent( mNumChannelsWarningLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, Short.MAX_VALUE )
        );
    }

    /**
     * Builds a two-column grid of labels and fields under a profile summary. Each field's document
     * listener runs the matching validator on every edit. The listeners are final field
     * initialisers declared at the end of the class, but Java runs all field initialisers before
     * the constructor body, so they are already set when this runs.
     */
    private void initialiseRtpConfigurationPanel()
    {
        mRtpConfigurationPanel = new JPanel();
        mRtpConfigurationPanel.setBorder( BorderFactory.createEmptyBorder( 0, 48, 0, 48 ) );
        mRtpConfigurationPanel.setBackground( UIManager.getColor( "TitlePane.background" ) );

        // Primary IP/Port fields
        mPrimaryIpAddressField = new IpAddressField();
        mPrimaryIpAddressField.setHorizontalAlignment( JTextField.LEFT );
        mPrimaryIpAddressField.getDocument().addDocumentListener( mPrimaryIpDocumentListener );
        mPrimaryPortField = new JTextField();
        mPrimaryPortField.getDocument().addDocumentListener( mPrimaryPortDocumentListener );

        // Secondary IP/Port fields
        mSecondaryIpAddressField = new IpAddressField();
        mSecondaryIpAddressField.setHorizontalAlignment( JTextField.LEFT );
        mSecondaryIpAddressField.getDocument().addDocumentListener( mSecondaryIpDocumentListener );
        mSecondaryPortField = new JTextField();
        mSecondaryPortField.getDocument().addDocumentListener( mSecondaryPortDocumentListener );

        // Labels
        mPrimaryIpAddressLabel = new JLabel();
        // TRAILING alignment keeps each label's text next to its field once linkSize gives all the
        // labels the same width.
        mPrimaryIpAddressLabel.setHorizontalAlignment( JLabel.TRAILING );
        mPrimaryPortLabel = new JLabel();
        mPrimaryPortLabel.setHorizontalAlignment( JLabel.TRAILING );
        mSecondaryIpAddressLabel = new JLabel();
        mSecondaryIpAddressLabel.setHorizontalAlignment( JLabel.TRAILING );
        mSecondaryPortLabel = new JLabel();
        mSecondaryPortLabel.setHorizontalAlignment( JLabel.TRAILING );

        // Profile info label - spans the top of the panel
        mProfileInfoLabel = new JLabel();
        mProfileInfoLabel.setHorizontalAlignment( JLabel.CENTER );

        GroupLayout layout = new GroupLayout( mRtpConfigurationPanel );
        layout.setAutoCreateGaps( true );
        mRtpConfigurationPanel.setLayout( layout );

        // Position RTP configuration components using GroupLayout
        layout.setHorizontalGroup(
                layout.createParallelGroup( GroupLayout.Alignment.CENTER )
                        .addGroup( layout.createSequentialGroup()
                                .addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
                                        .addComponent( mPrimaryIpAddressLabel )
                                        .addComponent( mPrimaryPortLabel )
                                        .addComponent( mSecondaryIpAddressLabel )
                                        .addComponent( mSecondaryPortLabel ) )
                                .addPreferredGap( LayoutStyle.ComponentPlacement.UNRELATED )
                                .addGroup( layout.createParallelGroup( GroupLayout.Alignment.LEADING )
                                        .addComponent( mPrimaryIpAddressField )
                                        .addComponent( mPrimaryPortField )
                                        .addComponent( mSecondaryIpAddressField )
                                        .addComponent( mSecondaryPortField ) )
                        )
                        .addComponent( mProfileInfoLabel )
        );
        // Profile summary first, then one row for each label and field pair, in order: primary
        // address, primary port, secondary address, secondary port.
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                        .addComponent( mProfileInfoLabel )
                        .addGroup( layout.createParallelGroup( GroupLayout.Alignment.CENTER )
                                .addComponent( mPrimaryIpAddressLabel )
                                .addComponent( mPrimaryIpAddressField ) )
                        .addGroup( layout.createParallelGroup( GroupLayout.Alignment.CENTER )
                                .addComponent( mPrimaryPortLabel )
                                .addComponent( mPrimaryPortField ) )
                        .addGroup( layout.createParallelGroup( GroupLayout.Alignment.CENTER )
                                .addComponent( mSecondaryIpAddressLabel )
                                .addComponent( mSecondaryIpAddressField ) )
                        .addGroup( layout.createParallelGroup( GroupLayout.Alignment.CENTER )
                                .addComponent( mSecondaryPortLabel )
                                .addComponent( mSecondaryPortField ) )
        );

        // Make all IP/Port fields have the same size
        layout.linkSize( SwingConstants.HORIZONTAL,
                mPrimaryIpAddressLabel, mPrimaryPortLabel, mSecondaryIpAddressLabel, mSecondaryPortLabel );
        // Labels share one width and fields share another, so the rows line up even when the
        // secondary rows are hidden.
        layout.linkSize( SwingConstants.HORIZONTAL,
                mPrimaryIpAddressField, mPrimaryPortField, mSecondaryIpAddressField, mSecondaryPortField );
    }

    /**
     * Rebuilds the radio buttons for a new device and selects the first enabled configuration.
     * Items are reordered so ungrouped types come first, followed by each grouping in the order it
     * first appears. updateFlowTypeSelectionPanel relies on this order to print one header per
     * grouping. For example, A(none), B(X), C(none), D(X), E(Y) becomes A, C, B, D, E.
     */
    private void initializeFlowTypeButtons( List<FlowConfigurationItem> availableConfigurations )
    {
        // Clear existing buttons
        clearFlowTypeButtons();

        // Organize configurations: ungrouped items first, then grouped by grouping
        List<FlowConfigurationItem> ungrouped = new ArrayList<>();
        // LinkedHashMap keeps the groupings in the order they are first met in the input.
        Map<String, List<FlowConfigurationItem>> grouped = new LinkedHashMap<>();

        for ( FlowConfigurationItem configItem : availableConfigurations )
        {
            IFlowConfiguration config = configItem.getConfiguration();
            String grouping = config.getFlowType().getGrouping();

            if ( grouping == null )
            {
                ungrouped.add( configItem );
            }
            else
            {
                grouped.computeIfAbsent( grouping, s -> new ArrayList<>() ).add( configItem );
            }
        }

        // Reorganize the available configurations list with proper ordering
        mAvailableFlowConfigurations = new ArrayList<>();
        mAvailableFlowConfigurations.addAll( ungrouped );
        for ( List<FlowConfigurationItem> groupConfigs : grouped.values() )
        {
            mAvailableFlowConfigurations.addAll( groupConfigs );
        }

        // Create flow type buttons for all available configurations in the proper order
        for ( FlowConfigurationItem configItem : mAvailableFlowConfigurations )
        {
            IFlowConfiguration config = configItem.getConfiguration();
            FlowType flowType = config.getFlowType();
            JRadioButton button = createFlowTypeButton( flowType, configItem.isEnabled(), configItem.getDisabledTooltip() );
            // Keyed by flow type, so a later item with the same type replaces the earlier map
            // entry, although both buttons join the group.
            mFlowTypeButtons.put( flowType, button );
            // Joining the group makes the buttons mutually exclusive. They are placed on the
            // visible panel only in updateFlowTypeSelectionPanel.
            mFlowTypeButtonGroup.add( button );
        }

        // Select first enabled flow type
        if ( !mAvailableFlowConfigurations.isEmpty() )
        {
            // If no item is enabled, no button is selected and the current type stays unchanged.
            FlowConfigurationItem defaultConfigItem = null;
            for ( FlowConfigurationItem item : mAvailableFlowConfigurations )
            {
                if ( item.isEnabled() )
                {
                    defaultConfigItem = item;
                    break;
                }
            }

            if ( defaultConfigItem != null )
            {
                JRadioButton defaultButton = mFlowTypeButtons.get( defaultConfigItem.getConfiguration().getFlowType() );
                if ( defaultButton != null )
                {
                    // setSelected does not fire an ActionEvent, so the type is applied explicitly
                    // on the next line.
                    defaultButton.setSelected( true );
                    setCurrentFlowType( defaultConfigItem.getConfiguration().getFlowType() );
                }
            }
        }
    }

    /**
     * Detaches the old buttons from the shared group before the map is cleared; once it is
     * cleared, no reference is left to remove them by.
     */
    private void clearFlowTypeButtons()
    {
        for ( JRadioButton button : mFlowTypeButtons.values() )
        {
            mFlowTypeButtonGroup.remove( button );
        }
        mFlowTypeButtons.clear();
    }

    private JRadioButton createFlowTypeButton( FlowType flowType, boolean enabled, String disabledTooltip )
    {
        JRadioButton button = new JRadioButton();
        button.setFocusPainted( false );
        button.addActionListener( new FlowTypeActionListener() );
        // The action listener finds the button's type through mFlowTypeButtons, not through this
        // property.
        button.putClientProperty( "flowType", flowType );
        button.setEnabled( enabled );

        // Enabled buttons get no tooltip, and neither does a disabled button whose tooltip text is
        // null.
        if ( !enabled && disabledTooltip != null)
        {
            button.setToolTipText( disabledTooltip );
        }

        return button;
    }

    /**
     * Refills the DANTE channel choices from the device limit and selects 8, or the limit itself
     * when it is below 8. For any other flow type the model is only emptied. It must run after
     * mCurrentFlowType is set, because it checks the type.
     */
    private void updateNumChannelsModel( int maxChannels )
    {
        mNumChannelsModel.removeAllElements();

        // Calculate flow types based on maxChannels and set the selection to default value
        if ( mCurrentFlowType == FlowType.DANTE )
        {
            int[] maxChannelArray = new int[] { MAX_NUM_CHANNELS_8, MAX_NUM_CHANNELS_16, MAX_NUM_CHANNELS_32, MAX_NUM_CHANNELS_64 };
            int n;
            // n is the length of the shortest leading run of maxChannelArray whose last value is
            // at least maxChannels, capped at four. A limit of 64 gives 8, 16, 32, 64; a limit of
            // 8 or less gives 8 alone.
            if ( maxChannels > MAX_NUM_CHANNELS_32 )
            {
                n = 4;
            }
            else if ( maxChannels > MAX_NUM_CHANNELS_16 )
            {
                n = 3;
            }
            else if ( maxChannels > MAX_NUM_CHANNELS_8 )
            {
                n = 2;
            }
            else
            {
                n = 1;
            }

            // For maxChannels < 8, create a single list item
            if ( maxChannels < MAX_NUM_CHANNELS_8 )
            {
                // Below 8, the only option is the limit itself; for example, a limit of 5 offers
                // just 5 and selects it.
                mCurrentMaxNumChannels = maxChannels;
                Integer below8Limit = maxChannels;
                mNumChannelsModel.addElement( below8Limit );
                mNumChannelsModel.setSelectedItem( below8Limit );
            }
            // For maxChannels >= 8, create multiple channel options
            else
            {
                for ( int i = 0; i < n; i++ )
                {
                    mNumChannelsModel.addElement( maxChannelArray[i] );
                }
                // The field and the combo both start at 8, whatever n is.
                mCurrentMaxNumChannels = MAX_NUM_CHANNELS_8;
                // setSelectedItem fires the combo's action event. configurePane holds
                // mIgnoreChanges true, so NumChannelsActionListener ignores it and the value set
                // above stands.
                mNumChannelsModel.setSelectedItem( MAX_NUM_CHANNELS_8 );
            }
        }
    }

    /**
     * Gets the currently selected flow type.
     *
     * @return the currently selected flow type
     */
    public FlowType getCurrentFlowType()
    {
        return mCurrentFlowType;
    }

    /**
     * Gets the current flow configuration.
     *
     * @return the current flow configuration
     */
    public IFlowConfiguration getCurrentFlowConfiguration()
    {
        return mCurrentFlowConfiguration;
    }

    /**
     * Sets the current flow type and updates the corresponding configuration.
     *
     * @param flowType the flow type to set
     */
    private void setCurrentFlowType( FlowType flowType )
    {
        // Replaces the configuration and refreshes the UI only when the type really changes.
        // configurePane calls onFlowConfigChange itself, so the display is refreshed even when the
        // type stays the same.
        if ( mCurrentFlowType != flowType )
        {
            mCurrentFlowType = flowType;
            mCurrentFlowConfiguration = FlowConfigurationFactory.getConfiguration( flowType );
            onFlowConfigChange();
        }
    }

    /**
     * Determines the current flow type based on currently selected radio button.
     *
     * @return the flow type corresponding to the selected radio button
     */
    private FlowType determineFlowTypeFromSelection()
    {
        // Checks the buttons in enum order; the group allows at most one to be selected.
        for ( Map.Entry<FlowType, JRadioButton> entry : mFlowTypeButtons.entrySet() )
        {
            if ( entry.getValue().isSelected() )
            {
                return entry.getKey();
            }
        }

        // If no button is selected, return selected/default flow type
        if ( !mAvailableFlowConfigurations.isEmpty() )
        {
            // With no selected button, falls back to the first enabled item, then to the first
            // item, and to DANTE when the list is empty.
            for ( FlowConfigurationItem item : mAvailableFlowConfigurations )
            {
                if ( item.isEnabled() )
                {
                    return item.getConfiguration().getFlowType();
                }
            }
            return mAvailableFlowConfigurations.get( 0 ).getConfiguration().getFlowType();
        }
        return FlowType.DANTE; // fallback default
    }

    /**
     * Configures the pane for a specific device with flow type knowledge.
     *
     * @param availableConfigurations the available flow configurations for this device
     * @param flowSlots               the number of available TX flow slots on the device
     * @param numChannels             the number of TX channels on the device
     * @param isRedundant             true if device supports redundant paths
     * @param aes67Prefix             the AES67 prefix for address generation
     */
    public void configurePane( List<FlowConfigurationItem> availableConfigurations, int flowSlots, int numChannels,
                               boolean isRedundant, Long aes67Prefix )
    {
        // Stored before the buttons are built, because selecting an RTP type there can already
        // generate a default address from this prefix.
        mAes67Prefix = aes67Prefix;
        mIgnoreChanges = true;
        // Also needed before initializeFlowTypeButtons, since updateRtpConfigurationPanel decides
        // from it whether the secondary rows are visible.
        mIsRedundant = isRedundant;
        // All panels start hidden, and the steps below decide what reappears. The channel limit is
        // the smaller of slots and channels: 4 slots and 16 channels give 4, so the DANTE combo
        // offers only 4.
        mFlowTypeSelectionPanel.setVisible( false );
        mDanteConfigurationPanel.setVisible( false );
        mRtpConfigurationPanel.setVisible( false );

        // min(available flows you have, available channels you have)
        int maxChannels = Math.min( flowSlots, numChannels );

        // Initialize flow type buttons with available configurations
        initializeFlowTypeButtons( availableConfigurations );

        // Set the current flow type based on button selection
        setCurrentFlowType( determineFlowTypeFromSelection() );

        // Update channel model
        updateNumChannelsModel( maxChannels );

        // Show flow type selection panel if there are multiple options
        if ( availableConfigurations.size() > 1 )
        {
            // The selector is filled and shown only when there is more than one configuration.
            // With a single one, its button exists but is never placed on screen.
            updateFlowTypeSelectionPanel();
            mFlowTypeSelectionPanel.setVisible( true );
        }

        // Unconditional refresh. setCurrentFlowType does nothing when the type is unchanged, for
        // example DANTE staying DANTE, so this call is what shows the right sub-panel and runs
        // validation.
        onFlowConfigChange();

        mIgnoreChanges = false;
    }

    /**
     * This method is called when something has changed with the flow type and/or how many channels there are.
     */
    private void onFlowConfigChange()
    {
        // Hides both sub-panels, updates the one for the current type, then shows it. Any
        // non-DANTE type shows the RTP panel, though its contents are refreshed only for RTP
        // types.
        mDanteConfigurationPanel.setVisible( false );
        mRtpConfigurationPanel.setVisible( false );

        if ( mCurrentFlowType == FlowType.DANTE )
        {
            // Dante: show the number of channels to choose from, and the selection warning

            updateNumChannelsWarningAndFlows();
        }
        else if ( mCurrentFlowType.isRtpType() )
        {
            // Update the display
            updateRtpConfigurationPanel();
        }

        mDanteConfigurationPanel.setVisible( mCurrentFlowType == FlowType.DANTE );
        mRtpConfigurationPanel.setVisible( mCurrentFlowType != FlowType.DANTE );

        // Visibility changes alter the layout, so the pane is laid out and painted again. Then all
        // four validators run: hidden fields and non-RTP types count as valid, and
        // checkFieldValidity notifies the listener if the combined state changed.
        revalidate();
        repaint();

        // Validate all fields when flow config changes
        validatePrimaryIp( false );
        validatePrimaryPort( false );
        validateSecondaryIp( false );
        validateSecondaryPort( false );
    }

    /**
     * Rebuilds the selector from mAvailableFlowConfigurations. Grouped items are contiguous there,
     * so comparing each grouping with the previous one adds exactly one "Grouping:" header before
     * each group, preceded by an 8-pixel strut. Button texts come from mBundle, keyed by each flow
     * type's identifier.
     */
    private void updateFlowTypeSelectionPanel()
    {
        mFlowTypeSelectionPanel.removeAll();

        // Group buttons by their grouping, with headers
        String lastGrouping = null;

        for ( FlowConfigurationItem configItem : mAvailableFlowConfigurations )
        {
            IFlowConfiguration config = configItem.getConfiguration();
            FlowType flowType = config.getFlowType();
            String grouping = flowType.getGrouping();

            // Add header if grouping changed (and it's not null)
            if ( grouping != null && !grouping.equals( lastGrouping ) )
            {
                // Add appropriate spacing between groups
                mFlowTypeSelectionPanel.add( Box.createHorizontalStrut( 8 ) );

                JLabel groupLabel = new JLabel( grouping + ":" );
                mFlowTypeSelectionPanel.add( groupLabel );
                lastGrouping = grouping;
            }

            // Add the button for this flow type
            JRadioButton button = mFlowTypeButtons.get( flowType );
            // Skips an item whose button is missing from the map.
            if ( button != null )
            {
                String textKey = "device.main.multicast.device.create.flow.multicastTxFlowConfig.flowType." + flowType.getIdentifier();
                button.setText( ResourceBundleUtils.getString( mBundle, textKey ) );
                mFlowTypeSelectionPanel.add( button );
            }
        }
    }

    /**
     * Wraps the text in an HTML span coloured with the look and feel's TextHighlightColor, written
     * as #rrggbb hex; red 0, green 128, blue 255 gives #0080ff. The result only renders inside an
     * html label text.
     */
    private String makeTextDanteGreen( String text )
    {
        Color color = UIManager.getColor( "TextHighlightColor" );
        String textColor = String.format( "#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue() );
        return "<span style='color: " + textColor + "'>" + text + "</span>";
    }

    /**
     * Refreshes the RTP panel for the current configuration: the profile summary, which address
     * rows show, validation, default values and the row labels. The secondary rows show only when
     * both the device and the configuration support redundancy.
     */
    private void updateRtpConfigurationPanel()
    {
        boolean showProfileInfo = mCurrentFlowConfiguration.showProfileInfo();
        String maxChannelsPerFlow = String.valueOf( mCurrentFlowConfiguration.getMaxChannels() );
        String flowType = ResourceBundleUtils.getString( mBundle,
                "device.main.multicast.device.create.flow.multicastTxFlowConfig.flowType." + mCurrentFlowConfiguration.getFlowType().getIdentifier() );

        // Prepend grouping if it exists
        String grouping = mCurrentFlowConfiguration.getFlowType().getGrouping();
        // A grouping G and a localised name N give the text "G N".
        flowType = grouping != null ? grouping + " " + flowType : flowType;

        // Update the profile info label with formatted message
        if ( mCurrentFlowConfiguration.showPacketTime() )
        {
            String packetTime = String.valueOf( mCurrentFlowConfiguration.getPacketTime() );

            // The template receives the type text, the highlighted channel count and the
            // highlighted packet time as arguments 0, 1 and 2.
            mProfileInfoLabel.setText( "<html>" + MessageFormat.format(
                    ResourceBundleUtils.getString( mBundle, "device.main.multicast.device.create.flow.multicastTxFlowConfig.profileTemplate" ),
                    flowType,
                    makeTextDanteGreen( maxChannelsPerFlow ),
                    makeTextDanteGreen( packetTime ) ) + "</html>" );
        }
        else
        {
            // No packet time - use simplified message format
            mProfileInfoLabel.setText( "<html>" + MessageFormat.format(
                    ResourceBundleUtils.getString( mBundle, "device.main.multicast.device.create.flow.multicastTxFlowConfig.profileTemplateNoPacketTime" ),
                    flowType,
                    makeTextDanteGreen( maxChannelsPerFlow ) ) + "</html>" );
        }

        // Show/hide profile info based on whether the flow type has profile information
        mProfileInfoLabel.setVisible( showProfileInfo );

        // Always show primary config
        mPrimaryIpAddressLabel.setVisible( true );
        mPrimaryIpAddressField.setVisible( true );
        mPrimaryPortLabel.setVisible( true );
        mPrimaryPortField.setVisible( true );

        // Show secondary config only if device supports redundancy AND flow type supports redundant addressing
        boolean showSecondary = mIsRedundant && mCurrentFlowConfiguration.supportsRedundantAddressing();
        // Hidden secondary fields are treated as valid by their validators and are skipped by
        // prePopulateRtpFields.
        mSecondaryIpAddressLabel.setVisible( showSecondary );
        mSecondaryPortLabel.setVisible( showSecondary );
        mSecondaryIpAddressField.setVisible( showSecondary );
        mSecondaryPortField.setVisible( showSecondary );

        // Re-validate visible fields after visibility changes
        validatePrimaryIp( false );
        // These checks see the text before prefilling. The setText calls in prePopulateRtpFields
        // fire document events, so the validators run again on the filled values.
        validatePrimaryPort( false );
        validateSecondaryIp( false ); // Re-validate secondary if it's shown
        validateSecondaryPort( false ); // Re-validate secondary if it's shown

        // Pre-populate fields with defaults
        prePopulateRtpFields();

        // Update the label text based on visibility.
        if ( !showSecondary )
        {
            // Uses the plain address and port labels when there is only one row, and the primary
            // labels when a secondary row is shown.
            mPrimaryIpAddressLabel.setText( ResourceBundleUtils.getString( mBundle,
                    "device.main.multicast.device.create.flow.multicastTxFlowConfig.config.ipAddressLabel" ) );
            mPrimaryPortLabel.setText( ResourceBundleUtils.getString( mBundle,
                    "device.main.multicast.device.create.flow.multicastTxFlowConfig.config.portLabel" ) );
        }
        else
        {
            mPrimaryIpAddressLabel.setText( ResourceBundleUtils.getString( mBundle,
                    "device.main.multicast.device.create.flow.multicastTxFlowConfig.config.primaryIpLabel" ) );
            mPrimaryPortLabel.setText( ResourceBundleUtils.getString( mBundle,
                    "device.main.multicast.device.create.flow.multicastTxFlowConfig.config.primaryPortLabel" ) );
        }
    }

    /**
     * Returns the pane to the first enabled flow type and empties all four address and port
     * fields. Unlike configurePane, it leaves mIgnoreChanges false and rebuilds neither the
     * buttons nor the channel model.
     */
    public void resetAll()
    {
        // Select first enabled flow type
        if ( !mAvailableFlowConfigurations.isEmpty() )
        {
            FlowConfigurationItem defaultConfigItem = null;
            for ( FlowConfigurationItem item : mAvailableFlowConfigurations )
            {
                if ( item.isEnabled() )
                {
                    defaultConfigItem = item;
                    break;
                }
            }

            if ( defaultConfigItem != null )
            {
                JRadioButton defaultButton = mFlowTypeButtons.get( defaultConfigItem.getConfiguration().getFlowType() );
                if ( defaultButton != null )
                {
                    // setSelected fires no ActionEvent, so the type change is applied directly.
                    defaultButton.setSelected( true );
                    setCurrentFlowType( defaultConfigItem.getConfiguration().getFlowType() );
                }
            }
        }
        // Runs after the type change, so defaults prefilled for the new RTP type are cleared as
        // well. Clearing a port field fires its document listener, which recomputes its validity.
        mPrimaryIpAddressField.setIpAddress( null );
        mPrimaryPortField.setText( "" );
        mSecondaryIpAddressField.setIpAddress( null );
        mSecondaryPortField.setText( "" );
    }

    /**
     * Return the maximum number of channels that will be transmitted in a TX flow,
     * as selected in the current configuration.
     *
     * @return the maximum number of channels that will be transmitted in a TX flow.
     */
    public int getMaxChannelsInFlow()
    {
        // DANTE uses the combo choice; every other type uses the fixed maximum from its
        // configuration.
        if ( mCurrentFlowType == FlowType.DANTE )
        {
            return mCurrentMaxNumChannels;
        }
        else
        {
            return mCurrentFlowConfiguration.getMaxChannels();
        }
    }

    public int getFpp()
    {
        // Passes the DANTE channel choice to the configuration, whatever the current type.
        return mCurrentFlowConfiguration.getFpp( mCurrentMaxNumChannels );
    }

    public boolean isRtpFlow()
    {
        return mCurrentFlowType.isRtpType();
    }

    public boolean hasManualAddress()
    {
        return mCurrentFlowConfiguration.supportsManualDestination();
    }

    public IpAddress[] getRtpDestinationAddress()
    {
        // Slot 0 holds the primary address and slot 1 the secondary, which is read even when its
        // row is hidden. If either read throws, the result is null rather than a partly filled
        // array.
        IpAddress[] addr = new IpAddress[2];
        try
        {
            addr[0] = mPrimaryIpAddressField.getIpAddress();
            addr[1] = mSecondaryIpAddressField.getIpAddress();
        }
        catch ( Exception ex )
        {
            return null;
        }
        return addr;
    }

    public String[] getRTPDestinationPorts()
    {
        // Raw field text, primary in slot 0 and secondary in slot 1. It is checked only by the
        // validators, whose combined result areFieldsValid reports.
        String[] ports = new String[2];
        ports[0] = mPrimaryPortField.getText();
        ports[1] = mSecondaryPortField.getText();
        return ports;
    }

    /**
     * Handles clicks on the flow type radio buttons: applies the new type, then tells the parent
     * dialog whether it is an RTP type.
     */
    private class FlowTypeActionListener implements ActionListener
    {

        @Override
        public void actionPerformed( ActionEvent ae )
        {
            if ( mIgnoreChanges )
            {
                return;
            }
            Object source = ae.getSource();
            // Ignores events from any source that is not one of the current buttons.
            if ( mFlowTypeButtons.containsValue( source ) )
            {
                // Find which flow type this button represents
                for ( Map.Entry<FlowType, JRadioButton> entry : mFlowTypeButtons.entrySet() )
                {
                    // Identity comparison, because the map holds the exact button objects.
                    if ( entry.getValue() == source )
                    {
                        setCurrentFlowType( entry.getKey() );
                        break;
                    }
                }
                // Synchronize with the mode changes
                mParent.setFlowType( mCurrentFlowType.isRtpType() );
            }
        }
    }

    /**
     * Tracks user changes to the DANTE channel count and updates the warning.
     */
    private class NumChannelsActionListener implements ActionListener
    {

        @Override
        public void actionPerformed( ActionEvent ae )
        {
            if ( mIgnoreChanges )
            {
                return;
            }

            if ( ae.getSource() == mAvailableNumChannelValues )
            {
                Integer newValue = (Integer) mAvailableNumChannelValues.getSelectedItem();

                // An empty model has no selection; returning leaves the count unchanged.
                if ( newValue == null )
                {
                    // This should never happen.
                    assert ( false );
                    return;
                }

                // The Integer unboxes here, so the values compare by number, and reselecting the
                // same count does nothing.
                if ( newValue == mCurrentMaxNumChannels )
                {
                    return; /* Nothing has changed */
                }
                mCurrentMaxNumChannels = newValue;
                updateNumChannelsWarningAndFlows();
            }
        }
    }

    /**
     * Only toggles the warning: choosing 16 shows it, while 8 or fewer hides it.
     */
    private void updateNumChannelsWarningAndFlows()
    {
        // Show warning when user selects a number of channels greater than 8
        mNumChannelsWarningLabel.setVisible( mCurrentMaxNumChannels > MAX_NUM_CHANNELS_8 );
    }

    /**
     * Set the field validity listener to be notified when field validity changes.
     *
     * @param listener the listener to notify of field validity changes
     */
    public void setFieldValidityListener( FieldValidityListener listener )
    {
        mFieldValidityListener = listener;
    }

    /**
     * Check if all visible fields are currently valid.
     *
     * @return true if all fields are valid, false otherwise
     */
    public boolean areFieldsValid()
    {
        // Returns the last combined result from checkFieldValidity; no fresh check is made.
        return mFieldsValid;
    }

    /**
     * Validate the primary IP address field and update color accordingly.
     */
    private void validatePrimaryIp( boolean override )
    {
        // Matches the trimmed text against the IPv4 pattern and colours the label with
        // DomainHandler.invalid on failure. With override true, a visible field is accepted
        // without matching. isVisible reads the field's own flag, so the result holds even while
        // the whole pane is off screen.
        if ( !mCurrentFlowType.isRtpType() || !mPrimaryIpAddressField.isVisible() )
        {
            // If not RTP type or field is not visible, consider it valid and use normal color
            mIsValidPrimaryIp = true;
            mPrimaryIpAddressLabel.setForeground( new Color( UIManager.getColor( "Label.foreground" ).getRGB() ) );
        }
        else
        {
            String ipText = mPrimaryIpAddressField.getText().trim();
            if ( !override && !ValidationRegex.IP_V4_PATTERN.matcher( ipText ).matches() )
            {
                mIsValidPrimaryIp = false;
                mPrimaryIpAddressLabel.setForeground( new Color( UIManager.getColor( "DomainHandler.invalid" ).getRGB() ) );
            }
            else
            {
                mIsValidPrimaryIp = true;
                mPrimaryIpAddressLabel.setForeground( new Color( UIManager.getColor( "Label.foreground" ).getRGB() ) );
            }
        }
        // Each validator ends by recomputing the combined state, so the listener hears of any
        // change.
        checkFieldValidity();
    }

    /**
     * Validate the primary port field and update color accordingly.
     */
    private void validatePrimaryPort( boolean override )
    {
        // Same scheme as the address check, but the port text is matched against the unsigned
        // 16-bit pattern.
        if ( !mCurrentFlowType.isRtpType() || !mPrimaryPortField.isVisible() )
        {
            // If not RTP type or field is not visible, consider it valid and use normal color
            mIsValidPrimaryPort = true;
            mPrimaryPortLabel.setForeground( new Color( UIManager.getColor( "Label.foreground" ).getRGB() ) );
        }
        else
        {
            String portText = mPrimaryPortField.getText().trim();
            if ( !override && !ValidationRegex.UINT16_PATTERN.matcher( portText ).matches() )
            {
                mIsValidPrimaryPort = false;
                mPrimaryPortLabel.setForeground( new Color( UIManager.getColor( "DomainHandler.invalid" ).getRGB() ) );
            }
            else
            {
                mIsValidPrimaryPort = true;
                mPrimaryPortLabel.setForeground( new Color( UIManager.getColor( "Label.foreground" ).getRGB() ) );
            }
        }
        checkFieldValidity();
    }

    /**
     * Validate the secondary IP address field and update color accordingly.
     */
    private void validateSecondaryIp( boolean override )
    {
        // Same scheme for the secondary address. This field is hidden whenever the secondary rows
        // are off, and then counts as valid.
        if ( !mCurrentFlowType.isRtpType() || !mSecondaryIpAddressField.isVisible() )
        {
            // If not RTP type or field is not visible, consider it valid and use normal color
            mIsValidSecondaryIp = true;
            mSecondaryIpAddressLabel.setForeground( new Color( UIManager.getColor( "Label.foreground" ).getRGB() ) );
        }
        else
        {
            String ipText = mSecondaryIpAddressField.getText().trim();
            if ( !override && !ValidationRegex.IP_V4_PATTERN.matcher( ipText ).matches() )
            {
                mIsValidSecondaryIp = false;
                mSecondaryIpAddressLabel.setForeground( new Color( UIManager.getColor( "DomainHandler.invalid" ).getRGB() ) );
            }
            else
            {
                mIsValidSecondaryIp = true;
                mSecondaryIpAddressLabel.setForeground( new Color( UIManager.getColor( "Label.foreground" ).getRGB() ) );
            }
        }
        checkFieldValidity();
    }

    /**
     * Validate the secondary port field and update color accordingly.
     */
    private void validateSecondaryPort( boolean override )
    {
        // Same scheme for the secondary port, which also counts as valid while hidden.
        if ( !mCurrentFlowType.isRtpType() || !mSecondaryPortField.isVisible() )
        {
            // If not RTP type or field is not visible, consider it valid and use normal color
            mIsValidSecondaryPort = true;
            mSecondaryPortLabel.setForeground( new Color( UIManager.getColor( "Label.foreground" ).getRGB() ) );
        }
        else
        {
            String portText = mSecondaryPortField.getText().trim();
            if ( !override && !ValidationRegex.UINT16_PATTERN.matcher( portText ).matches() )
            {
                mIsValidSecondaryPort = false;
                mSecondaryPortLabel.setForeground( new Color( UIManager.getColor( "DomainHandler.invalid" ).getRGB() ) );
            }
            else
            {
                mIsValidSecondaryPort = true;
                mSecondaryPortLabel.setForeground( new Color( UIManager.getColor( "Label.foreground" ).getRGB() ) );
            }
        }
        checkFieldValidity();
    }

    /**
     * Check if overall field validity has changed and notify listener if needed.
     */
    private void checkFieldValidity()
    {
        // The combined state is valid only when all four per-field flags are true.
        boolean fieldsValid = mIsValidPrimaryIp && mIsValidPrimaryPort && mIsValidSecondaryIp && mIsValidSecondaryPort;

        // Notifies only on a transition, so repeated checks with the same outcome stay silent.
        // With no listener set, the state is still tracked.
        if ( fieldsValid != mFieldsValid )
        {
            mFieldsValid = fieldsValid;
            if ( mFieldValidityListener != null )
            {
                mFieldValidityListener.onFieldValidityChanged( this, fieldsValid );
            }
        }
    }

    /**
     * Keeps the fixed first two octets of the format string and splits a random 16-bit value into
     * the last two; 4660 gives a third octet of 18 and a fourth of 52. Each call creates a new
     * Random.
     */
    private String generateSmpteDefaultAddress()
    {
        Random random = new Random();
        int randomValue = random.nextInt( 65536 ); // 0-65535
        int thirdOctet = (randomValue >> 8) & 0xFF;
        int fourthOctet = randomValue & 0xFF;
        return String.format( "239.69.%d.%d", thirdOctet, fourthOctet );
    }

    private String generateAes67DefaultAddress()
    {
        Random random = new Random();
        
        // A null prefix, or one whose low 32 bits are zero, falls back to the
        // generateSmpteDefaultAddress form.
        if ( mAes67Prefix == null || mAes67Prefix.intValue() == 0 )
        {
            return generateSmpteDefaultAddress();
        }

        // Shifting by 24 and 16 and masking with 0xFF takes bits 24-31 and 16-23; a prefix of
        // 0x0A140000 gives first octets 10 and 20, so results look like 10.20.x.y.
        long prefixValue = mAes67Prefix;
        long firstOctet = (prefixValue >> 24) & 0xFF;
        long secondOctet = (prefixValue >> 16) & 0xFF;

        // Generate last two octets
        int randomValue = random.nextInt( 65536 ); // 0-65535
        int thirdOctet = (randomValue >> 8) & 0xFF;
        int fourthOctet = randomValue & 0xFF;

        return String.format( "%d.%d.%d.%d", firstOctet, secondOctet, thirdOctet, fourthOctet );
    }

    /**
     * Fills empty visible fields with defaults and never replaces existing text. One generated
     * address serves both rows, so an empty primary and an empty secondary get the same value.
     */
    private void prePopulateRtpFields()
    {
        String defaultAddress = null;

        // Check if we need to generate a default address
        boolean needsAddress = mPrimaryIpAddressField.getText().trim().isEmpty()
                || ( mSecondaryIpAddressField.isVisible() && mSecondaryIpAddressField.getText().trim().isEmpty() );

        // An address is generated only when some field needs one. Types that are neither SMPTE nor
        // AES67 get the SMPTE form.
        if ( needsAddress )
        {
            if ( mCurrentFlowType.isSmpteType() )
            {
                defaultAddress = generateSmpteDefaultAddress();
            }
            else if ( mCurrentFlowType.isAes67Type() )
            {
                defaultAddress = generateAes67DefaultAddress();
            }
            else
            {
                // For other RTP types, use SMPTE as default
                defaultAddress = generateSmpteDefaultAddress();
            }
        }

        // Populate primary fields if they are empty
        if ( mPrimaryIpAddressField.getText().trim().isEmpty() && defaultAddress != null )
        {
            // setText fires the field's document listener, which revalidates it.
            mPrimaryIpAddressField.setText( defaultAddress );
        }
        if ( mPrimaryPortField.getText().trim().isEmpty() )
        {
            // Empty port fields get the fixed port 5004.
            mPrimaryPortField.setText( "5004" );
        }

        // Populate secondary fields if they are visible and empty
        if ( mSecondaryIpAddressField.isVisible() && mSecondaryIpAddressField.getText().trim().isEmpty() && defaultAddress != null )
        {
            mSecondaryIpAddressField.setText( defaultAddress );
        }
        if ( mSecondaryPortField.isVisible() && mSecondaryPortField.getText().trim().isEmpty() )
        {
            mSecondaryPortField.setText( "5004" );
        }
    }

    /**
     * Loads texts only when given a different bundle object; passing the same bundle again is
     * skipped by reference comparison. The primary labels, button texts and profile summary are
     * set elsewhere from mBundle, and change only when updateRtpConfigurationPanel or
     * updateFlowTypeSelectionPanel next runs.
     */
    @Override
    public void localise( ResourceBundle bundle )
    {

        if ( mBundle != bundle )
        {
            mBundle = bundle;
            // The HTML div right-aligns the label text.
            mNumChannelsLabel.setText( "<HTML><div style='text-align: right;'>" + 
                    ResourceBundleUtils.getString( mBundle, "device.main.multicast.device.create.flow.multicastTxFlowConfig.maxChannelsLabel" ) + "</div></HTML>" );
            String messagePattern = ResourceBundleUtils.getString( mBundle, "device.main.multicast.device.create.flow.multicastTxFlowConfig.channelWarning.message" );
            // The warning message gets 8 as its first argument.
            String message = MessageFormat.format( messagePattern, MAX_NUM_CHANNELS_8 );
            mNumChannelsWarningLabel.setText( "<html>" + message + "</html>" );
            mSecondaryIpAddressLabel.setText( ResourceBundleUtils.getString( mBundle, "device.main.multicast.device.create.flow.multicastTxFlowConfig.config.secondaryIpLabel" ) );
            mSecondaryPortLabel.setText( ResourceBundleUtils.getString( mBundle, "device.main.multicast.device.create.flow.multicastTxFlowConfig.config.secondaryPortLabel" ) );
        }
    }

    // Document listeners for real-time field validation
    private final DocumentListener mPrimaryIpDocumentListener = new DocumentListener()
    {
        // Every insert, removal or attribute change revalidates the primary address.
        @Override
        public void removeUpdate( DocumentEvent e )
        {
            validatePrimaryIp( false );
        }

        @Override
        public void insertUpdate( DocumentEvent e )
        {
            validatePrimaryIp( false );
        }

        @Override
        public void changedUpdate( DocumentEvent e )
        {
            validatePrimaryIp( false );
        }
    };

    private final DocumentListener mPrimaryPortDocumentListener = new DocumentListener()
    {
        // Every edit revalidates the primary port.
        @Override
        public void removeUpdate( DocumentEvent e )
        {
            validatePrimaryPort( false );
        }

        @Override
        public void insertUpdate( DocumentEvent e )
        {
            validatePrimaryPort( false );
        }

        @Override
        public void changedUpdate( DocumentEvent e )
        {
            validatePrimaryPort( false );
        }
    };

    private final DocumentListener mSecondaryIpDocumentListener = new DocumentListener()
    {
        // Every edit revalidates the secondary address.
        @Override
        public void removeUpdate( DocumentEvent e )
        {
            validateSecondaryIp( false );
        }

        @Override
        public void insertUpdate( DocumentEvent e )
        {
            validateSecondaryIp( false );
        }

        @Override
        public void changedUpdate( DocumentEvent e )
        {
            validateSecondaryIp( false );
        }
    };

    private final DocumentListener mSecondaryPortDocumentListener = new DocumentListener()
    {
        // Every edit revalidates the secondary port.
        @Override
        public void removeUpdate( DocumentEvent e )
        {
            validateSecondaryPort( false );
        }

        @Override
        public void insertUpdate( DocumentEvent e )
        {
            validateSecondaryPort( false );
        }

        @Override
        public void changedUpdate( DocumentEvent e )
        {
            validateSecondaryPort( false );
        }
    };

}
