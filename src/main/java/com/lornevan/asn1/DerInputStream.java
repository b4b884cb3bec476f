/*
 * Reads DER-encoded ASN.1 data from a byte stream. The static readTag and readLength decode the
 * identifier and length headers from any InputStream. The instance get methods call them in order,
 * check the tag against a DerValue constant, size a buffer through checkLength and read the
 * contents. Each get method therefore consumes one tag, one length and its contents, so calls must
 * follow the order of elements in the encoding. readVector splits a SEQUENCE or SET body into
 * DerValue elements by re-encoding each child through DerOutputStream. The header byte order
 * matches what DerOutputStream writes, so its output reads back here.
 */
package com.lornevan.asn1;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Vector;

public class DerInputStream extends DataInputStream {

	public DerInputStream(InputStream in) {
		super(in);
	}

	public DerInputStream(byte[] buffer) {
		super(new ByteArrayInputStream(buffer));
	}

	public DerInputStream(byte[] buffer, int off, int len) {
		super(new ByteArrayInputStream(buffer, off, len));
	}

	public static int readTag(byte[] buffer) throws IOException {
		if (buffer == null) {
			throw new NullPointerException("buffer is null!");
		}
		if (buffer.length == 0) {
			throw new IOException("buffer size is 0!");
		}
		return readTag(new ByteArrayInputStream(buffer));
	}

	/**
	 * A short tag is returned as its first byte. When the low five bits of the first byte are all
	 * set, the tag continues while each further byte has its high bit set, up to four bytes in
	 * total, and the bytes are packed into the int with the first byte highest. For the input 9F
	 * 21 the loop stops after 0x21 because its high bit is clear, index is 2 and the result is
	 * 0x9F21, the same packing DerOutputStream.writeTag unpacks.
	 */
	public static int readTag(InputStream in) throws IOException {
		if (in == null) {
			throw new NullPointerException("input stream is null!");
		}
		int result = 0;
		// 第一个字节为可能的tag...
		byte b1 = check(in.read());
		// Test for long tag.Long tags have first bitfield set
		if ((b1 & 0x1F) == 0x1F) { // LONGTAG
			int index = 0;
			byte[] tmp = new byte[4];
			tmp[index++] = b1;
			// second byte also has the high bit set...
			b1 = check(in.read());

			tmp[index++] = b1;
			while ((b1 & 0x80) == 0x80) { // 10000000
				// A fifth byte would not fit the int packing, so a tag whose continuation bits run
				// past four bytes is rejected.
				if (index >= tmp.length) {
					throw new IOException("invalid der input stream!");
				}
				b1 = check(in.read());
				tmp[index++] = b1;
			}
			switch (index) {
			case 1:
				result = tmp[0];
				break;
			case 2:
				result = tmp[0];
				result = result << 8;
				result |= (tmp[1] & 0xFF);
				// Masking to 16 bits clears the sign bits that widening tmp[0] from byte to int
				// carried upward: 0x9F widens to 0xFFFFFF9F, becomes 0xFFFF9F21 after the shift
				// and OR, and 0x9F21 after the mask.
				result = result & 0xFFFF;
				break;
			case 3:
				result = tmp[0];
				result = result << 8;
				result |= (tmp[1] & 0xFF);
				result = result & 0xFFFF;
				result = result << 8;
				result |= (tmp[2] & 0xFF);
				result = result & 0xFFFFFF;
				break;
			case 4:
				result = tmp[0];
				result = result << 8;
				result |= (tmp[1] & 0xFF);
				result = result & 0xFFFF;
				result = result << 8;
				result |= (tmp[2] & 0xFF);
				result = result & 0xFFFFFF;
				result = result << 8;
				result |= (tmp[3] & 0xFF);
				break;
			default:
				throw new IOException("invalid der input stream!");
			}
		} else {
			return b1;
		}
		return result;
	}

	public static int readLength(byte[] buffer) throws IOException {
		if (buffer == null) {
			throw new NullPointerException("buffer is null!");
		}
		if (buffer.length == 0) {
			throw new IOException("buffer size is 0!");
		}
		return readLength(new ByteArrayInputStream(buffer));
	}

