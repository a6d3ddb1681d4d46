/*
 * Abstract base for the JSON value kinds. Each subclass writes its own JSON text through
 * toString(StringBuilder) and supplies clone(), and toString() wraps that builder call. The is*
 * and as* methods test and cast to a concrete kind. equals and hashCode branch on the runtime kind
 * and recurse through nested objects and arrays, so the two must stay in step.
 */
package com.quavetor.model.json;

import java.util.Objects;

/**
 * Base of every JSON value. toString() gives the JSON text. Two elements are equal when they are
 * of the same kind and hold the same value: objects key by key, arrays element by element.
 */
public abstract class JsonElement
{
    /**
     * Subclasses append their JSON text to sb; toString() relies on this.
     */
    public abstract void toString(StringBuilder sb);

    @Override
    public abstract JsonElement clone();

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        toString(sb);
        return sb.toString();
    }

    public boolean isObject() { return this instanceof JsonObject; }
    public boolean isArray() { return this instanceof JsonArray; }
    public boolean isString() { return this instanceof JsonString; }
    public boolean isNumber() { return this instanceof JsonNumber; }
    public boolean isNull() { return this instanceof JsonNull; }

    /** Each of these throws ClassCastException for an element of another kind. */
    public JsonObject asObject() { return (JsonObject)this; }
    public JsonArray asArray() { return (JsonArray)this; }
    public JsonString asString() { return (JsonString)this; }
    public JsonNumber asNumber() { return (JsonNumber)this; }
    public JsonBoolean asBoolean() { return (JsonBoolean)this; }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        // Same class is required, so each as* cast below matches the kind of obj.
        if (obj == null || getClass() != obj.getClass())
            return false;
        if (this instanceof JsonObject)
        {
            JsonObject o1 = asObject();
            JsonObject o2 = ((JsonElement)obj).asObject();
            // Comparing key sets first means the loop only needs to walk one side; Objects.equals
            // recurses into nested elements.
            if (!o1.keySet().equals(o2.keySet()))
                return false;
            for (String key : o1.keySet())
            {
                if (!Objects.equals(o1.get(key), o2.get(key)))
                    return false;
            }
            return true;
        }
        if (this instanceof JsonArray)
        {
            JsonArray a1 = asArray();
            JsonArray a2 = ((JsonElement)obj).asArray();
            if (a1.size() != a2.size())
                return false;
            for (int i = 0; i < a1.size(); i++)
            {
                if (!Objects.equals(a1.get(i), a2.get(i)))
                    return false;
            }
            return true;
        }
        if (this instanceof JsonString)
            return asString().getValue().equals(((JsonElement)obj).asString().getValue());
        // Double.compare counts NaN equal to NaN and 0.0 unequal to -0.0, which agrees with
        // Double.hashCode below.
        if (this instanceof JsonNumber)
            return Double.compare(asNumber().getValue(), ((JsonElement)obj).asNumber().getValue()) == 0;
        if (this instanceof JsonBoolean)
            return asBoolean().getValue() == ((JsonElement)obj).asBoolean().getValue();
        // JsonNull has a single instance.
        return false;
    }

    @Override
    public int hashCode()
    {
        if (this instanceof JsonObject)
        {
            // Summing key^value hashes makes the result independent of key order, as object
            // equality is.
            int hash = 0;
            for (String key : asObject().keySet())
                hash += key.hashCode() ^ Objects.hashCode(asObject().get(key));
            return hash;
        }
        if (this instanceof JsonArray)
        {
            // Order-sensitive: element hashes 3 then 5 give 31*(31*1+3)+5 = 1059.
            int hash = 1;
            for (JsonElement element : asArray())
                hash = 31 * hash + Objects.hashCode(element);
            return hash;
        }
        if (this instanceof JsonString)
            return asString().getValue().hashCode();
        if (this instanceof JsonNumber)
            return Double.hashCode(asNumber().getValue());
        if (this instanceof JsonBoolean)
            return Boolean.hashCode(asBoolean().getValue());
        // Any kind not matched above, such as JsonNull, hashes to 0.
        return 0;
    }
}
