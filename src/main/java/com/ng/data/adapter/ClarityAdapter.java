/*
 * Lists the clarity variants of a video, each a map with name, url and stream protocol keys, and
 * picks which one to play. setData supplies the list. getVideoUrl() chooses an entry by the
 * quality saved in PrefsHelper, falling back to the entry named "高清" and then to the first entry,
 * and records its index in selectPosition. getView marks the row at selectPosition with a visible
 * icon, so the list shows the choice made by the last lookup or setSelectPosition. The callback
 * variant adds the sec parameter before handing the URL over.
 */
package com.ng.data.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.data.Public;
import com.ng.helpers.PrefsHelper;

import java.util.List;
import java.util.Map;

import org.ql.utils.debug.QLLog;

import smc.ng.ydtv.a.R;

public class ClarityAdapter extends BaseAdapter {
	
	public static final String KEY_NAME = "name";
	
	public static final String KEY_URL = "url";
	
	public static final String KEY_STREAM_PROTOCOL = "streamProtocol";
	
	private List<Map<String, String>> resources;
	
	private int selectPosition = 0;
	
	private LayoutInflater layoutInflater;
	
	private Context context;
	
	public ClarityAdapter(Context context){
		this.context = context;
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Three passes, first match wins: with entries A, "高清", B and a saved quality of B the result
	 * is B's url at index 2; with a saved quality matching nothing it is the "高清" url at index 1;
	 * with neither present it is index 0. A null or empty list gives "".
	 */
	public String getVideoUrl(){
		QLLog.e("ClarityAdapter", "getVideoUrl()");
		if(resources != null && resources.size() >= 1){
			String url = null;
			PrefsHelper prefsHelper = new PrefsHelper(context, -1);
			String quality = prefsHelper.getQualityAsString();
			for(int i = 0; i < resources.size(); i++){
				Map<String, String> resourceMap = resources.get(i);
				QLLog.e("ClarityAdapter", quality + " : " + i + " : " + resourceMap.get(KEY_NAME));
				// quality is the receiver of equals, so an entry with no name simply fails to
				// match.
				if(quality.equals(resourceMap.get(KEY_NAME))){
					url = resourceMap.get(KEY_URL);
					selectPosition = i;
					break;
				}
			}
			if(url == null){
				quality = "高清";
				for(int i = 0; i < resources.size(); i++){
					Map<String, String> resourceMap = resources.get(i);
					QLLog.e("ClarityAdapter", quality + " : " + i + " : " + resourceMap.get(KEY_NAME));
					if(quality.equals(resourceMap.get(KEY_NAME))){
						url = resourceMap.get(KEY_URL);
						selectPosition = i;
						break;
					}
				}
			}
			if(url == null){
				url = resources.get(0).get(KEY_URL);
				selectPosition = 0;
			}
			QLLog.e("ClarityAdapter", "selectPosition is " + selectPosition);
			QLLog.e("ClarityAdapter", "url is " + url);
			return url;
		}
		return "";
	}
	
	/**
	 * Makes the same three-step choice as getVideoUrl() but over the given list, and leaves
	 * selectPosition untouched.
	 */
	public String getVideoUrl(List<Map<String, String>> resources){
		QLLog.e("ClarityAdapter", "getVideoUrl(List<Map<String, String>> resources)");
		if(resources != null && resources.size() >= 1){
			String url = null;
			PrefsHelper prefsHelper = new PrefsHelper(context, -1);
			String quality = prefsHelper.getQualityAsString();
			for(int i = 0; i < resources.size(); i++){
				Map<String, String> resourceMap = resources.get(i);
				QLLog.e("ClarityAdapter", quality + " : " + i + " : " + resourceMap.get(KEY_NAME));
				if(quality.equals(resourceMap.get(KEY_NAME))){
					url = resourceMap.get(KEY_URL);
					break;
				}
			}
			if(url == null){
				quality = "高清";
				for(int i = 0; i < resources.size(); i++){
					Map<String, String> resourceMap = resources.get(i);
					QLLog.e("ClarityAdapter", quality + " : " + i + " : " + resourceMap.get(KEY_NAME));
					if(quality.equals(resourceMap.get(KEY_NAME))){
						url = resourceMap.get(KEY_URL);
						break;
					}
				}
			}
			if(url == null){
				url = resources.get(0).get(KEY_URL);
			}
			return url;
		}
		return "";
	}
	
	/**
	 * 添加sec参数到url上
	 */
	public String addParamToUrl(String url){
		// sec is computed from the URL before any parameter is appended to it.
		String sec = Public.getPlayerSec(url);
		// Appends with & when a query already exists: "a/v?x=1" becomes "a/v?x=1&sec=S", while
		// "a/v" becomes "a/v?sec=S".
		if(url.indexOf("?") != -1){
			url = url + "&sec=" + sec;
		}else{
			url = url + "?sec=" + sec;
		}
		int index = url.indexOf("[msisdn]");
		if(index != -1){
			// Every "[msisdn]" placeholder is replaced by "9" followed by the current time in
			// milliseconds, so a time of 12345 gives "912345".
			String msisdn = "9" + System.currentTimeMillis();
			url = url.replace("[msisdn]", msisdn);
		}
		return url;
	}
	
	/**
	 * 获取视频的URL
	 */
	@SuppressLint("NewApi")
	public void getVideoUrl(Context context, GetVideoUrlCallBack getVideoUrlCallBack){
		
		// The context parameter is used only to decide whether to report an empty result.
		if(resources != null && resources.size() >= 1){
			String url = getVideoUrl();
			url = addParamToUrl(url);
			if(getVideoUrlCallBack != null){
				getVideoUrlCallBack.callBack(url);
			}
		}else{
			// With no resources the callback gets "" only when the context is an Activity that is
			// not finishing; in every other case it is not called at all.
			if(context != null && context instanceof Activity && !((Activity) context).isFinishing()
					&& getVideoUrlCallBack != null){
				getVideoUrlCallBack.callBack("");
			}
		}
	}
	
	public int getSelectPosition() {
		return selectPosition;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	public void setData(List<Map<String, String>> resources) {
		this.resources = resources;
	}

	@Override
	public int getCount() {
		// setData must have been called first, since the count comes straight from the list.
		return resources.size();
	}

	@Override
	public Object getItem(int position) {
		return resources.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_clarity_list, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(resources.get(position).get(KEY_NAME));
		// Only the selected row shows the icon; the others use INVISIBLE, so the row layout keeps
		// its space.
		if(selectPosition == position){
			holder.ivSelected.setVisibility(View.VISIBLE);
		}else{
			holder.ivSelected.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView tvName;
		public ImageView ivSelected;
	}
	
	public interface GetVideoUrlCallBack{
		public void callBack(String url);
	}
}
