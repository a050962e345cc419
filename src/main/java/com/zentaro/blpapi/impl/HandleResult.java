/*
 * Base for lookup results that pair a returned value with the handle it belongs to.
 */
package com.zentaro.blpapi.impl;

abstract class HandleResult {
    private final Handle handle;

    HandleResult(Handle handle) {
        this.handle = handle;
    }

    public Handle getHandle() {
        return handle;
    }
}
