/*
 * Walks a bean's class chain by reflection and copies each instance field's current value into a
 * new HashMap, keyed by field name.
 */
package app.sdk.logic.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * A bean's fields (its class and super classes, statics left out) as a map from field name to
 * value, which the caller may change before posting it; null for null.
 */
public class ToMapTools {

    public static Map<String, Object> objToMap(Object object) {
        if (object == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<>();
        // Starts at the runtime class and climbs to just below Object, so subclass fields are read
        // first.
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // containsKey keeps the subclass value when a superclass declares a field with the
                // same name. Synthetic fields, such as an inner class's outer reference, are
                // skipped.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || map.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    map.put(field.getName(), field.get(object));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }
}
