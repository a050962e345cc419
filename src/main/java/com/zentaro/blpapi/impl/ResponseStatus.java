/*
 * Models a request outcome with a nested Error holding only a numeric code plus four text fields.
 * Both classes write their fields as tagged BER items and read the same tags back, skipping any
 * other tag. toString condenses a status into one line for logs.
 */
package com.zentaro.blpapi.impl;

import java.io.IOException;

/**
 * The outcome of a request: error (0, its code 0 for success), description (1), category (2),
 * sub-category (3), detail (4).
 */
public class ResponseStatus implements BerMessage {

    /** The error code of a status. */
    public static class Error implements BerMessage {
        /**
         * Stays 0 when tag 0 never appears in the decoded data.
         */
        private int code;

        public Error() {
        }

        public Error(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        @Override
        public void encode(EncodeBuffer out) {
            out.writeInt(0, code);
        }

        @Override
        public void decode(BerReader in) throws IOException {
            while (in.hasNext()) {
                // Only tag 0 carries meaning; every other tag is skipped.
                if (in.next() == 0) {
                    code = in.readInt();
                } else {
                    in.skip();
                }
            }
        }

        @Override
        public String toString() {
            return "error " + code;
        }
    }

    /**
     * Defaults are a code-0 Error and empty strings, so a status built with the no-arg constructor
     * or decoded from data without those tags reads as code 0 with empty text.
     */
    private Error error = new Error();
    private String description = "";
    private String category = "";
    private String subCategory = "";
    private String detail = "";

    public ResponseStatus() {
    }

    public ResponseStatus(int code, String description, String category, String subCategory, String detail) {
        this.error = new Error(code);
        this.description = description;
        this.category = category;
        this.subCategory = subCategory;
        this.detail = detail;
    }

    public Error getError() {
        return error;
    }

    public String getDescription() {
        return description;
    }

    public String getCategory() {
        return category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public void encode(EncodeBuffer out) {
        out.writeMessage(0, error);
        out.writeString(1, description);
        out.writeString(2, category);
        out.writeString(3, subCategory);
        out.writeString(4, detail);
    }

    @Override
    public void decode(BerReader in) throws IOException {
        while (in.hasNext()) {
            switch (in.next()) {
                // A fresh Error is decoded and replaces the current one.
                case 0: error = in.readMessage(new Error()); break;
                case 1: description = in.readString(); break;
                case 2: category = in.readString(); break;
                case 3: subCategory = in.readString(); break;
                case 4: detail = in.readString(); break;
                default: in.skip();
            }
        }
    }

    @Override
    public String toString() {
        // For code 7, category "auth", sub-category "denied", description "no access" and detail
        // "" this gives {error 7, auth/denied: no access}; a non-empty detail "x" appends " (x)".
        return "{" + error + ", " + category + "/" + subCategory + ": " + description + (detail.isEmpty() ? "" : " (" + detail + ")") + "}";
    }
}
