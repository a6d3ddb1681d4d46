/*
 * Shows the statistics of one connection latency histogram as a stack of name and value label
 * pairs: latency setting, per-sub-bin peak, per-sub-bin average, late packet counts and elapsed
 * duration. The pane registers itself as an observer of the histogram given to setHistogram, so
 * each change notification reruns update, which rebuilds every label from scratch. Name labels are
 * looked up in the bundle set by localise. Value labels are drawn bold and are blanked while no
 * histogram is set.
 */
package com.quavetor.gui.router;

import com.quavetor.dante.DanteUtils;
import com.quavetor.gui.i18n.ILocalisable;
import com.quavetor.gui.util.SwingUtils;
import com.quavetor.router.ConnectionLatencyHistogram;
import com.quavetor.stats.IDeviceLatencyHistograms;
import com.quavetor.util.IObservable;
import com.quavetor.util.IObserver;
import com.quavetor.util.ResourceBundleUtils;
import com.quavetor.util.TimeUtils;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ConnectionLatencyHistogramInfoPane extends JComponent
        implements IObserver, ILocalisable {

    private static final long serialVersionUID = 1L;

    /**
     * Row indexes into both mLabels and FIELD_NAMES, so the constants and the name array must stay
     * in the same order.
     */
    private static final int FIELD_SETTING = 0;
    private static final int FIELD_PEAK = 1;
    private static final int FIELD_AVERAGE = 2;
    private static final int FIELD_LATE = 3;
    private static final int FIELD_DURATION = 4;

    /**
     * Lower-cased to build resource keys; e.g. Late gives
     * device.main.connecionLatencyHistogram.pane.late.label.
     */
    private static final String[] FIELD_NAMES = {
        "Setting", "Peak", "Average", "Late", "Duration"
    };

    private ConnectionLatencyHistogram mHistogram;

    /**
     * Indexed by field, then column: column 0 holds the name label and column 1 the bold value
     * label.
     */
    private JLabel[][] mLabels;

    private ResourceBundle mBundle;

    public ConnectionLatencyHistogramInfoPane() {
        this.setLayout(new GridBagLayout());

        mLabels = new JLabel[FIELD_NAMES.length][2];

        for (int i = 0; i < FIELD_NAMES.length; i++) {
            mLabels[i][0] = new JLabel();
            mLabels[i][0].setHorizontalTextPosition(SwingConstants.LEFT);
            mLabels[i][1] = new JLabel();
            mLabels[i][1].setHorizontalTextPosition(SwingConstants.LEFT);
            // The value font is derived from the name label's font, so only the weight differs.
            mLabels[i][1].setFont(mLabels[i][0].getFont().deriveFont(Font.BOLD));
        }

        // Setting
        SwingUtils.add(this, mLabels[FIELD_SETTING][0], 0, 0, 1, 1, 1, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE);
        SwingUtils.add(this, mLabels[FIELD_SETTING][1], 0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0));

        // Peak
        SwingUtils.add(this, mLabels[FIELD_PEAK][0], 0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE);
        SwingUtils.add(this, mLabels[FIELD_PEAK][1], 0, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0));

        // Average
        SwingUtils.add(this, mLabels[FIELD_AVERAGE][0], 0, 4, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE);
        SwingUtils.add(this, mLabels[FIELD_AVERAGE][1], 0, 5, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0));

        // Late Packets
        SwingUtils.add(this, mLabels[FIELD_LATE][0], 0, 6, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE);
        SwingUtils.add(this, mLabels[FIELD_LATE][1], 0, 7, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE);

        // Duration
        SwingUtils.add(this, mLabels[FIELD_DURATION][0], 0, 8, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE);
        SwingUtils.add(this, mLabels[FIELD_DURATION][1], 0, 9, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE);

        // Fills the name labels and empties the values before any histogram or bundle exists.
        update(null, null);
    }

    // -------------------------------------------------------------------
    // Public method

    /**
     * Sets the histogram.
     * 
     * @param histogram
     *            the new histogram
     */
    public void setHistogram(ConnectionLatencyHistogram histogram) {
        // The old histogram is detached first so it stops driving this pane; the display is then
        // redrawn for the new histogram.
        if (mHistogram != null) {
            mHistogram.removeObserver(this);
        }

        mHistogram = histogram;

        if (mHistogram != null) {
            mHistogram.addObserver(this);
        }

        update(null, null);
    }

    @Override
    public void update(IObservable o, Object arg) {

        // Name labels are refreshed on every call, so a new bundle from localise reaches them as
        // well.
        for (int i = 0; i < FIELD_NAMES.length; i++) {
            mLabels[i][0].setText(ResourceBundleUtils.getString(mBundle,
                    "device.main.connecionLatencyHistogram.pane." + FIELD_NAMES[i].toLowerCase() + ".label") + ": ");
        }

        if (mHistogram == null) {

            for (int i = 0; i < FIELD_NAMES.length; i++) {
                mLabels[i][1].setText("");
                mLabels[i][1].setToolTipText(null);
            }

            return;
        }

        IDeviceLatencyHistograms.IConnectionId connectionId = mHistogram.getConnectionId();

        // With no connection id the setting value is left empty.
        if (connectionId != null) {
            mLabels[FIELD_SETTING][1].setText(DanteUtils.getLatencyString(connectionId.getLatencyUs()));
        } else {
            mLabels[FIELD_SETTING][1].setText("");
        }

        // Max value(s)
        String text = "";

        // One entry per sub-bin, joined by " / "; a sub-bin whose maximum is Long.MIN_VALUE leaves
        // its slot empty, so two sub-bins where only the first has a maximum give the first
        // latency followed by " / ".
        for (int bin = 0; bin < mHistogram.numSubBins(); bin++) {

            if (bin > 0) {
                text += " / ";
            }

            long maxValue = mHistogram.getMaxSubBinValue(bin);

            if (maxValue > Long.MIN_VALUE) {
                text += DanteUtils.getLatencyString(maxValue);
            } else {
                text = text + "";
            }
        }
        mLabels[FIELD_PEAK][1].setText(text);
        
        long peakTime = mHistogram.getMaxValueTime();
        
        // The tooltip is only set when a peak time is recorded; a zero time clears it.
        if (peakTime != 0L) {
            // The tooltip shows the histogram's overall maximum rather than a single sub-bin's.
            String latency = DanteUtils.getLatencyString(mHistogram.getMaxValue());
            mLabels[FIELD_PEAK][1].setToolTipText("Peak Latency " + latency + " @ " + TimeUtils.getTimeString(peakTime));
        } else {
            mLabels[FIELD_PEAK][1].setToolTipText(null);
        }

        // Average value(s)
        text = "";

        // Averages are shown only for sub-bins holding at least one value, and the cast to long
        // drops the fractional part before formatting.
        for (int bin = 0; bin < mHistogram.numSubBins(); bin++) {

            if (bin > 0) {
                text += " / ";
            }

            if (mHistogram.numSubBinValues(bin) > 0) {
                long averageValue = (long) mHistogram.getAverageSubBinValue(bin);
                text += DanteUtils.getLatencyString(averageValue);
            } else {
                text = text + "";
            }
        }
        mLabels[FIELD_AVERAGE][1].setText(text);

        // Late packets value(s)
        text = "";

        boolean supported = mHistogram.latePacketsSupported();

        // Late counts are joined the same way; when they are not supported, the fixed, unlocalised
        // text Unsupported replaces them.
        if (supported) {
            for (int bin = 0; bin < mHistogram.numSubBins(); bin++) {

                if (bin > 0) {
                    text += " / ";
                }

                text += mHistogram.getLatePackets(bin);
            }
            mLabels[FIELD_LATE][1].setText(text);
        } else {
            mLabels[FIELD_LATE][1].setText("Unsupported");
        }

        long startTime = mHistogram.getStartTime();
        // The duration is measured from the histogram's start time.
        mLabels[FIELD_DURATION][1].setText(TimeUtils.getDurationString(startTime));
    }

    @Override
    public void localise(ResourceBundle bundle) {

        // The bundle is stored even when null, but the labels are redrawn only for a non-null
        // bundle.
        mBundle = bundle;

        if (mBundle != null) {
            update(null, null);
        }
    }

}
