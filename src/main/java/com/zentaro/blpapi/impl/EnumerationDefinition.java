package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.NotFoundException;

import java.util.List;
import java.util.Objects;

/** The constants of an enumerated value, found by value or by position. */
public class EnumerationDefinition {
    private final List<h> constants;

    public EnumerationDefinition(List<h> constants) {
        this.constants = constants;
    }

    /** The constant whose value equals {@code value}. */
    public h c(Object value) {
        for (h constant : constants) {
            if (Objects.equals(constant.value(), value)) {
                return constant;
            }
        }
        throw new NotFoundException("no constant with value " + value);
    }

    /** The constant at {@code index}. */
    public h k(int index) {
        if (index < 0 || index >= constants.size()) {
            throw new NotFoundException("no constant at index " + index);
        }
        return constants.get(index);
    }
}
