package com.quavetor.util;

/** 
 * A struct-like data class combining seconds (number of seconds since epoch, i.e. Jan 1st 1970) and subseconds (time since last whole second, in milliseconds)
 */
public class SubsecondsTimestamp
{
   /**
    * Splits epoch milliseconds. For example, 1234567 ms becomes 1234 s and 567 ms. A negative
    * input gives negative subseconds, because % keeps the sign.
    */
   public SubsecondsTimestamp(long currentTimeMillis)
   {
      mSeconds = (int) (currentTimeMillis / 1000);
      mSubseconds = (int) (currentTimeMillis % 1000);
   }
   
   public SubsecondsTimestamp(int seconds, int subseconds)
   {
      mSeconds = seconds;
      mSubseconds = subseconds;
   }
   
   public int getSeconds()
   {
      return mSeconds;
   }
   
   public int getSubseconds()
   {
      return mSubseconds;
   }
   
   @Override
   public boolean equals(Object that)
   {
      if (that instanceof SubsecondsTimestamp)
      {
         SubsecondsTimestamp ss = (SubsecondsTimestamp) that;

         return (mSeconds == ss.mSeconds) && (mSubseconds == ss.mSubseconds);
      }
      
      return false;
   }
   
   @Override
   public int hashCode()
   {
      return 31 * mSeconds + mSubseconds;
   }

   @Override
   public String toString()
   {
      // Subseconds are not zero-padded, so (12, 5) prints as 12.5.
      return mSeconds + "." + mSubseconds;
   }

   private int mSeconds, mSubseconds;
}
