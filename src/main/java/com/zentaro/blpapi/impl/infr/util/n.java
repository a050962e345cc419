package com.zentaro.blpapi.impl.infr.util;

/** Bytes as text for printing. */
public final class n {
    private n() {
    }

    /** Hexadecimal digits, two a byte, e.g. {@code 0A FF}. */
    public static String j(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }
}
