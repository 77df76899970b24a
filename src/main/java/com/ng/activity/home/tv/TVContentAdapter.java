/*
 * Binds each live channel to a list row showing screenshot, logo, name, a fee badge, the current
 * and next programme, and a progress bar for the current programme. Images go through one
 * QLAsyncImage per adapter. A bitmap it returns right away is shown at once; otherwise a callback
 * fills the row later. The busy flag is read when a row is bound, and late callbacks for rows
 * bound while busy are dropped. Rows are filled again when the owner calls notifyDataSetChanged
 * after setting busy back to false. release should be called when the owner is destroyed so the
 * image loader can free its resources.
 */
package com.ng.activity.home.tv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ng.data.Public;
import com.jalnefen.pms.core.pojo.BroadcastChannel;
import com.jalnefen.pms.core.pojo.SectionInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.ql.utils.image.QLAsyncImage;
import org.ql.views.textview.MarqueeTextView;

import smc.ng.ydtv.a.R;

public class TVContentAdapter extends BaseAdapter implements View.OnClickListener {

	private final Context context;
	private List<BroadcastChannel> datas;
	private OnItemClickListener onItemClickListener;
	private final QLAsyncImage asyncImage;
	private SectionInfo.FeeFlag feeFlag;
	/**
	 * Set by the owner while the list scrolls; each getView call copies it, so a callback only
	 * sees the value from bind time.
	 */
	private boolean busy = false;
	/**
	 * When true, a row whose programme times cannot be parsed shows a full progress bar instead of
	 * an empty one.
	 */
	private boolean broadcastSection;

	public TVContentAdapter(Context context) {
		this.context = context;
		// The cast means the adapter must be built with an Activity context, or construction
		// throws ClassCastException.
		this.asyncImage = new QLAsyncImage((Activity) context);
	}

	public void release() {
		if (asyncImage != null)
			asyncImage.release();
	}

	/**
	 * The fee flag is looked up once per data set from the section id, and every row is judged
	 * against it; this method does not refresh the list itself.
	 */
	public void setData(List<BroadcastChannel> datas, int sectionId) {
		this.datas = datas;
		this.feeFlag = Public.getSectionFeeFlagById(context, sectionId);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView1(position, convertView, parent);
	}

