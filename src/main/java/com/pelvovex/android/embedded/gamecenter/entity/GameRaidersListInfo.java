/*
 * Holds one page of DataInfo results with an ErrorInfo and a flag for whether more results remain;
 * the list and error object start as empty instances rather than null.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

import java.util.ArrayList;

public class GameRaidersListInfo extends JPBaseEntity {
	private static final long serialVersionUID = 3641575959497646602L;
	private ArrayList<DataInfo> datasList = new ArrayList<DataInfo>();
	private ErrorInfo errorInfo = new ErrorInfo();
	private boolean haveMoreDatas;

	/**
	 * Returns the stored list itself, so adding to it changes this entity's contents.
	 */
	public ArrayList<DataInfo> getDatasList() {
		return datasList;
	}

	public void setDatasList(ArrayList<DataInfo> datasList) {
		this.datasList = datasList;
	}

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}

	public boolean isHaveMoreDatas() {
		return haveMoreDatas;
	}

	public void setHaveMoreDatas(boolean haveMoreDatas) {
		this.haveMoreDatas = haveMoreDatas;
	}
}
