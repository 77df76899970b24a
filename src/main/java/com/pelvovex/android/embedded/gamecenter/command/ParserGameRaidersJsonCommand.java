/*
 * Converts the game-materials JSON from the request into a GameRaidersListInfo with error info, a
 * has-more flag and a list of DataInfo entries. The result is sent via sendSuccessMessage in
 * finally whether parsing finished, stopped on a non-zero errorCode or failed.
 */
package com.pelvovex.android.embedded.gamecenter.command;

import com.pelvovex.android.embedded.gamecenter.entity.DataInfo;
import com.pelvovex.android.embedded.gamecenter.entity.ErrorInfo;
import com.pelvovex.android.embedded.gamecenter.entity.GameRaidersListInfo;
import com.pelvovex.android.framework.mvc.command.JPCommand;
import com.pelvovex.android.framework.mvc.common.JPRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取游戏资料列表信息
 * 
 */
public class ParserGameRaidersJsonCommand extends JPCommand {
	@Override
	protected void executeCommand() {
		JPRequest rquest = this.getRequest();

		String strJson = (String) rquest.getData();

		// 错误信息
		ErrorInfo errorInfo = new ErrorInfo();
		// 封装要返回的数据
		GameRaidersListInfo datasListInfo = new GameRaidersListInfo();
		ArrayList<DataInfo> datasArrayList = new ArrayList<DataInfo>();

		try {

			JSONObject jo = new JSONObject(strJson);
			errorInfo.setErrorCode(jo.getInt("errorCode"));
			errorInfo.setErrorMsg(jo.getString("errorMsg"));
			datasListInfo.setErrorInfo(errorInfo);

			// 检查返回码
			if (errorInfo.getErrorCode() != 0) {
				// The finally block still runs, so the object holding only the error info is sent.
				return;
			}

			JSONObject joValue = jo.getJSONObject("value");

			// 判读是否还有更多的数据
			int havemoreints = joValue.getInt("havemoregameraiders");
			// 判别处理
			boolean havemoregameraiders = (havemoreints == 1) ? true : false;
			// Only a value of exactly 1 means more data exists; 0, 2 or any other number gives
			// false.
			datasListInfo.setHaveMoreDatas(havemoregameraiders);

			// 获取资料列表
			JSONArray datasArray = joValue.getJSONArray("gameraiders");

			// 循环处理资料列表
			for (int i = 0; i < datasArray.length(); i++) {
				// A failure on any entry leaves datasList unset, since the list is attached only
				// after the loop.
				JSONObject g = (JSONObject) datasArray.get(i);

				// 资料信息对象
				DataInfo dataInfo = new DataInfo();

				// type is read from each entry rather than fixed.
				dataInfo.setType(g.getString("type"));
				dataInfo.setId(g.getString("id"));
				dataInfo.setTitle(g.getString("title"));
				dataInfo.setWeburl(g.getString("weburl"));
				datasArrayList.add(dataInfo);
			}
			// 设置游戏资料列表信息
			datasListInfo.setDatasList(datasArrayList);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			sendSuccessMessage(datasListInfo);
		}
	}

}
