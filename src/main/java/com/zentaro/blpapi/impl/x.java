package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Constant;
import com.zentaro.blpapi.ConstantsList;
import com.zentaro.blpapi.Datetime;
import com.zentaro.blpapi.InvalidConversionException;
import com.zentaro.blpapi.Name;
import com.zentaro.blpapi.NotFoundException;

import java.io.IOException;

/**
 * Base of the read-only elements: a schema definition, children found by name, and a value read as
 * the type asked for. A value getter without an index reads index 0.
 */
public abstract class x {
    private final ao definition;

    /** {@code readOnly} is true for every element built here: they all refuse changes. */
    protected x(boolean readOnly, ao definition) {
        this.definition = definition;
    }

    /** The schema definition of this element. */
    public ao aH() {
        return definition;
    }

    /** The type definition of this element's value. */
    public ao aG() {
        return definition;
    }

    /** Whether the value is an enumeration read by position. */
    public boolean aB() {
        return definition.isIndexed();
    }

    public Name name() {
        return definition.name();
    }

    /** Checks a value index: an element that is not an array holds one value, at index 0. */
    protected void N(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("index " + index + " of an element with one value");
        }
    }

    /** The child with the given name. */
    public x e(Name name) {
        for (int i = 0; i < numElements(); i++) {
            x child = K(i);
            if (child.name().equals(name)) {
                return child;
            }
        }
        throw new NotFoundException("no element '" + name + "' in '" + name() + "'");
    }

    public x j(String name) {
        return e(Name.getName(name));
    }

    public abstract boolean isNull();

    /** Prepares a change; read-only elements refuse it. */
    public abstract void az();

    public abstract boolean isEqualTo(Constant rhs, int index);

    public abstract Constant findConstant(ConstantsList constants, int index);

    protected abstract void a(fn printer) throws IOException;

    /** Prints this element through {@code printer}. */
    public void print(fn printer) throws IOException {
        a(printer);
    }

    /** The number of children; a value element has none. */
    public int numElements() {
        return 0;
    }

    /** The child at a schema position, or null. */
    protected x J(int fieldIndex) {
        return null;
    }

    /** The child at a position of this element. */
    public x K(int elementIndex) {
        throw new IndexOutOfBoundsException("element '" + name() + "' has no children");
    }

    /** Whether this element holds children. */
    public boolean aC() {
        return false;
    }

    private InvalidConversionException noValue() {
        return new InvalidConversionException("element '" + name() + "' has no value of its own");
    }

    public boolean getValueAsBool(int index) {
        throw noValue();
    }

    public char getValueAsChar(int index) {
        throw noValue();
    }

    public int getValueAsInt32(int index) {
        throw noValue();
    }

    public long getValueAsInt64(int index) {
        throw noValue();
    }

    public float getValueAsFloat32(int index) {
        throw noValue();
    }

    public double getValueAsFloat64(int index) {
        throw noValue();
    }

    public String getValueAsString(int index) {
        throw noValue();
    }

    public byte[] getValueAsBytes(int index) {
        throw noValue();
    }

    public Datetime getValueAsDatetime(int index) {
        throw noValue();
    }

    public Datetime getValueAsDate(int index) {
        throw noValue();
    }

    public Datetime getValueAsTime(int index) {
        throw noValue();
    }

    /** The enumeration constant at {@code index}. */
    public h G(int index) {
        throw noValue();
    }

    public boolean getValueAsBool() {
        return getValueAsBool(0);
    }

    public char getValueAsChar() {
        return getValueAsChar(0);
    }

    public int getValueAsInt32() {
        return getValueAsInt32(0);
    }

    public long getValueAsInt64() {
        return getValueAsInt64(0);
    }

    public float getValueAsFloat32() {
        return getValueAsFloat32(0);
    }

    public double getValueAsFloat64() {
        return getValueAsFloat64(0);
    }

    public String getValueAsString() {
        return getValueAsString(0);
    }

    public byte[] getValueAsBytes() {
        return getValueAsBytes(0);
    }

    public Datetime getValueAsDatetime() {
        return getValueAsDatetime(0);
    }

    public Datetime getValueAsDate() {
        return getValueAsDate(0);
    }

    public Datetime getValueAsTime() {
        return getValueAsTime(0);
    }

    public boolean getElementAsBool(Name name) {
        return e(name).getValueAsBool();
    }

    public boolean getElementAsBool(String name) {
        return j(name).getValueAsBool();
    }

    public char getElementAsChar(Name name) {
        return e(name).getValueAsChar();
    }

    public char getElementAsChar(String name) {
        return j(name).getValueAsChar();
    }

    public int getElementAsInt32(Name name) {
        return e(name).getValueAsInt32();
    }

    public int getElementAsInt32(String name) {
        return j(name).getValueAsInt32();
    }

    public long getElementAsInt64(Name name) {
        return e(name).getValueAsInt64();
    }

    public long getElementAsInt64(String name) {
        return j(name).getValueAsInt64();
    }

    public float getElementAsFloat32(Name name) {
        return e(name).getValueAsFloat32();
    }

    public float getElementAsFloat32(String name) {
        return j(name).getValueAsFloat32();
    }

    public double getElementAsFloat64(Name name) {
        return e(name).getValueAsFloat64();
    }

    public double getElementAsFloat64(String name) {
        return j(name).getValueAsFloat64();
    }

    public String getElementAsString(Name name) {
        return e(name).getValueAsString();
    }

    public String getElementAsString(String name) {
        return j(name).getValueAsString();
    }

    public byte[] getElementAsBytes(Name name) {
        return e(name).getValueAsBytes();
    }

    public byte[] getElementAsBytes(String name) {
        return j(name).getValueAsBytes();
    }

    public Datetime getElementAsDatetime(Name name) {
        return e(name).getValueAsDatetime();
    }

    public Datetime getElementAsDatetime(String name) {
        return j(name).getValueAsDatetime();
    }

    public Datetime getElementAsDate(Name name) {
        return e(name).getValueAsDate();
    }

    public Datetime getElementAsDate(String name) {
        return j(name).getValueAsDate();
    }

    public Datetime getElementAsTime(Name name) {
        return e(name).getValueAsTime();
    }

    public Datetime getElementAsTime(String name) {
        return j(name).getValueAsTime();
    }
}
