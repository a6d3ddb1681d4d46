package com.quavetor.controller;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts names of the form prefix + decimal timestamp + suffix whose timestamp is strictly
 * earlier than the given one.
 */
public class TimestampFilenameFilter implements FilenameFilter
{
	public TimestampFilenameFilter(String prefix, String suffix, long timestamp)
	{
	    mPrefix = prefix;
	    mSuffix = suffix;
	    mTimestamp = timestamp;
	}

	public boolean accept(File dir, String name)
	{
	    // Filename should begin with the prefix.
	    if (!name.startsWith(mPrefix)) {
	        return false;
	    }
	
	    // Filename should end with suffix.
	    if (!name.endsWith(mSuffix)) {
	        return false;
	    }
	
	    // Filename should contain a timestamp.
	    name = name.substring(mPrefix.length(), name.length() - mSuffix.length());
	    long timestamp = 0;
	    try {
	        timestamp = Long.parseLong(name);
	    }
	    catch (NumberFormatException e) {
	        return false;
	    }
	
	    // Filename should have a timestamp in canonical form.
	    if (!name.equals(Long.toString(timestamp))) {
	        return false;
	    }
	
	    // Verify that timestamp occurs before this timestamp.
	    if (timestamp >= mTimestamp) {
	        return false;
	    }
	
	    return true;
	}

	private String mPrefix;
	private String mSuffix;
	private long mTimestamp;
}
