/*
 * Parses the hottest-games JSON from the request into a HottestListInfo: error info first, then
 * the has-more flag, then one GameInfo per entry of games. A non-zero errorCode ends parsing after
 * the error info is set. The finally block sends the object through sendSuccessMessage in every
 * case that reaches the try, including after a caught exception.
 */
package com.pelvovex.android.embedded.gamecenter.command;

import com.pelvovex.android.embedded.gamecenter.entity.ErrorInfo;
import com.pelvovex.android.embedded.gamecenter.entity.GameInfo;
import com.pelvovex.android.embedded.gamecenter.entity.HottestListInfo;
import com.pelvovex.android.framework.mvc.command.JPCommand;
import com.pelvovex.android.framework.mvc.common.JPRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取最热游戏列表信息
 * 
 */
public class ParserHottestJsonCommand extends JPCommand {
	@Override
	protected void executeCommand() {
		JPRequest rquest = this.getRequest();
		String strJson = (String) rquest.getData();

		// 封装要返回的数据
		HottestListInfo list = new HottestListInfo();
		// 错误信息
		ErrorInfo errorInfo = new ErrorInfo();
		// 最热游戏列表
		ArrayList<GameInfo> gameSArrayList = new ArrayList<GameInfo>();

		try {
			JSONObject jo = new JSONObject(strJson);
			errorInfo.setErrorCode(jo.getInt("errorCode"));
			errorInfo.setErrorMsg(jo.getString("errorMsg"));
			// Set before the code check so an error response still carries its code and message.
			list.setErrorInfo(errorInfo);

			if (errorInfo.getErrorCode() != 0) {
				return;
			}

			JSONObject joValue = jo.getJSONObject("value");
			// 判读是否还有更多的游戏
			int havemoregameints = joValue.getInt("havemoregames");
			// 判别处理
			boolean havemoregames = (havemoregameints == 1) ? true : false;
			// The flag is true only when havemoregames is 1; for example 0 or 2 gives false.
			list.setHaveMoreGames(havemoregames);

			JSONArray gamesArray = joValue.getJSONArray("games");

			for (int j = 0; j < gamesArray.length(); j++) {
				JSONObject g = (JSONObject) gamesArray.get(j);

				// downloadtimes is sent as a string and parsed with Long.parseLong, e.g. "1200"
				// becomes 1200L; a non-numeric value throws, the catch prints it and games stays
				// unset.
				GameInfo gameInfo = new GameInfo();
				// 游戏ID
				gameInfo.setGameId(g.getString("gameid"));
				// 游戏名称
				gameInfo.setGameName(g.getString("gamename"));
				// 游戏图标
				gameInfo.setIconUrl(g.getString("iconurl"));
				// 游戏下载地址
				gameInfo.setDownloadUrl(g.getString("downloadurl"));
				// 游戏星级
				gameInfo.setStar(g.getString("star"));
				// 游戏类型
				gameInfo.setGameType(g.getString("gametype"));
				// 下载次数
				gameInfo.setDownloadTimes(Long.parseLong(g
						.getString("downloadtimes")));
				// 开发者
				gameInfo.setDevelopers(g.getString("developers"));
				// 大小
				gameInfo.setSize(g.getString("size"));
				// 包名
				gameInfo.setPackageName(g.getString("packagename"));
				// 版本号
				gameInfo.setVersion(g.getString("version"));
				// 游戏介绍
				gameInfo.setIntroduction(g.getString("introduction"));
				// 更新时间
				gameInfo.setUpdateTime(g.getString("updatetime"));

				// 将游戏信息添加到游戏信息列表中
				gameSArrayList.add(gameInfo);
			}

			// 设置最热游戏列表
			list.setGames(gameSArrayList);

		} catch (Exception e) {
			// Errors are printed, not rethrown, so the caller receives a partly filled result
			// instead.
			e.printStackTrace();

		} finally {
			sendSuccessMessage(list);
		}
	}

}
