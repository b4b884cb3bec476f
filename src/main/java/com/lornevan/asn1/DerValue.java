package com.lornevan.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DerValue {
  /**
   * Class bits occupy the top two bits of a tag byte; the is* tests below mask with 0xC0 to
   * compare against these.
   */
  public static final byte TAG_UNIVERSAL			= (byte) 0x00;
  public static final byte TAG_APPLICATION			= (byte) 0x40;
  public static final byte TAG_CONTEXT				= (byte) 0x80;
  public static final byte TAG_PRIVATE				= (byte) 0xC0;

  public static final byte tag_Boolean			= (byte) 0x01;
  public static final byte tag_Integer			= (byte) 0x02;
  public static final byte tag_BitString			= (byte) 0x03;
  public static final byte tag_OctetString		= (byte) 0x04;
  public static final byte tag_Null				= (byte) 0x05;
  public static final byte tag_ObjectId			= (byte) 0x06;
  public static final byte tag_Enumerated		= (byte) 0x0A;
  public static final byte tag_UTF8String		= (byte) 0x0C;
  public static final byte tag_PrintableString	= (byte) 0x13;
  public static final byte tag_T61String			= (byte) 0x14;
  public static final byte tag_IA5String			= (byte) 0x16;
  public static final byte tag_UtcTime			= (byte) 0x17;
  public static final byte tag_GeneralizedTime	= (byte) 0x18;
  public static final byte tag_GeneralString		= (byte) 0x1B;
  public static final byte tag_UniversalString	= (byte) 0x1C;
  public static final byte tag_BMPString			= (byte) 0x1E;
  /**
   * 0x30 is universal number 16 with the constructed bit 0x20 set, and 0x31 is number 17 likewise,
   * so these match a whole identifier byte, not just the number.
   */
  public static final byte tag_Sequence			= (byte) 0x30;
  public static final byte tag_SequenceOf		= (byte) 0x30;	// SEQUENCE OF = SEQUENCE
  public static final byte tag_Set				= (byte) 0x31;
  public static final byte tag_SetOf				= (byte) 0x31;	// SET OF = SET

  public int tag;

  private DerInputBuffer buffer;
  private int length;

  /**
   * Inverse of createTag: for a three-byte tag 0x7F8148 the middle byte gives 1, shifted by 7 is
   * 128, plus 0x48 gives 200. The leading identifier byte is ignored in the multi-byte cases.
   */
  public static int getTagNumber(int tag) {
  	int num = tag;
  	int size = computeTagSize(tag);
  	switch(size) {
  	case 1:
  		num &=0x1f;
  		break;
  	case 2:
  		num = (byte)(tag&0xff);
  		break;
  	case 3: {
		byte leastSB = (byte)(tag & 0xff);
		byte middleSB = (byte)((tag >> 8) & 0xff);
		num = middleSB & 0x7f;
		num <<= 7;
		num |= (leastSB & 0x7f);
  		break;
  	}
  	default:{
  		byte leastSB = (byte)(tag & 0xff);
		byte middleSB = (byte)((tag >> 8) & 0xff);
		byte mostSB = (byte)((tag >> 16) & 0xff);
		num = mostSB & 0x7f;
		num <<= 7;
		num |= (middleSB & 0x7f);
		num <<= 7;
		num |= (leastSB & 0x7f);
  		break;
  	}
  	}
  	return num;
  }
  
  // Builds an application-class, constructed tag (0x60) for the given number.
  public static int createTag(int tagNumber) {
  	int tag = 0, leastSB = 0, middleSB = 0, mostSB = 0;
  	if(tagNumber < Math.pow(2, 5)-1) {
  		tag = (byte)(tagNumber&0x1f);
  		tag |= 0x60;
  		return tag;
  	}
  	if(tagNumber < Math.pow(2, 7)-1){
  		leastSB = tagNumber & 0x7f;
  		tag |= 0x1f;
  		tag |= 0x60;
  		tag <<= 8;
  		tag |= leastSB;
  		tag &= ~0x80;
  		return tag;
  	}
  	if(tagNumber < Math.pow(2, 14)-1) {
  		leastSB = tagNumber & 0x7f;
  		middleSB = (tagNumber >> 7) & 0x7f;
  		middleSB |= 0x80;
  		tag |= 0x1f;
  		tag |= 0x60;
  		tag <<= 8;
  		tag |= middleSB;
  		tag &= 0xffffff;
  		tag <<= 8;
  		tag |= leastSB;
  		tag &= ~0x80;
  		return tag;
  	}
  	if(tagNumber < Math.pow(2, 21)-1) {
  		leastSB = tagNumber & 0x7f;
  		middleSB =(tagNumber >> 7) & 0x7f;
  		mostSB = (tagNumber >> 14) & 0x7f;
  		middleSB |= 0x80;
  		mostSB |= 0x80;
  		tag |= 0x1f;
  		tag |= 0x60;
  		tag <<= 8;
  		tag |= mostSB;
  		tag &= 0xffff;
  		tag <<= 8;
  		tag |= middleSB;
  		tag  &= 0xffffff;
  		tag <<= 8;
  		tag |= leastSB;
  		tag &= ~0x80;
  		return tag;
  	}
  	throw new IllegalArgumentException("too big tag number!");
  }
  
  /**
   * Same layout as createTag(int), with the class and constructed bit chosen by the caller;
   * tagClass is expected to be one of the TAG_ constants.
   */
  public static int createTag(byte tagClass, boolean constructed, int tagNumber) {
  	int tag = 0, leastSB = 0, middleSB = 0, mostSB = 0;
  	if(tagNumber < Math.pow(2, 5)-1) {
  		tag = (byte)(tagNumber&0x1f);
  		if(constructed) {
  			tag |= (tagClass|0x20);
  		} else {
  			tag |= tagClass;
  		}
  		return tag;
  	}
  	if(tagNumber < Math.pow(2, 7)-1){
  		leastSB = tagNumber & 0x7f;
  		tag |= 0x1f;
  		if(constructed) {
  			tag |= (tagClass|0x20);
  		} else {
  			tag |= tagClass;
  		}
  		tag <<= 8;
  		tag &= 0xffff;
  		tag |= leastSB;
  		tag &= ~0x80;
  		return tag;
  	}
  	if(tagNumber < Math.pow(2, 14)-1) {
  		leastSB = tagNumber & 0x7f;
  		middleSB = (tagNumber >> 7) & 0x7f;
  		middleSB |= 0x80;
  		tag |= 0x1f;
  		if(constructed) {
  			tag |= (tagClass|0x20);
  		} else {
  			tag |= tagClass;
  		}
  		tag <<= 8;
  		tag |= middleSB;
  		tag &= 0xffff;
  		tag <<= 8;
  		tag |= leastSB;
  		tag &= ~0x80;
  		return tag;
  	}
  	if(tagNumber < Math.pow(2, 21)-1) {
  		leastSB = tagNumber & 0x7f;
  		middleSB =(tagNumber >> 7) & 0x7f;
  		mostSB = (tagNumber >> 14) & 0x7f;
  		middleSB |= 0x80;
  		mostSB |= 0x80;
  		tag |= 0x1f;
  		if(constructed) {
  			tag |= (tagClass|0x20);
  		} else {
  			tag |= tagClass;
  		}
  		tag <<= 8;
  		tag |= mostSB;
  		tag &= 0xffff;
  		tag <<= 8;
  		tag |= middleSB;
  		tag  &= 0xffffff;
  		tag <<= 8;
  		tag |= leastSB;
  		tag &= ~0x80;
  		return tag;
  	}
  	throw new IllegalArgumentException("too big tag number!");
  }
  /**
   * Counts the significant bytes of the int, at least 1 and at most 4: 0x30 gives 1, 0x7F81 gives
   * 2. A one-byte tag of 0x80 and up, held as a negative int from -128 to -1, gives 1.
   */
  public static int computeTagSize(int tag) {
  	if(tag < 0 && tag >= -128)
  		return 1;
  	int size = 0;
  	int temp = tag;
  	for(size = 0; size <4; ++size){
  		temp = (temp >> 8);
  		if(temp == 0)
  			break;
  	}
  	if(++size > 4)
  		size = 4;
  	return size;
  }
  /**
   * Bytes needed for a DER length field: short form below 128, otherwise a count byte plus 1 to 3
   * length bytes, e.g. 200 gives 2 and 300 gives 3. Lengths of 2^24 or more are rejected.
   */
  public static int computeLengthSize(int length) {
  	if(length < Math.pow(2, 7)) {
  		return 1;
  	} else if(length < Math.pow(2, 8)) {
  		return 2;
  	} else if(length < Math.pow(2, 16)) {
  		return 3;
  	} else if(length < Math.pow(2, 24)) {
  		return 4;
  	} else {
  		throw new IllegalArgumentException("too big length!");
  	}
  }
  /*
  * Returns true iff the character is one that is defined in the
  * PrintableString ASN.1 type.  This is a subset of ASCII, which has
  * no "at" sign (commercial at, '@').
  *
  * @param ch the character in question
  * @return true iff ch is a printable string character.
  */
  public static boolean isPrintableStringChar(char ch) {
   if ((ch >= 'a' && ch <= 'z')
    || (ch >= 'A' && ch <= 'Z')
    || (ch >= '0' && ch <= '9')) {
    return true;
   } else {
    switch (ch) {
    case ' ':
    case '\'':
    case '(':
    case ')':
    case '+':
    case ',':
    case '-':
    case '.':
    case '/':
    case ':':
    case '=':
    case '?':
      return true;
    default:
     return false;
    }
   }
  }
  /**
   * The data is cloned, so later changes to the caller's array do not reach this value. The mark
   * lets reset() return to the first content byte.
   */
  public DerValue(int tag, byte[] data){
    this.tag = tag;
    buffer = new DerInputBuffer(data.clone());
    length = data.length;
    buffer.mark(Integer.MAX_VALUE);
  }
  public DerValue(byte[] encoding) throws IOException{
    init(new ByteArrayInputStream(encoding));
  }
  public DerValue(byte[] encoding,
      int offset, int length) throws IOException {
	  init(new ByteArrayInputStream(encoding, offset, length));
  }
  public DerValue(InputStream in) throws IOException{
    init(in);
  }
  public DerValue(DerInputBuffer buf) throws IOException{
    init(buf);
  }
  public boolean isUniversal() {
    if((tag&0xC0) == 0x00)
      return true;
    else
      return false;
  }
  public boolean isApplication() {
    if((tag&0xC0) == 0x40)
      return true;
    else
      return false;
  }
  public boolean isContextSpecific() {
    if((tag&0xC0) == 0x80)
      return true;
    else
      return false;
  }
  /**
   * Only the low five bits are compared, so this matches single-byte tags only.
   */
  public boolean isContextSpecific(int cntxtTag) {
    if(!isContextSpecific()) return false;
    if((tag&0x1F) == cntxtTag)
      return true;
    else
      return false;
  }
  boolean isPrivate() {
    if((tag&0xC0) == 0xC0)
      return true;
    else
      return false;
  }
  public boolean isConstructed() {
    if((tag&0x20) == 0x20)
      return true;
    else
      return false;
  }
  public boolean isConstructed(int constructedTag) {
    if(!isConstructed()) return false;
    if((tag&0x1F) == constructedTag)
      return true;
    else
      return false;
  }
  public void resetTag(int tag){
    this.tag = tag;
  }
  public final int tag() {
    return tag;
  }
  public final int length() {
    return length;
  }
  public final DerInputStream data(){
    return new DerInputStream(buffer);
  }
  /**
   * Reads from the current buffer position without reset(), so the result depends on earlier reads
   * of this value.
   */
  public boolean getBoolean() throws IOException {
    if (tag != tag_Boolean)
      throw new IOException("DerValue.getBoolean, not a BOOLEAN "
        + tag);
    if (length != 1)
      throw new IOException("DerValue.getBoolean, invalid length "
          + length);
    if (buffer.read() != 0)
      return true;
    return false;
  }
  public byte[] getOctetString() throws IOException {
    if(tag != tag_OctetString && !isConstructed(tag_OctetString))
      throw new IOException("DerValue.getOctetString, not an Octet String: "
        + tag);
    byte[] retVal = new byte[length];
    if(length != 0 && buffer.read(retVal) != length)
      throw new IOException("short read on DerValue buffer");
    if(isConstructed()) {
      DerInputStream in = new DerInputStream(retVal);
      retVal = new byte[0];
      while(in.available() != 0) {
        byte[] segment = in.getOctetString();
        byte[] temp = new byte[retVal.length + segment.length];
        System.arraycopy(retVal, 0, temp, 0, retVal.length);
        System.arraycopy(segment, 0, temp, retVal.length, segment.length);
        retVal = temp;
      }
    }
    return retVal;
  }
  public int getInteger() throws IOException {
    if(tag != tag_Integer)
      throw new IOException("DerValue.getInteger, not an int " +
        tag);
    // Rewinds to the start of the contents and decodes every content byte, so repeated calls give
    // the same result.
    buffer.reset();
    return buffer.getInteger(buffer.available());
  }
  public BigInteger getBigInteger() throws IOException {
    if (tag != tag_Integer)
      throw new IOException("DerValue.getBigInteger, not an int " +
        tag);
    buffer.reset();
    return buffer.getBigInteger(buffer.available());
  }
  public byte[] getBitString() throws IOException {
    if (tag != tag_BitString)
      throw new IOException("DerValue.getBitString, not a bit string "
        + tag);

    buffer.reset();
    return buffer.getBitString();
  }
  
  /*
  * Read a string that was encoded as a UTF8String, PrintableString,
  * T61String, IA5String, BMPString or GeneralString DER value.
  *
  * @returns the string, or null for any other tag
  */
  public String getAsString() throws IOException {
   if (tag == tag_UTF8String)
    return getUTF8String();
   else if (tag == tag_PrintableString)
    return getPrintableString();
   else if (tag == tag_T61String)
    return getT61String();
   else if (tag == tag_IA5String)
    return getIA5String();
   else if (tag == tag_BMPString)
    return getBMPString();
   else if (tag == tag_GeneralString)
    return getGeneralString();
   else
    return null;
  }
  /*
  * Read a string that was encoded as a PrintableString DER value.
  *
  * @returns the string
  */
  public String getPrintableString() throws IOException {

   if (tag != tag_PrintableString)
    throw new IOException("DerValue.getPrintableString, not a string "
              + tag);

   return new String(getDataBytes(), "ASCII");
  }
  /*
  * Read a string that was encoded as a T61String DER value.
  *
  * @returns the string
  */
  public String getT61String() throws IOException {

   if (tag != tag_T61String)
    throw new IOException("DerValue.getT61String, not T61 " + tag);

   return new String(getDataBytes(), "ISO-8859-1");
  }
  /*
  * Read a string that was encoded as a IA5String DER value.
  *
  * @returns the string
  */
  public String getIA5String() throws IOException {

   if (tag != tag_IA5String)
    throw new IOException("DerValue.getIA5String, not IA5 " + tag);

   return new String(getDataBytes(), "ASCII");
  }
  /*
  * Read a string that was encoded as a BMPString DER value.
  *
  * @returns the string
  */
  public String getBMPString() throws IOException {

   if (tag != tag_BMPString)
    throw new IOException("DerValue.getBMPString, not BMP " + tag);

   // BMPString is the same as Unicode in big endian, unmarked
   // format.
   return new String(getDataBytes(), "UnicodeBigUnmarked");
  }
  /*
  * Read a string that was encoded as a UTF8String DER value.
  *
  * @returns the string
  */
  public String getUTF8String() throws IOException {

   if (tag != tag_UTF8String)
    throw new IOException("DerValue.getUTF8String, not UTF-8 "
              + tag);

   return new String(getDataBytes(), "UTF8");
  }
  /*
  * Read a string that was encoded as a GeneralString DER value.
  *
  * @returns the string
  */
  public String getGeneralString() throws IOException {

   if (tag != tag_GeneralString)
    throw new IOException("DerValue.getGeneralString, not GeneralString "
              + tag);

   return new String(getDataBytes(), "ASCII");
  }
  /**
   * reset() and read() share one position in the buffer; holding the lock keeps a concurrent
   * reader from moving it between the two.
   */
  public byte[] getDataBytes() throws IOException {
	    byte[] retVal = new byte[length];
	    synchronized(buffer) {
	        buffer.reset();
	        buffer.read(retVal);
	      }
   return retVal;
  }

  
  /**
   * Re-encodes as tag, length, contents. This throws if any content bytes were consumed, because
   * the unread count must equal length.
   */
  public byte[]	toByteArray() throws IOException {
    DerOutputStream out = new DerOutputStream();
    out.writeTag(tag);
    out.writeLength(length);
    if(length != buffer.available())
      throw new IOException("");
    out.write(buffer.toByteArray());
    byte[] tmp = out.toByteArray();
    out.close();
    return tmp;
  }
  
  public DerInputStream toDerInputStream() throws IOException {
	  // Only universal SEQUENCE and SET are accepted; a context-tagged constructed value is
	  // rejected even though it holds nested values.
	  if (tag == tag_Sequence || tag == tag_Set)
	   return new DerInputStream(buffer);
	  throw new IOException("toDerInputStream rejects tag type "
	      + tag);
 }
  public void toDerOutputStream(DerOutputStream out) throws IOException
  {
   out.writeTag(tag);
   out.writeLength(length);
   if(length != buffer.available())
     throw new IOException("");
   out.write(buffer.toByteArray());
  }
  
  /*
  * Check a DER-encoded object for equality.  Two objects are
  * equal if their DER encodings match.  For example, strings are
  * case insensitive, but case is not ignored in this type of
  * comparison.
  */
  @Override
  public boolean equals(Object obj) {
   if (obj instanceof DerValue)
    return equals((DerValue) obj);
   else
    return false;
  }
  /*
  * Check a DER-encoded object for equality.  Two objects are
  * equal if their DER encodings match.  For example, strings are
  * case insensitive, but case is not ignored in this type of
  * comparison.
  */
  public boolean equals(DerValue other) {
   // Both buffers are rewound first so that prior reads on either value do not change the
   // comparison. Note that this happens even when the method returns early.
   buffer.reset();
   other.buffer.reset();

   if (this == other)
    return true;
   else if (tag != other.tag)
    return false;
   else
    return buffer.equals(other.buffer);
  }
  /*
  * Returns a printable representation of the value. String values
  * are returned in quotes; other types are shown by their tag and
  * length.
  *
  * @returns the string as described.
  */
  @Override
  public String toString() {
   try {
    String str = getAsString();
    if (str != null)
     return "\"" + str + "\"";
    if (tag == tag_Null)
     return "[DerValue, null]";
    return "[DerValue, tag = " + tag + ", length = " + length + "]";
   } catch (IOException e) {
    // A string value whose bytes cannot be decoded surfaces here as an unchecked exception, and
    // hashCode passes it on.
    throw new IllegalArgumentException("misformatted DER value");
   }
  }
  @Override
  public int hashCode() {
   // Values with equal tag and contents give equal strings and so equal hashes, matching equals.
   return toString().hashCode();
  }
  private void init(InputStream in) throws IOException {
    if (in == null)
      throw new NullPointerException("input stream is null.");
    // Tag and length are read first; exactly length content bytes follow. The mark lets later
    // reset() calls rewind to the first content byte.
    tag = DerInputStream.readTag(in);
    length = DerInputStream.readLength(in);
    if (length < 0)
      throw new IOException("invalid DER length: " + length);
    byte[] contents = readFully(in, length);
    buffer = new DerInputBuffer(contents);
    buffer.mark(Integer.MAX_VALUE);
    if(length != buffer.available())
      throw new IOException("extra data given to DerValue constructor");
  }

  private static byte[] readFully(InputStream in, int len) throws IOException {
    // Reading in chunks of at most 8192 bytes means a large declared length only grows the output
    // as bytes actually arrive. A length of 0 skips the loop and yields an empty array.
    int chunkSize = Math.min(len, 8192);
    ByteArrayOutputStream bout = new ByteArrayOutputStream(chunkSize);
    byte[] chunk = new byte[chunkSize];
    int remaining = len;
    while (remaining > 0) {
      int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
      // End of stream before len bytes means the encoding was truncated.
      if (n < 0)
        throw new ShortReadDerException("short read of DER value");
      bout.write(chunk, 0, n);
      remaining -= n;
    }
    return bout.toByteArray();
  }

}
