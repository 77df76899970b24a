/*
 * Builds a drop-down popup of radio-button rows, one row for each filter list in a SecondQuery
 * parsed from JSON, in the order tags, area, year, copy. Each row starts with a shared "全部" entry
 * whose value is "-1". setData parses the JSON and rebuilds the rows, and showAsDropDown only
 * opens the popup when parsing gave a SecondQuery. When a button becomes checked, its tagged
 * QueryInfo goes to the OnFilerListener and the popup closes. The notify flag hides the checks
 * made while rows are rebuilt.
 */
package com.ng.activity.section;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ng.activity.section.pojo.QueryInfo;
import com.ng.activity.section.pojo.SecondQuery;
import com.ng.data.Public;

import java.util.List;

import org.ql.utils.QLToastUtils;

import smc.ng.ydtv.a.R;

public class FilterPopupWindow implements OnCheckedChangeListener {
	private PopupWindow filterPopupWindow;

	private View viewContent;
	private Context context;
	private LinearLayout lyContent;
	private LayoutInflater layoutInflater;

	private SecondQuery secondQuery;
	/**
	 * Sentinel "all" entries created once and reused on every rebuild. addLines puts each one at
	 * the head of its list unless that list already contains it.
	 */
	private QueryInfo allInfoTag;
	private QueryInfo allInfoYear;
	private QueryInfo allInfoArea;
	private QueryInfo allInfoCopy;
	/**
	 * True only while createView runs, so the first-button checks made during a rebuild do not
	 * reach the listener.
	 */
	private boolean notify;

	private OnFilerListener listener;

	public FilterPopupWindow(Context context, OnFilerListener listener) {
		this.listener = listener;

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

		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once with no parent. Rebuilds only replace the children of lyContent, and the
		// popup keeps this same root view.
		viewContent = layoutInflater.inflate(R.layout.popup_filter, null);
		lyContent = (LinearLayout) viewContent.findViewById(R.id.ly_content);

		filterPopupWindow = new PopupWindow(viewContent,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		filterPopupWindow.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.filterpopupwindow_bg));
		filterPopupWindow.setFocusable(true);
		filterPopupWindow.setOutsideTouchable(false);
		filterPopupWindow.update();
	}

	private void createView() {
		// Old rows are dropped first, so calling setData twice does not stack duplicate rows.
		lyContent.removeAllViews();
		if (secondQuery != null) {
			if (secondQuery.getTapfilter() != null) {
				addLines(secondQuery.getTapfilter(), "tags", allInfoTag);
			}
			if (secondQuery.getRegionfilter() != null) {
				addLines(secondQuery.getRegionfilter(), "area", allInfoArea);
			}
			if (secondQuery.getTimefilter() != null) {
				addLines(secondQuery.getTimefilter(), "year", allInfoYear);
			}
			if (secondQuery.getCopyfilter() != null) {
				addLines(secondQuery.getCopyfilter(), "copy", allInfoCopy);
			}
		}
	}

	private void addLines(List<QueryInfo> infos, String filterName,
			QueryInfo allInfo) {
		// Index 0 is always the "全部" entry, so it becomes the default checked button of the row.
		if (!infos.contains(allInfo)) {
			infos.add(0, allInfo);
		}
		View sv = layoutInflater.inflate(R.layout.popup_filter_item, null);
		lyContent.addView(sv);
		RadioGroup rg = (RadioGroup) sv.findViewById(R.id.radioGroup);
		int i = 0;
		for (QueryInfo info : infos) {
			RadioButton button = (RadioButton) View.inflate(context,
					R.layout.section_radiobutton, null);
			button.setText(info.getName());
			// Overwrites each entry's filterName with the row's key, so the callback can tell
			// which row a pick came from.
			info.setFilterName(filterName);
			button.setOnCheckedChangeListener(this);
			button.setTag(info);
			rg.addView(button);
			// Only the first button (i is 0 once and 1 afterwards) is checked. The RadioGroup then
			// unchecks the others when the user picks one.
			if (i == 0) {
				i++;
				button.setChecked(true);
			}
			 
		}
	}

	public void setData(String secondQuery) {
		// If parsing yields null, createView adds no rows and showAsDropDown shows a toast
		// instead.
		this.secondQuery = Public.getGson().fromJson(secondQuery,
				SecondQuery.class);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		notify = true;
		// createView checks buttons, which calls onCheckedChanged right away, so the flag must be
		// set before the call and cleared after it.
		createView();
		notify = false;
	}

	public void showAsDropDown(View anchor, int xoff, int yoff) {
		if (secondQuery == null) {
			QLToastUtils.showToast(context, "此处不提供二次过滤");
		} else {

			filterPopupWindow.setContentView(viewContent);
			filterPopupWindow.showAsDropDown(anchor, xoff, yoff);
		}
	}

	public void dismiss() {
		filterPopupWindow.dismiss();
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean arg1) {
		// Only a newly checked button counts. Unchecking the old choice in the same group is
		// ignored.
		if (arg1) {
			if (listener != null && !notify) {
				listener.onCallBack((QueryInfo) button.getTag());
				filterPopupWindow.dismiss();
			}
		}
	}

	public interface OnFilerListener {
		public void onCallBack(QueryInfo infos);
	}

}
