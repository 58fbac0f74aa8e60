// Stand-in for Firebase Realtime Database's Query: the children of a location, ordered by key or
// by one child's value, with the child events of their changes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    final String orderBy;

    Query(FirebaseDatabase database, List<String> path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Listening listening = new Listening(listener);
        synchronized (database) {
            database.listenings.add(listening);
        }
        listening.refresh();
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        synchronized (database) {
            for (Listening listening : new ArrayList<>(database.listenings)) {
                if (listening.listener == listener && listening.query() == this) {
                    database.listenings.remove(listening);
                }
            }
        }
    }

    /** The children now at this location, in this query's order. */
    List<DataSnapshot> children() {
        Object node = database.read(path);
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : new LinkedHashMap<>((Map<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        Collections.sort(children, new Comparator<DataSnapshot>() {
            @Override
            public int compare(DataSnapshot a, DataSnapshot b) {
                int byValue = orderBy == null ? 0 : compareValues(a.child(orderBy), b.child(orderBy));
                // Ties fall back to plain String order of the keys in this stub, while real
                // Firebase puts keys that parse as 32-bit integers first, in numeric order.
                return byValue != 0 ? byValue : a.getKey().compareTo(b.getKey());
            }
        });
        return children;
    }

    /** Nulls first, then false, true, numbers, strings and inner nodes. */
    static int compareValues(Object a, Object b) {
        int rankA = rank(a), rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (Boolean.FALSE.equals(value)) return 1;
        if (Boolean.TRUE.equals(value)) return 2;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    /** One listener on this query: it keeps the children it last reported and tells it the differences. */
    class Listening {
        final ChildEventListener listener;
        private List<DataSnapshot> reported = new ArrayList<>();

        Listening(ChildEventListener listener) {
            this.listener = listener;
        }

        Query query() {
            return Query.this;
        }

        void refresh() {
            List<DataSnapshot> now = children();
            List<DataSnapshot> before = reported;
            reported = now;
            Map<String, DataSnapshot> old = new LinkedHashMap<>();
            for (DataSnapshot child : before) {
                old.put(child.getKey(), child);
            }
            List<String> oldOrder = new ArrayList<>(old.keySet());
            List<String> newOrder = new ArrayList<>();
            for (DataSnapshot child : now) {
                newOrder.add(child.getKey());
            }
            for (DataSnapshot child : before) {
                if (!newOrder.contains(child.getKey())) {
                    listener.onChildRemoved(child);
                    oldOrder.remove(child.getKey());
                }
            }
            String previous = null;
            for (DataSnapshot child : now) {
                DataSnapshot was = old.get(child.getKey());
                if (was == null) {
                    listener.onChildAdded(child, previous);
                } else {
                    if (!was.sameValue(child)) {
                        listener.onChildChanged(child, previous);
                    }
                    int at = oldOrder.indexOf(child.getKey());
                    String previousBefore = at > 0 ? oldOrder.get(at - 1) : null;
                    // Only the preceding key is compared here, so adding a sibling just before a
                    // child also reports that child as moved; real Firebase fires onChildMoved
                    // only when the child's own place in the order changes.
                    if (previousBefore == null ? previous != null : !previousBefore.equals(previous)) {
                        listener.onChildMoved(child, previous);
                    }
                }
                previous = child.getKey();
            }
        }
    }
}
