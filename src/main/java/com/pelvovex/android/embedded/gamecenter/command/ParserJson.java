/*
 * Pulls the first advertisement out of an advertisement JSON response through a single static
 * method that holds no state.
 */
package com.pelvovex.android.embedded.gamecenter.command;

import com.pelvovex.android.embedded.gamecenter.entity.AdvertisementInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses JSON data
 *
 */
public class ParserJson {
	/**
	 * Parse the data of the first advertisement
	 * @param strJson Json data
	 * @return the parsed advertisement info
	 */
	public static AdvertisementInfo parserAdvertisementInfoJson(String strJson) {
		// Returned as is, with unset fields, when errorCode is non-zero, the list is empty or
		// parsing fails.
		AdvertisementInfo advertisementInfo = new AdvertisementInfo();
		try {
			try {
				JSONObject jo = new JSONObject(strJson);
				int errorCode = jo.getInt("errorCode");

				// check value
				if (errorCode != 0) {
				}else{
					// value and advertisments must exist once errorCode is 0; a missing key throws
					// and is caught below.
					JSONObject joValue = jo.getJSONObject("value");
					JSONArray advertisments = joValue.getJSONArray("advertisments");
					if(advertisments != null && advertisments.length() > 0){
						// Only element 0 is read; later advertisements are ignored.
						JSONObject g = (JSONObject) advertisments.get(0);
						advertisementInfo.setType(g.getString("type"));
						advertisementInfo.setValue(g.getString("value"));
						advertisementInfo.setPicUrl(g.getString("picurl"));
						advertisementInfo.setUrl(g.getString("url"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Throwable e) {
		}
		return advertisementInfo;
	}
}
