/*
 * Holds a version as an array of int fields and converts it to and from dotted text and packed
 * integer layouts. The 448 form packs three fields into 4, 4 and 8 bits, the 88 form packs two
 * fields into 8 and 8 bits, and the 8816 form packs three fields into 8, 8 and 16 bits. Ordering
 * compares fields left to right. toString prints each field as unsigned, so a field parsed from a
 * value above Integer.MAX_VALUE reads back unchanged.
 */
package com.quavetor.util;

import java.util.Arrays;

/**
 * Represents a multilevel version number, e.g. 1.2.3.4
 */
public class Version implements Comparable<Version>
{
    public static Version int448ToVersion(int version448)
    {
        // Only the low 16 bits are read: 0x1203 yields 1.2.3, and bits above 15 are ignored.
        int top = ((version448 & 0xf000) >> 12);
        int mid = ((version448 & 0x0f00) >>  8);
        int bot = ((version448 & 0x00ff) >>  0);
        
        return new Version(top, mid, bot);
    }

    public static int int448FromVersion(Version version)
    {
        // Needs at least three fields; Version 1.2.3 packs to 0x1203.
        return (version.mValues[0] << 12) | (version.mValues[1] << 8) | (version.mValues[2]);
    }
    
    public static Version int88ToVersion(int x88)
    {
        int hi = (x88 & 0xff00) >> 8;
        int lo = (x88 & 0x00ff) >> 0;

        return new Version(hi, lo);
    }

    public static int int88FromVersion(Version version)
    {
        return (version.mValues[0] << 8) | (version.mValues[1]);
    }

    public static long int8816FromVersion(Version version)
    {
        // Version 1.2.3 packs to 0x01020003; the first two fields are widened to long before
        // shifting.
        return ((long)version.mValues[0] << 24) | ((long)version.mValues[1] << 16) | (version.mValues[2]);
    }

    public Version(int value1)
    {
        mValues = new int[] { value1 };
    }

    public Version(int value1, int value2)
    {
        mValues = new int[] { value1, value2 };
    }
    
    public Version(int value1, int value2, int value3)
    {
        mValues = new int[] { value1, value2, value3 };
    }
    
    public Version(int value1, int value2, int value3, int value4)
    {
        mValues = new int[] { value1, value2, value3, value4 };
    }
    
    public Version(int[] values)
    {
        assert values != null;
        mValues = values;
    }
    
    public Version(String txt)
    {
    	this(txt, 0);
    }
    
    public Version(String txt, int minFields)
    {
    	// split takes a regex, hence the escaped dot.
    	String[] subs = txt.split("\\.");
    	// Fields that the text does not supply, up to minFields, are left at zero, so new
    	// Version("1", 3) is 1.0.0.
    	mValues = new int[Math.max(subs.length, minFields)];
    	for(int i = 0; i < subs.length; i++)
    	{
    		// Parsing as long and then casting lets a field up to 4294967295 be stored; that value
    		// becomes -1 as an int, and toString prints it back as 4294967295.
    		mValues[i] = (int) Long.parseLong(subs[i]);
    	}
    }

    public Version(Version v)
    {
        mValues = new int[v.mValues.length];
        System.arraycopy(v.mValues, 0, mValues, 0, mValues.length);
    }
    
    @Override
    public Object clone()
    {
        return new Version(this);
    }
    
    public int getNumValues()
    {
        return mValues.length;
    }
    
    public int getValue(int pos)
    {
        return mValues[pos];
    }
    
    public boolean isNonZero()
    {
        for(int i = 0; i < mValues.length; i++)
        {
            if (mValues[i] != 0)
                return true;
        }
        
        return false;
    }
    
    public boolean equals(Object o)
    {
        if (!(o instanceof Version))
            return false;

        Version v = (Version) o;
        
        return Arrays.equals(mValues, v.mValues);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(mValues);
    }

    @Override
    public int compareTo(Version v)
    {
        // Compares the shared prefix field by field. If it matches, the version with more fields
        // is larger and the result is the difference in field counts, so 1.2 sorts before 1.2.0.
        for(int pos = 0;
                pos < mValues.length && pos < v.mValues.length; 
                    pos++)
        {
            if (mValues[pos] < v.mValues[pos])
            {
                return -1;
            }
            else if (mValues[pos] > v.mValues[pos])
            {
                return 1;
            }
        }
        
        // equal
        if (mValues.length != v.mValues.length)
        {
            return (mValues.length - v.mValues.length);
        }
        
        return 0;
    }
    
    public int to448()
    {
        return int448FromVersion(this);
    }

    public long to8816()
    {
        return int8816FromVersion(this);
    }

    /**
     * Formats the version with each field printed as an unsigned value.
     * @param minFields - trailing fields beyond this count are omitted unless nonzero. Set to 0 to show all fields
     */
    public String toString(int minFields)
    {
        StringBuffer buf = new StringBuffer();
        int shown = mValues.length;
        while (shown > 0 && mValues[shown - 1] == 0)
            shown--;
        
        for(int i = 0; i < mValues.length; i++)
        {
        	if (minFields > 0) // do this only with minFields>0
        	{
        		// With minFields 2, version 1.2.0 prints 1.2 and 1.2.3 prints 1.2.3; with
        		// minFields 0, every field is printed.
        		if (i >= minFields && i >= shown)
        			continue;
        	}

        	if (i > 0)
        		buf.append(".");
        		
            int intVal = mValues[i];
            // Masking to 32 bits reads a negative field as unsigned, so -1 prints as 4294967295.
            long decimal = (intVal & 0x0ffffffffL); // unsigned value of the field
            buf.append(decimal);
        }
        
        return buf.toString();
    }
    
    public String toString()
    {
    	return toString(0);
    }
    
    public static void main(String[] args) throws Exception
    {
        Version[] VERSIONS = new Version[]
        {
            // Edge cases
    		new Version(1),
            new Version(1,0),
        	new Version(1,2),
        	new Version(1,2,0),
        	new Version(1,2,3),
    		new Version(1,2,3,0),
        	new Version(1,2,3,4),
    		new Version(255,255,65535, -1),
    		new Version("255.255.65535.4294967295", 4)
    	};

    	for(int i = 0; i < VERSIONS.length; i++)
    	{
    		System.err.print(Arrays.toString(VERSIONS[i].mValues)+":");
    		for(int min = 0; min <= 4; min++)
    		{
    			String str = VERSIONS[i].toString(min);
    			System.err.print(" "+min+"='"+str+"'");
    		}
    		System.err.println();
    	}
    }

    public static Version fromString(String str)
    {
        return new Version(str);
    }

    private int[] mValues;
}
