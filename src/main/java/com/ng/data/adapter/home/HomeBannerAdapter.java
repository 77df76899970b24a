/*
 * Feeds an endlessly scrolling banner of section pictures. getCount reports Integer.MAX_VALUE
 * whenever data exists, and getView wraps any position onto the list with modulo. Each cell shows
 * a loading placeholder, asynchronously loads a 480 by 225 version of the horizontal picture, and
 * forwards taps to an optional listener. The image view's tag is set to the URL and then replaced
 * by the position, and both the load callback and the click handler read it.
 */
package com.ng.data.adapter.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ng.data.Public;
import com.jalnefen.pms.core.pojo.SectionContent;

import java.util.List;

import org.ql.utils.image.QLAsyncImage;

import smc.ng.ydtv.a.R;

public class HomeBannerAdapter extends BaseAdapter {
	private final QLAsyncImage asyncImage;
	private final Context mContext;
	private List<SectionContent> bannerData;
	private AdapterView.OnItemClickListener onItemClickListener;
	
	private class ViewHolder {
		public ImageView img;
	}
	
	public HomeBannerAdapter(Context context) {
		mContext = context;
		asyncImage = new QLAsyncImage((Activity)context);
	}
	
	@Override
	public int getCount() {
		// A huge count lets the banner scroll without end; an empty or missing list reports zero
		// so getView never indexes into it.
		return (bannerData==null || bannerData.size()==0)?0:Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_home_bannerl, null);
			vh = new ViewHolder();
			vh.img = (ImageView)convertView.findViewById(R.id.imgView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Wraps the position, e.g. with 3 banners position 7 maps to item 1.
		final SectionContent info = bannerData.get(position%bannerData.size());
		final ImageView icon = vh.img;
		icon.setImageResource(R.drawable.nodata_loading);
		// CENTER keeps the placeholder unscaled; the callback switches to FIT_XY once the real
		// picture arrives.
		icon.setScaleType(ImageView.ScaleType.CENTER);
		final String imgUrl = Public.addParamsToImageUrl(info.getHorizontalPic(), 480, 225);
		icon.setTag(imgUrl);
		asyncImage.loadImage(imgUrl, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				Object tag = icon.getTag();
				// The tag is the URL until the line below replaces it with the position, so either
				// value is accepted; if the view was rebound to another position meanwhile,
				// neither matches and the bitmap is discarded.
				if (!imgUrl.equals(tag) && !Integer.valueOf(position).equals(tag)) {
					return;
				}
				icon.setScaleType(ImageView.ScaleType.FIT_XY);
				icon.setImageBitmap(imageBitmap);
			}
		});
		vh.img.setTag(position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onItemClickListener!=null){
					// This is the raw, unwrapped position, passed as both position and id with a
					// null parent, so a listener mapping it back to the list needs the same
					// modulo.
					int id = (Integer) (v.findViewById(R.id.imgView).getTag());
					onItemClickListener.onItemClick(null, v, id, id);
				}
			}
		});
		return convertView;
	}
	
	public void setData(List<SectionContent> bannerData){
		this.bannerData = bannerData;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
		this.onItemClickListener = onItemClickListener;
	}
}
