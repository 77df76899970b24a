/*
 * Reads the gift-package list JSON from the request into a PackagesListInfo with error info, a
 * has-more flag and one PackageInfo per entry, then sends it from finally with sendSuccessMessage
 * whatever the outcome of parsing.
 */
package com.pelvovex.android.embedded.gamecenter.command;

import com.pelvovex.android.embedded.gamecenter.entity.ErrorInfo;
import com.pelvovex.android.embedded.gamecenter.entity.PackageInfo;
import com.pelvovex.android.embedded.gamecenter.entity.PackagesListInfo;
import com.pelvovex.android.framework.mvc.command.JPCommand;
import com.pelvovex.android.framework.mvc.common.JPRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取游戏礼包列表信息
 * 
 */
public class ParserPackagesJsonCommand extends JPCommand {
	@Override
	protected void executeCommand() {
		JPRequest rquest = this.getRequest();
		String strJson = (String) rquest.getData();
		// Writes the raw response to standard output before parsing.
		System.out.println(strJson);

		// 错误信息
		ErrorInfo errorInfo = new ErrorInfo();
		// 封装要返回的数据
		PackagesListInfo packagesListInfo = new PackagesListInfo();
		ArrayList<PackageInfo> packagesArrayList = new ArrayList<PackageInfo>();

		try {

			JSONObject jo = new JSONObject(strJson);
			errorInfo.setErrorCode(jo.getInt("errorCode"));
			errorInfo.setErrorMsg(jo.getString("errorMsg"));
			// Attached before the check so a failing response still reports its code.
			packagesListInfo.setErrorInfo(errorInfo);

			// 检查返回码
			if (errorInfo.getErrorCode() != 0) {
				return;
			}

			// value must hold havamorepackages and packages; the has-more flag is true only when
			// havamorepackages equals 1.
			JSONObject joValue = jo.getJSONObject("value");

			// 判读是否还有更多的数据
			int havemoreints = joValue.getInt("havamorepackages");
			// 判别处理
			boolean havamorepackages = (havemoreints == 1) ? true : false;
			packagesListInfo.setHaveMorePackages(havamorepackages);

			// 获取礼包列表
			JSONArray packagesArray = joValue.getJSONArray("packages");

			// 循环处理礼包列表
			for (int i = 0; i < packagesArray.length(); i++) {
				// Each entry needs all five string keys; one missing key throws and the packages
				// list is never attached.
				JSONObject g = (JSONObject) packagesArray.get(i);

				// 礼包信息对象
				PackageInfo packageInfo = new PackageInfo();
				packageInfo.setType(g.getString("type"));
				packageInfo.setId(g.getString("id"));
				packageInfo.setTitle(g.getString("title"));
				packageInfo.setStatus(g.getString("status"));
				packageInfo.setWeburl(g.getString("weburl"));
				packagesArrayList.add(packageInfo);
			}
			// 设置游戏礼包列表信息
			packagesListInfo.setPackagesList(packagesArrayList);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// Also runs after the early return and after a caught exception.
			sendSuccessMessage(packagesListInfo);
		}
	}

}
