// Stand-in for the Firebase Realtime Database, the game's server, which can't be had here: one
// in-memory tree per process, shared by every activity as one server is shared by every device,
// seeded on first use from caro_database.json (the database's own JSON import format) that ships
// with the app. As the real client does, events come later on the main thread: a value listener
// first gets the current data, then one event each time the data at or below its path changes;
// a child listener first gets onChildAdded for every child, then onChildAdded / onChildChanged /
// onChildRemoved as children change. A write that leaves the data as it was raises no event.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    /** Leaves are String, Long, Double or Boolean; inner nodes are maps of child key to node. */
    private Object root;
    private final List<Listener> listeners = new ArrayList<>();

    private FirebaseDatabase(Object root) {
        this.root = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase(load("/caro_database.json"));
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeAll(Arrays.asList(""));
        return keys;
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    void listen(Listener listener) {
        listeners.add(listener);
        listener.changed(null, get(root, listener.path), true);
    }

    /** As the real client does, a removed listener also gets none of its events still on the way. */
    void unlisten(List<String> path, Object listener) {
        for (Listener registered : new ArrayList<>(listeners)) {
            if (registered.path.equals(path) && (registered.valueListener == listener || registered.childListener == listener)) {
                registered.removed = true;
                listeners.remove(registered);
            }
        }
    }

    void set(List<String> path, Object value) {
        Object old = root;
        root = with(root, path, 0, toTree(value));
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.changed(get(old, listener.path), get(root, listener.path), false);
        }
    }

    /** A copy of node with value at path; unchanged branches are shared, so snapshots stay valid. */
    private static Object with(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        Map<String, Object> copy = new TreeMap<>();
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        String key = path.get(index);
        Object child = with(copy.get(key), path, index + 1, value);
        if (child == null) copy.remove(key);
        else copy.put(key, child);
        return copy.isEmpty() ? null : copy;
    }

    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long) return ((Number) value).longValue();
        if (value instanceof Number) return ((Number) value).doubleValue();
        Map<String, Object> node = new TreeMap<>();
        try {
            // Only public fields are stored, so a List or Map stores nothing; the real client
            // writes those as children and also reads getters.
            for (Field field : value.getClass().getFields()) {
                Object child = toTree(field.get(value));
                if (!Modifier.isStatic(field.getModifiers()) && child != null) node.put(field.getName(), child);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("Can't store " + value, e);
        }
        return node.isEmpty() ? null : node;
    }

    private static Object load(String resource) {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream(resource)) {
            return fromJson(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Can't read " + resource, e);
        }
    }

    private static Object fromJson(Object json) throws JSONException {
        Map<String, Object> node = new TreeMap<>();
        if (json instanceof JSONObject) {
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                node.put(key, fromJson(((JSONObject) json).get(key)));
            }
        } else if (json instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                // Arrays become maps keyed by index and read back as maps, whereas the real client
                // gives a List when the keys look like array indices.
                node.put("" + i, fromJson(((JSONArray) json).get(i)));
            }
        } else {
            return toTree(json);
        }
        return node;
    }

    /** One value or child listener at a path; it raises its events when the data there changes. */
    static class Listener {
        final List<String> path;
        private final ValueEventListener valueListener;
        private final ChildEventListener childListener;
        private boolean removed;

        Listener(List<String> path, ValueEventListener valueListener, ChildEventListener childListener) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        void changed(Object old, final Object now, boolean initial) {
            final String key = path.isEmpty() ? null : path.get(path.size() - 1);
            if (valueListener != null) {
                if (initial || !Objects.equals(old, now)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (!removed) valueListener.onDataChange(new DataSnapshot(key, now));
                        }
                    });
                }
                return;
            }
            Map<String, Object> before = old instanceof Map ? (Map<String, Object>) old : new TreeMap<String, Object>();
            Map<String, Object> after = now instanceof Map ? (Map<String, Object>) now : new TreeMap<String, Object>();
            String previous = null;
            for (final Map.Entry<String, Object> child : after.entrySet()) {
                final Object was = before.get(child.getKey());
                final String previousKey = previous;
                previous = child.getKey();
                if (Objects.equals(was, child.getValue())) continue;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (removed) return;
                        DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                        if (was == null) childListener.onChildAdded(snapshot, previousKey);
                        else childListener.onChildChanged(snapshot, previousKey);
                    }
                });
            }
            // Removals are posted after additions and changes here; the real client raises
            // removals first, then additions, then changes.
            for (final Map.Entry<String, Object> child : before.entrySet()) {
                if (after.containsKey(child.getKey())) continue;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!removed) childListener.onChildRemoved(new DataSnapshot(child.getKey(), child.getValue()));
                    }
                });
            }
        }
    }
}
