/*
 * Keeps a page of GameInfo entries, an ErrorInfo and a flag for further pages, with the list and
 * error object starting as empty instances rather than null.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

import java.util.ArrayList;

public class NewestListInfo extends JPBaseEntity {
	private static final long serialVersionUID = 4244930634507440947L;
	private ArrayList<GameInfo> games = new ArrayList<GameInfo>();
	private ErrorInfo errorInfo = new ErrorInfo();
	private boolean haveMoreGames;

	/**
	 * Hands back the live list, not a copy, so callers can fill it directly.
	 */
	public ArrayList<GameInfo> getGames() {
		return games;
	}

	public void setGames(ArrayList<GameInfo> games) {
		this.games = games;
	}

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(ErrorInfo errorInfo) {
		this.errorInfo = errorInfo;
	}

	public boolean isHaveMoreGames() {
		return haveMoreGames;
	}

	public void setHaveMoreGames(boolean haveMoreGames) {
		this.haveMoreGames = haveMoreGames;
	}
}
