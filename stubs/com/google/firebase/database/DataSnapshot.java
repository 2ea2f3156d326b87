// Stand-in for the realtime database's DataSnapshot: the data at one path when the event was raised.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        Object node = FirebaseDatabase.get(value, FirebaseDatabase.split(path));
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), node);
    }

    /** Numbers come back as Long, objects as Map, as the real client gives them. */
    public Object getValue() {
        return value;
    }

    /** Reads a number, a string, or a plain object whose public fields are the children. */
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        if (!(value instanceof Map)) return type.cast(convert(value, type));
        try {
            T result = type.getConstructor().newInstance();
            for (Field field : type.getFields()) {
                Object child = ((Map<?, ?>) value).get(field.getName());
                if (!Modifier.isStatic(field.getModifiers()) && child != null) {
                    // Only int and long fields are converted; the real client also fills nested
                    // objects and lists and uses setters.
                    field.set(result, convert(child, field.getType()));
                }
            }
            return result;
        } catch (ReflectiveOperationException e) {
            // The real client throws DatabaseException here.
            throw new IllegalArgumentException("Can't convert the data at " + key + " to " + type, e);
        }
    }

    private static Object convert(Object leaf, Class<?> type) {
        if (type == int.class || type == Integer.class) return ((Number) leaf).intValue();
        if (type == long.class || type == Long.class) return ((Number) leaf).longValue();
        return leaf;
    }
}