	/**
	 * A first byte with the high bit clear is the length itself, 0 to 127. Otherwise its low two
	 * bits give how many length bytes follow, 1 to 3, and these are combined low byte first, the
	 * order DerOutputStream.writeLength emits. For 82 2C 01, b1 & 3 is 2, the next bytes are 0x2C
	 * and 0x01, and the result is 0x012C = 300. A count of 0 in the low bits ends in an
	 * IOException.
	 */
	public static int readLength(InputStream in) throws IOException {
		if (in == null) {
			throw new NullPointerException("input stream is null!");
		}
		// 第一个字节为length...
		int result = 0;
		byte b1 = (byte) in.read();
		if ((b1 & 0X80) == 0X00) { // 10000000
			return b1 & 0x7F; // 短长度...
		}
		switch (b1 & 0X03) {
		case 0X01: // 00000001
			b1 = (byte) in.read();
			result = (b1 & 0XFF);
			break;
		case 0X02: // 00000010
		{
			b1 = (byte) in.read();
			byte b2 = (byte) in.read();
			result = (b2 & 0XFF);
			result = result << 8;
			result |= ((b1) & 0XFF);
			result = result & 0xFFFF;
		}
			break;
		case 0X03: // 00000011
		{
			b1 = (byte) in.read();
			byte b2 = (byte) in.read();
			byte b3 = (byte) in.read();
			result |= ((b3) & 0XFF);
			result = result & 0XFF;
			result = result << 8;
			result |= ((b2) & 0XFF);
			result = result << 8;
			result |= ((b1) & 0XFF);
			result = result & 0XFFFFFF;
		}
			break;
		default:
			throw new IOException();
		}
		return result;
	}

	/**
	 * Check if the end of the data stream was reached.
	 * 
	 * @param b1
	 *            the value that read() returned.
	 * @return the byte that was read.
	 * 
	 * @exception java.io.EOFException
	 *                If read() returned -1.
	 */
	private static byte check(int b1) throws EOFException {
		if (b1 == -1) {
			throw new EOFException("EOF of input stream!");
		}
		return (byte) b1;
	}

	/**
	 * Rejects a negative decoded length. When the underlying stream is a ByteArrayInputStream, it
	 * also rejects a length larger than the bytes still unread, so no content array is allocated
	 * for data that cannot be there; for other streams only the sign is checked. With 3 bytes left
	 * and a length of 5 it throws.
	 */
	private int checkLength(int length) throws IOException {
		if (length < 0
				|| (in instanceof ByteArrayInputStream && length > in.available())) {
			throw new IOException("DER length exceeds remaining data");
		}
		return length;
	}

	public int readTag() throws IOException {
		return readTag(this);
	}

	public int readLength() throws IOException {
		return readLength(this);
	}

	/**
	 * Drains whatever available() reports into a new array; for a byte-array-backed stream that is
	 * the unread remainder of the buffer.
	 */
	public byte[] toByteArray() throws IOException {
		byte[] byteArr = new byte[available()];
		read(byteArr);
		return byteArr;
	}

	public void getBytes(byte[] buffer) throws IOException {
		if (buffer == null) {
			throw new IOException();
		}
		read(buffer);
	}

	/**
	 * The NULL element must be exactly the two bytes tag_Null then 00; anything else, including
	 * end of stream (read() gives -1), fails.
	 */
	public void getNull() throws IOException {
		// the next 2 bytes must be the NULL tag followed by a zero length.
		if (!((read() == DerValue.tag_Null) && (read() == 0))) {
			throw new IOException("getNull, bad data");
		}
	}

	public DerValue getDerValue() throws IOException {
		return new DerValue(this);
	}

	/**
	 * startLen is passed through to readVector, which takes the element count from the length
	 * header that follows the tag.
	 */
	public DerValue[] getSequence(int startLen) throws IOException {
		int tag = readTag();
		if (tag != DerValue.tag_Sequence) {
			throw new IOException("Sequence tag error");
		}
		return readVector(startLen);
	}

	public DerValue[] getSet(int startLen) throws IOException {
		int tag = readTag();
		if (tag != DerValue.tag_Set) {
			throw new IOException("Set tag error");
		}
		return readVector(startLen);
	}

	public boolean getBoolean() throws IOException {
		int tag = readTag();
		if (tag != DerValue.tag_Boolean) {
			throw new IOException("Set tag error");
		}
		// checkLength runs before allocation so a corrupt length cannot allocate an oversized
		// array; only the first content byte is inspected, and any value other than 0x01 reads as
		// false.
		byte[] b = new byte[checkLength(readLength())];
		read(b);
		if (b.length == 0) {
			throw new IOException("DER boolean has no content");
		}
		if (b[0] == (byte) 0x01) {
			return true;
		}
		return false;
	}

	public byte[] getOctetString() throws IOException {
		if (this.readTag() != DerValue.tag_OctetString) {
			throw new IOException("DER input not an octet string");
		}

		int length = this.readLength();
		byte[] retval = new byte[checkLength(length)];
		// A zero length skips the read; otherwise a single read must deliver every content byte,
		// and a shorter result raises ShortReadDerException.
		if ((length != 0) && (read(retval) != length)) {
			throw new ShortReadDerException("short read of DER octet string");
		}

		return retval;
	}

