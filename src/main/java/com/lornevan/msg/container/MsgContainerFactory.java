/*
 * Builds a MsgContainer from settings; AbstractMsgContainer.getDefault loads implementations by
 * class name.
 */
package com.lornevan.msg.container;

import com.lornevan.msg.MsgException;

import java.util.Properties;

public interface MsgContainerFactory {

    MsgContainer getMsgContainer(Properties env) throws MsgException;

}//end of class
