/*
 * Reads TLS choices from JVM system properties: the single protocol to enable, chosen by Java
 * version, and whether certificate revocation checking is on.
 */
package com.zentaro.blpapi.impl;

public class TlsSettings {
    private static boolean getBooleanProperty(String name) {
        // Only the exact string "true" counts; a missing property defaults to "false".
        return System.getProperty(name, "false").equals("true");
    }

    public static String[] getTlsProtocols() {
        return new String[] { getDefaultTlsProtocol() };
    }

    public static String getDefaultTlsProtocol() {
        // Matches versions starting with 1.5 or 1.6; "1.8.0_292" and "11.0.2" both give TLSv1.2.
        if (System.getProperty("java.version").matches("^1\\.[56].*")) {
            // Fall back to TLS v1.0
            return "TLSv1";
        } else {
            // Otherwise use TLS 1.2
            return "TLSv1.2";
        }
    }

    public static boolean isTls12(String protocol) {
        return protocol.equals("TLSv1.2");
    }

    public static boolean isRevocationCheckEnabled() {
        // Both properties must be "true"; either one alone reports checking as off.
        return getBooleanProperty("com.sun.net.ssl.checkRevocation") &&
               getBooleanProperty("com.sun.security.enableCRLDP");
    }
}
