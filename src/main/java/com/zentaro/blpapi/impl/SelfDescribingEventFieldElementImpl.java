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

    private static final kG xD = kH
            .bx("SelfDescribingEventFieldElementImpl");

    /**
     * Duplicate of the caller's buffer: the content is shared but the position is independent, so
     * repositioning here never moves the caller's position.
     */
    private final ByteBuffer qf;
    /**
     * Absolute offset of the value's first byte, set once in the constructor.
     */
    private final int zK;
    private final gk zL;

    /**
     * Created on the first time-zone decode and reused; eq.a overwrites its time on every call.
     */
    private Calendar zM;

    public SelfDescribingEventFieldElementImpl(ao fieldDefinition,
            ByteBuffer sourceBuffer, gk fieldInfo,
            int headerOffset)
    {
        super(true, fieldDefinition);
        this.qf = sourceBuffer.duplicate();
        // The start offset is headerOffset plus ms() minus lo() minus mt(); for example,
        // headerOffset 100, ms 12, lo 4 and mt 2 give 106. lo() is also the value length that ko
        // reads.
        this.zK = headerOffset + (fieldInfo.ms() - fieldInfo.lo()
                - fieldInfo.mt());
        // A new gk is built from fieldInfo, so this element does not hold the iterator's instance.
        this.zL = new gk(fieldInfo);
    }

    int kf()
    {
        // Field id the parent element uses to detect duplicates and to find fields.
        return this.zL.kf();
    }

    @Override
    public boolean isNull()
    {
        // The value is null when mv() holds or when mz() does not; the print routine skips the
        // value in both cases.
        if (zL.mv()) {
            return true;
        }
        return !zL.mz();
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
                if (zL.mw()) {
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

    private void kg()
    {
        // Every raw reader calls this first, so a read never depends on where an earlier read left
        // the position.
        qf.position(zK);
    }

    private boolean kh()
    {
        // The asserts run only with assertions enabled; without them the reader decodes whatever
        // bytes sit at the offset.
        assert this.zL.mu() == 13;
        kg();
        // Any nonzero byte is true.
        return qf.get() != 0;
    }

    private byte ki()
    {
        assert this.zL.mu() == 0 || this.zL.mu() == 1;
        kg();
        return qf.get();
    }

    private short kj()
    {
        assert this.zL.mu() == 2 || this.zL.mu() == 3;
        kg();
        return qf.getShort();
    }

    private int kk()
    {
        assert this.zL.mu() == 4 || this.zL.mu() == 5;
        kg();
        return qf.getInt();
    }

    private long kl()
    {
        assert this.zL.mu() == 14 || this.zL.mu() == 15;
        kg();
        return qf.getLong();
    }

    private float km()
    {
        assert this.zL.mu() == 6;
        kg();
        return qf.getFloat();
    }

    private double kn()
    {
        assert this.zL.mu() == 7;
        kg();
        return qf.getDouble();
    }

    private byte[] ko()
    {
        kg();
        // Reads exactly lo() bytes from the start with no type assert, so it serves both string
        // decoding and raw byte output; a length past the buffer's limit throws
        // BufferUnderflowException.
        byte[] bytes = new byte[this.zL.lo()];
        qf.get(bytes);
        return bytes;
    }

    private String kp()
    {
        assert this.zL.mu() == 11;
        // Decoded as UTF-8 up to the first NUL byte, so trailing padding is dropped.
        return eq.c(ko());
    }

    private Datetime kq()
    {
        assert this.zL.mu() == 8;
        kg();
        // DATE, TIME and DATEORTIME each read one 4-byte int and differ only in the eq decoder
        // used: YYYYMMDD, seconds of day, or a choice between the two by size.
        return eq.aZ(qf.getInt());
    }

    private Datetime kr()
    {
        assert this.zL.mu() == 9;
        kg();
        return eq.ba(qf.getInt());
    }

    private Datetime ks()
    {
        assert this.zL.mu() == 10;
        kg();
        return eq.bb(qf.getInt());
    }

    private Datetime kt()
    {
        assert this.zL.mu() == 16;
        kg();
        // Eight bytes in order: 4-byte seconds, 2-byte fraction and 2-byte offset in minutes; util
        // t widens the first two before use.
        int seconds = qf.getInt();
        short fractionMillis = qf.getShort();
        short offsetMinutes = qf.getShort();
        long epochSeconds = com.zentaro.blpapi.impl.infr.util.t.cd(seconds);
        int millis = com.zentaro.blpapi.impl.infr.util.t.l(fractionMillis);
        short offset = offsetMinutes;
        // The calendar is built once per element and then reused, since eq.a only needs a UTC
        // calendar that it can reset.
        if (this.zM == null) {
            this.zM = eq.kw();
        }
        return eq.a(epochSeconds, millis, offset, this.zM);
    }

    private Datetime ku()
    {
        assert this.zL.mu() == 18;
        kg();
        long ticks;
        // A length of at least 8 bytes is read as a long; shorter values are read as a 4-byte int,
        // widened by t.cd and multiplied by 1_000_000_000 before eq.r splits them.
        if (this.zL.lo() >= 8) {
            ticks = qf.getLong();
        } else {
            ticks = com.zentaro.blpapi.impl.infr.util.t.cd(qf.getInt()) * 1_000_000_000L;
        }
        return eq.r(ticks);
    }

    //PRIMITIVE
    @Override
    public boolean getValueAsBool(int index)
    {
        // Each getter first hands the index to N, then switches on the wire type code; each case
        // reads the raw value with the matching reader and converts it, and unlisted codes throw
        // through d.
        N(index);
        Schema.Datatype datatype = Schema.Datatype.BOOL;
        switch (zL.mu()) {
            case 13: // BOOL
                return er.r(kh());
            case 0: // CHAR
                return er.c(ki());
            case 1: // UNSIGNED CHAR
                // An unsigned char array is refused here and in the numeric and string getters,
                // while a single unsigned char is converted.
                if (zL.isArray()) {
                    throw d(datatype);
                }
                return er.d(ki());
            case 11: // STRING
                // Strings convert through er.ak, which accepts only true/yes/y or false/no/n in
                // any case.
                return er.ak(kp());
            default:
                throw d(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public char getValueAsChar(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.CHAR;
        switch (zL.mu()) {
            case 0: // CHAR
                return es.e(ki());
            case 11: // STRING
                // A string converts only when it is exactly one character long.
                return es.al(kp());
            case 13: // BOOL
                return es.s(kh());
            default:
                throw d(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public int getValueAsInt32(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.INT32;
        switch (zL.mu()) {
            case 4: // INT32
                // The ex method chosen by each case decides how wider or unsigned values are
                // turned into an int.
                return ex.bg(kk());
            case 0: // CHAR
                return ex.j(ki());
            case 1: // UNSIGNED CHAR
                if (zL.isArray()) {
                    throw d(datatype);
                }
                return ex.k(ki());
            case 11: // STRING
                return ex.ap(kp());
            case 6: // FLOAT
                return ex.g(km());
            case 7: // DOUBLE
                return ex.f(kn());
            case 2: // INT16
                return ex.e(kj());
            case 3: // UNSIGNED INT16
                return ex.f(kj());
            case 5: // UNSIGNED INT32
                return ex.bh(kk());
            case 14: // INT64
                return ex.w(kl());
            case 15: // UNSIGNED INT64
                return ex.x(kl());
            default:
                throw d(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public long getValueAsInt64(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.INT64;
        switch (zL.mu()) {
            case 4: // INT32
                return ey.bi(kk());
            case 0: // CHAR
                return ey.l(ki());
            case 1: // UNSIGNED CHAR
                if (zL.isArray()) {
                    throw d(datatype);
                }
                return ey.m(ki());
            case 11: // STRING
                return ey.aq(kp());
            case 6: // FLOAT
                return ey.h(km());
            case 7: // DOUBLE
                return ey.g(kn());
            case 2: // INT16
                return ey.g(kj());
            case 3: // UNSIGNED INT16
                return ey.h(kj());
            case 5: // UNSIGNED INT32
                return ey.bj(kk());
            case 14: // INT64
                return ey.y(kl());
            case 15: // UNSIGNED INT64
                return ey.z(kl());
            default:
                throw d(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public float getValueAsFloat32(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.FLOAT32;
        switch (zL.mu()) {
            case 6: // FLOAT
                return ev.e(km());
            case 0: // CHAR
                return ev.f(ki());
            case 1: // UNSIGNED CHAR
                if (zL.isArray()) {
                    throw d(datatype);
                }
                return ev.g(ki());
            case 11: // STRING
                return ev.an(kp());
            case 7: // DOUBLE
                return ev.d(kn());
            case 4: // INT32
                return ev.bc(kk());
            case 2: // INT16
                return ev.a(kj());
            case 3: // UNSIGNED INT16
                return ev.b(kj());
            case 5: // UNSIGNED INT32
                return ev.bd(kk());
            case 14: // INT64
                return ev.s(kl());
            case 15: // UNSIGNED INT64
                return ev.t(kl());
            default:
                throw d(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public double getValueAsFloat64(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.FLOAT64;
        switch (zL.mu()) {
            case 7: // DOUBLE
                return ew.e(kn());
            case 0: // CHAR
                return ew.h(ki());
            case 1: // UNSIGNED CHAR
                if (zL.isArray()) {
                    throw d(datatype);
                }
                return ew.i(ki());
            case 11: // STRING
                return ew.ao(kp());
            case 6: // FLOAT
                return ew.f(km());
            case 4: // INT32
                return ew.be(kk());
            case 2: // INT16
                return ew.c(kj());
            case 3: // UNSIGNED INT16
                return ew.d(kj());
            case 5: // UNSIGNED INT32
                return ew.bf(kk());
            case 14: // INT64
                return ew.u(kl());
            case 15: // UNSIGNED INT64
                return ew.v(kl());
            default:
                throw d(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public String getValueAsString(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.STRING;
        switch (zL.mu()) {
            case 11: // STRING
                return ez.ar(kp());
            case 0: // CHAR
                return ez.n(ki());
            case 1: // UNSIGNED CHAR
                if (zL.isArray()) {
                    throw d(datatype);
                }
                return ez.o(ki());
            case 13: // BOOL
                return ez.t(kh());
            case 2: // INT16
                return ez.i(kj());
            case 3: // UNSIGNED INT16
                return ez.j(kj());
            case 4: { // INT32
                int value = kk();
                // For an INT32 field when aB() holds, the number is passed to aY and the resulting
                // h's string is returned instead of the digits.
                if (aB()) {
                    return aY(value).getValueAsString();
                }
                return ez.bk(value);
            }
            case 5: // UNSIGNED INT32
                return ez.bl(kk());
            case 6: // FLOAT
                return ez.i(km());
            case 7: // DOUBLE
                return ez.h(kn());
            case 14: // INT64
                return ez.A(kl());
            case 15: // UNSIGNED INT64
                return ez.B(kl());
            case 8: // DATE
                // Every date and time type formats through ez.g after its own decoder.
                return ez.g(kq());

            case 9: // TIME
                return ez.g(kr());

            case 18: //HP_TIME
                return ez.g(ku());

            case 10: // DATEORTIME
                return ez.g(ks());

            case 16: // DATETIMETZ
                return ez.g(kt());

            default:
                throw d(datatype);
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
        if (this.zL.mw()) {
            return ko();
        }
        throw d(datatype);
    }

    //PRIMITIVE
    @Override
    public Datetime getValueAsDatetime(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.DATETIME;
        // Accepts only types that carry a date or time, plus strings parsed by eu.am.
        switch (zL.mu()) {
            case 8: // DATE
                return eu.f(kq());
            case 9: // TIME
                return eu.f(kr());
            case 10: // DATEORTIME
                return eu.f(ks());
            case 11: // STRING
                return eu.am(kp());
            case 16: // DATETIMETZ
                return eu.f(kt());
            case 18: //HP_TIME
                return eu.f(ku());
            default:
                throw d(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public Datetime getValueAsDate(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.DATE;
        switch (zL.mu()) {
            case 8: // DATE
                // The eC tag passed along records which wire type the date came from; TIME and
                // HP_TIME are refused here.
                return et.a(kq(), eC.DATE);
            case 10: // DATEORTIME
                return et.a(ks(), eC.DATE_OR_TIME);
            case 11: // STRING
                return et.am(kp());
            case 16: // DATETIMETZ
                return et.a(kt(), eC.DATETIME_TZ);
            default:
                throw d(datatype);
        }
    }

    //PRIMITIVE
    @Override
    public Datetime getValueAsTime(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.TIME;
        switch (zL.mu()) {
            case 9: // TIME
                // DATE is refused here; HP_TIME values come from ku.
                return eA.a(kr(), eC.TIME);
            case 10: // DATEORTIME
                return eA.a(ks(), eC.DATE_OR_TIME);
            case 11: // STRING
                return eA.am(kp());
            case 16: // DATETIMETZ
                return eA.a(kt(), eC.DATETIME_TZ);
            case 18: //HP_TIME
                return eA.a(ku(), eC.HP_TIME);
            default:
                throw d(datatype);
        }
    }

    //ENUM
    @Override
    public h G(int index)
    {
        N(index);
        Schema.Datatype datatype = Schema.Datatype.ENUMERATION;

        // With aB() set, only INT32 is accepted and used as an index through aY; otherwise the raw
        // value is boxed as a key of its own type and looked up with c.
        if (aB()) {
            switch (zL.mu()) {
                case 4: // INT32
                    final h result = aY(kk());
                    return result;
                default:
                    throw d(datatype);
            }
        }

        Object key;
        switch (zL.mu()) {
            case 6: // FLOAT
                key = km();
                break;
            case 7: // DOUBLE
                key = kn();
                break;
            case 14: // INT64
                key = kl();
                break;
            case 4: // INT32
                key = kk();
                break;
            case 0: // CHAR
                // A CHAR key passes through es.e first, so it is boxed as a Character.
                key = es.e(ki());
                break;
            default:
                throw d(datatype);
        }
        final h result = aG().cI().c(key);
        return result;
    }

    private h aY(int index)
    {
        return aG().cI().k(index);
    }

    private InvalidConversionException d(Schema.Datatype datatype)
    {
        // Conversion failures raised here carry an empty value text.
        return a(datatype, "");
    }

    private InvalidConversionException a(Schema.Datatype datatype,
            String value)
    {
        // The source part is eC.p's name for the wire code plus ' array' for arrays, so the
        // message reads 'Failed to convert wire data type <from> to <target>:'.
        String from = eC.p(zL.mu())
                + (zL.isArray() ? " array" : "");
        String message = "Failed to convert wire data type " + from + " to "
                + datatype + ':' + value;
        InvalidConversionException exception = new InvalidConversionException(
                message);
        // Logged here and returned for the caller to throw, so each failure is logged once, when
        // it is created.
        xD.b("", exception);
        return exception;
    }

}
