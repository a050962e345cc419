/*
 * Collects the four parts of an error through setters and shows them in toString; a part that was
 * never set prints as 0 or null.
 */
package com.zentaro.blpapi.impl;

/** An error reported to a caller: its code, source, category and description. */
public class ErrorInfo {
    private int code;
    private String source;
    private String category;
    private String description;

    /**
     * Each setter replaces its field, so the last value set is the one printed.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code=" + code + ", source=" + source + ", category=" + category + ", description=" + description + "}";
    }
}
