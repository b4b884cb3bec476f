/*
 * Supplies the wrapper MsgWrapper.open returns, after open loads this factory by class name.
 */
package com.lornevan.msg.wrapper;

import java.io.IOException;

public interface MsgWrapperFactory {

    MsgWrapper getMsgWrapper() throws IOException;

}
