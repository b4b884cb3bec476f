/*
 * Turns byte arrays and ByteBuffers queued by a producer into an InputStream. put queues chunks in
 * a CircularBuffer and finish marks that no more will come. read(byte[],int,int) drains the
 * current chunk before it takes the next one. A read with nothing queued returns 0 until finish is
 * called, and -1 after that.
 */
package com.lornevan.nio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 限容缓存流
 * 
 *
 */
public class CircularBufferInputStream extends InputStream {
	private CircularBuffer cache = null;
	private ByteBuffer buffer = null;
	private boolean finished = false;
	
	/**
	 * 构造器
	 */
	public CircularBufferInputStream() {
		this.cache = new CircularBuffer();
	}
	
	/**
	 * 构造器
	 * 
	 * @param size 缓冲大小
	 */
	public CircularBufferInputStream(int size){
		this.cache = new CircularBuffer(size);
	}
	
	/**
	 * Returns the chunk still being read if it has bytes left, otherwise takes the next queued
	 * chunk. A null result means the queue is empty.
	 */
	private ByteBuffer get() {
		if(this.buffer != null && this.buffer.position() != this.buffer.limit()){
			return this.buffer;
		}
		Object data = this.cache.get();
		if(data == null){
			return null;
		}
		// Arrays are wrapped so that both kinds of chunk are read through a ByteBuffer position. A
		// queued ByteBuffer is read in place and its own position advances.
		buffer = (data instanceof ByteBuffer)? (ByteBuffer)data : ByteBuffer.wrap((byte[])data);
		return buffer;
	}
	
	/**
	 * 添加数据到缓存
	 * 
	 * @param data 数据
	 * @return 是否成功
	 */
	public boolean put(byte[] data){
		if(this.finished){
			throw new IllegalStateException("finished circular buffer");
		}
		return this.cache.add(data);
	}
	
	/**
	 * 添加数据到缓存
	 * 
	 * @param data 数据
	 * @return 是否成功
	 */
	public boolean put(ByteBuffer data){
		if(this.finished){
			throw new IllegalStateException("finished circular buffer");
		}
		// An empty ByteBuffer is refused instead of queued, and the call returns false just as it
		// does when the buffer is full.
		if(data.position() == data.limit()){
			return false;
		}
		return this.cache.add(data);
	}
	
	/**
	 * 标记流结束
	 */
	public void finish(){
		this.finished = true;
	}
	
	/**
	 * 是否已经结束
	 * 
	 * @return 是否结束
	 */
	public boolean isFinished(){
		return this.finished;
	}
	
	public int read() throws IOException {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int read(byte b[], int off, int len) throws IOException {
		if (b == null) {
		    throw new NullPointerException();
		} else if (off < 0 || off > b.length || len < 0 ||
		           (off + len) > b.length || (off + len) < 0) {
		    throw new IndexOutOfBoundsException();
		} else if (len == 0) {
		    return 0;
		}
		
		ByteBuffer buf = null;
		if((buf = this.get()) == null){
			// Returns -1 only after finish; otherwise 0 tells the caller that no data is ready
			// yet.
			return this.finished? -1 : 0;
		} else {
			int remaining = buf.remaining();
			// Copies from at most one chunk per call. With 5 bytes left and len 8, 5 bytes are
			// returned, and the next call moves on to the next chunk.
			remaining = remaining < len ? remaining : len;
			buf.get(b, off, remaining);
			return remaining;
		}
	}
}
