/*
 * Shows a pull-to-refresh list of broadcast channels with logo, current and next programme, and
 * starts playback of a tapped channel. refresh(boolean) requests a page of up to 18 items from
 * SectionController. Its callback parses the JSON reply, advances the start offset and stops the
 * list's refresh or load-more indicator. It then enables load-more while more items remain and
 * calls refresh(boolean, List) to replace or append rows. Logos load asynchronously through a
 * QLAsyncImage released in onDestroy.
 */
package com.ng.activity.more;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ng.data.Public;
import com.ng.data.manager.PlayerManager;
import com.ng.tiyuhui.ActTitleHandler;
import com.ng.util.AppDialog;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.SectionController;
import com.jalnefen.pms.core.pojo.BroadcastChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;
import org.ql.activity.customtitle.ActActivity;
import org.ql.utils.QLArrayAdapter;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.image.QLAsyncImage;
import org.ql.views.listview.QLXListView;

import smc.ng.ydtv.a.R;

public class TvListActivity extends ActActivity {

	/**
	 * Fixed section id and content type sent with every page request.
	 */
	private final int id = 1496 , contentType = 4;
	/**
	 * Offset of the next load-more page, equal to the number of rows loaded so far; set only in
	 * the request callback.
	 */
	private int start = 0;
	private QLXListView listView;
	private QLArrayAdapter<BroadcastChannel> adapter;

	private QLAsyncImage asyncImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ActTitleHandler dh = new ActTitleHandler();
		setAbsHandler(dh);

		setContentView(R.layout.tv_list);
		// Dialog 1 stays up until the first page is applied in refresh(boolean, List).
		showDialog(1);

		asyncImage = new QLAsyncImage(this);
		listView = (QLXListView) findViewById(R.id.listview);
		// Load-more starts disabled; the first callback decides whether to enable it.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id, not the position, indexes the adapter; negative ids have no adapter
				// item and are ignored.
				if (id >= 0) {
					BroadcastChannel sc = adapter.getItem((int) id);
					PlayerManager.play(TvListActivity.this,
							4, sc.getId(),
							sc.getFeeFlag());
				}
			}
		});
		adapter = new QLArrayAdapter<BroadcastChannel>(this, 0,
				new ArrayList<BroadcastChannel>()) {
			@SuppressWarnings("unchecked")
			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				BroadcastChannel item = getItem(position);
				HashMap<String, View> tag = null;
				// A view is reused only if it carries the holder map; otherwise a row is inflated
				// and its four child views are cached in a map under fixed keys.
				if (convertView == null
						|| (tag = (HashMap<String, View>) convertView.getTag()) == null) {
					convertView = View.inflate(TvListActivity.this,
							R.layout.tv_list_item, null);
					tag = new HashMap<String, View>();
					tag.put("icon", convertView.findViewById(org.ql.weibo.R.id.icon));
					tag.put("name", convertView.findViewById(R.id.channel_name));
					tag.put("now", convertView.findViewById(R.id.now_name));
					tag.put("next", convertView.findViewById(R.id.next_name));
					convertView.setTag(tag);
				}
				TextView text = (TextView) tag.get("name");
				text.setText(item.getChannelName());

				text = (TextView) tag.get("now");
				text.setText((TextUtils.isEmpty(item.getProgramPlaying()) ? ""
						: item.getProgramPlaying()));

				text = (TextView) tag.get("next");
				text.setText((TextUtils.isEmpty(item.getProgramNext()) ? ""
						: item.getProgramNext()));

				final ImageView icon = (ImageView) tag.get("icon");
				// The logo URL is stored on the icon so that the async callback, which may arrive
				// after the row has been recycled for another channel, sets the bitmap only if the
				// icon still expects that URL.
				icon.setTag(item.getChannelLogo());
				if (TextUtils.isEmpty(item.getChannelLogo())) {
					icon.setVisibility(View.GONE);
				} else {
					icon.setVisibility(View.VISIBLE);
					
					// A placeholder is shown until the logo loads, replacing any bitmap left by a
					// recycled row.
					icon.setImageResource(R.drawable.img_broken_large);
					asyncImage.loadImage(item.getChannelLogo(), new QLAsyncImage.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							if (bitmap != null && icon.getTag() != null && 
									icon.getTag().equals(imageUrl)) {
								icon.setImageBitmap(bitmap);
							}
						}
					});
				}
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		listView.setXListViewListener(new QLXListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refresh(true);
			}

			@Override
			public void onLoadMore() {
				refresh(false);
			}
		});
		refresh(true);
	}

	private synchronized void refresh(boolean clear, List<BroadcastChannel> list) {
		// A refresh replaces the old rows even with a null or empty page, and dialog 1 is removed
		// whatever page arrives.
		if (clear) {
			adapter.clear();
		}
		if (list != null && !list.isEmpty()) {
			adapter.addAll(list);
		}
		removeDialog(1);
	}

	@Override
	public void onDestroy() {
		if (asyncImage != null) {
			asyncImage.release();
		}
		super.onDestroy();
	}

	public synchronized void refresh(final boolean clear) {
		// A refresh always starts at offset 0, while load-more continues from start.
		final int tempStart = clear ? 0 : start, limit = 18;

		SectionController.contentListAsString(this, id,
				tempStart, limit, -1, contentType, null, null,
				null, null, -1, new Listener<Boolean, String>() {

					@Override
					public void onCallBack(Boolean status, String reply) {
						if (TextUtils.isEmpty(reply)) {
							reply = "";
						}
						JSONObject upJO = QLJsonUtil.doJSONObject(reply);
						List<BroadcastChannel> list = null;
						int totalCount = 0;
						if (upJO != null) {
							totalCount = QLJsonUtil.doInt(
									upJO.get("totalCount"), 0);
							QLJsonUtil.doInt(
									upJO.get("showMode"), 1);
							String results = QLJsonUtil.doString(upJO
									.get("results"));
							Gson gson = Public.getGson();
							list = gson
									.fromJson(
											results,
											new TypeToken<List<BroadcastChannel>>() {
											}.getType());
						}

						// After this fallback the list is never null, so the indicators are always
						// stopped and dialog 1 is removed even for an unparseable reply.
						if (list == null) {
							list = new ArrayList<BroadcastChannel>();
						}
						// Example with totalCount 40: the refresh gets 18 rows (start 18),
						// load-more from 18 gets 18 (start 36), and the next load-more gets 4
						// (start 40), which disables load-more.
						start = list.size() + (clear ? 0 : tempStart);

						if (clear) {
							listView.stopRefresh();
						} else {
							listView.stopLoadMore();
						}
						// start == 0 keeps load-more enabled when nothing has loaded, such as
						// after an empty or failed reply.
						if (start == 0 || start < totalCount) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						refresh(clear, list);
					}
				});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored, so dialog 1 and any other id get the same AppDialog.
		return new AppDialog(this);
	}
}
