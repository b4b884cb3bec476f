package com.lornevan.encoding;

import com.lornevan.asn1.DerInputStream;
import com.lornevan.asn1.DerOutputStream;

import java.io.IOException;

/**
 * Classes implementing this interface are subscribed into DER format.
 */

public interface DerEncoder {
    /**
     * Encodes the current contents the object as DER format into
     * the given <tt>out</tt>.
     *
     * @param out The output stream the DER encoding of this instance
     *            is written into.
     * @throws IOException if any I/O error(Maybe passed from IOException of out)
     */
    void derEncode(DerOutputStream out) throws IOException;

    /**
     * Decodes the content of the given <tt>in</tt> into this instance. The
     * data contained in the stream must be DER encoded.
     *
     * @param in The input stream containing a DER encoding of an
     *           object to be decoded and set onto this instance.
     * @throws IOException if any I/O error(Maybe passed from IOException of in) or it failed to
     *                     decode.
     */
    void derDecode(DerInputStream in) throws IOException;
}
