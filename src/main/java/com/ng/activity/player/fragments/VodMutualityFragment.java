/*
 * Lists videos related to one object id in a pull-to-refresh list, fetched from the related-search
 * service in pages of 18. getDatas moves the page counter and sends the request. reply parses the
 * results and totalCount, replaces or extends the list, switches load-more on or off, refreshes
 * the adapter and stops the list's spinners. Tapping a row asks the host VideoPlayerActivity to
 * switch to that video. Scroll state tells the adapter to load images only from cache while the
 * list is moving.
 */
package com.ng.activity.player.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.gifview.GifView;
import org.ql.views.listview.QLXListView;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

/**
 * Acts as its own HTTP callback, refresh/load-more listener, row click listener and scroll
 * listener.
 */
public final class VodMutualityFragment extends BaseFragment implements
        QLHttpResult, QLXListView.IXListViewListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {
    private QLXListView listView;
    private TextView tvMsg;
    /**
     * Shared with the adapter through setData; a first-page reply swaps in a new list object, so
     * the two must be re-linked each time.
     */
    private List<CommonContent> videoInfos;
    private MyAdapter adapter;
    private QLAsyncImage asyncImage;
    private View contentView;
    /**
     * Kept both in the field and in the arguments, so onCreate can recover it after the fragment
     * is recreated.
     */
    private int id;
    /**
     * Zero-based index of the page last requested. It advances before the answer arrives and is
     * rolled back if that answer is empty.
     */
    private int page = 0;
    /**
     * Total reported by the server, compared with the loaded count to decide whether load-more
     * stays on.
     */
    private int totalCount;
    private View loaddingLayout;

    public static VodMutualityFragment newInstance(int id) {
        VodMutualityFragment fragment = new VodMutualityFragment();
        fragment.id = id;
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Falls back to the current field value when the argument is absent.
            id = getArguments().getInt("id", id);
        }
        // Image loader shared by all rows; released in onDestroy.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        contentView = inflater.inflate(
                R.layout.fragment_vod_mutuality_parade, null, false);

        listView = (QLXListView) contentView.findViewById(R.id.listView);
        // Each view creation starts from an empty list, and the first page is requested just
        // below.
        videoInfos = new ArrayList<CommonContent>();
        adapter = new MyAdapter(getActivity(), videoInfos);
        tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        loaddingLayout = contentView.findViewById(R.id.loadding);
        getDatas(id, 0, 18);
        return contentView;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // While the list moves, rows load images from cache only. At idle, notifyDataSetChanged
        // rebinds the visible rows so getView asks again with full loading.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                adapter.setBusy(false);
                adapter.notifyDataSetChanged();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                adapter.setBusy(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                adapter.setBusy(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * A start of 0 resets page to 0; any other start simply increments page. For example,
     * onLoadMore on page 0 sends start 18 and page becomes 1.
     */
    private void getDatas(int id, int start, int limit) {
        // The empty message is hidden before each request and shown again only by a reply with a
        // zero total.
        tvMsg.setVisibility(View.GONE);
        if (start == 0) {
            page = 0;
        } else {
            page++;
        }
        // /pms-service/common/search_related
        QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
        httpUtil.setUrl(Public.getUrl("/pms-service/common/search_related"));
        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put("objectId", id + "");
        entity.put("objectType", "1");
        entity.put("contentType", "1");
        entity.put("sort", "1");
        entity.put("dir", "asc");
        // start and limit go in as numbers, while the other parameters are strings.
        entity.put("start", start);
        entity.put("limit", limit);
        httpUtil.setEntity(entity);
        httpUtil.startConnection(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The switch only happens when the host is a VideoPlayerActivity.
        if (getActivity() instanceof VideoPlayerActivity) {
            VideoPlayerActivity activity = (VideoPlayerActivity) getActivity();
            // List positions are offset by one from videoInfos, so position 1 maps to index 0.
            activity.resetData(1, videoInfos.get(position - 1)
                            .getId(), videoInfos.get(position - 1).getFeeFlag());
        }
    }

    @Override
    public void reply(QLHttpReply reply) {
        // Hidden on every reply, successful or not.
        loaddingLayout.setVisibility(View.GONE);
        if (reply.getReplyMsg() != null) {
            JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg()
                    .toString());
            if (jsonObj != null) {
                // Missing results default to "[]", so an empty list is parsed rather than null.
                String jsonStr = QLJsonUtil.doString(jsonObj.get("results"),
                        "[]");
                List<CommonContent> list = Public.getGson().fromJson(
                        jsonStr, new TypeToken<List<CommonContent>>() {
                        }.getType());
                totalCount = QLJsonUtil
                        .doInt(jsonObj.get("totalCount"));
                // The first page replaces the list with the parsed one; later pages append to it.
                if (page == 0) {
                    videoInfos = list;
                } else {
                    videoInfos.addAll(list);
                }
                if (totalCount == 0) {
                    tvMsg.setVisibility(View.VISIBLE);
                }
            }
        } else if (page > 0) {
            page--;
        }
        // For example, a total of 40 with 36 loaded keeps load-more on, while 40 loaded turns it
        // off. After a failed first page, the previous totalCount is still used.
        if (totalCount > videoInfos.size()) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }

        // Re-links the adapter in case the first page replaced the list object.
        adapter.setData(videoInfos);
        adapter.notifyDataSetChanged();
        // Stops both the refresh and load-more indicators, whichever one started this request.
        onLoad();
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        getDatas(id, 0, 18);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the current one; from page 2 that is start 54, limit 18.
        getDatas(id, (page + 1) * 18, 18);
    }

    @Override
    public void onDestroyView() {
        // Destroys the ad GifView before the view hierarchy is torn down.
        GifView gifView = (GifView) contentView.findViewById(R.id.ads_image_view).findViewById(R.id.ads_image);
        gifView.destroy();
        super.onDestroyView();
    }

    @Override
    public void notifyDataSetChanged() {
        // Only reloads the related-page ads into this view; the list data is untouched.
        VideoPlayerActivity activity = (VideoPlayerActivity) getActivity();
        activity.loadTabAds(activity.getHttpAdsInfo(
                "获取相关页广告", "/pms-service/ads/common/search_related", false, false), contentView);
    }

    /**
     * Binds related videos to rows and loads their thumbnails through the fragment's shared
     * asyncImage.
     */
    private class MyAdapter extends BaseAdapter {

        private List<CommonContent> videoInfos;
        private final LayoutInflater layoutInflater;
        /**
         * True while the list is flinging or being dragged; read in getView to choose the image
         * load type.
         */
        private boolean busy = false;

        public MyAdapter(Context context, List<CommonContent> commonContents) {
            videoInfos = commonContents;
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * @return the busy
         */
        public boolean isBusy() {
            return busy;
        }

        /**
         * @param busy
         *            the busy to set
         */
        public void setBusy(boolean busy) {
            this.busy = busy;
        }

        /**
         * 刷新List
         *
         * @param videoInfos
         */
        public void setData(List<CommonContent> videoInfos) {
            // Only swaps the reference; the caller must call notifyDataSetChanged afterwards.
            this.videoInfos = videoInfos;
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
            // The row position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused one
            // reads it back.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.item_mutuality_parade, parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.tvScore = (TextView) convertView
                        .findViewById(R.id.tv_score);
                holder.tvLength = (TextView) convertView
                        .findViewById(R.id.tv_length);
                holder.ivIcon = (ImageView) convertView
                        .findViewById(R.id.iv_icon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CommonContent info = videoInfos.get(position);
            holder.tvName.setText(info.getName());
            // For an integer grade in tenths, 85 gives 8 and 5, shown as "8.5分".
            holder.tvScore.setText((info.getGrade() / 10 )+ "." + (info.getGrade() % 10) + "分");

            // The load type is set on the shared loader just before this row's request, so it
            // applies to that request.
            if (busy) {
                asyncImage.setLoadType(QLAsyncImage.LOAD_CACHE_ONLY);
            } else {
                asyncImage.setLoadType(QLAsyncImage.LOAD_ALL);
            }
            // Asks for a 120×90 variant of the horizontal picture.
            final String imgUrl = Public.addParamsToImageUrl(info.getHorizontalPic(), 120, 90);
            final ImageView icon = holder.ivIcon;
            // Shows a placeholder and tags the icon with the wanted URL. A recycled row may later
            // receive a callback for an older URL, and the tag check in the callback drops that
            // stale bitmap.
            icon.setImageResource(R.drawable.img_broken);
            icon.setTag(imgUrl);
            asyncImage.loadImage(imgUrl, new QLAsyncImage.ImageCallback() {
                @Override
                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                    if (bitmap != null && icon.getTag() != null
                            && imageUrl.equals(icon.getTag().toString())) {
                        icon.setImageBitmap(bitmap);
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the row's child views so getView does not look them up again.
         */
        class ViewHolder {
            public TextView tvName;
            public TextView tvScore;
            public TextView tvLength;
            public ImageView ivIcon;
        }
    }
}
