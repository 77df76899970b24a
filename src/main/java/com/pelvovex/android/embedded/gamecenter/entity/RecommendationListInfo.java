/*
 * Combines two lists, FocusInfo entries and GameInfo entries, with an ErrorInfo and one more-games
 * flag; every object field starts as an empty instance and each setter swaps the reference.
 */
package com.pelvovex.android.embedded.gamecenter.entity;

import com.pelvovex.android.framework.common.JPBaseEntity;

import java.util.ArrayList;

public class RecommendationListInfo extends JPBaseEntity {
	private static final long serialVersionUID = 8496062605896997896L;
	private ArrayList<FocusInfo> focus = new ArrayList<FocusInfo>();
	private ArrayList<GameInfo> games = new ArrayList<GameInfo>();
	private ErrorInfo errorInfo = new ErrorInfo();
	/**
	 * Kept apart from both lists and starts false until set.
	 */
	private boolean haveMoreGames;

	public ArrayList<FocusInfo> getFocus() {
		return focus;
	}

	public void setFocus(ArrayList<FocusInfo> focus) {
		this.focus = focus;
	}

	/**
	 * Returns the live list, so changes made by callers show in this entity.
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
