/*
 * Shows an OK/Cancel dialog with two check boxes, for keeping the network configuration and for
 * rebooting, and turns the user's choice into a bit mask. The constructor stores which options are
 * enabled, then init builds the check boxes from BUTTONS. When OK is pressed, actionPerformed
 * fills mActionFlags through setActionCommands before hiding the dialog, and callers then read the
 * mask with getActionCommands.
 */
package com.quavetor.gui.conmon;

import com.quavetor.gui.themes.ThemedImage;
import com.quavetor.gui.util.ImageLibrary;
import com.quavetor.gui.util.LabelDialog;
import com.quavetor.gui.util.OptionsDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class ClearConfigDialog extends LabelDialog
{
  private static final long serialVersionUID = 1L;
  private JCheckBox mCheckBoxes[];
  String mTitle = "Clear Configuration";
  /**
   * Each index is a position in BUTTONS and mCheckBoxes, and each mask bit is 1 shifted by its
   * index, so keep network is 1, reboot is 2 and clear all is 4.
   */
  public static final int ACTION_KEEP_NETWORK_INDEX = 0;
  public static final int ACTION_REBOOT_INDEX = ACTION_KEEP_NETWORK_INDEX + 1;
  public static final int ACTION_CLEAR_ALL_INDEX = ACTION_REBOOT_INDEX + 1;
  public static final int ACTION_KEEP_NETWORK = 1 << ACTION_KEEP_NETWORK_INDEX;
  public static final int ACTION_REBOOT = 1 << ACTION_REBOOT_INDEX;
  public static final int ACTION_CLEAR_ALL = 1 << ACTION_CLEAR_ALL_INDEX;

  private static final String ACTION_NAME_KEEP_IP = "Keep Network Configuration";
  private static final String ACTION_NAME_REBOOT = "Reboot";

  /**
   * The order of this array sets each check box's index and so its bit in the mask.
   */
  private static OptionsDialog.ButtonInfo[] BUTTONS = { new OptionsDialog.ButtonInfo(
      ACTION_NAME_KEEP_IP, null), new OptionsDialog.ButtonInfo(
      ACTION_NAME_REBOOT, null) };

  /**
   * Reset to 0 in init and filled only on OK, so a Cancel leaves it 0.
   */
  private int mActionFlags;
  private boolean mEnableReboot;
  private boolean mEnableKeepIPSettings;
  private boolean mEnableClearAll;

  public ClearConfigDialog(JFrame frame, boolean enableReboot,
      boolean enableKeepIPSettings, boolean enableClearAll, ThemedImage okIcon, ThemedImage cancelIcon)
  {
    super(frame);

    mEnableReboot = enableReboot;
    mEnableKeepIPSettings = enableKeepIPSettings;
    mEnableClearAll = enableClearAll;
    init(okIcon, cancelIcon);
    center(frame);
  }

  protected void init(ThemedImage okIcon, ThemedImage cancelIcon)
  {
    mFocusedButtonText = "Ok";
    mActionFlags = 0;
    super.initOkCancel(mTitle, null, null, okIcon, cancelIcon);

    mCheckBoxes = new JCheckBox[BUTTONS.length];

    JPanel panel = new JPanel(new GridLayout(2, 1));

    for (int i = 0; i < BUTTONS.length; ++i) {
      mCheckBoxes[i] = new JCheckBox();
      mCheckBoxes[i].addActionListener(this);
      if (BUTTONS[i].mText != null) {
        mCheckBoxes[i].setText(BUTTONS[i].mText);
      }

      if (BUTTONS[i].mIcon != null) {
        mCheckBoxes[i].setIcon(ImageLibrary.getSafeThemedIcon(BUTTONS[i].mIcon));
      }

      panel.add(mCheckBoxes[i]);
    }

    mCheckBoxes[ACTION_REBOOT_INDEX].setEnabled(mEnableReboot);
    // The keep-network box can be changed only when all three options are enabled; otherwise it
    // stays as preset.
    mCheckBoxes[ACTION_KEEP_NETWORK_INDEX]
        .setEnabled((mEnableKeepIPSettings && mEnableReboot && mEnableClearAll));
    // The box is preselected even while it is disabled, so a disabled but checked box still sets
    // bit 1 on OK.
    if (mEnableKeepIPSettings) {
      mCheckBoxes[ACTION_KEEP_NETWORK_INDEX].setSelected(true);
    }

    getContentPane().add(panel, BorderLayout.CENTER);

    setMinimumSize(new Dimension(200, 100));
    pack();
  }

  private void setActionCommands()
  {
    for (int i = 0; i < BUTTONS.length; ++i) {
      if (mCheckBoxes[i].isSelected()) {
        // If both boxes are checked, the mask is 1 | 2 = 3.
        mActionFlags |= (1 << i);
      } else if (i == 0 && mEnableClearAll) {
        mActionFlags |= ACTION_CLEAR_ALL;
      }

    }
  }

  public int getActionCommands()
  {
    return mActionFlags;
  }

  public void actionPerformed(ActionEvent e)
  {
    // The check boxes report to this listener too, but only the Ok and Cancel commands close the
    // dialog.
    if (e.getActionCommand() == "Ok" || e.getActionCommand() == "Cancel") {
      if (e.getActionCommand() == "Ok") {
        // The mask is built before the parent handles the event and the dialog is hidden.
        setActionCommands();
      }
      super.actionPerformed(e);
      setVisible(false);
    }
  }
}
