/*
 * Warns that a transmitting device has stale audio connections and, once the user agrees, clears
 * them in repeated rounds. checkStaleConnections looks for stale connections and opens the dialog
 * only if some exist. Pressing Ok starts cleanupConnections, which sends the clear requests. When
 * all of them finish, onAllRequestsComplete returns to the Swing thread and starts a 6000 ms
 * timer. timerFired then re-queries and starts another round, up to MAX_CLEANUPS rounds.
 * mConnections, mDeviceFlowIds and mCleanupCount carry the state from one round to the next.
 */
package com.quavetor.gui.controller;

import com.quavetor.dante.IDevices;
import com.quavetor.gui.util.OptionsDialog;
import com.quavetor.gui.util.ScreenUtils;
import com.quavetor.router.IMediaId;
import com.quavetor.router.IRouterController;
import com.quavetor.router.StaleAudioConnections;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.timer.ISchedulableTimers;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Options dialog used to retrieve stale audio connections for a transmitting device and then remove them.
 *
 */
public class StaleAudioConnectionsDialog extends OptionsDialog implements ISchedulableTimerHandler
{
    /**
     * onAllRequestsComplete compares mCleanupCount against this limit after a round completes.
     * With 3, the dialog closes once the third batch of requests finishes, without a further
     * re-query.
     */
    public static final int MAX_CLEANUPS = 3;

    public static final boolean SHOW_AFFECTED_DEVICES = true;

    private static final long serialVersionUID = 1L;

    /**
     * Kept so that timerFired can re-run findStaleConnections on the same object, which had its
     * devices set in checkStaleConnections.
     */
    private StaleAudioConnections mSAC;

    /**
     * Replaced on each timer re-query; its transmitting device name keys every later query.
     */
    private StaleAudioConnections.Connections mConnections;

    /**
     * Derived from mConnections and passed to clearStaleRxDeviceFlowIds; it is recomputed after
     * each re-query.
     */
    private Map<String, List<IMediaId>> mDeviceFlowIds;

    private IRouterController mRouterController;

    private ISchedulableTimers mSchedulableTimers;

    /**
     * Holds the pending re-query timer; if createRelativeTimer returns null, the dialog closes
     * instead of waiting.
     */
    private ISchedulableTimer mTimer;

    /**
     * Counts the cleanup rounds started. It is also zero only until the first Ok press, which lets
     * actionPerformed start cleanup just once.
     */
    private int mCleanupCount;

    /**
     * Result that checkStaleConnections reads after setVisible returns. It stays false unless Ok
     * was pressed, so closing the window counts as not continuing.
     */
    private boolean mContinue;

    private JLabel mDescription;

    private JProgressBar mProgressBar;

    private JLabel mLabelAffectedDevices;

    /**
     * Checks for stale audio connects for a given transmitting device name; if any exist, displays a
     * dialog asking whether to continue.
     *
     * @param parent The parent frame
     * @param devices The monitored devices
     * @param deviceName The transmitting device name to check
     * @param routerController The router controller
     * @param timers The schedulable timers
     * @return true if there are no stale audio connections for the given transmitting device name, or if the
     *         user chose to continue
     */
    public static boolean checkStaleConnections(JFrame parent, IDevices devices, String deviceName,
                                                IRouterController routerController, ISchedulableTimers timers)
    {
        StaleAudioConnections sac = new StaleAudioConnections();
        sac.setDevices(devices);
        StaleAudioConnections.Connections connections = sac.findStaleConnections(deviceName);
        // With nothing stale, the caller may proceed at once and no dialog is shown.
        if (connections == null || connections.getStaleConnections().size() == 0)
            return true;

        StaleAudioConnectionsDialog dialog = new StaleAudioConnectionsDialog(parent,
                sac, connections, routerController, timers);
        dialog.setVisible(true);
        // Read only after setVisible returns, so it reflects the Ok or Cancel choice made in the
        // dialog.
        return dialog.mContinue;
    }

    /**
     * Class constructor.
     * @param parent
     * @param sac
     * @param connections
     * @param routerController
     * @param timers
     */
    public StaleAudioConnectionsDialog(JFrame parent, StaleAudioConnections sac,
                                       StaleAudioConnections.Connections connections, IRouterController routerController, ISchedulableTimers timers)
    {
        super(parent);
        mSAC = sac;
        mRouterController = routerController;
        mSchedulableTimers = timers;
        mCleanupCount = 0;
        mConnections = connections;
        // Computed up front so the first Ok press can send the clear requests immediately.
        mDeviceFlowIds = StaleAudioConnections.getStaleRxDeviceFlowIds(mConnections);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setResizable(false);
        layoutComponents();
        pack();
        ScreenUtils.centerOnParent(this, parent);
    }

