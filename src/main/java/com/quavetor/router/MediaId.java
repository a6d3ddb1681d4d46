package com.quavetor.router;

import com.quavetor.media.IDanteMediaConstants;
import com.quavetor.util.SafeEquals;

import java.util.Objects;

/**
 * Identifies a media item by its media type and id. Equality, hashing and
 * ordering are based on both values.
 *
 */
public class MediaId implements IMediaId, Comparable<MediaId> {
    private int mId;
    private int mMediaType;

    public MediaId(int mediaType, int id) {
        mId = id;
        mMediaType = mediaType;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public int getMediaType() {
        return mMediaType;
    }

    @Override
    public String toString() {
        // quick and dirty toString implementation
        return "media=" + IDanteMediaConstants.DANTE_MEDIA_NAMES[getMediaType()] + ", id=" + getId();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MediaId) {
            MediaId other = (MediaId) obj;
            // Equality follows the comparison result: two MediaIds are equal exactly when they
            // compare as 0.
            return SafeEquals.safeCompare(this, other) == 0;
        }
        return false;
    }

    @Override
    public int compareTo(MediaId other) {
        return DEFAULT_COMPARATOR.compare(this, other);
    }

    @Override
    public int hashCode() {
        // For example, (1, 5) hashes to 997 and (5, 1) hashes to 1117.
        return Objects.hash(mMediaType, mId);
    }
}