	@SuppressWarnings("unchecked")
	public View getView1(int position, View v, ViewGroup parent) {
		final BroadcastChannel channel = datas.get(position);
		HashMap<String, View> map = null;
		// A recycled view without a map tag is treated as new and inflated again.
		if (v == null || (map = (HashMap<String, View>) v.getTag()) == null) {
			v = View.inflate(context, R.layout.tv_list_item, null);
			map = new HashMap<String, View>();
			map.put("screenshot", v.findViewById(R.id.screenshot));
			map.put("fee_flag", v.findViewById(R.id.fee_flag));
			map.put("icon", v.findViewById(org.ql.weibo.R.id.icon));
			map.put("channel_name", v.findViewById(R.id.channel_name));
			map.put("now_time", v.findViewById(R.id.now_time));
			map.put("now_name", v.findViewById(R.id.now_name));
			map.put("next_time", v.findViewById(R.id.next_time));
			map.put("next_name", v.findViewById(R.id.next_name));
			map.put("progress", v.findViewById(R.id.propress));
			v.setTag(map);
		}
		// Shared by the screenshot and icon callbacks of this one binding, so the icon can fill
		// the screenshot slot only until a real screenshot arrives.
		final IsObtain isObtain = new IsObtain();
		final ImageView screenshot = (ImageView) map.get("screenshot");
		// busy state at the time the row was bound
		final boolean busy = this.busy;
		final String screenshotUrl = Public.addParamsToImageUrl(channel.getScreenshotURL(), 120, 90);
		// The URL string is stored as the view tag, and the callback compares tags by reference,
		// so only this exact String instance passes; rebinding the row stores a new instance and
		// older callbacks stop.
		screenshot.setTag(screenshotUrl);
		Bitmap screenshot_bitmap = asyncImage.loadImage(screenshotUrl, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				if (busy || screenshot.getTag() != screenshotUrl)
					return;
				if (imageBitmap != null) {
					// Locks on the screenshot view so this write and the icon callback's check of
					// isObtain do not interleave.
					synchronized (screenshot) {
						screenshot.setImageBitmap(imageBitmap);
						isObtain.obtain = true;
					}
				} else {
					if (isObtain.obtain)
						return;
				}
			}
		});
		// A non-null result is a bitmap that is already available; a null result shows the
		// broken-image placeholder until the callback replaces it.
		if (screenshot_bitmap != null) {
			screenshot.setImageBitmap(screenshot_bitmap);
		} else {
			screenshot.setImageResource(R.drawable.img_broken);
		}
		final ImageView icon = (ImageView) map.get("icon");
		final String iconUrl = Public.addParamsToImageUrl(channel.getChannelLogo(), 120, 90);
		icon.setTag(iconUrl);
		Bitmap icon_bitmap = asyncImage.loadImage(iconUrl, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
				if (busy || icon.getTag() != iconUrl)
					return;
				if (imageBitmap != null) {
					icon.setImageBitmap(imageBitmap);
					// If the icon loads before the screenshot, the logo is drawn, fitted, in the
					// screenshot slot as a fallback.
					synchronized (screenshot) {
						if (!isObtain.obtain) {
							screenshot.setImageBitmap(imageBitmap);
							screenshot.setScaleType(ImageView.ScaleType.FIT_CENTER);
						}
					}
				} else {
					icon.setImageResource(R.drawable.nodata_channel);
				}
			}
		});
		if (icon_bitmap != null) {
			icon.setImageBitmap(icon_bitmap);
		} else {
			icon.setImageResource(R.drawable.img_broken);
		}

		TextView channel_name = (TextView) map.get("channel_name");
		channel_name.setText(channel.getChannelName());
		channel_name.getPaint().setFakeBoldText(true);
		ImageView feeflag = (ImageView) map.get("fee_flag");

		// A Free section shows the badge on every row; a Default section shows it only for
		// channels whose own fee flag is 0; any other section flag hides it.
		if (SectionInfo.FeeFlag.Free == feeFlag) {
			feeflag.setVisibility(View.VISIBLE);
		} else if (SectionInfo.FeeFlag.Default == feeFlag) {
			feeflag.setVisibility(channel.getFeeFlag() == 0 ? View.VISIBLE : View.INVISIBLE);
		} else {
			feeflag.setVisibility(View.INVISIBLE);
		}
		TextView now_time = (TextView) map.get("now_time");
		if (TextUtils.isEmpty(channel.getProgramPlayingStartTime())) {
			now_time.setText("");
		}
		MarqueeTextView now_name = (MarqueeTextView) map.get("now_name");
		if (TextUtils.isEmpty(channel.getProgramPlaying())) {
			now_name.setText("");
		} else {
			// Text is set only when it differs, so rebinding the same channel leaves the marquee
			// text untouched.
			if (!now_name.getText().equals(channel.getProgramPlaying())) {
				now_name.setText(channel.getProgramPlaying());
			}
		}
		TextView next_time = (TextView) map.get("next_time");
		if (TextUtils.isEmpty(channel.getProgramNextStartTime())) {
			next_time.setText("");
		}
		TextView next_name = (TextView) map.get("next_name");
		next_name.setText(TextUtils.isEmpty(channel.getProgramNext()) ? "暂无节目预告" : channel.getProgramNext());
		ProgressBar progress = (ProgressBar) map.get("progress");
		// Reset first because the row may be recycled; if parsing fails below, it stays at 0
		// unless the section is a broadcast one.
		progress.setProgress(0);
		try {
			Date date_playing = Public.formatter.parse(channel.getProgramPlayingStartTime());
			now_time.setText(Public.formatterTime.format(date_playing));
			Date date_next = Public.formatter.parse(channel.getProgramNextStartTime());
			next_time.setText(Public.formatterTime.format(date_next));
			// Elapsed share of the current slot, as a percentage: start 10:00, next 11:00, last
			// list refresh 10:15 gives 15/60 × 100 = 25.
			progress.setProgress((int) ((double) (Public.liveListRefreshTime - date_playing.getTime()) / (date_next.getTime() - date_playing.getTime()) * 100));
		} catch (Exception e) {
			if(broadcastSection){
				progress.setProgress(progress.getMax());
			}
			Log.getStackTraceString(e);
		}
		return v;
	}

	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

	@Override
	public void onClick(View v) {
		if (onItemClickListener != null) {
			onItemClickListener.onItemClick((Integer) v.getTag());
		}
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * A mutable holder, because the anonymous callbacks can only capture final locals.
	 */
	private class IsObtain {
		private boolean obtain = false;
	}
	
	/**
	 * 设置当前栏目是否为广播栏目(广播栏目没有预告进度)
	 * @param broadcastSection 是否广播栏目，true为广播，false为非广播
	 */
	public void setBroadcastSection(boolean broadcastSection) {
		this.broadcastSection = broadcastSection;
	}
}
