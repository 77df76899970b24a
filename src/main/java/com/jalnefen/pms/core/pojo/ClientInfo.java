/*
 * Holds the newest client release as ClientController.last decodes it from the client_last reply:
 * its version code and name, APK address, description, force-update flag and start image path.
 */
package com.jalnefen.pms.core.pojo;

import java.io.Serializable;

/**
 * 客户端版本 实体类. Serializable: it travels in an Intent extra.
 */
public class ClientInfo implements Serializable {
	/**
	 * Fixing the id keeps serialized copies readable across builds. Without it the runtime
	 * computes the id from the class members, and that id changes when a field is added.
	 */
	private static final long serialVersionUID = 1L;

	private int version; // versionCode of the newest client
	private String clientVersion; // versionName of the newest client
	private String filePath; // APK address
	private String description;
	private boolean forceUpdate;
	private String startPicPath; // 启动图片
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getClientVersion() {
		return clientVersion;
	}
	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public boolean getForceUpdate() {
		return forceUpdate;
	}
	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}
	public String getStartPicPath() {
		return startPicPath;
	}
	public void setStartPicPath(String startPicPath) {
		this.startPicPath = startPicPath;
	}
}
