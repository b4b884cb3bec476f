/*
 * Keeps message handlers in a map keyed by the command id string. Every int overload converts the
 * id with String.valueOf, so 7 and "7" reach the same entry.
 */
package com.lornevan.registrar;

import java.util.HashMap;

/**
 * 抽象消息处理注册类，实现消息处理的保存
 * 
 * 
 */
public abstract class AbstractMsgRegistrar implements IMsgRegistrar {
	/**
	 * Holds one handler per id, so registering an id again replaces the earlier handler.
	 */
	private HashMap handlers = new HashMap();

	/**
	 * {@inheritDoc}
	 */
	public IMsgHandler getMsgHandler(int cmdId) {
		return getMsgHandler(String.valueOf(cmdId));
	}
	
	/**
	 * {@inheritDoc}
	 */
	public IMsgHandler getMsgHandler(String cmdId) {
		return (IMsgHandler) this.handlers.get(cmdId);
	}

	/**
	 * {@inheritDoc}
	 */
	public IMsgHandler[] getMsgHandlers() {
		// The array is sized from the current map count and filled in the map's iteration order,
		// which is not the order of registration.
		return (IMsgHandler[]) this.handlers.values().toArray(new IMsgHandler[size()]);
	}

	/**
	 * {@inheritDoc}
	 */
	public void register(int cmdId, IMsgHandler msgHandler) {
		register(String.valueOf(cmdId), msgHandler);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void register(String cmdId, IMsgHandler msgHandler) {
		// A null id or handler is ignored silently. The map therefore never holds null values, and
		// a null from get means the id is not registered.
		if ((cmdId != null) && (msgHandler != null))
			this.handlers.put(cmdId, msgHandler);
	}

	/**
	 * {@inheritDoc}
	 */
	public void deregister(int cmdId) {
		deregister(String.valueOf(cmdId));
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void deregister(String cmdId) {
		// Removing an id that is not present changes nothing.
		this.handlers.remove(cmdId);
	}

	/**
	 * {@inheritDoc}
	 */
	public void clearMsgHandlers() {
		this.handlers.clear();
	}

	/**
	 * {@inheritDoc}
	 */
	public int size() {
		return this.handlers.size();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean contains(int cmdId) {
		return contains(String.valueOf(cmdId));
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean contains(String cmdId) {
		return this.handlers.containsKey(cmdId);
	}
}
