package com.lornevan.msg.wrapper;

import com.lornevan.msg.Msg;

/**
 * Filters receive the key, not the chunnel, so one can consult last() or the attachment to judge
 * whether a msg is obsolete.
 */
public interface MsgFilter {
    /**
     * <p>Sometimes msgs produced during an session
     * should filter because of they are obsolete. This method is
     * a mechanism as a pre-condition of
     * {@link MsgReceiver#msgReceived(MsgChunnel, Msg) msgReceived} method.
     * If this method return <code>true</code>, the msg will be discarded,
     * or go to the next <code>msgReceived</code> method.</p>
     *
     * @param key The key of the chunnel which owns the <code>msg</code>.
     *
     * @param msg The msg decoded by <code>wrapper</code>
     *
     * @return <code>true</code> if certain condition sastisfied, or <code>false</code>
     */
    boolean filterMsg(WrapperKey key, Msg msg);
}
