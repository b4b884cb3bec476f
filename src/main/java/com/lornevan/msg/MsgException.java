/*
 * Checked wrapper for any failure, which it carries only as the cause.
 */
package com.lornevan.msg;

/**
 * <p>A none protocol realted error of the msg library; the original failure
 * is kept as the cause.</p>
 */
public class MsgException extends Exception {

    public MsgException(Throwable cause) {
        super(cause);
    }
}
