/*
 * Binds a list of video entries to list rows, each showing a title and a thumbnail, and recycles
 * row views through a holder stored in each view's tag. Thumbnails go through a bitmap cache
 * worker built once in the constructor from a download handler, a placeholder drawable and the
 * application's file cache. The list reference is kept as passed, so changes the owner makes to it
 * show after notifyDataSetChanged.
 */
package com.pelvovex.android.embedded.gamecenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovex.android.embedded.gamecenter.GameCenterApplication;
import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.entity.VideoInfo;
import com.pelvovex.android.framework.common.JPBaseEntity;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCacheWork;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCallBackHanlder;
import com.pelvovex.android.framework.util.bitmap.JPDownloadBitmapHandler;
import com.pelvovex.android.framework.util.extend.draw.DensityUtils;

import java.util.ArrayList;

public class DataVideoAdapter extends BaseAdapter
{

	private LayoutInflater inflater;
	private JPBitmapCacheWork imageFetcher;
	private ArrayList<JPBaseEntity> dataInfos;

	public DataVideoAdapter(Context context,
			ArrayList<JPBaseEntity> dataInfos)
	{
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dataInfos = dataInfos;
		// The same 128dp value, converted by DensityUtils.dipTopx, is given for both dimensions,
		// and empty_photo is set as the loading image.
		JPDownloadBitmapHandler downloadBitmapFetcher = new JPDownloadBitmapHandler(
				context, DensityUtils.dipTopx(context, 128),
				DensityUtils.dipTopx(context, 128));
		JPBitmapCallBackHanlder taBitmapCallBackHanlder = new JPBitmapCallBackHanlder();
		taBitmapCallBackHanlder.setLoadingImage(context, R.drawable.empty_photo);
		imageFetcher = new JPBitmapCacheWork(context);
		imageFetcher.setProcessDataHandler(downloadBitmapFetcher);
		imageFetcher.setCallBackHandler(taBitmapCallBackHanlder);
		imageFetcher.setFileCache(GameCenterApplication.getApplication().getFileCache());
	}

	public int getCount()
	{
		return dataInfos.size();
	}

	public Object getItem(int position)
	{
		return dataInfos.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// A null convertView means no row is available to recycle, so one is inflated and its two
		// child views are looked up once and stored in the tag; a recycled row skips both steps.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.data_video_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.video_item_title);
			holder.img = (ImageView) convertView
					.findViewById(R.id.video_item_img);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Every element must be a VideoInfo; any other JPBaseEntity subtype throws
		// ClassCastException here.
		VideoInfo videoInfo = (VideoInfo) dataInfos.get(position);
		holder.title.setText(videoInfo.getTitle());
		// Runs on every bind, recycled rows included, so the image view is always handed the
		// current item's picture URL.
		imageFetcher.loadFormCache(videoInfo.getVideoPic(), holder.img);
		return convertView;
	}

	static class ViewHolder
	{
		TextView title;
		ImageView img;
	}

}
