/*
 * Describes observable statistics for one feature of a device. Callers read them by position
 * through numStats and statAtIndex. Each stat carries a name, a stat number, a local timestamp and
 * a device timestamp. Subtypes hold one long value or an array of ints or longs.
 */
package com.quavetor.dante;

import com.quavetor.util.IObservable;
import com.quavetor.util.SubsecondsTimestamp;

public interface IFeatureStats extends IObservable, IDanteConstants {
    /**
     * Type string for stat updates, whose stat number getStat returns.
     */
    public static final String UPDATE_STAT = "stat";

    public interface IUpdate {
        public String getType();
        public int    getStat();
    }

    public interface IStat {
        public String getName();
        public int    getStat();

        public long getLocalTimestamp();
        public SubsecondsTimestamp getDeviceTimestamp();
    }

    public interface ILongStat extends IStat {
        public long getValue();
    }

    public interface IIntArrayStat extends IStat {
        public int   numValues();
        public int[] getValues();
    }

    public interface ILongArrayStat extends IStat {
        public int    numValues();
        public long[] getValues();
    }

    public IDevice getDevice();
    public int     getFeature();

    public int    numStats();
    public IStat  statAtIndex(int index);
    /**
     * Takes a stat number like the one getStat returns, not a position as statAtIndex does.
     */
    public String getStatName(int stat);
}
