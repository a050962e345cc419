package com.zentaro.blpapi.impl;

/** Identifies something a caller holds on to; {@link #InvalidHandle} stands for none. */
public interface Handle {
    Handle InvalidHandle = new Handle() {
        @Override
        public String toString() {
            return "InvalidHandle";
        }
    };
}
