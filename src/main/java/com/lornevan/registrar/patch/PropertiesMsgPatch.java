package com.lornevan.registrar.patch;

import com.lornevan.registrar.AbstractMsgPatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 
 * 根据properties文件创建补丁对象
 * 
 */
public class PropertiesMsgPatch extends AbstractMsgPatch {

	private long timestamp = 0;

	private String path = null;

	private Properties properties = null;

	private boolean reread = false;

	private InputStream in = null;

	/**
	 * 构造器
	 * 
	 * @param path
	 *            文件路径，可为ClassLoader中的Classpath路径
	 */
	public PropertiesMsgPatch(String path) {
		this.path = path;
	}

	/**
	 * 构造器
	 * 
	 * @param in
	 *            配置输入流
	 * @param types
	 *            构造器参数类型
	 * @param arguments
	 *            构造器参数
	 */
	public PropertiesMsgPatch(InputStream in, Class[] types, Object[] arguments) {
		super(types, arguments);
		this.in = in;
	}

	/**
	 * 构造器
	 * 
	 * @param path
	 *            文件路径，可为ClassLoader中的Classpath路径
	 * @param types
	 *            构造器参数类型
	 * @param arguments
	 *            构造器参数
	 */
	public PropertiesMsgPatch(String path, Class[] types, Object[] arguments) {
		super(types, arguments);
		this.path = path;
	}

	/**
	 * {@inheritDoc}
	 */
	protected Class getMsgHandlerClass(String cmdId) throws ClassNotFoundException {
		String cName = this.getProperty(cmdId);
		if (cName == null) {
			return null;
		}
		return Class.forName(cName);
	}

	private Properties loadProperties(boolean toRead) {
		// The first call always loads, whatever the reread flag says.
		if (this.properties == null) {
			this.properties = new Properties();
			toRead = true;
		}
		if (toRead == false) {
			return this.properties;
		}
		// Load failures are swallowed, and the properties keep whatever they held before.
		// Reloading adds to the same Properties, so keys are never removed.
		try {
			if (this.in == null) {
				this.in = this.loadFile(path);
			}
			if (this.in != null) {
				this.properties.load(this.in);
			}
		} catch (Throwable e) {
		} finally {
			if (this.in != null) {
				try {
					this.in.close();
				} catch (IOException e) {
				}
				this.in = null;
			}
		}
		return this.properties;
	}

	private InputStream loadFile(String path) throws IOException {
		File file = new File(path);
		// A file on disk is opened only when it is new or its modification time changed since the
		// last load. Otherwise the same path is tried as a classpath resource, which may give
		// null.
		if (file.exists() && file.isFile() && (this.timestamp == 0 || file.lastModified() != this.timestamp)) {
			this.timestamp = file.lastModified();
			return new FileInputStream(file);
		} else {
			ClassLoader loader = this.getClass().getClassLoader();
			return loader.getResourceAsStream(path);
		}
	}

	private String getProperty(String key) {
		if (key == null) {
			return null;
		}
		Properties p = this.loadProperties(this.reread);
		String className = p.getProperty(key);
		if (className == null) {
			// If there is no exact match, the key is read as decimal and tried in hex, so "255"
			// looks up "0xff" and -1 looks up "0xffffffff". A non-numeric key has no handler.
			try {
				int cmdId = Integer.parseInt(key);
				className = p.getProperty("0x" + Integer.toHexString(cmdId));
			} catch (NumberFormatException e) {
			}
		}
		return className;
	}

	/**
	 * 配置文件重载
	 * 
	 * @return 是否每次重载配置文件
	 */
	public boolean isReread() {
		return reread;
	}

	/**
	 * 设置重载
	 * 
	 * @param reread
	 *            是否每次重载配置文件
	 */
	public void setReread(boolean reread) {
		this.reread = reread;
	}
}
