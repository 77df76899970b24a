/*
 * Adapts a list of SectionContent items for a list view in one of four layouts: single column with
 * a picture, two-column grid, three-column grid, or plain text. getCount turns items into rows,
 * and getView hands each row to the binder for the current mode. Each binder maps the row position
 * to data indexes and tags every click mask with its data index, so onClick reports a data index
 * to the listener. One shared QLAsyncImage loads all pictures, and the busy flag switches it to
 * cache-only loading while the list is scrolling. setData must supply the list before rows are
 * bound, and release frees the loader when the page is destroyed.
 */
package com.ng.activity.section;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ng.data.Public;
import com.jalnefen.pms.core.pojo.SectionContent;
import com.jalnefen.pms.core.pojo.SectionInfo;

import java.util.List;

import org.ql.utils.QLStringUtils;
import org.ql.utils.image.QLAsyncImage;
import org.ql.views.proportion.ProportionImageView;

import smc.ng.ydtv.a.R;

/**
 * 栏目
 */
public class SectionContentAdapter extends BaseAdapter implements View.OnClickListener {
	private final LayoutInflater layoutInflater;
	private final Context context;
	/**
	 * Shared by every row, so its load type is set again just before each loadImage call instead
	 * of once.
	 */
	private final QLAsyncImage asyncImage;
	private List<SectionContent> datas;
	private OnItemClickListener onItemClickListener;
	/**
	 * Also the number of items per row for modes 1 to 3; it is fixed at construction, so every row
	 * uses the same layout and recycled views always carry the matching holder type.
	 */
	private int showMode = 1; // 栏目显示模式 1代表单列，2代表二列，3代表三列, 4代表文本列表 默认为单列
	/**
	 * Read only when a row is bound; a row bound while busy keeps its cache-only result until it
	 * is bound again.
	 */
	private boolean busy = false; // 用户是否在滑动中
	private SectionInfo.FeeFlag feeFlag;
	private View topDriver;

	public SectionContentAdapter(Context context, int showMode) {
		this.context = context;
		this.showMode = showMode;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The context must be an Activity, or this cast throws ClassCastException.
		asyncImage = new QLAsyncImage((Activity) this.context);
	}

	/** 在页面destroy时销毁 */
	public void release() {
		if (asyncImage != null) {
			asyncImage.release();
		}
	}

	/**
	 * Keeps the caller's list reference and looks up the section's fee flag by id; it does not
	 * refresh the view itself.
	 */
	public void setData(List<SectionContent> datas, int sectionId) {
		this.datas = datas;
		this.feeFlag = Public.getSectionFeeFlagById(this.context, sectionId);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	@Override
	public int getCount() {
		// No data yet means zero rows, so no binder is called while datas is null.
		if (this.datas == null) {
			return 0;
		}
		if (this.showMode == 4) {
			return this.datas.size();
		} else {
			// Rounds up so a partial last row still counts, e.g. 7 items in mode 3 give ceil(7 /
			// 3.0) = 3 rows, the last holding one item; mode 1 gives the item count.
			return (int) Math.ceil(this.datas.size() / (this.showMode * 1.0));
		}
	}

	@Override
	public Object getItem(int position) {
		// Always 0; clients get the data index through OnItemClickListener instead.
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any other mode leaves convertView as passed in, so the top divider lookup below needs a
		// non-null view.
		switch (this.showMode) {
		case 1:
			convertView = getView1(position, convertView, parent);
			break;
		case 2:
			convertView = getView2(position, convertView, parent);
			break;
		case 3:
			convertView = getView3(position, convertView, parent);
			break;
		case 4:
			convertView = getView4(position, convertView, parent);
			break;

		default:
			break;
		}
		// 仅第一行显示顶部分隔，布局中没有时不处理
		topDriver = convertView.findViewById(R.id.top_driver);
		if (null != topDriver) {
			if (position == 0) {
				topDriver.setVisibility(View.VISIBLE);
			} else {
				topDriver.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * 单列加载方式
	 */
	public View getView1(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder;
		if (convertView == null) {

			// Passing parent with attachToRoot false lets the layout's own parameters apply
			// without adding the row to the list twice.
			convertView = this.layoutInflater.inflate(R.layout.item_section_content, parent, false);
			holder = new ViewHolder1();
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv_text1);
			// Text size in pixels scales with screen width, e.g. a 1080 px wide screen gives 1080
			// / 25 = 43.2 px here and 36 px for the two smaller lines.
			holder.tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.screenWidth(this.context) / 25.0F);
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv_text2);
			holder.tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.screenWidth(this.context) / 30.0F);
			holder.tv3 = (TextView) convertView.findViewById(R.id.tv_text3);
			holder.tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.screenWidth(this.context) / 30.0F);
			holder.ivIcon = (ProportionImageView) convertView.findViewById(R.id.iv_icon);
			holder.feeFlag = (ImageView) convertView.findViewById(R.id.fee_flag);
			holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.btnMask = convertView.findViewById(R.id.btn_mask);
			holder.lyIcon = convertView.findViewById(R.id.ly_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder1) convertView.getTag();
		}

