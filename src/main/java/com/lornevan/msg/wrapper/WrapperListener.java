package com.lornevan.msg.wrapper;

/**
 * <p>
 * A listener for the progress of an <code>MsgWrapper</code> when
 * read a msg from the wrapper.
 * </p>
 */
public interface WrapperListener {
    /**
     * <p>
     * If exceptions occur after a msg has been decoded
     * and before it to be dispatched, this
     * method would be involked with proper exceptions as an observer of the
     * read method which can deal with the exceptions,and it is handled
     * by the pattern that a msg read with an <code>IOException</code>
     * thrown indicates the failure to
     * receive a message even if other reading operations have been done
     * successfully before this exception.
     * </p>
     * @param key The key of the chunnel the error occurred on
     * @param err The thrown error
     */
    void onErrorThrown(WrapperKey key, Throwable err);
}
