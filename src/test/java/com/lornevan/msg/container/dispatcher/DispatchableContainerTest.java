/*
 * Runs a DispatchableContainer end to end over a PipeChunnel. The Factory named in the environment
 * makes the container, and its registrar maps type 1 to Recorder from in-memory properties.
 * readAndDispatch passes received msgs to Recorder, which stores them in the container. Smaller
 * tests cover how AbstractMsgHandler unwraps its parameter and getDefault without a factory.
 */
package com.lornevan.msg.container.dispatcher;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import com.lornevan.msg.Msg;
import com.lornevan.msg.MsgException;
import com.lornevan.msg.container.AbstractMsgContainer;
import com.lornevan.msg.container.MsgContainer;
import com.lornevan.msg.container.MsgContainerFactory;
import com.lornevan.msg.wrapper.MsgWrapper;
import com.lornevan.msg.wrapper.WMsg;
import com.lornevan.msg.wrapper.WrapperKey;
import com.lornevan.msg.wrapper.spi.PipeChunnel;
import com.lornevan.registrar.PatchableRegistrar;
import com.lornevan.registrar.patch.PropertiesMsgPatch;

public class DispatchableContainerTest {

	public static class Factory implements MsgContainerFactory {
		public MsgContainer getMsgContainer(Properties env) {
			return new PipeContainer();
		}
	}

	static class PipeContainer extends DispatchableContainer {
		final List handled = new ArrayList();
		PipeChunnel chunnel;

		protected void internalInitWrapper(MsgWrapper wrapper, Properties env) throws IOException {
			chunnel = new PipeChunnel();
			chunnel.register(wrapper);
		}

		protected void mapRegistrars(Properties env) {
			// The only mapping is type 1, so a msg of any other type finds no handler.
			byte[] handlers = ("1=" + Recorder.class.getName()).getBytes();
			map(chunnel, new PatchableRegistrar(new PropertiesMsgPatch(new ByteArrayInputStream(handlers),
					new Class[] { MsgContainer.class }, new Object[] { this })));
		}

		protected void internalDispose() throws IOException {
			wrapper.close();
			chunnel.close();
		}
	}

	public static class Recorder extends AbstractMsgHandler {
		public Recorder(MsgContainer container) {
			super(container);
		}

		protected boolean handleMsg(WMsg msg) {
			// List.add on an ArrayList always gives true.
			return ((PipeContainer) container).handled.add(msg.msg);
		}
	}

	@Test
	public void containerDispatchesEachMsgToTheHandlerOfItsType() throws Exception {
		Properties env = new Properties();
		env.setProperty(MsgContainer.FACTROY_STRING, Factory.class.getName());
		PipeContainer container = (PipeContainer) AbstractMsgContainer.getDefault(env);
		container.initialize(env);
		WrapperKey key = container.chunnel.key();
		// 81 msgs with operators 0 to 80, all of type 1 except operator 40, which is type 9. So 80
		// are handled, and entry i holds operator i below 40 and i + 1 from 40 on.
		WMsg[] msgs = new WMsg[81];
		for (int i = 0; i < msgs.length; i++)
			msgs[i] = new WMsg(key, new Msg(i == 40 ? 9 : 1, null, i));
		key.wrapper().write(msgs);
		container.readAndDispatch();
		assertEquals(80, container.handled.size());
		for (int i = 0; i < 80; i++)
			assertEquals(i < 40 ? i : i + 1, ((Msg) container.handled.get(i)).operator);
		container.dispose();
		assertFalse(key.wrapper().isOpen());
	}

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
		// A WMsg reaches handleMsg(WMsg) as the same object; any other parameter gives false
		// without calling it.
		assertTrue(handler.handleMsg(3, msg));
		assertSame(msg, seen[0]);
		assertFalse(handler.handleMsg(3, new Msg(3)));
	}

	@Test
	public void getDefaultWithoutAFactoryFails() {
		// An environment with no FACTROY_STRING makes getDefault fail with MsgException.
		assertThrows(MsgException.class, () -> AbstractMsgContainer.getDefault(new Properties()));
	}
}
