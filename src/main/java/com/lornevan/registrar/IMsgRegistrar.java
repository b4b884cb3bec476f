package com.lornevan.registrar;

/**
 * 业务接口，定义对消息处理器的维护方法
 * 
 * 
 */
public interface IMsgRegistrar {
	/**
	 * 根据消息ID获取消息所对应的消息处理对象
	 * 
	 * @param cmdId 消息ID
	 * @return 消息处理器对象，返回<code>Null</code>标识忽略此消息
	 */
	IMsgHandler getMsgHandler(int cmdId);

	/**
	 * 根据消息ID获取消息所对应的消息处理对象
	 * 
	 * @param cmdId 消息ID
	 * @return 消息处理器对象，返回<code>Null</code>标识忽略此消息
	 */
	IMsgHandler getMsgHandler(String cmdId);
	
	/**
	 * 获取所有的消息处理对象
	 * 
	 * @return 消息处理器对象
	 */
	IMsgHandler[] getMsgHandlers();

	/**
	 * 注册消息处理对象
	 * 
	 * @param cmdId 消息ID
	 * @param msgHandler 消息处理对象
	 * 
	 */
	void register(int cmdId, IMsgHandler msgHandler);
	
	/**
	 * 注册消息处理对象
	 * 
	 * @param cmdId 消息ID
	 * @param msgHandler 消息处理对象
	 * 
	 */
	void register(String cmdId, IMsgHandler msgHandler);

	/**
	 * 解注册对象
	 * 
	 * @param cmdId 消息ID
	 */
	void deregister(int cmdId);
	
	/**
	 * 解注册对象
	 * 
	 * @param cmdId 消息ID
	 */
	void deregister(String cmdId);

	/**
	 * 清空所有消息处理对象
	 */
	void clearMsgHandlers();

	/**
	 * 获取现有消息处理对象个数
	 * 
	 * @return 现有消息处理对象个数
	 */
	int size();

	/**
	 * 是否含有指定消息ID的消息处理对象
	 * 
	 * @param cmdId 消息ID
	 * @return 是否含有指定的消息处理对象
	 */
	boolean contains(int cmdId);

	/**
	 * 是否含有指定消息ID的消息处理对象
	 * 
	 * @param cmdId 消息ID
	 * @return 是否含有指定的消息处理对象
	 */
	boolean contains(String cmdId);
}
