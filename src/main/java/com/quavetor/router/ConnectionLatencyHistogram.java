/*
 * Builds a latency histogram for one device connection, with bin edges in microseconds derived
 * from the connection's latency and the sample rate, and adds per-sub-bin bookkeeping to the
 * inherited histogram. The constructor turns the latency into a whole number of samples and picks
 * a bin count, either from a preset table or from a remainder search. It then passes the edges to
 * initialise, and the Config override sizes the peak and error timestamp arrays to the sub-bins
 * and assigns bin contexts. addValue records timestamps with each inherited addition,
 * setLatePackets keeps late-packet counts relative to a first reading, and clearValues resets all
 * of these together.
 */
package com.quavetor.router;

import com.quavetor.dante.DanteUtils;
import com.quavetor.dante.IDevice;
import com.quavetor.stats.DefaultHistogram;
import com.quavetor.stats.IDeviceLatencyHistograms;
import com.quavetor.stats.IHistogram;

import java.util.Arrays;

public class ConnectionLatencyHistogram extends DefaultHistogram
{
	private IDevice mDevice;
	private IDeviceLatencyHistograms.IConnectionId mConnectionId;
	/**
	 * Indexed by sub-bin; each entry holds the time of the latest addition that matched that
	 * sub-bin's maximum.
	 */
	private long[] mPeakTimestamps;
	private long[] mLastErrorTimestamps;
	/**
	 * Created on the first setLatePackets call, so latePacketsSupported is false until then; each
	 * entry is a reading minus mLatePacketsBase.
	 */
	private long[] mLatePackets;
	private long[] mLatePacketsBase;

	public static class PeakValueTimestamp
	{
		private int mSubBin;
		private long mPeakValue;
		private long mPeakTimestamp;
		public PeakValueTimestamp(int subBin, long value, long timestamp)
		{
			mSubBin = subBin;
			mPeakValue = value;
			mPeakTimestamp = timestamp;
		}
		public int getSubBin() { return mSubBin; }
		public long getPeakValue() { return mPeakValue; }
		public long getPeakTimestamp() { return mPeakTimestamp; }
	}

	/**
	 * Below 20 samples, each sample gets its own bin. Otherwise divisors 10 to 15 are tried, and
	 * the one leaving the smallest remainder is kept, with the lowest divisor winning ties.
	 * Example: 48 gives remainders 8, 4, 0, 9, 6, 3, so 12 bins.
	 */
	private static int numBins(int numSamples)
	{
		if (numSamples < 20) return numSamples;

		int MIN = 10;
		int MAX = 16;
		long[] remainders = new long[MAX - MIN];
		for (int divisor = MIN; divisor < MAX; divisor++)
		{
			long n = numSamples / divisor;
			long remainder = numSamples - (divisor * n);
			remainders[divisor - MIN] = remainder;
		}
		// Pick the divisor that leaves the smallest remainder
		int min = MIN;
		for (int divisor = MIN + 1; divisor < MAX; divisor++)
		{
			if (remainders[divisor - MIN] < remainders[min - MIN])
			{
				min = divisor;
			}
		}
		return min;
	}

	/**
	 * Preset bin counts; 0 means no preset, and the caller falls back to numBins(int). Latencies
	 * that are multiples of 250 us get 11 bins at multiples of 44100 and 12 at multiples of 48000,
	 * so 96000 also yields 12.
	 */
	private static int numBins(long sampleRate, long latencyUs)
	{
		if (latencyUs == 150)
		{
			switch ((int) sampleRate)
			{
				case 44100: return 6;
				case 48000: return 7;
				case 88200: return 13;
				case 96000: return 14;
				case 176400: return 13;
				case 192000: return 14;
				default: return 0;
			}
		}
		else if ((latencyUs % 250) == 0)
		{
			if ((sampleRate % 44100) == 0) return 11;
			if ((sampleRate % 48000) == 0) return 12;
		}
		return 0;
	}

