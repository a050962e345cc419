package com.zentaro.blpapi;

/** Thrown when a value cannot be read as the type asked for. */
public class InvalidConversionException extends RuntimeException {
    public InvalidConversionException(String message) {
        super(message);
    }
}
