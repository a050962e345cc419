package com.zentaro.blpapi.impl;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes text in lines indented by a fixed number of spaces a level. A line is begun with
 * {@link #kW()}, which breaks off any line still open, and ended with {@link #kZ()}.
 */
public class fn {
    private final Writer out;
    private final int indentSize;
    private int level;
    private boolean atLineStart = true;

    public fn(Writer out, int indentSize) {
        this.out = out;
        this.indentSize = indentSize;
    }

    public void write(String text) throws IOException {
        out.write(text);
        atLineStart = false;
    }

    public void write(char c) throws IOException {
        write(String.valueOf(c));
    }

    /** Begins a line at the current indentation. */
    public void kW() throws IOException {
        if (!atLineStart) {
            out.write('\n');
        }
        out.write(" ".repeat(level * indentSize));
        atLineStart = false;
    }

    /** Indents by one level. */
    public void kX() {
        level++;
    }

    /** Outdents by one level. */
    public void kY() {
        level--;
    }

    /** Ends the current line. */
    public void kZ() throws IOException {
        out.write('\n');
        atLineStart = true;
    }
}
