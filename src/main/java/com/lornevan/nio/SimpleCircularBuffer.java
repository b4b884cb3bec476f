/*
 * Fixed-capacity FIFO ring of objects, kept in an array one slot larger than the capacity, with a
 * write index and a read index. Equal indexes mean empty. A write index one step behind the read
 * index means full, so the spare slot is never filled.
 */
package com.lornevan.nio;

/**
 * 限容循环缓存操作类
 * 
 *
 */
public class SimpleCircularBuffer {
	private static final int MINIMUM_BUFFER_SIZE = 8;
	private static final int DEFAULT_BUFFER_SIZE = 32;
	private Object[] _buffer = null;
	private int _bufferSize = DEFAULT_BUFFER_SIZE;
	private int _write = 0;
	private int _read = 0;
	
	/**
	 * 构造器
	 */
	public SimpleCircularBuffer(){
		this(DEFAULT_BUFFER_SIZE);
	}
	
	/**
	 * 构造器 
	 * 
	 * @param bufferSize 缓存大小
	 */
	public SimpleCircularBuffer(int bufferSize){
		// A size below 1 falls back to 32, and a size from 1 to 7 is raised to 8.
		if(bufferSize <= 0) {
			_bufferSize = DEFAULT_BUFFER_SIZE;
		} else if(bufferSize < MINIMUM_BUFFER_SIZE){
			_bufferSize = MINIMUM_BUFFER_SIZE;
		} else {
			_bufferSize = bufferSize;
		}
		// The array gets one extra slot, so a requested size of 8 gives 9 slots holding at most 8
		// items. From here on _bufferSize stores the slot count, and getBufferSize subtracts the
		// spare slot again.
		_buffer = new Object[++_bufferSize];
	}
	
	/**
	 * 获取缓存大小
	 * 
	 * @return 缓存大小
	 */
	public int getBufferSize(){
		return _bufferSize - 1;
	}
	
	/**
	 * 缓存是否满
	 * 
	 * @return 是否满
	 */
	public boolean isFull(){
		int next = (_write + 1) % _bufferSize;
		if(next == _read){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 缓存是否为空
	 * 
	 * @return 是否为空
	 */
	public boolean isEmpty(){
		if(_read == _write){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 获取缓存中数据
	 * 
	 * @return 缓存中数据
	 */
	public Object get(){
		Object obj = null;
		int c_read = _read;
		// Returns null when empty. Otherwise it returns the oldest item and moves the read index
		// forward, wrapping from the last slot back to 0.
		if(c_read != _write) {
			obj = _buffer[c_read];
			_read = (c_read + 1) % _bufferSize;
		}
		return obj;
	}
	
	/**
	 * 查看缓存中下一个将读取数据
	 * 
	 * @return 缓存中数据
	 */
	public Object peek() {
		return isEmpty() ? null : _buffer[_read];
	}
	
	/**
	 * 将数据添加到缓存
	 * 
	 * @param element	待添加数据
	 * @return 添加是否成功
	 */
	public boolean add(Object element){
		if(element == null){
			return false;
		}
		// Full when advancing write would land on read: with 9 slots, write at 8 and read at 0
		// give next 0, so the add is refused.
		int next = (_write + 1) % _bufferSize;
		if(next != _read){
			_buffer[_write] = element;
			_write = next;
			return true;
		} else {
			return false;
		}
	}
}
