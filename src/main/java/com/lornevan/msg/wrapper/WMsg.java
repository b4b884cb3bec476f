package com.lornevan.msg.wrapper;

import com.lornevan.msg.Msg;

/**
 * <p><code>WMsg</code> represents an entity containing the message
 * and its <code>key</code></p>
 */
public class WMsg {
    /**
     * key is fixed at construction; msg may be set later and is null until then.
     */
    public Msg msg = null;
    public final WrapperKey key;

    public WMsg(WrapperKey key) {
        this.key = key;
    }

    public WMsg(WrapperKey key,Msg msg) {
        this.key = key;
        this.msg = msg;
    }
}