	public ConnectionLatencyHistogram(IDevice device, IDeviceLatencyHistograms.IConnectionId connectionId, long sampleRate, int numNetworks)
	{
		mDevice = device;
		mConnectionId = connectionId;
		long latencyUs = connectionId.getLatencyUs();

		assert sampleRate != 0;
		// Example: 450 us at 48000 Hz is 21.6 samples, floored to 21. No preset applies, so
		// numBins(21) gives 10 bins of 2 samples with 1 sample left over.
		double sampleLengthUsDouble = (1000000.0 / (double) sampleRate);
		double numSamplesDouble = ((double) latencyUs / sampleLengthUsDouble);
		int latencySamples = (int)Math.floor(numSamplesDouble);

		int numBins = numBins(sampleRate, latencyUs);
		if (numBins == 0)
		{
			numBins = numBins(latencySamples);
		}

		int binSizeSamples = latencySamples / numBins;

		// Adjust the bottom bin to take any remainders
		int remainderSamples = latencySamples - (numBins * binSizeSamples);
		double binSizeUsDouble = (binSizeSamples * sampleLengthUsDouble);
		double remainderUsDouble = (remainderSamples * sampleLengthUsDouble);

		// Holds numBins + 1 edges. The first sits at the remainder time instead of 0, so leftover
		// samples shift every edge upward; in the 450 us case the edges start 20, 62, stepping by
		// about 41.67 us.
		long[] thresholds = new long[(numBins + 1)];
		for (int i = 0; i < thresholds.length; ++i)
		{
			thresholds[i] = (long) Math.floor(remainderUsDouble + (i * binSizeUsDouble));
		}

		String name = connectionId.getIdentity().toString() + " @ " + DanteUtils.getLatencyString(latencyUs);

		initialise(name, numNetworks, thresholds, true, true);
	}

	public IDevice getDevice() { return mDevice; }
	public IDeviceLatencyHistograms.IConnectionId getConnectionId() { return mConnectionId; }

	/** @returns the highest subbin value and the timestamp */
	public PeakValueTimestamp getPeakValueTimestamp()
	{
		int subBin = -1;
		long value = 0;
		long timestamp = 0;
		for (int s = 0; s < numSubBins(); s++)
		{
			long currentValue = getMaxSubBinValue(s);
			if (subBin < 0 || currentValue > value)
			{
				subBin = s;
				value = currentValue;
				timestamp = mPeakTimestamps[s];
			}
		}
		if (subBin < 0) return null;
		return new PeakValueTimestamp(subBin, value, timestamp);
	}
	/** @returns the timestamp at which the peak value of a specific sub-bin was recorded */
	public long getPeakTimestamp(int subBin)
	{
		return mPeakTimestamps[subBin];
	}
	/** @returns the timestamp of the last value added to an error bin in a specific sub-bin */
	public long getLastErrorTimestamp(int subBin)
	{
		return mLastErrorTimestamps[subBin];
	}

	public boolean latePacketsSupported() { return mLatePackets != null; }
	public long getLatePackets(int subBin)
	{
		long latePackets = 0;
		if (mLatePackets != null)
		{
			latePackets = mLatePackets[subBin];
		}
		return latePackets;
	}

	@Override
	public void initialise(Config config)
	{
		super.initialise(config);
		// Sized from the sub-bin count that super.initialise sets up, so it must come after that
		// call.
		mPeakTimestamps = new long[numSubBins()];
		mLastErrorTimestamps = new long[numSubBins()];
		for (int i = 0; i < numBoundedBins(); ++i)
		{
			IHistogram.IBin bin = boundedBinAtIndex(i);
			bin.setContext(1); // All bins are normal...
		}
		// Every bounded bin gets context 1 and both outlier bins get 3; with at least 10 bounded
		// bins, the top two are then overridden to 2.
		getLowOutliers().setContext(3);
		getHighOutliers().setContext(3);
		if (numBoundedBins() >= 10)
		{
			// Here we go... special case... hard coding bins!
			boundedBinAtIndex(numBoundedBins() - 2).setContext(2);
			boundedBinAtIndex(numBoundedBins() - 1).setContext(2);
		}
	}

	@Override
	public void terminate()
	{
		// After this the timestamp arrays are null, so clearValues needs a fresh initialise before
		// it is called again.
		super.terminate();
		mPeakTimestamps = null;
		mLastErrorTimestamps = null;
		mLatePackets = null;
		mLatePacketsBase = null;
	}

