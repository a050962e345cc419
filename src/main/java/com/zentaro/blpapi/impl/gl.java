package com.zentaro.blpapi.impl;

import java.nio.ByteBuffer;

/** Walks the field headers of a self-describing payload, from its position to its limit. */
public class gl {
    private final ByteBuffer payload;
    private int offset;
    private gk current;

    public gl(ByteBuffer payload) {
        this.payload = payload.duplicate();
        this.offset = payload.position();
        read();
    }

    private void read() {
        if (offset + gk.HEADER_SIZE > payload.limit()) {
            current = null;
            return;
        }
        current = new gk(payload.getShort(offset) & 0xFFFF, payload.get(offset + 2) & 0xFF,
                payload.get(offset + 3) & 0xFF, payload.getInt(offset + 4));
    }

    public boolean isValid() {
        return current != null;
    }

    /** The current header. */
    public gk mA() {
        return current;
    }

    /** Offset of the current entry in the payload. */
    public int mN() {
        return offset;
    }

    /** Moves to the next entry. */
    public void A() {
        offset += current.ms();
        read();
    }
}
