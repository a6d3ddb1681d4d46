/*
 * Holds a single drift statistic for a device and updates it from incoming clocking messages. Both
 * handlers filter on a numeric type or opcode, cast to the matching message class, divide the
 * reported drift by 1000, and write it to stat 0 with the current wall-clock time. updateStat
 * notifies listeners only when the stat reports a change.
 */
package com.quavetor.conmon;

import com.quavetor.conmon.quavetor.ClockingStatus;
import com.quavetor.conmon.quavetor.IQuavetorMessage;
import com.quavetor.dante.AbstractFeatureStats;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.guppy.GuppyClockMonitoringMessage;
import com.quavetor.guppy.IGuppyMessage;
import com.quavetor.util.SubsecondsTimestamp;

public class DefaultConmonStats extends AbstractFeatureStats implements IConmonStats {
    /**
     * Slot 0 holds a LongStat; the array length and numStats both fix the count at one.
     */
    private IFeatureStats.IStat[] mStats = new IFeatureStats.IStat[1];

    public DefaultConmonStats(IDevice device) {
        super(device, 1);

        mStats[0]= new LongStat(STAT_NAMES[0], 0);
    }

    public int numStats() {
        return 1;
    }

    public IFeatureStats.IStat statAtIndex(int index) {
        // Any index other than 0 throws ArrayIndexOutOfBoundsException.
        return mStats[index];
    }

    public String getStatName(int index) {
        return STAT_NAMES[index];
    }

    public void updateStat(int index, long timestamp, SubsecondsTimestamp ssTimestamp,
            long value) {

        if (((LongStat)mStats[index]).update(timestamp, ssTimestamp, value)) {
            fireChanges("stat", index);
        }
    }

    public void updateStat(int index, long timestamp, SubsecondsTimestamp ssTimestamp,
            long values[]) {

        // This overload needs a LongArrayStat at the given index; slot 0 holds a LongStat, so
        // calling it for index 0 throws ClassCastException.
        if (((LongArrayStat)mStats[index]).update(timestamp, ssTimestamp, values)) {
            fireChanges("stat", index);
        }
    }

    public void handleQuavetorMessage(IQuavetorMessage msg) {
        int type = msg.getType();
        // Clocking status report
        if (type == 32) {
            ClockingStatus cs = (ClockingStatus)msg;
            // Integer division truncates toward zero: a drift of 2500 gives 2, and -1500 gives -1.
            updateStat(0, System.currentTimeMillis(), 
                new SubsecondsTimestamp(System.currentTimeMillis()), cs.getDrift() / 1000);
        }

    }

    public void handleGuppyMessage(IGuppyMessage message) {
        // Clock monitoring notification
        if (message.getOpcode() == 32769) {
            GuppyClockMonitoringMessage clockMessage = (GuppyClockMonitoringMessage)message;
            // Guppy clock monitoring notifications feed the same stat 0 in the same way, so
            // whichever message arrives last sets the value.
            updateStat(0, System.currentTimeMillis(),
                    new SubsecondsTimestamp(System.currentTimeMillis()), clockMessage.getDrift() / 1000);
        }
    }
}