	public int getInteger() throws IOException {
		int tag = readTag();
		if (tag != DerValue.tag_Integer) {
			throw new IOException("DER input, Integer tag error:" + tag);
		}
		int len = readLength();
		// An empty INTEGER body yields 0 without building a BigInteger from an empty array.
		if (len == 0) {
			return 0;
		}
		byte[] arr = new byte[checkLength(len)];
		read(arr);
		// The content is big-endian two's complement, so 00 80 gives 128 and FF gives -1; intValue
		// keeps only the low 32 bits of longer values.
		return new BigInteger(arr).intValue();
	}

	/**
	 * Tag, length and content are read here; converting the content bytes, together with their
	 * length, is left to DerInputBuffer.
	 */
	public BigInteger getBigInteger() throws IOException {
		int tag = readTag();
		if (tag != DerValue.tag_Integer) {
			throw new IOException("DER input, Integer tag error:" + tag);
		}
		int len = readLength();
		byte[] arr = new byte[checkLength(len)];
		read(arr);
		DerInputBuffer buffer = new DerInputBuffer(arr);
		return buffer.getBigInteger(len);
	}

	public byte[] getBitString() throws IOException {
		int tag = readTag();
		if (tag != DerValue.tag_BitString) {
			throw new IOException("DER input, BitString tag error:" + tag);
		}
		int len = readLength();
		byte[] arr = new byte[checkLength(len)];
		read(arr);

		// As in getBigInteger, decoding the content bytes is left to DerInputBuffer.
		DerInputBuffer buffer = new DerInputBuffer(arr);
		return buffer.getBitString(len);
	}

	/**
	 * Get a string.
	 */
	public String getPrintableString() throws IOException {
		return readString(DerValue.tag_PrintableString, "Printable", "ASCII");
	}

	public String getT61String() throws IOException {
		return readString(DerValue.tag_T61String, "T61", "ISO-8859-1");
	}

	/**
	 * get a IA5 string
	 */
	public String getIA5String() throws IOException {
		return readString(DerValue.tag_IA5String, "IA5", "ASCII");
	}

	/**
	 * UnicodeBigUnmarked is the Java charset name for UTF-16 big-endian with no byte-order mark,
	 * two bytes per BMP character.
	 */
	public String getBMPString() throws IOException {
		return readString(DerValue.tag_BMPString, "BMP", "UnicodeBigUnmarked");
	}

	public String getUTF8String() throws IOException {
		return readString(DerValue.tag_UTF8String, "UTF-8", "UTF8");
	}

	public String getGeneralString() throws IOException {
		return readString(DerValue.tag_GeneralString, "General", "ASCII");
	}

	/**
	 * seq_len starts as the body length and drops by each child's tag size, length-header size and
	 * content length, so the loop ends once the body is used up. For a body 02 01 05 04 00 of
	 * length 5, if computeTagSize and computeLengthSize both give 1, the first pass subtracts 1 +
	 * 1 + 1 and the second 1 + 1 + 0, leaving 0.
	 */
	protected DerValue[] readVector(int startLen) throws IOException {
		Vector ders = new Vector();
		int seq_len = readLength();
		DerValue der;
		while (seq_len > 0) {
			int tag = readTag();
			seq_len -= DerValue.computeTagSize(tag);
			int length = readLength();
			seq_len -= (length + DerValue.computeLengthSize(length));
			byte[] contents = new byte[checkLength(length)];
			read(contents);
			// The tag and contents are written back out so each DerValue receives a full
			// tag-length-contents encoding rather than the bare contents.
			DerOutputStream out = new DerOutputStream();
			out.writeEncoded(tag, contents);
			der = new DerValue(out.toByteArray());
			ders.add(der);
		}
		int max = ders.size();
		DerValue[] retval = new DerValue[max];
		for (int i = 0; i < max; i++) {
			retval[i] = (DerValue) ders.elementAt(i);
		}
		return retval;
	}

	/**
	 * Shared by the string getters. It checks the tag, reads the contents as getOctetString does,
	 * and decodes them with the given Java charset name; stringName only feeds the error messages.
	 */
	private String readString(byte stringTag, String stringName, String enc)
			throws IOException {
		if (readTag() != stringTag) {
			throw new IOException("DER input not a " + stringName + " string");
		}
		int length = readLength();
		byte[] retval = new byte[checkLength(length)];
		if ((length != 0) && (read(retval) != length)) {
			throw new IOException("short read of DER " + stringName + " string");
		}
		return new String(retval, enc);
	}

}
