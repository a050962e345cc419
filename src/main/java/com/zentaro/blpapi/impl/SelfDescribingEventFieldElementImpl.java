/*
 * Represents one field of a self-describing payload as a read-only element that decodes its value
 * lazily from its own view of the shared buffer. The constructor fixes the value's start offset
 * and keeps the field info, whose type code mu() drives every getter. Each getter rewinds the view
 * to the start, reads the raw value at the width that code implies, and hands it to a converter
 * class for the requested target type. Codes a getter cannot convert produce an
 * InvalidConversionException, which is logged and thrown. A UTC calendar is created on first use
 * and reused for time-zoned datetimes.
 */
package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Constant;
import com.zentaro.blpapi.ConstantsList;
import com.zentaro.blpapi.Datetime;
import com.zentaro.blpapi.InvalidConversionException;
import com.zentaro.blpapi.NotFoundException;
import com.zentaro.blpapi.Schema;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * Read-only element that reads its value on demand from a payload buffer.
 */
public class SelfDescribingEventFieldElementImpl extends x
{

    private static final kG LOG = kH
            .bx("SelfDescribingEventFieldElementImpl");

    /**
     * Duplicate of the caller's buffer: the content is shared but the position is independent, so
     * repositioning here never moves the caller's position.
     */
    private final ByteBuffer buffer;
    /**
     * Absolute offset of the value's first byte, set once in the constructor.
     */
    private final int valueOffset;
    private final gk fieldInfo;

    /**
     * Created on the first time-zone decode and reused; eq.a overwrites its time on every call.
     */
    private Calendar utcCalendar;

    public SelfDescribingEventFieldElementImpl(ao fieldDefinition,
            ByteBuffer sourceBuffer, gk fieldInfo,
            int headerOffset)
    {
        super(true, fieldDefinition);
        this.buffer = sourceBuffer.duplicate();
        // The start offset is headerOffset plus ms() minus lo() minus mt(); for example,
        // headerOffset 100, ms 12, lo 4 and mt 2 give 106. lo() is also the value length that
        // readBytes reads.
        this.valueOffset = headerOffset + (fieldInfo.ms() - fieldInfo.lo()
                - fieldInfo.mt());
        // A new gk is built from fieldInfo, so this element does not hold the iterator's instance.
        this.fieldInfo = new gk(fieldInfo);
    }

    int fieldId()
    {
        // Field id the parent element uses to detect duplicates and to find fields.
        return this.fieldInfo.kf();
    }

    @Override
    public boolean isNull()
    {
        // The value is null when mv() holds or when mz() does not; the print routine skips the
        // value in both cases.
        if (fieldInfo.mv()) {
            return true;
        }
        return !fieldInfo.mz();
    }

