/*
 * Adapts a caller-owned list of PackageInfo to a ListView, with one event_item row per element
 * showing its title.
 */
package com.pelvovex.android.embedded.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.entity.PackageInfo;

import java.util.ArrayList;

/**
 * 礼包活动列表，每行显示标题。
 */
public class EventAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference: a null list makes getCount throw, and an empty one shows no rows.
	 */
	private ArrayList<PackageInfo> packages;

	public EventAdapter(Context context, ArrayList<PackageInfo> packages) {
		inflater = LayoutInflater.from(context);
		this.packages = packages;
	}

	public int getCount() {
		return packages.size();
	}

	public Object getItem(int position) {
		return packages.get(position);
	}

	public long getItemId(int position) {
		// Row ids are positions, so they change when the list is reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row whenever the ListView supplies one.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.event_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.package_item_title);
		title.setText(packages.get(position).getTitle());
		return convertView;
	}
}
