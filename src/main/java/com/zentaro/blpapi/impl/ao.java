package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Name;
import com.zentaro.blpapi.NotFoundException;

import java.util.ArrayList;
import java.util.List;

/**
 * A schema element definition: its name, its field id, its enumeration, if any, read by position or
 * by value, and, for a sequence, the definitions of its fields in schema order.
 */
public class ao {
    private final Name name;
    private final int id;
    private final EnumerationDefinition enumeration;
    private final boolean indexed;
    private final List<ao> fields = new ArrayList<>();

    public ao(Name name, int id) {
        this(name, id, null, false);
    }

    /** {@code indexed}: the wire value is the constant's position rather than its value. */
    public ao(Name name, int id, EnumerationDefinition enumeration, boolean indexed) {
        this.name = name;
        this.id = id;
        this.enumeration = enumeration;
        this.indexed = indexed;
    }

    /** Adds a field definition at the next schema position. */
    public ao add(ao field) {
        fields.add(field);
        return this;
    }

    public Name name() {
        return name;
    }

    /** The field id. */
    public int aF() {
        return id;
    }

    /** The enumeration of the value, or null when the value is not an enumeration. */
    public EnumerationDefinition cI() {
        return enumeration;
    }

    /** Whether the enumeration is read by position on the wire. */
    public boolean isIndexed() {
        return indexed;
    }

    /** The field with the given id. */
    public ao ak(int fieldId) {
        for (ao field : fields) {
            if (field.id == fieldId) {
                return field;
            }
        }
        throw new NotFoundException("no field with id " + fieldId + " in '" + name + "'");
    }

    /** The field at the given schema position. */
    public ao al(int index) {
        if (index < 0 || index >= fields.size()) {
            throw new NotFoundException("no field at index " + index + " in '" + name + "'");
        }
        return fields.get(index);
    }
}
