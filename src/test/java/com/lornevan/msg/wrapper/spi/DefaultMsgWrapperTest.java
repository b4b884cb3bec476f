/*
 * Checks DefaultMsgWrapper as MsgWrapper.open returns it by default: array bounds, timed
 * selection, errors reaching listeners, refusal after close and choice of factory by system
 * property. The tests use the PipeChunnel of this package and reach its pipe directly.
 */
package com.lornevan.msg.wrapper.spi;

import static org.junit.Assert.*;

import java.io.EOFException;
import java.io.IOException;

import org.junit.Test;

import com.lornevan.msg.Msg;
import com.lornevan.msg.wrapper.ClosedWrapperException;
import com.lornevan.msg.wrapper.MsgWrapper;
import com.lornevan.msg.wrapper.MsgWrapperFactory;
import com.lornevan.msg.wrapper.WMsg;
import com.lornevan.msg.wrapper.WrapperKey;

public class DefaultMsgWrapperTest {

	public static class NamedFactory implements MsgWrapperFactory {
		/**
		 * Holds the wrapper made last, so the test can check that open returned it.
		 */
		static MsgWrapper made;

		public MsgWrapper getMsgWrapper() throws IOException {
			return made = new DefaultMsgWrapper();
		}
	}

	@Test
	public void readAndWriteKeepToTheArrayBounds() throws Exception {
		MsgWrapper wrapper = MsgWrapper.open();
		// Offset 1 and length 2 overrun an array of 2, and a negative offset is refused on write.
		assertThrows(IndexOutOfBoundsException.class, () -> wrapper.read(new WMsg[2], 1, 2));
		assertThrows(IndexOutOfBoundsException.class, () -> wrapper.write(new WMsg[1], -1, 1));
		wrapper.close();
	}

	@Test
	public void aTimeoutWaitsAndThenGivesNothing() throws Exception {
		MsgWrapper wrapper = MsgWrapper.open();
		new PipeChunnel().register(wrapper);
		wrapper.setTimeout(100);
		long start = System.nanoTime();
		assertEquals(0, wrapper.read(new WMsg[1]));
		// With nothing written, read waits in select(100) and gives 0; 80 ms leaves room for timer
		// slack.
		assertTrue(System.nanoTime() - start >= 80000000L);
		wrapper.close();
	}

	@Test
	public void aGonePeerReachesTheListenerAndRead() throws Exception {
		MsgWrapper wrapper = MsgWrapper.open();
		PipeChunnel chunnel = new PipeChunnel();
		WrapperKey key = chunnel.register(wrapper, "att");
		final Object[] seen = new Object[2];
		wrapper.addListener((k, err) -> {
			seen[0] = k;
			seen[1] = err;
		});
		chunnel.write(new Msg(4, null, 44));
		chunnel.pipe.sink().close();
		// The msg written before the sink closed is decoded, then end of stream reaches the
		// listener with the key and is thrown.
		assertThrows(EOFException.class, wrapper::read);
		assertSame(key, seen[0]);
		assertTrue(seen[1] instanceof EOFException);
		// The queue is no longer empty, so this read returns the msg without selecting again.
		WMsg queued = wrapper.read();
		assertEquals(44, queued.msg.operator);
		assertSame(key, queued.key);
		assertEquals("att", queued.key.attachment());
		assertTrue(key.last() > 0);
	}

	@Test
	public void aClosedWrapperRefusesWork() throws Exception {
		MsgWrapper wrapper = MsgWrapper.open();
		WrapperKey key = new PipeChunnel().register(wrapper);
		wrapper.close();
		wrapper.close();
		assertFalse(wrapper.isOpen());
		// Closing the selector invalidates the key, and every later operation, registration
		// included, throws ClosedWrapperException.
		assertFalse(key.isValid());
		assertThrows(ClosedWrapperException.class, wrapper::read);
		assertThrows(ClosedWrapperException.class, () -> wrapper.write(new WMsg(key, new Msg(1))));
		assertThrows(ClosedWrapperException.class, () -> new PipeChunnel().register(wrapper));
	}

	@Test
	public void openTakesTheFactoryTheSystemPropertyNames() throws Exception {
		try {
			System.setProperty(MsgWrapper.FACTROY_STRING, NamedFactory.class.getName());
			MsgWrapper opened = MsgWrapper.open();
			assertSame(NamedFactory.made, opened);
			opened.close();
			System.setProperty(MsgWrapper.FACTROY_STRING, "com.lornevan.NoSuchFactory");
			IOException e = assertThrows(IOException.class, MsgWrapper::open);
			assertTrue(e.getCause() instanceof ClassNotFoundException);
		} finally {
			// Cleared in finally so later tests get the default factory again.
			System.clearProperty(MsgWrapper.FACTROY_STRING);
		}
	}
}