    /**
     * Lays out components on the dialog contents.
     */
    private void layoutComponents()
    {
        StringBuilder sb = new StringBuilder();

        String[] affectedReceivers = mConnections.getAffectedReceivers();

        OptionsDialog.ButtonInfo[] buttons = new OptionsDialog.ButtonInfo[] {
                new OptionsDialog.ButtonInfo("Ok", null),
                new OptionsDialog.ButtonInfo("Cancel", null) };
        init(true, "Warning", buttons);

        JPanel contents = new JPanel();
        GroupLayout layout = new GroupLayout(contents);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        contents.setLayout(layout);

        mDescription = new JLabel();
        sb.append("<HTML>The device <b>" + mConnections.getTxDeviceName()
                + "</b> has residual unused connections which will be closed before locking.<br/>");

        // The bar starts hidden but is placed in both layout groups now, so showing it later only
        // needs a pack.
        mProgressBar = new JProgressBar();
        mProgressBar.setVisible(false);

        GroupLayout.ParallelGroup horizontal = layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(mDescription)
                .addComponent(mProgressBar);

        GroupLayout.SequentialGroup vertical = layout.createSequentialGroup()
                .addComponent(mDescription)
                .addComponent(mProgressBar);

        // With several receivers, each name goes on its own line in a separate label, indented by
        // five non-breaking spaces and separated by br tags. For example, receivers A and B give
        // A, a br tag, then B. A single receiver is named inline in the description instead.
        if (affectedReceivers.length > 1)
        {
            mLabelAffectedDevices = new JLabel();
            StringBuilder affectedRecSb = new StringBuilder();
            affectedRecSb.append("<HTML><b>");
            for (int i = 0; i < affectedReceivers.length; i++)
            {
                String receiver = affectedReceivers[i];
                affectedRecSb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
                affectedRecSb.append(receiver);
                if (i < (affectedReceivers.length - 1))
                    affectedRecSb.append("<br/>");
            }
            affectedRecSb.append("</b></HTML>");

            horizontal.addComponent(mLabelAffectedDevices);
            vertical.addComponent(mLabelAffectedDevices);

            mLabelAffectedDevices.setText(affectedRecSb.toString());

            sb.append("This may cause a brief interruption to audio from this device to the following devices:</HTML>");
        }
        else
        {
            sb.append("This may cause a brief interruption to audio from this device to <b>" + affectedReceivers[0] + "</HTML>");
        }

        mDescription.setText(sb.toString());

        layout.setHorizontalGroup(horizontal);
        layout.setVerticalGroup(vertical);
        getContentPane().add(contents, BorderLayout.CENTER);
    }

    /**
     * Handles button actions; cancels or initiates cleanup.
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // The superclass records the pressed button, which getAction then returns.
        super.actionPerformed(ae);

        if (getAction() == "Cancel")
        {
            mContinue = false;
            setVisible(false);
            return;
        }

        // Later rounds are started by timerFired, not by this button, so Ok is acted on only while
        // no round has run.
        if (getAction() == "Ok" && mCleanupCount == 0)
        {
            setTitle("Preparing Device");
            mDescription.setVisible(false);
            if (mLabelAffectedDevices != null)
                mLabelAffectedDevices.setVisible(false);
            mProgressBar.setIndeterminate(true);
            mProgressBar.setVisible(true);
            // Both buttons are disabled so that neither a second round nor a cancel can start
            // while requests are in flight. pack then resizes the dialog for the swapped
            // components.
            setButtonEnabled("Ok", false);
            setButtonEnabled("Cancel", false);
            pack();
            ScreenUtils.centerOnParent(this, (JFrame) super.getParent());
            mContinue = true;
            cleanupConnections();
        }
    }

    /**
     * Initiates cleanup of stale audio connections.
     */
    private void cleanupConnections()
    {
        System.err.println(getClass().getName() + ".cleanupConnections (" + mCleanupCount + "/" + MAX_CLEANUPS + ")");
        // Incremented before sending, so the first round logs 0/3 and leaves the count at 1.
        mCleanupCount++;
        CompletableFuture<Void>[] requests = StaleAudioConnections.clearStaleRxDeviceFlowIds(mDeviceFlowIds, mRouterController);
        // No requests means nothing is left to clear, so the dialog closes.
        if (requests == null || requests.length == 0)
        {
            setVisible(false);
            return;
        }
        // allOf completes whether the requests succeed or fail, and the result and error are
        // ignored. invokeLater moves the follow-up onto the Swing event thread, because the
        // futures may complete on other threads.
        CompletableFuture<Void> allOf = CompletableFuture.allOf(requests);
        allOf.whenComplete((v, e) ->
                SwingUtilities.invokeLater(() -> onAllRequestsComplete()));
    }

    /**
     * Called when all cleanup connection requests have been completed; starts timer which will re-query
     * the devices for stale audio connections.
     */
    private void onAllRequestsComplete()
    {
        System.err.println(getClass().getName() + ".onAllRequestsComplete()");
        // Stops after the last allowed round, even if stale connections may remain.
        if (mCleanupCount >= MAX_CLEANUPS)
        {
            setVisible(false);
            return;
        }

        // Waits 6000 ms before re-querying, with this dialog as the handler that receives
        // timerFired.
        mTimer = mSchedulableTimers.createRelativeTimer(this, 6000L, "StaleAudioConnections");
        if (mTimer == null)
            setVisible(false);
    }

    /*
     * (non-Javadoc)
     * @see com.quavetor.timer.ISchedulableTimerHandler#timerFired(com.quavetor.timer.ISchedulableTimer)
     */
    @Override
    public void timerFired(ISchedulableTimer timer)
    {
        // Re-queries by the same transmitting device name; a null result or an empty list ends
        // cleanup.
        mConnections = mSAC.findStaleConnections(mConnections.getTxDeviceName());
        if (mConnections == null || mConnections.getStaleConnections().size() == 0)
        {
            setVisible(false);
            return;
        }
        mDeviceFlowIds = StaleAudioConnections.getStaleRxDeviceFlowIds(mConnections);
        // Stale connections with no receiver flow ids to clear would only repeat the same empty
        // round, so the dialog closes instead.
        if (mDeviceFlowIds.size() == 0)
        {
            setVisible(false);
            return;
        }
        cleanupConnections();
    }
}
