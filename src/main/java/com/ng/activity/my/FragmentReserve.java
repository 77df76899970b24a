/*
 * Shows the signed-in user's live-TV reservations in a pull-to-refresh list and lets the user
 * select rows and delete them. onResume loads the list from ReserveManager's local copy, while a
 * pull refresh fetches it through a callback; both paths replace the shared list field and end in
 * reset. Selection lives on each ReserveInfo, and edit mode is turned on whenever any row is
 * selected. Edit mode can be entered from a row's more button, its checkbox, or by dragging over
 * the slide_select overlay. delete sends the ids of the selected rows to ReserveManager.
 */
package com.ng.activity.my;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.data.manager.PlayerManager;
import com.ng.data.manager.ReserveManager;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.ReserveInfo;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.ql.app.alert.AlertDialog;
import org.ql.utils.image.QLAsyncImage;
import org.ql.views.listview.QLXListView;

import smc.ng.ydtv.a.R;

public class FragmentReserve extends BaseFragment 
	implements AdapterView.OnItemClickListener, QLXListView.IXListViewListener {
	
	private View contentView;
	private QLXListView mListView;
	private BaseAdapter adapter;
	private QLAsyncImage asyncImage;
	/**
	 * Backing data for the adapter, the drag overlay and delete; it is final and is only cleared
	 * and refilled, so the adapter keeps reading the same instance.
	 */
	private final List<ReserveInfo> list = new ArrayList<ReserveInfo>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment and shared by every row's icon load.
		asyncImage = new QLAsyncImage(getActivity());
	}
	

	/**
	 * The overlay selects rows by position under the finger, so a drag across several rows toggles
	 * each one in turn.
	 */
	private void initSlideView() {
		slideView = contentView.findViewById(R.id.slide_select);
		slideView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Subtracts one so a list-view position becomes an index into list; for
					// example, a touch on list-view position 3 toggles list.get(2). Any index
					// outside 0 to size-1 is ignored.
					point = mListView.pointToPosition((int) event.getX(), (int) event.getY()) - 1;
					if (point >= 0 && point < list.size()) {
						list.get(point).setSelect(!list.get(point).isSelect());
						FragmentReserve.this.updateEditStatus();
						adapter.notifyDataSetChanged();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int x = (int) event.getX(), y = (int) event.getY();
					point = mListView.pointToPosition(x, y) - 1;
					if (point >= 0 && point < list.size()) {
						// Toggles only when the finger enters a new row, so small moves inside the
						// same row do not flip it back and forth.
						if (point != oldPoint) {
							list.get(point).setSelect(!list.get(point).isSelect());
							FragmentReserve.this.updateEditStatus();
						}
					}
					// Within 40 pixels of the overlay's top or bottom edge, the list is scrolled
					// by one row so a drag can reach rows that are off screen.
					int firstPoint = mListView.getFirstVisiblePosition();
					if (y < 40) {
						if (point > 0) {
							mListView.setSelection(--firstPoint);
							list.get(firstPoint).setSelect(list.get(firstPoint).isSelect());
							FragmentReserve.this.updateEditStatus();
						}
					} else if (y > slideView.getHeight() - 40) {
						if (point >= 0 && point < list.size()) {
							if (point < list.size() - 1) {
								mListView.setSelection(++firstPoint);
								list.get(firstPoint).setSelect(list.get(firstPoint).isSelect());
								FragmentReserve.this.updateEditStatus();
							}
						}
					}

					break;
				default:
					break;
				}

				// Saved after every event so the next ACTION_MOVE can tell whether the row
				// changed; returning true keeps the whole gesture on this overlay.
				oldPoint = point;
				return true;
			}
		});
	}
	
	/**
	 * Edit mode is cleared first and set again only if at least one row is selected, so removing
	 * the last selection leaves edit mode.
	 */
	private void updateEditStatus() {
		setEditStatus(false);
		for (ReserveInfo info : list) {
			if (info.isSelect()) {
				setEditStatus(true);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.my_activity_fragment, null);
		mListView = (QLXListView) contentView.findViewById(R.id.listview);
				
		// Rows are read straight from list by position, with getCount following its size.
		adapter = new BaseAdapter() {
			
			private final View.OnClickListener click = new View.OnClickListener() {
				
				// Reads the row index from the view's tag, which getView sets to the current
				// position each time it binds a row.
				public void onClick(View v) {
					int resid = v.getId(), position = (Integer) v.getTag();
					ReserveInfo info = getItem(position);
					switch (resid) {
					case R.id.more:
						// The more button always enters edit mode with its own row selected.
						setEditStatus(true);
						info.setSelect(true);
						notifyDataSetChanged();
						break;
					case org.ql.weibo.R.id.checkbox:
						// Toggles the row, then keeps edit mode only while some row is still
						// selected, using the same rule as updateEditStatus.
						setEditStatus(false);
						info.setSelect(!info.isSelect());
						for (ReserveInfo bean : list) {
							if (bean.isSelect()) {
								setEditStatus(true);
								break;
							}
						}
						notifyDataSetChanged();
						break;
					}
				}
			};
			
			@SuppressWarnings("unchecked")
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final ReserveInfo info = getItem(position);
				HashMap<String, View> tag;
				
				View v = convertView;
				// A recycled view is reused only if it carries the HashMap of child views;
				// otherwise a new row is inflated, and its views are looked up once and stored by
				// key.
				if (v == null || (tag = (HashMap<String, View>) v.getTag()) == null) {
					v = View.inflate(getActivity(), R.layout.reserve_item, null);
					tag = new HashMap<String, View>();
					tag.put("icon", v.findViewById(org.ql.weibo.R.id.icon));
					tag.put("name", v.findViewById(R.id.name));
					tag.put("type", v.findViewById(R.id.type));
					tag.put("time", v.findViewById(R.id.time));
					tag.put("more", v.findViewById(R.id.more));
					tag.put("checkbox", v.findViewById(org.ql.weibo.R.id.checkbox));
					v.setTag(tag);
				}
				
				TextView name = (TextView) tag.get("name");
				TextView type = (TextView) tag.get("type");
				TextView time = (TextView) tag.get("time");
				ImageView more = (ImageView) tag.get("more");
				final ImageView icon = (ImageView) tag.get("icon");
				ImageView checkbox = (ImageView) tag.get("checkbox");
				
				name.setText(info.getReserveContent());
				
				// The reservation time is parsed from its string form and shown in minute
				// precision.
				Date date = Public.string2Date(info.getReserveTime());
				time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date));
				
				type.setText(info.getChannelName());
				
				// 更多按钮
				more.setVisibility(FragmentReserve.this.getEditStatus() ? View.GONE : View.VISIBLE);
				// In edit mode the more button is hidden and the checkbox is shown; outside edit
				// mode it is the other way round.
				more.setTag(position);
				more.setOnClickListener(click);
				
				// 编辑状态
				checkbox.setVisibility(FragmentReserve.this.getEditStatus() ? View.VISIBLE : View.GONE);
				checkbox.setTag(position);
				checkbox.setOnClickListener(click);
				checkbox.setImageResource(info.isSelect() ? R.drawable.my_checkbox_on : R.drawable.my_checkbox_off);
				
				if (TextUtils.isEmpty(info.getChannelLogo())) {
					icon.setVisibility(View.GONE);
				} else {
					icon.setVisibility(View.VISIBLE);
					icon.setImageResource(R.drawable.img_broken_large);
					// The URL is stored on the view so the callback can check that a recycled row
					// still wants this image; until it loads, the broken-image placeholder stays.
					icon.setTag(info.getChannelLogo());
					asyncImage.loadImage(info.getChannelLogo(), new QLAsyncImage.ImageCallback() {
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							if (bitmap != null) {
								// Drops the bitmap when the icon has since been rebound to a
								// different URL.
								if (icon.getTag() != null && icon.getTag().equals(imageUrl)) {
									icon.setImageBitmap(bitmap);
								}
							}
							
						}
					});
				}
				
				return v;
			}
			
			@Override
			public long getItemId(int position) {
				// The id equals the position in list, which onItemClick relies on.
				return position;
			}
			
			@Override
			public ReserveInfo getItem(int position) {
				return list.get(position);
			}
			
			@Override
			public int getCount() {
				return list.size();
			}
		};
		
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mListView.setPullLoadEnable(false, true);
		mListView.setXListViewListener(this);
		
		initSlideView();
		
		return contentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each return to the fragment reloads from ReserveManager's local data rather than waiting
		// for a pull refresh.
		onRefresh(true);
	}
	
	/**
	 * Runs after every load: it stops both list-view indicators, shows the no-data panel when list
	 * is empty, and always leaves edit mode.
	 */
	private void reset() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		if (list.size() < 1) {
			contentView.findViewById(R.id.nodata).setVisibility(View.VISIBLE);
			((ImageView) contentView.findViewById(R.id.nodataImage)).setImageResource(R.drawable.nodata_reserve);
			((TextView) contentView.findViewById(R.id.nodateText))
					.setText("您还没有任何电视直播预约！");
		} else {
			contentView.findViewById(R.id.nodata).setVisibility(View.GONE);
		}
		setEditStatus(false);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public synchronized void onRefresh() {
		onRefresh(false);
	}
	
	/**
	 * With no signed-in user, the list is left as it is and only reset runs. With local true the
	 * list is filled in one synchronous step; otherwise the list view is refreshed later inside
	 * the listener callback.
	 */
	public synchronized void onRefresh(boolean local) {
		final UserInfo userInfo = AccountManager.getInstance().getUserInfo();
		if (userInfo == null) {
			reset();
		} else if (local) {
			List<ReserveInfo> reply = ReserveManager.getInstance().getReserveList(userInfo.getId(), 56);
			list.clear();
			list.addAll(reply);
			reset();
		} else {
			ReserveManager.getInstance().getReserveList(getActivity(), userInfo.getId(), 56, new Listener<Boolean, List<ReserveInfo>>() {
				public void onCallBack(Boolean status, List<ReserveInfo> reply) {
					mListView.stopRefresh();
					list.clear();
					list.addAll(reply);
					reset();
				}
			});
		}
	}

	public void onLoadMore() {
		
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Uses id, which getItemId sets to the data position, as the index into list.
		ReserveInfo info = list.get((int)id);
		PlayerManager.play(getActivity(), 4, info.getChannelId(), 1);
	}

	@Override
	public void delete() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("温馨提示");
		alert.setMessage("是否确定删除？");
		alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int witch) {
				Vector<String> vector = new Vector<String>();
				for (ReserveInfo info : list) {
					if (info.isSelect()) {
						// Ids are sent as strings built from each selected reservation's id.
						vector.addElement(info.getId() + "");
					}
				}
				String[] ids = new String[vector.size()];
				vector.copyInto(ids);
				vector.removeAllElements();
				
				// Dialog 1 is built by the hosting activity's onCreateDialog and is removed again
				// in the delete callback.
				getActivity().showDialog(1);
				ReserveManager.getInstance().delete(getActivity(), ids, new Listener<ResultInfo, Void>() {
					
					public void onCallBack(ResultInfo status, Void reply) {
						getActivity().removeDialog(1);
						// On success a list refresh is started so deleted rows disappear; on
						// failure the server message is shown, or a default text when it is empty.
						if (status.isSuccess()) {
							mListView.startRefresh();
							Toast.makeText(getActivity(), "清理完成", Toast.LENGTH_LONG).show();
						} else {
							String msg = TextUtils.isEmpty(status.getMsg()) ? "清理失败" : status.getMsg();
							Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
						}
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
		alert.setNegativeButton("取消", null);
		alert.show();
	}


	@Override
	public void notifyDataSetChanged() {
		// Lets the activity redraw the rows after changing edit mode from outside, as onKeyDown
		// does.
		adapter.notifyDataSetChanged();
	}
}
