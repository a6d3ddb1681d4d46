/*
 * Holds a codec type, a codec mode and a list of per-channel codec values, and converts them to
 * and from an XML DOM element. fromElement registers one handler per child tag name and passes
 * them to PresetUtils.processChildElements, which fills a fresh preset. toElement writes back only
 * the fields that are set and hands each list entry to CodecValuePreset.toElement, so the two
 * classes share the same child layout. The value list is created lazily by getCodecValues, which
 * the copy constructor, toElement, equals and toString all go through.
 */
package com.quavetor.presets;

import com.quavetor.exception.QuavetorException;
import com.quavetor.util.SafeEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CodecPreset {

    private static final String CHILD_CODEC_TYPE = "codecType";
    private static final String CHILD_CODEC_MODE = "codecMode";
    private static final String CHILD_CODEC_VALUE = "codecValue";

    protected Byte codecType;
    protected Byte codecMode;
    protected List<CodecValuePreset> codecValues;

    public CodecPreset() {}

    /**
     * Makes a deep copy: each value entry is copied through the CodecValuePreset copy constructor,
     * so editing the copy's list or its entries leaves the source untouched. Reading the source
     * through getCodecValues gives it an empty list if it had none, and the copy's list is never
     * null.
     */
    public CodecPreset(CodecPreset other) {
        codecType = other.codecType;
        codecMode = other.codecMode;
        codecValues = new ArrayList<>();
        for (CodecValuePreset preset : other.getCodecValues()) {
            codecValues.add(new CodecValuePreset(preset));
        }
    }

    public Byte getCodecType() {
        return codecType;
    }
    public void setCodecType(Byte value) {
        codecType = value;
    }
    public boolean isSetCodecType() {
        return codecType != null;
    }

    public Byte getCodecMode() {
        return codecMode;
    }
    public void setCodecMode(Byte value) {
        codecMode = value;
    }
    public boolean isSetCodecMode() {
        return codecMode != null;
    }

    /**
     * Creates the list on first use so callers can add to it directly; an empty list created this
     * way still makes isSetCodecValues return false.
     */
    public List<CodecValuePreset> getCodecValues() {
        if (codecValues == null) {
            codecValues = new ArrayList<>();
        }
        return codecValues;
    }
    public boolean isSetCodecValues() {
        return codecValues != null && !codecValues.isEmpty();
    }
    public void unsetCodecValues() {
        codecValues = null;
    }

    /**
     * Each handler captures the new preset and runs once per matching child. A repeated codecType
     * or codecMode child overwrites the earlier one, while codecValue children are appended in
     * document order; for example, a codecType of 3 followed by two codecValue children gives type
     * 3 with two values.
     */
    public static CodecPreset fromElement(Element elem) throws QuavetorException {
        CodecPreset preset = new CodecPreset();

        HashMap<String, PresetUtils.IElementProcessor> elementHandlers = new HashMap<>();

        // <codecType>
        elementHandlers.put(CHILD_CODEC_TYPE, el -> {
            preset.setCodecType(PresetUtils.parseByte(PresetUtils.getElementText(el)));
        });

        // <codecMode>
        elementHandlers.put(CHILD_CODEC_MODE, el -> {
            preset.setCodecMode(PresetUtils.parseByte(PresetUtils.getElementText(el)));
        });

        // <codecValue>
        elementHandlers.put(CHILD_CODEC_VALUE, el -> {
            CodecValuePreset codecPreset = CodecValuePreset.populateFrom(el);
            preset.getCodecValues().add(codecPreset);
        });

        // Process children
        PresetUtils.processChildElements(elem, elementHandlers);

        return preset;
    }

    /**
     * An unset type or mode writes no child, so reading the result back with fromElement leaves
     * that field null; children are written as type, mode, then values in list order.
     */
    public static Element toElement(Document doc, String tagName, CodecPreset preset) {
        final Element elem = doc.createElement(tagName);

        if (preset.isSetCodecType()) {
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_CODEC_TYPE, Byte.toString(preset.getCodecType())));
        }

        if (preset.isSetCodecMode()) {
            elem.appendChild(PresetUtils.createTextElement(doc, CHILD_CODEC_MODE, Byte.toString(preset.getCodecMode())));
        }

        // Going through the getter gives the passed preset an empty list if it had none.
        final List<CodecValuePreset> codecValuePresets = preset.getCodecValues();
        for (CodecValuePreset codecValuePreset : codecValuePresets) {
            elem.appendChild(CodecValuePreset.toElement(doc, CHILD_CODEC_VALUE, codecValuePreset));
        }

		return elem;
    }

    /**
     * Both lists are read through getCodecValues, so a preset whose list is null is compared as if
     * it held an empty list.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CodecPreset)) {
            return false;
        }
        final CodecPreset other = (CodecPreset) obj;

        if (!SafeEquals.safeEquals(getCodecType(), other.getCodecType())) {
            return false;
        }

        if (!SafeEquals.safeEquals(getCodecMode(), other.getCodecMode())) {
            return false;
        }

        if (!SafeEquals.safeEquals(getCodecValues(), other.getCodecValues())) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("codecType=" + codecType + "codecMode=" + codecMode);

        // Appends each entry's codec value and channel ID in list order.
        for (CodecValuePreset preset : getCodecValues()) {
            sb.append("codecValue=" + preset.getCodecValue() + "channelId=" + preset.getChannelId());
        }

        return sb.toString();
    }
}
