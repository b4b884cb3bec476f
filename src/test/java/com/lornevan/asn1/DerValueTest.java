/*
 * Checks DerValue against hand-written DER hex: parsing and typed getters, equality, tag building
 * and decoding, constructed octet strings, sequences holding context or multi-byte tags, and
 * truncation.
 */
package com.lornevan.asn1;

import static com.lornevan.asn1.DerOutputStreamTest.hex;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.junit.Test;

public class DerValueTest {

	@Test
	public void parsesValuesAndGivesThemBackTyped() throws IOException {
		DerValue integer = new DerValue(hex("0202FF7F"));
		assertEquals(DerValue.tag_Integer, integer.tag());
		// length() is the content length, 2, while toByteArray returns the whole encoding with tag
		// and length.
		assertEquals(2, integer.length());
		assertArrayEquals(hex("0202FF7F"), integer.toByteArray());
		assertEquals(-129, integer.getInteger());
		assertEquals(BigInteger.valueOf(-129), integer.getBigInteger());
		assertTrue(new DerValue(hex("0101FF")).getBoolean());
		assertArrayEquals(new byte[] { 1, 2 }, new DerValue(hex("0303000102")).getBitString());
		assertArrayEquals(new byte[] { 1 }, new DerValue(hex("040101")).getOctetString());
		assertArrayEquals(new byte[0], new DerValue(hex("0400")).getOctetString());
		assertEquals(7, new DerValue(hex("3003020107")).toDerInputStream().getInteger());
		String[] strings = { "0C03616263", "1303616263", "1403616263", "1603616263",
				"1E06006100620063", "1B03616263" };
		for (String s : strings)
			assertEquals(s, "abc", new DerValue(hex(s)).getAsString());
		// A non-string value gives null from getAsString, while the strict getters throw
		// IOException.
		assertNull(integer.getAsString());
		assertThrows(IOException.class, integer::getBoolean);
		assertThrows(IOException.class, integer::getUTF8String);
	}

	@Test
	public void equalValuesHaveEqualEncodings() throws IOException {
		DerValue a = new DerValue(hex("0C03616263"));
		DerValue b = new DerValue(new ByteArrayInputStream(hex("0C03616263")));
		// b comes from a stream and has had getDataBytes called, yet must still equal a and share
		// its hashCode.
		b.getDataBytes();
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertNotEquals(a, new DerValue(hex("0C03616264")));
		// A change of one content byte, or of the tag alone, breaks equality.
		assertNotEquals(a, new DerValue(hex("1303616263")));
	}

	@Test
	public void tagsAreCreatedAndTheirNumbersRecovered() throws IOException {
		// createTag(n) sets the application class and constructed bit: 5 fits the low five bits as
		// 0x65. Larger numbers follow 0x7F in base-128 groups with the top bit set on all but the
		// last, so 200 is 81 48 and 20000 is 81 9C 20.
		assertEquals(0x65, DerValue.createTag(5));
		assertEquals(0x7F64, DerValue.createTag(100));
		assertEquals(0x7F8148, DerValue.createTag(200));
		assertEquals(0x7F819C20, DerValue.createTag(20000));
		for (int n : new int[] { 5, 100, 200, 20000 })
			assertEquals(n, DerValue.getTagNumber(DerValue.createTag(n)));
		// A one-byte tag with the top bit set comes back as the negative byte value.
		assertEquals((byte) 0xA3, DerValue.createTag(DerValue.TAG_CONTEXT, true, 3));
		assertEquals(0x43, DerValue.createTag(DerValue.TAG_APPLICATION, false, 3));
		assertEquals(3, DerValue.getTagNumber(DerValue.createTag(DerValue.TAG_CONTEXT, true, 3)));
		// 40 is above 30, so even a context tag takes the long form 9F 28.
		int context40 = DerValue.createTag(DerValue.TAG_CONTEXT, false, 40);
		assertEquals(DerInputStream.readTag(hex("9F28")), context40);
		byte[] bytes = new DerValue(context40, new byte[] { 1 }).toByteArray();
		assertArrayEquals(hex("9F280101"), bytes);
		assertEquals(context40, new DerValue(bytes).tag());
		// Numbers from 1 << 21 need four base-128 groups and are refused.
		assertThrows(IllegalArgumentException.class, () -> DerValue.createTag(1 << 21));
	}

	@Test
	public void constructedOctetStringJoinsItsSegments() throws IOException {
		// A constructed OCTET STRING of two primitive segments reads as their joined contents;
		// with no segments it gives no bytes.
		byte[] joined = new DerValue(hex("240804 02AABB 0402CCDD".replace(" ", ""))).getOctetString();
		assertArrayEquals(hex("AABBCCDD"), joined);
		assertArrayEquals(new byte[0], new DerValue(hex("2400")).getOctetString());
	}

	@Test
	public void sequenceHoldingAContextValueReadsBack() throws IOException {
		DerOutputStream out = new DerOutputStream();
		DerValue context = new DerValue(hex("A003020105"));
		out.putSequence(new DerValue[] { context, new DerValue(hex("020107")) });
		// The context value is copied whole into the sequence, and data() then reads the INTEGER
		// inside it.
		assertArrayEquals(hex("3008A003020105020107"), out.toByteArray());
		DerValue[] read = new DerInputStream(out.toByteArray()).getSequence(0);
		assertEquals(2, read.length);
		assertTrue(read[0].isContextSpecific(0));
		assertEquals(5, read[0].data().getInteger());
		assertEquals(7, read[1].getInteger());
	}

	@Test
	public void multiByteTagIsWrittenWhole() throws IOException {
		DerValue value = new DerValue(DerValue.createTag(200), new byte[] { 1 });
		// All three tag bytes are written, and the sequence length 5 counts them.
		assertArrayEquals(hex("7F81480101"), value.toByteArray());
		DerOutputStream out = new DerOutputStream();
		out.putSequence(new DerValue[] { value });
		assertArrayEquals(hex("30057F81480101"), out.toByteArray());
	}

	@Test
	public void truncatedValueIsAShortRead() {
		assertThrows(ShortReadDerException.class, () -> new DerValue(new ByteArrayInputStream(hex("0405AABB"))));
	}
}
