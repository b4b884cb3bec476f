/*
 * Carries Msg objects through an in-process NIO pipe for tests. write encodes a msg's type and
 * operator as two big-endian ints on the sink. Once register has hooked the source for reads, the
 * wrapper calls onSelection, which decodes those ints back into Msgs and hands each to the
 * receiver. The 8-byte frame buffer persists across selections, so a msg split over several reads
 * is completed on a later call.
 */
package com.lornevan.msg.wrapper.spi;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;

import com.lornevan.msg.Msg;
import com.lornevan.msg.wrapper.MsgChunnel;
import com.lornevan.msg.wrapper.MsgReceiver;
import com.lornevan.msg.wrapper.MsgWrapper;
import com.lornevan.msg.wrapper.WrapperKey;

/**
 * A test chunnel over a pipe: each msg is 8 bytes, its type and operator.
 */
public class PipeChunnel extends MsgChunnel {
	public final Pipe pipe;
	/**
	 * Holds a partly read msg between calls; it is cleared only after all 8 bytes have been
	 * decoded.
	 */
	private final ByteBuffer frame = ByteBuffer.allocate(8);
	private WrapperKey key;

	public PipeChunnel() throws IOException {
		this.pipe = Pipe.open();
	}

	public MsgChunnel owner() {
		return this;
	}

	public boolean isClosed() {
		return !pipe.source().isOpen();
	}

	public void close() throws IOException {
		pipe.source().close();
		pipe.sink().close();
	}

	public WrapperKey key() {
		return key;
	}

	public boolean isRegistered() {
		return key != null && key.isValid();
	}

	public WrapperKey register(MsgWrapper wrapper, Object att) throws IOException {
		key = ((DefaultMsgWrapper) wrapper).register(this, pipe.source(), SelectionKey.OP_READ, att);
		return key;
	}

	public void onSelection(MsgWrapper wrapper, Channel channel) throws IOException {
		while (((MsgReceiver) wrapper).canAccept()) {
			// A negative count means end of stream, so the peer is reported gone instead of
			// looping on an empty pipe.
			if (pipe.source().read(frame) < 0)
				throw new EOFException("peer gone");
			// Fewer than 8 bytes so far: return and keep the partial frame for the next selection.
			if (frame.hasRemaining())
				return;
			frame.flip();
			((MsgReceiver) wrapper).msgReceived(this, new Msg(frame.getInt(), null, frame.getInt()));
			frame.clear();
		}
	}

	public void write(Msg msg) throws IOException {
		ByteBuffer bytes = ByteBuffer.allocate(8).putInt(msg.type).putInt(msg.operator);
		bytes.flip();
		// A pipe write may take only part of the buffer, so it loops until all 8 bytes are sent.
		while (bytes.hasRemaining())
			pipe.sink().write(bytes);
	}
}
