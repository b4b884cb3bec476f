/*
 * write hands a msg straight to the chunnel of its key. read drains the received queue and selects
 * only when it is empty; during selection each ready chunnel calls back msgReceived while
 * canAccept holds, so the queue's capacity bounds one selection. Each registration is an inner Key
 * tying together the chunnel, its SelectionKey, an attachment and the time of its last msg. The
 * Key is the SelectionKey's attachment, which is how select finds the chunnel again. The
 * selector's open state is the wrapper's, so closing it ends every key.
 */
package com.lornevan.msg.wrapper.spi;

import com.lornevan.msg.Msg;
import com.lornevan.msg.MsgException;
import com.lornevan.msg.wrapper.ClosedWrapperException;
import com.lornevan.msg.wrapper.MsgChunnel;
import com.lornevan.msg.wrapper.MsgReceiver;
import com.lornevan.msg.wrapper.MsgWrapper;
import com.lornevan.msg.wrapper.WMsg;
import com.lornevan.msg.wrapper.WrapperKey;
import com.lornevan.msg.wrapper.WrapperListener;
import com.lornevan.nio.CircularBuffer;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>The default multiplexor, over one {@link Selector}. Chunnels register
 * their selectable channels through {@link #register(MsgChunnel, SelectableChannel, int, Object)};
 * when a read finds no msg waiting, it selects and lets each ready chunnel
 * decode msgs into this wrapper as a {@link MsgReceiver}, while it can accept.</p>
 */
public class DefaultMsgWrapper extends MsgWrapper implements MsgReceiver {
    private final Selector selector;

    /**
     * Msgs received and not yet read, oldest first.
     */
    private final CircularBuffer received = new CircularBuffer();

    private final ArrayList listeners = new ArrayList();

    /**
     * Milliseconds for select; 0 or below means selectNow, so read then never blocks.
     */
    private long timeout = 0;

    public DefaultMsgWrapper() throws IOException {
        this.selector = Selector.open();
    }

    /**
     * Registers the <code>channel</code> of the <code>chunnel</code> with this
     * wrapper in non-blocking mode, for the operations <code>ops</code>.
     *
     * @param att The object to attach to the resulting key; may be <tt>null</tt>
     *
     * @return A key representing the registration of the chunnel
     *
     * @throws ClosedWrapperException If this wrapper has been closed
     * @throws IOException If some other I/O error occurs
     */
    public WrapperKey register(MsgChunnel chunnel, SelectableChannel channel, int ops, Object att) throws IOException {
        this.checkOpen();
        // Selector registration needs a non-blocking channel, else register throws
        // IllegalBlockingModeException.
        channel.configureBlocking(false);
        // The Key exists before registering so it can be the SelectionKey's attachment; its
        // selectionKey is filled in right after.
        Key key = new Key(chunnel, att);
        key.selectionKey = channel.register(this.selector, ops, key);
        return key;
    }

    public boolean isOpen() {
        return this.selector.isOpen();
    }

    /**
     * Closes the selector, so every key turns invalid; a second close does nothing.
     */
    public void close() throws IOException {
        this.selector.close();
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return this.timeout;
    }

    public void addListener(WrapperListener listener) {
        if(null != listener)
            this.listeners.add(listener);
    }

    public WrapperListener[] getListeners() {
        // An empty list gives null, not an empty array, so callers must check for null.
        if(this.listeners.isEmpty())
            return null;
        return (WrapperListener[]) this.listeners.toArray(new WrapperListener[this.listeners.size()]);
    }

    public void removeListener(WrapperListener listener) {
        this.listeners.remove(listener);
    }

    public WMsg read() throws MsgException, IOException {
        WMsg[] msgs = new WMsg[1];
        // null when nothing arrived, as on every non-blocking read with no ready channel.
        return this.read(msgs) == 1 ? msgs[0] : null;
    }

    public int read(WMsg[] msgs) throws MsgException, IOException {
        return this.read(msgs, 0, msgs.length);
    }

    /**
     * Selects only when no received msg is waiting: for the timeout when it is above 0, else
     * without blocking.
     */
    public int read(WMsg[] msgs, int offset, int length) throws MsgException, IOException {
        this.checkOpen();
        checkBounds(msgs, offset, length);
        // Selecting only on an empty queue keeps queued msgs first and avoids blocking while some
        // are already waiting.
        if(this.received.isEmpty())
            this.select();

        int n = 0;
        WMsg msg;
        // n ends between 0 and length; asking for one msg with three queued returns one and leaves
        // two.
        while(n < length && null != (msg = (WMsg) this.received.get()))
            msgs[offset + n++] = msg;
        return n;
    }

    public void write(WMsg msg) throws MsgException, IOException {
        this.checkOpen();
        msg.key.chunnel().write(msg.msg);
    }

    public void write(WMsg[] msgs) throws MsgException, IOException {
        this.write(msgs, 0, msgs.length);
    }

    public void write(WMsg[] msgs, int offset, int length) throws MsgException, IOException {
        this.checkOpen();
        checkBounds(msgs, offset, length);
        // A failure midway leaves the earlier msgs already sent.
        for(int i = offset; i < offset + length; i++)
            this.write(msgs[i]);
    }

    public MsgWrapper wakeup() {
        this.selector.wakeup();
        return this;
    }

    /**
     * Queues the msg for the next read and stamps its key's {@link WrapperKey#last() last()}.
     */
    public void msgReceived(MsgChunnel chunnel, Msg msg) {
        Key key = (Key) chunnel.key();
        // add gives false when there is no room; chunnels avoid that by testing canAccept before
        // each call.
        if(!this.received.add(new WMsg(key, msg)))
            throw new IllegalStateException("no room for the received msg");
        // Stamped after the add, so a refused msg leaves last unchanged.
        key.last = System.currentTimeMillis();
    }

    public boolean canAccept() {
        return !this.received.isFull();
    }

    /**
     * An IOException of a chunnel goes to every listener and is then thrown; the msgs received
     * before it stay queued.
     */
    private void select() throws IOException {
        if(this.timeout > 0)
            this.selector.select(this.timeout);
        else
            this.selector.selectNow();

        Iterator it = this.selector.selectedKeys().iterator();
        while(it.hasNext()) {
            SelectionKey selectionKey = (SelectionKey) it.next();
            // The Selector never clears its selected set, so each key is removed here or it would
            // be reported again.
            it.remove();
            Key key = (Key) selectionKey.attachment();
            try {
                key.chunnel.onSelection(this, selectionKey.channel());
            }
            catch(IOException e) {
                for(int i = 0; i < this.listeners.size(); i++)
                    ((WrapperListener) this.listeners.get(i)).onErrorThrown(key, e);
                // Keys not yet visited stay in the selected set and are serviced by a later
                // select.
                throw e;
            }
        }
    }

    private void checkOpen() {
        if(!this.selector.isOpen())
            throw new ClosedWrapperException("wrapper is closed");
    }

    private static void checkBounds(WMsg[] msgs, int offset, int length) {
        // Written this way to avoid the overflow that offset + length could hit; an array of 2
        // with offset 1 and length 2 gives 1 > 0 and throws.
        if(offset < 0 || length < 0 || offset > msgs.length - length)
            throw new IndexOutOfBoundsException();
    }

    /**
     * isValid and cancel need selectionKey, which register sets just after creating the Key.
     */
    private class Key extends WrapperKey {
        private final MsgChunnel chunnel;
        private SelectionKey selectionKey;
        private Object att;
        /**
         * 0 until the first msg, then System.currentTimeMillis of the latest msgReceived.
         */
        private long last = 0;

        Key(MsgChunnel chunnel, Object att) {
            this.chunnel = chunnel;
            this.att = att;
        }

        public MsgWrapper wrapper() {
            return DefaultMsgWrapper.this;
        }

        public MsgChunnel chunnel() {
            return this.chunnel;
        }

        public boolean isValid() {
            return this.selectionKey.isValid();
        }

        public void cancel() {
            this.selectionKey.cancel();
        }

        public long last() {
            return this.last;
        }

        public Object attach(Object att) {
            // Returns the previous attachment; the SelectionKey's own attachment stays this Key.
            Object previous = this.att;
            this.att = att;
            return previous;
        }

        public Object attachment() {
            return this.att;
        }
    }
}
