package com.lornevan.encoding;

import java.io.DataOutput;

/**
 * <p>Digester is an object which can be written into a {@link java.security.MessageDigest}
 * for calculating it's digest.</p>
 */
public interface Digester {

    /**
     * Write <code>data</code> of digester implementation into the
     * <code>stream</code>.
     *
     * @param stream the output the data to be digested is written into.
     */
    void digest(DataOutput stream);

    /**
     * Returns a <code>byte[]</code> as the hash value of it's implementation.
     *
     * @return a <code>byte[]</code> as the hash value
     */
    byte[] digest();
}
