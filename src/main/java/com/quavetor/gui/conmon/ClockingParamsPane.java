package com.quavetor.gui.conmon;

import com.quavetor.conmon.IConmonController;
import com.quavetor.conmon.quavetor.PortConfig;
import com.quavetor.controller.ControllerApplication;
import com.quavetor.dante.AbstractDeviceObserver;
import com.quavetor.dante.DeviceUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IDevices;
import com.quavetor.gui.CopyClockingParamsDialog;
import com.quavetor.gui.FieldValidityListener;
import com.quavetor.gui.app.ISwingApplication;
import com.quavetor.gui.conmon.ClockingSupport.ClockingParams;
import com.quavetor.gui.i18n.ActionLocalisation;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.svg.ScalableSvgIcon;
import com.quavetor.gui.svg.SvgUtils;
import com.quavetor.gui.util.RoundedPanelDecorator;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonNull;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.util.ResourceBundleUtils;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Pane showing one device's PTP clocking parameters, editing them in place, and copying selected
 * ones to other devices. Each row shows either a read-only value label or an editor. The mOriginal
 * fields hold the last values read from the device, and edits are measured against them.
 */
public class ClockingParamsPane extends JPanel implements ILocalisable
{
  /**
   * Each option pairs the DSCP code point shown to the user with the value that is read from and
   * sent to the device. That value is the code point shifted into the upper six bits of the IP TOS
   * byte: 46 << 2 = 184 for EF and 56 << 2 = 224 for CS7.
   */
  private static final DscpOption DSCP_OPTION_EF = new DscpOption("EF", 46, 184);
  private static final DscpOption DSCP_OPTION_CS7 = new DscpOption("CS7", 56, 224);

  private static final long serialVersionUID = 1L;

  private ISwingApplication mApplication;
  private IConmonController mConmonController;
  private List<ILocalisable> mLocalisedElements = new LinkedList<>();

  // Main content
  private RoundedPanelDecorator mDecorator;
  private JPanel mContentPanel;
  private JLabel mTitleInfoIcon;
  private JLabel mMulticastEnableLabel;
  private JLabel mPtpFollowerOnlyLabel;
  private JLabel mPtpV2DscpLabel;
  private JLabel mPtpV2DomainNumberLabel;
  private JLabel mPtpV2Priority1Label;
  private JLabel mPtpV2Priority2Label;
  private JLabel mPtpV2SyncIntervalLabel;
  private JLabel mPtpV2AnnounceIntervalLabel;
  private JLabel mPtpV2MulticastTtlLabel;
  private ValidatedSpinner mPtpV2DomainNumberField;
  private ValidatedSpinner mPtpV2Priority1Field;
  private ValidatedSpinner mPtpV2Priority2Field;
  private ValidatedSpinner mPtpV2SyncIntervalField;
  private ValidatedSpinner mPtpV2AnnounceIntervalField;
  private ValidatedSpinner mPtpV2MulticastTtlField;
  private JLabel mPtpV2DscpValueLabel;
  private JLabel mPtpV2DomainNumberValueLabel;
  private JLabel mPtpV2Priority1ValueLabel;
  private JLabel mPtpV2Priority2ValueLabel;
  private JLabel mPtpV2SyncIntervalValueLabel;
  private JLabel mPtpV2AnnounceIntervalValueLabel;
  private JLabel mPtpV2MulticastTtlValueLabel;
  private JLabel mSelectAllLabel;
  private JCheckBox mSelectAllCheckbox;
  private JCheckBox mPtpV1MulticastCheckbox;
  private JCheckBox mPtpFollowerOnlyCheckbox;
  private JCheckBox mPtpV2DscpCheckbox;
  private JCheckBox mPtpV2DomainNumberCheckbox;
  private JCheckBox mPtpV2Priority1Checkbox;
  private JCheckBox mPtpV2Priority2Checkbox;
  private JCheckBox mPtpV2SyncIntervalCheckbox;
  private JCheckBox mPtpV2AnnounceIntervalCheckbox;
  private JCheckBox mPtpV2MulticastTtlCheckbox;

  private JButton mApplyButton;
  private JButton mRevertButton;
  private JButton mCopyButton;

  // PTPv1 multicast
  private JRadioButton mPtpV1MulticastEnableRadioButton;
  private JRadioButton mPtpV1MulticastDisableRadioButton;
  private ButtonGroup mMulticastButtonGroup;
  private JLabel mPtpV1MulticastValueLabel;

  // PTP follower only
  private JRadioButton mPtpFollowerOnlyEnableRadioButton;
  private JRadioButton mPtpFollowerOnlyDisableRadioButton;
  private ButtonGroup mPtpFollowerOnlyButtonGroup;
  private JLabel mPtpFollowerOnlyValueLabel;

  // PTPv2 DSCP
  private JComboBox<DscpOption> mPtpV2DscpComboBox;

  private boolean mIsLocked;

  // Actions
  private Action mApplyAction = new ApplyAction();
  private Action mRevertAction = new RevertAction();
  private Action mCopyAction = new CopyAction();

  /**
   * Array order sets the combo order and the lookup order in updateDscpField.
   */
  private DscpOption[] mSupportedDscpOptions = new DscpOption[] {
      DSCP_OPTION_EF,
      DSCP_OPTION_CS7
  };

  // Original field values (for detecting changes)
  private boolean mOriginalMulticastEnabled;
  private boolean mOriginalPtpFollowerOnly;
  private Integer mOriginalDscpValue;
  private Integer mOriginalDomainNumberValue;
  private Integer mOriginalPriority1Value;
  private Integer mOriginalPriority2Value;
  private Integer mOriginalSyncIntervalValue;
  private Integer mOriginalAnnounceIntervalValue;
  private Integer mOriginalMulticastTtlValue;

  // Validation state
  private Boolean mIsValidDomainNumber = true;
  private Boolean mIsValidPriority1 = true;
  private Boolean mIsValidPriority2 = true;
  private Boolean mIsValidSyncInterval = true;
  private Boolean mIsValidAnnounceInterval = true;
  private Boolean mIsValidMulticastTtl = true;

  /**
   * Derived in onDeviceChanged, where ST2110 takes precedence over AES67. UNKNOWN disables every
   * control and hides DSCP.
   */
  public enum ClockingMode
  {
    UNKNOWN,
    AES67_AUTO,
    AES67_MANUAL,
    ST2110_30
  }

  private ClockingMode mCurrentMode = ClockingMode.AES67_AUTO;

  private IDevice mDevice;
  private ResourceBundle mBundle;
  private IDevices mDevices;
  /**
   * While true, the copy-checkbox listener ignores events fired by programmatic updates.
   */
  private boolean mSuppressEvents;
  private FieldValidityListener mFieldValidityListener;

  private JLabel mTitleLabel;

  public ClockingParamsPane(ISwingApplication application, IConmonController controller)
  {
    mApplication = application;
    mConmonController = controller;
    mFieldValidityListener = new FieldValidityListenerImpl();

    createComponents();

    layoutComponents();
  }

