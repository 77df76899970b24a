package com.pelvovex.android.framework.component.pulldownlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载列表的基类，定义其监听接口。
 */
public class PelvoVexBaseListView extends ListView {

	public PelvoVexBaseListView(Context context) {
		super(context);
	}

	public PelvoVexBaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PelvoVexBaseListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 下拉刷新与加载更多的监听。
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
