/*
 * Feeds a list with one picture row per SectionContent: setData supplies the list, getCount
 * reports its size (0 while no list is set), and getView inflates or reuses a row, shows a loading
 * placeholder, then asks QLAsyncImage for the item's horizontal picture. The ImageView's tag holds
 * the URL last requested for that row, so that a callback arriving after the row was reused for
 * another item is ignored.
 */
package com.ng.activity.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalnefen.pms.core.pojo.SectionContent;

import java.util.List;

import org.ql.utils.image.QLAsyncImage;

import smc.ng.ydtv.a.R;

public class CommunityAdapter extends BaseAdapter {
	protected Context context;
	private final LayoutInflater layoutInflater;
	private final QLAsyncImage asyncImage;
	private List<SectionContent> datas;

	/**
	 * The context is cast to Activity for the image loader, so only an Activity can be passed
	 * here.
	 */
	public CommunityAdapter(Context ct) {
		this.context = ct;
		this.layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.asyncImage = new QLAsyncImage((Activity) this.context);
	}

	/**
	 * Stores the caller's list reference; NewsActivity follows each call with notifyDataSetChanged
	 * so the rows redraw.
	 */
	public void setData(List<SectionContent> list) {
		this.datas = list;
	}

	public int getCount() {
		return this.datas == null ? 0 : this.datas.size();
	}

	public Object getItem(int position) {
		return 0;
	}

	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public ImageView icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {

			convertView = this.layoutInflater.inflate(
					R.layout.item_community, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.icon = (ImageView) convertView
					.findViewById(org.ql.weibo.R.id.icon);

			convertView.setTag(viewHolder);
			final View view = convertView;
			// Once laid out, make the row's height a third of its width
			view.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// A first layout pass can report width 0; waiting for a positive width
							// and then removing the listener sizes the row once, e.g. a
							// 720-pixel-wide row gets height 240.
							if (view.getWidth() > 0) {
								view.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);

								AbsListView.LayoutParams l = (AbsListView.LayoutParams) view
										.getLayoutParams();
								l.height = view.getWidth() / 3;

								view.setLayoutParams(l);

							}

						}
					});
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final SectionContent info = this.datas.get(position);
		final ViewHolder holder = viewHolder;
		// Resetting to the placeholder first keeps a reused row from showing the previous item's
		// bitmap while the new one loads.
		holder.icon.setImageResource(R.drawable.nodata_loading);
		holder.icon.setScaleType(ImageView.ScaleType.CENTER);
		String url = info.getHorizontalPic();
		holder.icon.setTag(url);
		if (url != null) {
			holder.icon.setTag(info.getHorizontalPic());
			this.asyncImage.loadImage(info.getHorizontalPic(),
					new QLAsyncImage.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imgUrl) {
							// A reused row carries a newer URL (or null) in its tag, so a late
							// bitmap for an older URL fails this check and is dropped.
							if ((bitmap != null)
									&& (imgUrl.equals(holder.icon.getTag()))) {
								holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
								holder.icon.setImageBitmap(bitmap);
							}
						}
					});
		}

		return convertView;
	}

}
