/*
 * Builds a panel of controls that deliberately stall the Swing event thread and open modal
 * dialogs, so the application's behaviour under such stalls can be watched. The constructor wires
 * every listener and lays out three rows. The sleep and dialog actions both go through runOnEDT,
 * which either runs the task at once inside the click event or queues it with invokeLater,
 * depending on the checkbox. Recurring sleeps share one Swing Timer in mRecurringTimer, which
 * startRecurringSleeps creates and stopRecurringSleeps clears, and the button label follows that
 * state.
 */
package com.quavetor.gui.debug;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Debug pane for testing threading/EDT blocking.
 * Allows artificial EDT blocking via sleep, optionally recurring, and showing
 * modal dialogs with or without a parent window.
 */
public class ThreadingDebugPane extends JPanel {

  private static final long serialVersionUID = 1L;

  // Threading row controls
  private final JCheckBox mUseInvokeLaterCheckbox;
  private final JSpinner mSleepSpinner;
  private final JButton mStartStopButton;
  private final JCheckBox mRecurringCheckbox;
  private final JSpinner mFrequencySpinner;

  // Dialog row controls
  private final JRadioButton mParentedDialogButton;
  private final JRadioButton mUnparentedDialogButton;
  private final JButton mShowDialogButton;

  /**
   * Null whenever no recurring run is active; a new Timer is built on each start, so a frequency
   * changed while running takes effect only after Stop and Start.
   */
  private Timer mRecurringTimer;

  public ThreadingDebugPane() {
    setBorder(BorderFactory.createTitledBorder("Threading Debug"));

    // -- Threading row --
    mUseInvokeLaterCheckbox = new JCheckBox("Run via invokeLater", false);
    // Seconds to block, from 0 to 60 with default 5; 0 still goes through the sleep path but
    // pauses for no time.
    mSleepSpinner = new JSpinner(new SpinnerNumberModel(5, 0, 60, 1));
    mStartStopButton = new JButton("Start");

    mRecurringCheckbox = new JCheckBox("Recurring");
    // Timer period in milliseconds, from 100 to 10000 in steps of 100, and enabled only while
    // Recurring is checked.
    mFrequencySpinner = new JSpinner(new SpinnerNumberModel(100, 100, 10000, 100));
    mFrequencySpinner.setEnabled(false);

    mRecurringCheckbox.addActionListener(e -> mFrequencySpinner.setEnabled(mRecurringCheckbox.isSelected()));

    mStartStopButton.addActionListener(e -> {
      // The Recurring checkbox is read at click time, so if it is cleared while a timer runs, a
      // click performs a single sleep and the timer keeps firing.
      if (mRecurringCheckbox.isSelected()) {
        if (mRecurringTimer != null && mRecurringTimer.isRunning()) {
          stopRecurringSleeps();
        } else {
          startRecurringSleeps();
        }
      } else {
        runOnEDT(this::performSleep);
      }
    });

    // -- Dialog row --
    mParentedDialogButton = new JRadioButton("With Parent", true);
    mUnparentedDialogButton = new JRadioButton("No Parent");
    ButtonGroup parentGroup = new ButtonGroup();
    parentGroup.add(mParentedDialogButton);
    parentGroup.add(mUnparentedDialogButton);

    mShowDialogButton = new JButton("Show Modal Dialog");
    mShowDialogButton.addActionListener(e -> runOnEDT(() -> {
      // When the pane is not yet inside a window, getWindowAncestor yields null and the dialog is
      // unowned just as with No Parent; a null location target centres it on the screen.
      Window parent = mParentedDialogButton.isSelected() ? SwingUtilities.getWindowAncestor(this) : null;

      JDialog dialog = new JDialog(parent, "Modal Dialog", Dialog.ModalityType.APPLICATION_MODAL);
      dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      dialog.setSize(300, 150);
      dialog.setLocationRelativeTo(parent);
      dialog.add(new JLabel("This is a modal dialog", SwingConstants.CENTER), BorderLayout.CENTER);
      // For a modal dialog, setVisible blocks this call until the dialog closes while Swing keeps
      // dispatching events in a nested loop; DISPOSE_ON_CLOSE releases it afterwards.
      dialog.setVisible(true);
    }));

    // -- Layout with GroupLayout --
    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    layout.setAutoCreateGaps(true);
    layout.setAutoCreateContainerGaps(true);

    JLabel sleepLabel = new JLabel("Sleep on EDT (seconds):");
    JLabel freqLabel = new JLabel("Frequency (ms):");

    layout.setHorizontalGroup(
        layout.createParallelGroup()
            .addComponent(mUseInvokeLaterCheckbox)
            .addGroup(layout.createSequentialGroup()
                .addComponent(sleepLabel)
                .addComponent(mSleepSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE)
                .addComponent(mStartStopButton))
            .addGroup(layout.createSequentialGroup()
                .addComponent(mRecurringCheckbox)
                .addComponent(freqLabel)
                .addComponent(mFrequencySpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createSequentialGroup()
                .addComponent(mParentedDialogButton)
                .addComponent(mUnparentedDialogButton)
                .addComponent(mShowDialogButton)));

    layout.setVerticalGroup(
        layout.createSequentialGroup()
            .addComponent(mUseInvokeLaterCheckbox)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(sleepLabel)
                .addComponent(mSleepSpinner)
                .addComponent(mStartStopButton))
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(mRecurringCheckbox)
                .addComponent(freqLabel)
                .addComponent(mFrequencySpinner))
            .addGap(20)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(mParentedDialogButton)
                .addComponent(mUnparentedDialogButton)
                .addComponent(mShowDialogButton)));
  }

  /**
   * Listeners already run on the event thread, so both branches execute there: unchecked, the task
   * runs inside the current event; checked, it is queued and runs after the events already
   * pending.
   */
  private void runOnEDT(Runnable task) {
    if (mUseInvokeLaterCheckbox.isSelected()) {
      SwingUtilities.invokeLater(task);
    } else {
      task.run();
    }
  }

  private void performSleep() {
    int seconds = (Integer) mSleepSpinner.getValue();
    // For example, the default 5 becomes 5000 ms, and the largest value 60 gives 60000, well
    // within int range.
    int millis = seconds * 1000;
    System.out.println("Sleeping on EDT for " + millis + " ms");
    try {
      // Reached only from event-thread listeners, so for the whole duration no repainting or input
      // handling takes place.
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Restores the interrupt flag that sleep cleared, so later code can still see the
      // interruption.
      Thread.currentThread().interrupt();
    }
    System.out.println("Woke up");
  }

  private void startRecurringSleeps() {
    int frequency = (Integer) mFrequencySpinner.getValue();
    mRecurringTimer = new Timer(frequency, e -> runOnEDT(this::performSleep));
    // A zero initial delay starts the first sleep at once rather than after one period; because
    // ticks are dispatched on the event thread that each sleep blocks, sleeps never overlap.
    mRecurringTimer.setInitialDelay(0);
    mRecurringTimer.start();
    mStartStopButton.setText("Stop");
  }

  private void stopRecurringSleeps() {
    if (mRecurringTimer != null) {
      mRecurringTimer.stop();
      // Dropping the reference makes the running check in the button handler false, so the next
      // click starts a fresh timer.
      mRecurringTimer = null;
    }
    mStartStopButton.setText("Start");
  }
}
