/*
 * Keeps four statistics for a router device and updates them from incoming guppy messages,
 * notifying listeners when a value changes. Slots 0 and 1 hold LongArrayStat values and slots 2
 * and 3 hold IntArrayStat values, so callers must use the matching updateStat overload.
 * handleGuppyMessage chooses slots by opcode: 32770 fills slot 2 from the transmit values and slot
 * 3 from the receive values, 32771 fills slot 0 and 32772 fills slot 1.
 */
package com.quavetor.router;

import com.quavetor.dante.AbstractFeatureStats;
import com.quavetor.dante.IDevice;
import com.quavetor.dante.IFeatureStats;
import com.quavetor.guppy.GuppyRxFlowMonitoringMessage;
import com.quavetor.guppy.GuppySignalPresenceMonitoringMessage;
import com.quavetor.guppy.IGuppyMessage;
import com.quavetor.util.SubsecondsTimestamp;

public class DefaultRouterStats extends AbstractFeatureStats implements IRouterStats {
	
	/**
	 * The array index is the stat number used by STAT_NAMES, numStats and every method below.
	 */
	private IFeatureStats.IStat[] mStats = new IFeatureStats.IStat[4];
	
	
	public DefaultRouterStats(IDevice device) {
		super(device, 0);
		
		// For example, s=1 gives a LongArrayStat with the flag true, s=0 gives one with the flag
		// false, and s=2 or s=3 gives an IntArrayStat.
		for (int s = 0; s < 4; s++) {
			if (s == 2 || s == 3) {
				mStats[s] = new IntArrayStat(STAT_NAMES[s], s);
			}
			else {
				if (s == 1) {
					mStats[s] = new LongArrayStat(STAT_NAMES[s], s, true);
				}
				else {
					mStats[s] = new LongArrayStat(STAT_NAMES[s], s, false);
				}
			}
		}
	}
	
	@Override
	public int numStats() {
		return 4;
	}

	@Override
	public IFeatureStats.IStat statAtIndex(int stat) {
		// There is no range check, so an index outside 0..3 throws ArrayIndexOutOfBoundsException.
		return mStats[stat];
	}

	@Override
	public String getStatName(int stat) {
		return STAT_NAMES[stat];
	}

	/**
	 * Because of the cast, only stats 0 and 1 can be reset; passing 2 or 3 throws
	 * ClassCastException.
	 */
	@Override
	public void resetRelativeStat(int stat) {
		((LongArrayStat)mStats[stat]).resetRelativeValues();
	}

	/**
	 * Only stats 2 or 3 work here, and a change event is fired only when the update reports a
	 * change.
	 */
	public void updateStat(int stat, long localTimestamp, SubsecondsTimestamp deviceTimestamp, int[] ints) {
		if (((IntArrayStat)mStats[stat]).update(localTimestamp, deviceTimestamp, ints)) {
			fireChanges("stat", stat);
		}
	}
	
	/**
	 * Only stats 0 or 1 work here, and a change event is fired only when the update reports a
	 * change.
	 */
	public void updateStat(int stat, long localTimestamp, SubsecondsTimestamp deviceTimestamp, long[] longs) {
		if (((LongArrayStat)mStats[stat]).update(localTimestamp, deviceTimestamp, longs)) {
			fireChanges("stat", stat);
		}
	}

	@Override
	public void handleGuppyMessage(IGuppyMessage message) {
		// update stats from guppy message
		if (message.getOpcode() == 32770) {
			GuppySignalPresenceMonitoringMessage signalPresence = (GuppySignalPresenceMonitoringMessage)message;
			// A message that does not start at index 0 is dropped whole, so no stat is updated
			// from it.
			if (signalPresence.getFirstTxIndex() != 0 || signalPresence.getFirstRxIndex() != 0) {
				// assume that all stats are in one message
				return;
			}
			
			// The clock is read separately for the local and the device timestamp, so the two can
			// differ slightly.
			updateStat(2, System.currentTimeMillis(), 
					new SubsecondsTimestamp(System.currentTimeMillis()), signalPresence.getTxValues());
			updateStat(3, System.currentTimeMillis(), 
					new SubsecondsTimestamp(System.currentTimeMillis()), signalPresence.getRxValues());
		}
		else if (message.getOpcode() == 32771) {
			GuppyRxFlowMonitoringMessage rxflow = (GuppyRxFlowMonitoringMessage)message;
			if (rxflow.getFirstIndex() != 0) {
				// assume that all stats are in one message
				return;
			}
			
			updateStat(0, System.currentTimeMillis(), 
					new SubsecondsTimestamp(System.currentTimeMillis()), rxflow.getValues());
		}
		else if (message.getOpcode() == 32772) {
			// The same message class as opcode 32771 is used here, but its values go to stat 1
			// instead of 0.
			GuppyRxFlowMonitoringMessage rxflow = (GuppyRxFlowMonitoringMessage)message;
			if (rxflow.getFirstIndex() != 0) {
				// assume that all stats are in one message
				return;
			}
			
			updateStat(1, System.currentTimeMillis(), 
					new SubsecondsTimestamp(System.currentTimeMillis()), rxflow.getValues());
		}
	}
}
