package com.lornevan.registrar;

/**
 * 消息处理接口，用于外部处理消息的扩展
 * 
 * 
 */
public interface IMsgHandler {
	
	/**
	 * 传递消息给处理程序
	 * 
	 * @param cmdId 消息ID
	 * @param msg 消息对象
	 * 
	 * @return 是否允许继续传播
	 */
	boolean handleMsg(int cmdId, Object msg);
}
