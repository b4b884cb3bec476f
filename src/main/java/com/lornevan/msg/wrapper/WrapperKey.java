package com.lornevan.msg.wrapper;

/**
 * <p>A key representing the registration of a <code>MsgChunnel</code>
 * with a <code>MsgWrapper</code>.</p>
 */

public abstract class WrapperKey {

    /**
     * Returns the wrapper for which this key was created.  This method
     * will continue to return the associated wrapper even after the key
     * has been cancelled.
     *
     * @return The wrapper for which this key was created
     */
    abstract public MsgWrapper wrapper();

    /**
     * Returns the chunnel for which this key was created.  This method
     * will continue to return the associated chunnel even after the key
     * has been cancelled.
     *
     * @return The chunnel for which this key was created
     */
    abstract public MsgChunnel chunnel();

    /**
     * Tells whether or not this key is valid.
     *
     * <p> A key is valid upon creation and remains so until it is cancelled,
     * or its wrapper is closed. </p>
     *
     * @return <tt>true</tt> if, and only if, this key is valid
     */
    abstract public boolean isValid();

    /**
     * Requests that the registration of this key's channel's wrapper be
     * cancelled.
     *
     * If this key has already been cancelled then invoking this method has no
     * effect.  Once cancelled, a key remains forever invalid.
     */
    abstract public void cancel();

    /**
     * Returns the value this key keeps about the last msg received.
     *
     * @return a <code>long</code> value about the last msg received
     */
    abstract public long last();

    /**
     * Attatches the given object to this key.
     *
     * <p> An attached object may later be retrieved via the {@link #attachment()
     * attachment} method.  Only one object may be attached at a time; invoking
     * this method causes any previous attachment to be discarded.
     * </p>
     *
     * @return  The previously-attached object, if any,
     *          otherwise <tt>null</tt>
     */
    abstract public Object attach(Object att);

    /**
     * Retrieves the current attatchment.
     *
     * @return  The object currently attached to this key,
     *          or <tt>null</tt> if there is no attatchment
     */
    abstract public Object attachment();
}
