/*
 * Routes each message the container reads to a handler. Subclasses fill a chunnel-to-registrar map
 * in mapRegistrars during initialization; dispatch finds the registrar for the message's owning
 * chunnel, then the handler for the message type.
 */
package com.lornevan.msg.container.dispatcher;

import com.lornevan.msg.MsgException;
import com.lornevan.msg.container.AbstractMsgContainer;
import com.lornevan.msg.wrapper.MsgChunnel;
import com.lornevan.msg.wrapper.WMsg;
import com.lornevan.registrar.IMsgHandler;
import com.lornevan.registrar.IMsgRegistrar;
import com.lornevan.registrar.PatchableRegistrar;

import java.util.HashMap;
import java.util.Properties;

abstract public class DispatchableContainer extends AbstractMsgContainer {
    private HashMap registrars = new HashMap();

    @Override
    protected void internalInitialize(Properties env) throws MsgException {
        this.mapRegistrars(env);
    }

    @Override
    protected void dispatch(WMsg msg) {
        IMsgRegistrar registrar = null;
        IMsgHandler handler = null;
        // A message with a null key or msg fails here with NullPointerException.
        MsgChunnel chunnel = msg.key.chunnel();

        // registrars are mapped by the owning chunnel
        registrar = (IMsgRegistrar) this.registrars.get(chunnel.owner());
        // Messages from unmapped chunnels, or with types that have no handler, are dropped
        // silently, and the handler's boolean result is ignored.
        if (null != registrar) {
            handler = registrar.getMsgHandler(msg.msg.type);
            if (null != handler)
                handler.handleMsg(msg.msg.type, msg);
        }
    }

    abstract protected void mapRegistrars(Properties env);

    protected void map(MsgChunnel chunnel, PatchableRegistrar registrar) {
        // Null arguments are ignored; mapping a chunnel again replaces its earlier registrar.
        if (null == chunnel || null == registrar) {
            return;
        }

        this.registrars.put(chunnel, registrar);
    }

    /**
     * Returns the removed registrar, or null if the chunnel was not mapped.
     */
    protected PatchableRegistrar unmap(MsgChunnel chunnel) {
        if (null == chunnel) {
            return null;
        }

        return (PatchableRegistrar) this.registrars.remove(chunnel);
    }
}
