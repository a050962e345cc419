/*
 * Decodes a self-describing payload into a read-only element that holds one child per field id.
 * The constructor walks the header iterator once. It resolves each field id against the schema
 * definition from aH() and wraps the payload and offset in a field element, which reads its value
 * later on demand; unknown ids are logged and skipped. Lookups by schema index go through the
 * field id, while lookups by position go straight into the list. The typed getters resolve a child
 * and use that child's own conversion, and every mutation attempt throws.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Constant;
import com.zentaro.blpapi.ConstantsList;
import com.zentaro.blpapi.Datetime;
import com.zentaro.blpapi.Name;
import com.zentaro.blpapi.NotFoundException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only element whose fields are decoded from a self-describing payload.
 */
public class SelfDescribingEventElementImpl extends x
{
    private static final kG LOG = kH.bx("SelfDescribingEventElementImpl");

    /**
     * Decoded children in payload order; indexOfField keeps at most one entry per field id, so the
     * size can be smaller than the number of headers walked.
     */
    private final List<SelfDescribingEventFieldElementImpl> fields = new ArrayList<SelfDescribingEventFieldElementImpl>(10);

    public SelfDescribingEventElementImpl(ao elementDefinition, gl fieldIterator,
            ByteBuffer payload)
    {
        // Decoding runs after super so that aH() is available to resolve field ids.
        super(true, elementDefinition);
        com.zentaro.blpapi.impl.infr.util.a.b(elementDefinition, "elementDefinition");
        decodeFields(fieldIterator, payload);
    }

    private void decodeFields(gl fieldIterator,
            ByteBuffer payload)
    {
        com.zentaro.blpapi.impl.infr.util.a.b(fieldIterator, "fieldIterator");
        com.zentaro.blpapi.impl.infr.util.a.b(payload, "payload");
        // Each pass consumes one header; A() at the end runs on both the success path and the
        // not-found path, so an unknown id cannot stall the loop.
        while (fieldIterator.isValid()) {
            gk fieldInfo = fieldIterator.mA();
            int fieldId = fieldInfo.kf();
            try {
                ao fieldDefinition = this.aH().ak(fieldId);

                // The offset is read from the iterator before A() advances it, so it belongs to
                // the current field.
                int offset = fieldIterator.mN();
                SelfDescribingEventFieldElementImpl field = new SelfDescribingEventFieldElementImpl(fieldDefinition, payload,
                        fieldInfo, offset);

                // a later field with the same id replaces the earlier one
                int idx = this.indexOfField(fieldId);
                // Replacing in place keeps the first occurrence's position: ids 5, 7, 5 leave the
                // list as [second 5, 7]. indexOfField scans linearly, so n fields cost up to n squared
                // id checks.
                if (idx < 0) {
                    this.fields.add(field);
                } else {
                    this.fields.set(idx, field);
                }

            } catch (NotFoundException e) {
                // A field absent from the schema is dropped rather than failing the whole element;
                // the exception goes to the logger as the last argument.
                LOG.d("Schema definition for '%1$s' does not contain field {id: %2$s}", this.aH().name(),
                        fieldId, e);
            }
            fieldIterator.A();
        }
    }

    @Override
    public boolean isNull()
    {
        // A container of decoded fields always reports non-null, so printing always emits the
        // braces.
        return false;
    }

    @Override
    public void az()
    {
        throw new UnsupportedOperationException("read only element");
    }

    @Override
    public boolean isEqualTo(Constant rhs,
            int index)
    {
        return false;
    }

    @Override
    public Constant findConstant(ConstantsList constants,
            int index)
    {
        throw new NotFoundException();
    }

    @Override
    protected void a(fn printer) throws IOException
    {
        try {
            // Output is 'name = {', then each child printed by its own a(printer) between kX and
            // kY, then '}'; any exception replaces the rest with an ERROR note, and kZ still runs.
            printer.kW();
            printer.write(name().toString());
            printer.write(" = ");

            if (!isNull()) {
                printer.write("{");
                printer.kX();
                for (SelfDescribingEventFieldElementImpl element : fields) {
                    element.a(printer);
                }
                printer.kY();
                printer.kW();
                printer.write("}");
            }

        }
        catch (Exception e) {
            printer.write(" [ERROR: " + e.getMessage() + ']');
        }
        printer.kZ();
    }

