/*
 * Base adapter for search results that delegates each row to one of three abstract layout
 * builders, chosen by showMode, and holds a busy flag that subclasses can read.
 */
package com.ng.activity.search;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ng.activity.search.pojo.PojoSectionContent;

import java.util.List;

public abstract class SearchAdapter extends BaseAdapter {

	private List<PojoSectionContent> list;
	protected boolean busy = false;
	/**
	 * Modes 1 and 4 use getViewOne, 2 uses getViewTwo and 3 uses getViewThree; any other value
	 * yields no view.
	 */
	private int showMode = 1;

	public void setList(List<PojoSectionContent> list) {
		this.list = list;
	}

	public void setShowMode(int showMode) {
		this.showMode = showMode;
	}

	@Override
	public int getCount() {
		// Until setList runs, getCount reports 0, so getItem is not reached.
		return list != null ? list.size() : 0;
	}

	@Override
	public PojoSectionContent getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The mode that built a recycled view is stored under a fixed tag key, and a mismatch
		// discards the view so a builder never receives another layout's row. For example, after
		// switching from mode 1 to mode 2, every row is rebuilt.
		int oldShowMode = convertView == null ? -1 : (Integer) convertView.getTag(1964238570); // 记录先前视图类型
		convertView = oldShowMode != showMode ? null : convertView; // 视图类型改变时不重用旧视图
		switch (showMode) {
		case 1:
			convertView = getViewOne(position, convertView, parent);
			break;
		case 2:
			convertView = getViewTwo(position, convertView, parent);
			break;
		case 3:
			convertView = getViewThree(position, convertView, parent);
			break;

		case 4:
			convertView = getViewOne(position, convertView, parent);
			break;
        default:
            break;
		}
		if (convertView != null)
			convertView.setTag(1964238570, showMode); // 记录本次视图类型
		return convertView;
	}

	public abstract View getViewOne(int position, View convertView, ViewGroup parent);

	public abstract View getViewTwo(int position, View convertView, ViewGroup parent);

	public abstract View getViewThree(int position, View convertView, ViewGroup parent);

}
