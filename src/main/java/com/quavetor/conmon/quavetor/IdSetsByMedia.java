/*
 * Wraps a message's map from media type to a byte-array ID set and exposes it through the Map
 * interface. Query methods hand each call straight to the map given at construction. The four
 * mutating methods throw instead. toString extends the superclass text with a readable dump of the
 * entries.
 */
package com.quavetor.conmon.quavetor;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Representation of MSG_TYPE_NWK_ID_SETS_BY_MEDIA.
 *
 */
public class IdSetsByMedia extends QuavetorMessage implements Map<Integer, byte[]> {

    private Map<Integer, byte[]> mElements;

    /**
     * Create a ID sets by media.
     * @param version the version.
     * @param type the type.
     * @param congestionDelayUS the congestion delay.
     * @param elements a map from media type to ID set.
     */
    public IdSetsByMedia(int version, int type, long congestionDelayUS, Map<Integer, byte[]> elements) {
        super(version, type, congestionDelayUS);
        // The caller's map reference is kept as is, so later changes the caller makes to that map
        // show through this object's Map methods.
        mElements = elements;
    }

    // <Map implementation>
    public int size() {
        return mElements.size();
    }

    public boolean isEmpty() {
        return mElements.isEmpty();
    }

    public boolean containsKey(Object key) {
        return mElements.containsKey(key);
    }

    public boolean containsValue(Object value) {
        return mElements.containsValue(value);
    }

    public byte[] get(Object key) {
        return mElements.get(key);
    }

    public Set<Integer> keySet() {
        return mElements.keySet();
    }

    public Collection<byte[]> values() {
        return mElements.values();
    }

    public Set<Map.Entry<Integer, byte[]>> entrySet() {
        return mElements.entrySet();
    }

    public byte[] put(Integer key, byte[] value) {
        // Changes through this class's own mutators are refused. Contents can only be set at
        // construction.
        throw new UnsupportedOperationException();
    }

    public byte[] remove(Object key) {
        throw new UnsupportedOperationException();
    }

    public void putAll(Map<? extends Integer, ? extends byte[]> m) {
        throw new UnsupportedOperationException();
    }

    public void clear() {
        throw new UnsupportedOperationException();
    }
    // </Map implementation>

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" elements=");
        if (mElements == null) {
            sb.append("null");
        } else if (mElements.isEmpty()) {
            // An empty map prints "{}", so it stays distinct from a null map.
            sb.append("{}");
        } else {
            sb.append("{");
            boolean first = true;
            for (Map.Entry<Integer, byte[]> entry : mElements.entrySet()) {
                if (!first) {
                    sb.append(", ");
                }
                // The flag is cleared after the first entry, so ", " appears only between entries.
                first = false;
                Integer mediaType = entry.getKey();
                byte[] idSet = entry.getValue();
                sb.append("mediaType=").append(mediaType);
                sb.append(" idSet=");
                if (idSet == null) {
                    sb.append("null");
                } else {
                    sb.append("[");
                    for (int i = 0; i < idSet.length; i++) {
                        if (i > 0) {
                            sb.append(" ");
                        }
                        // Masking with 0xFF prints each byte as an unsigned value from 0 to 255.
                        // For example, the map {3 -> [1, (byte)200]} renders as "
                        // elements={mediaType=3 idSet=[1 200]}" instead of showing -56.
                        sb.append((int)idSet[i] & 0xFF);
                    }
                    sb.append("]");
                }
            }
            sb.append("}");
        }
        return sb.toString();
    }
}
