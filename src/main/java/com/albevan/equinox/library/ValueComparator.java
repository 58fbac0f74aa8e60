package com.albevan.equinox.library;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the keys of a map by their values, highest first; keys with equal values are all kept.
 */
public class ValueComparator implements Comparator<Object> {

    private final Map base;

    public ValueComparator(Map base) {
        this.base = base;
    }

    public int compare(Object a, Object b) {
        int compare = ((Comparable) base.get(b)).compareTo(base.get(a));
        // keys with equal values are ordered by key, so all are kept and each can be found again
        if (compare == 0) return ((Comparable) a).compareTo(b);
        else return compare;
    }
}
