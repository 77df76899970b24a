/*
 * Shows a pull-to-refresh list of content related to one object id, fetched 18 items at a time
 * from the related-search service, and hands a tapped item to the hosting VideoPlayerActivity.
 * onRefresh and onLoadMore both go through getDatas, which sets the page counter and sends the
 * request. reply parses the JSON answer, replaces or extends videoInfos, updates the load-more
 * switch and the empty message, and pushes the list into the adapter. The page field is shared by
 * these three methods and must stay in step with the offset last requested. Scroll state toggles
 * the adapter's busy flag, which decides whether row images may be downloaded or only read from
 * cache.
 */
package com.ng.activity.player.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.player.VideoPlayerActivity;
import com.ng.data.Public;
import com.jalnefen.pms.core.pojo.CommonContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.image.QLAsyncImage;
import org.ql.utils.image.QLAsyncImage.ImageCallback;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.listview.QLXListView;
import org.ql.views.listview.QLXListView.IXListViewListener;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

public final class OriginalMutualityFragment extends BaseFragment implements QLHttpResult, IXListViewListener,
        OnItemClickListener, OnScrollListener {
   /**
    * Index of the last requested page of 18. It is 0 after a refresh, raised by each load-more,
    * and lowered again if that request gets no reply message.
    */
   private int page = 0;
   /**
    * Total number of matches reported by the last parsed reply; it is compared with
    * videoInfos.size() to decide whether more pages exist.
    */
   private int totalCount;
   private List<CommonContent> videoInfos;

   private QLXListView listView;
   private MyAdapter adapter;
   private QLAsyncImage asyncImage;
   private View loaddingLayout;
   private View contentView;
   private int id;
   private TextView tvMsg;

   /**
    * The id goes both into the field and into the arguments bundle, so onCreate can restore it
    * from the arguments when the fragment is recreated and the field starts at 0.
    */
   public static OriginalMutualityFragment newInstance(TabInfo tabInfo) {
      OriginalMutualityFragment instance = new OriginalMutualityFragment();
      instance.id = tabInfo.id;
      Bundle args = new Bundle();
      args.putInt("id", tabInfo.id);
      instance.setArguments(args);
      return instance;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (getArguments() != null) {
         // The current field value is the fallback when the bundle lacks the key.
         id = getArguments().getInt("id", id);
      }
      asyncImage = new QLAsyncImage(getActivity());
   }

   @Override
   public void onDestroy() {
      if (asyncImage != null) {
         asyncImage.release();
      }
      super.onDestroy();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      contentView = inflater.inflate(R.layout.fragment_mutuality_parade, null, false);
      listView = (QLXListView) contentView.findViewById(R.id.listView);
      videoInfos = new ArrayList<CommonContent>();
      adapter = new MyAdapter(getActivity(), videoInfos);
      listView.setAdapter(adapter);

      loaddingLayout = contentView.findViewById(R.id.loadding);
      tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);

      // Load-more stays off until a reply shows that totalCount exceeds the number of items held.
      listView.setPullLoadEnable(false);
      listView.setOnScrollListener(this);
      listView.setXListViewListener(this);
      listView.setOnItemClickListener(this);
      loaddingLayout = contentView.findViewById(R.id.loadding);
      // Puts the list into its refresh state; the refresh callback registered above is onRefresh,
      // which requests offset 0.
      listView.startRefresh();
      return contentView;
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }

   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
      switch (scrollState) {
         case OnScrollListener.SCROLL_STATE_IDLE:
            // When scrolling stops, rows are rebound with busy off, so images skipped during the
            // scroll are now downloaded.
            adapter.setBusy(false);
            adapter.notifyDataSetChanged();
            break;
         case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            adapter.setBusy(true);
            break;
         case OnScrollListener.SCROLL_STATE_FLING:
            adapter.setBusy(true);
            break;
         default:
            break;
      }
   }

   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
   }

   /**
    * A start of 0 resets page to 0, and any other start bumps page by one. This keeps onLoadMore's
    * offset (page + 1) * 18 and the new page in agreement: with page 1, start is 36 and page
    * becomes 2. The message view is hidden until the reply decides again.
    */
   private void getDatas(int id, int start, int limit) {
      tvMsg.setVisibility(View.GONE);
      if (start == 0) {
         page = 0;
      } else {
         page++;
      }
      QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
      httpUtil.setUrl(Public.getUrl("/pms-service/common/search_related"));
      Map<String, Object> entity = new HashMap<String, Object>();
      entity.put("objectId", "" + id);
      entity.put("objectType", "7");
      entity.put("contentType", "7");
      entity.put("sort", "1");
      entity.put("start", start);
      entity.put("limit", limit);

      httpUtil.setEntity(entity);
      // The answer arrives in reply, with this fragment as the result handler.
      httpUtil.startConnection(this);
   }

   @SuppressWarnings({"unchecked", "rawtypes"})
   @Override
   public void reply(QLHttpReply reply) {
      loaddingLayout.setVisibility(View.GONE);
      if (reply.getReplyMsg() != null) {
         JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
         if (jsonObj != null) {
            // A missing results key falls back to an empty JSON array.
            String jsonStr = QLJsonUtil.doString(jsonObj.get("results"), "[]");
            List<CommonContent> list = Public.getGson().fromJson(jsonStr,
                  new TypeToken<List<CommonContent>>() {
                  }.getType());
            totalCount = QLJsonUtil.doInt(jsonObj.get("totalCount"));
            // Page 0 replaces the list object itself, which is why the adapter is given the new
            // reference through setData below.
            if (page == 0) {
               videoInfos = list;
            } else {
               videoInfos.addAll(list);
            }
            if (totalCount == 0) {
               tvMsg.setVisibility(View.VISIBLE);
            }
         }
      } else {
         // With no reply message, the page bump made in getDatas is undone, so the next load-more
         // asks for the same offset again: page 2 falls back to 1 and the retry again requests
         // start 36.
         if (page > 0) {
            page--;
         }
      }
      // With totalCount 40, load-more stays enabled after 18 and after 36 items and turns off
      // after 40. A reply without a message keeps the previous totalCount.
      if (totalCount > videoInfos.size()) {
         listView.setPullLoadEnable(true);
      } else {
         listView.setPullLoadEnable(false);
      }
      if (totalCount == 0) {
         tvMsg.setVisibility(View.VISIBLE);
      }
      adapter.setData(videoInfos);
      adapter.notifyDataSetChanged();
      onLoad();
   }

   /**
    * Ends both the refresh and the load-more indicator, whichever one started the request, and
    * sets the refresh-time label.
    */
   private void onLoad() {
      listView.stopRefresh();
      listView.stopLoadMore();
      listView.setRefreshTime("刚刚");
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Row positions are one ahead of videoInfos indices, so position 1 is element 0. Only a
      // VideoPlayerActivity host receives the item's id and fee flag.
      if (getActivity() instanceof VideoPlayerActivity) {
         ((VideoPlayerActivity) getActivity()).resetData(12, videoInfos.get(position - 1).getId(), videoInfos.get(position - 1).getFeeFlag());
      }
   }

   @Override
   public void onRefresh() {
      // Refresh always asks for the first 18 items.
      getDatas(id, 0, 18);
   }

   @Override
   public void onLoadMore() {
      // The offset is the item count of all pages up to the current one, so page 0 gives start 18.
      getDatas(id, (page + 1) * 18, 18);
   }

   /**
    * Left empty; this fragment redraws its list from reply and onScrollStateChanged instead.
    */
   @Override
   public void notifyDataSetChanged() {

   }

   /**
    * Row adapter over its own reference to the list, which setData replaces whenever reply has a
    * new list object. The busy flag is set by the fragment's scroll listener.
    */
   private class MyAdapter extends BaseAdapter {
      private List<CommonContent> videoInfos;
      private final LayoutInflater layoutInflater;
      private final Context context;
      private boolean busy = false;

      public MyAdapter(Context context, List<CommonContent> videoInfos) {
         super();
         this.context = context;
         this.videoInfos = videoInfos;
         layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      }

      public boolean isBusy() {
         return busy;
      }

      public void setBusy(boolean busy) {
         this.busy = busy;
      }

      public void setData(List<CommonContent> list) {
         videoInfos = list;
      }

      @Override
      public int getCount() {
         return videoInfos.size();
      }

      @Override
      public Object getItem(int position) {
         return videoInfos.get(position);
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         // Rows are inflated once and reused, and the holder kept in the view's tag spares
         // repeated findViewById calls.
         ViewHolder viewHolder = null;
         if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_mutuality_parade, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
            viewHolder.tvLength = (TextView) convertView.findViewById(R.id.tv_length);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(viewHolder);
         } else {
            viewHolder = (ViewHolder) convertView.getTag();
         }

         CommonContent info = videoInfos.get(position);
         viewHolder.tvName.setText(info.getName());

         // a different load type is used while the list is scrolling
         if (busy) {
            asyncImage.setLoadType(QLAsyncImage.LOAD_CACHE_ONLY);
         } else {
            asyncImage.setLoadType(QLAsyncImage.LOAD_ALL);
         }
         String imgUrl = Public.addParamsToImageUrl(info.getHorizontalPic(), 120, 90);
         final ImageView icon = viewHolder.ivIcon;
         // The placeholder is shown first and the URL is stored as the view's tag, so a reused row
         // does not keep the image of its previous item.
         icon.setImageResource(R.drawable.img_broken);
         icon.setTag(imgUrl);
         asyncImage.loadImage(imgUrl, new ImageCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap, String imageUrl) {
               // The bitmap is applied only when the view's tag still equals the URL this load was
               // started for. If the row was reused for another item in the meantime, the late
               // result is dropped.
               if (bitmap != null && icon.getTag() != null && imageUrl.equals(icon.getTag().toString())) {
                  icon.setImageBitmap(bitmap);
               }
            }
         });

         return convertView;
      }

      @SuppressWarnings("unused")
      class ViewHolder {
         public TextView tvName;
         public TextView tvScore;
         public TextView tvLength;
         public ImageView ivIcon;
      }
   }

}
