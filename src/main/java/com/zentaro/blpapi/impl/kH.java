package com.zentaro.blpapi.impl;

/** Factory of {@link kG}, under the name the self-describing element classes use. */
public final class kH {
    private kH() {
    }

    public static kG bx(String name) {
        return new kG(name);
    }
}