    @Override
    public Object clone()
    {
        // Returns this same instance; no copy is made.
        return this;
    }

    @Override
    public boolean equals(Object obj)
    {
        return super.equals(obj);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    // Element

    @Override
    public int numElements()
    {
        // Counts decoded fields only, so schema fields absent from the payload are not included.
        return this.fields.size();
    }

    @Override
    protected x J(int fieldIndex)
    {
        // Maps a schema position to its field id and then searches by id, because list order
        // follows the payload, not the schema; null means the payload lacked the field.
        int fid = this.aH().al(fieldIndex).aF();
        int idx = indexOfField(fid);
        if (idx >= 0) {
            return this.fields.get(idx);
        }
        return null;
    }

    @Override
    public x K(int elementIndex)
    {
        // Indexes by payload order; an index outside 0..numElements()-1 throws from List.get.
        return this.fields.get(elementIndex);
    }

    @Override
    public boolean aC()
    {
        return true;
    }

    @Override
    public boolean getElementAsBool(Name name)
    {
        // Each typed getter resolves the child by Name via e or by string via j, then applies that
        // child's conversion rules for its wire type.
        return e(name).getValueAsBool();
    }

    @Override
    public boolean getElementAsBool(String elementName)
    {
        return j(elementName).getValueAsBool();
    }

    @Override
    public char getElementAsChar(Name name)
    {
        return e(name).getValueAsChar();
    }

    @Override
    public char getElementAsChar(String elementName)
    {
        return j(elementName).getValueAsChar();
    }

    @Override
    public int getElementAsInt32(Name name)
    {
        return e(name).getValueAsInt32();
    }

    @Override
    public int getElementAsInt32(String elementName)
    {
        return j(elementName).getValueAsInt32();
    }

    @Override
    public long getElementAsInt64(Name name)
    {
        return e(name).getValueAsInt64();
    }

    @Override
    public long getElementAsInt64(String elementName)
    {
        return j(elementName).getValueAsInt64();
    }

    @Override
    public float getElementAsFloat32(Name name)
    {
        return e(name).getValueAsFloat32();
    }

    @Override
    public float getElementAsFloat32(String elementName)
    {
        return j(elementName).getValueAsFloat32();
    }

    @Override
    public double getElementAsFloat64(Name name)
    {
        return e(name).getValueAsFloat64();
    }

    @Override
    public double getElementAsFloat64(String elementName)
    {
        return j(elementName).getValueAsFloat64();
    }

    @Override
    public String getElementAsString(Name name)
    {
        return e(name).getValueAsString();
    }

    @Override
    public String getElementAsString(String elementName)
    {
        return j(elementName).getValueAsString();
    }

    @Override
    public byte[] getElementAsBytes(Name name)
    {
        return e(name).getValueAsBytes();
    }

    @Override
    public byte[] getElementAsBytes(String elementName)
    {
        return j(elementName).getValueAsBytes();
    }

    @Override
    public Datetime getElementAsDatetime(Name name)
    {
        return e(name).getValueAsDatetime();
    }

    @Override
    public Datetime getElementAsDatetime(String elementName)
    {
        return j(elementName).getValueAsDatetime();
    }

    @Override
    public Datetime getElementAsDate(Name name)
    {
        return e(name).getValueAsDate();
    }

    @Override
    public Datetime getElementAsDate(String elementName)
    {
        return j(elementName).getValueAsDate();
    }

    @Override
    public Datetime getElementAsTime(Name name)
    {
        return e(name).getValueAsTime();
    }

    @Override
    public Datetime getElementAsTime(String elementName)
    {
        return j(elementName).getValueAsTime();
    }

    // Position of the field with the given id, or -1 if there is none.
    private int indexOfField(int fieldId)
    {
        for (int i = 0; i < this.fields.size(); ++i) {
            // fieldId() on a child is the id of the field it was built from.
            if (this.fields.get(i).fieldId() == fieldId) {
                return i;
            }
        }
        return -1;
    }

}
