package com.quavetor.gui.controller;

import com.quavetor.dante.DanteUtils;
import com.quavetor.dante.IDanteDomainHandler;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.StatusBarElement;
import com.quavetor.router.model.ITxFlow;
import com.quavetor.timer.ISchedulableTimer;
import com.quavetor.timer.ISchedulableTimerHandler;
import com.quavetor.timer.ISchedulableTimers;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObservableList;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;

import java.util.ResourceBundle;

/**
 * Multicast Bandwidth status bar label object.
 */
public class MulticastBandwidthLabel extends StatusBarElement implements ISchedulableTimerHandler, ILocalisable {
    /** Bit unit */
    private static final String UNIT_KBPS = " Kbps";
    private static final String UNIT_MBPS = " Mbps";
    private static final String UNIT_BPS = " bps";

    private static final long serialVersionUID = 1L;

    /**
     * Update timer
     */
    public static final long DELAY_MS = 1000;

    /**
     * Timers
     */
    private ISchedulableTimers mTimers;

    /**
     * Timer used for delayed updates
     */
    private ISchedulableTimer mTimer;

    /**
     * Bandwidth in bits per second.
     */
    private long mFlowBandwidthBitsPerSecond;

    /**
     * Describes whether changes have occurred since we started timer.
     */
    private boolean mChangesSinceTimerStarted;

    /**
     * Domain Handler
     */
    private IDanteDomainHandler mDomainHandler;

    /**
     * Router model flow list for bandwidth usage.
     */
    private IObservableList<ITxFlow> mTxFlows;

    /**
     * The resource bundle for localization
     */
    private ResourceBundle mBundle;

    /**
     * Size of a MB in bytes
     */
    private static final int BYTES_PER_MB = ((int) 1E6);

    /**
     * Size of a KB in bytes
     */
    private static final int BYTES_PER_KB = ((int) 1E3);

    /**
     * Domain handler observer.
     */
    private IObserver mDomainHandlerObserver = (observable, arg) -> {
        // arg must be an Integer bit mask; anything else throws ClassCastException.
        int changes = (Integer) arg;
        // Bit 2 signals a change of the active domain
        if ((changes & 2) != 0) {
            // Mode changed.
            setTimer();
        }
    };

    /**
     * Observer watching the transmit flow list in the router model.
     */
    private IObserver mTxFlowObserver = new IObserver() {
        // The total is rebuilt from the whole list on every change, so removed flows drop out.
        public void update(IObservable observable, Object arg) {
            // In a managed domain the last total is kept, but updateLabel does not show it.
            if (mDomainHandler.getActiveUuid().isManagedDomain()) {
                // Nothing to see here for managed mode.
                return;
            }

            mFlowBandwidthBitsPerSecond = 0;
            for (ITxFlow flow : mTxFlows) {
                // Add all multicast flows.
                if (flow.isMulticast()) {
                    mFlowBandwidthBitsPerSecond += (long) DanteUtils.flowBandwidthBitsPerSecond(flow);
                }
            }
            // Debounced like the domain change; the label reads "updating" until changes stop for
            // DELAY_MS.
            setTimer();
        }
    };

    /**
     * Creates a new Multicast Bandwidth Label.
     * 
     * @param timers
     *            The timer pool
     * @param handler
     *            The domain handler
     */
    public MulticastBandwidthLabel(ISchedulableTimers timers, IDanteDomainHandler handler) {
        // Timer storage
        mTimers = timers;

        mFlowBandwidthBitsPerSecond = 0;

        mDomainHandler = handler;
        mDomainHandler.addObserver(mDomainHandlerObserver);

        updateLabel();

        reset();
    }

    /**
     * Sets the transmit flow list to use for sampling bandwidth data.
     * 
     * @param txFlows
     *            The list of flows to watch.
     */
    void setTxFlowList(IObservableList<ITxFlow> txFlows) {
        // First check that we're not setting the same list.
        if (mTxFlows == txFlows) {
            // Returning here avoids registering the same observer twice.
            return;
        }

        if (mTxFlows != null) {
            // We're replacing another list.
            mTxFlows.removeObserver(mTxFlowObserver);
            // The old list's flows no longer count.
            mFlowBandwidthBitsPerSecond = 0;
        }

        // Set the txFlows and attach the observer
        mTxFlows = txFlows;
        if (mTxFlows != null) {
            // The total stays 0 until the new list sends its first notification.
            mTxFlows.addObserver(mTxFlowObserver);
        }

        reset();
    }

    /**
     * Updates the label based whether a timer is running or not
     */
    private void updateLabel() {
        StringBuffer html = new StringBuffer();
        // nobr keeps the status text on one line.
        html.append("<HTML><nobr>");

        // In a managed domain the label is an empty HTML string.
        if (!mDomainHandler.getActiveUuid().isManagedDomain()) {
            html.append(ResourceBundleUtils.getString(mBundle, "controllerFrame.statusBar.multicastBandwidth.label"));

            if (mTimer == null) {
                String unit = UNIT_BPS;
                long value = mFlowBandwidthBitsPerSecond;

                // Thresholds are decimal (1,000,000 and 1,000), and integer division truncates.
                // For example, 2,304,000 gives "2 Mbps", 48,000 gives "48 Kbps" and 500 gives "500
                // bps".
                if (mFlowBandwidthBitsPerSecond >= BYTES_PER_MB) {
                    unit = UNIT_MBPS;
                    value = mFlowBandwidthBitsPerSecond / BYTES_PER_MB;
                } else if (mFlowBandwidthBitsPerSecond >= BYTES_PER_KB) {
                    unit = UNIT_KBPS;
                    value = mFlowBandwidthBitsPerSecond / BYTES_PER_KB;
                }
                html.append("&nbsp;&nbsp;" + value);
                html.append(unit);

            } else {
                html.append(ResourceBundleUtils.getString(mBundle,
                        "controllerFrame.statusBar.multicastBandwidth.updating"));
            }
        }

        html.append("</nobr></HTML>");

        setText(html.toString());
    }

    /**
     * Start timer, if not started, otherwise set flag to start timer later.
     */
    private void setTimer() {
        // Same debounce as the grandmaster label: extra changes during the wait only extend it by
        // one more DELAY_MS.
        if (mTimer != null) {
            // The timer exists. Let the timer know we have changes pending if
            // it should be started.
            mChangesSinceTimerStarted = true;
        } else {
            // The timer doesn't exist. Make one and set it.
            mTimer = mTimers.createRelativeTimer(this, DELAY_MS, "MC Label Update timer");
            updateLabel();
        }
    }

    @Override
    public void timerFired(ISchedulableTimer timer) {
        // Timer has fired.
        mTimer = null;

        if (mChangesSinceTimerStarted) {
            // There are pending changes. Start the timer again and wait for all
            // changes to process.
            mChangesSinceTimerStarted = false;
            setTimer();
        } else {
            // There are no pending changes. Update the label.
            updateLabel();
        }
    }

    /**
     * Cancel any pending timer and update the label.
     */
    private void reset() {
        if (mTimer != null) {
            // The timer exists but we need to cancel it.
            mTimer.cancel();
            mChangesSinceTimerStarted = false;
            mTimer = null;
        }
        updateLabel();
    }

    @Override
    public void localise(ResourceBundle bundle) {
        // A redraw is skipped when the bundle has not changed.
        if (mBundle != bundle) {
            mBundle = bundle;
            updateLabel();
        }
    }
}
