/*
 * Static helpers that pair a DerOutputStream or DerInputStream call with null handling or a type
 * conversion. Each put helper given a null value writes a NULL element (tag_Null, length 0) in
 * place of the string or bytes, so a reader must expect either form at that position.
 * Floating-point values travel as UTF8String text from Double.toString or Float.toString and are
 * parsed back with the matching parse method.
 */
package com.lornevan.asn1;

import java.io.IOException;

/**
 * DerUtil是对DerInputStream和DerOutputStream的封装，目的是使DER编码和解码是使用起来更加方便。
 * 用法如下：
 * <p>
 * 直接将DER编码以字节数组的方式输出
 * 
 * <pre>
 * DerOutputStream derOut = new DerOutputStream();
 * DerUtil.putBitString(derOut, new byte[] { 1, 2, 3 });
 * derOut.toByteArray(); //直接将DER编码的结果以字节数组输出
 * </pre>
 * 
 * </p>
 */
public class DerUtil {

    /**
     * Reads the next whole element, whatever its tag, and lets DerValue.getAsString turn it into
     * text.
     */
    public static String getString(DerInputStream in) throws IOException {
        DerValue val = in.getDerValue();
        return val.getAsString();
    }

    /**
     * A null str still produces one element, the two bytes of a DER NULL, so the element count of
     * the enclosing structure stays the same.
     */
    public static void putUTF8String(DerOutputStream out, String str) throws IOException {
        if (str == null)
            out.putNull();
        else
            out.putUTF8String(str);
    }

    public static void putBitString(DerOutputStream out, byte[] bits) throws IOException {
        if (bits == null)
            out.putNull();
        else
            out.putBitString(bits);
    }

    public static void putGeneralString(DerOutputStream out, String str) throws IOException {
        if (str == null)
            out.putNull();
        else
            out.putGeneralString(str);
    }

    public static void putBMPString(DerOutputStream out, String str) throws IOException {
        if (str == null)
            out.putNull();
        else
            out.putBMPString(str);
    }

    public static void putIA5String(DerOutputStream out, String str) throws IOException {
        if (str == null)
            out.putNull();
        else
            out.putIA5String(str);
    }

    public static void putOctetString(DerOutputStream out, byte[] octets) throws IOException {
        if (octets == null)
            out.putNull();
        else
            out.putOctetString(octets);
    }

    public static void putPrintableString(DerOutputStream out, String str) throws IOException {
        if (str == null)
            out.putNull();
        else
            out.putPrintableString(str);
    }

    public static void putT61String(DerOutputStream out, String str) throws IOException {
        if (str == null)
            out.putNull();
        else
            out.putT61String(str);
    }

    /**
     * Double.toString keeps enough digits for parseDouble in getDouble to recover the same value,
     * including NaN and the infinities.
     */
    public static void putDouble(DerOutputStream out, double val) throws IOException {
        out.putUTF8String(Double.toString(val));
    }

    public static void putFloat(DerOutputStream out, float val) throws IOException {
        out.putUTF8String(Float.toString(val));
    }

    public static double getDouble(DerInputStream in) throws IOException {
        return Double.parseDouble(in.getUTF8String());
    }

    public static float getFloat(DerInputStream in) throws IOException {
        return Float.parseFloat(in.getUTF8String());
    }

    /**
     * The next element is consumed even when its tag is not BIT STRING; the caller then gets null,
     * which is also how a NULL written by putBitString comes back.
     */
    public static byte[] getBitString(DerInputStream in) throws IOException {
        DerValue val = in.getDerValue();
        if (val.tag == DerValue.tag_BitString)
            return val.getBitString();
        return null;
    }

    /**
     * Same pattern as getBitString: a NULL or any other element that is not an OCTET STRING is
     * read and answered with null.
     */
    public static byte[] getOctetString(DerInputStream in) throws IOException {
        DerValue val = in.getDerValue();
        if (val.tag == DerValue.tag_OctetString)
            return val.getOctetString();
        return null;
    }

}
