/*
 * Holds a non-null JSON string value with no setter; copies share the same String, and output is
 * quoted and escaped by JsonUtil.encode.
 */
package com.quavetor.model.json;

public class JsonString extends JsonElement
{
    public JsonString(String value)
    {
        if(value == null)
            throw new IllegalArgumentException("cannot create a json string with null value");
        mValue = value;
    }
    /**
     * No null check is needed here because the source has already passed one.
     */
    public JsonString(JsonString value)
    {
        mValue = value.getValue();
    }
    

    public String getValue()
    {
        return mValue;
    }

    @Override
    public void toString(StringBuilder sb)
    {
        sb.append('"');
        JsonUtil.encode(sb, mValue);
        sb.append('"');
    }

    @Override
    public JsonString clone()
    {
        return new JsonString(this);
    }
    
    
    private String mValue;
}
