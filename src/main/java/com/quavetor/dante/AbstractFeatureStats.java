/*
 * Holds the latest statistics for one feature of a device: inner stat classes keep a long,
 * int-array or long-array reading together with the device timestamp and the local time of the
 * last change. Each update method compares the incoming timestamp and value with what is stored,
 * keeps any difference, and returns true only when something changed, stamping the local time only
 * in that case. Long-array stats can instead report values relative to a per-element minimum
 * baseline. fireChanges fills a single reused Update object and passes it to the observers.
 */
package com.quavetor.dante;

import com.quavetor.util.DefaultObservable;
import com.quavetor.util.SubsecondsTimestamp;

import java.util.Arrays;

/**
 * Base class for feature statistics.
 *
 */
abstract public class AbstractFeatureStats extends DefaultObservable
implements IFeatureStats
{
	/**
	 * Stat that holds a long value.
	 */
	public class LongStat extends Stat implements ILongStat
	{
		protected long mValue;
		
		public LongStat( String name, int stat)
		{
			super( name, stat);
		}
		
		public long getValue()
		{
			return mValue;
		}
		
		/**
		 * Returns true when either the device timestamp or the value differs from what is stored,
		 * so mLocalTimestamp records when data last changed rather than when update was last
		 * called.
		 */
		public boolean update( long localTimestamp, SubsecondsTimestamp deviceTimestamp, long value)
		{
			boolean changes = false;
			
			// check whether value has changed
			
			if (!safeEquals( mDeviceTimestamp, deviceTimestamp))
			{
				mDeviceTimestamp = deviceTimestamp;
				changes = true;
			}
			
			if (mValue != value)
			{
				mValue = value;
				changes = true;
			}
			
			if (changes)
			{
				mLocalTimestamp = localTimestamp;
			}
			
			return changes;
		}
	}
	
	/**
	 * Stat that holds an array of int values.
	 */
	public class IntArrayStat extends Stat implements IIntArrayStat
	{
		/**
		 * Holds the caller's array itself, not a copy; null means no values, and numValues then
		 * reports 0.
		 */
		protected int[] mValues;
	
		public IntArrayStat( String name, int stat)
		{
			super( name, stat);
		}
		

		public int numValues()
		{
			return (mValues != null) ? mValues.length : 0;
		}
		
		public int[] getValues()
		{
			return mValues;
		}
		
		public boolean update( long localTimestamp, SubsecondsTimestamp timestamp, int[] values)
		{
			boolean changes = false;
			
			// check whether values have changed
			
			if (!safeEquals( mDeviceTimestamp, timestamp))
			{
				mDeviceTimestamp = timestamp;
				changes = true;
			}
			
			// Both null means no change. Exactly one null counts as a change. Otherwise
			// Arrays.equals compares contents, so a new array with equal elements is not a change.
			if ((values != null) || (mValues != null))
			{
				if ((values == null) || (mValues == null))
				{
					mValues = values;
					changes = true;
				}
				else if (!Arrays.equals( mValues, values))
				{
					mValues = values;
					changes = true;
				}
			}
			
			if (changes)
			{
				mLocalTimestamp = localTimestamp;
			}
			
			return changes;
		}
	}
	
	/**
	 * Stat that holds an array of long values.
	 */
	public class LongArrayStat extends Stat implements ILongArrayStat
	{
		protected long[] mValues;
		/**
		 * When set, getValues and numValues report mAdjustedValues (raw minus baseline) instead of
		 * the raw mValues.
		 */
		protected boolean mUseRelativeValues;
		
		protected long[] mBaselineValues;
		protected long[] mAdjustedValues;
		

		public LongArrayStat( String name, int stat, boolean useRelativeValues)
		{
			super( name, stat);
			
			mUseRelativeValues = useRelativeValues;
		}
		

		public int numValues()
		{
			if ( mUseRelativeValues)
			{
				return (mAdjustedValues != null) ? mAdjustedValues.length : 0;
			}
			else
			{
				return (mValues != null) ? mValues.length : 0;
			}
		}
		
		
		public long[] getValues()
		{
			if ( mUseRelativeValues)
			{
				return mAdjustedValues;
			}
			else
			{
				return mValues;
			}
		}
		
		
		/**
		 * Returns false and does nothing when relative mode is off. Otherwise the current raw
		 * values become the baseline and every adjusted value becomes 0, or both arrays are
		 * cleared when there are no raw values; timestamps are left untouched.
		 */
		public boolean resetRelativeValues()
		{
			if (!mUseRelativeValues)
			{
				return false;
			}
			
			if (mValues != null)
			{
				// allocate baseline
				if ((mBaselineValues == null) || (mBaselineValues.length != mValues.length))
				{
					mBaselineValues = new long[ mValues.length];						
				}
				
				// allocate adjusted
				if ((mAdjustedValues == null) || (mAdjustedValues.length != mValues.length))
				{
					mAdjustedValues = new long[ mValues.length];						
				}
				
				// set the baseline values
				mAdjustedValues = new long[ mValues.length];
				System.arraycopy( mValues, 0, mBaselineValues, 0, mBaselineValues.length);
				
				// reset to 0
				Arrays.fill( mAdjustedValues, 0);
			}
			else
			{
				mBaselineValues = null;
				mAdjustedValues = null;
			}
			
			return true;
		}
		
		
		public boolean update( long localTimestamp, SubsecondsTimestamp timestamp, long[] values)
		{
			boolean changes = false;
			
			// check whether values have changed
			
			if (!safeEquals( mDeviceTimestamp, timestamp))
			{
				mDeviceTimestamp = timestamp;
				changes = true;
			}
			
			if ((values != null) || (mValues != null))
			{
				if ((values == null) || (mValues == null))
				{
					mValues = values;
					changes = true;
				}
				else if (!Arrays.equals( mValues, values))
				{
					mValues = values;
					changes = true;
				}
			}

			// Runs even when nothing has changed so far, because baselines may still need clearing
			// or allocating; it returns its argument unless it finds a change, so it can turn
			// false into true but never true into false.
			if (mUseRelativeValues)
			{
				changes = updateRelativeValues( changes);
			}

			
			if (changes)
			{
				mLocalTimestamp = localTimestamp;
			}
			
			return changes;
		}
		
		
		/**
		 * Keeps the baseline at the lowest raw value seen per element and recomputes adjusted
		 * values on any change. Example: first values {10, 5} copy to baseline {10, 5}, giving
		 * adjusted {0, 0}; next values {12, 3} lower the baseline to {10, 3}, giving adjusted {2,
		 * 0}.
		 */
		private boolean updateRelativeValues( boolean changes)
		{		
			// if active values is null, clear the no-longer relevant
			// baseline and adjusted values
			
			if (mValues == null)
			{
				if ((mBaselineValues != null) || (mAdjustedValues != null))
				{
					mBaselineValues = null;
					mAdjustedValues = null;
					changes = true;
				}
			}
			else
			{
				// check whether the baseline values need to be recreated
					
				if ((mBaselineValues == null) || (mAdjustedValues == null)
						|| (mBaselineValues.length != mValues.length)
						|| (mAdjustedValues.length != mValues.length))
				{
					// (re)allocate baseline values
					
					mBaselineValues = new long[ mValues.length];					
					// A missing array or a length change restarts measurement: the baseline copies
					// the current values, so the recompute below yields all zeros.
					System.arraycopy( mValues, 0, mBaselineValues, 0, mBaselineValues.length);
					
					// (re)allocate adjusted values (all zero after its allocated)
					
					mAdjustedValues = new long[ mValues.length];
					
					changes = true;
				}
				else
				{
					// adjust baseline as low as possible
					
					for( int index = 0; index < mValues.length; index++)
					{
						// Only decreases move the baseline, so each element's baseline is never
						// larger than its current raw value.
						if (mValues[ index] < mBaselineValues[ index])
						{
							mBaselineValues[ index] = mValues[ index];
							changes = true;
						}
					}
				}
				
				// if changes, recompute the adjusted values
				
				if (changes)
				{
					// Recomputes every element, not just lowered ones, because a raw-value change
					// alone (changes passed in as true) also shifts the adjusted result.
					for( int index = 0; index < mValues.length; index++)
					{
						mAdjustedValues[ index] = mValues[ index] - mBaselineValues[ index];
					}
				}
			}
			
			return changes;
		}
	}

	protected IDevice mDevice;
	protected int mFeature;
	/**
	 * A single instance is reused for every notification, so the next fireChanges overwrites what
	 * observers were given.
	 */
	private Update mUpdate = new Update();
	
	/**
	 * Abstract stat.
	 */
	public abstract class Stat implements IStat
	{
		private final String mName;
		private final int mStat;
		protected long mLocalTimestamp;
		protected SubsecondsTimestamp mDeviceTimestamp;
		
		public Stat( String name, int stat)
		{
			mName = name;
			mStat = stat;
			mLocalTimestamp = 0;
			// update methods compare against this zero timestamp, so a first update with a
			// different device timestamp reports a change.
			mDeviceTimestamp = new SubsecondsTimestamp( 0, 0);
		}
		
		public String getName()
		{
			return mName;
		}
		
		public int getStat()
		{
			return mStat;
		}
		
		
		public long getLocalTimestamp()
		{
			return mLocalTimestamp;
		}
		
		
		public SubsecondsTimestamp getDeviceTimestamp()
		{
			return mDeviceTimestamp;
		}		
	}
	
	/**
	 * Abstracted result from update.
	 */
	protected class Update implements IFeatureStats.IUpdate
	{
		private String mType;
		private int mStat;

		public String getType()
		{
	    	return mType;
		}

		public int getStat()
		{
			return mStat;
		}
		
		private void set( String type, int stat)
		{
			mType = type;
			mStat = stat;
		}
	}
	
	public AbstractFeatureStats( IDevice device, int feature)
	{
		mDevice = device;
		mFeature = feature;
	}
	
	public IDevice getDevice()
	{
		return mDevice;
	}
	
	public int getFeature()
	{
		return mFeature;
	}
	
	/**
	 * Null-tolerant equality: two nulls are equal, a single null is not, and otherwise the first
	 * argument's equals decides.
	 */
	protected boolean safeEquals( Object o1, Object o2)
	{
		if ((o1 == null) && (o2 == null))
		{
			return true;
		}
		else if ((o1 == null) || (o2 == null))
		{
			return false;
		}
		else
		{
			return o1.equals( o2);
		}
	}
	
	protected void fireChanges( String type, int stat)
	{
		mUpdate.set( type, stat);
		notifyObservers( mUpdate);
	}
}
