/*
 * Keeps values as the raw objects the parser stored and converts them on each read. Each getter
 * checks the runtime type of the stored value and parses strings where it can. A wrong type or an
 * unparsable string gives the same zero, false or null as a missing key, so a caller cannot tell
 * these cases apart.
 */
package com.belratix.base;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The map every server reply and JSON object is parsed into, with typed getters that give
 * 0/false/null for a missing key.
 */
public class StormHashMap extends HashMap<String, Object> implements Cloneable {
    private static final long serialVersionUID = 1L;

    public static final StormHashMap EMPTY_MAP = new ImmutableStormHashMap();

    public StormHashMap() {
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /** A display name, never null: the key's text, else the player's account name, else "". */
    public String getName(String key) {
        // Read from this same map; empty text under the key counts as missing.
        String name = getString(key);
        if (name == null || name.isEmpty()) {
            name = getString("accountName");
        }
        return name == null ? "" : name;
    }

    public int getInt(String key) {
        Object value = get(key);
        // Booleans give 1 or 0. A string is parsed as a double and then truncated toward zero, so
        // "3.9" gives 3 and "-2.5" gives -2. A Long past the int range keeps only its low 32 bits.
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException e) {
            }
        }
        return 0;
    }

    public long getLong(String key) {
        Object value = get(key);
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof String) {
            try {
                // Unlike getInt, a string must be a whole number here, so "3.9" gives 0, and
                // Booleans give 0.
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
            }
        }
        return 0;
    }

    public float getFloat(String key) {
        Object value = get(key);
        if (value instanceof Number) return ((Number) value).floatValue();
        if (value instanceof String) {
            try {
                return Float.parseFloat((String) value);
            } catch (NumberFormatException e) {
            }
        }
        return 0;
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() != 0;
        // Only "true" in any case or exactly "1" counts as true, so "yes" or " 1" give false. A
        // number goes through intValue first, so 0.5 gives false.
        if (value instanceof String) return "true".equalsIgnoreCase((String) value) || "1".equals(value);
        return false;
    }

    @SuppressWarnings("rawtypes")
    public ArrayList getArray(String key) {
        Object value = get(key);
        // Only an ArrayList qualifies; any other List gives null.
        return value instanceof ArrayList ? (ArrayList) value : null;
    }

    public StormHashMap getDictionary(String key) {
        return getDictionary(key, null);
    }

    public StormHashMap getDictionary(String key, StormHashMap defaultValue) {
        Object value = get(key);
        // A value that is not a map gives the default, the same as a missing key.
        return value instanceof StormHashMap ? (StormHashMap) value : defaultValue;
    }

    @Override
    public StormHashMap clone() {
        // A shallow copy into a new plain StormHashMap: nested maps and lists stay shared with the
        // original.
        StormHashMap copy = new StormHashMap();
        copy.putAll(this);
        return copy;
    }
}