		// In single-column mode the row position is also the data index.
		holder.btnMask.setTag(position);
		holder.btnMask.setOnClickListener(this);

		// Looked up on every bind rather than cached in the holder, because a recycled view may
		// have served row 0 before.
		if (position == 0) {
			// 仅第一行显示顶部填充
			convertView.findViewById(R.id.top_driver_fill).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.top_driver_fill).setVisibility(View.GONE);
		}

		final SectionContent info = this.datas.get(position);

		// 没有横图时隐藏图片区域
		if (info.getHorizontalPic() == null) {
			holder.lyIcon.setVisibility(View.GONE);
		} else {
			holder.lyIcon.setVisibility(View.VISIBLE);
		}

		holder.tv1.setText(info.getName());
		holder.tv2.setText(info.getDescription());
		String date = Public.formatterDate.format(info.getCreateTime());
		holder.tv3.setText(date);
		holder.ivType.setImageResource(Public.getContentIconFormContentType(info.getContentType()));

		// Skips the image work entirely for rows whose picture area was just hidden.
		if (holder.lyIcon.getVisibility() == View.VISIBLE) {
			if (this.busy) {
				this.asyncImage.setLoadType(QLAsyncImage.LOAD_CACHE_ONLY);
			} else {
				this.asyncImage.setLoadType(QLAsyncImage.LOAD_ALL);
			}
			final ProportionImageView icon = holder.ivIcon;
			// Size parameters come from the image view's current size, which is 0 by 0 before the
			// view has been laid out, so the first binding of a fresh view sends zeros.
			final String imgUrl = Public.addParamsToImageUrl(info.getHorizontalPic(), holder.ivIcon.getWidth(),
					holder.ivIcon.getHeight());
			// The URL tag lets the callback tell whether this recycled view still wants this
			// picture.
			holder.ivIcon.setTag(imgUrl);
			// Placeholder replaces the previous row's bitmap so a recycled view never shows a
			// stale picture while loading.
			icon.setImageResource(R.drawable.nodata_list_cf);
			this.asyncImage.loadImage(imgUrl, new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null) {
						// Drops results for views that were rebound to another URL before the load
						// finished.
						if (null != icon.getTag() && imageUrl.equals(icon.getTag().toString())) {
							icon.setImageBitmap(bitmap);
						}
					}
				}
			});
		}

		return convertView;
	}

	public View getView2(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		if (convertView == null) {
			convertView = this.layoutInflater.inflate(R.layout.item_section_content_two, parent, false);
			holder = new ViewHolder2();
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			holder.tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.screenWidth(this.context) / 25.0F);
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			holder.tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.screenWidth(this.context) / 25.0F);
			holder.ivIcon1 = (ProportionImageView) convertView.findViewById(R.id.iv_icon1);
			holder.ivIcon2 = (ProportionImageView) convertView.findViewById(R.id.iv_icon2);
			holder.ly1 = convertView.findViewById(R.id.ly1);
			holder.ly2 = convertView.findViewById(R.id.ly2);
			holder.btnMask1 = convertView.findViewById(R.id.btn_mask1);
			holder.btnMask2 = convertView.findViewById(R.id.btn_mask2);
			holder.feeFlag1 = convertView.findViewById(R.id.fee_flag1);
			holder.feeFlag2 = convertView.findViewById(R.id.fee_flag2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}

		// Cell k of row p shows data index showMode * p + k, e.g. row 2 in mode 2 covers indexes 4
		// and 5.
		holder.btnMask1.setTag(this.showMode * position);
		holder.btnMask1.setOnClickListener(this);
		holder.btnMask2.setTag(this.showMode * position + 1);
		holder.btnMask2.setOnClickListener(this);

		// The first cell always exists, because getCount rounds up only when at least one item
		// remains for the row.
		SectionContent info = this.datas.get(this.showMode * position);
		holder.tv1.setText(info.getName());

		if (this.busy) {
			this.asyncImage.setLoadType(QLAsyncImage.LOAD_CACHE_ONLY);
		} else {
			this.asyncImage.setLoadType(QLAsyncImage.LOAD_ALL);
		}
		// The two-column layout uses the horizontal picture as is, without the size parameters
		// added in single-column mode.
		String imgUrl = info.getHorizontalPic();
		final ProportionImageView icon1 = holder.ivIcon1;
		icon1.setTag(imgUrl);
		icon1.setImageResource(R.drawable.img_broken);
		this.asyncImage.loadImage(imgUrl, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null && null != icon1.getTag() && imageUrl.equals(icon1.getTag().toString())) {
					icon1.setImageBitmap(bitmap);
				}
			}
		});

		// The second cell is filled only when its index is in range, e.g. 5 items put index 4 in
		// row 2 but no index 5, so ly2 is hidden.
		if (this.showMode * position + 1 < this.datas.size()) {
			holder.ly2.setVisibility(View.VISIBLE);
			final SectionContent info2 = this.datas.get(this.showMode * position + 1);
			holder.tv2.setText(info2.getName());
			if (this.busy) {
				this.asyncImage.setLoadType(QLAsyncImage.LOAD_CACHE_ONLY);
			} else {
				this.asyncImage.setLoadType(QLAsyncImage.LOAD_ALL);
			}
			String imgUrl2 = info2.getHorizontalPic();
			final ProportionImageView icon2 = holder.ivIcon2;
			icon2.setTag(imgUrl2);
			icon2.setImageResource(R.drawable.img_broken);
			this.asyncImage.loadImage(imgUrl2, new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null && null != icon2.getTag() && imageUrl.equals(icon2.getTag().toString())) {
						icon2.setImageBitmap(bitmap);
					}
				}
			});
		} else {
			// INVISIBLE rather than GONE keeps the empty cell's space, so the lone first cell
			// keeps its column width.
			holder.ly2.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public View getView3(int position, View convertView, ViewGroup parent) {
		ViewHolder3 holder;
		if (convertView == null) {
			convertView = this.layoutInflater.inflate(R.layout.item_section_content_three, parent, false);
			holder = new ViewHolder3();
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			holder.tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.screenWidth(this.context) / 25.0F);
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			holder.tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.screenWidth(this.context) / 25.0F);
			holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
			holder.tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, Public.screenWidth(this.context) / 25.0F);
			holder.ivIcon1 = (ProportionImageView) convertView.findViewById(R.id.iv_icon1);
			holder.ivIcon2 = (ProportionImageView) convertView.findViewById(R.id.iv_icon2);
			holder.ivIcon3 = (ProportionImageView) convertView.findViewById(R.id.iv_icon3);
			holder.ly1 = convertView.findViewById(R.id.ly1);
			holder.ly2 = convertView.findViewById(R.id.ly2);
			holder.ly3 = convertView.findViewById(R.id.ly3);
			holder.btnMask1 = convertView.findViewById(R.id.btn_mask1);
			holder.btnMask2 = convertView.findViewById(R.id.btn_mask2);
			holder.btnMask3 = convertView.findViewById(R.id.btn_mask3);
			holder.feeFlag1 = convertView.findViewById(R.id.fee_flag1);
			holder.feeFlag2 = convertView.findViewById(R.id.fee_flag2);
			holder.feeFlag3 = convertView.findViewById(R.id.fee_flag3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder3) convertView.getTag();
		}

		holder.btnMask1.setTag(this.showMode * position);
		holder.btnMask1.setOnClickListener(this);
		holder.btnMask2.setTag(this.showMode * position + 1);
		holder.btnMask2.setOnClickListener(this);
		holder.btnMask3.setTag(this.showMode * position + 2);
		holder.btnMask3.setOnClickListener(this);

		SectionContent info = this.datas.get(this.showMode * position);
		holder.tv1.setText(info.getName());
		// The vertical picture is preferred, and the horizontal one is used when the vertical URL
		// is null or empty.
		String imgUrl = info.getVerticalPic();
		if (QLStringUtils.isEmpty(imgUrl)) {
			imgUrl = info.getHorizontalPic();
		}
		if (this.busy) {
			this.asyncImage.setLoadType(QLAsyncImage.LOAD_CACHE_ONLY);
		} else {
			this.asyncImage.setLoadType(QLAsyncImage.LOAD_ALL);
		}

		final ProportionImageView icon1 = holder.ivIcon1;
		icon1.setTag(imgUrl);
		icon1.setImageResource(R.drawable.img_broken);
		this.asyncImage.loadImage(imgUrl, new QLAsyncImage.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				if (bitmap != null && null != icon1.getTag() && imageUrl.equals(icon1.getTag().toString())) {
					icon1.setImageBitmap(bitmap);
				}
			}
		});

		if (this.showMode * position + 1 < this.datas.size()) {
			holder.ly2.setVisibility(View.VISIBLE);
			SectionContent info2 = this.datas.get(this.showMode * position + 1);
			holder.tv2.setText(info2.getName());
			String imgUrl2 = info2.getVerticalPic();
			if (QLStringUtils.isEmpty(imgUrl2)) {
				imgUrl2 = info2.getHorizontalPic();
			}

			if (this.busy) {
				this.asyncImage.setLoadType(QLAsyncImage.LOAD_CACHE_ONLY);
			} else {
				this.asyncImage.setLoadType(QLAsyncImage.LOAD_ALL);
			}

			final ProportionImageView icon2 = holder.ivIcon2;
			icon2.setTag(imgUrl2);
			icon2.setImageResource(R.drawable.img_broken);
			this.asyncImage.loadImage(imgUrl2, new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null && null != icon2.getTag() && imageUrl.equals(icon2.getTag().toString())) {
						icon2.setImageBitmap(bitmap);
					}
				}
			});
		} else {
			holder.ly2.setVisibility(View.INVISIBLE);
		}

		// Same range rule for the third cell, e.g. 7 items leave indexes 7 and 8 of row 2 empty,
		// hiding ly2 and ly3.
		if (this.showMode * position + 2 < this.datas.size()) {

			holder.ly3.setVisibility(View.VISIBLE);
			SectionContent info3 = this.datas.get(this.showMode * position + 2);
			holder.tv3.setText(info3.getName());
			String imgUrl3 = info3.getVerticalPic();
			if (QLStringUtils.isEmpty(imgUrl3)) {
				imgUrl3 = info3.getHorizontalPic();
			}
			// Setting the tag before the load call is what matters for the stale check; here it
			// happens earlier than in the other cells, which has the same effect.
			holder.ivIcon3.setTag(imgUrl3);

			if (this.busy) {
				this.asyncImage.setLoadType(QLAsyncImage.LOAD_CACHE_ONLY);
			} else {
				this.asyncImage.setLoadType(QLAsyncImage.LOAD_ALL);
			}

			final ProportionImageView icon3 = holder.ivIcon3;
			icon3.setImageResource(R.drawable.img_broken);
			this.asyncImage.loadImage(imgUrl3, new QLAsyncImage.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap bitmap, String imageUrl) {
					if (bitmap != null && null != icon3.getTag() && imageUrl.equals(icon3.getTag().toString())) {
						icon3.setImageBitmap(bitmap);
					}
				}
			});
		} else {
			holder.ly3.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	/**
	 * 第4种显示方式（文本列表）
	 */
	public View getView4(int position, View convertView, ViewGroup parent) {
		// The text list loads no pictures, so the busy flag has no effect here, and text sizes
		// come from the layout rather than the screen width.
		ViewHolder4 holder;
		if (convertView == null) {
			convertView = this.layoutInflater.inflate(R.layout.item_section_content_text, parent, false);
			holder = new ViewHolder4();
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv_text1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv_text2);
			holder.tv3 = (TextView) convertView.findViewById(R.id.tv_text3);
			holder.btnMask = convertView.findViewById(R.id.btn_mask);
			holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder4) convertView.getTag();
		}

		holder.btnMask.setTag(position);
		holder.btnMask.setOnClickListener(this);

		final SectionContent info = this.datas.get(position);
		holder.tv1.setText(info.getName());
		holder.tv2.setText(info.getDescription());
		String date = Public.formatterDate.format(info.getCreateTime());
		holder.tv3.setText(date);
		holder.ivType.setImageResource(Public.getContentIconFormContentType(info.getContentType()));

		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (this.onItemClickListener != null) {
			// Every click mask is tagged with an Integer data index before this listener is
			// attached, so the cast holds for views set up by this adapter.
			this.onItemClickListener.onItemClick((Integer) v.getTag());
		}
	}

	/**
	 * Holders are stored in each row view's tag and cast back on reuse, so each must match the
	 * layout inflated for the same mode.
	 */
	public class ViewHolder1 {
		public TextView tv1, tv2, tv3;
		public ProportionImageView ivIcon;
		public View lyIcon;
		public View btnMask;
		public ImageView ivType;
		public ImageView feeFlag; // 付费标志
	}

	public class ViewHolder2 {
		public TextView tv1, tv2;
		public ProportionImageView ivIcon1, ivIcon2;
		public View ly1, ly2, btnMask1, btnMask2;
		public View feeFlag1, feeFlag2;
	}

	public class ViewHolder3 {
		public TextView tv1, tv2, tv3;
		public ProportionImageView ivIcon1, ivIcon2, ivIcon3;
		public View ly1, ly2, ly3, btnMask1, btnMask2, btnMask3;
		public View feeFlag1, feeFlag2, feeFlag3;
	}

	public class ViewHolder4 {
		public TextView tv1, tv2, tv3;
		public View btnMask;
		public ImageView ivType;
	}

	/**
	 * Receives an index into the list given to setData, not the list row position, which differs
	 * in the grid modes.
	 */
	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * 用户是否在滑动中
	 */
	public boolean isBusy() {
		return busy;
	}

	/**
	 * Takes effect only for rows bound after this call; rows already on screen keep their loads.
	 */
	public void setBusy(boolean busy) {
		this.busy = busy;
	}
}
