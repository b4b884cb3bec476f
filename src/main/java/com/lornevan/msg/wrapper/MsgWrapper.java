package com.lornevan.msg.wrapper;

import com.lornevan.msg.MsgException;

import java.io.IOException;

/**
 * <p>A multiplexor of Message-oriented channel.</p>
 *
 */


public abstract class MsgWrapper {
    /**
     * A JVM system property, not an entry of the container env; when it is unset, open() falls
     * back to the built-in default factory.
     */
    public static final String FACTROY_STRING = "msg.wrapper.msgwrapper.factory";

    /**
     * Protected, so instances come from subclasses, normally obtained through open().
     */
    protected MsgWrapper() { }

    /**
     * Opens a wrapper using the default implementation.
     *
     * @return  A new wrapper
     *
     * @throws  IOException  If an I/O error occurs
     */
    public static MsgWrapper open() throws IOException {
        // Nothing is cached: every open() reads the property again and builds a new factory
        // instance.
        MsgWrapperFactory factory = null;
        String fstr = System.getProperty(FACTROY_STRING);

        if(null == fstr)
            fstr = "com.lornevan.msg.wrapper.spi.DefaultMsgWrapperFactory";

        try {
            // The factory class needs a public no-argument constructor, as newInstance calls it.
            Class clz = Class.forName(fstr);
            factory = (MsgWrapperFactory)clz.newInstance();
            return factory.getMsgWrapper();
        }
        catch (IOException ioe) {
            throw ioe;
        }
        catch (Throwable e) {
            // The new exception has no message; the original failure is reachable only through
            // getCause.
            IOException ioe = new IOException();
            ioe.initCause(e);
            throw ioe;
        }
    }

    /**
     * Tells whether or not this wrapper is open.
     *
     * @return  <tt>true</tt> if, and only if, this wrapper is open
     */
    abstract public boolean isOpen();

    /**
     * Closes this wrapper.
     *
     * @throws  IOException  If an I/O error occurs
     */
    abstract public void close() throws IOException;

    /**
     * Waits the read operations performed on the channels if no channel
     * is available.
     *
     * @param timeout The time of the thread blocks if no msg channels are available
     */
    abstract public void  setTimeout(long timeout);

    /**
     * Returns the time of the <code>MsgWrapper</code> would be waiting
     * for incoming msgs.
     *
     * @return Returns the time of the <code>MsgWrapper</code> would be waiting
     * for incoming msgs
     */
    abstract public long getTimeout();

    /**
     * Add the listener into the msgWrapper.
     *
     * @param listener a <code>WrapperListener</code>, if <code>listener</code>
     *        is <code>null</code> do nothing.
     */
    abstract public void addListener(WrapperListener listener);

    /**
     * Returns the array of listeners registered on the msgWrapper,
     * or <code>null</code> if no listener registered.
     *
     * @return All of the listeners registered on the msgWrapper or
     *         <code>null</code> if no listener registered
     */
    abstract public WrapperListener[] getListeners();

    /**
     * Removes the listener registered on the msgWrapper which is same as
     * the <code>listener</code> operand.
     *
     * @param listener the specified object to test the equality with the listener
     *                 registered on the msgWrapper
     */
    abstract public void removeListener(WrapperListener listener);

    /**
     * Reads a msg from an wrapper.
     *
     * <p>
     * Only produces a msg for incoming msg data and discards all data
     * reads from the channel.
     * </p>
     *
     * @return a <code>WMsg</code> represent the entity of the incoming msg or <code>null</code>
     *         if no msg available come from the wrapper in the short time.
     *
     * @throws MsgException For any none protocol realted error of the reading.
     * @throws IOException For any protocol or I/O realted errors of the reading.
     *
     */
    abstract public WMsg read() throws MsgException, IOException;

    /**
     * Reads msg from an wrapper.
     *
     * <p>
     * Only produces a array msg for incoming msg data and discards all data
     * reads from the channel.
     * </p>
     *
     * @return The read number of the msgs.
     *
     * @throws MsgException For any none protocol realted error of the reading.
     * @throws IOException For any protocol or I/O realted errors of the reading.
     *
     */
    abstract public int read(WMsg[] msgs) throws MsgException, IOException;

    /**
     * Reads msg from an wrapper.
     *
     * <p>
     * Only produces a array msg for incoming msg data and discards all data
     * reads from the channel.
     * </p>
     *
     * @param offset An offset within the msg array of the first msg
     *               to which msgs will be stored
     *
     * @param length The maximum number of msgs to be stored
     *
     * @return The read number of the msgs.
     *
     * @throws IndexOutOfBoundsException
     *            If the preconditions on the <tt>offset</tt> and <tt>length</tt>
     *            parameters do not hold
     *
     * @throws MsgException For any none protocol realted error of the reading.
     * @throws IOException For any protocol or I/O realted errors of the reading.
     *
     */
    abstract public int read(WMsg[] msgs, int offset, int length) throws MsgException, IOException;

    /**
     * Write the msg into it's underlying transport connections.
     *
     * @exception MsgException For any none protocol realted error of the writing.
     * @exception IOException For any protocol or I/O realted errors of the writing.
     */
    abstract public void write(WMsg msg) throws MsgException, IOException;

    /**
     * Write <code>msgs</code> into it's underlying transport connections.
     *
     * @exception MsgException For any none protocol realted error of the writing.
     * @exception IOException For any protocol or I/O realted errors of the writing.
     */
    abstract public void write(WMsg[] msgs) throws MsgException, IOException;


    /**
     * Write <code>msgs</code> into it's underlying transport connections.
     *
     * @param offset An offset within the msg array of the first msg
     *               from which msgs will be written.
     *
     * @param length The maximum number of msgs to be written.
     *
     * @exception MsgException For any none protocol realted error of the writing.
     * @exception IOException For any protocol or I/O realted errors of the writing.
     *
     * @exception IndexOutOfBoundsException
     *            If the preconditions on the <tt>offset</tt> and <tt>length</tt>
     *            parameters do not hold
     */
    abstract public void write(WMsg[] msgs, int offset, int length) throws MsgException, IOException;

    /**
     * Causes the first selection operation that has not yet returned to return
     * immediately.
     *
     * <p> If another thread is currently blocked in an invocation of the
     * {@link #read()}, {@link #read(WMsg[])} or
     * {@link #read(WMsg[], int, int)} method then that invocation will return immediately.
     * If no selection operation is currently in progress then the next
     * invocation of one of these methods will return immediately.  In any
     * case the value returned by that invocation may be non-zero.  Subsequent
     * invocations of the {@link #read()}, {@link #read(WMsg[])} or
     * {@link #read(WMsg[], int, int)} methods will block as usual unless this
     * method is invoked again in the mean time.</p>
     *
     */
    abstract public MsgWrapper wakeup();
}
