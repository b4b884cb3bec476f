package com.lornevan.msg.container;

import com.lornevan.msg.MsgException;
import com.lornevan.msg.wrapper.MsgWrapper;
import com.lornevan.msg.wrapper.WMsg;

import java.io.IOException;
import java.util.Properties;

public abstract class AbstractMsgContainer extends MsgContainer {
    protected MsgWrapper wrapper = null;

    private boolean initialized = false;
    private boolean disposed = false;

    /**
     * Reused across reads, so at most ten messages are taken per read call.
     */
    private WMsg[] msgBuffer = new WMsg[10];

    /**
     * A null env throws NullPointerException before the try; a missing property reaches
     * Class.forName as null and, like every other failure, comes back wrapped in MsgException.
     */
    public static MsgContainer getDefault(Properties env) throws MsgException{
        MsgContainerFactory factory = null;
        String fstr = env.getProperty(FACTROY_STRING);

        try {
            // The named class needs a public no-argument constructor for newInstance.
            Class clz = Class.forName(fstr);
            factory = (MsgContainerFactory)clz.newInstance();
            return factory.getMsgContainer(env);
        }
        catch(Throwable e) {
            throw new MsgException(e);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void initialize(Properties env) throws MsgException, IOException {
        // Only a fully successful run sets initialized; if either step throws, a later call
        // repeats both, closing the wrapper the failed run opened before MsgWrapper.open().
        if(this.initialized)
            return;

        // The wrapper is opened and set up before internalInitialize, so subclass initialization
        // can use this.wrapper.
        this.initMsgWrapper(env);
        this.internalInitialize(env);

        this.initialized = true;
    }

    private void initMsgWrapper(Properties env) throws MsgException, IOException {
        if(null != this.wrapper)
            this.wrapper.close();
        this.wrapper = MsgWrapper.open();

        //initialize wrapper
        this.internalInitWrapper(this.wrapper, env);
    }

    /**
     * {@inheritDoc}
     */
    public void readAndDispatch() throws MsgException, IOException {
        this.readAndDispatch(0);
    }

    /**
     * {@inheritDoc}
     */
    public void readAndDispatch(long timeout) throws MsgException, IOException {
        int len;

        // Keeps reading until a read yields no messages; the timeout is set again before every
        // read.
        for(;;) {
            this.wrapper.setTimeout(timeout);

            len = this.wrapper.read(this.msgBuffer);
            if(len <= 0)
                break;

            for(int i=0;i<len;i++) {
                this.dispatch(this.msgBuffer[i]);
                // Clears the slot so the reused buffer does not keep dispatched messages
                // reachable.
                this.msgBuffer[i] = null;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() throws MsgException, IOException {
        // Set before internalDispose, so isDisposed reports true even if internalDispose throws.
        this.disposed = true;
        this.internalDispose();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDisposed(){
        return this.disposed;
    }

    /**
     * Initialize the wrapper.
     *
     * @param wrapper The wrapper user can use for something besides reading.
     *
     * @exception MsgException For none runtime exception thrown by the
     *                             initialization of the wrapper.
     * @exception IOException For any protocol or I/O realted exception thrown
     *                           by the initialization of the wrapper.
     */
    protected abstract void internalInitWrapper(MsgWrapper wrapper, Properties env) throws MsgException, IOException;

    /**
     * Initialize the container itself.
     *
     * @exception MsgException For none runtime exception thrown by the
     *                             initialization of the container.
     * @exception IOException For any protocol or I/O realted exception thrown
     *                           by the initialization of the container.
     */
    protected abstract void internalInitialize(Properties env) throws MsgException, IOException;

    /**
     * Release the resources this container holds.
     *
     * @exception MsgException For none runtime exception thrown by the
     *                             disposing of the container.
     * @exception IOException For any protocol or I/O realted exception thrown
     *                           by the disposing of the container.
     */
    protected abstract void internalDispose() throws MsgException, IOException;

    /**
     * Dispatch the message wrapped by <code>msg</code>.
     *
     * @param msg The msg to be dispatched.
     */
    protected abstract void dispatch(WMsg msg);
}//end of class
