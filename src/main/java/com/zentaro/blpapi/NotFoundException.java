package com.zentaro.blpapi;

/** Thrown when a name, field or constant that is asked for does not exist. */
public class NotFoundException extends RuntimeException {
    public NotFoundException() {
    }

    public NotFoundException(String message) {
        super(message);
    }
}
