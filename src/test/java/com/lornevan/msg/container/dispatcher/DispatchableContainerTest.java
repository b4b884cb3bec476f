package com.lornevan.msg.container.dispatcher;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;

import com.lornevan.msg.Msg;
import com.lornevan.msg.MsgException;
import com.lornevan.msg.container.AbstractMsgContainer;
import com.lornevan.msg.wrapper.WMsg;

public class DispatchableContainerTest {

	@Test
	public void handlerUnwrapsAWMsgAndRefusesOtherParameters() {
		final WMsg[] seen = new WMsg[1];
		AbstractMsgHandler handler = new AbstractMsgHandler(null) {
			protected boolean handleMsg(WMsg msg) {
				seen[0] = msg;
				return true;
			}
		};
		WMsg msg = new WMsg(null, new Msg(3));
		assertTrue(handler.handleMsg(3, msg));
		assertSame(msg, seen[0]);
		assertFalse(handler.handleMsg(3, new Msg(3)));
	}

	@Test
	public void getDefaultWithoutAFactoryFails() {
		assertThrows(MsgException.class, () -> AbstractMsgContainer.getDefault(new Properties()));
	}
}
