package com.lornevan.msg.wrapper;

import com.lornevan.msg.Msg;

/**
 * <p><code>MsgReceiver</code> handles the msg has been decoded by
 * <code>MsgWrapper</code>.
 */
public interface MsgReceiver {
    /**<p>If this method has been called, the <code>wrapper</code>
     * passed in has had a decoded <code>msg</code> and <code>msg</code>
     * must have been discarded, otherwise leads to an exception.
     *
     * @param chunnel The chunnel which owns the <code>msg</code>.
     *
     * @param msg The msg decoded by <code>wrapper</code>
     */
    void msgReceived(MsgChunnel chunnel, Msg msg);

    /**
     * <p>If it's return value is <code>false</code>, stop reading until
     * user reverse it's mind and call {@link MsgWrapper#wakeup()}.</p>
     *
     * @return <code>true</code> if the object can receive msgs;
     *         <code>false</code> otherwise
     */
    boolean canAccept();

}
