package com.lornevan.msg.container.dispatcher;

import com.lornevan.msg.container.MsgContainer;
import com.lornevan.msg.wrapper.WMsg;
import com.lornevan.registrar.IMsgHandler;

public abstract class AbstractMsgHandler implements IMsgHandler {
    protected final MsgContainer container;

    /**
     * The container is stored without a null check.
     */
    public AbstractMsgHandler(MsgContainer container) {
        this.container = container;
    }

    /**
     * This methods determines parameter as <code>WMsg</code> and calls
     * {@link #handleMsg(WMsg)}, or returns <code>false</code> which mean
     * let the registrar find out another handler mapping.
     */
    public boolean handleMsg(int cmdId, Object param) {
        // null fails instanceof, so it is treated like a foreign parameter and yields false.
        if (param instanceof WMsg) {
            return this.handleMsg((WMsg) param);
        }
        else {
            return false;
        }
    }

    protected abstract boolean handleMsg(WMsg msg);
}
