/*
 * Turns the home-page recommendation JSON string carried by the request into a
 * RecommendationListInfo and passes it on with sendSuccessMessage. The error block is read first.
 * Only when errorCode is 0 does it go on to read the havemoregames flag, the focus banners and the
 * game entries from the value object. Because the send sits in finally, a result goes out on every
 * path, holding whatever fields were set before parsing stopped.
 */
package com.pelvovex.android.embedded.gamecenter.command;

import com.pelvovex.android.embedded.gamecenter.entity.ErrorInfo;
import com.pelvovex.android.embedded.gamecenter.entity.FocusInfo;
import com.pelvovex.android.embedded.gamecenter.entity.GameInfo;
import com.pelvovex.android.embedded.gamecenter.entity.RecommendationListInfo;
import com.pelvovex.android.framework.mvc.command.JPCommand;
import com.pelvovex.android.framework.mvc.common.JPRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 解析首页推荐列表json命令。
 * 
 */
public class ParserRecommendationJsonCommand extends JPCommand{

	@Override
	protected void executeCommand() {
        JPRequest request = getRequest();
		String strJson = (String) request.getData();
		
		RecommendationListInfo list = new RecommendationListInfo();
		
		ErrorInfo errorInfo = new ErrorInfo();
		ArrayList<FocusInfo> focusArrayList = new ArrayList<FocusInfo>();
		ArrayList<GameInfo> gameSArrayList = new ArrayList<GameInfo>();
		try {
			JSONObject jo=new JSONObject(strJson);
			//errorInfo
			errorInfo.setErrorCode(jo.getInt("errorCode"));
			errorInfo.setErrorMsg(jo.getString("errorMsg"));
			// The error info is attached before the code is checked, so even an early return
			// delivers it.
			list.setErrorInfo(errorInfo);
			// A nonzero code ends parsing here, and finally still sends the list with no focus or
			// games list assigned.
			if(errorInfo.getErrorCode()!=0){
				return;
			}
			//value
			JSONObject jvalue=jo.getJSONObject("value");
			//havemoregames
			boolean haveMoreGames = jvalue.getInt("havemoregames")==1;
			list.setHaveMoreGames(haveMoreGames);
			JSONArray focusArray = jvalue.getJSONArray("focus");
			
			JSONArray gamesArray = jvalue.getJSONArray("games");
			
			int count = focusArray.length();
			FocusInfo focusInfo;
			for (int i = 0; i < count; i++) {
				JSONObject o = (JSONObject) focusArray.get(i);
				focusInfo = new FocusInfo();
				focusInfo.setType(o.getString("type"));
				focusInfo.setId(o.getString("id"));
				focusInfo.setPicurl(o.getString("picurl"));
				focusInfo.setWeburl(o.getString("weburl"));
				// sort arrives as a string, so "3" becomes 3. A non-numeric value throws
				// NumberFormatException, which skips setFocus and setGames and falls to the catch.
				focusInfo.setSort(Integer.parseInt(o.getString("sort")));
				focusArrayList.add(focusInfo);
				
			}
			// The focus list is attached only after every banner parsed, so a failure inside the
			// loop leaves the list without any focus entries.
			list.setFocus(focusArrayList);
			GameInfo gameInfo;
			for (int j = 0; j < gamesArray.length(); j++) {
				JSONObject g = (JSONObject) gamesArray.get(j);
				gameInfo = new GameInfo();
				gameInfo.setGameId(g.getString("gameid"));
				gameInfo.setGameName(g.getString("gamename"));
				gameInfo.setIconUrl(g.getString("iconurl"));
				gameInfo.setDownloadUrl(g.getString("downloadurl"));
				gameInfo.setStar(g.getString("star"));
				gameInfo.setGameType(g.getString("gametype"));
				gameInfo.setDownloadTimes(Long.parseLong(g.getString("downloadtimes")));
				gameInfo.setDevelopers(g.getString("developers"));
				gameInfo.setSize(g.getString("size"));
				gameInfo.setPackageName(g.getString("packagename"));
				gameInfo.setVersion(g.getString("version"));
				gameInfo.setIntroduction(g.getString("introduction"));
				gameInfo.setUpdateTime(g.getString("updatetime"));
				gameSArrayList.add(gameInfo);
			}
			list.setGames(gameSArrayList);
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			sendSuccessMessage(list);
		}
		
	}
	
	
}
