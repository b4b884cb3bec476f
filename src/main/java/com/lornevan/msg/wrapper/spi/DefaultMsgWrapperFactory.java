/*
 * Creates a new DefaultMsgWrapper, and with it a new Selector, on every call; an IOException from
 * opening the selector propagates.
 */
package com.lornevan.msg.wrapper.spi;

import com.lornevan.msg.wrapper.MsgWrapper;
import com.lornevan.msg.wrapper.MsgWrapperFactory;

import java.io.IOException;

/**
 * The factory MsgWrapper.open() falls back to when no other is named.
 */
public class DefaultMsgWrapperFactory implements MsgWrapperFactory {

    public DefaultMsgWrapperFactory() { }

    public MsgWrapper getMsgWrapper() throws IOException {
        return new DefaultMsgWrapper();
    }
}
