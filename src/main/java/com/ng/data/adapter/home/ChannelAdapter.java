/*
 * Supplies list rows that show each section's name and logo. setData hands over the list, getCount
 * sizes from it, and getView builds or reuses a row whose child views are cached in a map kept as
 * the row's tag, then starts an async logo load. The image view's own tag holds the logo URL it
 * should show, so a late load only draws into a row still bound to that section.
 */
package com.ng.data.adapter.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnefen.pms.core.pojo.SectionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ql.utils.image.QLAsyncImage;

import smc.ng.ydtv.a.R;

@SuppressWarnings("unchecked")
public class ChannelAdapter extends BaseAdapter {
	protected Context context;
	private LayoutInflater layoutInflater;
	private List<SectionInfo> sectionInfos;
	private QLAsyncImage asyncImage;

	public ChannelAdapter(Context context, QLAsyncImage asyncImage) {
		this.context = context;
		this.layoutInflater = ((LayoutInflater) context
				.getSystemService("layout_inflater"));
		this.asyncImage = asyncImage;
	}

	public void setData(List<SectionInfo> sectionInfos) {
		this.sectionInfos = sectionInfos;
	}

	public int getCount() {
		// A null list yields zero rows, so no row is requested before setData is called.
		return this.sectionInfos == null ? 0 : this.sectionInfos.size();
	}

	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(final int i, View view, ViewGroup parent) {
		Map<String, View> views = null;
		SectionInfo info;
		if (view != null) {
			// A recycled row carries its cached child-view map as its tag; with no map, a fresh
			// row is inflated and the map is built once.
			views = (HashMap) view.getTag();
		}
		if (views == null) {
			view = this.layoutInflater.inflate(R.layout.item_channel_section,
					parent, false);
			views = new HashMap<String, View>();
			views.put("img", view.findViewById(R.id.img));
			views.put("title",
					view.findViewById(org.ql.weibo.R.id.title));
			view.setTag(views);
		}
		info = this.sectionInfos.get(i);
		((TextView) views.get("title")).setText(info.getSectionName());
		final ImageView img = (ImageView) views.get("img");
		// The placeholder is set first so a reused row doesn't keep showing the previous section's
		// logo while this one loads.
		img.setImageResource(R.drawable.nodata);
		img.setTag(info.getSectionLogo());
		this.asyncImage.loadImage(info.getSectionLogo(),
				new QLAsyncImage.ImageCallback() {
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// If the row was rebound to another section before the load finished, its
						// tag holds a different URL and the bitmap is dropped.
						if ((bitmap != null)
								&& (img.getTag() != null)
								&& (img.getTag()
										.equals(imageUrl))) {
							img.setImageBitmap(bitmap);
						}
					}
				});
		return view;
	}
}
