package com.lornevan.encoding;

/**
 * <p>A {@link Cloneable} whose {@link #clone() clone} method is public.</p>
 */

public interface ExCloneable extends Cloneable {
    /**
     * Public and free of CloneNotSupportedException, so callers can clone through this type.
     */
    Object clone();
}
