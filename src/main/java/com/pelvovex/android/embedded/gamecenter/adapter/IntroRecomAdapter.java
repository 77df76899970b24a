/*
 * Binds recommendation entries to list rows, each with an icon and a game name, and recycles row
 * views through a holder kept in each view's tag. Icons load through a bitmap cache worker set up
 * once in the constructor with a download handler, an empty_photo loading image and the
 * application's file cache. The list reference is kept as given, so the count and items follow any
 * change to it once the owner calls notifyDataSetChanged.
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
import com.pelvovex.android.embedded.gamecenter.entity.RecommendationInfo;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCacheWork;
import com.pelvovex.android.framework.util.bitmap.JPBitmapCallBackHanlder;
import com.pelvovex.android.framework.util.bitmap.JPDownloadBitmapHandler;
import com.pelvovex.android.framework.util.extend.draw.DensityUtils;

import java.util.ArrayList;

public class IntroRecomAdapter extends BaseAdapter
{

	private LayoutInflater inflater;
	private JPBitmapCacheWork imageFetcher;
	private ArrayList<RecommendationInfo> recommendationInfos;

	public IntroRecomAdapter(Context context,
			ArrayList<RecommendationInfo> recommendationInfos)
	{
		this.recommendationInfos = recommendationInfos;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Width and height are both 128dp converted with DensityUtils.dipTopx, the same setup the
		// other list adapters use.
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
		return recommendationInfos.size();
	}

	public Object getItem(int position)
	{
		return recommendationInfos.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// Only a fresh row is inflated and searched for its image and text views; a recycled row
		// reuses the holder from its tag, so both lookups happen once per view.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.recom_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView
					.findViewById(R.id.recom_item_img);
			holder.text = (TextView) convertView
					.findViewById(R.id.recom_item_text);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		RecommendationInfo recommendationInfo = recommendationInfos
				.get(position);

		// Runs on every bind, recycled rows included, so the image view is always handed the
		// current item's icon URL before the name is set.
		imageFetcher.loadFormCache(recommendationInfo.getIconurl(), holder.img);
		holder.text.setText(recommendationInfo.getGamename());
		return convertView;
	}

	static class ViewHolder
	{
		ImageView img;
		TextView text;
	}

}
