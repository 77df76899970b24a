/*
 * Builds and shows a drop-down popup of radio-button groups for secondary filtering, with one
 * group for each non-null filter list in a SecondQuery parsed from JSON. setData parses the JSON
 * and rebuilds the view. Each group gets a leading "all" entry with value "-1", and the group's
 * first button starts checked. When the user checks a button, the chosen QueryInfo goes to the
 * OnFilerListener and the popup closes. A notify flag, shared by the rebuild and the check
 * listener, keeps the checks made while building from reaching the listener.
 */
package com.ng.activity.bbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ng.activity.bbs.pojo.QueryInfo;
import com.ng.activity.bbs.pojo.SecondQuery;
import com.ng.data.Public;

import java.util.List;

import org.ql.utils.QLToastUtils;

import smc.ng.ydtv.a.R;

public class FilterPopupWindow implements CompoundButton.OnCheckedChangeListener {	
	// 查询条件
	private SecondQuery secondQuery;
	/**
	 * One shared "all" entry per filter group. The same instance is inserted into each rebuilt
	 * list, so the contains check in addLines finds it and does not add it twice.
	 */
	private QueryInfo allInfoCopy;
	private QueryInfo allInfoTag;
	private QueryInfo allInfoYear;
	private QueryInfo allInfoArea;
	private QueryInfo allKeywordfilter;
	
	// 接口及相关
	public interface OnFilerListener {  
	    public void onCallBack(QueryInfo queryInfo);  
	}  
	
	private Context context;
	private OnFilerListener listener;
	private LayoutInflater layoutInflater;
	/**
	 * True only while notifyDataSetChanged rebuilds the view, so onCheckedChanged ignores the
	 * initial setChecked calls made by addLines.
	 */
	private boolean notify;
	private PopupWindow filterPopupWindow;
	private View viewContent;
	private LinearLayout lyContent;

	public FilterPopupWindow(Context context, OnFilerListener onFilerListener) {
		listener = onFilerListener;
		
		allInfoTag = new QueryInfo();
		allInfoTag.setName("全部");
		allInfoTag.setValue("-1");
		allInfoTag.setFilterName("tags");
		
		allInfoYear = new QueryInfo();
		allInfoYear.setName("全部");
		allInfoYear.setValue("-1");
		allInfoYear.setFilterName("year");
		
		allInfoArea = new QueryInfo();
		allInfoArea.setName("全部");
		allInfoArea.setValue("-1");
		allInfoArea.setFilterName("area");
		
		allInfoCopy = new QueryInfo();
		allInfoCopy.setName("全部");
		allInfoCopy.setValue("-1");
		allInfoCopy.setFilterName("copy");
		
		allKeywordfilter = new QueryInfo();
		allKeywordfilter.setName("全部");
		allKeywordfilter.setValue("-1");
		allKeywordfilter.setFilterName("keyword");
		
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewContent = layoutInflater.inflate(R.layout.popup_filter, null);
		lyContent = (LinearLayout) viewContent.findViewById(R.id.ly_content);
		
		// Full screen width and the height of its content. It is focusable so it takes key input,
		// and outside touches are not set to dismiss it.
		filterPopupWindow = new PopupWindow(viewContent, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		filterPopupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.filterpopupwindow_bg));
		filterPopupWindow.setFocusable(true);
		filterPopupWindow.setOutsideTouchable(false);
		
		// 刷新状态
		filterPopupWindow.update();
	}

	private void createView() {
		// Clears the previous groups so that repeated rebuilds do not stack duplicate rows.
		lyContent.removeAllViews();
		
		// With no data nothing is built, and showAsDropDown shows a toast instead of the popup.
		if (secondQuery != null) {			
			// 标签
			if(secondQuery.getTapfilter()!= null){
				addLines(secondQuery.getTapfilter(), "tags", allInfoTag);
			}
	
			// 地区
			if(secondQuery.getRegionfilter() != null){
				addLines(secondQuery.getRegionfilter(), "area", allInfoArea);
			}
	
			// 年份
			if(secondQuery.getTimefilter() != null)
				addLines(secondQuery.getTimefilter(), "year", allInfoYear);
	
			// 版权
			if (secondQuery.getCopyfilter() != null) {
				addLines(secondQuery.getCopyfilter(), "copy", allInfoCopy);
			}
			
			if(secondQuery.getKeywordfilter() != null){
				addLines(secondQuery.getKeywordfilter(), "keyword", allKeywordfilter);
			}
		}
	}

	private void addLines(List<QueryInfo> infos, String filterName, QueryInfo allInfo) {
		// Inserts the "all" entry at index 0 unless the list already holds an equal one. This
		// changes the parsed list itself.
		if( !infos.contains(allInfo) )
			infos.add(0, allInfo);
		
		// 设置框架
		View sv = layoutInflater.inflate(R.layout.popup_filter_item, null);
		lyContent.addView(sv);
		
		// 创建按钮
		RadioGroup rg = (RadioGroup) sv.findViewById(R.id.radioGroup);
		
		int i = 0;
		RadioButton rb;
		for (QueryInfo info : infos) {
			rb = (RadioButton) View.inflate(context, R.layout.section_radiobutton, null );
			rb.setText(info.getName());	
			// Overwrites each entry's filter name with its group's name, so the QueryInfo handed
			// to the listener tells which group it came from.
			info.setFilterName(filterName);
			rb.setOnCheckedChangeListener(this);
			rb.setTag(info);
			rg.addView(rb);

			// Only the first button, the "all" entry unless the list already held an equal one
			// elsewhere, is checked; i only marks that the first has been handled.
			if (i == 0) {
				i++;
				rb.setChecked(true);
			}
		}
	}

	public void setData(String json) {
		// Replaces the previous query wholesale. A null result leaves the popup empty and makes
		// showAsDropDown show the toast.
		secondQuery = Public.getGson().fromJson(json, SecondQuery.class);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		notify = true;
		createView();
		notify = false;
	}

	public void showAsDropDown(View anchor, int xoff, int yoff) {
		if (secondQuery == null)
			QLToastUtils.showToast(context, "此处不提供二次过滤");
		else{
			filterPopupWindow.setContentView(viewContent);
			filterPopupWindow.showAsDropDown(anchor, xoff, yoff);
		}
	}
	
	public void dismiss() {
		filterPopupWindow.dismiss();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Reacts only when a button becomes checked, so the button that the RadioGroup unchecks
		// fires nothing. The tag set in addLines is the chosen QueryInfo.
		if (isChecked && listener != null && !notify) {
			listener.onCallBack((QueryInfo) buttonView.getTag());
			filterPopupWindow.dismiss();
		}
	}
}
