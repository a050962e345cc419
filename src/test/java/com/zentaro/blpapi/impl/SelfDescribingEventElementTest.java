package com.zentaro.blpapi.impl;

import com.zentaro.blpapi.Datetime;
import com.zentaro.blpapi.InvalidConversionException;
import com.zentaro.blpapi.Name;
import com.zentaro.blpapi.NotFoundException;
import com.zentaro.blpapi.stubs.SelfDescribingPayloadWriter;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Decodes payloads built by SelfDescribingPayloadWriter into SelfDescribingEventElementImpl
 * against a fixed Quote schema. It checks typed reads, text conversion, printing, enumerations,
 * and how duplicate and unknown field numbers are handled. The last tests call standalone
 * conversion helpers directly.
 */
class SelfDescribingEventElementTest {
    /**
     * The writer calls below pass these same numbers first, and each read finds the written value
     * under the name paired with that number here.
     */
    private static final ao SCHEMA = new ao(Name.getName("Quote"), 0)
            .add(new ao(Name.getName("active"), 1))
            .add(new ao(Name.getName("size"), 2))
            .add(new ao(Name.getName("price"), 3))
            .add(new ao(Name.getName("symbol"), 4))
            .add(new ao(Name.getName("tradeDate"), 5))
            .add(new ao(Name.getName("lastUpdate"), 6));

    /**
     * The one built buffer is passed twice, once through gl and once directly.
     */
    private static SelfDescribingEventElementImpl decode(SelfDescribingPayloadWriter writer) {
        ByteBuffer payload = writer.build();
        return new SelfDescribingEventElementImpl(SCHEMA, new gl(payload), payload);
    }

    @Test
    void decodesEachFieldAsItsOwnTypeAndAsTextAndPrintsItself() throws IOException {
        SelfDescribingEventElementImpl quote = decode(new SelfDescribingPayloadWriter()
                .bool(1, true).int32(2, 500).float64(3, 101.25).string(4, "ZEN")
                .date(5, 20261224).datetimeTz(6, 1798189200, 250, 60));

        assertTrue(quote.getElementAsBool("active"));
        // size was written as int32 but reads back as a 64-bit value, so widening reads are
        // accepted.
        assertEquals(500L, quote.getElementAsInt64("size"));
        assertEquals(101.25, quote.getElementAsFloat64(Name.getName("price")));
        assertEquals("ZEN", quote.getElementAsString("symbol"));
        // The date written as 20261224 reads back as 2026-12-24.
        assertEquals("2026-12-24", quote.getElementAsDate("tradeDate").toString());
        // As the expected text shows, 250 appears as the .250 fraction and 60 as the +01:00
        // offset; getElementAsTime keeps only the time of day.
        assertEquals("2026-12-25T10:00:00.250+01:00", quote.getElementAsString("lastUpdate"));
        assertEquals("10:00:00.250", quote.getElementAsTime("lastUpdate").toString());
        // A string field does not convert to a datetime, and a bool field does not convert to
        // int32; both raise InvalidConversionException.
        assertThrows(InvalidConversionException.class, () -> quote.getElementAsDatetime("symbol"));
        assertThrows(InvalidConversionException.class, () -> quote.getElementAsInt32("active"));
        assertThrows(UnsupportedOperationException.class, quote::az);
        assertThrows(UnsupportedOperationException.class, () -> quote.K(0).az());

        StringWriter text = new StringWriter();
        // The expected text indents fields by two spaces under the Quote line and prints
        // lastUpdate in the same form as getElementAsString.
        quote.print(new fn(text, 2));
        assertEquals("Quote = {\n  active = true\n  size = 500\n  price = 101.25\n  symbol = ZEN\n"
                + "  tradeDate = 2026-12-24\n  lastUpdate = 2026-12-25T10:00:00.250+01:00\n}\n", text.toString());
    }

    @Test
    void anEnumerationIsReadByValueOrByIndexAsItsDefinitionSays() {
        EnumerationDefinition sides = new EnumerationDefinition(List.of(new h("BUY", 'B'), new h("SELL", 'S')));
        ao schema = new ao(Name.getName("Order"), 0)
                .add(new ao(Name.getName("side"), 1, sides, false))
                .add(new ao(Name.getName("sideIndex"), 2, sides, true));
        // Field 1 holds the byte S and reads as SELL; field 2 holds 0 and reads as BUY, the first
        // entry of sides. So one field is matched by its code and the other by its position.
        ByteBuffer payload = new SelfDescribingPayloadWriter().field(1, 0, new byte[] {'S'}).int32(2, 0).build();
        SelfDescribingEventElementImpl order = new SelfDescribingEventElementImpl(schema, new gl(payload), payload);

        assertEquals("SELL", order.J(0).G(0).getValueAsString());
        assertEquals("BUY", order.J(1).getValueAsString());
    }

    @Test
    void aLaterDuplicateReplacesTheEarlierInPlaceAndAnUnknownIdIsSkipped() {
        // Field 2 appears twice and field 99 is not in the schema. The result has two elements:
        // size, in its first position but holding the later value 2, and symbol.
        SelfDescribingEventElementImpl quote = decode(new SelfDescribingPayloadWriter()
                .int32(2, 1).int32(99, 5).string(4, "A").int32(2, 2));
        assertEquals(2, quote.numElements());
        assertEquals("size", quote.K(0).name().toString());
        assertEquals(2, quote.getElementAsInt32("size"));
        assertThrows(NotFoundException.class, () -> quote.getElementAsString("price"));
        assertNull(quote.J(2));
        assertEquals("A", quote.J(3).getValueAsString());
    }

    @Test
    void boolConversionAcceptsOnlyItsWordsAndLetters() {
        for (String yes : new String[] {"true", "YES", "y"}) {
            assertTrue(er.ak(yes), yes);
        }
        for (String no : new String[] {"False", "no", "N"}) {
            assertFalse(er.ak(no), no);
        }
        assertThrows(InvalidConversionException.class, () -> er.ak(" yes"));
        assertTrue(er.c((byte) 'T'));
        assertFalse(er.d((byte) 'n'));
        assertThrows(InvalidConversionException.class, () -> er.c((byte) 'x'));
    }

    @Test
    void charAndNumericConversionsRefuseWhatDoesNotFit() {
        assertEquals('a', es.al("a"));
        assertThrows(InvalidConversionException.class, () -> es.al("ab"));
        assertEquals(Integer.MAX_VALUE, ex.w(Integer.MAX_VALUE));
        // Integer.MAX_VALUE + 1L is computed as a long, so the argument really is beyond the int
        // range instead of wrapping to a negative int.
        assertThrows(InvalidConversionException.class, () -> ex.w(Integer.MAX_VALUE + 1L));
        assertThrows(InvalidConversionException.class, () -> ex.bh(-1));
        assertEquals(4294967295L, ey.bj(-1));
    }

    @Test
    void dateTimeAndOffsetDecoders() {
        assertEquals("0001-02-03", eq.aZ(10203).toString());
        assertEquals("01:02:05.000", eq.ba(3725).toString());
        assertEquals("23:59:59.000", eq.bb(86399).toString());
        assertEquals("0008-64-00", eq.bb(86400).toString());
        Datetime shifted = eq.a(0, 0, (short) 60, eq.kw());
        assertEquals("1970-01-01T01:00:00.000+01:00", shifted.toString());
        assertEquals("01:02:03.000", eq.r(3_723_000_000_000_000L).toString());
        assertEquals("ab", eq.c(new byte[] {'a', 'b', 0, 'c'}));
    }
}
