/*
 * Parses type:text arguments into Msgs and builds a PipeContainer through the Factory named in the
 * environment. It writes every msg through the chunnel key's wrapper, then runs one
 * readAndDispatch. PipeChunnel carries msgs over an in-process Pipe. write puts each msg on the
 * blocking sink as a DER SEQUENCE. onSelection rebuilds frames from the non-blocking source and
 * passes them to the wrapper as a MsgReceiver, keeping a part-read frame in its buffer between
 * selections.
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.Pipe;
import java.nio.channels.SelectionKey;
import java.util.Properties;

import com.lornevan.asn1.DerInputStream;
import com.lornevan.asn1.DerOutputStream;
import com.lornevan.asn1.DerValue;
import com.lornevan.msg.Msg;
import com.lornevan.msg.container.AbstractMsgContainer;
import com.lornevan.msg.container.MsgContainer;
import com.lornevan.msg.container.MsgContainerFactory;
import com.lornevan.msg.container.dispatcher.AbstractMsgHandler;
import com.lornevan.msg.container.dispatcher.DispatchableContainer;
import com.lornevan.msg.wrapper.MsgChunnel;
import com.lornevan.msg.wrapper.MsgReceiver;
import com.lornevan.msg.wrapper.MsgWrapper;
import com.lornevan.msg.wrapper.WMsg;
import com.lornevan.msg.wrapper.WrapperKey;
import com.lornevan.msg.wrapper.spi.DefaultMsgWrapper;
import com.lornevan.registrar.PatchableRegistrar;
import com.lornevan.registrar.patch.PropertiesMsgPatch;

/**
 * Sends the msgs given as type:text pairs through a container over a pipe; the handlers that
 * handlers.properties names print them, and a type without a handler is dropped.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Msg[] msgs = new Msg[args.length];
        for (int i = 0; i < args.length; i++) {
            // The type is the text before the first colon, read by Integer.decode, so 31 and 0x1f
            // give the same type; everything after that colon, further colons included, is the
            // data in UTF-8.
            int colon = args[i].indexOf(':');
            if (colon < 0)
                msgs = new Msg[0];
            else
                msgs[i] = new Msg(Integer.decode(args[i].substring(0, colon)), args[i].substring(colon + 1).getBytes(UTF_8));
        }
        if (msgs.length == 0) {
            System.out.println("usage: Example type:text [type:text ...]   (a type may be hex, as 0x1f:text)");
            return;
        }

        Properties env = new Properties();
        env.setProperty(MsgContainer.FACTROY_STRING, Factory.class.getName());
        PipeContainer container = (PipeContainer) AbstractMsgContainer.getDefault(env);
        container.initialize(env);
        WrapperKey key = container.chunnel.key();
        // All frames are in the pipe before readAndDispatch, so they are already waiting when the
        // wrapper selects, which with its default timeout of 0 does not block.
        for (Msg msg : msgs)
            key.wrapper().write(new WMsg(key, msg));
        container.readAndDispatch();
        container.dispose();
    }

    public static class Factory implements MsgContainerFactory {
        public MsgContainer getMsgContainer(Properties env) {
            return new PipeContainer();
        }
    }

    static class PipeContainer extends DispatchableContainer {
        PipeChunnel chunnel;

        protected void internalInitWrapper(MsgWrapper wrapper, Properties env) throws IOException {
            chunnel = new PipeChunnel();
            chunnel.register(wrapper);
        }

        protected void mapRegistrars(Properties env) {
            // The arrays pair the parameter type MsgContainer with this container, matching
            // Printer's constructor; handlers.properties decides which class handles which type.
            map(chunnel, new PatchableRegistrar(new PropertiesMsgPatch("handlers.properties",
                    new Class[] { MsgContainer.class }, new Object[] { this })));
        }

        protected void internalDispose() throws IOException {
            wrapper.close();
            chunnel.close();
        }
    }

    public static class Printer extends AbstractMsgHandler {
        public Printer(MsgContainer container) {
            super(container);
        }

        protected boolean handleMsg(WMsg msg) {
            System.out.println("msg 0x" + Integer.toHexString(msg.msg.type) + ": " + new String(msg.msg.data, UTF_8));
            return true;
        }
    }

    /**
     * Frames each msg as a DER SEQUENCE of its type, operator and data, and reads a frame only
     * while the wrapper can accept its msg.
     */
    static class PipeChunnel extends MsgChunnel {
        private final Pipe pipe = Pipe.open();
        /**
         * One whole frame must fit: limit(size) beyond 1 << 17 = 131072 bytes throws
         * IllegalArgumentException.
         */
        private final ByteBuffer frame = ByteBuffer.allocate(1 << 17);
        private WrapperKey key;

        /**
         * A limit of 2 makes the first read stop after the tag and first length byte, just enough
         * to size the header.
         */
        PipeChunnel() throws IOException { frame.limit(2); }

        public MsgChunnel owner() { return this; }
        public boolean isClosed() { return !pipe.source().isOpen(); }
        public WrapperKey key() { return key; }
        public boolean isRegistered() { return key != null && key.isValid(); }

        public void close() throws IOException { pipe.source().close(); pipe.sink().close(); }

        public WrapperKey register(MsgWrapper wrapper, Object att) throws IOException {
            key = ((DefaultMsgWrapper) wrapper).register(this, pipe.source(), SelectionKey.OP_READ, att);
            return key;
        }

        public void onSelection(MsgWrapper wrapper, Channel channel) throws IOException {
            // Stopping when the receive queue is full leaves the rest in the pipe for a later
            // selection, so msgReceived is never refused.
            while (((MsgReceiver) wrapper).canAccept()) {
                if (pipe.source().read(frame) < 0)
                    throw new EOFException("pipe closed");
                // A short read leaves the partial frame in the buffer for the next selection to
                // complete.
                if (frame.hasRemaining())
                    return;
                byte[] bytes = frame.array();
                // bytes[1] is the first length byte: below 0x80 it is the length itself, otherwise
                // its low two bits count the length bytes after it, so 0x30 0x05 gives a header of
                // 2 and 0x30 0x81 a header of 3.
                int header = 2 + ((bytes[1] & 0x80) == 0 ? 0 : bytes[1] & 0x03);
                // Until the header is complete, size is just header, so the limit grows to finish
                // it; then readLength decodes bytes 1 to header - 1, so 0x81 0xC8 gives 3 + 200 =
                // 203.
                int size = frame.position() < header ? header
                        : header + DerInputStream.readLength(new ByteArrayInputStream(bytes, 1, header - 1));
                if (frame.position() < size) {
                    frame.limit(size);
                    continue;
                }
                // getSequence(0) parses the frame from its first byte; fields come back in write
                // order (type, operator, data) and Msg takes them as type, data, operator.
                DerValue[] fields = new DerInputStream(bytes, 0, size).getSequence(0);
                ((MsgReceiver) wrapper).msgReceived(this, new Msg(fields[0].getInteger(), fields[2].getOctetString(), fields[1].getInteger()));
                frame.clear();
                frame.limit(2);
            }
        }

        public void write(Msg msg) throws IOException {
            DerOutputStream fields = new DerOutputStream();
            fields.putInteger(msg.type);
            fields.putInteger(msg.operator);
            fields.putOctetString(msg.data);
            DerOutputStream out = new DerOutputStream();
            out.writeEncoded(DerValue.tag_Sequence, fields);
            ByteBuffer bytes = ByteBuffer.wrap(out.toByteArray());
            // A pipe write may take only part of the buffer, so it repeats until every byte is
            // sent.
            while (bytes.hasRemaining())
                pipe.sink().write(bytes);
        }
    }
}
