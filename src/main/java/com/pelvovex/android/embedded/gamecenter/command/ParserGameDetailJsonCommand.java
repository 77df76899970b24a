/*
 * Turns the game-detail JSON text carried by the request into one GameDetailInfo holding the error
 * info, the detail fields, screenshots, a map of video, news, test and guide lists, recommended
 * games and gift packages. The error info is attached first, and a non-zero errorCode stops
 * parsing there. Each list is built in its own loop and attached only after that loop ends, so a
 * missing key or bad value aborts everything after it while earlier parts stay filled. Whatever
 * was filled is delivered through sendSuccessMessage in the finally block, even after an error.
 */
package com.pelvovex.android.embedded.gamecenter.command;

import com.pelvovex.android.embedded.gamecenter.entity.DataInfo;
import com.pelvovex.android.embedded.gamecenter.entity.ErrorInfo;
import com.pelvovex.android.embedded.gamecenter.entity.GameDetailInfo;
import com.pelvovex.android.embedded.gamecenter.entity.PackageInfo;
import com.pelvovex.android.embedded.gamecenter.entity.RecommendationInfo;
import com.pelvovex.android.embedded.gamecenter.entity.ScreenShotInfo;
import com.pelvovex.android.embedded.gamecenter.entity.VideoInfo;
import com.pelvovex.android.framework.common.JPBaseEntity;
import com.pelvovex.android.framework.mvc.command.JPCommand;
import com.pelvovex.android.framework.mvc.common.JPRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取游戏详情信息
 * 
 */
