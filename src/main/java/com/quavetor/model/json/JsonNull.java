package com.quavetor.model.json;

/**
 * Class that represents a JSON {@code null} value.
 * 
 */
public class JsonNull extends JsonElement {
	public static final JsonNull VALUE = new JsonNull();
	
	private JsonNull() {
	}

	@Override
	public void toString(StringBuilder str) {
		str.append("null");
	}

	/**
	 * Cloning returns the shared instance; the private constructor keeps VALUE the only one.
	 */
	@Override
	public JsonNull clone() {
		return VALUE;
	}
}
