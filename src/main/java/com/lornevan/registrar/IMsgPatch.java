package com.lornevan.registrar;

/**
 * 消息处理的补丁类接口，当获取不到指定消息ID的消息处理类是使用此类生成处理类并注册到消息注册器
 * 
 * 
 */
public interface IMsgPatch {
	/**
	 * 获取消息处理器对象，当对应消息ID的处理器不存在时使用此方法创建处理器对象
	 * 
	 * @param cmdId 消息ID
	 * @return 消息处理器对象，返回<code>Null</code>标识忽略此消息
	 */
	IMsgHandler patchMsgHandler(int cmdId);
	
	/**
	 * 获取消息处理器对象，当对应消息ID的处理器不存在时使用此方法创建处理器对象
	 * 
	 * @param cmdId 消息ID
	 * @return 消息处理器对象，返回<code>Null</code>标识忽略此消息
	 */
	IMsgHandler patchMsgHandler(String cmdId);

	/**
	 * 获取构造器参数值
	 * 
	 * @return 构造器参数值
	 */
	Object[] getArguments();

	/**
	 * 设置构造器参数值
	 * 
	 * @param arguments
	 *            构造器参数值
	 */
	void setArguments(Object[] arguments);

	/**
	 * 获取构造器参数类型
	 * 
	 * @return 构造器参数类型
	 */
	Class[] getArgumentTypes();

	/**
	 * 设置构造器参数类型
	 * 
	 * @param types
	 *            构造器参数类型
	 */
	void setArgumentTypes(Class[] types);
}
