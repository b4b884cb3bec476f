/*
 * Base for patches that build a message handler on demand. A subclass maps a command id to a
 * class, and this class instantiates it through the public constructor matching the stored
 * parameter types, passing the stored argument values. Int ids become their decimal string, so
 * both overloads share one lookup. A failure to find or build the class ends in null, not an
 * exception.
 */
package com.lornevan.registrar;

import java.lang.reflect.Constructor;

/**
 * 抽象消息补丁对象，补丁功能的框架实现。默认使用无参数构造器实现对象的创建动作，可修改<code>arguments</code>及其参数的{@link Class}数组<code>type</code>
 * 重载补丁的创建方法
 * 
 * 
 */
public abstract class AbstractMsgPatch implements IMsgPatch {

	/**
	 * Parameter types and argument values must match in count and order. The default constructor
	 * sets both to empty arrays, which selects the no-argument constructor.
	 */
	private Class[] types = null;

	private Object[] arguments = null;

	/**
	 * 构造器
	 * 
	 */
	public AbstractMsgPatch() {
		this(new Class[] {}, new Object[] {});
	}

	/**
	 * 构造器
	 * 
	 * @param types 对象创建时构造器的参数类型
	 * @param arguments 构造器传递参数值
	 */
	public AbstractMsgPatch(Class[] types, Object[] arguments) {
		super();
		this.types = types;
		this.arguments = arguments;
	}

	/**
	 * 由子类实现，返回补丁消息处理器的{@link Class}对象
	 * 
	 * @param cmdId 消息ID
	 * @return 消息处理器的{@link Class}对象
	 * @throws ClassNotFoundException
	 */
	protected abstract Class getMsgHandlerClass(String cmdId) throws ClassNotFoundException;

	/**
	 * 利用传入的{@link Class}对象，创建实例对象
	 * 
	 * @param claz {@link Class}对象
	 * @return IMsgHandler对象
	 */
	protected IMsgHandler initMsgHandler(Class claz) {
		if (claz == null) {
			return null;
		}
		Object obj = null;
		try {
			// getConstructor finds only public constructors. Any reflection error, or an exception
			// thrown by the constructor, is printed and leaves obj null.
			Constructor constr = claz.getConstructor(this.types);
			obj = constr.newInstance(this.arguments);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// A created object that does not implement IMsgHandler is also reported as null.
		return obj instanceof IMsgHandler ? (IMsgHandler) obj : null;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] getArguments() {
		return this.arguments;
	}

	/**
	 * {@inheritDoc}
	 */
	public Class[] getArgumentTypes() {
		return types;
	}

	/**
	 * {@inheritDoc}
	 */
	public IMsgHandler patchMsgHandler(int cmdId) {
		return this.patchMsgHandler(String.valueOf(cmdId));
	}

	/**
	 * {@inheritDoc}
	 */
	public IMsgHandler patchMsgHandler(String cmdId) {
		Class clazz = null;
		try {
			// A subclass may return null for an unknown id, and initMsgHandler turns that into a
			// null handler.
			clazz = this.getMsgHandlerClass(cmdId);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return this.initMsgHandler(clazz);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setArguments(Object[] args) {
		this.arguments = args;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setArgumentTypes(Class[] types) {
		this.types = types;
	}
}
