/*
 * Adapts a caller-owned list to a ListView, inflating data_item rows and filling in only the
 * title. The list is kept by reference, so the caller's changes show after notifyDataSetChanged.
 */
package com.pelvovex.android.embedded.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.entity.DataInfo;
import com.pelvovex.android.framework.common.JPBaseEntity;

import java.util.ArrayList;

/**
 * 资料列表（新闻、评测、攻略），每行显示标题；列表元素为 DataInfo。
 */
public class DatasAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Typed as JPBaseEntity, but getView casts each element to DataInfo, so any other entity type
	 * here throws ClassCastException.
	 */
	private ArrayList<JPBaseEntity> dataInfos;

	public DatasAdapter(Context context, ArrayList<JPBaseEntity> dataInfos) {
		inflater = LayoutInflater.from(context);
		this.dataInfos = dataInfos;
	}

	public int getCount() {
		return dataInfos.size();
	}

	public Object getItem(int position) {
		return dataInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles convertView when one is given and inflates a new row only otherwise.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.data_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.data_item_title);
		title.setText(((DataInfo) dataInfos.get(position)).getTitle());
		return convertView;
	}
}