  private void createComponents()
  {
    // Create title info icon
    ScalableSvgIcon icon = SvgUtils.getUiResourceAsIcon("icon.popup.info");

    // Falls back to the look-and-feel question icon when the SVG resource is not found.
    Icon infoIcon = icon != null ? icon.scaleTo(18, 18) : UIManager.getIcon("OptionPane.questionIcon");
    mTitleInfoIcon = new JLabel(infoIcon);
    mTitleInfoIcon.setBorder(new EmptyBorder(3, 0, 0, 0));
    mTitleInfoIcon.setVisible(false); // Initially invisible

    // Create multicast enable/disable radio buttons for PTPv1 Multicast
    mPtpV1MulticastEnableRadioButton = new JRadioButton();
    mPtpV1MulticastDisableRadioButton = new JRadioButton();
    mMulticastButtonGroup = new ButtonGroup();
    mMulticastButtonGroup.add(mPtpV1MulticastEnableRadioButton);
    mMulticastButtonGroup.add(mPtpV1MulticastDisableRadioButton);

    // Create multicast value label (read-only display)
    mPtpV1MulticastValueLabel = new JLabel();
    mPtpV1MulticastValueLabel.setHorizontalAlignment(SwingConstants.LEFT);

    // Create PTP follower only radio buttons
    mPtpFollowerOnlyEnableRadioButton = new JRadioButton();
    mPtpFollowerOnlyDisableRadioButton = new JRadioButton();
    mPtpFollowerOnlyButtonGroup = new ButtonGroup();
    mPtpFollowerOnlyButtonGroup.add(mPtpFollowerOnlyEnableRadioButton);
    mPtpFollowerOnlyButtonGroup.add(mPtpFollowerOnlyDisableRadioButton);

    // Create follower only value label (read-only display)
    mPtpFollowerOnlyValueLabel = new JLabel();
    mPtpFollowerOnlyValueLabel.setHorizontalAlignment(SwingConstants.LEFT);

    // Create multicast and follower only labels
    mMulticastEnableLabel = new JLabel();
    mMulticastEnableLabel.setHorizontalAlignment(SwingConstants.TRAILING);

    mPtpFollowerOnlyLabel = new JLabel();
    mPtpFollowerOnlyLabel.setHorizontalAlignment(SwingConstants.TRAILING);

    // Create DSCP combo box
    mPtpV2DscpComboBox = new JComboBox<>();
    for (int i = 0; i < mSupportedDscpOptions.length; i++)
    {
      mPtpV2DscpComboBox.addItem(mSupportedDscpOptions[i]);
    }

    // Create labels
    mPtpV2DscpLabel = new JLabel();
    mPtpV2DscpLabel.setHorizontalAlignment(SwingConstants.TRAILING);

    mPtpV2DomainNumberLabel = new JLabel();
    mPtpV2DomainNumberLabel.setHorizontalAlignment(SwingConstants.TRAILING);

    mPtpV2Priority1Label = new JLabel();
    mPtpV2Priority1Label.setHorizontalAlignment(SwingConstants.TRAILING);

    mPtpV2Priority2Label = new JLabel();
    mPtpV2Priority2Label.setHorizontalAlignment(SwingConstants.TRAILING);

    mPtpV2SyncIntervalLabel = new JLabel();
    mPtpV2SyncIntervalLabel.setHorizontalAlignment(SwingConstants.TRAILING);

    mPtpV2AnnounceIntervalLabel = new JLabel();
    mPtpV2AnnounceIntervalLabel.setHorizontalAlignment(SwingConstants.TRAILING);

    mPtpV2MulticastTtlLabel = new JLabel();
    mPtpV2MulticastTtlLabel.setHorizontalAlignment(SwingConstants.TRAILING);

    // Create spinner fields with initial ranges
    // Domain Number: 0-255 
    mPtpV2DomainNumberField = new ValidatedSpinner(new SpinnerNumberModel(0, 0, 255, 1), () ->
    {
      return validateDomainNumber(false);
    });
    mPtpV2DomainNumberField.addFieldValidityListener(mFieldValidityListener);

    mPtpV2Priority1Field = new ValidatedSpinner(new SpinnerNumberModel(0, 0, 255, 1), () ->
    {
      return validatePriority1(false);
    });
    mPtpV2Priority1Field.addFieldValidityListener(mFieldValidityListener);

    mPtpV2Priority2Field = new ValidatedSpinner(new SpinnerNumberModel(0, 0, 255, 1), () ->
    {
      return validatePriority2(false);
    });
    mPtpV2Priority2Field.addFieldValidityListener(mFieldValidityListener);

    // Sync Interval: -7 to -1
    mPtpV2SyncIntervalField = new ValidatedSpinner(new SpinnerNumberModel(-2, -7, -1, 1), () ->
    {
      return validateSyncInterval(false);
    });
    mPtpV2SyncIntervalField.addFieldValidityListener(mFieldValidityListener);

    // Announce Interval: -3 to 1
    mPtpV2AnnounceIntervalField = new ValidatedSpinner(new SpinnerNumberModel(0, -3, 1, 1), () ->
    {
      return validateAnnounceInterval(false);
    });
    mPtpV2AnnounceIntervalField.addFieldValidityListener(mFieldValidityListener);

    // TTL: 1-63
    mPtpV2MulticastTtlField = new ValidatedSpinner(new SpinnerNumberModel(16, 1, 63, 1), () ->
    {
      return validateMulticastTtl(false);
    });
    mPtpV2MulticastTtlField.addFieldValidityListener(mFieldValidityListener);

    // Create value labels (displays current values when not in edit mode)
    mPtpV2DscpValueLabel = new JLabel();
    mPtpV2DomainNumberValueLabel = new JLabel();
    mPtpV2Priority1ValueLabel = new JLabel();
    mPtpV2Priority2ValueLabel = new JLabel();
    mPtpV2SyncIntervalValueLabel = new JLabel();
    mPtpV2AnnounceIntervalValueLabel = new JLabel();
    mPtpV2MulticastTtlValueLabel = new JLabel();

    mSelectAllLabel = new JLabel();
    mSelectAllLabel.setHorizontalAlignment(SwingConstants.CENTER);

    mSelectAllCheckbox = new JCheckBox();
    mPtpV1MulticastCheckbox = new JCheckBox();
    // The PTPv1 multicast copy checkbox is shown but never selectable. It is left out of
    // select-all, the copy counts, hasAnyCopyableFields, and copy-mode collection.
    mPtpV1MulticastCheckbox.setEnabled(false);

    mPtpFollowerOnlyCheckbox = new JCheckBox();
    mPtpV2DscpCheckbox = new JCheckBox();

    mPtpV2DomainNumberCheckbox = new JCheckBox();
    mPtpV2Priority1Checkbox = new JCheckBox();
    mPtpV2Priority2Checkbox = new JCheckBox();
    mPtpV2SyncIntervalCheckbox = new JCheckBox();
    mPtpV2AnnounceIntervalCheckbox = new JCheckBox();
    mPtpV2MulticastTtlCheckbox = new JCheckBox();

    // Add listeners to checkboxes to update copy action
    ActionListener checkboxListener = new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Programmatic updates in updateChangedFields would otherwise recompute copy and
        // select-all state mid-refresh.
        if (mSuppressEvents)
          return;

        updateCopyActionState();
        updateSelectAllCheckboxState();
      }
    };
    mPtpFollowerOnlyCheckbox.addActionListener(checkboxListener);
    mPtpV2DscpCheckbox.addActionListener(checkboxListener);
    mPtpV2DomainNumberCheckbox.addActionListener(checkboxListener);
    mPtpV2Priority1Checkbox.addActionListener(checkboxListener);
    mPtpV2Priority2Checkbox.addActionListener(checkboxListener);
    mPtpV2SyncIntervalCheckbox.addActionListener(checkboxListener);
    mPtpV2AnnounceIntervalCheckbox.addActionListener(checkboxListener);
    mPtpV2MulticastTtlCheckbox.addActionListener(checkboxListener);

    // Add listener to select all checkbox
    mSelectAllCheckbox.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        boolean selected = mSelectAllCheckbox.isSelected();
        // Only visible checkboxes follow select-all. Hidden ones keep their previous state, and
        // hasAnyCheckboxSelected ignores them anyway.
        if (mPtpFollowerOnlyCheckbox.isVisible())
          mPtpFollowerOnlyCheckbox.setSelected(selected);
        if (mPtpV2DscpCheckbox.isVisible())
          mPtpV2DscpCheckbox.setSelected(selected);
        if (mPtpV2DomainNumberCheckbox.isVisible())
          mPtpV2DomainNumberCheckbox.setSelected(selected);
        if (mPtpV2Priority1Checkbox.isVisible())
          mPtpV2Priority1Checkbox.setSelected(selected);
        if (mPtpV2Priority2Checkbox.isVisible())
          mPtpV2Priority2Checkbox.setSelected(selected);
        if (mPtpV2SyncIntervalCheckbox.isVisible())
          mPtpV2SyncIntervalCheckbox.setSelected(selected);
        if (mPtpV2AnnounceIntervalCheckbox.isVisible())
          mPtpV2AnnounceIntervalCheckbox.setSelected(selected);
        if (mPtpV2MulticastTtlCheckbox.isVisible())
          mPtpV2MulticastTtlCheckbox.setSelected(selected);

        // Update the copy button state
        updateCopyActionState();
      }
    });

    // Add listeners to other UI elements to update action states when values change
    ActionListener fieldChangeListener = new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        updateApplyRevertActionStates();
      }
    };
    mPtpV1MulticastEnableRadioButton.addActionListener(fieldChangeListener);
    mPtpV1MulticastDisableRadioButton.addActionListener(fieldChangeListener);
    mPtpFollowerOnlyEnableRadioButton.addActionListener(fieldChangeListener);
    mPtpFollowerOnlyDisableRadioButton.addActionListener(fieldChangeListener);
    mPtpV2DscpComboBox.addActionListener(fieldChangeListener);

    // Note: Text field listeners are handled by ValidatedSpinner's FieldValidityListener

    // Create buttons
    mApplyButton = new JButton(mApplyAction);
    // Apply and Revert start enabled. syncToDevice disables them once a device is set.
    mApplyAction.setEnabled(true);

    mRevertButton = new JButton(mRevertAction);
    mRevertAction.setEnabled(true);

    mCopyButton = new JButton(mCopyAction);
    mCopyButton.setMargin(new Insets(5, 10, 5, 10));
    // Copy starts disabled until a checkbox is selected on a device that allows copying.
    mCopyAction.setEnabled(false);
  }

  /**
   * Validates a spinner field's value against its model's min/max range.
   * @param spinner The ValidatedSpinner to validate
   * @param override If true, return true immediately without validation
   * @return true if the spinner value is valid or override is true, false otherwise
   */
  private boolean validateSpinnerField(ValidatedSpinner spinner, boolean override)
  {
    boolean isValid = true;
    // A hidden or disabled spinner always counts as valid, so a row that cannot be edited never
    // blocks Apply. With override true, the flag is reset after the value is loaded from the
    // device.
    if (!override && spinner.isVisible() && spinner.isEnabled())
    {
      SpinnerNumberModel model = (SpinnerNumberModel)spinner.getModel();
      Integer minimum = (Integer)model.getMinimum();
      Integer maximum = (Integer)model.getMaximum();
      int minValue = minimum.intValue();
      int maxValue = maximum.intValue();

      // Parse the value directly from the text field to validate user edits
      JTextField textField = spinner.getTextField();
      // The typed text is checked rather than the model value, because the model still holds the
      // last committed number. Empty or non-numeric text such as "" or "1.5" is invalid, and with
      // the 0-255 range "256" is invalid too.
      String text = textField.getText().trim();

      try
      {
        int value = Integer.parseInt(text);
        isValid = (value >= minValue) && (value <= maxValue);
      }
      catch (NumberFormatException e)
      {
        // Invalid number format
        isValid = false;
      }
    }
    return isValid;
  }

  /**
   * Updates the status label color based on validation state.
   */
  private void updateSpinnerLabel(JLabel label, boolean isValid)
  {
    Color errorColor = UIManager.getColor("Label.errorForeground");
    // Some look-and-feels do not define Label.errorForeground, so red is used instead.
    if (errorColor == null)
    {
      errorColor = Color.RED;
    }
    label.setForeground(isValid ? UIManager.getColor("Label.foreground") : errorColor);
  }

  /**
   * Updates the domain number spinner range based on ST2110 mode.
   * Clamps the current value to the new maximum (127 in ST2110 mode, otherwise 255).
   */
  private void updateDomainNumberSpinnerRange()
  {
    if (mDevice == null || mPtpV2DomainNumberField == null)
      return;

    boolean isSt2110 = DeviceUtils.isSt2110ModeEnabled(mDevice);
    int maxValue = isSt2110 ? 127 : 255;

    Integer currentValue = (Integer)mPtpV2DomainNumberField.getValue();
    SpinnerNumberModel model = (SpinnerNumberModel)mPtpV2DomainNumberField.getModel();
    // The value is clamped before the maximum is lowered because SpinnerNumberModel.setMaximum
    // leaves the current value alone. For example, a domain of 200 becomes 127 on entering ST2110
    // mode. Leaving ST2110 raises the maximum back to 255 but keeps 127.
    model.setValue(Math.min(currentValue.intValue(), maxValue));
    model.setMaximum(maxValue);
  }

  private boolean validateDomainNumber(boolean override)
  {
    mIsValidDomainNumber = validateSpinnerField(mPtpV2DomainNumberField, override);
    return mIsValidDomainNumber;
  }

  private boolean validatePriority1(boolean override)
  {
    mIsValidPriority1 = validateSpinnerField(mPtpV2Priority1Field, override);
    return mIsValidPriority1;
  }

  private boolean validatePriority2(boolean override)
  {
    mIsValidPriority2 = validateSpinnerField(mPtpV2Priority2Field, override);
    return mIsValidPriority2;
  }

  private boolean validateSyncInterval(boolean override)
  {
    mIsValidSyncInterval = validateSpinnerField(mPtpV2SyncIntervalField, override);
    return mIsValidSyncInterval;
  }

  private boolean validateAnnounceInterval(boolean override)
  {
    mIsValidAnnounceInterval = validateSpinnerField(mPtpV2AnnounceIntervalField, override);
    return mIsValidAnnounceInterval;
  }

  private boolean validateMulticastTtl(boolean override)
  {
    mIsValidMulticastTtl = validateSpinnerField(mPtpV2MulticastTtlField, override);
    return mIsValidMulticastTtl;
  }

  private void layoutComponents()
  {
    // Create content panel
    mContentPanel = new JPanel();
    mContentPanel.setOpaque(false);

    // Create main form panel with label/value/edit/copy columns
    JPanel formPanel = new JPanel();
    formPanel.setOpaque(false);
    GroupLayout formLayout = new GroupLayout(formPanel);
    formLayout.setAutoCreateGaps(true);
    formLayout.setAutoCreateContainerGaps(false);
    formPanel.setLayout(formLayout);

    // Link value sizes
    formLayout.linkSize(SwingConstants.HORIZONTAL,
        mPtpV2DscpComboBox,
        mPtpV2DomainNumberField,
        mPtpV2Priority1Field,
        mPtpV2Priority2Field,
        mPtpV2SyncIntervalField,
        mPtpV2AnnounceIntervalField,
        mPtpV2MulticastTtlField,
        mPtpV2DscpValueLabel,
        mPtpV2DomainNumberValueLabel,
        mPtpV2Priority1ValueLabel,
        mPtpV2Priority2ValueLabel,
        mPtpV2SyncIntervalValueLabel,
        mPtpV2AnnounceIntervalValueLabel,
        mPtpV2MulticastTtlValueLabel);

    formLayout.setHorizontalGroup(
        formLayout.createSequentialGroup()
            .addGroup(formLayout.createParallelGroup(Alignment.TRAILING)
                .addComponent(mMulticastEnableLabel)
                .addComponent(mPtpFollowerOnlyLabel)
                .addComponent(mPtpV2DscpLabel)
                .addComponent(mPtpV2DomainNumberLabel)
                .addComponent(mPtpV2Priority1Label)
                .addComponent(mPtpV2Priority2Label)
                .addComponent(mPtpV2SyncIntervalLabel)
                .addComponent(mPtpV2AnnounceIntervalLabel)
                .addComponent(mPtpV2MulticastTtlLabel))
            .addGroup(formLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(formLayout.createSequentialGroup()
                    .addComponent(mPtpV1MulticastEnableRadioButton)
                    .addComponent(mPtpV1MulticastDisableRadioButton))
                .addComponent(mPtpV1MulticastValueLabel)
                .addGroup(formLayout.createSequentialGroup()
                    .addComponent(mPtpFollowerOnlyEnableRadioButton)
                    .addComponent(mPtpFollowerOnlyDisableRadioButton))
                .addComponent(mPtpFollowerOnlyValueLabel)
                .addComponent(mPtpV2DscpComboBox)
                .addComponent(mPtpV2DomainNumberField)
                .addComponent(mPtpV2Priority1Field)
                .addComponent(mPtpV2Priority2Field)
                .addComponent(mPtpV2SyncIntervalField)
                .addComponent(mPtpV2AnnounceIntervalField)
                .addComponent(mPtpV2MulticastTtlField)
                .addComponent(mPtpV2DscpValueLabel)
                .addComponent(mPtpV2DomainNumberValueLabel)
                .addComponent(mPtpV2Priority1ValueLabel)
                .addComponent(mPtpV2Priority2ValueLabel)
                .addComponent(mPtpV2SyncIntervalValueLabel)
                .addComponent(mPtpV2AnnounceIntervalValueLabel)
                .addComponent(mPtpV2MulticastTtlValueLabel))
            .addGroup(formLayout.createParallelGroup(Alignment.CENTER)
                .addComponent(mSelectAllLabel)
                .addComponent(mSelectAllCheckbox)
                .addComponent(mPtpV1MulticastCheckbox)
                .addComponent(mPtpFollowerOnlyCheckbox)
                .addComponent(mPtpV2DscpCheckbox)
                .addComponent(mPtpV2DomainNumberCheckbox)
                .addComponent(mPtpV2Priority1Checkbox)
                .addComponent(mPtpV2Priority2Checkbox)
                .addComponent(mPtpV2SyncIntervalCheckbox)
                .addComponent(mPtpV2AnnounceIntervalCheckbox)
                .addComponent(mPtpV2MulticastTtlCheckbox)
                .addComponent(mCopyButton)));

    formLayout.setVerticalGroup(
        formLayout.createSequentialGroup()
            .addComponent(mSelectAllLabel)
            .addComponent(mSelectAllCheckbox)
            .addGroup(formLayout.createParallelGroup(Alignment.CENTER)
                .addComponent(mMulticastEnableLabel)
                .addComponent(mPtpV1MulticastEnableRadioButton)
                .addComponent(mPtpV1MulticastDisableRadioButton)
                .addComponent(mPtpV1MulticastValueLabel)
                .addComponent(mPtpV1MulticastCheckbox))
            .addGroup(formLayout.createParallelGroup(Alignment.CENTER)
                .addComponent(mPtpFollowerOnlyLabel)
                .addComponent(mPtpFollowerOnlyEnableRadioButton)
                .addComponent(mPtpFollowerOnlyDisableRadioButton)
                .addComponent(mPtpFollowerOnlyValueLabel)
                .addComponent(mPtpFollowerOnlyCheckbox))
            .addGroup(formLayout.createParallelGroup(Alignment.CENTER)
                .addComponent(mPtpV2DscpLabel)
                .addComponent(mPtpV2DscpComboBox)
                .addComponent(mPtpV2DscpValueLabel)
                .addComponent(mPtpV2DscpCheckbox))
            .addGroup(formLayout.createParallelGroup(Alignment.CENTER)
                .addComponent(mPtpV2DomainNumberLabel)
                .addComponent(mPtpV2DomainNumberField)
                .addComponent(mPtpV2DomainNumberValueLabel)
                .addComponent(mPtpV2DomainNumberCheckbox))
            .addGroup(formLayout.createParallelGroup(Alignment.CENTER)
                .addComponent(mPtpV2Priority1Label)
                .addComponent(mPtpV2Priority1Field)
                .addComponent(mPtpV2Priority1ValueLabel)
                .addComponent(mPtpV2Priority1Checkbox))
            .addGroup(formLayout.createParallelGroup(Alignment.CENTER)
                .addComponent(mPtpV2Priority2Label)
                .addComponent(mPtpV2Priority2Field)
                .addComponent(mPtpV2Priority2ValueLabel)
                .addComponent(mPtpV2Priority2Checkbox))
            .addGroup(formLayout.createParallelGroup(Alignment.CENTER)
                .addComponent(mPtpV2SyncIntervalLabel)
                .addComponent(mPtpV2SyncIntervalField)
                .addComponent(mPtpV2SyncIntervalValueLabel)
                .addComponent(mPtpV2SyncIntervalCheckbox))
            .addGroup(formLayout.createParallelGroup(Alignment.CENTER)
                .addComponent(mPtpV2AnnounceIntervalLabel)
                .addComponent(mPtpV2AnnounceIntervalField)
                .addComponent(mPtpV2AnnounceIntervalValueLabel)
                .addComponent(mPtpV2AnnounceIntervalCheckbox))
            .addGroup(formLayout.createParallelGroup(Alignment.CENTER)
                .addComponent(mPtpV2MulticastTtlLabel)
                .addComponent(mPtpV2MulticastTtlField)
                .addComponent(mPtpV2MulticastTtlValueLabel)
                .addComponent(mPtpV2MulticastTtlCheckbox))
            .addComponent(mCopyButton));

    // Create button panel
    JPanel buttonPanel = new JPanel();
    buttonPanel.setOpaque(false);
    GroupLayout buttonLayout = new GroupLayout(buttonPanel);
    buttonLayout.setAutoCreateGaps(true);
    buttonLayout.setAutoCreateContainerGaps(false);
    buttonPanel.setLayout(buttonLayout);

    // Link button sizes
    buttonLayout.linkSize(SwingConstants.HORIZONTAL, mApplyButton, mRevertButton);

    buttonLayout.setHorizontalGroup(
        buttonLayout.createSequentialGroup()
            .addComponent(mApplyButton)
            .addComponent(mRevertButton));

    buttonLayout.setVerticalGroup(
        buttonLayout.createParallelGroup(Alignment.CENTER)
            .addComponent(mApplyButton)
            .addComponent(mRevertButton));

    // Set up content panel layout
    GroupLayout contentLayout = new GroupLayout(mContentPanel);
    contentLayout.setAutoCreateGaps(true);
    contentLayout.setAutoCreateContainerGaps(true);
    mContentPanel.setLayout(contentLayout);

    // Equal flexible gaps on both sides center the form and buttons horizontally.
    contentLayout.setHorizontalGroup(
        contentLayout.createSequentialGroup()
            .addGap(0, 0, Short.MAX_VALUE)
            .addGroup(contentLayout.createParallelGroup(Alignment.CENTER)
                .addComponent(formPanel)
                .addComponent(buttonPanel))
            .addGap(0, 0, Short.MAX_VALUE));

    contentLayout.setVerticalGroup(
        contentLayout.createSequentialGroup()
            .addComponent(formPanel)
            .addPreferredGap(ComponentPlacement.UNRELATED)
            .addComponent(buttonPanel));

    // Create decorator with content
    mDecorator = new RoundedPanelDecorator(mContentPanel);
    mDecorator.addTitle(createTitleComponent());

    // Set up outer layout
    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);

    layout.setHorizontalGroup(
        layout.createSequentialGroup()
            .addComponent(mDecorator, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

    // The decorator is held at its preferred height rather than stretched.
    layout.setVerticalGroup(
        layout.createSequentialGroup()
            .addComponent(mDecorator, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE));
  }

  /**
   * Updates the device to be used by this parameters panel.
   * @param device
   */
  public void setDevice(IDevice device)
  {
    // onDeviceChanged runs first so that mCurrentMode matches the new device before the retrieve
    // methods use it. syncToDevice then force-loads every field, discarding any edit made for the
    // previous device.
    mDevice = device;
    onDeviceChanged();
    syncToDevice();
  }

  /**
   * Sets the lock status and refreshes the pane.
   */
  public void setLockStatus(boolean isLocked)
  {
    // A lock change does not resync. Pending edits stay in the controls, and locking disables them
    // and turns off Apply and Revert through the canEdit check.
    mIsLocked = isLocked;
    onDeviceChanged();
  }

  /**
   * Syncs the panel with current device values
   */
  private void syncToDevice()
  {
    if (mDevice == null)
      return;

    // Forced updates overwrite every control with the device value, so all unapplied edits are
    // lost here.
    updateMulticastField(true);
    updatePtpFollowerOnlyField(true);
    updateDscpField(true);
    updateDomainNumberField(true);
    updatePriority1Field(true);
    updatePriority2Field(true);
    updateSyncIntervalField(true);
    updateAnnounceIntervalField(true);
    updateMulticastTtlField(true);

    // Disable action buttons since values have just been synced from device
    mApplyAction.setEnabled(false);
    mRevertAction.setEnabled(false);

    updateCopyActionState();
    updateSelectAllCheckboxState();
  }

  /**
   * Updates only the fields that have changed since last sync, without full UI reset.
   * Used for displayed device changes (e.g., lock state changes).
   */
  private void updateChangedFields()
  {
    if (mDevice == null)
      return;

    // While the flag is set, the copy-checkbox listener does nothing and isSuppressingEvents()
    // reports true. JComboBox.setSelectedItem fires ActionEvents during the DSCP update.
    mSuppressEvents = true;
    // Non-forced updates touch only fields whose device value differs from the stored original. An
    // edit on a field the device did not change survives the refresh; a field the device did
    // change is overwritten by the new device value.
    updateMulticastField(false);
    updatePtpFollowerOnlyField(false);
    updateDscpField(false);
    mSuppressEvents = false;
    updateDomainNumberField(false);
    updatePriority1Field(false);
    updatePriority2Field(false);
    updateSyncIntervalField(false);
    updateAnnounceIntervalField(false);
    updateMulticastTtlField(false);
    updateApplyRevertActionStates();
    updateCopyActionState();
    updateSelectAllCheckboxState();
  }

  /**
   * Updates the PTPv1 multicast field radio buttons and value label.
   * @param forceUpdate if true, always update the fields. If false, only update if the device value has changed.
   */
  private void updateMulticastField(boolean forceUpdate)
  {
    boolean isAes67Legacy = DeviceUtils.isLegacyAes67ModeEnabled(mDevice);
    
    // Always shown as enabled in legacy AES67 mode
    boolean currentValue = !isAes67Legacy ? DeviceUtils.isPtpV1MulticastEnabled(mDevice) : true;
    // In legacy AES67 mode the value is forced to true and the device's own flag is not read. The
    // comparison is against the last value shown, not against the radio selection.
    if (!forceUpdate && (currentValue == mOriginalMulticastEnabled))
      return; // No change

    mOriginalMulticastEnabled = currentValue;
    if (mBundle != null)
    {
      if (mOriginalMulticastEnabled)
      {
        mPtpV1MulticastValueLabel.setText(ResourceBundleUtils.getString(mBundle, "enabled"));
      }
      else
      {
        mPtpV1MulticastValueLabel.setText(ResourceBundleUtils.getString(mBundle, "disabled"));
      }
    }
    else
    {
      // Before localise() has run, the radio button texts are still empty, so this fallback shows
      // empty text until localise() refreshes the row.
      mPtpV1MulticastValueLabel.setText(mOriginalMulticastEnabled ? mPtpV1MulticastEnableRadioButton.getText() : mPtpV1MulticastDisableRadioButton.getText());
    }
      
    //Update the inputs too so they reflect the new values
    mPtpV1MulticastEnableRadioButton.setSelected(mOriginalMulticastEnabled);
    mPtpV1MulticastDisableRadioButton.setSelected(!mOriginalMulticastEnabled);
  }

  /**
   * Updates the PTP follower only field radio buttons and value label.
   * @param forceUpdate if true, always update the fields. If false, only update if the device value has changed.
   */
  private void updatePtpFollowerOnlyField(boolean forceUpdate)
  {
    boolean currentValue = DeviceUtils.isPtpFollowerOnlyEnabled(mDevice);
    if (!forceUpdate && (currentValue == mOriginalPtpFollowerOnly))
      return; // No change

    mOriginalPtpFollowerOnly = currentValue;
    if (mBundle != null)
    {
      if (mOriginalPtpFollowerOnly)
      {
        mPtpFollowerOnlyValueLabel.setText(ResourceBundleUtils.getString(mBundle, "enabled"));
      }
      else
      {
        mPtpFollowerOnlyValueLabel.setText(ResourceBundleUtils.getString(mBundle, "disabled"));
      }
    }
    else
    {
      mPtpFollowerOnlyValueLabel.setText(mOriginalPtpFollowerOnly ? mPtpFollowerOnlyEnableRadioButton.getText() : mPtpFollowerOnlyDisableRadioButton.getText());
    }

    //Update the inputs too so they reflect the new values
    mPtpFollowerOnlyEnableRadioButton.setSelected(mOriginalPtpFollowerOnly);
    mPtpFollowerOnlyDisableRadioButton.setSelected(!mOriginalPtpFollowerOnly);

  }

  /**
   * Updates the DSCP combo box and value label with current device value.
   * @param forceUpdate if true, always update the field. If false, only update if the device value has changed.
   */
  private void updateDscpField(boolean forceUpdate)
  {
    Integer currentValue = retrieveDscpValue();
    if (!forceUpdate && Objects.equals(currentValue, mOriginalDscpValue))
      return; // No change

    mOriginalDscpValue = currentValue;
    String dscpText = "Unknown";
    // A device value that matches no option shows "Unknown" and leaves the combo at whatever it
    // last selected.
    if (currentValue != null)
    {
      // Update combo box selection and label
      for (DscpOption opt : mSupportedDscpOptions)
      {
        if (currentValue.equals(opt.getValue()))
        {
          mPtpV2DscpComboBox.setSelectedItem(opt);
          dscpText = opt.toString();
          break;
        }
      }
    }
    mPtpV2DscpValueLabel.setText(dscpText);
  }

  /**
   * Updates the domain number field with current device value.
   * Range is automatically updated by onDeviceChanged() when device mode changes.
   * @param forceUpdate if true, always update the field. If false, only update if the device value has changed.
   */
  private void updateDomainNumberField(boolean forceUpdate)
  {
    Integer currentValue = retrieveDomainNumberValue();
    if (!forceUpdate && Objects.equals(currentValue, mOriginalDomainNumberValue))
      return; // No change

    mOriginalDomainNumberValue = currentValue;
    String domainNumber = currentValue != null ? String.valueOf(currentValue) : "Unknown";
    if (currentValue != null)
    {
      mPtpV2DomainNumberField.setValue(currentValue);
    }
    
    // Unconditionally update label text so it doesn't get stuck in "empty" state.
    mPtpV2DomainNumberValueLabel.setText(domainNumber);
    // Validate to clear any previous error state
    validateDomainNumber(true);
  }

  /**
   * Updates the priority 1 field with current device value.
   * @param forceUpdate if true, always update the field. If false, only update if the device value has changed.
   */
  private void updatePriority1Field(boolean forceUpdate)
  {
    Integer currentValue = retrievePriority1Value();
    if (!forceUpdate && Objects.equals(currentValue, mOriginalPriority1Value))
      return; // No change

    mOriginalPriority1Value = currentValue;
    String priority1 = currentValue != null ? String.valueOf(currentValue) : "Unknown";
    if (currentValue != null)
    {
      // Update spinner with current device value
      mPtpV2Priority1Field.setValue(currentValue);
    }
    mPtpV2Priority1ValueLabel.setText(priority1);
    // Validate to clear any previous error state
    validatePriority1(true);
  }

  /**
   * Updates the priority 2 field with current device value.
   * @param forceUpdate if true, always update the field. If false, only update if the device value has changed.
   */
  private void updatePriority2Field(boolean forceUpdate)
  {
    Integer currentValue = retrievePriority2Value();
    if (!forceUpdate && Objects.equals(currentValue, mOriginalPriority2Value))
      return; // No change

    mOriginalPriority2Value = currentValue;
    String priority2 = currentValue != null ? String.valueOf(currentValue) : "Unknown";
    if (currentValue != null)
    {
      // Update spinner with current device value
      mPtpV2Priority2Field.setValue(currentValue);
    }
    mPtpV2Priority2ValueLabel.setText(priority2);
    // Validate to clear any previous error state
    validatePriority2(true);
  }

  /**
   * Updates the sync interval field with current device value.
   * @param forceUpdate if true, always update the field. If false, only update if the device value has changed.
   */
  private void updateSyncIntervalField(boolean forceUpdate)
  {
    Integer currentValue = retrieveSyncIntervalValue();
    if (!forceUpdate && Objects.equals(currentValue, mOriginalSyncIntervalValue))
      return; // No change

    mOriginalSyncIntervalValue = currentValue;
    String syncInterval = currentValue != null ? String.valueOf(currentValue) : "Unknown";
    if (currentValue != null)
    {
      // Update spinner with current device value
      mPtpV2SyncIntervalField.setValue(currentValue);
    }
    // Only show value if within valid range [-7, 0], otherwise show placeholder
    if (currentValue != null && currentValue.intValue() >= -7 && currentValue.intValue() <= 0)
    {
      mPtpV2SyncIntervalValueLabel.setText(syncInterval);
    }
    else
    {
      mPtpV2SyncIntervalValueLabel.setText(ResourceBundleUtils.getString(mBundle, "device.main.deviceVersions.pane.model.empty.label.title"));
    }
    // Validate to clear any previous error state
    validateSyncInterval(true);
  }

  /**
   * Updates the announce interval field with current device value.
   * @param forceUpdate if true, always update the field. If false, only update if the device value has changed.
   */
  private void updateAnnounceIntervalField(boolean forceUpdate)
  {
    Integer currentValue = retrieveAnnounceIntervalValue();
    if (!forceUpdate && Objects.equals(currentValue, mOriginalAnnounceIntervalValue))
    {
      return; // No change
    }

    mOriginalAnnounceIntervalValue = currentValue;
    String announceInterval = currentValue != null ? String.valueOf(currentValue) : "Unknown";
    if (currentValue != null)
    {
      // Update spinner with current device value
      mPtpV2AnnounceIntervalField.setValue(currentValue);
    }
    // Only show value if within valid range [-3, 1], otherwise show placeholder
    if (currentValue != null && currentValue.intValue() >= -3 && currentValue.intValue() <= 1)
    {
      mPtpV2AnnounceIntervalValueLabel.setText(announceInterval);
    }
    else
    {
      mPtpV2AnnounceIntervalValueLabel.setText(ResourceBundleUtils.getString(mBundle, "device.main.deviceVersions.pane.model.empty.label.title"));
    }
    // Validate to clear any previous error state
    validateAnnounceInterval(true);
  }

  /**
   * Updates the multicast TTL field with current device value.
   * @param forceUpdate if true, always update the field. If false, only update if the device value has changed.
   */
  private void updateMulticastTtlField(boolean forceUpdate)
  {
    Integer currentValue = retrieveMulticastTtlValue();
    if (!forceUpdate && Objects.equals(currentValue, mOriginalMulticastTtlValue))
    {
      return; // No change
    }

    mOriginalMulticastTtlValue = currentValue;
    String multicastTtl = currentValue != null ? String.valueOf(currentValue) : "Unknown";
    if (currentValue != null)
    {
      // Update spinner with current device value
      mPtpV2MulticastTtlField.setValue(currentValue);
    }
    // Only show value if within valid range [1, 64], otherwise show placeholder
    if (currentValue != null && currentValue.intValue() >= 1 && currentValue.intValue() <= 64)
    {
      mPtpV2MulticastTtlValueLabel.setText(multicastTtl);
    }
    else
    {
      mPtpV2MulticastTtlValueLabel.setText(ResourceBundleUtils.getString(mBundle, "device.main.deviceVersions.pane.model.empty.label.title"));
    }
    // Validate to clear any previous error state
    validateMulticastTtl(true);
  }

  /**
   * Called when the device has been changed, has received an update or otherwise needs
   * the display to change.
   */
  public void onDeviceChanged()
  {
    // Determine current mode
    ClockingMode mode = ClockingMode.UNKNOWN;

    if (DeviceUtils.isSt2110ModeEnabled(mDevice))
    {
      mode = ClockingMode.ST2110_30;
    }
    else if (DeviceUtils.isAes67ModeEnabled(mDevice))
    {
      boolean isManualMode = DeviceUtils.isManualClockMode(mDevice);
      if (isManualMode)
        mode = ClockingMode.AES67_MANUAL;
      else
        mode = ClockingMode.AES67_AUTO;
    }

    // Update domain number range if mode changed
    if (mode != mCurrentMode)
    {
      mCurrentMode = mode;
      // The range is touched only on a mode transition. Because the initial mode is AES67_AUTO, a
      // first device in that mode keeps the 0-255 range from construction.
      updateDomainNumberSpinnerRange();
    }

    // Order matters here. Visibility is set first because setCopyAvailable mirrors each editor's
    // visibility onto its copy checkbox. Enablement is set before hasAnyEditableFields, which
    // counts only controls that are both visible and enabled.
    updateFieldVisibility();
    // mDevice is dereferenced here without a null check, so this method, and setLockStatus through
    // it, needs a device to be set. Controls are enabled only in a known mode, when unlocked, and
    // for an ad hoc device.
    setAllControlsEnabled(mCurrentMode != ClockingMode.UNKNOWN && !mIsLocked && mDevice.isAdhoc());
    // Copying is offered only from an ad hoc ST2110 device.
    setCopyAvailable(DeviceUtils.isSt2110ModeEnabled(mDevice) && mDevice.isAdhoc());
    updateCopyActionState();
    updateSelectAllCheckboxState();

    // Show/hide action buttons and title icon based on whether any editable fields are visible
    boolean hasEditableFields = hasAnyEditableFields();
    mApplyButton.setVisible(hasEditableFields);
    mRevertButton.setVisible(hasEditableFields);
    mTitleInfoIcon.setVisible(hasEditableFields);

    // Update changed fields for device option changes
    updateChangedFields();

    updateApplyRevertActionStates();
  }

  private Integer retrieveDscpValue()
  {
    // In any known mode, a device that reports no DSCP is treated as 184, which is the value of
    // DSCP_OPTION_EF. Only UNKNOWN mode returns null, and a null here hides the DSCP row entirely.
    return mCurrentMode != ClockingMode.UNKNOWN ? Objects.requireNonNullElse(DeviceUtils.getPtpV2Dscp(mDevice), 184) : null;
  }

  private Integer retrieveDomainNumberValue()
  {
    if ((mCurrentMode == ClockingMode.AES67_MANUAL) || (mCurrentMode == ClockingMode.AES67_AUTO))
    {
      // AES67 modes treat a missing domain as 0 so the row still shows. Other modes pass a device
      // null through, which hides the row.
      return Objects.requireNonNullElse(DeviceUtils.getPtpV2ClockDomain(mDevice), 0);
    }
    else
    {
      return DeviceUtils.getPtpV2ClockDomain(mDevice);
    }
  }

  private Integer retrievePriority1Value()
  {
    // Devices that cannot set priorities return null. This hides both priority rows entirely
    // instead of showing them read-only.
    return DeviceUtils.canSetV2Priorities(mDevice) ? DeviceUtils.getPtpV2Priority1(mDevice) : null;
  }

  private Integer retrievePriority2Value()
  {
    return DeviceUtils.canSetV2Priorities(mDevice) ? DeviceUtils.getPtpV2Priority2(mDevice) : null;
  }

  private Integer retrieveSyncIntervalValue()
  {
    if ((mCurrentMode == ClockingMode.AES67_MANUAL) || (mCurrentMode == ClockingMode.AES67_AUTO))
    {
      // AES67 modes default to Sync=-2 (250ms)
      return Objects.requireNonNullElse(DeviceUtils.getPtpV2SyncInterval(mDevice), -2);
    }
    else
    {
      // Outside AES67 modes a null from the device hides the sync interval row.
      return DeviceUtils.getPtpV2SyncInterval(mDevice);
    }
  }

  private Integer retrieveAnnounceIntervalValue()
  {
    if ((mCurrentMode == ClockingMode.AES67_MANUAL) || (mCurrentMode == ClockingMode.AES67_AUTO))
    {
      // AES67 modes default to Announce=0
      return Objects.requireNonNullElse(DeviceUtils.getPtpV2AnnounceInterval(mDevice), 0);
    }
    else
    {
      // Outside AES67 modes a null from the device hides the announce interval row.
      return DeviceUtils.getPtpV2AnnounceInterval(mDevice);
    }
  }

  private Integer retrieveMulticastTtlValue()
  {
    if ((mCurrentMode == ClockingMode.AES67_MANUAL) || (mCurrentMode == ClockingMode.AES67_AUTO))
    {
      // AES67 modes default to TTL=16
      return Objects.requireNonNullElse(DeviceUtils.getPtpV2MulticastTtl(mDevice), 16);
    }
    else
    {
      // Outside AES67 modes a null from the device hides the TTL row.
      return DeviceUtils.getPtpV2MulticastTtl(mDevice);
    }
  }

  /**
   * An unreadable field hides its label, value label and editors. A readable field shows exactly
   * one of the value label or the editors, never both.
   */
  private void updateFieldVisibility(boolean isReadable, boolean isEditable, JLabel fieldLabel, JLabel readOnlyComponent, JComponent... editableComponents)
  {
    fieldLabel.setVisible(isReadable);
    if (isReadable)
    {
      readOnlyComponent.setVisible(!isEditable);

      // Update all passed in editable components 
      for (JComponent editableComponent : editableComponents)
        editableComponent.setVisible(isEditable);
    }
    else
    {
      readOnlyComponent.setVisible(false);

      // Hide all passed in editable components 
      for (JComponent editableComponent : editableComponents)
        editableComponent.setVisible(false);
    }
  }

  /**
   * Updates the visibility of components for all fields in the pane
   */
  private void updateFieldVisibility()
  {
    // A missing device counts as ad hoc, so only a device that is not ad hoc turns the editors
    // into read-only labels.
    boolean isAdhoc = (mDevice == null) || mDevice.isAdhoc();

    // PTPv1 multicast is editable in ST2110 or manual AES67 modes.
    boolean showMulticastRadioButtons = ((mCurrentMode == ClockingMode.ST2110_30) ||
                          (mCurrentMode == ClockingMode.AES67_MANUAL)) && isAdhoc;
    // The multicast and follower-only rows are always readable. Every other row is readable only
    // when its retrieve method returns non-null.
    updateFieldVisibility(true, showMulticastRadioButtons, mMulticastEnableLabel, mPtpV1MulticastValueLabel, mPtpV1MulticastEnableRadioButton, mPtpV1MulticastDisableRadioButton);

    // PTP follower only is editable when the device supports it.
    boolean showPtpFollowerOnlyRadioButtons = DeviceUtils.canSetFollowerOnly(mDevice) && isAdhoc;
    updateFieldVisibility(true, showPtpFollowerOnlyRadioButtons, mPtpFollowerOnlyLabel, mPtpFollowerOnlyValueLabel, mPtpFollowerOnlyEnableRadioButton, mPtpFollowerOnlyDisableRadioButton);

    // DSCP is available in any known mode
    Integer dscpValue = retrieveDscpValue();
    boolean isDscpAvailable = dscpValue != null;
    boolean isDscpEditable = isAdhoc && isDscpAvailable && DeviceUtils.canSetV2Dscp(mDevice);
    updateFieldVisibility(isDscpAvailable, isDscpEditable, mPtpV2DscpLabel, mPtpV2DscpValueLabel, mPtpV2DscpComboBox);

    // Domain number is editable only in ST2110 mode
    Integer domainValue = retrieveDomainNumberValue();
    boolean isDomainAvailable = domainValue != null;
    // Domain and interval editors need ST2110 mode as well as device support. AES67 modes show
    // these values read-only, using the defaults from the retrieve methods.
    boolean isDomainEditable = isAdhoc && isDomainAvailable && (mCurrentMode == ClockingMode.ST2110_30) && DeviceUtils.canSetV2DomainNumber(mDevice);
    updateFieldVisibility(isDomainAvailable, isDomainEditable, mPtpV2DomainNumberLabel, mPtpV2DomainNumberValueLabel, mPtpV2DomainNumberField);

    // Priority 1 and 2 are editable in ST2110 or manual AES67 modes.
    Integer priority1Value = retrievePriority1Value();
    boolean isPriority1Available = priority1Value != null;
    boolean isPriority1Editable = isAdhoc && isPriority1Available && ((mCurrentMode == ClockingMode.ST2110_30) ||
                                                                        (mCurrentMode == ClockingMode.AES67_MANUAL)) &&
                                                                        DeviceUtils.canSetV2Priorities(mDevice);
    updateFieldVisibility(isPriority1Available, isPriority1Editable, mPtpV2Priority1Label, mPtpV2Priority1ValueLabel, mPtpV2Priority1Field);

    Integer priority2Value = retrievePriority2Value();
    boolean isPriority2Available = priority2Value != null;
    boolean isPriority2Editable = isAdhoc && isPriority2Available && ((mCurrentMode == ClockingMode.ST2110_30) ||
                                                                        (mCurrentMode == ClockingMode.AES67_MANUAL)) &&
                                                                        DeviceUtils.canSetV2Priorities(mDevice);
    updateFieldVisibility(isPriority2Available, isPriority2Editable, mPtpV2Priority2Label, mPtpV2Priority2ValueLabel, mPtpV2Priority2Field);

    // Interval fields are editable only in ST2110 mode
    Integer syncIntervalValue = retrieveSyncIntervalValue();
    boolean isSyncIntervalAvailable = syncIntervalValue != null;
    boolean isSyncIntervalEditable = isAdhoc && isSyncIntervalAvailable && (mCurrentMode == ClockingMode.ST2110_30) && DeviceUtils.canSetV2Intervals(mDevice);
    updateFieldVisibility(isSyncIntervalAvailable, isSyncIntervalEditable, mPtpV2SyncIntervalLabel, mPtpV2SyncIntervalValueLabel, mPtpV2SyncIntervalField);

    Integer announceIntervalValue = retrieveAnnounceIntervalValue();
    boolean isAnnounceIntervalAvailable = announceIntervalValue != null;
    boolean isAnnounceIntervalEditable = isAdhoc && isAnnounceIntervalAvailable && (mCurrentMode == ClockingMode.ST2110_30) && DeviceUtils.canSetV2Intervals(mDevice);
    updateFieldVisibility(isAnnounceIntervalAvailable, isAnnounceIntervalEditable, mPtpV2AnnounceIntervalLabel, mPtpV2AnnounceIntervalValueLabel, mPtpV2AnnounceIntervalField);

    // Multicast TTL is editable when the device supports setting the port TTL
    Integer multicastTtlValue = retrieveMulticastTtlValue();
    boolean isMulticastTtlAvailable = multicastTtlValue != null;
    // TTL editability does not depend on mode, only on ad hoc state and port TTL support.
    boolean isMulticastTtlEditable = isAdhoc && isMulticastTtlAvailable && DeviceUtils.canSetPortTtl(mDevice);
    updateFieldVisibility(isMulticastTtlAvailable, isMulticastTtlEditable, mPtpV2MulticastTtlLabel, mPtpV2MulticastTtlValueLabel, mPtpV2MulticastTtlField);
  }

  /**
   * Enables or disables all editable controls.
   * Useful when the user no longer has editing privileges.
   */
  private void setAllControlsEnabled(boolean enabled)
  {
    mPtpV1MulticastEnableRadioButton.setEnabled(enabled);
    mPtpV1MulticastDisableRadioButton.setEnabled(enabled);
    mPtpFollowerOnlyEnableRadioButton.setEnabled(enabled);
    mPtpFollowerOnlyDisableRadioButton.setEnabled(enabled);
    mPtpV2DscpComboBox.setEnabled(enabled);
    mPtpV2DomainNumberField.setEnabled(enabled);
    mPtpV2Priority1Field.setEnabled(enabled);
    mPtpV2Priority2Field.setEnabled(enabled);
    mPtpV2SyncIntervalField.setEnabled(enabled);
    mPtpV2AnnounceIntervalField.setEnabled(enabled);
    mPtpV2MulticastTtlField.setEnabled(enabled);
  }

  private boolean hasAnyCopyableFields()
  {
    return mPtpFollowerOnlyCheckbox.isVisible() ||
          mPtpV2DscpCheckbox.isVisible() ||
          mPtpV2DomainNumberCheckbox.isVisible() ||
          mPtpV2Priority1Checkbox.isVisible() ||
          mPtpV2Priority2Checkbox.isVisible() ||
          mPtpV2SyncIntervalCheckbox.isVisible() ||
          mPtpV2AnnounceIntervalCheckbox.isVisible() ||
          mPtpV2MulticastTtlCheckbox.isVisible();
  }

  /**
   * Shows or hides the copy checkboxes and button.
   */
  private void setCopyAvailable(boolean visible)
  {
    // Each copy checkbox follows its editor's visibility, so a value shown only read-only cannot
    // be copied. This makes the call order after updateFieldVisibility required.
    mPtpV1MulticastCheckbox.setVisible(visible && mPtpV1MulticastEnableRadioButton.isVisible());

    mPtpFollowerOnlyCheckbox.setVisible(visible && mPtpFollowerOnlyEnableRadioButton.isVisible());
    mPtpV2DscpCheckbox.setVisible(visible && mPtpV2DscpComboBox.isVisible());
    mPtpV2DomainNumberCheckbox.setVisible(visible && mPtpV2DomainNumberField.isVisible());

    mPtpV2Priority1Checkbox.setVisible(visible && mPtpV2Priority1Field.isVisible());
    mPtpV2Priority2Checkbox.setVisible(visible && mPtpV2Priority2Field.isVisible());
    mPtpV2SyncIntervalCheckbox.setVisible(visible && mPtpV2SyncIntervalField.isVisible());
    mPtpV2AnnounceIntervalCheckbox.setVisible(visible && mPtpV2AnnounceIntervalField.isVisible());
    mPtpV2MulticastTtlCheckbox.setVisible(visible && mPtpV2MulticastTtlField.isVisible());
    mSelectAllLabel.setVisible(visible && hasAnyCopyableFields());
    mSelectAllCheckbox.setVisible(visible && hasAnyCopyableFields());
    mCopyButton.setVisible(visible && hasAnyCopyableFields());
  }

  /**
   * Checks if any of the parameter fields are currently editable.
   * @return true if any editable fields are found, false otherwise
   */
  private boolean hasAnyEditableFields()
  {
    return (mPtpV1MulticastEnableRadioButton.isVisible() && mPtpV1MulticastEnableRadioButton.isEnabled()) ||
           (mPtpFollowerOnlyEnableRadioButton.isVisible() && mPtpFollowerOnlyEnableRadioButton.isEnabled()) ||
           (mPtpV2DscpComboBox.isVisible() && mPtpV2DscpComboBox.isEnabled()) ||
           (mPtpV2DomainNumberField.isVisible() && mPtpV2DomainNumberField.isEnabled()) ||
           (mPtpV2Priority1Field.isVisible() && mPtpV2Priority1Field.isEnabled()) ||
           (mPtpV2Priority2Field.isVisible() && mPtpV2Priority2Field.isEnabled()) ||
           (mPtpV2SyncIntervalField.isVisible() && mPtpV2SyncIntervalField.isEnabled()) ||
           (mPtpV2AnnounceIntervalField.isVisible() && mPtpV2AnnounceIntervalField.isEnabled()) ||
           (mPtpV2MulticastTtlField.isVisible() && mPtpV2MulticastTtlField.isEnabled());
  }

  /**
   * Checks the state of all visible checkboxes and returns true if any are checked
   * @return true if any checkboxes are checked, else false if no checkboxes are checked.
   */
  private boolean hasAnyCheckboxSelected()
  {
    // Hidden checkboxes are ignored even when still selected, so a selection left on a row that
    // has since been hidden does not enable Copy.
    return (mPtpFollowerOnlyCheckbox.isVisible() && mPtpFollowerOnlyCheckbox.isSelected()) ||
          (mPtpV2DscpCheckbox.isVisible() && mPtpV2DscpCheckbox.isSelected()) ||
          (mPtpV2DomainNumberCheckbox.isVisible() && mPtpV2DomainNumberCheckbox.isSelected()) ||
          (mPtpV2Priority1Checkbox.isVisible() && mPtpV2Priority1Checkbox.isSelected()) ||
          (mPtpV2Priority2Checkbox.isVisible() && mPtpV2Priority2Checkbox.isSelected()) ||
          (mPtpV2SyncIntervalCheckbox.isVisible() && mPtpV2SyncIntervalCheckbox.isSelected()) ||
          (mPtpV2AnnounceIntervalCheckbox.isVisible() && mPtpV2AnnounceIntervalCheckbox.isSelected()) ||
          (mPtpV2MulticastTtlCheckbox.isVisible() && mPtpV2MulticastTtlCheckbox.isSelected());
  }

  /**
   * Updates the copy action enabled state based on current checkbox selection.
   * Copy is available if: ST2110 mode, device selected, and at least one checkbox is checked.
   */
  private void updateCopyActionState()
  {
    // Copy is available if device selected and ST2110 mode
    boolean copyAvailable = DeviceUtils.isSt2110ModeEnabled(mDevice) && (mDevice != null) && mDevice.isAdhoc();
    // Copy needs both copy availability and at least one selected visible checkbox.
    boolean hasSelectedCheckboxes = hasAnyCheckboxSelected();

    // Enable copy action only if available and at least one checkbox is selected
    mCopyAction.setEnabled(copyAvailable && hasSelectedCheckboxes);
  }

  /**
   * Updates the select all checkbox to reflect whether all checkboxes are selected.
   */
  private void updateSelectAllCheckboxState()
  {
    int visibleCount = 0;
    int selectedCount = 0;

    if (mPtpFollowerOnlyCheckbox.isVisible())
    {
      visibleCount++;
      if (mPtpFollowerOnlyCheckbox.isSelected())
        selectedCount++;
    }
    if (mPtpV2DscpCheckbox.isVisible())
    {
      visibleCount++;
      if (mPtpV2DscpCheckbox.isSelected())
        selectedCount++;
    }
    if (mPtpV2DomainNumberCheckbox.isVisible())
    {
      visibleCount++;
      if (mPtpV2DomainNumberCheckbox.isSelected())
        selectedCount++;
    }
    if (mPtpV2Priority1Checkbox.isVisible())
    {
      visibleCount++;
      if (mPtpV2Priority1Checkbox.isSelected())
        selectedCount++;
    }
    if (mPtpV2Priority2Checkbox.isVisible())
    {
      visibleCount++;
      if (mPtpV2Priority2Checkbox.isSelected())
        selectedCount++;
    }
    if (mPtpV2SyncIntervalCheckbox.isVisible())
    {
      visibleCount++;
      if (mPtpV2SyncIntervalCheckbox.isSelected())
        selectedCount++;
    }
    if (mPtpV2AnnounceIntervalCheckbox.isVisible())
    {
      visibleCount++;
      if (mPtpV2AnnounceIntervalCheckbox.isSelected())
        selectedCount++;
    }
    if (mPtpV2MulticastTtlCheckbox.isVisible())
    {
      visibleCount++;
      if (mPtpV2MulticastTtlCheckbox.isSelected())
        selectedCount++;
    }

    // If no checkboxes are visible/selectable, leave unchecked
    if (visibleCount == 0)
    {
      mSelectAllCheckbox.setSelected(false);
    }
    // Set select all checked only if all sub-checkboxes are checked
    else if (selectedCount == visibleCount)
    {
      mSelectAllCheckbox.setSelected(true);
    }
    // Otherwise leave unchecked
    else
    {
      mSelectAllCheckbox.setSelected(false);
    }
  }

  /**
   * Returns true if programmatic change to pane input components is in progress
   * @return true if event listeners in pane should be suppressed (i.e. not running)
   */
  public boolean isSuppressingEvents()
  {
    return mSuppressEvents;
  }

  /**
   * Updates the enabled/disabled state of the apply and revert actions based on field changes and device state.
   */
  public void updateApplyRevertActionStates()
  {
    boolean hasChanges = hasFieldChanges();
    boolean canEdit = (mCurrentMode != ClockingMode.UNKNOWN) && !mIsLocked && (mDevice != null) && mDevice.isAdhoc();

    // Check if any validation errors exist
    boolean hasValidationErrors = !mIsValidDomainNumber || !mIsValidPriority1 || !mIsValidPriority2 ||
                                  !mIsValidSyncInterval || !mIsValidAnnounceInterval || !mIsValidMulticastTtl;

    mApplyAction.setEnabled(hasChanges && canEdit && !hasValidationErrors);
    // Revert does not depend on the validation flags, so an out-of-range edit can still be
    // discarded. Apply additionally needs every flag to be true.
    mRevertAction.setEnabled(hasChanges && canEdit);
  }

  /**
   * Checks if any of the editable fields have changed from their original values.
   * @return true if any field has been modified, false otherwise
   */
  private boolean hasFieldChanges()
  {
    if (mDevice == null)
      return false;

    // Check PTPv1 multicast
    if (mPtpV1MulticastEnableRadioButton.isVisible() && mPtpV1MulticastEnableRadioButton.isEnabled())
    {
      boolean currentSelection = mPtpV1MulticastEnableRadioButton.isSelected();
      if (currentSelection != mOriginalMulticastEnabled)
        return true;
    }

    // Check PTP follower only
    if (mPtpFollowerOnlyEnableRadioButton.isVisible() && mPtpFollowerOnlyEnableRadioButton.isEnabled())
    {
      boolean currentSelection = mPtpFollowerOnlyEnableRadioButton.isSelected();
      if (currentSelection != mOriginalPtpFollowerOnly)
        return true;
    }

    // Check DSCP combo
    if (mPtpV2DscpComboBox.isVisible() && mPtpV2DscpComboBox.isEnabled())
    {
      // The cast result is never null. Items were added at construction, and JComboBox selects the
      // first item added to an empty model.
      DscpOption currentSelection = (DscpOption)mPtpV2DscpComboBox.getSelectedItem();
      if (!Objects.equals(currentSelection.getValue(), mOriginalDscpValue))
        return true;
    }

    // Check Domain number field
    if (mPtpV2DomainNumberField.isVisible() && mPtpV2DomainNumberField.isEnabled())
    {
      Integer currentValue = (Integer)mPtpV2DomainNumberField.getValue();
      if (!Objects.equals(currentValue, mOriginalDomainNumberValue))
        return true;
    }

    // Check Priority 1 field
    if (mPtpV2Priority1Field.isVisible() && mPtpV2Priority1Field.isEnabled())
    {
      Integer currentValue = (Integer)mPtpV2Priority1Field.getValue();
      if (!Objects.equals(currentValue, mOriginalPriority1Value))
        return true;
    }

    // Check Priority 2 field
    if (mPtpV2Priority2Field.isVisible() && mPtpV2Priority2Field.isEnabled())
    {
      Integer currentValue = (Integer)mPtpV2Priority2Field.getValue();
      if (!Objects.equals(currentValue, mOriginalPriority2Value))
        return true;
    }

    // Check Sync Interval field
    if (mPtpV2SyncIntervalField.isVisible() && mPtpV2SyncIntervalField.isEnabled())
    {
      Integer currentValue = (Integer)mPtpV2SyncIntervalField.getValue();
      if (!Objects.equals(currentValue, mOriginalSyncIntervalValue))
        return true;
    }

    // Check Announce Interval field
    if (mPtpV2AnnounceIntervalField.isVisible() && mPtpV2AnnounceIntervalField.isEnabled())
    {
      Integer currentValue = (Integer)mPtpV2AnnounceIntervalField.getValue();
      if (!Objects.equals(currentValue, mOriginalAnnounceIntervalValue))
        return true;
    }

    // Check Multicast TTL field
    if (mPtpV2MulticastTtlField.isVisible() && mPtpV2MulticastTtlField.isEnabled())
    {
      Integer currentValue = (Integer)mPtpV2MulticastTtlField.getValue();
      if (!Objects.equals(currentValue, mOriginalMulticastTtlValue))
        return true;
    }

    return false;
  }

  /**
   * Collects clocking parameters from the UI, optionally overriding original value checks and selection checkboxes.
   * @param device the device to get current values from
   * @param copyMode if true, always collect values for selected copy checkboxes and disregard original value checks. If false, only collect values that have changed.
   * @return ClockingParams object with collected values, or null if no valid parameters found
   */
  private ClockingParams collectClockingParams(IDevice device, boolean copyMode)
  {
    if (device == null)
      return null;

    Integer dscp = null;

    String v1DomainName = null;
    Integer v2DomainNumber = null;
    Integer priority1 = null;
    Integer priority2 = null;
    Integer syncInterval = null;
    Integer announceInterval = null;
    Integer multicastTtl = null;

    Boolean v1Enabled = null;
    Boolean followerOnly = null;

    // V1 and V2 ports are handled differently
    List<PortConfig> portConfigs = null;
    boolean setV1DomainName = false;
    boolean hasV2PortSpecificParams = false;

    // PTPv1 multicast
    if (!copyMode && isVisibleAndEnabled(mPtpV1MulticastEnableRadioButton))
    {
      // PTPv1 multicast is sent only by Apply, never by Copy. A change here also forces the v1
      // domain name to be recomputed.
      boolean currentSelection = mPtpV1MulticastEnableRadioButton.isSelected();
      if (copyMode || (currentSelection != mOriginalMulticastEnabled))
      {
        v1Enabled = currentSelection;
        setV1DomainName = true;
      }
    }

    // Follower only
    if (copyMode ? (mPtpFollowerOnlyCheckbox.isVisible() && mPtpFollowerOnlyCheckbox.isSelected()) : isVisibleAndEnabled(mPtpFollowerOnlyEnableRadioButton))
    {
      boolean currentSelection = mPtpFollowerOnlyEnableRadioButton.isSelected();
      if (copyMode || (currentSelection != mOriginalPtpFollowerOnly))
      {
        followerOnly = currentSelection;
      }
    }

    // DSCP
    if (copyMode ? (mPtpV2DscpCheckbox.isVisible() && mPtpV2DscpCheckbox.isSelected()) : mPtpV2DscpComboBox.isVisible())
    {
      DscpOption selectedDscp = (DscpOption)mPtpV2DscpComboBox.getSelectedItem();
      Integer selectedDscpValue = selectedDscp != null ? selectedDscp.getValue() : null;
      if (copyMode || !Objects.equals(selectedDscpValue, mOriginalDscpValue))
      {
        dscp = selectedDscpValue;
      }
    }

    // Domain Number
    if (copyMode ? (mPtpV2DomainNumberCheckbox.isVisible() && mPtpV2DomainNumberCheckbox.isSelected()) : isVisibleAndEnabled(mPtpV2DomainNumberField))
    {
      Integer currentValue = (Integer)mPtpV2DomainNumberField.getValue();
      if (copyMode || !Objects.equals(currentValue, mOriginalDomainNumberValue))
      {
        v2DomainNumber = currentValue;
        // Changing the domain number also changes the derived v1 domain name, so both are sent
        // together.
        setV1DomainName = true;
      }
    }

    // Priority 1
    if (copyMode ? (mPtpV2Priority1Checkbox.isVisible() && mPtpV2Priority1Checkbox.isSelected()) : isVisibleAndEnabled(mPtpV2Priority1Field))
    {
      Integer currentValue = (Integer)mPtpV2Priority1Field.getValue();
      if (copyMode || !Objects.equals(currentValue, mOriginalPriority1Value))
      {
        priority1 = currentValue;
      }
    }

    // Priority 2
    if (copyMode ? (mPtpV2Priority2Checkbox.isVisible() && mPtpV2Priority2Checkbox.isSelected()) : isVisibleAndEnabled(mPtpV2Priority2Field))
    {
      Integer currentValue = (Integer)mPtpV2Priority2Field.getValue();
      if (copyMode || !Objects.equals(currentValue, mOriginalPriority2Value))
      {
        priority2 = currentValue;
      }
    }

    // Sync Interval
    if (copyMode ? (mPtpV2SyncIntervalCheckbox.isVisible() && mPtpV2SyncIntervalCheckbox.isSelected()) : isVisibleAndEnabled(mPtpV2SyncIntervalField))
    {
      Integer currentValue = (Integer)mPtpV2SyncIntervalField.getValue();
      if (copyMode || !Objects.equals(currentValue, mOriginalSyncIntervalValue))
      {
        syncInterval = currentValue;
        // Sync, announce and TTL are sent per port rather than as plain fields, so any one of them
        // triggers building the port configurations.
        hasV2PortSpecificParams = true;
      }
    }

    // Announce Interval
    if (copyMode ? (mPtpV2AnnounceIntervalCheckbox.isVisible() && mPtpV2AnnounceIntervalCheckbox.isSelected()) : isVisibleAndEnabled(mPtpV2AnnounceIntervalField))
    {
      Integer currentValue = (Integer)mPtpV2AnnounceIntervalField.getValue();
      if (copyMode || !Objects.equals(currentValue, mOriginalAnnounceIntervalValue))
      {
        announceInterval = currentValue;
        hasV2PortSpecificParams = true;
      }
    }

    // Multicast TTL
    if (copyMode ? (mPtpV2MulticastTtlCheckbox.isVisible() && mPtpV2MulticastTtlCheckbox.isSelected()) : isVisibleAndEnabled(mPtpV2MulticastTtlField))
    {
      Integer currentValue = (Integer)mPtpV2MulticastTtlField.getValue();
      if (copyMode || !Objects.equals(currentValue, mOriginalMulticastTtlValue))
      {
        multicastTtl = currentValue;
        hasV2PortSpecificParams = true;
      }
    }

    // PTP V1 domain name
    if (setV1DomainName)
    {
      // If we haven't set a new value then use the existing device value
      boolean ptpV1MulticastEnabled = (v1Enabled != null) ? v1Enabled : DeviceUtils.isPtpV1MulticastEnabled(device);
      // The PTPv1 domain name depends on both the multicast flag and the v2 domain number, so
      // whichever half was not changed is read from the given device. In copy mode that device is
      // the target, so each target's own multicast state is used, not the source's.
      Integer v2DomainNumber2 = (v2DomainNumber != null) ? v2DomainNumber : DeviceUtils.getPtpV2ClockDomain(device);
      v1DomainName = DeviceUtils.getUnmanagedV1DomainNameForConfig(ptpV1MulticastEnabled, v2DomainNumber2);
    }

    // Collect port-specific parameters for active PTPv2 interface, done via ClockingSupport
    if (hasV2PortSpecificParams)
    {
      portConfigs = new ArrayList<>();
      // Port configurations are built for the clock the device is actively using, with null for
      // any interval or TTL that is not being set.
      List<PortConfig> v2PortConfigs = ClockingSupport.createV2PortConfigs(DeviceUtils.getClock(device), //Configure on the domain being actively used
                                                                            syncInterval, announceInterval, multicastTtl);
      // An empty list discards the whole parameter set. DSCP, priorities, follower-only and domain
      // changes collected above are then not sent either. Apply does nothing, and copy skips that
      // target.
      if (v2PortConfigs.isEmpty())
        return null;

      portConfigs.addAll(v2PortConfigs);
    }

    return new ClockingParams(null,
                              null,
                              v1DomainName,
                              null,
                              null,
                              null,
                              null,
                              null,
                              dscp,
                              v2DomainNumber,
                              priority1,
                              priority2,
                              v1Enabled,
                              null,
                              followerOnly,
                              portConfigs);
  }

  private boolean isVisibleAndEnabled(JComponent component)
  {
    return component.isVisible() && component.isEnabled();
  }

  /**
   * Helper class for the dropdown select box objects to provide both a name
   * and value for the DSCP option.
   *
   */
  private static final class DscpOption
  {
    private String mName;
    private int mDscpInt;
    private Integer mValue;

    public DscpOption(String name, int dscpInt, Integer value)
    {
      mName = name;
      mDscpInt = dscpInt;
      mValue = value;
    }

    public Integer getValue()
    {
      return mValue;
    }

    @Override
    public String toString()
    {
      StringBuilder sb = new StringBuilder();
      sb.append(mName);
      // Shows the code point, not the TOS-byte value, so EF appears as "EF (46)" and CS7 as "CS7
      // (56)".
      if (mValue != null)
      {
        sb.append(" (");
        sb.append(mDscpInt);
        sb.append(")");
      }
      return sb.toString();
    }
  }

  /**
   * Apply Action
   */
  private final class ApplyAction extends AbstractAction
  {
    private static final long serialVersionUID = 1L;
    private ActionLocalisation mLocalAction = new ActionLocalisation("rtpClockingParams.apply.action", this);

    private ApplyAction()
    {
      mLocalisedElements.add(mLocalAction);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      if (mDevice == null)
        return;

      ClockingParams params = collectClockingParams(mDevice, false);
      // A null result means there was no device or the port configuration could not be built, so
      // nothing is sent and no analytics are recorded.
      if (params == null)
        return;

      ClockingSupport.configureClocking(mConmonController,
                                        mDevice.getName(),
                                        params);

      addClockParameterAnalytics("CLOCK_PARAMETERS_UPDATED", e, params);
      // After sending, fields are re-read from the device model and Apply and Revert are disabled.
      // Later device updates arrive through onDeviceChanged.
      syncToDevice();
    }
  }

  /**
   * Revert Action
   */
  private final class RevertAction extends AbstractAction
  {
    private static final long serialVersionUID = 1L;
    /**
     * Revert only reloads from the device; nothing is sent.
     */
    private ActionLocalisation mLocalAction = new ActionLocalisation("rtpClockingParams.cancel.action", this);

    private RevertAction()
    {
      mLocalisedElements.add(mLocalAction);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      syncToDevice();
    }
  }

  /**
   * Copy Action
   */
  private final class CopyAction extends AbstractAction
  {
    private static final long serialVersionUID = 1L;
    private ActionLocalisation mLocalAction = new ActionLocalisation("rtpClockingParams.copy.action", this);

    private CopyAction()
    {
      mLocalisedElements.add(mLocalAction);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      if (mDevice == null)
        return;

      // Build list of eligible devices
      List<CopyClockingParamsDialog.DeviceItem> eligibleDevices = new ArrayList<>();
      List<Boolean> enabledStates = new ArrayList<>();

      // Find all eligible devices
      int numDevices = (mDevices != null) ? mDevices.numDevices() : 0;
      // A null device collection counts as zero devices, which leads to the no-eligible-devices
      // message.
      for (int i = 0; i < numDevices; i++)
      {
        IDevice device = mDevices.deviceAtIndex(i);

        // Skip the source device
        if (device == null || device == mDevice)
          continue;

        // Must be unlocked
        if (DeviceUtils.isLocked(device))
          continue;

        // Must be ad hoc
        if (!device.isAdhoc())
          continue;

        // Must have manual clock mode enabled
        if (!DeviceUtils.isManualClockMode(device))
          continue;

        // Must have ST2110-30 mode enabled
        if (!DeviceUtils.isSt2110ModeEnabled(device))
          continue;

        // Check if device supports any of the selected clocking parameters
        boolean canSetAnyParameters = false;
        // canSetAnyParameters starts false, so a target supporting none of the selected parameters
        // is left out. canSetAllParameters starts true and drops to false on the first unsupported
        // parameter.
        boolean canSetAllParameters = true;

        if (mPtpFollowerOnlyCheckbox.isVisible() && mPtpFollowerOnlyCheckbox.isSelected())
        {
          boolean canSet = DeviceUtils.canSetFollowerOnly(device);
          canSetAnyParameters |= canSet;
          canSetAllParameters &= canSet;
        }

        // DSCP
        if (mPtpV2DscpCheckbox.isVisible() && mPtpV2DscpCheckbox.isSelected())
        {
          boolean canSet = DeviceUtils.canSetV2Dscp(device);
          canSetAnyParameters |= canSet;
          canSetAllParameters &= canSet;
        }

        // Domain Number
        if (mPtpV2DomainNumberCheckbox.isVisible() && mPtpV2DomainNumberCheckbox.isSelected())
        {
          boolean canSet = DeviceUtils.canSetV2DomainNumber(device);
          canSetAnyParameters |= canSet;
          canSetAllParameters &= canSet;
        }

        // Priority 1
        if (mPtpV2Priority1Checkbox.isVisible() && mPtpV2Priority1Checkbox.isSelected())
        {
          boolean canSet = DeviceUtils.canSetV2Priorities(device);
          canSetAnyParameters |= canSet;
          canSetAllParameters &= canSet;
        }

        // Priority 2
        if (mPtpV2Priority2Checkbox.isVisible() && mPtpV2Priority2Checkbox.isSelected())
        {
          boolean canSet = DeviceUtils.canSetV2Priorities(device);
          canSetAnyParameters |= canSet;
          canSetAllParameters &= canSet;
        }

        // Sync Interval
        if (mPtpV2SyncIntervalCheckbox.isVisible() && mPtpV2SyncIntervalCheckbox.isSelected())
        {
          boolean canSet = DeviceUtils.canSetV2Intervals(device);
          canSetAnyParameters |= canSet;
          canSetAllParameters &= canSet;
        }

        // Announce Interval
        if (mPtpV2AnnounceIntervalCheckbox.isVisible() && mPtpV2AnnounceIntervalCheckbox.isSelected())
        {
          boolean canSet = DeviceUtils.canSetV2Intervals(device);
          canSetAnyParameters |= canSet;
          canSetAllParameters &= canSet;
        }

        // Multicast TTL
        if (mPtpV2MulticastTtlCheckbox.isVisible() && mPtpV2MulticastTtlCheckbox.isSelected())
        {
          boolean canSet = DeviceUtils.canSetPortTtl(device);
          canSetAnyParameters |= canSet;
          canSetAllParameters &= canSet;
        }

        // Device must support at least one selected parameter
        if (canSetAnyParameters)
        {
          // The second argument is true when the target supports some but not all of the selected
          // parameters. enabledStates gets exactly one entry per item, so the two lists stay
          // index-aligned.
          eligibleDevices.add(new CopyClockingParamsDialog.DeviceItem(device.getName(), !canSetAllParameters));
          enabledStates.add(true);
        }
      }

      // Check if any eligible devices found
      if (eligibleDevices.isEmpty())
      {
        String title = ResourceBundleUtils.getString(mBundle, "rtpClockingParams.copy.noEligibleDevices.title");
        String message = ResourceBundleUtils.getString(mBundle, "rtpClockingParams.copy.noEligibleDevices.message");
        JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(ClockingParamsPane.this),
                                      message,
                                      title,
                                      JOptionPane.INFORMATION_MESSAGE);
        return;
      }

      // Show dialog
      CopyClockingParamsDialog dialog = new CopyClockingParamsDialog(SwingUtilities.getWindowAncestor(ClockingParamsPane.this), mDevice.getName());
      dialog.setTargetDevices(eligibleDevices, enabledStates);
      dialog.localise(mBundle);
      dialog.setVisible(true);

      // Apply settings to selected devices
      if (dialog.isApplyPressed())
      {
        List<String> selectedDeviceNames = dialog.getSelectedDevices();
        if (!selectedDeviceNames.isEmpty())
        {
          applyCopiedParameters(e, selectedDeviceNames);
        }
      }

      // Selections are read before dispose so the dialog state is still available.
      dialog.dispose();
    }

    /**
     * Applies clocking parameters from the source device to the selected target devices.
     * @param e the action event that triggered the copy
     * @param targetDeviceNames list of target device names to apply settings to
     */
    private void applyCopiedParameters(ActionEvent e, List<String> targetDeviceNames)
    {
      ClockingParams params = null;

      for (String deviceName : targetDeviceNames)
      {
        // Parameters are collected again for every target because the v1 domain name and the port
        // configurations depend on that target's state. The copied values themselves always come
        // from this pane's controls.
        IDevice device = mDevices.deviceWithName(deviceName);
        // A target that can no longer be found by name is skipped without affecting the others.
        if (device == null)
          continue;

        // Collect parameters from the current source device UI state using the copy method
        params = collectClockingParams(device, true);
        if (params == null)
          continue;

        // Queue command to patch clocking parameters for this target device
        ClockingSupport.configureClocking(mConmonController,
                                          deviceName,
                                          params);
      }

      // Track analytics once for the entire copy operation
      if (params != null)
      {
        // params holds the last non-null set collected in the loop, so only that target's values
        // are reported, and only once per copy. If every target yielded null, nothing is reported.
        addClockParameterAnalytics("CLOCK_PARAMETERS_COPIED", e, params);
      }
    }
  }

  /**
   * Adds an analytics action to record updates to clocking parameters (PTP parameters)
   * @param actionString The action string to record. Ex: "CLOCK_PARAMETERS_UPDATED" or "CLOCK_PARAMETERS_COPIED"
   * @param e The action event
   * @param params The parameters that were set by the user
   */
  private void addClockParameterAnalytics(String actionString, ActionEvent e, ClockingParams params)
  {
    // Analytics are recorded only when the application is a ControllerApplication; otherwise the
    // call does nothing.
    if (mApplication instanceof ControllerApplication)
    {
      // Create a new linked hash map with the relevant analytics data. 
      Map<String, JsonElement> map = new LinkedHashMap<>();
      // Every record carries the same keys in insertion order, and a parameter that was not set is
      // written as JSON null.
      map.put("ptpV1MulticastEnabled", params.v1Enabled != null ? JsonUtil.toJson(params.v1Enabled.booleanValue()) : JsonNull.VALUE);
      map.put("ptpFollowerOnly", params.followerOnly != null ? JsonUtil.toJson(params.followerOnly.booleanValue()) : JsonNull.VALUE);
      map.put("ptpV2Dscp", params.v2Dscp != null ? JsonUtil.toJson(params.v2Dscp.intValue()) : JsonNull.VALUE);
      map.put("ptpV2DomainNumber", params.v2DomainNumber != null ? JsonUtil.toJson(params.v2DomainNumber.intValue()) : JsonNull.VALUE);
      map.put("ptpV2Priority1", params.v2Priority1 != null ? JsonUtil.toJson(params.v2Priority1.intValue()) : JsonNull.VALUE);
      map.put("ptpV2Priority2", params.v2Priority2 != null ? JsonUtil.toJson(params.v2Priority2.intValue()) : JsonNull.VALUE);
      if (params.portConfigs != null && !params.portConfigs.isEmpty())
      {
        // Sync interval, announce interval and TTL are reported from the first port configuration
        // only.
        Integer syncInterval = params.portConfigs.get(0).getV2SyncInterval();
        map.put("ptpV2SyncInterval", syncInterval != null ? JsonUtil.toJson(syncInterval.intValue()) : JsonNull.VALUE);
        Integer announceInterval = params.portConfigs.get(0).getV2AnnounceInterval();
        map.put("ptpV2AnnounceInterval", announceInterval != null ? JsonUtil.toJson(announceInterval.intValue()) : JsonNull.VALUE);
        Integer ttl = params.portConfigs.get(0).getMulticastTTL();
        map.put("ptpMulticastTTL", ttl != null ? JsonUtil.toJson(ttl.intValue()) : JsonNull.VALUE);
      }
      else
      {
        map.put("ptpV2SyncInterval", JsonNull.VALUE);
        map.put("ptpV2AnnounceInterval", JsonNull.VALUE);
        map.put("ptpMulticastTTL", JsonNull.VALUE);
      }

      ControllerApplication app = (ControllerApplication)mApplication;

      // Report analytics
      app.getAnalyticsReporter().submitAction(actionString, e.getSource(), JsonUtil.toJson(map));
    }
  }

  /**
   * Device observer that refreshes the pane on relevant device updates.
   *
   */
  class DeviceObserver extends AbstractDeviceObserver
  {
    public DeviceObserver()
    {
      super(1);
    }

    @Override
    protected void onComponentUpdated(int feature, int component)
    {
      // Only updates to components 2 and 14 refresh the pane, while any feature model added or
      // removed always does.
      if ((component == 2) ||
         (component == 14))
      {
        onDeviceChanged();
      }
    }

    @Override
    protected void onFeatureModelAdded(int feature)
    {
      onDeviceChanged();
    }

    @Override
    protected void onFeatureModelRemoved(int feature)
    {
      onDeviceChanged();
    }
  }

  private JComponent createTitleComponent()
  {
    JPanel titlePanel = new JPanel();
    titlePanel.setOpaque(false);

    mTitleLabel = new JLabel();

    GroupLayout layout = new GroupLayout(titlePanel);
    titlePanel.setLayout(layout);

    layout.setHorizontalGroup(layout.createSequentialGroup()
        .addComponent(mTitleLabel)
        .addPreferredGap(ComponentPlacement.RELATED)
        .addComponent(mTitleInfoIcon));

    layout.setVerticalGroup(layout.createParallelGroup(Alignment.CENTER)
        .addComponent(mTitleLabel)
        .addComponent(mTitleInfoIcon));

    return titlePanel;
  }

  @Override
  public void localise(ResourceBundle bundle)
  {
    // The bundle is stored before anything else because updateMulticastField and
    // updatePtpFollowerOnlyField read mBundle for their value text.
    mBundle = bundle;

    for (ILocalisable localisable : mLocalisedElements)
    {
      localisable.localise(bundle);
    }

    mMulticastEnableLabel.setText(ResourceBundleUtils.getString(bundle, "rtpClockingParams.multicast.label.title"));
    mPtpV1MulticastEnableRadioButton.setText(ResourceBundleUtils.getString(bundle, "enabled"));
    mPtpV1MulticastDisableRadioButton.setText(ResourceBundleUtils.getString(bundle, "disabled"));

    mPtpFollowerOnlyLabel.setText(ResourceBundleUtils.getString(bundle, "rtpClockingParams.followerOnly.label.title"));
    mPtpFollowerOnlyEnableRadioButton.setText(ResourceBundleUtils.getString(bundle, "enabled"));
    mPtpFollowerOnlyDisableRadioButton.setText(ResourceBundleUtils.getString(bundle, "disabled"));

    mSelectAllLabel.setText(ResourceBundleUtils.getString(bundle, "preset.main.targetDevice.pane.action.selectAll.label.title"));
    mSelectAllCheckbox.setText("");
    mPtpV2DscpLabel.setText(ResourceBundleUtils.getString(bundle, "rtpClockingParams.dscp.label.title"));
    mPtpV2DomainNumberLabel.setText(ResourceBundleUtils.getString(bundle, "rtpClockingParams.domainNumber.label.title"));
    mPtpV2Priority1Label.setText(ResourceBundleUtils.getString(bundle, "rtpClockingParams.priority1.label.title"));
    mPtpV2Priority2Label.setText(ResourceBundleUtils.getString(bundle, "rtpClockingParams.priority2.label.title"));
    mPtpV2SyncIntervalLabel.setText(ResourceBundleUtils.getString(bundle, "rtpClockingParams.syncInterval.label.title"));
    mPtpV2AnnounceIntervalLabel.setText(ResourceBundleUtils.getString(bundle, "rtpClockingParams.announceInterval.label.title"));
    mPtpV2MulticastTtlLabel.setText(ResourceBundleUtils.getString(bundle, "rtpClockingParams.multicastTtl.label.title"));
    mTitleLabel.setText(ResourceBundleUtils.getString(bundle, "devicePtpClockingConfigPane.wrappedPane.PtpClockingParams"));

    // Set tooltip on the info icon
    String tooltip = ResourceBundleUtils.getString(bundle, "rtpClockingParams.advanced.tooltip");
    mTitleInfoIcon.setToolTipText(tooltip);

    // Update value labels directly since device may already be set
    if (mDevice != null)
    {
      // Only the two boolean rows are refreshed here, and only with a device set, because their
      // update methods read the device.
      updateMulticastField(true);
      updatePtpFollowerOnlyField(true);
    }
  }

  /**
   * Field validity listener implementation that updates the validation state
   * and label colors for the spinner fields.
   */
  private class FieldValidityListenerImpl implements FieldValidityListener
  {
    @Override
    public void onFieldValidityChanged(Object source, boolean isValid)
    {
      // The source is matched by identity against each spinner. The resulting flag shares storage
      // with the validate methods, and Apply and Revert are recomputed for any source.
      if (source == mPtpV2DomainNumberField)
      {
        mIsValidDomainNumber = isValid;
        updateSpinnerLabel(mPtpV2DomainNumberLabel, isValid);
      }
      else if (source == mPtpV2Priority1Field)
      {
        mIsValidPriority1 = isValid;
        updateSpinnerLabel(mPtpV2Priority1Label, isValid);
      }
      else if (source == mPtpV2Priority2Field)
      {
        mIsValidPriority2 = isValid;
        updateSpinnerLabel(mPtpV2Priority2Label, isValid);
      }
      else if (source == mPtpV2SyncIntervalField)
      {
        mIsValidSyncInterval = isValid;
        updateSpinnerLabel(mPtpV2SyncIntervalLabel, isValid);
      }
      else if (source == mPtpV2AnnounceIntervalField)
      {
        mIsValidAnnounceInterval = isValid;
        updateSpinnerLabel(mPtpV2AnnounceIntervalLabel, isValid);
      }
      else if (source == mPtpV2MulticastTtlField)
      {
        mIsValidMulticastTtl = isValid;
        updateSpinnerLabel(mPtpV2MulticastTtlLabel, isValid);
      }
      updateApplyRevertActionStates();
    }
  }

  /**
   * Set the ClockingParams panel's associated device collection.
   * @param devices an IDevices collection instance
   */
  public void setDevices(IDevices devices)
  {
    mDevices = devices;
  }
}
