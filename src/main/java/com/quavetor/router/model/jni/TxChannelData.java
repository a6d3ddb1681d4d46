/*
 * Holds one transmit channel's id, name, supported formats, extended status, encryption settings,
 * display group and enabled flag. The values are set once through the constructor and then only
 * read through getters. The formats object is kept by reference rather than copied.
 */
package com.quavetor.router.model.jni;

import com.quavetor.dante.IAvailableFormats;

public class TxChannelData
{
    private int mId;
    private String mName;
    private IAvailableFormats mAvailableFormats;
    private int mExtStatus;
    private boolean mEnabled;
    private int mEncryptionScheme;
    private boolean mRequiresEncryption;
    private int mDisplayGroupId;

    /**
     * The argument order differs from the field order: enabled comes last, after displayGroupId,
     * so positional callers must follow this signature and not the field list.
     */
    public TxChannelData(int id, String name, IAvailableFormats availableFormats, int extStatus, int encryptionScheme,
                         boolean requiresEncryption, int displayGroupId, boolean enabled)
    {
        mId = id;
        mName = name;
        mAvailableFormats = availableFormats;
        mExtStatus = extStatus;
        mEncryptionScheme = encryptionScheme;
        mRequiresEncryption = requiresEncryption;
        mDisplayGroupId = displayGroupId;
        mEnabled = enabled;
    }

    public int getId()
    {
        return mId;
    }

    public int getDisplayGroupId()
    {
        return mDisplayGroupId;
    }

    public String getName()
    {
        return mName;
    }

    public IAvailableFormats getAvailableFormats()
    {
        return mAvailableFormats;
    }

    public int getExtStatus()
    {
        return mExtStatus;
    }

    public int getEncryptionScheme()
    {
        return mEncryptionScheme;
    }

    public boolean isRequiresEncryption()
    {
        return mRequiresEncryption;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