public class ParserGameDetailJsonCommand extends JPCommand {
	@Override
	protected void executeCommand() {
		JPRequest rquest = this.getRequest();

		// The payload must be a String; the cast runs before the try, so any other type throws out
		// of this method without a message being sent.
		String strJson = (String) rquest.getData();

		// 错误信息
		ErrorInfo errorInfo = new ErrorInfo();
		// 封装要返回的数据
		GameDetailInfo gameDetailInfo = new GameDetailInfo();
		ArrayList<ScreenShotInfo> picsArrayList = new ArrayList<ScreenShotInfo>();
		ArrayList<RecommendationInfo> recommendationsArrayList = new ArrayList<RecommendationInfo>();
		// Keys of this map are fixed below to videosList, newsList, testsList and guidesList.
		HashMap<String, ArrayList<JPBaseEntity>> datasMap = new HashMap<String, ArrayList<JPBaseEntity>>();
		ArrayList<PackageInfo> packagesArrrayList = new ArrayList<PackageInfo>();

		try {

			JSONObject jo = new JSONObject(strJson);
			errorInfo.setErrorCode(jo.getInt("errorCode"));
			errorInfo.setErrorMsg(jo.getString("errorMsg"));
			// Attached before the errorCode check so the caller can read the code and message even
			// when nothing else is parsed.
			gameDetailInfo.setErrorInfo(errorInfo);
			if (errorInfo.getErrorCode() != 0) {
				// Returning here still runs the finally block, which sends the object carrying
				// only the error info.
				return;
			}

			JSONObject joValue = jo.getJSONObject("value");

			// Every detail field is read with getString, so any missing key throws and leaves
			// every list unset.
			JSONObject detail = joValue.getJSONObject("detail");
			gameDetailInfo.setGameId(detail.getString("gameid"));
			gameDetailInfo.setGameName(detail.getString("gamename"));
			gameDetailInfo.setGameType(detail.getString("gametype"));
			gameDetailInfo.setDeveopers(detail.getString("developers"));
			gameDetailInfo.setDownloadTimes(detail.getString("downloadtimes"));
			gameDetailInfo.setDownloadUrl(detail.getString("downloadurl"));
			gameDetailInfo.setStar(detail.getString("star"));
			gameDetailInfo.setIconUrl(detail.getString("iconurl"));
			gameDetailInfo.setSize(detail.getString("size"));
			gameDetailInfo.setPackageName(detail.getString("packagename"));
			gameDetailInfo.setVersion(detail.getString("version"));
			gameDetailInfo.setIntroduction(detail.getString("introduction"));
			gameDetailInfo.setUpdateTime(detail.getString("updatetime"));
			gameDetailInfo.setCopyright(detail.getString("copyright"));
			gameDetailInfo.setCustomersphone(detail.getString("customers_phone"));

			// All three arrays are fetched before any loop, so a missing key aborts before
			// screenshots are parsed.
			JSONArray picsArray = joValue.getJSONArray("pics");
			JSONArray recommendationsArray = joValue
					.getJSONArray("recommedations");
			JSONArray packagesArray = joValue.getJSONArray("packages");

			// One counter serves every loop; each for header resets it to zero.
			int i = 0;
			int lth;

			// 遍历截图列表
			for (i = 0, lth = picsArray.length(); i < lth; i++) {
				JSONObject picsArrayObject = (JSONObject) picsArray.get(i);

				// 截图
				ScreenShotInfo picsInfo = new ScreenShotInfo();
				// sort arrives as a string and becomes an int, e.g. "3" gives 3; a non-numeric
				// value throws NumberFormatException, which the catch below swallows, leaving pics
				// unset.
				picsInfo.setPicsort(Integer.parseInt(picsArrayObject
						.getString("sort")));
				picsInfo.setPicurl(picsArrayObject.getString("picurl"));
				// 添加到截图列表中
				picsArrayList.add(picsInfo);
			}
			// 设置游戏详细信息中的截图列表
			gameDetailInfo.setPics(picsArrayList);

			// 获取游戏的相关资料
			JSONObject datas = joValue.getJSONObject("datas");
			// The four datas keys feed, in order, the video, news, test and guide lists; all four
			// are required before any entry is read.
			JSONArray videosArray = datas.getJSONArray("1");
			JSONArray newsArray = datas.getJSONArray("2");
			JSONArray testsArray = datas.getJSONArray("3");
			JSONArray guidesArray = datas.getJSONArray("4");

			/*---------------------------------------------------------------*/
			// 视频列表
			ArrayList<JPBaseEntity> videosList = new ArrayList<JPBaseEntity>();
			// 遍历视频列表
			for (i = 0, lth = videosArray.length(); i < lth; i++) {
				JSONObject videosArrayObject = (JSONObject) videosArray.get(i);

				// 视频实体类
				VideoInfo videoInfo = new VideoInfo();
				// Videos keep more fields than the other content kinds and are stored as
				// VideoInfo, while the other three become DataInfo.
				videoInfo.setContentType(videosArrayObject
						.getString("contenttype"));
				videoInfo.setGameId(videosArrayObject.getString("gameid"));
				videoInfo.setIntroduction(videosArrayObject
						.getString("introduction"));
				videoInfo.setTitle(videosArrayObject.getString("title"));
				videoInfo.setUpdateTime(videosArrayObject
						.getString("updatetime"));
				videoInfo.setVideoId(videosArrayObject.getString("videoid"));
				videoInfo.setVideoPic(videosArrayObject.getString("videopic"));

				videosList.add(videoInfo);
			}
			datasMap.put("videosList", videosList);

			/*---------------------------------------------------------------*/
			// 新闻列表
			ArrayList<JPBaseEntity> newsList = new ArrayList<JPBaseEntity>();
			// 遍历新闻列表
			for (i = 0, lth = newsArray.length(); i < lth; i++) {
				// Each DataInfo gets type "2", the same key its entry came from; the test and
				// guide loops below do the same with "3" and "4".
				JSONObject newsArrayObject = (JSONObject) newsArray.get(i);

				// 数据实体类
				DataInfo dataInfo = new DataInfo();
				dataInfo.setId(newsArrayObject.getString("id"));
				dataInfo.setTitle(newsArrayObject.getString("title"));
				// 新闻
				dataInfo.setType("2");
				dataInfo.setWeburl(newsArrayObject.getString("weburl"));

				newsList.add(dataInfo);
			}
			datasMap.put("newsList", newsList);

			/*---------------------------------------------------------------*/
			// 测试列表
			ArrayList<JPBaseEntity> testsList = new ArrayList<JPBaseEntity>();
			// 遍历测试列表
			for (i = 0, lth = testsArray.length(); i < lth; i++) {
				JSONObject testsArrayObject = (JSONObject) testsArray.get(i);

				// 数据实体类
				DataInfo dataInfo = new DataInfo();
				dataInfo.setId(testsArrayObject.getString("id"));
				dataInfo.setTitle(testsArrayObject.getString("title"));
				// 测试
				dataInfo.setType("3");
				dataInfo.setWeburl(testsArrayObject.getString("weburl"));

				testsList.add(dataInfo);
			}
			datasMap.put("testsList", testsList);

			/*---------------------------------------------------------------*/
			// 攻略列表
			ArrayList<JPBaseEntity> guidesList = new ArrayList<JPBaseEntity>();
			// 遍历攻略列表
			for (i = 0, lth = guidesArray.length(); i < lth; i++) {
				JSONObject guidesArrayObject = (JSONObject) guidesArray.get(i);

				// 数据实体类
				DataInfo dataInfo = new DataInfo();
				dataInfo.setId(guidesArrayObject.getString("id"));
				dataInfo.setTitle(guidesArrayObject.getString("title"));
				// 攻略
				dataInfo.setType("4");
				dataInfo.setWeburl(guidesArrayObject.getString("weburl"));

				guidesList.add(dataInfo);
			}
			// The datas map is attached only once all four content loops have finished.
			datasMap.put("guidesList", guidesList);

			// 设置游戏详细信息中的游戏资料
			gameDetailInfo.setDatas(datasMap);

			// 遍历推荐游戏列表
			for (i = 0; i < recommendationsArray.length(); i++) {
				JSONObject recommendationsArrayObject = (JSONObject) recommendationsArray
						.get(i);

				// 推荐游戏
				RecommendationInfo recommendationInfo = new RecommendationInfo();
				recommendationInfo.setGameid(recommendationsArrayObject
						.getString("gameid"));
				recommendationInfo.setGamename(recommendationsArrayObject
						.getString("gamename"));
				recommendationInfo.setIconurl(recommendationsArrayObject
						.getString("iconurl"));
				// 将推荐游戏添加到推荐游戏列表中
				recommendationsArrayList.add(recommendationInfo);
			}
			gameDetailInfo.setRecommendations(recommendationsArrayList);

			// 遍历礼包列表
			for (i = 0; i < packagesArray.length(); i++) {
				// Package type comes from the JSON rather than being fixed as in the content
				// loops.
				JSONObject packagesArrayObject = (JSONObject) packagesArray.get(i);

				PackageInfo packageInfo = new PackageInfo();
				packageInfo.setId(packagesArrayObject.getString("id"));
				packageInfo.setWeburl(packagesArrayObject.getString("weburl"));
				packageInfo.setStatus(packagesArrayObject.getString("status"));
				packageInfo.setTitle(packagesArrayObject.getString("title"));
				packageInfo.setType(packagesArrayObject.getString("type"));

				packagesArrrayList.add(packageInfo);
			}
			// 设置游戏详细信息中的游戏礼包列表
			gameDetailInfo.setPackages(packagesArrrayList);

		} catch (Exception e) {
			// Any parse failure is only printed; execution continues into finally with a partly
			// filled result.
			e.printStackTrace();

		} finally {
			// Runs after normal completion, after the early return and after a caught exception
			// alike, so the caller gets one message per call that reaches the try.
			sendSuccessMessage(gameDetailInfo);
		}
	}

}
