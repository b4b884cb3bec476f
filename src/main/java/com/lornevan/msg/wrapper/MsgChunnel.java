package com.lornevan.msg.wrapper;

import com.lornevan.msg.Msg;
import com.lornevan.msg.MsgException;

import java.io.IOException;
import java.nio.channels.Channel;

/**
 * <p><code>MsgChunnel</code> represents an entity representing a
 * communication path between some processes(such as a socket).</p>
 *
 */
public abstract class MsgChunnel {
    /**
     * Returns the owner of the <code>MsgChunnel</code>.
     *
     * @return The owner of the <code>MsgChunnel</code>.
     */
    abstract public MsgChunnel owner();


    /**
     * Tells whether or not this channel is closed.
     *
     * @return <tt>true</tt> if, and only if, this channel is closed
     */
    abstract public boolean isClosed();

    /**
     * Closes this channel.
     *
     * @throws  IOException  If an I/O error occurs
     */
    abstract public void close() throws IOException;

    /**
     * Returns a <code>WrapperKey</code> object representing this
     * channel's registration with a wrapper.
     *
     * @return  The registration key; or <tt>null</tt> if this channel is
     *          not currently registered with any wrapper
     *
     */
    abstract public WrapperKey key();

    /**
     * Tells whether or not this channel is currently registered with one
     * or more wrappers.  A channel may initially not
     * be registered, become registered when it's {#register(MsgWrapper, Object)}
     * method is invoked, and then become unregistered once it is closed or
     * its corresponding wrapper's {@link MsgWrapper#close()} method is
     * invoked.
     *
     * @return  <code>true</code> if, and only if, this channel is registered
     *
     */
    abstract public boolean isRegistered();

    /**
     * Registers this channel with the given wrapper, returning a key
     * representing this channel's registration.  This method first verifies
     * that this channel is open and that the given initial wrapper
     * is valid.
     *
     * @param  wrapper  The wrapper with which this channel is to be registered
     *
     * @return  A key representing the registration of this channel with
     *          the given wrapper
     *
     * @throws  IOException
     * If some other I/O error occurs
     *
     * @see #register(MsgWrapper, Object)
     *
     */
    public final WrapperKey register(MsgWrapper wrapper) throws IOException {
        // Same as register(wrapper, null): the key starts with no attachment. Being final, this
        // form cannot be made to differ from the two-argument one; subclasses change behavior by
        // implementing register(MsgWrapper, Object). By that method's contract, registering again
        // with a wrapper the chunnel already holds wakes the wrapper and returns the key, and a
        // null wrapper raises NullPointerException.
        return this.register(wrapper, null);
    }

    /**
     * Registers this channel with the given wrapper, returning a key
     * representing this channel's registration.
     *
     * <p> If this channel is currently registered with the given wrapper
     * then the wrapper's wake-up method is invoked prior to returning
     * the key.  If this channel is not currently registered with the
     * given wrapper then it is registered and the resulting key is
     * returned. </p>
     *
     * @param  wrapper The wrapper with which this channel is to be registered
     *
     * @param  att   The object to attach to the resulting key; may be
     *                  <tt>null</tt>
     *
     * @return  A key representing the registration of this channel with
     *          the given wrapper
     *
     * @throws  IOException If some other I/O error occurs
     *
     * @exception  NullPointerException  If the wrapper is <tt>null</tt>
     *
     * @see WrapperKey#attachment()
     *
     */
    abstract public WrapperKey register(MsgWrapper wrapper, Object att) throws IOException;

    /**
     * Reads a msg from this channel.
     *
     * @param wrapper specified wrapper
     *
     * @param attachment a caller defined attachment
     *
     * @throws  ClosedChunnelException If this channel is closed
     *
     * @throws  ClosedWrapperException If the wrapper has been closed
     *
     * @throws  IOException If some other I/O error occurs
     *
     */
    abstract public void onSelection(MsgWrapper wrapper, Channel attachment) throws IOException;

    /**
     * Writes the <code>msg</code> into this channel.
     *
     * @exception MsgException For any none protocol realted error of the writing.
     * @exception IOException For any protocol or I/O realted errors of the writing.
     */
    abstract public void write(Msg msg) throws MsgException, IOException;
}
