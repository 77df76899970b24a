/*
 * Turns the video-list JSON string carried by the request into a VideoListInfo and passes it on
 * with sendSuccessMessage. It checks the error block first. When errorCode is 0 it reads the
 * havemore flag and builds one VideoInfo per entry in the videos array. Each VideoInfo carries at
 * most one GameInfo, taken from its own games array. The send sits in finally, so the caller gets
 * a list on success, after an early return and after a parse exception alike.
 */
package com.pelvovex.android.embedded.gamecenter.command;

import com.pelvovex.android.embedded.gamecenter.entity.ErrorInfo;
import com.pelvovex.android.embedded.gamecenter.entity.GameInfo;
import com.pelvovex.android.embedded.gamecenter.entity.VideoInfo;
import com.pelvovex.android.embedded.gamecenter.entity.VideoListInfo;
import com.pelvovex.android.framework.mvc.command.JPCommand;
import com.pelvovex.android.framework.mvc.common.JPRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @description 解析视频列表json命令。
 *
 */
public class ParserVideoJsonCommand extends JPCommand{

	@Override
	protected void executeCommand() {
		JPRequest request = getRequest();
		String strJson = (String) request.getData();
		
		VideoListInfo list = new VideoListInfo();
		
		ErrorInfo errorInfo = new ErrorInfo();
		ArrayList<VideoInfo> videosArrayList = new ArrayList<VideoInfo>();
		try {
			JSONObject jo=new JSONObject(strJson);
			//errorInfo
			errorInfo.setErrorCode(jo.getInt("errorCode"));
			errorInfo.setErrorMsg(jo.getString("errorMsg"));
			list.setErrorInfo(errorInfo);
			// A nonzero code stops here; finally then sends a list with only the error info set.
			if(errorInfo.getErrorCode()!=0){
				return;
			}
			//value
			JSONObject jvalue=jo.getJSONObject("value");
			//havemore
			boolean haveMore = jvalue.getInt("havemore")==1;
			list.setHaveMore(haveMore);
			JSONArray videosArray = jvalue.getJSONArray("videos");
			
			VideoInfo videoInfo;
			for (int j = 0; j < videosArray.length(); j++) {
				JSONObject g = (JSONObject) videosArray.get(j);
				videoInfo = new VideoInfo();
				videoInfo.setVideoId(g.getString("videoid"));
				videoInfo.setGameId(g.getString("gameid"));
				videoInfo.setTitle(g.getString("title"));
				videoInfo.setContentType(g.getString("contenttype"));
				videoInfo.setIntroduction(g.getString("introduction"));
				videoInfo.setUpdateTime(g.getString("updatetime"));
				videoInfo.setVideoPic(g.getString("videopic"));
				
				JSONArray gameArray = g.getJSONArray("games");
				// Only the first element of games is used, and any further games are ignored. An
				// empty array leaves the video without a GameInfo, so readers of getGameInfo must
				// allow for it being unset.
				if(gameArray.length()>0){
					JSONObject game = (JSONObject) gameArray.get(0);
					GameInfo gameInfo = new GameInfo();
					gameInfo.setGameId(game.getString("gameid"));
					gameInfo.setGameName(game.getString("gamename"));
					gameInfo.setIconUrl(game.getString("iconurl"));
					gameInfo.setDownloadUrl(game.getString("downloadurl"));
					gameInfo.setStar(game.getString("star"));
					gameInfo.setGameType(game.getString("gametype"));
					// downloadtimes is sent as a string, so "1200" becomes 1200L. Text that is not
					// a number throws, ends the whole loop and leaves setVideos uncalled.
					gameInfo.setDownloadTimes(Long.parseLong(game.getString("downloadtimes")));
					gameInfo.setDevelopers(game.getString("developers"));
					gameInfo.setSize(game.getString("size"));
					gameInfo.setPackageName(game.getString("packagename"));
					gameInfo.setVersion(game.getString("version"));
					gameInfo.setIntroduction(game.getString("introduction"));
					gameInfo.setUpdateTime(game.getString("updatetime"));
					videoInfo.setGameInfo(gameInfo);
				}
				
				videosArrayList.add(videoInfo);
			}
			// Videos are attached only once all entries parsed; a failure on any entry means no
			// videos list is set at all.
			list.setVideos(videosArrayList);
			
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			sendSuccessMessage(list);
		}
	}

}
