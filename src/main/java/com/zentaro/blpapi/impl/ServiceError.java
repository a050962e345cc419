/*
 * Keeps an immutable error record: a numeric code plus description, category, subCategory and
 * detail texts, which toString prints in that order. NO_ERROR is the shared code-0 instance with
 * empty texts.
 */
package com.zentaro.blpapi.impl;

/** The error of a registration stage; code 0 is no error. */
public class ServiceError {
    public static final ServiceError NO_ERROR = new ServiceError(0, "", "");

    private final int code;
    private final String description;
    private final String category;
    private final String subCategory;
    private final String detail;

    /**
     * Fills subCategory and detail with empty strings, so toString prints them blank rather than
     * as null.
     */
    public ServiceError(int code, String description, String category) {
        this(code, description, category, "", "");
    }

    public ServiceError(int code, String description, String category, String subCategory, String detail) {
        this.code = code;
        this.description = description;
        this.category = category;
        this.subCategory = subCategory;
        this.detail = detail;
    }

    /** The error a server reported in a status. */
    public ServiceError(ResponseStatus status) {
        // Takes the code from the status's nested error, but takes the four texts from the status
        // itself.
        this(status.getError().getCode(), status.getDescription(), status.getCategory(), status.getSubCategory(),
                status.getDetail());
    }

    public boolean isError() {
        // Any nonzero code counts as an error, negative codes included.
        return code != 0;
    }

    @Override
    public String toString() {
        return "ServiceError{code=" + code + ", description=" + description + ", category=" + category
                + ", subCategory=" + subCategory + ", detail=" + detail + "}";
    }
}
