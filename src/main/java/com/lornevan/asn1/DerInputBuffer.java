/*
 * Decodes the content bytes of one DER value from the current position. Every typed read goes
 * through readBytes, which refuses more than remains with ShortReadDerException before consuming
 * anything. toByteArray, equals and hashCode look only at the unread part, so they change as the
 * buffer is read.
 */
package com.lornevan.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * The contents of one DER value, read in place. Being a ByteArrayInputStream, it keeps the
 * mark and reset that DerValue uses to return to the first content byte.
 */
public class DerInputBuffer extends ByteArrayInputStream {

	public DerInputBuffer(byte[] buf) {
		super(buf);
	}

	/**
	 * Reads len bytes as big-endian two's complement, keeping the low 32 bits; no bytes give 0,
	 * as in DerInputStream.getInteger.
	 */
	public int getInteger(int len) throws IOException {
		return getBigInteger(len).intValue();
	}

	public BigInteger getBigInteger(int len) throws IOException {
		byte[] bytes = readBytes(len);
		// The zero case is needed because new BigInteger rejects an empty array; otherwise 0xFF
		// 0x7F reads as -129.
		return len == 0 ? BigInteger.ZERO : new BigInteger(bytes);
	}

	/**
	 * The first of the len bytes is the unused-bit count that DerOutputStream.putBitString
	 * writes; the other len - 1 bytes are returned.
	 */
	public byte[] getBitString(int len) throws IOException {
		if (len < 1) {
			throw new IOException("DER bit string has no unused-bit count");
		}
		byte[] bytes = readBytes(len);
		return Arrays.copyOfRange(bytes, 1, len);
	}

	public byte[] getBitString() throws IOException {
		// Takes every remaining byte, so it suits a buffer holding only the bit string.
		return getBitString(available());
	}

	/**
	 * Returns a copy of the unread bytes, leaving the position where it is.
	 */
	public byte[] toByteArray() {
		return Arrays.copyOfRange(buf, pos, count);
	}

	/**
	 * Two buffers are equal when their unread bytes are.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof DerInputBuffer)) {
			return false;
		}
		return Arrays.equals(toByteArray(), ((DerInputBuffer) other).toByteArray());
	}

	public int hashCode() {
		return Arrays.hashCode(toByteArray());
	}

	private byte[] readBytes(int len) throws IOException {
		if (len > available()) {
			throw new ShortReadDerException("short read of DER value");
		}
		byte[] bytes = new byte[len];
		// The length was checked against available(), so this read fills the whole array.
		read(bytes, 0, len);
		return bytes;
	}
}
