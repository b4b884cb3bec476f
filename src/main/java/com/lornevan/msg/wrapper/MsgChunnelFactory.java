/*
 * Creates MsgChunnel instances, reporting creation failures as IOException.
 */
package com.lornevan.msg.wrapper;

import java.io.IOException;

public interface MsgChunnelFactory {

    MsgChunnel getMsgChunnel() throws IOException;
}//end of class
