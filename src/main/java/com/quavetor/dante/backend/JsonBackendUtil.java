/*
 * Writes model values into a JsonObject tree in place and builds small JSON shapes for addresses,
 * enums and flags. updatePath and updateArrayPathEx mirror a source value at a key path. A present
 * value is written, while a null source (or, for lists, an empty one) erases the path, and an
 * existing array is reused and resized. The other helpers return new elements: IP addresses as
 * arrays of unsigned octets, socket addresses as host/port objects, enums as a value with an
 * optional name, and flags as a value with the names of the set bits.
 */
package com.quavetor.dante.backend;

import com.quavetor.Pair;
import com.quavetor.model.json.JsonArray;
import com.quavetor.model.json.JsonElement;
import com.quavetor.model.json.JsonObject;
import com.quavetor.model.json.JsonUtil;
import com.quavetor.net.IpAddress;
import com.quavetor.net.IpSocketAddress;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * A general mechanism for converting from agnostic model interfaces to Json. 
 */
public class JsonBackendUtil {
    /**
     * Trims from the end, then pads with new supplier elements, so surviving elements keep their
     * positions. For example, size 5 to 2 removes indexes 4, 3 and 2.
     */
    public static void resizeJsonArray(JsonArray listIn,int size, 
            Supplier<JsonElement> supplier) {
        if( listIn.size() != size) {
            while (size < listIn.size()) {
                listIn.remove(listIn.size()-1);
            }
            for( int i = listIn.size(); i < size; ++i) {
                listIn.add(supplier.get());
            }
        }
    }
    /**
     * A null source erases the element at path instead of writing one.
     */
    public static <T> void updatePath( JsonObject deviceElement, List<String> path,
            T source, Function<T, JsonElement> transform) {
        if( source != null) {
            JsonUtil.setElementAtPath(deviceElement, path, transform.apply(source));
        } else {
            JsonUtil.eraseElementAtPath(deviceElement, path);
        }
    }
    /**
     * Adapts an element mapper to the index-based updateArrayPathEx by looking up each element in
     * source by its index.
     */
    public static <T> void updateArrayPath( JsonElement element, List<String> path,
            List<T> source, Function<T, JsonElement> toJson) {
            updateArrayPathEx(element, path, source, e -> toJson.apply(source.get(e)));
    }
    public static <T> void updateArrayPathEx( JsonElement element, List<String> path,
            List<T> source, Function<Integer, JsonElement> toJson) {
        if( source != null && source.size() > 0) {
            JsonArray jsonArray = null;
            // Anything at path that is not an array is replaced by a new empty array.
            JsonElement pluginElem = JsonUtil.getElementAtPath(element, path);
            if( pluginElem != null && pluginElem.isArray()) {
                jsonArray = pluginElem.asArray();
            } else {
                jsonArray = new JsonArray();
                JsonUtil.setElementAtPath(element, path, jsonArray);
            }
            
            // Shrinks first, so the overwrite loop touches only indexes that source has. With 3
            // existing and 5 source elements, indexes 0 to 2 are overwritten and 3 and 4 are
            // appended.
            while (source.size() < jsonArray.size()) {
                jsonArray.remove(jsonArray.size()-1);
            }
            
            for( int i = 0; i < jsonArray.size(); ++i) {
                jsonArray.set(i, toJson.apply(i));
            }
            
            for( int i = jsonArray.size(); i < source.size(); ++i) {
                jsonArray.add(toJson.apply(i));
            }
        } else {
            JsonUtil.eraseElementAtPath(element, path);
        }
    }
    public static JsonArray ipAddressToJsonIntArray(IpAddress ipAddress) {
        JsonArray octetArray = null;
        if( ipAddress != null) {
            octetArray = new JsonArray();
            byte[] bytes = ipAddress.getBytes();
            for( int i = 0; i < bytes.length; ++i) {
                // Masks to an unsigned value because Java bytes are signed, so a byte read as -64
                // becomes 192.
                int unsigned = bytes[i] & 0xFF;
                octetArray.add(JsonUtil.toJson(unsigned));
            }
        }
        return octetArray;
    }
    public static JsonObject ipSockAddressToJson(IpSocketAddress o) {
        JsonObject obj = null;
        if( o != null) {
            obj = new JsonObject();
            obj.put("host", JsonBackendUtil.ipAddressToJsonIntArray(o.getHost()));
            obj.put("port",JsonUtil.toJson(o.getPort()));
        }
        return obj;
    }
    public static JsonElement generateEnum( int enumValue, String[] enumStrings) {
        // A value past the end of enumStrings gives only "value", with no "enum" key.
        return generateEnum(enumValue, t -> { return enumValue < enumStrings.length ? enumStrings[enumValue] : null; });
    }
    public static JsonElement generateEnum( int enumValue, Function<Integer,String> enumerator) {
        JsonObject obj = new JsonObject();
        obj.put("value", JsonUtil.toJson(enumValue));        
        String enumerated = enumerator.apply(enumValue);
        if( enumerated != null) {
            obj.put("enum", JsonUtil.toJson(enumerated));
        }
        return obj;
    }
    public static JsonElement generateFlags( long flagValue, Collection<Pair<Long,String>> flagValues) {
        JsonObject obj = new JsonObject();
        JsonArray flagsArray = new JsonArray();
        for( Pair<Long,String> entry : flagValues) {
            if( (flagValue & entry.getFirst()) != 0) {
                flagsArray.add(JsonUtil.toJson(entry.getSecond()));
            }
        }
        obj.put("value", JsonUtil.toJson(flagValue));                
        if( flagsArray.size() > 0) {
            obj.put("flags",flagsArray);
        }
        return obj;
    }
    public static JsonElement generateFlags( long flagValue, String[] flagNamesByIndex) {
        // The counter gives the name at position i the mask 1 << i. For example, flagValue 5 with
        // names "a", "b", "c" gets masks 1, 2 and 4, and lists "a" and "c".
        List<Pair<Long,String>> flagMapping =
                Arrays.asList(flagNamesByIndex).stream().map(
                        new Function<String,Pair<Long,String>>() {
                            long index = 0;
                            public Pair<Long,String> apply( String s) {
                                Pair<Long,String> pair = new Pair<Long,String>(1L << (int)index,s);
                                ++index;
                                return pair;
                            }
                        }).collect(Collectors.toList());
        return generateFlags(flagValue, flagMapping);
    }
}
