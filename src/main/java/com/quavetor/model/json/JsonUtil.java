package com.quavetor.model.json;

import java.util.List;
import java.util.Map;

/**
 * Conversions to JSON elements, text escaping, access by path, and lenient readers that return a
 * default for a missing element or one of another kind.
 *
 * A path is a list of segments: an object key, or a decimal index into an array.
 */
public final class JsonUtil
{
    private JsonUtil()
    {
    }

    public static JsonString toJson(String value)
    {
        return new JsonString(value);
    }

    public static JsonBoolean toJson(boolean value)
    {
        return new JsonBoolean(value);
    }

    public static JsonNumber toJson(long value)
    {
        return new JsonNumber(value);
    }

    public static JsonNumber toJson(double value)
    {
        return new JsonNumber(value);
    }

    /**
     * The values are put as they are; a null value becomes JsonNull.
     */
    public static JsonObject toJson(Map<String, ?> map)
    {
        JsonObject object = new JsonObject();
        for (Map.Entry<String, ?> entry : map.entrySet())
        {
            object.put(entry.getKey(), (JsonElement)entry.getValue());
        }
        return object;
    }

    public static JsonArray toJson(List<? extends Number> list)
    {
        JsonArray array = new JsonArray();
        for (Number number : list)
        {
            array.add(number != null ? new JsonNumber(number.doubleValue()) : JsonNull.VALUE);
        }
        return array;
    }

    /**
     * Appends the string escaped for use between the quotes of a JSON string.
     */
    public static void encode(StringBuilder sb, String s)
    {
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20)
                        sb.append(String.format("\\u%04x", (int)c));
                    else
                        sb.append(c);
                    break;
            }
        }
    }

    /**
     * Returns null when a step is missing or passes through a value that is not an object or
     * array. An empty path returns root.
     */
    public static JsonElement getElementAtPath(JsonElement root, List<String> path)
    {
        JsonElement current = root;
        for (String segment : path)
        {
            current = getChild(current, segment);
            if (current == null)
                return null;
        }
        return current;
    }

    /**
     * Stores value itself (not a copy) at the path. Missing steps, and steps that hold a value
     * that is not an object or array, become new objects. In an array the last segment sets the
     * element at that index, or appends when the index equals the size.
     */
    public static void setElementAtPath(JsonElement root, List<String> path, JsonElement value)
    {
        if (path.isEmpty())
            throw new IllegalArgumentException("Cannot set the root element");
        JsonElement current = root;
        for (int i = 0; i < path.size() - 1; i++)
        {
            JsonElement child = getChild(current, path.get(i));
            if (!(child instanceof AbstractJsonStructure))
            {
                child = new JsonObject();
                putChild(current, path.get(i), child);
            }
            current = child;
        }
        putChild(current, path.get(path.size() - 1), value);
    }

    /**
     * Removes the last key or index of the path; does nothing when it is absent.
     */
    public static void eraseElementAtPath(JsonElement root, List<String> path)
    {
        if (path.isEmpty())
            return;
        JsonElement parent = getElementAtPath(root, path.subList(0, path.size() - 1));
        String segment = path.get(path.size() - 1);
        if (parent instanceof JsonObject)
        {
            if (parent.asObject().containsKey(segment))
                parent.asObject().remove(segment);
        }
        else if (parent instanceof JsonArray)
        {
            int index = parseIndex(segment);
            if (index >= 0 && index < parent.asArray().size())
                parent.asArray().remove(index);
        }
    }

    public static JsonArray asArray(JsonElement element)
    {
        return element instanceof JsonArray ? (JsonArray)element : null;
    }

    public static JsonObject asObject(JsonElement element)
    {
        return element instanceof JsonObject ? (JsonObject)element : null;
    }

    public static String asString(JsonElement element)
    {
        return asString(element, null);
    }

    public static String asString(JsonElement element, String def)
    {
        return element instanceof JsonString ? ((JsonString)element).getValue() : def;
    }

    public static Boolean asBoolean(JsonElement element)
    {
        return asBoolean(element, null);
    }

    public static Boolean asBoolean(JsonElement element, Boolean def)
    {
        return element instanceof JsonBoolean ? Boolean.valueOf(((JsonBoolean)element).getValue()) : def;
    }

    public static Integer asInteger(JsonElement element)
    {
        return asInteger(element, null);
    }

    public static Integer asInteger(JsonElement element, Integer def)
    {
        return element instanceof JsonNumber ? Integer.valueOf(((JsonNumber)element).asInteger()) : def;
    }

    public static Long asLong(JsonElement element)
    {
        return asLong(element, null);
    }

    public static Long asLong(JsonElement element, Long def)
    {
        return element instanceof JsonNumber ? Long.valueOf(((JsonNumber)element).asLong()) : def;
    }

    public static Byte asByte(JsonElement element)
    {
        return asByte(element, null);
    }

    public static Byte asByte(JsonElement element, Byte def)
    {
        return element instanceof JsonNumber ? Byte.valueOf(((JsonNumber)element).asByte()) : def;
    }

    public static Short asShort(JsonElement element, Short def)
    {
        return element instanceof JsonNumber ? Short.valueOf(((JsonNumber)element).asShort()) : def;
    }

    private static JsonElement getChild(JsonElement parent, String segment)
    {
        if (parent instanceof JsonObject)
        {
            return ((JsonObject)parent).get(segment);
        }
        else if (parent instanceof JsonArray)
        {
            JsonArray array = (JsonArray)parent;
            int index = parseIndex(segment);
            return index >= 0 && index < array.size() ? array.get(index) : null;
        }
        return null;
    }

    private static void putChild(JsonElement parent, String segment, JsonElement value)
    {
        if (parent instanceof JsonObject)
        {
            ((JsonObject)parent).put(segment, value);
        }
        else if (parent instanceof JsonArray)
        {
            JsonArray array = (JsonArray)parent;
            int index = parseIndex(segment);
            if (index == array.size())
                array.add(value);
            else
                array.set(index, value);
        }
        else
        {
            throw new IllegalArgumentException("Path passes through a value that is not an object or array");
        }
    }

    /** Returns -1 for a segment that is not a decimal index. */
    private static int parseIndex(String segment)
    {
        try
        {
            return Integer.parseUnsignedInt(segment);
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }
}
