/*
 * Backs the sort popup list. Rows come from the static sorts table, and each label is shown in a
 * TextView inflated from popupwindow_sort and reused when possible. The row at selectPosition is
 * drawn selected and in the accent color. setSelectPosition does not redraw anything; the change
 * appears only when the list next calls getView.
 */
package com.ng.activity.section;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import smc.ng.ydtv.a.R;

/**
 * Sort choices of the section sort popup. Each row of sorts is {label, ranking mode}; the
 * selected position (ranking mode - 1) is highlighted.
 */
public class SortAdapter extends BaseAdapter {

	/**
	 * getItem returns a whole row, so callers read index 1 for the mode text. For example,
	 * position 1 gives {"最热", "2"}.
	 */
	public static String[][] sorts = { { "最新", "1" }, { "最热", "2" }, { "好评", "3" } };

	private Context context;
	private int selectPosition = 0;

	public SortAdapter(Context context) {
		this.context = context;
	}

	public void setSelectPosition(int selectPosition) {
		this.selectPosition = selectPosition;
	}

	@Override
	public int getCount() {
		return sorts.length;
	}

	@Override
	public Object getItem(int position) {
		return sorts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.popupwindow_sort, null);
		}
		// The cast requires the layout's root to be a TextView. Text, selection and color are
		// rewritten on every call, so a reused view keeps nothing from its previous row.
		TextView text = (TextView) convertView;
		text.setText(sorts[position][0]);
		boolean selected = position == selectPosition;
		text.setSelected(selected);
		text.setTextColor(selected ? Color.parseColor("#ff6600") : Color.parseColor("#333333"));
		return convertView;
	}
}
