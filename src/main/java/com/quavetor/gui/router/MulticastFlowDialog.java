/*
 * Lets a user pick transmit channels on one device and turns that choice into one or more
 * multicast transmit flows, which are requested through the router controller. setDevice binds the
 * dialog to a device, and the device observer calls onDeviceChanged whenever relevant parts of
 * that device change. onDeviceChanged rebuilds the flow-type choices in the config pane from the
 * device's redundancy, AES67 and ST2110 modes, sample rate and maximum frames per packet. When
 * Create is pressed, doCreate splits the selected channels by media type. Each split is checked
 * and packed into deferred flow-creation tasks, and those tasks run only after every check and
 * user confirmation has passed. localise must supply mBundle, because titles, labels and error
 * messages are all read from it.
 */
package com.quavetor.gui.router;

import com.quavetor.conmon.IConmonConstants;
import com.quavetor.conmon.model.IConmonModel;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDanteConstants;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IInferredInfo;
import com.quavetor.gui.FieldValidityListener;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.router.txflows.multicast.FlowConfigurationFactory;
import com.quavetor.gui.router.txflows.multicast.FlowType;
import com.quavetor.gui.router.txflows.multicast.IFlowConfiguration;
import com.quavetor.gui.svg.ScalableSvgIcon;
import com.quavetor.gui.svg.SvgUtils;
import com.quavetor.gui.themes.ThemeDesignUpdater;
import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.IconImageDialog;
import com.quavetor.gui.util.RoundedPanelDecorator;
import com.quavetor.gui.util.RoundedPanelUtil;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;
import com.quavetor.router.AbstractAudioTxFlowConfig;
import com.quavetor.router.IFlowConnection;
import com.quavetor.router.IFlowConnections;
import com.quavetor.router.IRouterController;
import com.quavetor.router.TxFlowMcastAtpConfig;
import com.quavetor.router.TxFlowMcastRtpAudioConfig;
import com.quavetor.router.TxFlowMcastVideoConfig;
import com.quavetor.router.model.IRouterMediaModel;
import com.quavetor.router.model.IRouterModel;
import com.quavetor.router.model.IRxChannel;
import com.quavetor.router.model.IRxFlow;
import com.quavetor.router.model.ISlot;
import com.quavetor.router.model.ITxChannel;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.stream.IntStream;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class MulticastFlowDialog extends IconImageDialog
        implements ActionListener, ILocalisable, ThemeDesignUpdater {

    /**
     * Preferred height of the scrolling channel table in the vertical layout; the table may shrink
     * to 0 or grow without limit around it.
     */
    private static final int PREFRRED_CHANNEL_SELECTION_HEIGHT_PX = 460;
    
    private static final long serialVersionUID = 1L;

    public static final String ACTION_CREATE = "Create";
    public static final String ACTION_CANCEL = "Cancel";
    public static final String ACTION_RTP = "RTP Flow";
    public static final String ACTION_RTP_48FPP = "1 msec (Default)";
    public static final String ACTION_RTP_6FPP = "125 usec";

    /**
     * Only these two sample rates select AES67 and SMPTE flow types; at any other rate, or with no
     * sample-rate component, only the legacy AES67 type can be offered.
     */
    private static final long SAMPLE_RATE_48000 = 48000;
    private static final long SAMPLE_RATE_96000 = 96000;

    private IRouterController mRouterController;
    private IDevice mDevice;
    /**
     * Upper bound on slots per flow given by the caller; both the audio and video splitting loops
     * clamp the device's own maximum to it.
     */
    private int mMaxSlots;

    private MulticastFlowChannelSelectionPane mChannelSection;
    private JButton mCreateButton;
    private JButton mCancelButton;
    private ISwingApplication mApplication;
    /**
     * True when the device reports more than one network interface; it decides whether secondary
     * RTP ports and addresses are read and checked.
     */
    private boolean mIsRedundant;

    private boolean mIsAes67Enabled = false;
    private boolean mIsSt2110Enabled = false;

    /**
     * Last value passed to enableAESFlows, kept so that repeated calls with the same value do not
     * push the mode to the channel table again.
     */
    private boolean mRtpSelected;

    /**
     * True when the device allows more than 8 audio slots per transmit flow; this alone is enough
     * to show the config pane.
     */
    private boolean mSupportsWideFlows = false;

    private MulticastTxFlowConfigPane mConfigPane;
    private RoundedPanelDecorator mConfigPaneDecorated;


    private JLabel mGeneralInfoLabel;
    private DeviceObserver mDeviceObserver;

    private ResourceBundle mBundle;

    /**
     * Used to find the receiving side of an existing unicast flow that a new multicast flow would
     * replace, so the user can be warned which channels lose their signal.
     */
    private IFlowConnections mFlowConnections;

    /**
     * Listens to the bound device and calls onDeviceChanged for the component updates the dialog
     * depends on; it closes the dialog if feature model 0 is removed.
     */
    class DeviceObserver extends AbstractDeviceObserver {
        public DeviceObserver() {
            super(new boolean[] { true, true, false, false }, null);
        }

        @Override
        protected void onComponentUpdated(int model, int component) {
            // Model 0 reacts only to component 5, while every other model reacts to components 14
            // and 1; each match re-runs the full onDeviceChanged rebuild.
            if (model == 0) {
                if (component == 5) {
                    MulticastFlowDialog.this.onDeviceChanged();
                }
            } else {
                if (component == 14) {
                    MulticastFlowDialog.this.onDeviceChanged();
                }
                if (component == 1) {
                    MulticastFlowDialog.this.onDeviceChanged();
                }
            }
        }

        @Override
        protected void onFeatureModelAdded(int model) {
        }

        @Override
        protected void onFeatureModelRemoved(int model) {
            // Losing model 0 makes the dialog useless, so it is hidden and disposed rather than
            // left open on a device it can no longer describe.
            if (model == 0) {
                MulticastFlowDialog.this.setVisible(false);
                MulticastFlowDialog.this.dispose();
            }
        }
    }

    public MulticastFlowDialog(JFrame parent, IRouterController routerController, boolean showHidden,
            int maxSlots, ISwingApplication app, Map<Integer, ThemedImage> mediaIcons,
            ThemedImage txChannelEncryptedIcon, IFlowConnections flowConnections) {
        super(parent);

        mApplication = app;
        mRouterController = routerController;
        mMaxSlots = maxSlots;
        mFlowConnections = flowConnections;

        mRtpSelected = false;

        // The 12 px bottom border separates the instruction text from the config pane below it.
        mGeneralInfoLabel = new JLabel();
        mGeneralInfoLabel.setBorder(new EmptyBorder(0, 0, 12, 0));

        mDeviceObserver = new DeviceObserver();

        mConfigPane = new MulticastTxFlowConfigPane(this);
        // Any change in field validity in the config pane re-evaluates whether Create may be
        // pressed.
        mConfigPane.setFieldValidityListener(new FieldValidityListener() {

            @Override
            public void onFieldValidityChanged(Object source, boolean valid) {
                updateCreateButtonState();
            }
        });
        mConfigPaneDecorated = new RoundedPanelDecorator(mConfigPane);

        // Changes to the channel table's model also re-evaluate the Create button, so selecting or
        // clearing channels enables or disables it.
        mChannelSection = new MulticastFlowChannelSelectionPane(mediaIcons,
                txChannelEncryptedIcon, showHidden, 16);
        mChannelSection.addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                updateCreateButtonState();
            }
        });

        mCreateButton = new JButton();
        mCreateButton.setActionCommand(ACTION_CREATE);
        mCreateButton.addActionListener(this);
        // Starts disabled because no channels are selected yet; updateCreateButtonState enables it
        // later.
        mCreateButton.setEnabled(false);
        mCancelButton = new JButton();
        mCancelButton.setActionCommand(ACTION_CANCEL);
        mCancelButton.addActionListener(this);


        JPanel decoratedChannelSelectionPane = RoundedPanelUtil
                .createRoundedPanelWithScrollbar(mChannelSection);
        
        JPanel mainPanel = new JPanel();
        GroupLayout layout = new GroupLayout(mainPanel);
        mainPanel.setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(mGeneralInfoLabel)
                .addComponent(mConfigPaneDecorated)
                .addComponent(decoratedChannelSelectionPane)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(mCreateButton)
                    .addComponent(mCancelButton)
                )
        );

        // The config pane is held at its preferred height, so any extra window height goes to the
        // channel selection pane.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(mGeneralInfoLabel)
                .addComponent(mConfigPaneDecorated, GroupLayout.PREFERRED_SIZE,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(decoratedChannelSelectionPane, 0,
                        PREFRRED_CHANNEL_SELECTION_HEIGHT_PX, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(mCreateButton).addComponent(mCancelButton))
        );
        setContentPane(mainPanel);
        setMinimumSize(new Dimension(560, 300));
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // Applies the current theme to the channel table once at construction; later theme changes
        // arrive through updateThemeDesign.
        updateThemeDesign();
    }

    /**
     * Recomputes everything that depends on device state: redundancy, wide-flow support, AES67 and
     * ST2110 modes, the instruction label, the flow types in the config pane and the Create button
     * state. It returns at once when no device is bound, which is the case after setDevice(null)
     * during teardown.
     */
    private void onDeviceChanged() {
        if (mDevice == null) {
            return;
        }

        mIsRedundant = false;

        // The conmon and router models come from the observer's device, which setDevice assigns
        // before mDevice, while the mode and slot checks read mDevice; both refer to the same
        // device after setDevice.
        IDevice device = mDeviceObserver.getDevice();
        IConmonModel conmonModel = DeviceUtils.getConmonModel(device);
        IRouterModel routerModel = DeviceUtils.getRouterModel(device);

        IConmonModel.IInterfaces interfaces = conmonModel != null ?
            (IConmonModel.IInterfaces) conmonModel.componentAtIndex(IConmonConstants.COMPONENT_INTERFACES) : null;
        
        // With no conmon model or no interfaces component, the device is treated as non-redundant.
        mIsRedundant = interfaces != null ? interfaces.numInterfaces() > 1 : false;

        // Example: a device reporting 16 audio slots per flow gives true; one reporting 8 gives
        // false, and the config pane is then shown only if AES67 or ST2110 is on.
        mSupportsWideFlows = maxAudioTxFlowSlots(mDevice) > 8;

        boolean wasAes67Enabled = mIsAes67Enabled;
        boolean wasSt2110Enabled = mIsSt2110Enabled;
        mIsAes67Enabled = false;
        mIsSt2110Enabled = false;
        mIsAes67Enabled = DeviceUtils.isAes67ModeEnabled(mDevice);
        // Legacy AES67 counts only when AES67 itself is enabled, and it takes precedence over the
        // sample-rate-based AES67 choices below.
        boolean isLegacyAes67 = mIsAes67Enabled
                && DeviceUtils.isLegacyAes67ModeEnabled(mDevice);
        mIsSt2110Enabled = DeviceUtils.isSt2110ModeEnabled(mDevice);
        
        updateLabels();
        /* Reset the config pane when the AES67 or ST2110 mode has changed. */
        if (wasAes67Enabled != mIsAes67Enabled || wasSt2110Enabled != mIsSt2110Enabled) {
            mConfigPane.resetAll();
        }
        /*
         * Only show the flow configuration pane if the device supports wide flows, or
         * AES67 or ST2110 is enabled.
         */
        if (routerModel != null && conmonModel != null
                && (mSupportsWideFlows || mIsAes67Enabled || mIsSt2110Enabled)) {
            // The AES67 multicast prefix is passed to the config pane along with the other limits.
            Long aes67Prefix = routerModel.getAES67McastPrefixV4();

            // Build the list for FlowType selection in the config pane.
            List<FlowConfigurationItem> configurationItems = new ArrayList<>();
            // This entry is added without conditions, ahead of any AES67 or SMPTE entries, so the
            // list is never empty when the pane is shown.
            configurationItems.add(new FlowConfigurationItem(
                    FlowConfigurationFactory.getConfiguration(FlowType.DANTE)));
            IConmonModel.IUint32 sampleRateComponent = (IConmonModel.IUint32) conmonModel
                    .componentAtIndex(IConmonConstants.COMPONENT_SAMPLE_RATES);
            // A missing sample-rate component yields 0, which matches neither the 48 kHz nor the
            // 96 kHz branch.
            long sampleRate = sampleRateComponent != null ? sampleRateComponent.getCurrent() : 0l;
            // The device's maximum frames per packet; null or a value of 0 or less is treated
            // below as "no limit" when deciding whether a flow type is enabled.
            Integer maxFpp = DeviceUtils.getTxFppMax(device);
            if (mIsAes67Enabled) {
                // Add supported AES67 flow types based on sample rate and device settings.
                List<IFlowConfiguration> aes67Configs = new LinkedList<>();
                if (isLegacyAes67) {
                    aes67Configs.add(FlowConfigurationFactory.getConfiguration(FlowType.AES67_LEGACY));
                } else if (sampleRate == SAMPLE_RATE_48000) {
                    aes67Configs.add(FlowConfigurationFactory.getConfiguration(FlowType.AES67_48K));
                } else if (sampleRate == SAMPLE_RATE_96000) {
                    // At 96 kHz the 1 ms type needs 96 frames per packet, so it is offered only
                    // when the device allows at least 96; otherwise the 500 µs type is offered
                    // instead.
                    if (maxFpp != null && maxFpp >= 96) {
                        aes67Configs.add(FlowConfigurationFactory.getConfiguration(FlowType.AES67_96K_1MS));
                    } else {
                        aes67Configs.add(FlowConfigurationFactory.getConfiguration(FlowType.AES67_96K_500US));
                    }
                }
                // Only enable a flow type if the max FPP is not exceeded.
                final String disabledTooltip = ResourceBundleUtils.getString(mBundle,
                        "device.main.multicast.device.create.flow.notSupportedByDevice.tooltip");
                for (IFlowConfiguration cfg : aes67Configs) {
                    // A type is enabled when the device gives no usable limit, or when the packet
                    // size the type needs at its maximum channel count fits within that limit.
                    // Example: maxFpp 48 with a type needing 96 at full width leaves it disabled,
                    // shown with the not-supported tooltip.
                    boolean enabled = (maxFpp == null || maxFpp <= 0)
                            || (cfg.getFpp(cfg.getMaxChannels()) <= maxFpp);
                    configurationItems.add(new FlowConfigurationItem(
                            cfg, enabled,
                            enabled ? null : disabledTooltip));
                }
            }

            // Set only if at least one SMPTE type ends up enabled; it decides whether the config
            // pane title gets the SMPTE info icon.
            boolean hasSmpteConfigurations = false;
            if (mIsSt2110Enabled) {
                // Add supported SMPTE flow types based on sample rate and device settings.
                List<IFlowConfiguration> smpteConfigs = new LinkedList<>();
                // Each supported rate offers three SMPTE types, while any other rate offers none;
                // the same frames-per-packet rule as AES67 decides whether each one is enabled.
                if (sampleRate == SAMPLE_RATE_48000) {
                    smpteConfigs.add(FlowConfigurationFactory.getConfiguration(FlowType.SMPTE_A));
                    smpteConfigs.add(FlowConfigurationFactory.getConfiguration(FlowType.SMPTE_B));
                    smpteConfigs.add(FlowConfigurationFactory.getConfiguration(FlowType.SMPTE_C));
                } else if (sampleRate == SAMPLE_RATE_96000) {
                    smpteConfigs.add(FlowConfigurationFactory.getConfiguration(FlowType.SMPTE_AX));
                    smpteConfigs.add(FlowConfigurationFactory.getConfiguration(FlowType.SMPTE_BX));
                    smpteConfigs.add(FlowConfigurationFactory.getConfiguration(FlowType.SMPTE_CX));
                }

                // Only enable a flow type if the max FPP is not exceeded.
                final String disabledTooltip = ResourceBundleUtils.getString(mBundle,
                        "device.main.multicast.device.create.flow.notSupportedByDevice.tooltip");
                for (IFlowConfiguration cfg : smpteConfigs) {
                    boolean enabled = (maxFpp == null || maxFpp <= 0)
                            || (cfg.getFpp(cfg.getMaxChannels()) <= maxFpp);
                    configurationItems.add(new FlowConfigurationItem(
                            cfg, enabled,
                            enabled ? null : disabledTooltip));
                    if (enabled) {
                        hasSmpteConfigurations = true;
                    }
                }
            }

            // The title is built before configurePane, but it is attached only after the decorated
            // pane is made visible.
            JComponent titleComponent = createTitleComponent(hasSmpteConfigurations, sampleRate);
            mConfigPane.configurePane(configurationItems,
                    maxAudioTxFlowSlots(mDevice),
                    routerModel.numTxChannels(),
                    mIsRedundant,
                    aes67Prefix);
            mConfigPaneDecorated.setVisible(true);
            mConfigPaneDecorated.addTitle(titleComponent);
            updateCreateButtonState();
        } else {
            mConfigPaneDecorated.setVisible(false);
            mConfigPaneDecorated.addTitle(ResourceBundleUtils.getString(mBundle,
                    "device.main.multicast.device.create.flow.multicastTxFlowConfig.title"));
            updateCreateButtonState();
        }
    }

    /**
     * Binds the dialog to a device, or unbinds it when device is null. The observer is set first
     * so onDeviceChanged reads the new device through it, and mDevice is set before updateTitle so
     * the title shows the new name.
     */
    public void setDevice(IDevice device) {
        mDeviceObserver.setDevice(device);
        mDevice = device;

        updateTitle();

        mChannelSection.setDevice(device);
        onDeviceChanged();
    }

    private void updateLabels() {
        // The label is hidden first so that, with no device, it stays hidden.
        mGeneralInfoLabel.setVisible(false);

        if (mDevice == null) {
            return;
        }

        mGeneralInfoLabel.setText("<HTML>" + ResourceBundleUtils.getString(mBundle,
                "device.main.multicast.device.create.flow.intructions.label") +
                 "</HTML>");
        mGeneralInfoLabel.setVisible(true);
    }


    /**
     * Handles the commands of the Create and Cancel buttons.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        // The command strings are the constants assigned to the two buttons in the constructor;
        // any other command is ignored.
        String cmd = ae.getActionCommand();

        if (cmd == ACTION_CREATE) {
            doCreate(ae);
        } else if (cmd == ACTION_CANCEL) {
            doCancel();
        }
    }

    /**
     * Indicates that AES67 flows must be enabled (or disabled).
     */
    public void setFlowType(boolean isRTP) {
        // isRTP is passed on unchanged; enableAESFlows forwards it to the channel table as its
        // AES67 mode.
        enableAESFlows(isRTP);
    }

    public ISwingApplication getApplication() {
        return mApplication;
    }

    /**
     * Create is enabled only when at least one channel is selected and every config pane field is
     * valid.
     */
    private void updateCreateButtonState() {
        boolean hasSelectedChannels = mChannelSection.getSelected().size() > 0;
        boolean fieldsValid = mConfigPane.areFieldsValid();
        mCreateButton.setEnabled(hasSelectedChannels && fieldsValid);
    }

    /**
     * Works out the RTP destination socket addresses, primary at index 0 and secondary at index 1.
     * It returns null after showing an error when the user's entries are invalid. Callers must
     * treat null as "abort" and may receive null elements, which mean no manual destination for
     * that interface.
     */
    private IpSocketAddress[] assignRtpAddresses() throws ParseException {
        IpAddress rtpPrimaryAddr = null;
        IpAddress rtpSecondaryAddr = null;
        int rtpPrimaryPort = 0;
        int rtpSecondaryPort = 0;
        boolean addressPrimaryNotSet = true;
        boolean addressSecondaryNotSet = true;

        if (!mConfigPane.hasManualAddress()) {
            /* Automatic IP config is being used. */
            IpSocketAddress[] rtpDestinationAddresses = new IpSocketAddress[2];
            if (mIsRedundant && !mIsAes67Enabled) {
                rtpDestinationAddresses[0] = new IpSocketAddress(IpAddress.parse("0.0.0.0"), 0);
                rtpDestinationAddresses[1] = new IpSocketAddress(IpAddress.parse("0.0.0.0"), 0);
                return rtpDestinationAddresses;
            }
            return rtpDestinationAddresses;
        }
        /* User manually specified their own address and port settings. */
        String[] rtpPortStr = mConfigPane.getRTPDestinationPorts();

        // An empty or null port field leaves the port at 0, meaning "not set". A value outside
        // 1024–65535 is rejected: 80 fails, while 5004 passes.
        if (rtpPortStr[0] != null && rtpPortStr[0].length() > 0) {
            rtpPrimaryPort = Integer.parseInt(rtpPortStr[0]);
            if (rtpPrimaryPort < 1024 || rtpPrimaryPort > 65535) {
                JFrame parent = (JFrame) getParent();
                showError(parent, "<HTML><center><BR> " + MessageFormat.format(
                        ResourceBundleUtils.getString(mBundle,
                            "device.main.multicast.device.create.flow.invalidPort.message"),
                            String.valueOf(rtpPrimaryPort)) + "<BR></center></HTML>");
                return null;
            }
        }
        // The secondary port is read and checked only on redundant devices; otherwise it stays 0
        // and the secondary checks below are skipped.
        if (mIsRedundant && rtpPortStr[1] != null && rtpPortStr[1].length() > 0) {
            rtpSecondaryPort = Integer.parseInt(rtpPortStr[1]);
            if (rtpSecondaryPort < 1024 || rtpSecondaryPort > 65535) {
                JFrame parent = (JFrame) getParent();
                showError(parent, "<HTML><center><BR> " + MessageFormat.format(
                        ResourceBundleUtils.getString(mBundle,
                            "device.main.multicast.device.create.flow.invalidSecondaryPort.message"),
                            String.valueOf(rtpSecondaryPort)) + "<BR></center></HTML>");
                return null;
            }
        }

        IpAddress[] addresses = mConfigPane.getRtpDestinationAddress();
        rtpPrimaryAddr = addresses[0];

        // A null or all-zero address counts as "not set"; any other address must be multicast or
        // the dialog reports an error and aborts.
        if (rtpPrimaryAddr != null && !rtpPrimaryAddr.isZero()) {
            addressPrimaryNotSet = false;
            if (!rtpPrimaryAddr.isMulticast()) {
                JFrame parent = (JFrame) getParent();
                showError(parent, "<HTML> " +
                        ResourceBundleUtils.getString(mBundle,
                        "device.main.multicast.device.create.flow.addressInvalid.label") +
                        " </HTML>");
                return null;
            }
        }

        if (mIsRedundant) {
            rtpSecondaryAddr = addresses[1];
            if (rtpSecondaryAddr != null && !rtpSecondaryAddr.isZero()) {
                addressSecondaryNotSet = false;
                if (!rtpSecondaryAddr.isMulticast()) {
                    JFrame parent = (JFrame) getParent();
                    showError(parent, "<HTML> " +
                            ResourceBundleUtils.getString(mBundle,
                            "device.main.multicast.device.create.flow.addressInvalidSecondary.label") +
                            " </HTML>");
                    return null;
                }
            }
        }

        /* Ensure port / address combinations / completeness is valid */
        if ( ((rtpPrimaryPort > 0) && addressPrimaryNotSet) ||
                ((rtpPrimaryPort == 0) && !addressPrimaryNotSet)) {
            JFrame parent = (JFrame) getParent();
            showError(parent, "<HTML> " +
                    ResourceBundleUtils.getString(mBundle,
                    "device.main.multicast.device.create.flow.addressIncomplete.label") +
                    " </HTML>");

            return null;
        }
        if ( mIsRedundant &&
                (((rtpSecondaryPort > 0) && addressSecondaryNotSet) ||
                        ((rtpSecondaryPort == 0) && !addressSecondaryNotSet))) {
            JFrame parent = (JFrame) getParent();
            showError(parent, "<HTML> " +
                    ResourceBundleUtils.getString(mBundle,
                    "device.main.multicast.device.create.flow.addressIncompleteSecondary.label") +
                    " </HTML>");

            return null;
        }
        IpSocketAddress[] rtpDestinationAddresses = new IpSocketAddress[2];
        // Only fully specified pairs are filled in; an interface with neither port nor address
        // keeps a null entry.
        if (rtpPrimaryPort > 0 && rtpPrimaryAddr != null) {
            rtpDestinationAddresses[0] = new IpSocketAddress(rtpPrimaryAddr, rtpPrimaryPort);
        }
        if (mIsRedundant && rtpSecondaryPort > 0 && rtpSecondaryAddr != null) {
            rtpDestinationAddresses[1] = new IpSocketAddress(rtpSecondaryAddr,  rtpSecondaryPort);
        }

        return rtpDestinationAddresses;
    }

    /**
     * Runs when Create is pressed. It sorts the selected channels by media type, lets the audio
     * and then the video preparation build deferred creation tasks, and runs those tasks only if
     * every check succeeded. On success it reports analytics and closes the dialog; on failure the
     * dialog stays open with the selection intact.
     */
    protected void doCreate(ActionEvent e) {
        final List<ITxChannel> selectedChannels = mChannelSection.getSelected();

        int nAudio = 0;
        int nVideo = 0;
        // First pass only counts, so the id arrays can be sized exactly; channels of any media
        // type other than 3 or 4 are ignored.
        for (ITxChannel txChannel : selectedChannels) {
            if (txChannel.getMediaType() == 3) {
                nAudio++;
            } else if (txChannel.getMediaType() == 4) {
                nVideo++;
            }
        }
        // Arrays stay null when no channel of that type is selected, which lets the later steps
        // skip that media type entirely.
        final int[] audioIds = nAudio > 0 ? new int[nAudio] : null;
        final int[] videoIds = nVideo > 0 ? new int[nVideo] : null;
        final boolean[] encryptAudioChannels = audioIds != null ? new boolean[nAudio] : null;
        for (ITxChannel txChannel : selectedChannels) {
            if (txChannel.getMediaType() == 3) {
                // The counter runs down, so length minus counter walks the array from 0 upward and
                // keeps selection order. Example: with 3 audio channels the indices are 3-3=0,
                // 3-2=1, then 3-1=2.
                audioIds[audioIds.length - nAudio] = txChannel.getId();
                encryptAudioChannels[audioIds.length - nAudio] = txChannel.isRequiresEncryption();
                nAudio--;
            } else if (txChannel.getMediaType() == 4) {
                videoIds[videoIds.length - nVideo] = txChannel.getId();
                nVideo--;
            }
        }

        List<Runnable> flowCreationOperations = new ArrayList<>();
        boolean allValidationsSucceeded = true;
        
        if (audioIds != null) {
            if (!validateAndPrepareAudioMulticastFlows(audioIds, encryptAudioChannels,
                    flowCreationOperations)) {
                allValidationsSucceeded = false;
            }
        }
        // Video is prepared only if audio succeeded, so a declined confirmation or error for audio
        // stops before any video checks or error dialogs.
        if (allValidationsSucceeded && videoIds != null) {
            if (!validateAndPrepareVideoMulticastFlows(videoIds, flowCreationOperations)) {
                allValidationsSucceeded = false;
            }
        }

        if (allValidationsSucceeded) {
            // All conditions are met. Perform flow creation and actions.
            for (Runnable operation : flowCreationOperations) {
                operation.run();
            }

            final ISwingApplication app2 = mApplication;
            if (app2 instanceof ControllerApplication) {
                final ControllerApplication cApp = (ControllerApplication) app2;
                cApp.getAnalyticsReporter().submitAction("TX_FLOW_CREATED",
                    e.getSource(), JsonUtil.toJson(Map.of(
                        "flowType", JsonUtil.toJson(mConfigPane.getCurrentFlowType().getIdentifier()),
                        "numChannels", JsonUtil.toJson(selectedChannels.size()))));
            }


            // Unbinding the device before disposing clears the channel table's device and leaves
            // onDeviceChanged a no-op for any late observer callback.
            setDevice(null);
            setVisible(false);
            dispose();
        }
    }

    /**
     * Splits the video channel ids into flows of at most the smaller of the video media model's
     * slot limit and mMaxSlots, reserves a free multicast flow id for each and queues a task that
     * creates it. It returns false, after an error message, when no id is available.
     */
    private boolean validateAndPrepareVideoMulticastFlows(int[] videoIds,
            List<Runnable> flowCreationOperations) {
        // Determine slots per flow.
        IRouterModel routerModel = (IRouterModel) mDevice.getModel(IDanteConstants.FEATURE_ROUTER);
        IRouterMediaModel mediaModel = routerModel.getMediaModel(4);
        int tmpMaxTxFlowSlots = mediaModel.maxTxFlowSlots();
        assert (tmpMaxTxFlowSlots > 0);
        if (tmpMaxTxFlowSlots > mMaxSlots) {
            tmpMaxTxFlowSlots = mMaxSlots;
        }

        final int maxTxFlowSlots = tmpMaxTxFlowSlots;

        // Create flows
        ArrayList<Integer> arr = new ArrayList<>();
        // Example: 10 ids with 4 slots per flow give flows of 4, 4 and 2 channels, taken in order.
        for (int i = 0; i < videoIds.length; i += maxTxFlowSlots) {
            int len = Math.min(maxTxFlowSlots, videoIds.length - i);
            final int[] slots = new int[len];
            System.arraycopy(videoIds, i, slots, 0, len);

            // arr holds the ids already picked in this loop, whose flows do not exist on the
            // device yet, so each chunk is given a distinct id; a result of 0 means no id is free.
            final int txFlowId = DeviceUtils.getAvailableMulticastTxFlowId(mDevice, 4, arr);
            arr.add(txFlowId);

            if (txFlowId == 0) {
                String html = "<HTML>"
                        + MessageFormat.format(
                        ResourceBundleUtils.getString(mBundle,
                        "device.main.multicast.device.create.flow.unableCreateFlow.message"),
                                mDevice.getName()) + "</HTML>";
                JFrame parent = (JFrame) getParent();
                showError(parent, html);
                return false;
            }

            // The task captures this chunk's slots and flow id; it does nothing when no router
            // controller was supplied.
            flowCreationOperations.add(new Runnable() {
                @Override
                public void run() {
                    TxFlowMcastVideoConfig flowConfig = new TxFlowMcastVideoConfig();
                    flowConfig.setSlots(slots);
                    if (mRouterController != null) {
                        mRouterController.createTxFlow(mDevice.getName(),
                                4,
                                txFlowId, flowConfig);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Prepares the audio flows. It caps channels per flow by the device, mMaxSlots and the chosen
     * flow type, checks RTP limits and destinations, and reserves flow ids. It asks the user to
     * confirm before any existing unicast flow that shares an id would be replaced, then queues
     * one creation task per chunk.
     */
    private boolean validateAndPrepareAudioMulticastFlows(
            final int[] audioIds,
            final boolean[] encryptAudioChannels,
            List<Runnable> flowCreationOperations) {

        final int fpp = mConfigPane.getFpp();
        IpSocketAddress[] destinationAddresses = null;

        // Determine slots per flow.
        int tmpMaxChannels = maxAudioTxFlowSlots(mDevice);
        assert (tmpMaxChannels > 0);
        if (tmpMaxChannels > mMaxSlots) {
            tmpMaxChannels = mMaxSlots;
        }

        // Example of the three limits: a device allowing 64, mMaxSlots 16 and a flow type allowing
        // 8 give 8 channels per flow.
        final int maxChannelsInFlow = mConfigPane.getMaxChannelsInFlow();

        if (tmpMaxChannels > maxChannelsInFlow) {
            tmpMaxChannels = maxChannelsInFlow;
        }

        final int maxChannels = tmpMaxChannels;

        // An RTP flow type rejects a selection larger than the type's channel limit, and it takes
        // its destinations from assignRtpAddresses, whose null result means an error was already
        // shown.
        if (mConfigPane.isRtpFlow()) {
            // Make sure we don't exceed the maximum channels in an RTP flow.
            if (audioIds.length > maxChannelsInFlow) {
                JFrame parent = (JFrame) getParent();
                String _mode = mIsAes67Enabled ? "AES67" : "RTP";
                showError(parent, "<HTML> " +
                        MessageFormat.format(ResourceBundleUtils.getString(mBundle,
                                "device.main.multicast.device.create.flow.tooManyChannels.label"),
                                 _mode, maxChannelsInFlow) + " </HTML>");
                return false;
            }

            try {
                destinationAddresses = assignRtpAddresses();
                if (destinationAddresses == null) {
                    return false;
                }
            } catch (ParseException e1) {
                e1.printStackTrace();
                return false;
            }
        }

        // Create flows
        ArrayList<Integer> arr = new ArrayList<>();
        for (int i = 0; i < audioIds.length; i += maxChannels) {
            int len = Math.min(maxChannels, audioIds.length - i);
            final int[] slots = new int[len];
            System.arraycopy(audioIds, i, slots, 0, len);
            // A flow is marked encrypted if any channel in its chunk requires encryption; one such
            // channel among eight encrypts all eight.
            final boolean flowEncrypted = IntStream.range(i, i + len).anyMatch(j -> encryptAudioChannels[j]);
            final int txFlowId = DeviceUtils.getAvailableMulticastTxFlowId(mDevice, 3, arr);
            arr.add(txFlowId);

            if (txFlowId == 0) {
                String html = "<HTML>"
                        + MessageFormat.format(
                        ResourceBundleUtils.getString(mBundle,
                        "device.main.multicast.device.create.flow.unableCreateFlow.message"),
                                mDevice.getName()) + "</HTML>";
                JFrame parent = (JFrame) getParent();
                showError(parent, html);
                return false;
            }

            // A unicast flow already using the chosen id would be replaced, so the code works out
            // which receiving channels lose their source and asks the user before going on.
            ITxFlow deletedTxFlow = DeviceUtils.getExistingUnicastTxFlowWithId(mDevice,
                    3, txFlowId);
            if (deletedTxFlow != null) {
                /* Creating this flow will cause another flow to be deleted. */
                IFlowConnection[] flowConnectionsOfDeletedFlow = mFlowConnections
                        .getFlowConnections(deletedTxFlow);
                // The receiving flow is taken from the first connection of the flow being
                // replaced, and its slots are matched to the transmit slots by index j.
                IRxFlow deletedRxFlow = flowConnectionsOfDeletedFlow[0].getRxFlow();
                List<IRxChannel> affectedRxChannels = new ArrayList<>();
                List<ITxFlow> activeTxFlows = DeviceUtils.getActiveTxFlows(mDevice, 3);

                int numSlotsInDeletedFlow = deletedTxFlow.numSlots();
                for (int j = 0; j < numSlotsInDeletedFlow; j++) {
                    boolean channelExistsInAnotherFlow = false;
                    int channelID = deletedTxFlow.channelIdAtIndex(j);
                    if (channelID != 0) {
                        // A channel that is part of the new selection keeps transmitting, so its
                        // receivers are not counted as affected.
                        for (int k = 0; k < audioIds.length; k++) {
                            if (channelID == audioIds[k]) {
                                channelExistsInAnotherFlow = true;
                                break;
                            }
                        }
                        if (channelExistsInAnotherFlow) {
                            // Still exists as part of this flow.
                            continue;
                        }
                        // See if the channel is also carried by another active flow.
                        for (ITxFlow txFlow : activeTxFlows) {
                            if (txFlow == deletedTxFlow) {
                                continue;
                            }
                            int numSlots = txFlow.numSlots();
                            // Another multicast flow carrying the channel keeps it available; a
                            // unicast flow counts only if it feeds the same receiving device as
                            // the flow being replaced.
                            if (txFlow.isMulticast()) {
                                for (int k = 0; k < numSlots; k++) {
                                    if (channelID == txFlow.channelIdAtIndex(k)) {
                                        channelExistsInAnotherFlow = true;
                                        break;
                                    }
                                }
                            } else {
                                // Only care about the ones connected to our deleted rx flow.
                                IFlowConnection[] flowConnections = mFlowConnections
                                        .getFlowConnections(txFlow);
                                for (IFlowConnection flowConnection : flowConnections) {
                                    IRxFlow rxFlow = flowConnection.getRxFlow();
                                    // Same receiving device?
                                    if (Objects.equals(rxFlow.getDeviceName(), deletedRxFlow.getDeviceName())) {
                                        for (int k = 0; k < numSlots; k++) {
                                            if (channelID == txFlow.channelIdAtIndex(k)) {
                                                channelExistsInAnotherFlow = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if (channelExistsInAnotherFlow) {
                                break;
                            }
                        }
                    }
                    // The receiving channels in the matching slot of the replaced receive flow are
                    // collected for the warning; empty entries are skipped.
                    if (!channelExistsInAnotherFlow) {
                        /* This channel will 'disappear' */
                        ISlot slot = deletedRxFlow.slotAtIndex(j);
                        for (int k = 0; k < slot.numChannels(); k++) {
                            IRxChannel rxChannel = slot.channelAtIndex(k);
                            if (rxChannel != null) {
                                affectedRxChannels.add(rxChannel);
                            }
                        }
                    }
                }

                String html;
                // With nothing collected, the warning speaks only of a brief glitch; otherwise it
                // lists each affected receiving channel on its own line.
                if (affectedRxChannels.isEmpty()) {
                    html = "<HTML>" + MessageFormat.format(ResourceBundleUtils.getString(mBundle,
                            "device.main.multicast.device.create.flow.deleteUnicastFlowGlitches.message"),
                            mDevice.getName(), deletedRxFlow.getDeviceName()) + "</HTML>";
                } else {
                    String affectedChannelNames = "<BR>";
                    for (IRxChannel rxChannel : affectedRxChannels) {
                        affectedChannelNames += rxChannel.getName() + "<BR>";
                    }
                    html = "<HTML>"
                            + MessageFormat.format(ResourceBundleUtils.getString(mBundle,
                            "device.main.multicast.device.create.flow.deleteUnicastFlowLoseAudio.message"),
                            mDevice.getName(), deletedRxFlow.getDeviceName(), affectedChannelNames)
                            + "</HTML>";
                }
                JFrame parent = (JFrame) getParent();
                // Answering No aborts the whole creation, including chunks already prepared,
                // because doCreate runs nothing unless every preparation succeeds.
                if (!(mApplication.getDialogs().queryYesNo(parent, html))) {
                    return false;
                }
            }
            final IpSocketAddress[] finalDestinationAddresses = destinationAddresses;
            // The flow type is read now, so the task builds the config chosen at the moment Create
            // was pressed.
            final boolean isRtpFlow = mConfigPane.isRtpFlow();
            flowCreationOperations.add(new Runnable() {
                @Override
                public void run() {
                    AbstractAudioTxFlowConfig flowConfig;
                    // RTP types get the destinations from assignRtpAddresses; other types get a
                    // config without destinations.
                    if (isRtpFlow) {
                        flowConfig = new TxFlowMcastRtpAudioConfig(finalDestinationAddresses);
                    } else {
                        flowConfig = new TxFlowMcastAtpConfig();
                    }
                    flowConfig.setFpp(fpp);
                    flowConfig.setEncrypted(flowEncrypted);
                    flowConfig.setSlots(slots);

                    if (mRouterController != null) {
                        mRouterController.createTxFlow(mDevice.getName(), 3,
                                txFlowId, flowConfig);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Falls back to a plain Swing error dialog when no application or dialog service is available.
     */
    private void showError(JFrame parent, String errorMessage) {
        if (mApplication != null && mApplication.getDialogs() != null) {
            mApplication.getDialogs().showError(parent, errorMessage);
        } else {
            JOptionPane.showMessageDialog(parent, errorMessage, null, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Same teardown as after a successful create: unbind the device, then hide and dispose.
     */
    protected void doCancel() {
        setDevice(null);
        setVisible(false);
        dispose();
    }

    /**
     * Does nothing when the value is unchanged, so the channel table is told about the AES67 mode
     * only on real changes.
     */
    protected void enableAESFlows(boolean isSelected) {
        if (isSelected == mRtpSelected) {
            return;
        }
        mRtpSelected = isSelected;
        mChannelSection.setAes67Mode(isSelected);
    }

    /**
     * Returns the audio slot limit per transmit flow. A device with no audio transmit channels
     * gives 0; otherwise the router's reported maximum is used when above 0, then the inferred
     * value, then 0. Example: reported 0 with inferred 8 gives 8.
     */
    public static final int maxAudioTxFlowSlots(IDevice device) {
        IRouterModel routerModel = (IRouterModel) device.getModel(IDanteConstants.FEATURE_ROUTER);
        if (routerModel != null) {
            IRouterMediaModel audioModel = routerModel
                    .getMediaModel(3);

            if (audioModel.numTxChannels() == 0) {
                /* The device has no audio Tx channels, so do not provide a slot count. */
                return 0;
            }

            int maxTxFlowSlots = audioModel.maxTxFlowSlots();
            if (maxTxFlowSlots > 0) {
                return maxTxFlowSlots;
            }
        }

        /*
         * If the device doesn't report its maximum number of flow slots, attempt to infer
         * the number of maximum supported slots.
         */
        IInferredInfo info = device.getInferredInfo();
        if (info != null) {
            return info.maxTxFlowSlots();
        }
        /* Else we haven't a clue - so assume the device doesn't support audio flows. */
        return 0;
    }

    /**
     * Stores the bundle for later lookups and re-applies every text; onDeviceChanged and the error
     * paths read mBundle, so this should run before the dialog is used.
     */
    @Override
    public void localise(ResourceBundle bundle) {
        mBundle = bundle;

        updateTitle();
        mCreateButton.setText(ResourceBundleUtils.getString(bundle,
                "device.main.multicast.device.create.flow.action.create.button.title"));
        mCancelButton.setText(ResourceBundleUtils.getString(bundle,
                "device.main.multicast.device.create.flow.action.cancel.button.title"));

        mChannelSection.localise(bundle);

        updateLabels();
        mConfigPane.localise(mBundle);
        mConfigPaneDecorated.addTitle(ResourceBundleUtils.getString(mBundle,
                "device.main.multicast.device.create.flow.multicastTxFlowConfig.title"));
    }

    /**
     * Appends the device name in parentheses when a device is bound.
     */
    private void updateTitle() {
        setTitle(ResourceBundleUtils.getString(mBundle,
                "device.main.multicast.device.create.flow.createMulticastFlow.title")
                + ((mDevice != null) ? " (" + mDevice.getName() + ")" : ""));
    }

    /**
     * Creates the title component for the flow configuration panel. Adds an
     * information icon with tooltip for SMPTE configurations if applicable.
     *
     * @param hasSmpteConfigurations
     *            whether SMPTE configurations are available
     * @param sampleRate
     *            the current sample rate (48000 or 96000 for SMPTE tooltips)
     */
    private JComponent createTitleComponent(boolean hasSmpteConfigurations, long sampleRate) {
        // Returns a plain label unless SMPTE types are enabled at 48 kHz or 96 kHz; in that case
        // the title gets an info icon whose tooltip matches the rate.
        String titleText = ResourceBundleUtils.getString(mBundle,
                "device.main.multicast.device.create.flow.multicastTxFlowConfig.title");

        // Create tooltip based on actual sample rate, if SMPTE configurations are
        // available
        String tooltipKey = null;
        if (hasSmpteConfigurations) {
            if (sampleRate == SAMPLE_RATE_48000) {
                tooltipKey = "device.main.multicast.device.create.flow.smpte.48khz.tooltip";
            } else if (sampleRate == SAMPLE_RATE_96000) {
                tooltipKey = "device.main.multicast.device.create.flow.smpte.96khz.tooltip";
            }
        }
        if (tooltipKey == null) {
            return new JLabel(titleText);
        }

        JPanel titlePanel = new JPanel();
        titlePanel.setOpaque(false);

        JLabel titleLabel = new JLabel(titleText);

        // Load the info SVG icon
        ScalableSvgIcon icon = SvgUtils.getUiResourceAsIcon("icon.popup.info");
        // If the SVG resource cannot be loaded, the standard option-pane question icon is used
        // instead; the 3 px top border lines the icon up with the label text.
        Icon infoIcon = icon != null ? icon.scaleTo(18, 18)
                :UIManager.getIcon("OptionPane.questionIcon");

        JLabel iconLabel = new JLabel(infoIcon);
        iconLabel.setBorder(new EmptyBorder(3, 0, 0, 0));

        String tooltip = ResourceBundleUtils.getString(mBundle, tooltipKey);
        iconLabel.setToolTipText(tooltip);

        // Use GroupLayout for proper alignment
        GroupLayout layout = new GroupLayout(titlePanel);
        titlePanel.setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                .addComponent(titleLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(iconLabel));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(titleLabel)
                .addComponent(iconLabel));

        return titlePanel;
    }

    /**
     * Only the channel table is re-themed; the other components are left unchanged.
     */
    @Override
    public void updateThemeDesign() {
        mChannelSection.updateThemeDesign();
        
    }
}