    @Override
    public void az()
    {
        throw new UnsupportedOperationException(
                "Attempt to modify a read only element");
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
            printer.kW();
            printer.write(name().toString());
            printer.write(" =");
            if (!isNull()) {
                printer.write(' ');
                // mw() selects byte output, formatted by n.j; every other type prints through
                // getValueAsString, and a conversion failure is written as an ERROR note before
                // kZ.
                if (fieldInfo.mw()) {
                    printer.write(com.zentaro.blpapi.impl.infr.util.n.j(getValueAsBytes()));
                } else {
                    printer.write(getValueAsString());
                }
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

    private void seekToValue()
    {
        // Every raw reader calls this first, so a read never depends on where an earlier read left
        // the position.
        buffer.position(valueOffset);
    }

    private boolean readBool()
    {
        // The asserts run only with assertions enabled; without them the reader decodes whatever
        // bytes sit at the offset.
        assert this.fieldInfo.mu() == 13;
        seekToValue();
        // Any nonzero byte is true.
        return buffer.get() != 0;
    }

    private byte readByte()
    {
        assert this.fieldInfo.mu() == 0 || this.fieldInfo.mu() == 1;
        seekToValue();
        return buffer.get();
    }

    private short readShort()
    {
        assert this.fieldInfo.mu() == 2 || this.fieldInfo.mu() == 3;
        seekToValue();
        return buffer.getShort();
    }

    private int readInt()
    {
        assert this.fieldInfo.mu() == 4 || this.fieldInfo.mu() == 5;
        seekToValue();
        return buffer.getInt();
    }

    private long readLong()
    {
        assert this.fieldInfo.mu() == 14 || this.fieldInfo.mu() == 15;
        seekToValue();
        return buffer.getLong();
    }

    private float readFloat()
    {
        assert this.fieldInfo.mu() == 6;
        seekToValue();
        return buffer.getFloat();
    }

    private double readDouble()
    {
        assert this.fieldInfo.mu() == 7;
        seekToValue();
        return buffer.getDouble();
    }

    private byte[] readBytes()
    {
        seekToValue();
        // Reads exactly lo() bytes from the start with no type assert, so it serves both string
        // decoding and raw byte output; a length past the buffer's limit throws
        // BufferUnderflowException.
        byte[] bytes = new byte[this.fieldInfo.lo()];
        buffer.get(bytes);
        return bytes;
    }

    private String readString()
    {
        assert this.fieldInfo.mu() == 11;
        // Decoded as UTF-8 up to the first NUL byte, so trailing padding is dropped.
        return eq.c(readBytes());
    }

    private Datetime readDate()
    {
        assert this.fieldInfo.mu() == 8;
        seekToValue();
        // DATE, TIME and DATEORTIME each read one 4-byte int and differ only in the eq decoder
        // used: YYYYMMDD, seconds of day, or a choice between the two by size.
        return eq.aZ(buffer.getInt());
    }

    private Datetime readTime()
    {
        assert this.fieldInfo.mu() == 9;
        seekToValue();
        return eq.ba(buffer.getInt());
    }

    private Datetime readDateOrTime()
    {
        assert this.fieldInfo.mu() == 10;
        seekToValue();
        return eq.bb(buffer.getInt());
    }

    private Datetime readDatetimeTz()
    {
        assert this.fieldInfo.mu() == 16;
        seekToValue();
        // Eight bytes in order: 4-byte seconds, 2-byte fraction and 2-byte offset in minutes; util
        // t widens the first two before use.
        int seconds = buffer.getInt();
        short fractionMillis = buffer.getShort();
        short offsetMinutes = buffer.getShort();
        long epochSeconds = com.zentaro.blpapi.impl.infr.util.t.cd(seconds);
        int millis = com.zentaro.blpapi.impl.infr.util.t.l(fractionMillis);
        // The calendar is built once per element and then reused, since eq.a only needs a UTC
        // calendar that it can reset.
        if (this.utcCalendar == null) {
            this.utcCalendar = eq.kw();
        }
        return eq.a(epochSeconds, millis, offsetMinutes, this.utcCalendar);
    }

    private Datetime readHpTime()
    {
        assert this.fieldInfo.mu() == 18;
        seekToValue();
        long ticks;
        // A length of at least 8 bytes is read as a long; shorter values are read as a 4-byte int,
        // widened by t.cd and multiplied by 1_000_000_000 before eq.r splits them.
        if (this.fieldInfo.lo() >= 8) {
            ticks = buffer.getLong();
        } else {
            ticks = com.zentaro.blpapi.impl.infr.util.t.cd(buffer.getInt()) * 1_000_000_000L;
        }
        return eq.r(ticks);
    }

    //PRIMITIVE
    @Override
    public boolean getValueAsBool(int index)
    {
        // Each getter first hands the index to N, then switches on the wire type code; each case
        // reads the raw value with the matching reader and converts it, and unlisted codes throw
        // through conversionFailure.
        N(index);
        Schema.Datatype datatype = Schema.Datatype.BOOL;
        switch (fieldInfo.mu()) {
            case 13: // BOOL
                return er.r(readBool());
            case 0: // CHAR
                return er.c(readByte());
            case 1: // UNSIGNED CHAR
                // An unsigned char array is refused here and in the numeric and string getters,
                // while a single unsigned char is converted.
                if (fieldInfo.isArray()) {
                    throw conversionFailure(datatype);
                }
                return er.d(readByte());
            case 11: // STRING
                // Strings convert through er.ak, which accepts only true/yes/y or false/no/n in
                // any case.
                return er.ak(readString());
            default:
                throw conversionFailure(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public char getValueAsChar(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.CHAR;
        switch (fieldInfo.mu()) {
            case 0: // CHAR
                return es.e(readByte());
            case 11: // STRING
                // A string converts only when it is exactly one character long.
                return es.al(readString());
            case 13: // BOOL
                return es.s(readBool());
            default:
                throw conversionFailure(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public int getValueAsInt32(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.INT32;
        switch (fieldInfo.mu()) {
            case 4: // INT32
                // The ex method chosen by each case decides how wider or unsigned values are
                // turned into an int.
                return ex.bg(readInt());
            case 0: // CHAR
                return ex.j(readByte());
            case 1: // UNSIGNED CHAR
                if (fieldInfo.isArray()) {
                    throw conversionFailure(datatype);
                }
                return ex.k(readByte());
            case 11: // STRING
                return ex.ap(readString());
            case 6: // FLOAT
                return ex.g(readFloat());
            case 7: // DOUBLE
                return ex.f(readDouble());
            case 2: // INT16
                return ex.e(readShort());
            case 3: // UNSIGNED INT16
                return ex.f(readShort());
            case 5: // UNSIGNED INT32
                return ex.bh(readInt());
            case 14: // INT64
                return ex.w(readLong());
            case 15: // UNSIGNED INT64
                return ex.x(readLong());
            default:
                throw conversionFailure(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public long getValueAsInt64(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.INT64;
        switch (fieldInfo.mu()) {
            case 4: // INT32
                return ey.bi(readInt());
            case 0: // CHAR
                return ey.l(readByte());
            case 1: // UNSIGNED CHAR
                if (fieldInfo.isArray()) {
                    throw conversionFailure(datatype);
                }
                return ey.m(readByte());
            case 11: // STRING
                return ey.aq(readString());
            case 6: // FLOAT
                return ey.h(readFloat());
            case 7: // DOUBLE
                return ey.g(readDouble());
            case 2: // INT16
                return ey.g(readShort());
            case 3: // UNSIGNED INT16
                return ey.h(readShort());
            case 5: // UNSIGNED INT32
                return ey.bj(readInt());
            case 14: // INT64
                return ey.y(readLong());
            case 15: // UNSIGNED INT64
                return ey.z(readLong());
            default:
                throw conversionFailure(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public float getValueAsFloat32(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.FLOAT32;
        switch (fieldInfo.mu()) {
            case 6: // FLOAT
                return ev.e(readFloat());
            case 0: // CHAR
                return ev.f(readByte());
            case 1: // UNSIGNED CHAR
                if (fieldInfo.isArray()) {
                    throw conversionFailure(datatype);
                }
                return ev.g(readByte());
            case 11: // STRING
                return ev.an(readString());
            case 7: // DOUBLE
                return ev.d(readDouble());
            case 4: // INT32
                return ev.bc(readInt());
            case 2: // INT16
                return ev.a(readShort());
            case 3: // UNSIGNED INT16
                return ev.b(readShort());
            case 5: // UNSIGNED INT32
                return ev.bd(readInt());
            case 14: // INT64
                return ev.s(readLong());
            case 15: // UNSIGNED INT64
                return ev.t(readLong());
            default:
                throw conversionFailure(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public double getValueAsFloat64(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.FLOAT64;
        switch (fieldInfo.mu()) {
            case 7: // DOUBLE
                return ew.e(readDouble());
            case 0: // CHAR
                return ew.h(readByte());
            case 1: // UNSIGNED CHAR
                if (fieldInfo.isArray()) {
                    throw conversionFailure(datatype);
                }
                return ew.i(readByte());
            case 11: // STRING
                return ew.ao(readString());
            case 6: // FLOAT
                return ew.f(readFloat());
            case 4: // INT32
                return ew.be(readInt());
            case 2: // INT16
                return ew.c(readShort());
            case 3: // UNSIGNED INT16
                return ew.d(readShort());
            case 5: // UNSIGNED INT32
                return ew.bf(readInt());
            case 14: // INT64
                return ew.u(readLong());
            case 15: // UNSIGNED INT64
                return ew.v(readLong());
            default:
                throw conversionFailure(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public String getValueAsString(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.STRING;
        switch (fieldInfo.mu()) {
            case 11: // STRING
                return ez.ar(readString());
            case 0: // CHAR
                return ez.n(readByte());
            case 1: // UNSIGNED CHAR
                if (fieldInfo.isArray()) {
                    throw conversionFailure(datatype);
                }
                return ez.o(readByte());
            case 13: // BOOL
                return ez.t(readBool());
            case 2: // INT16
                return ez.i(readShort());
            case 3: // UNSIGNED INT16
                return ez.j(readShort());
            case 4: { // INT32
                int value = readInt();
                // For an INT32 field when aB() holds, the number is passed to enumerationValueAt
                // and the resulting h's string is returned instead of the digits.
                if (aB()) {
                    return enumerationValueAt(value).getValueAsString();
                }
                return ez.bk(value);
            }
            case 5: // UNSIGNED INT32
                return ez.bl(readInt());
            case 6: // FLOAT
                return ez.i(readFloat());
            case 7: // DOUBLE
                return ez.h(readDouble());
            case 14: // INT64
                return ez.A(readLong());
            case 15: // UNSIGNED INT64
                return ez.B(readLong());
            case 8: // DATE
                // Every date and time type formats through ez.g after its own decoder.
                return ez.g(readDate());

            case 9: // TIME
                return ez.g(readTime());

            case 18: //HP_TIME
                return ez.g(readHpTime());

            case 10: // DATEORTIME
                return ez.g(readDateOrTime());

            case 16: // DATETIMETZ
                return ez.g(readDatetimeTz());

            default:
                throw conversionFailure(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public byte[] getValueAsBytes(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.BYTEARRAY;
        // Only types for which mw() holds return bytes; all others fail, and there is no
        // string-to-bytes conversion.
        if (this.fieldInfo.mw()) {
            return readBytes();
        }
        throw conversionFailure(datatype);
    }

    //PRIMITIVE
    @Override
    public Datetime getValueAsDatetime(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.DATETIME;
        // Accepts only types that carry a date or time, plus strings parsed by eu.am.
        switch (fieldInfo.mu()) {
            case 8: // DATE
                return eu.f(readDate());
            case 9: // TIME
                return eu.f(readTime());
            case 10: // DATEORTIME
                return eu.f(readDateOrTime());
            case 11: // STRING
                return eu.am(readString());
            case 16: // DATETIMETZ
                return eu.f(readDatetimeTz());
            case 18: //HP_TIME
                return eu.f(readHpTime());
            default:
                throw conversionFailure(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public Datetime getValueAsDate(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.DATE;
        switch (fieldInfo.mu()) {
            case 8: // DATE
                // The eC tag passed along records which wire type the date came from; TIME and
                // HP_TIME are refused here.
                return et.a(readDate(), eC.DATE);
            case 10: // DATEORTIME
                return et.a(readDateOrTime(), eC.DATE_OR_TIME);
            case 11: // STRING
                return et.am(readString());
            case 16: // DATETIMETZ
                return et.a(readDatetimeTz(), eC.DATETIME_TZ);
            default:
                throw conversionFailure(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public Datetime getValueAsTime(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.TIME;
        switch (fieldInfo.mu()) {
            case 9: // TIME
                // DATE is refused here; HP_TIME values come from readHpTime.
                return eA.a(readTime(), eC.TIME);
            case 10: // DATEORTIME
                return eA.a(readDateOrTime(), eC.DATE_OR_TIME);
            case 11: // STRING
                return eA.am(readString());
            case 16: // DATETIMETZ
                return eA.a(readDatetimeTz(), eC.DATETIME_TZ);
            case 18: //HP_TIME
                return eA.a(readHpTime(), eC.HP_TIME);
            default:
                throw conversionFailure(datatype);
        }
    }

    //ENUM
    @Override
    public h G(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.ENUMERATION;

        // With aB() set, only INT32 is accepted and used as an index through enumerationValueAt;
        // otherwise the raw value is boxed as a key of its own type and looked up with c.
        if (aB()) {
            switch (fieldInfo.mu()) {
                case 4: // INT32
                    return enumerationValueAt(readInt());
                default:
                    throw conversionFailure(datatype);
            }
        }

        Object key;
        switch (fieldInfo.mu()) {
            case 6: // FLOAT
                key = readFloat();
                break;
            case 7: // DOUBLE
                key = readDouble();
                break;
            case 14: // INT64
                key = readLong();
                break;
            case 4: // INT32
                key = readInt();
                break;
            case 0: // CHAR
                // A CHAR key passes through es.e first, so it is boxed as a Character.
                key = es.e(readByte());
                break;
            default:
                throw conversionFailure(datatype);
        }
        return aG().cI().c(key);
    }

    private h enumerationValueAt(int index)
    {
        return aG().cI().k(index);
    }

    private InvalidConversionException conversionFailure(Schema.Datatype datatype)
    {
        // Conversion failures raised here carry an empty value text.
        return conversionFailure(datatype, "");
    }

    private InvalidConversionException conversionFailure(Schema.Datatype datatype,
            String value)
    {
        // The source part is eC.p's name for the wire code plus ' array' for arrays, so the
        // message reads 'Failed to convert wire data type <from> to <target>:'.
        String from = eC.p(fieldInfo.mu())
                + (fieldInfo.isArray() ? " array" : "");
        String message = "Failed to convert wire data type " + from + " to "
                + datatype + ':' + value;
        InvalidConversionException exception = new InvalidConversionException(
                message);
        // Logged here and returned for the caller to throw, so each failure is logged once, when
        // it is created.
        LOG.b("", exception);
        return exception;
    }

}
