/*
 * Binds a list of CommentInfo objects to rows showing the author name, creation date, text, avatar
 * and a like or dislike mark. The constructor prepares an async image loader and a scaled default
 * avatar, and both require the context to be an Activity. Each row first shows the default avatar
 * and then swaps in the downloaded one, using the view tag to tell whether the row still belongs
 * to that download. setData replaces the list.
 */
package com.ng.data.adapter;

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
import java.util.Locale;

import org.ql.utils.image.QLAsyncImage;
import org.ql.utils.image.QLImageUtil;

import smc.ng.ydtv.a.R;

public class CommentAdapter extends BaseAdapter {

	/**
	 * Static, so one instance is shared by every adapter; only the date part of the creation time
	 * is shown.
	 */
	public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	
	private final Context context;
	
	private List<CommentInfo> commentInfos;
	
	private final LayoutInflater layoutInflater;
	
	private final QLAsyncImage asyncImage;
	
	private Bitmap defaultUserIcon;
	
	public CommentAdapter(final Context context, final List<CommentInfo> commentInfos){
		
		this.context = context;
		this.commentInfos = commentInfos;
		asyncImage = new QLAsyncImage((Activity)this.context, 0, 0, 10.0F);
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultUserIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.user_icon_default);
		// The default icon is scaled with the same arguments as the loader, so the placeholder and
		// downloaded avatars match.
		defaultUserIcon = new QLImageUtil().zoomBitmap((Activity)this.context, defaultUserIcon, 0, 0, 10.0F);
	}
	
	public void setData(List<CommentInfo> commentInfos){
		this.commentInfos = commentInfos;
	}
	
	@Override
	public int getCount() {
		return commentInfos.size();
	}

	@Override
	public Object getItem(final int position) {
		return commentInfos.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_comment_list, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.ivDigg = (ImageView) convertView.findViewById(R.id.iv_digg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CommentInfo info = commentInfos.get(position);
		holder.tvDate.setText(formatter.format(info.getCreateTime()));
		String name = null;
		// Comments without a nickname show "游客" plus the comment id, so id 42 gives "游客42".
		if(info.getNickname() == null){
			name = "游客" + info.getId();
		}else{
			name = info.getNickname();
		}
		holder.tvName.setText(name);
		holder.tvContent.setText(info.getContent());
		final ImageView ivIcon = holder.ivIcon;
		// Reset to the default before loading so a recycled row does not keep showing a previous
		// comment's avatar.
		ivIcon.setImageBitmap(defaultUserIcon);
		final String iconUrl = Public.addParamsToImageUrl(info.getHeadImg(), 80, 80);
		ivIcon.setTag(iconUrl);
		asyncImage.loadImage(iconUrl, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				// The tag is compared by reference with the string set for this row; if the row
				// was recycled for another comment, its tag holds a different string and the late
				// bitmap is dropped.
				if(null != bitmap && ivIcon.getTag() == iconUrl){
					ivIcon.setImageBitmap(bitmap);
				}
			}
		});
		// Digg type 1 shows the up icon and 2 the down icon; any other value hides the view with
		// GONE.
		switch(info.getDiggType()){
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
		
		return convertView;
	}

	private class ViewHolder {
		public TextView tvName;
		public TextView tvDate;
		public TextView tvContent;
		public ImageView ivIcon;
		public ImageView ivDigg;
	}
}
