/*
 * Wraps the ring buffer with an atomic count of items added but not yet taken. The count, not the
 * ring's own emptiness check, decides whether get keeps trying.
 */
package com.lornevan.nio;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 限容缓存操作类
 * 
 * 
 */
public class CircularBuffer extends SimpleCircularBuffer {
	private AtomicInteger _count = new AtomicInteger(0);

	/**
	 * 构造器
	 */
	public CircularBuffer() {
		super();
	}

	/**
	 * 构造器
	 * 
	 * @param bufferSize
	 *            缓存大小
	 */
	public CircularBuffer(int bufferSize) {
		super(bufferSize);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object get() {
		// Loops only while the count is positive, so an empty count returns null at once. If the
		// ring returns null while the count is positive, the thread yields and tries again.
		while (this._count.get() > 0) {
			Object obj = super.get();
			if (obj != null) {
				this._count.decrementAndGet();
				return obj;
			}
			Thread.yield();
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean add(Object element) {
		boolean result = super.add(element);
		if (result) {
			this._count.incrementAndGet();
		}
		return result;
	}
}
