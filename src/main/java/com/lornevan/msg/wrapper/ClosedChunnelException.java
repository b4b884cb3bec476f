package com.lornevan.msg.wrapper;

import java.io.IOException;

/**
 * <p>Illegal operations cannot be done on a closed <code>MsgChunnel</code>.</p>
 */
public class ClosedChunnelException extends IOException {

    /**
     * Checked, being an IOException, unlike the unchecked ClosedWrapperException.
     */
    public ClosedChunnelException() {
        super();
    }

    public ClosedChunnelException(String message) {
        super(message);
    }
}