	@Override
	public void clearValues()
	{
		super.clearValues();
		Arrays.fill(mPeakTimestamps, 0);
		Arrays.fill(mLastErrorTimestamps, 0);
		if (latePacketsSupported())
		{
			Arrays.fill(mLatePackets, 0);
			// Dropping the baseline makes the next setLatePackets reading for each sub-bin its new
			// zero point.
			mLatePacketsBase = null;
		}
	}

	public void resetDurationCounter()
	{
		resetStartTime();
	}

	/* ================================
	 * = Addition and bin management. =
	 * ================================ */

	@Override
	public IHistogram.IBin addValue(long value, int subBin)
	{
		return addValue(value, subBin, System.currentTimeMillis());
	}
	public IHistogram.IBin addValue(long value, int subBin, long localTimestamp)
	{
		// A null bin means nothing was recorded, so neither timestamp changes.
		IHistogram.IBin bin = super.addValue(value, subBin);
		if (bin != null)
		{
			// Compared after the addition, so a value equal to the existing maximum also moves the
			// peak timestamp to this later time.
			if (value == getMaxSubBinValue(subBin))
			{
				mPeakTimestamps[subBin] = localTimestamp;
			}
			// Bin type 2 is the type whose latest time getLastErrorTimestamp reports.
			if (bin.getBinType() == 2)
			{
				mLastErrorTimestamps[subBin] = localTimestamp;
			}
		}
		return bin;
	}

	public void setLatePackets(long value, int subBin)
	{
		// The first value for each sub-bin after creation or clearValues becomes its baseline, so
		// that sub-bin starts at 0. Example: 40 then 45 gives 0 then 5.
		if (mLatePacketsBase == null)
		{
			mLatePacketsBase = new long[numSubBins()];
			// Long.MIN_VALUE marks a sub-bin with no baseline yet, so a reading of exactly
			// Long.MIN_VALUE would be treated as unset.
			Arrays.fill(mLatePacketsBase, Long.MIN_VALUE);
		}
		if (mLatePacketsBase[subBin] == Long.MIN_VALUE)
		{
			mLatePacketsBase[subBin] = value; // We don't add the LastPackets value for the first happening
		}
		if (mLatePackets == null)
		{
			mLatePackets = new long[numSubBins()];
		}
		// Overwrites rather than accumulates: each reading replaces the stored count with its
		// distance from the baseline.
		mLatePackets[subBin] = (value - mLatePacketsBase[subBin]);
	}

	/**
	 * Returns 0 for every index pair, so main's THRESHOLD column is always 0.
	 */
	public static long getWarningThreshold(int sampleRateIndex, int latencyIndex)
	{
		return 0;
	}

	/**
	 * Prints to standard error, for each listed rate and latency, the sample count, bin count, bin
	 * size and threshold, and appends the remainder only when it is nonzero. It uses numBins(int)
	 * alone, not the preset table, so its counts can differ from the constructor's. Example: 5000
	 * us at 44100 Hz is 220 samples, which prints 10 bins where the constructor presets 11.
	 */
	public static void main(String[] arg)
		throws Exception
	{
		long[] SAMPLERATES =  new long[]{      44100, 48000, 88200, 96000,176400,192000
		};
		long[] LATENCIES = new long[]{     150, 250, 500, 1000,2000, 4000, 5000, 6000,10000,
		};

		System.err.println("LATENCY\tRATE\tSAMPLES\tBINS\tSIZE\tTHRESHOLD\tREMAINDER");
		for (int r = 0; r < SAMPLERATES.length; r++)
		{
			for (int l = 0; l < LATENCIES.length; l++)
			{
				long sampleRate = SAMPLERATES[r];
				long latencyUs = LATENCIES[l];
				double sampleLengthUsDouble = (1000000.0 / (double) sampleRate);
				double numSamplesDouble = ((double) latencyUs / sampleLengthUsDouble);
				int latencySamples = (int)Math.floor(numSamplesDouble);

				int numBins = numBins(latencySamples);
				int binSizeSamples = latencySamples / numBins;
				int remainderSamples = latencySamples - (numBins * binSizeSamples);
				long threshold = getWarningThreshold(r, l);

				String str = latencyUs + "\t" + sampleRate + "\t" + latencySamples + "\t" + numBins + "\t" + binSizeSamples + "\t" + threshold;
				if (remainderSamples > 0)
				{
					str += "\t+ " + remainderSamples;
				}
				System.err.println(str);
			}
		}
	}

}
