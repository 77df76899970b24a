/*
 * Builds a NewestListInfo from the newest-games JSON in the request, in the same order as the
 * other list commands: error info, an early stop on a non-zero errorCode, the has-more flag, then
 * one GameInfo per games entry. The object is sent with sendSuccessMessage from finally whether
 * parsing completed, stopped or threw.
 */
package com.pelvovex.android.embedded.gamecenter.command;

import com.pelvovex.android.embedded.gamecenter.entity.ErrorInfo;
import com.pelvovex.android.embedded.gamecenter.entity.GameInfo;
import com.pelvovex.android.embedded.gamecenter.entity.NewestListInfo;
import com.pelvovex.android.framework.mvc.command.JPCommand;
import com.pelvovex.android.framework.mvc.common.JPRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取最新游戏列表信息
 *
 */
public class ParserNewestJsonCommand extends JPCommand {
	@Override
	protected void executeCommand() {
		JPRequest rquest = this.getRequest();
		String strJson = (String) rquest.getData();

		// 封装要返回的数据
		NewestListInfo list = new NewestListInfo();
		// 错误信息
		ErrorInfo errorInfo = new ErrorInfo();
		// 最新游戏列表
		ArrayList<GameInfo> gameSArrayList = new ArrayList<GameInfo>();

		try {
			JSONObject jo = new JSONObject(strJson);
			errorInfo.setErrorCode(jo.getInt("errorCode"));
			errorInfo.setErrorMsg(jo.getString("errorMsg"));
			list.setErrorInfo(errorInfo);

			if (errorInfo.getErrorCode() != 0) {
				// Returning inside try still passes through finally, so the object holding only
				// the error info is delivered.
				return;
			}

			JSONObject joValue = jo.getJSONObject("value");
			// 判读是否还有更多的游戏
			int havemoregameints = joValue.getInt("havemoregames");
			// 判别处理
			boolean havemoregames = (havemoregameints == 1) ? true : false;
			// havemoregames of 1 gives true; any other integer gives false.
			list.setHaveMoreGames(havemoregames);

			JSONArray gamesArray = joValue.getJSONArray("games");
			// Length is re-read on each pass; entries are added in array order.
			for (int j = 0; j < gamesArray.length(); j++) {
				JSONObject g = (JSONObject) gamesArray.get(j);

				// All thirteen fields are required strings; downloadtimes is also parsed as a
				// long, so a value such as "abc" there throws and the list is never attached.
				GameInfo gameInfo = new GameInfo();

				gameInfo.setGameId(g.getString("gameid"));
				gameInfo.setGameName(g.getString("gamename"));
				gameInfo.setIconUrl(g.getString("iconurl"));
				gameInfo.setDownloadUrl(g.getString("downloadurl"));
				gameInfo.setStar(g.getString("star"));
				gameInfo.setGameType(g.getString("gametype"));
				gameInfo.setDownloadTimes(Long.parseLong(g
						.getString("downloadtimes")));
				gameInfo.setDevelopers(g.getString("developers"));
				gameInfo.setSize(g.getString("size"));
				gameInfo.setPackageName(g.getString("packagename"));
				gameInfo.setVersion(g.getString("version"));
				gameInfo.setIntroduction(g.getString("introduction"));
				gameInfo.setUpdateTime(g.getString("updatetime"));

				gameSArrayList.add(gameInfo);
			}

			list.setGames(gameSArrayList);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			sendSuccessMessage(list);
		}
	}

}
