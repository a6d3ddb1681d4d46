/*
 * Holds one codec value tied to a channel ID and converts it to and from an XML element, with the
 * value stored as a value child element and the channel ID as an attribute. populateFrom fills the
 * value through PresetUtils.processChildElements and then reads the attribute; toElement writes
 * the same two parts back, omitting any that are null. CodecPreset creates one of these for each
 * of its codecValue children.
 */
package com.quavetor.presets;

import com.quavetor.exception.QuavetorException;
import com.quavetor.util.SafeEquals;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CodecValuePreset {

    private static final String CHILD_CODEC_VALUE = "value";
    private static final String ATTRIBUTE_CHANNEL_ID = "channelId";

    protected Byte codecValue;
    protected Integer channelId;

    public CodecValuePreset() {}

    /**
     * Both fields are immutable boxed values, so copying the references gives a fully independent
     * copy.
     */
    public CodecValuePreset(CodecValuePreset other) {
        codecValue = other.codecValue;
        channelId = other.channelId;
    }

    public Byte getCodecValue() {
        return codecValue;
    }
    public void setCodecValue(Byte value) {
        codecValue = value;
    }
    public boolean isSetCodecValue() {
        return codecValue != null;
    }

    public Integer getChannelId() {
        return channelId;
    }
    public void setChannelId(Integer value) {
        channelId = value;
    }
    public boolean isSetChannelId() {
        return channelId != null;
    }

    /**
     * A repeated value child overwrites the earlier one, so the last wins; the channel ID
     * attribute is read only after all children have been processed.
     */
    public static CodecValuePreset populateFrom(Element elem) throws QuavetorException {
        CodecValuePreset preset = new CodecValuePreset();

        HashMap<String, PresetUtils.IElementProcessor> elementHandlers = new HashMap<>();

        // <value>
        elementHandlers.put(CHILD_CODEC_VALUE, el -> {
            preset.setCodecValue(PresetUtils.parseByte(PresetUtils.getElementText(el)));
        });

        // Process children
        PresetUtils.processChildElements(elem, elementHandlers);

        preset.setChannelId(PresetUtils.parseDanteId(PresetUtils.getAttribute(elem, ATTRIBUTE_CHANNEL_ID, false)));

        return preset;
    }

    public static Element toElement(Document doc, String tagName, CodecValuePreset preset) {
        final Element elem = doc.createElement(tagName);

        // A null channel ID leaves the attribute off the element entirely rather than writing an
        // empty value.
        if (preset.isSetChannelId()) {
            elem.setAttribute(ATTRIBUTE_CHANNEL_ID, Integer.toString(preset.getChannelId()));
        }

        if (preset.isSetCodecValue()) {
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_CODEC_VALUE, Byte.toString(preset.getCodecValue())));
        }

		return elem;
    }

    /**
     * Two entries are equal only when both the channel ID and the codec value match under
     * SafeEquals.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CodecValuePreset)) {
            return false;
        }
        final CodecValuePreset other = (CodecValuePreset) obj;

        if (!SafeEquals.safeEquals(getChannelId(), other.getChannelId())) {
            return false;
        }

        if (!SafeEquals.safeEquals(getCodecValue(), other.getCodecValue())) {
            return false;
        }

        return true;
    }
}
