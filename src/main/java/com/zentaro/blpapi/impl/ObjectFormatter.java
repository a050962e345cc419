/*
 * Renders BER messages for log lines by reflection, recursing into nested messages and into
 * Iterable fields through formatAll; any other value falls back to String.valueOf, so null prints
 * as "null".
 */
package com.zentaro.blpapi.impl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.StringJoiner;

/** Formats a message for the log as {@code Type{field=value, ...}}, nested messages alike. */
public final class ObjectFormatter {
    private ObjectFormatter() {
    }

    public static String format(Object object) {
        if (!(object instanceof BerMessage)) {
            return String.valueOf(object);
        }
        StringJoiner fields = new StringJoiner(", ", object.getClass().getSimpleName() + "{", "}");
        // Walks from the concrete class up to Object, so subclass fields print before inherited
        // ones.
        for (Class<?> type = object.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    // setAccessible can throw at runtime; such a field prints as name=? instead of
                    // failing the whole string.
                    field.setAccessible(true);
                    Object value = field.get(object);
                    // For a ResponseStatus.Error with code 5 the result is Error{code=5}; a list
                    // field prints as [a, b].
                    fields.add(field.getName() + "=" + (value instanceof Iterable ? formatAll((Iterable<?>) value) : format(value)));
                } catch (IllegalAccessException | RuntimeException e) {
                    fields.add(field.getName() + "=?");
                }
            }
        }
        return fields.toString();
    }

    private static String formatAll(Iterable<?> values) {
        StringJoiner items = new StringJoiner(", ", "[", "]");
        for (Object value : values) {
            items.add(format(value));
        }
        return items.toString();
    }
}
