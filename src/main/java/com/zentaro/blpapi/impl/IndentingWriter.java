package com.zentaro.blpapi.impl;

import java.io.IOException;
import java.io.Writer;

/** The indenting printer {@link fn} under the names that event printing uses. */
public class IndentingWriter extends fn {

    public IndentingWriter(Writer out, int indentSize) {
        super(out, indentSize);
    }

    public void beginLine() throws IOException {
        kW();
    }

    public void indent() {
        kX();
    }

    public void outdent() {
        kY();
    }

    public void endLine() throws IOException {
        kZ();
    }
}
