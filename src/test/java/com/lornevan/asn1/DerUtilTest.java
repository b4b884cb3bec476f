/*
 * Checks that DerUtil writes null as DER NULL and reads it back as null, and that it carries
 * double and float as text.
 */
package com.lornevan.asn1;

import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

public class DerUtilTest {

	@Test
	public void nullIsWrittenAsNullAndReadBackAsNull() throws IOException {
		DerOutputStream out = new DerOutputStream();
		DerUtil.putUTF8String(out, null);
		DerUtil.putBitString(out, null);
		DerUtil.putOctetString(out, null);
		DerUtil.putOctetString(out, new byte[] { 9 });
		// Each null becomes 0500, while the non-null array stays a plain OCTET STRING.
		assertArrayEquals(DerOutputStreamTest.hex("050005000500040109"), out.toByteArray());
		DerInputStream in = new DerInputStream(out.toByteArray());
		assertNull(DerUtil.getString(in));
		assertNull(DerUtil.getBitString(in));
		assertNull(DerUtil.getOctetString(in));
		assertArrayEquals(new byte[] { 9 }, DerUtil.getOctetString(in));
	}

	@Test
	public void doubleAndFloatTravelAsText() throws IOException {
		DerOutputStream out = new DerOutputStream();
		DerUtil.putDouble(out, -2.5e-300);
		DerUtil.putFloat(out, Float.NaN);
		DerInputStream in = new DerInputStream(out.toByteArray());
		// A second stream reads the first value as the UTF8String -2.5E-300, while in stays at the
		// start for the typed getters.
		assertEquals("-2.5E-300", new DerInputStream(out.toByteArray()).getUTF8String());
		assertEquals(-2.5e-300, DerUtil.getDouble(in), 0);
		assertTrue(Float.isNaN(DerUtil.getFloat(in)));
	}
}
