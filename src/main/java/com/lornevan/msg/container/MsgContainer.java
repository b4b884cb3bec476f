package com.lornevan.msg.container;

import com.lornevan.msg.MsgException;

import java.io.IOException;
import java.util.Properties;

/**
 * <p>MsgContainer manages the contexts of all services and their
 * accompanied registeries.</p>
 */
public abstract class MsgContainer {
    /**
     * Key looked up in the env given to AbstractMsgContainer.getDefault; its value must be the
     * fully qualified name of a MsgContainerFactory class with a public no-argument constructor.
     */
    public static final String FACTROY_STRING = "msg.container.factory";

    /**
     * <p>Initializes the container according the <tt>env</tt>.</p>
     *
     * @exception MsgException
     * @exception IOException
     */
    public abstract void initialize(Properties env) throws MsgException, IOException;

    /**
     * Read a msg from the underlying chunnels, and dispatch it to
     * the target.
     *
     * @exception IOException For any protocol or I/O realted errors of the reading.
     * @exception MsgException For any none protocol realted error of the reading.
     */
    public void readAndDispatch() throws MsgException, IOException {
        // Delegates with a timeout of zero; AbstractMsgContainer hands that value unchanged to the
        // wrapper's setTimeout, which decides what zero means.
        this.readAndDispatch(0);
    }

    /**
     * Read a msg from the underlying chunnels, and dispatch it to
     * the target.
     *
     * @param timeout The time to wait inorder to get a msg from the wrapper if
     *                has no msg available.
     *
     * @exception IOException For any protocol or I/O realted errors of the reading.
     * @exception MsgException For any none protocol realted error of the reading.
     */
    public abstract void readAndDispatch(long timeout) throws MsgException, IOException;

    /**
     * Release the resources this container holds.
     *
     * @exception MsgException For none runtime exception thrown by the
     *                             disposing of the container.
     * @exception IOException For any protocol or I/O realted exception thrown
     *                           by the disposing of the container.
     */
    public abstract void dispose() throws MsgException, IOException;

    /**
     * Indicates if this container has been disposed.
     *
     * @return <code>true</code> if this container has been disposed;
     *         <code>false</code> otherwise
     */
    public abstract boolean isDisposed();

}//end of class
