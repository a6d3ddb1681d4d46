/*
 * Describes one change as a type, a key path from the receiving structure down to the target, and
 * a value; the stripping constructor lets each level consume one key of the path.
 */
package com.quavetor.model.json;

import java.util.Collections;
import java.util.List;

public class JsonUpdateEvent
{
    public JsonUpdateEvent(Type type, List<String> path, JsonElement value)
    {
        mType = type;
        // unmodifiableList wraps the caller's list without copying it, so later changes to that
        // list show through.
        mPath = Collections.unmodifiableList(path);
        mValue = value;
    }
    
    public JsonUpdateEvent(JsonUpdateEvent parent, int stripCount)
    {
        mType = parent.mType;
        // The subList view shares the parent's path: stripping 1 from [a, b] leaves [b], and a
        // size of 0 means the event targets the receiver itself.
        mPath = parent.mPath.subList(stripCount, parent.size());
        mValue = parent.mValue;
    }
    public int size()
    {
        return mPath.size();
    }
    public Type getType()
    {
        return mType;
    }

    public List<String> getPath()
    {
        return mPath;
    }
    public JsonElement getValue()
    {
        return mValue;
    }
    @Override
    public String toString()
    {
        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("JsonUpdateEvent[type=");
        stringBuilder.append(this.mType != null ? this.mType.name() : null);
        stringBuilder.append(", path=");
        stringBuilder.append(this.mPath != null ? this.mPath.toString() : this.mPath);
        stringBuilder.append(", mValue=");
        stringBuilder.append(this.mValue != null ? this.mValue.toString() : null);
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
    public static enum Type { INSERT, REMOVE, SET, DELETE,CLEAR }
    private List<String> mPath;
    private JsonElement mValue;
    private Type mType;
}
