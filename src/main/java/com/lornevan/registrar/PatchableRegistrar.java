/*
 * Registrar that falls back to a patch when a lookup misses. It registers any handler the patch
 * builds, so later lookups for that id hit the map directly.
 */
package com.lornevan.registrar;

/**
 * 支持补丁对象的消息注册器
 * 
 * 
 */
public class PatchableRegistrar extends AbstractMsgRegistrar {

	private IMsgPatch patch = null;

	/**
	 * 构造器
	 * 
	 * @param patch 消息补丁对象
	 */
	public PatchableRegistrar(IMsgPatch patch) {
		this.patch = patch;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * 重载方法以使用补丁对象
	 */
	public IMsgHandler getMsgHandler(String cmdId) {
		// The base class's int overload calls this method as well, so both id forms go through the
		// patch.
		IMsgHandler handler = super.getMsgHandler(cmdId);
		if (handler != null) {
			return handler;
		}
		if (this.patch != null) {
			handler = this.patch.patchMsgHandler(cmdId);
			// A null result is not stored, so an id with no handler asks the patch again on every
			// lookup.
			if (handler != null) {
				super.register(cmdId, handler);
			}
		}
		return handler;
	}
}
