/*
 * An immutable value that names a Tx channel by device name, media type and channel name, built
 * from those three values or read once from another identity. Equality is delegated to
 * ITxChannelIdentity.DEFAULT_COMPARE, so it matches any identity implementation, compares names
 * without case and needs a matching hash.
 */
package com.quavetor.router.model;

public class DefaultTxChannelIdentity
        implements ITxChannelIdentity
{
    private String mDeviceName;
    private int mMediaType;
    private String mName;

    public DefaultTxChannelIdentity(String deviceName, int mediaType, String name)
    {
        mDeviceName = deviceName;
        mMediaType = mediaType;
        mName = name;
    }

    public DefaultTxChannelIdentity(ITxChannelIdentity txChannel)
    {
        mDeviceName = txChannel.getDeviceName();
        mMediaType = txChannel.getMediaType();
        mName = txChannel.getName();
    }

    @Override
    public String getDeviceName()
    {
        return mDeviceName;
    }

    @Override
    public int getMediaType()
    {
        return mMediaType;
    }

    @Override
    public String getName()
    {
        return mName;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Any ITxChannelIdentity can be equal to this one, including other implementing classes,
        // as long as the comparator returns 0.
        if (obj instanceof ITxChannelIdentity)
            return DEFAULT_COMPARE.compare(this, (ITxChannelIdentity)obj) == 0;
        return false;
    }

    @Override
    public int hashCode()
    {
        int result = 17;
        
        // Names are hashed case-insensitively because equals ignores case; an ordinary String hash
        // would give "Mic" and "MIC" different hashes even though they are equal.
        result = 31 * result + caseInsensitiveHash(mDeviceName);
        result = 31 * result + caseInsensitiveHash(mName);
        result = 31 * result + mMediaType;
        
        return result;
    }

    private static int caseInsensitiveHash(String s)
    {
        if (s == null)
            return 0;
        int h = 0;
        for (int i = 0; i < s.length(); i++)
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        return h;
    }
}
