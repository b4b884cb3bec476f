/*
 * An unchecked exception for use on a closed MsgWrapper; extending IllegalStateException means
 * callers need not declare it, unlike ClosedChunnelException, which is an IOException.
 */
package com.lornevan.msg.wrapper;

/**
 * <p>Illegal operations cannot be done on a closed <code>MsgWrapper</code>.</p>
 */
public class ClosedWrapperException extends IllegalStateException {

    public ClosedWrapperException() {
        super();
    }

    public ClosedWrapperException(String message, Throwable cause) {
        super(message, cause);
    }

    public ClosedWrapperException(String message) {
        super(message);
    }

    public ClosedWrapperException(Throwable cause) {
        super(cause);
    }

}
