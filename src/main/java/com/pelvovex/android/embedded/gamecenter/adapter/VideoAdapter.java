/*
 * Binds VideoInfo items to rows showing a thumbnail, title, introduction and update time. The
 * constructor sets up an image fetcher with a placeholder and the application's shared file cache.
 * getView reuses one view per position from lmap and loads the thumbnail through that fetcher on
 * every bind.
 */
package com.pelvovex.android.embedded.gamecenter.adapter;

import android.annotation.SuppressLint;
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
import com.pelvovex.android.framework.util.bitmap.JPBitmapCacheWork;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCallBackHanlder;
import com.pelvovex.android.framework.util.bitmap.JPDownloadBitmapHandler;
import com.pelvovex.android.framework.util.extend.draw.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class VideoAdapter extends BaseAdapter {
	private ArrayList<VideoInfo> videoinfos;
	private Context mContext;
	private JPBitmapCacheWork imageFetcher;
	private LayoutInflater inflater;
	// 使用map更加仔细将view进行重用
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	public VideoAdapter(Context context, ArrayList<VideoInfo> videoinfos) {
		this.videoinfos = videoinfos;
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Thumbnails are decoded at 128 and 64 dp, converted to pixels, in the argument order
		// JPDownloadBitmapHandler takes. empty_photo shows while loading.
		JPDownloadBitmapHandler downloadBitmapFetcher = new JPDownloadBitmapHandler(
				mContext, DensityUtils.dipTopx(mContext, 128),
				DensityUtils.dipTopx(mContext, 64));
		JPBitmapCallBackHanlder taBitmapCallBackHanlder = new JPBitmapCallBackHanlder();
		taBitmapCallBackHanlder.setLoadingImage(mContext,
				R.drawable.empty_photo);
		imageFetcher = new JPBitmapCacheWork(mContext);
		imageFetcher.setProcessDataHandler(downloadBitmapFetcher);
		imageFetcher.setCallBackHandler(taBitmapCallBackHanlder);
		imageFetcher.setFileCache(GameCenterApplication.getApplication().getFileCache());
	}

	@Override
	public int getCount() {
		return videoinfos.size();
	}

	@Override
	public Object getItem(int position) {
		return videoinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class ViewHolder {
		ImageView pic;
		TextView title;// 标题
		TextView introduction;// 简介
		TextView updateTime;// 更新时间
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// The first bind of a position inflates video_item and stores both the view and its
		// holder. Later binds return that same view and only reset its contents.
		if (lmap.get(position) == null) {
			view = inflater.inflate(R.layout.video_item, null);
			holder = new ViewHolder();
			holder.pic = (ImageView) view.findViewById(R.id.video_pic);
			holder.title = (TextView) view.findViewById(R.id.video_title);
			holder.introduction = (TextView) view.findViewById(R.id.video_introduction);
			holder.updateTime = (TextView) view.findViewById(R.id.video_updatetime);
			lmap.put(position, view);
			view.setTag(holder);
		} else {
			view = lmap.get(position);
			holder = (ViewHolder) view.getTag();
		}
		VideoInfo videoItem = videoinfos.get(position);
		// The picture is requested through the cache on every bind, so rebinding a cached view
		// reloads from cache rather than keeping the old bitmap state.
		imageFetcher.loadFormCache(videoItem.getVideoPic(), holder.pic);
		holder.title.setText(videoItem.getTitle());
		holder.introduction.setText(videoItem.getIntroduction());
		holder.updateTime.setText(videoItem.getUpdateTime());
		return view;
	}

}
