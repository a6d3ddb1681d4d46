package com.quavetor.presets;

/**
 * <p/>Java class for MediaType.
 * <p/>
 * <p/>The following schema fragment specifies the expected content contained within this class.
 * <p/>
 * <pre>
 * &lt;simpleType name="MediaType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="audio"/>
 *     &lt;enumeration value="video"/>
 *     &lt;enumeration value="ancillary"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
public enum MediaTypePreset {
	AUDIO("audio"),
	VIDEO("video"),
	ANCILLARY("ancillary");
	private final String value;

	MediaTypePreset(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Exact, case-sensitive match on the schema string, for example "audio" but not "Audio". Any
	 * other input, including null, throws IllegalArgumentException carrying the input.
	 */
	public static MediaTypePreset fromValue(String v) {
		for (MediaTypePreset c : MediaTypePreset.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		throw new IllegalArgumentException(v);
	}

}
