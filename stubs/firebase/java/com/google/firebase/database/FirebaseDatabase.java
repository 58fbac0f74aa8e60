// Stand-in for Firebase Realtime Database (not served by any registry here): an in-memory tree
// that stores values and beans' properties, orders children and calls its listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    final Map<String, Object> root = new LinkedHashMap<>();
    final List<Query.Listening> listenings = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** The value at path: a Map for an inner node, a String, Number or Boolean for a leaf, or null. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        synchronized (this) {
            if (path.isEmpty()) {
                root.clear();
                if (value instanceof Map) {
                    root.putAll((Map<String, Object>) value);
                }
            } else {
                Map<String, Object> node = root;
                for (String key : path.subList(0, path.size() - 1)) {
                    Object child = node.get(key);
                    if (!(child instanceof Map)) {
                        if (value == null) {
                            return;
                        }
                        child = new LinkedHashMap<String, Object>();
                        node.put(key, child);
                    }
                    node = (Map<String, Object>) child;
                }
                String last = path.get(path.size() - 1);
                if (value == null) {
                    // Removing a value here leaves its parent behind as an empty map, while real
                    // Firebase stores no empty nodes and drops such parents.
                    node.remove(last);
                } else {
                    node.put(last, value);
                }
            }
        }
        // Listeners run synchronously in this stub, before write returns, unlike the real SDK,
        // which delivers events asynchronously on the main thread.
        for (Query.Listening listening : new ArrayList<>(listenings)) {
            listening.refresh();
        }
    }
}
