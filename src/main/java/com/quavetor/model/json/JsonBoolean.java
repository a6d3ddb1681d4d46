/*
 * Immutable JSON boolean leaf: it writes the literal true or false, and clone copies the value.
 */
package com.quavetor.model.json;

public class JsonBoolean  extends JsonElement
{
	public JsonBoolean(boolean value)
	{
		mValue = value;
	}
	
	public JsonBoolean(JsonBoolean value)
	{
		mValue = value.getValue();
	}
	
	public boolean getValue()
	{
		return mValue;
	}
	
	@Override
	public void toString(StringBuilder sb)
	{
		sb.append(mValue ? "true" : "false");
	}

	@Override
	public JsonBoolean clone()
	{
		return new JsonBoolean(this);
	}
	
	private boolean mValue;
}
