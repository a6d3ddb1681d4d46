/*
 * Holds a snapshot of one receive channel: its identity, rename and self-subscribe permissions,
 * name, supported formats, associated flow, subscription and several integer status codes. All
 * fourteen values go into the single constructor and are only read back through getters, since no
 * setters exist. Object references such as the formats and the subscription are stored as given,
 * so this object and the caller share the same instances.
 */
package com.quavetor.router.model.jni;

import com.quavetor.dante.IAvailableFormats;
import com.quavetor.router.ISubscription;

public class RxChannelData
{
    private int mId;
    private boolean mCanSubscribeSelf;
    private boolean mCanRename;
    private String mName;
    private IAvailableFormats mAvailableFormats;
    private int mAssociatedFlowId;
    private ISubscription mSubscription;
    private int mStatus;
    private int mExtStatus;
    private int mEncryptionScheme;
    private int mMediaProcessingStatus;
    /**
     * Group identifier stored as a plain int, with no check that a matching group exists.
     */
    private int mDisplayGroupId;
    /**
     * Availability and activity are kept as bytes rather than booleans, and their getters return
     * the raw byte unchanged.
     */
    private byte mAvailable;
    private byte mActive;

    /**
     * Each argument is assigned to its field without validation, so a null name, formats or
     * subscription is accepted and later returned as null.
     */
    public RxChannelData(int id, boolean canSubscribeSelf, boolean canRename, String name, IAvailableFormats availableFormats, int associatedFlowId,
                         ISubscription subscription, int status, int extStatus, int encryptionScheme, int mediaProcesingStatus, int displayGroupId,
                         byte available, byte active)
    {
        mId = id;
        mCanSubscribeSelf = canSubscribeSelf;
        mCanRename = canRename;
        mName = name;
        mAvailableFormats = availableFormats;
        mAssociatedFlowId = associatedFlowId;
        mSubscription = subscription;
        mStatus = status;
        mExtStatus = extStatus;
        mEncryptionScheme = encryptionScheme;
        mMediaProcessingStatus = mediaProcesingStatus;
        mDisplayGroupId = displayGroupId;
        mAvailable = available;
        mActive = active;
    }

    public int getId()
    {
        return mId;
    }

    public int getDisplayGroupId()
    {
        return mDisplayGroupId;
    }

    public boolean isCanSubscribeSelf()
    {
        return mCanSubscribeSelf;
    }

    public boolean isCanRename()
    {
        return mCanRename;
    }

    public String getName()
    {
        return mName;
    }

    public IAvailableFormats getAvailableFormats()
    {
        return mAvailableFormats;
    }

    public int getAssociatedFlowId()
    {
        return mAssociatedFlowId;
    }

    public ISubscription getSubscription()
    {
        return mSubscription;
    }

    public int getStatus()
    {
        return mStatus;
    }

    public int getExtStatus()
    {
        return mExtStatus;
    }

    public int getEncryptionScheme()
    {
        return mEncryptionScheme;
    }

    public int getMediaProcessingStatus()
    {
        return mMediaProcessingStatus;
    }

    public byte getAvailable()
    {
        return mAvailable;
    }

    public byte getActive()
    {
        return mActive;
    }
}
