/*
 * Writes DER-encoded ASN.1 elements as tag bytes, length bytes and contents on top of a
 * DataOutputStream. Static writeTag and writeLength variants target a byte array or any
 * OutputStream, and the instance versions write to this stream; the put methods go through the
 * instance versions. Constructed types such as SEQUENCE and SET are first encoded into a separate
 * in-memory DerOutputStream, so their total length is known before the header is written.
 * toByteArray, and writeEncoded with a stream argument, need an instance built on a
 * ByteArrayOutputStream, which the no-argument and size constructors provide.
 */
package com.lornevan.asn1;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DerOutputStream extends DataOutputStream {
	public DerOutputStream(OutputStream out) {
		super(out);
	}

	public DerOutputStream() {
		super(new ByteArrayOutputStream());
	}

	public DerOutputStream(int size) {
		super(new ByteArrayOutputStream(size));
	}

	/**
	 * Writes the computeTagSize(tag) bytes of a packed tag into buffer from offset, most
	 * significant used byte first, and returns how many were written; buffer must have that many
	 * bytes free from offset. For a two-byte tag 0x9F21, buffer[offset] gets 0x9F and
	 * buffer[offset+1] gets 0x21, the layout readTag packs.
	 */
	public static int writeTag(int tag, byte[] buffer, int offset)
			throws IOException {
		if (buffer == null) {
			throw new NullPointerException();
		}
		if (buffer.length == 0) {
			throw new IOException("buffer size is 0!");
		}

		if (offset > buffer.length) {
			throw new IndexOutOfBoundsException();
		}

		int i = DerValue.computeTagSize(tag);
		byte b1 = (byte) (tag & 0XFF);
		byte b2 = (byte) ((tag >> 8) & 0xFF);
		byte b3 = (byte) ((tag >> 16) & 0xFF);
		byte b4 = (byte) ((tag >> 24) & 0xFF);
		switch (i) {
		case 1:
			buffer[offset] = b1;
			break;
		case 2:
			buffer[offset] = b2;
			offset++;
			buffer[offset] = b1;
			break;
		case 3:
			buffer[offset] = b3;
			offset++;
			buffer[offset] = b2;
			offset++;
			buffer[offset] = b1;
			break;
		case 4:
			buffer[offset] = b4;
			offset++;
			buffer[offset] = b3;
			offset++;
			buffer[offset] = b2;
			offset++;
			buffer[offset] = b1;
			break;
		default:
			throw new IllegalArgumentException("illegal tag size!");
		}
		return i;
	}

	/**
	 * Same byte layout as the array variant, written straight to out; returns the byte count.
	 */
	public static int writeTag(int tag, OutputStream out) throws IOException {
		if (out == null) {
			throw new NullPointerException();
		}
		int i = DerValue.computeTagSize(tag);
		byte b1 = (byte) (tag & 0XFF);
		switch (i) {
		case 1:
			out.write(b1 & 0xFF);
			break;
		case 2:
			byte b2 = (byte) ((tag >> 8) & 0xFF);
			out.write(b2 & 0xFF);
			out.write(b1 & 0XFF);
			break;
		case 3:
			b2 = (byte) ((tag >> 8) & 0xFF);
			byte b3 = (byte) ((tag >> 16) & 0xFF);
			out.write(b3 & 0xFF);
			out.write(b2 & 0xFF);
			out.write(b1 & 0XFF);
			break;
		case 4:
			b2 = (byte) ((tag >> 8) & 0xFF);
			b3 = (byte) ((tag >> 16) & 0xFF);
			byte b4 = (byte) ((tag >> 24) & 0xFF);
			out.write(b4 & 0xFF);
			out.write(b3 & 0xFF);
			out.write(b2 & 0xFF);
			out.write(b1 & 0XFF);
			break;
		default:
			throw new IllegalArgumentException("illegal tag size!");
		}
		return i;
	}

	/**
	 * A length whose computeLengthSize is 1 is written as one byte masked to seven bits. Longer
	 * ones get a first byte of 0x80 ORed with the number of following bytes, then the value low
	 * byte first, the order readLength reassembles. If computeLengthSize(300) is 3, the bytes are
	 * 0x82, 0x2C, 0x01.
	 */
	public static int writeLength(int length, byte[] buffer, int offset)
			throws IOException {
		if (buffer == null) {
			throw new NullPointerException();
		}
		if (buffer.length == 0) {
			throw new IOException("buffer size is 0!");
		}

		if (offset > buffer.length) {
			throw new IndexOutOfBoundsException();
		}

		int i = DerValue.computeLengthSize(length);
		int temp = length;
		switch (i) {
		case 1:
			buffer[offset] = (byte) (temp & 0x7F);
			return 1;
		case 2:
			buffer[offset] = (byte) (0X80 | (i - 1));
			offset++;
			buffer[offset] = (byte) (temp & 0XFF);
			return 2;
		case 3:
			buffer[offset] = (byte) (0X80 | (i - 1));
			offset++;
			buffer[offset] = (byte) (temp & 0XFF);
			temp = temp >> 8;
			offset++;
			buffer[offset] = (byte) (temp & 0XFF);
			return 3;
		case 4:
			buffer[offset] = (byte) (0X80 | (i - 1));
			offset++;
			buffer[offset] = (byte) (temp & 0XFF);
			temp = temp >> 8;
			offset++;
			buffer[offset] = (byte) (temp & 0XFF);
			temp = temp >> 8;
			offset++;
			buffer[offset] = (byte) (temp & 0XFF);
			return 4;
		default:
			throw new IOException();
		}
	}

	/**
	 * Stream form of the same length layout; a size outside 1 to 4 throws IllegalArgumentException
	 * here, where the array form throws IOException.
	 */
	public static int writeLength(int length, OutputStream out)
			throws IOException {
		if (out == null) {
			throw new NullPointerException();
		}

		int i = DerValue.computeLengthSize(length);
		int temp = length;
		switch (i) {
		case 1:
			out.write(temp & 0X7F);
			return 1;
		case 2:
			out.write(0X80 | (i - 1));
			out.write(temp & 0XFF);
			return 2;
		case 3:
			out.write(0X80 | (i - 1));
			out.write(temp & 0XFF);
			temp = temp >> 8;
			out.write(temp & 0XFF);
			return 3;
		case 4:
			out.write(0X80 | (i - 1));
			out.write(temp & 0XFF);
			temp = temp >> 8;
			out.write(temp & 0XFF);
			temp = temp >> 8;
			out.write(temp & 0XFF);
			return 4;
		default:
			throw new IllegalArgumentException("Illegal length size.");
		}
	}

	/**
	 * Instance forms used by the put methods. They write through this stream, so size(), and with
	 * it count(), grows by the returned byte count.
	 */
	public int writeTag(int tag) throws IOException {
		int i = DerValue.computeTagSize(tag);
		byte b1 = (byte) (tag & 0XFF);
		switch (i) {
		case 1:
			write(b1 & 0xFF);
			break;
		case 2:
			byte b2 = (byte) ((tag >> 8) & 0xFF);
			write(b2 & 0xFF);
			write(b1 & 0XFF);
			break;
		case 3:
			b2 = (byte) ((tag >> 8) & 0xFF);
			byte b3 = (byte) ((tag >> 16) & 0xFF);
			write(b3 & 0xFF);
			write(b2 & 0xFF);
			write(b1 & 0XFF);
			break;
		case 4:
			b2 = (byte) ((tag >> 8) & 0xFF);
			b3 = (byte) ((tag >> 16) & 0xFF);
			byte b4 = (byte) ((tag >> 24) & 0xFF);
			write(b4 & 0xFF);
			write(b3 & 0xFF);
			write(b2 & 0xFF);
			write(b1 & 0XFF);
			break;
		default:
			throw new IllegalArgumentException("illegal tag size!");
		}
		return i;
	}

	public int writeLength(int length) throws IOException {
		int i = DerValue.computeLengthSize(length);
		switch (i) {
		case 1:
			write(length & 0X7F);
			return 1;
		case 2:
			write(0X80 | (i - 1));
			write(length & 0XFF);
			return 2;
		case 3:
			write(0X80 | (i - 1));
			write(length & 0XFF);
			length = length >> 8;
			write(length & 0XFF);
			return 3;
		case 4:
			write(0X80 | (i - 1));
			write(length & 0XFF);
			length = length >> 8;
			write(length & 0XFF);
			length = length >> 8;
			write(length & 0XFF);
			return 4;
		default:
			throw new IllegalArgumentException("illegal length size.!");
		}
	}

	/**
	 * Writes a complete element: tag, the length of value, then value itself; readVector uses it
	 * to rebuild children.
	 */
	public void writeEncoded(int tag, byte[] value) throws IOException {
		if (value == null) {
			throw new NullPointerException();
		}
		writeTag(tag);
		writeLength(value.length);
		this.write(value);
	}

	/**
	 * Bytes written through this stream so far, which writeEncoded uses as the content length of a
	 * nested stream.
	 */
	public int count() throws IOException {
		return super.size();
	}

	/**
	 * value's count() and toByteArray() must describe the same bytes, so value must be backed by a
	 * ByteArrayOutputStream and written only through its own methods.
	 */
	public void writeEncoded(int tag, DerOutputStream value) throws IOException {
		if (value == null) {
			throw new NullPointerException();
		}
		writeTag(tag);
		writeLength(value.count());
		this.write(value.toByteArray());
	}

	/**
	 * Writes the tag into value, not into this stream, and fails if the number of bytes written
	 * differs from computeTagSize(tag).
	 */
	public void writeImplicit(int tag, DerOutputStream value)
			throws IOException {
		int realLen = value.writeTag(tag);
		int i = DerValue.computeTagSize(tag);
		if (i != realLen) {
			throw new IOException();
		}
	}

	/**
	 * Only a stream built on a ByteArrayOutputStream has bytes to return; one wrapping another
	 * OutputStream throws IOException.
	 */
	public byte[] toByteArray() throws IOException {
		if (out instanceof ByteArrayOutputStream) {
			return ((ByteArrayOutputStream) out).toByteArray();
		}
		throw new IOException();
	}

	public void output(OutputStream out) throws IOException {
		out.write(toByteArray());
	}

	public void putDerValue(DerValue value) throws IOException {
		value.toDerOutputStream(this);
	}

	/**
	 * The content is the single byte 1 for true or 0 for false, after the tag and a length of 1.
	 */
	public void putBoolean(boolean value) throws IOException {
		writeTag(DerValue.tag_Boolean);
		writeLength(1);
		if (value) {
			write(1);
		} else {
			write(0);
		}
	}

	/**
	 * Emits the shortest two's complement form: leading 0x00 bytes are dropped while the next
	 * byte's high bit is clear, and leading 0xFF bytes while it is set, so the sign survives. For
	 * 127, start reaches 3 and the output is 02 01 7F. For 128 the scan stops at start 2 because
	 * 0x80 has its high bit set, giving 02 02 00 80. For -1, start reaches 3 and the single byte
	 * FF is written.
	 */
	public void putInteger(int i) throws IOException {
		int start = 0;
		byte[] bytes = new byte[4];
		bytes[3] = (byte) (i & 0x00ff);
		bytes[2] = (byte) (((i & 0xff00) >>> 8));
		bytes[1] = (byte) (((i & 0xff0000) >>> 16));
		bytes[0] = (byte) (((i & 0xff000000) >>> 24));
		// 处理填充问题...
		if (bytes[0] == (byte) 0xFF) {
			// At most three bytes are dropped, so one content byte is still written for 0 or -1.
			for (int j = 0; j < 3; j++) {
				if ((bytes[j] != (byte) 0xFF)
						|| ((bytes[j + 1] & 0x80) != 0x80)) {
					break;
				}
				start++;
			}
		} else if (bytes[0] == 0x00) {
			for (int j = 0; j < 3; j++) {
				if ((bytes[j] != 0x00)
						|| ((bytes[j + 1] & 0x80) != 0x00)) {
					break;
				}
				start++;
			}
		}
		writeTag(DerValue.tag_Integer);
		writeLength(4 - start);
		for (int k = start; k < 4; k++) {
			write(bytes[k]);
		}
	}

	/**
	 * BigInteger.toByteArray already gives the minimal big-endian two's complement bytes, so they
	 * are written unchanged.
	 */
	public void putInteger(BigInteger i) throws IOException {
		writeTag(DerValue.tag_Integer);
		byte[] buf = i.toByteArray();
		writeLength(buf.length);
		write(buf, 0, buf.length);
	}

	public void putInteger(Integer i) throws IOException {
		putInteger(i.intValue());
	}

	/**
	 * The extra leading 0 byte is the unused-bits count, so bits must already fill whole bytes;
	 * the length counts it, hence bits.length + 1.
	 */
	public void putBitString(byte[] bits) throws IOException {
		writeTag(DerValue.tag_BitString);
		writeLength(bits.length + 1);
		write(0);
		write(bits);
	}

	/**
	 * Marshals a DER octet string from a byte array. DER uses an octet string
	 * only for raw bytes.
	 */
	public void putOctetString(byte[] octets) throws IOException {
		writeEncoded(DerValue.tag_OctetString, octets);
	}

	public void putNull() throws IOException {
		writeTag(DerValue.tag_Null);
		writeLength(0);
	}

	/**
	 * Children are encoded into a temporary stream first, because the SEQUENCE length header must
	 * precede them and equals their total size.
	 */
	public void putSequence(DerValue[] seq) throws IOException {
		DerOutputStream bytes = new DerOutputStream();
		int n = seq.length;
		for (int i = 0; i < n; i++) {
			seq[i].toDerOutputStream(bytes);
		}
		writeEncoded(DerValue.tag_Sequence, bytes);
	}

	/**
	 * Elements are written in array order; no sorting is done.
	 */
	public void putSet(DerValue[] set) throws IOException {
		DerOutputStream bytes = new DerOutputStream();
		int n = set.length;
		for (int i = 0; i < n; i++) {
			set[i].toDerOutputStream(bytes);
		}
		writeEncoded(DerValue.tag_Set, bytes);
	}

	public void putUTF8String(String s) throws IOException {
		writeString(s, DerValue.tag_UTF8String, "UTF8");
	}

	public void putPrintableString(String s) throws IOException {
		writeString(s, DerValue.tag_PrintableString, "ASCII");
	}

	public void putT61String(String s) throws IOException {
		writeString(s, DerValue.tag_T61String, "ISO-8859-1");
	}

	public void putIA5String(String s) throws IOException {
		writeString(s, DerValue.tag_IA5String, "ASCII");
	}

	public void putBMPString(String s) throws IOException {
		writeString(s, DerValue.tag_BMPString, "UnicodeBigUnmarked");
	}

	public void putGeneralString(String s) throws IOException {
		writeString(s, DerValue.tag_GeneralString, "ASCII");
	}

	/**
	 * The length is the encoded byte count, not the character count; a three-character BMP string
	 * therefore has length 6.
	 */
	private void writeString(String s, byte stringTag, String enc)
			throws IOException {
		byte[] data = s.getBytes(enc);
		writeTag(stringTag);
		writeLength(data.length);
		write(data);
	}

	public void putUTCTime(Date date) throws IOException {
		putTime(date, DerValue.tag_UtcTime);
	}

	public void putGenerailizedTime(Date date) throws IOException {
		putTime(date, DerValue.tag_GeneralizedTime);
	}

	/**
	 * Any tag other than tag_UtcTime is replaced by tag_GeneralizedTime. The date is formatted in
	 * GMT, with a two-digit year for UTCTime and four digits for GeneralizedTime, each ending in
	 * Z. The pattern yields only digits and Z, so the byte count equals the character count.
	 */
	private void putTime(Date d, byte tag) throws IOException {
		TimeZone tz = TimeZone.getTimeZone("GMT");
		String pattern = null;
		if (tag == DerValue.tag_UtcTime) {
			pattern = "yyMMddHHmmss'Z'";
		} else {
			tag = DerValue.tag_GeneralizedTime;
			pattern = "yyyyMMddHHmmss'Z'";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		sdf.setTimeZone(tz);
		byte[] time = sdf.format(d).getBytes();
		writeTag(tag);
		writeLength(time.length);
		write(time);
	}
}
