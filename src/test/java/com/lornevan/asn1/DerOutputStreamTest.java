/*
 * Round-trips DER through DerOutputStream and DerInputStream. Each writer is paired with the
 * getter that reads it back in the same order. Exact bytes are pinned for integers and for the
 * static tag and length codecs, and malformed encodings must raise IOException. hex turns hex text
 * into bytes and is shared by the other DER tests.
 */
package com.lornevan.asn1;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class DerOutputStreamTest {

	static byte[] hex(String s) {
		// The leading 01 keeps leading zero bytes and a set top bit from being dropped or read as
		// a sign, and copying from index 1 removes it again: 0080 gives the two bytes 00 80.
		byte[] bytes = new BigInteger("01" + s, 16).toByteArray();
		return Arrays.copyOfRange(bytes, 1, bytes.length);
	}

	@Test
	public void writesEachKindOfValueAndReadsItBack() throws IOException {
		BigInteger big = new BigInteger("-123456789012345678901234567890");
		Date date = new Date(1000000000000L);
		DerOutputStream out = new DerOutputStream();
		out.putBoolean(true);
		out.putInteger(-129);
		out.putInteger(big);
		out.putBitString(new byte[] { 1, 2 });
		out.putOctetString(new byte[] { 3 });
		out.putNull();
		out.putUTF8String("中文");
		out.putPrintableString("P s");
		out.putT61String("té");
		out.putIA5String("a@b");
		out.putBMPString("βm");
		out.putGeneralString("g");
		out.putUTCTime(date);
		out.putGenerailizedTime(date);
		DerValue[] two = { new DerValue(hex("020107")), new DerValue(hex("0500")) };
		out.putSequence(two);
		out.putSet(two);

		// Values come back strictly in write order, one getter after another.
		DerInputStream in = new DerInputStream(out.toByteArray());
		assertTrue(in.getBoolean());
		assertEquals(-129, in.getInteger());
		assertEquals(big, in.getBigInteger());
		assertArrayEquals(new byte[] { 1, 2 }, in.getBitString());
		assertArrayEquals(new byte[] { 3 }, in.getOctetString());
		in.getNull();
		assertEquals("中文", in.getUTF8String());
		assertEquals("P s", in.getPrintableString());
		assertEquals("té", in.getT61String());
		assertEquals("a@b", in.getIA5String());
		assertEquals("βm", in.getBMPString());
		assertEquals("g", in.getGeneralString());
		// Times are checked as raw DerValues by tag and ASCII content rather than as Date.
		DerValue utc = in.getDerValue();
		assertEquals(DerValue.tag_UtcTime, utc.tag);
		assertEquals("010909014640Z", new String(utc.getDataBytes(), "ASCII"));
		DerValue generalized = in.getDerValue();
		assertEquals(DerValue.tag_GeneralizedTime, generalized.tag);
		assertEquals("20010909014640Z", new String(generalized.getDataBytes(), "ASCII"));
		assertEquals(Arrays.asList(two), Arrays.asList(in.getSequence(0)));
		assertEquals(Arrays.asList(two), Arrays.asList(in.getSet(0)));
		// Nothing may remain after the last value.
		assertEquals(0, in.available());
	}

	@Test
	public void integersTakeTheirShortestTwosComplementForm() throws IOException {
		DerOutputStream out = new DerOutputStream();
		out.putInteger(127);
		out.putInteger(128);
		out.putInteger(-1);
		out.putInteger(-129);
		out.putInteger(0x12345678);
		// Shortest two's complement: 127 is 7F, 128 needs a leading 00 to stay positive, -1 is FF
		// and -129 is FF7F.
		assertArrayEquals(hex("02017F020200800201FF0202FF7F020412345678"), out.toByteArray());
	}

	@Test
	public void staticTagAndLengthCodecsWorkOnArraysAndStreams() throws IOException {
		byte[] buf = new byte[7];
		// Both return the bytes written: 3 for the tag 0x1F8101, kept as given, and 4 for the
		// length 0x123456, a count byte 83 then three bytes.
		assertEquals(3, DerOutputStream.writeTag(0x1F8101, buf, 0));
		assertEquals(4, DerOutputStream.writeLength(0x123456, buf, 3));
		assertArrayEquals(hex("1F810183563412"), buf);
		assertEquals(0x1F8101, DerInputStream.readTag(buf));
		assertEquals(0x123456, DerInputStream.readLength(Arrays.copyOfRange(buf, 3, 7)));

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DerOutputStream.writeTag(0x7F8148, bout);
		DerOutputStream.writeLength(200, bout);
		DerOutputStream.writeLength(0x1234, bout);
		DerOutputStream.writeLength(5, bout);
		// 200 takes the long form 81 C8, since one short-form byte holds only 0 to 127, and 5
		// stays one byte.
		assertArrayEquals(hex("7F814881C8823412" + "05"), bout.toByteArray());
		ByteArrayInputStream bin = new ByteArrayInputStream(bout.toByteArray());
		assertEquals(0x7F8148, DerInputStream.readTag(bin));
		assertEquals(200, DerInputStream.readLength(bin));
		assertEquals(0x1234, DerInputStream.readLength(bin));
		assertEquals(5, DerInputStream.readLength(bin));
	}

	@Test
	public void malformedInputIsRefused() {
		// a wrong tag
		assertThrows(IOException.class, () -> new DerInputStream(hex("0101FF")).getInteger());
		// Asking for a SEQUENCE where an INTEGER sits fails the same way.
		assertThrows(IOException.class, () -> new DerInputStream(hex("020107")).getSequence(0));
		// a long tag of more than four bytes, an empty tag buffer, a length count of 0
		assertThrows(IOException.class, () -> DerInputStream.readTag(hex("1F81818101")));
		assertThrows(IOException.class, () -> DerInputStream.readTag(new byte[0]));
		assertThrows(IOException.class, () -> DerInputStream.readLength(hex("80")));
		// a length past the data
		assertThrows(IOException.class, () -> new DerInputStream(hex("0405AABB")).getOctetString());
	}
}
