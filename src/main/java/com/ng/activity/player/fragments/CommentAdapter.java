/*
 * Binds comment records to list rows that show a name, date, text, avatar and an up or down mark.
 * The owner builds it with an Activity context and a list, and swaps lists with setData. release
 * frees the image loader that every row's avatar goes through.
 */
package com.ng.activity.player.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.data.Public;
import com.jalnefen.pms.core.pojo.CommentInfo;

import java.text.SimpleDateFormat;
import java.util.List;

import org.ql.utils.image.QLAsyncImage;
import org.ql.utils.image.QLImageUtil;

import smc.ng.ydtv.a.R;

public class CommentAdapter extends BaseAdapter {
	/**
	 * Shared by every instance; formats each comment's creation time as year-month-day.
	 */
	public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	private List<CommentInfo> commentInfos;
	private final LayoutInflater layoutInflater;
	private final QLAsyncImage asyncImage;
	private final Context context;
	private Bitmap defaultUserIcon;

	public CommentAdapter(Context context, List<CommentInfo> commentInfos) {
		this.context = context;
		this.commentInfos = commentInfos;
		// The context is cast to Activity, so the adapter must be built from an Activity.
		asyncImage = new QLAsyncImage((Activity) this.context, 0, 0, 10.0F);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultUserIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_icon_default);
		// The default avatar is scaled with the same arguments the image loader was given, so the
		// placeholder and loaded avatars go through the same settings.
		defaultUserIcon = new QLImageUtil().zoomBitmap((Activity) this.context, defaultUserIcon, 0, 0, 10.0F);
	}

	public void setData(List<CommentInfo> commentInfos) {
		this.commentInfos = commentInfos;
	}

	public void release() {
		if (asyncImage != null) {
			asyncImage.release();
		}
	}

	@Override
	public int getCount() {
		return commentInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return commentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final ViewHolder holder;
		if (view == null) {
			view = layoutInflater.inflate(R.layout.item_comment_list_parade, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			holder.tvDate = (TextView) view.findViewById(R.id.tv_date);
			holder.tvContent = (TextView) view.findViewById(R.id.tv_content);
			holder.ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
			holder.ivDigg = (ImageView) view.findViewById(R.id.iv_digg);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		CommentInfo info = commentInfos.get(position);
		holder.tvDate.setText(formatter.format(info.getCreateTime()));
		String name;
		if (info.getNickname() == null) {
			// A comment with no nickname shows a guest label followed by its id, for example 游客123
			// for id 123.
			name = "游客" + info.getId();
		} else {
			name = info.getNickname();
		}
		holder.tvName.setText(name);
		holder.tvContent.setText(info.getContent());
		final ImageView icon = holder.ivIcon;
		String imgUrl = Public.addParamsToImageUrl(info.getHeadImg(), 80, 80);
		holder.ivIcon.setTag(imgUrl);
		// The placeholder is set first so a recycled row does not keep the previous comment's
		// avatar. The callback only replaces it while the tag still holds this row's URL.
		holder.ivIcon.setImageBitmap(defaultUserIcon);
		asyncImage.loadImage(imgUrl, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null) {
					if (icon.getTag() != null && icon.getTag().equals(imageUrl)) {
						icon.setImageBitmap(bitmap);
					}
				}
			}
		});
		// Digg type 1 shows the up image, 2 shows the down image, and any other value hides the
		// mark.
		switch (info.getDiggType()) {
		case 1:
			holder.ivDigg.setVisibility(View.VISIBLE);
			holder.ivDigg.setImageResource(R.drawable.btn_up_pressed);
			break;
		case 2:
			holder.ivDigg.setVisibility(View.VISIBLE);
			holder.ivDigg.setImageResource(R.drawable.btn_down_pressed);
			break;
		default:
			holder.ivDigg.setVisibility(View.GONE);
			break;
		}
		return view;
	}

	private class ViewHolder {
		public TextView tvName;
		public TextView tvDate;
		public TextView tvContent;
		public ImageView ivIcon;
		public ImageView ivDigg;// 点赞图片
	}
}
