// Stand-in for Firebase Realtime Database's DataSnapshot: a copy of one location's value.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = copy(value);
    }

    /** Inner nodes are copied, so that a later write below them doesn't change this snapshot. */
    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new java.util.LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    public String getKey() {
        return key;
    }

    /** A Map for an inner node, else the String, Long, Double or Boolean stored. */
    public Object getValue() {
        return value;
    }

    /** The value as a bean of the class, set through its setters, or as the given simple type. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (!(value instanceof Map)) {
            return valueType.cast(value);
        }
        try {
            T bean = valueType.getDeclaredConstructor().newInstance();
            for (Method setter : valueType.getMethods()) {
                String property = propertyName(setter.getName(), "set");
                if (property != null && setter.getParameterCount() == 1 && ((Map<?, ?>) value).containsKey(property)) {
                    setter.invoke(bean, convert(((Map<?, ?>) value).get(property), setter.getParameterTypes()[0]));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't make a " + valueType.getName() + " of " + value, e);
        }
    }

    Object child(String name) {
        return value instanceof Map ? ((Map<?, ?>) value).get(name) : null;
    }

    boolean sameValue(DataSnapshot other) {
        return value == null ? other.value == null : value.equals(other.value);
    }

    private static Object convert(Object stored, Class<?> type) {
        if (stored instanceof Number) {
            Number number = (Number) stored;
            if (type == float.class || type == Float.class) return number.floatValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == long.class || type == Long.class) return number.longValue();
        }
        if (type == String.class && stored != null) {
            return stored.toString();
        }
        return stored;
    }

    /** The property a getter or setter stands for, as Firebase names it: "getXP" gives "xp", "getLocation" "location". */
    static String propertyName(String methodName, String... prefixes) {
        for (String prefix : prefixes) {
            if (methodName.startsWith(prefix) && methodName.length() > prefix.length()) {
                String name = methodName.substring(prefix.length());
                int upper = 0;
                while (upper < name.length() && java.lang.Character.isUpperCase(name.charAt(upper))) {
                    upper++;
                }
                return name.substring(0, upper).toLowerCase() + name.substring(upper);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}
