/*
 * Patch that maps command ids to handler class names through a Properties object supplied by the
 * caller.
 */
package com.lornevan.registrar.patch;

import com.lornevan.registrar.AbstractMsgPatch;

import java.util.Properties;

/**
 * 根据XML格式的properties创建补丁对象
 * 
 * 
 */
public class XMLPropertiesMsgPatch extends AbstractMsgPatch {
	
	private Properties p = null;
	
	/**
	 * 构造器
	 * 
	 * @param p 配置
	 */
	public XMLPropertiesMsgPatch(Properties p, Class[] types, Object[] arguments) {
		super(types, arguments);
		this.p = p;
	}

	/**
	 * {@inheritDoc}
	 */
	protected Class getMsgHandlerClass(String cmdId) throws ClassNotFoundException {
		// Looks up the id exactly as given. An absent key yields null and no handler. A listed
		// name that cannot be loaded throws ClassNotFoundException, which the base class prints
		// before returning null.
		String cName = this.p.getProperty(cmdId);
		if (cName == null) {
			return null;
		}
		return Class.forName(cName);
	}
}
