/*
 * Shows the episodes of one album in a grid and controls which episode the hosting
 * VideoPlayerActivity plays or downloads. Creating the view requests the album's video list. Its
 * answer, handled in reply, fills videoInfos, sets the column count and sort direction, and
 * requests details for the first entry. Each detail request sends its result to one of two
 * callbacks. The play callback gives stream choices to the activity's controllers and restarts
 * playback, and the download callback queues a download and flags the row. playingPosition is
 * shared by the adapter, the previous/next handlers and updateButton, which enables the activity's
 * buttons from it and from descending.
 */
package com.ng.activity.player.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.player.BaseMediaController;
import com.ng.activity.player.VideoPlayerActivity;
import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.downloader.db.DownloadHelper;
import com.ng.helpers.PrefsHelper;
import com.jalnefen.pms.core.pojo.UserInfo;
import com.jalnefen.pms.core.pojo.VideoInfo;
import com.jalnefen.pms.core.pojo.VideoMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.ql.utils.QLJsonUtil;
import org.ql.utils.QLToastUtils;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.utils.network.QLNetworkTool;
import org.ql.views.gifview.GifView;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

/**
 * 剧集  视频详情信息
 */
@SuppressWarnings({"rawtypes", "unused", "deprecation"})
public final class AlbumFragment extends BaseFragment implements QLHttpResult {

    private GridView gridView;
    // Episodes from the list reply. reply replaces the whole list, so the adapter must be given
    // the new reference through setData.
    private List<VideoInfo> videoInfos;
    private View contentView;
    private MyParadeAdapter adapter;
    // Album id sent as albumId in the list request; onCreate restores it from the arguments
    // Bundle.
    private int id;
    private View loaddingLayout;
    // Index into videoInfos of the episode being played. The adapter highlights that row, and
    // updateButton disables a button when this index is at either end of the list.
    private int playingPosition = 0;
    // Layout mode from the list reply, 1 when the field is absent. Mode 1 uses three columns and
    // the item_album_parade row layout; any other value uses one column and the text row layout.
    private int showMode;
    private DownloadHelper downloadHelper;
    // True when the list runs from higher to lower episode numbers, so the previous episode has a
    // higher index. Only the check in reply sets it.
    private boolean descending;
    private int downLoadId; //下载视频在列表中的位置
    // Name of the row tapped for download. Together with downLoadId it is the fallback when no
    // row's id matches the detail reply.
    private String downLoadName;

    public AlbumFragment() {
    }

    // Handles a detail reply for playback. Media entries whose usage code is "1" are skipped. Each
    // remaining entry becomes a map of its usage description and its first non-null URL, tried in
    // the order HTTP, M3U8, RTSP. Both controllers get the same list. Playback restarts with the
    // URL chosen by BaseMediaController.adapter; off Wi-Fi, it restarts only when the user's
    // preferences allow mobile data.
    private QLHttpResult videoInfoCallBackPlay = new QLHttpResult() {
        @Override
        public void reply(QLHttpReply reply) {
            loaddingLayout.setVisibility(View.GONE);
            if (reply.getReplyMsg() != null) {
                if (getActivity() instanceof VideoPlayerActivity) {
                    VideoPlayerActivity activity = (VideoPlayerActivity) getActivity();
                    VideoInfo videoInfo = Public.getGson().fromJson(reply.getReplyMsg().toString(), VideoInfo.class);
                    activity.mediaController.setTitle(videoInfo.getName());
                    List<Map<String, String>> ress = new ArrayList<>();
                    for (VideoMedia res : videoInfo.getVideoMedias()) {
                        if (!"1".equals(res.getMediaUsageCode())) {
                            String url = res.getHttpUrl();
                            if (url == null) {
                                url = res.getM3u8Url();
                            }
                            if (url == null) {
                                url = res.getRtspUrl();
                            }
                            Map<String, String> map = new HashMap<>();
                            map.put("name", res.getMediaUsageDesc());
                            map.put("url", url);
                            ress.add(map);
                        }
                    }
                    activity.miniMediaController.setClarityResources(ress);
                    activity.mediaController.setClarityResources(ress);
                    if (ress.size() > 0) {
                        String url = BaseMediaController.adapter.getVideoUrl();
                        if (!QLNetworkTool.isWifiConnected(getActivity())) {
                            // Preferences are kept per user, and -1 is used when no one is signed
                            // in.
                            UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                            int uid = -1;
                            if (userInfo != null) {
                                uid = userInfo.getId();
                            }
                            PrefsHelper ph = new PrefsHelper(getActivity(), uid);
                            if (ph.isNetwordMobile()) {
                                activity.rePlay(url, videoInfo.getId());
                            }
                            // The warning depends only on its own preference, whether or not
                            // playback was restarted.
                            if (ph.isNotifyFromPhoneNetword()) {
                                QLToastUtils.showToast(getActivity(), "您当前使用的是GRPS网络，如果播放将产生流量");
                            }
                        } else {
                            activity.rePlay(url, videoInfo.getId());
                        }
                    }
                    // The first picture, if there is one, becomes the player's cover image.
                    if (!videoInfo.getVideoPicture().isEmpty()) {
                        activity.loadVideoImage(videoInfo.getVideoPicture().get(0).getVisitPath());
                    }
                }
            }
        }
    };

    // Handles a detail reply for downloading. Unlike playback, it keeps every media entry and adds
    // each file name, so getVideoUrl(ress) chooses among all of them. The download is queued with
    // type 1, the same type that resetDownLoadState queries.
    private QLHttpResult videoInfoCallBackDownload = new QLHttpResult() {
        @Override
        public void reply(QLHttpReply reply) {
            loaddingLayout.setVisibility(View.GONE);
            if (reply.getReplyMsg() != null) {
                if (getActivity() instanceof VideoPlayerActivity) {
                    VideoInfo videoInfo = Public.getGson().fromJson(reply.getReplyMsg().toString(), VideoInfo.class);
                    List<Map<String, String>> ress = new ArrayList<>();
                    for (VideoMedia res : videoInfo.getVideoMedias()) {
                        String url = res.getHttpUrl();
                        if (url == null) {
                            url = res.getM3u8Url();
                        }
                        if (url == null) {
                            url = res.getRtspUrl();
                        }
                        Map<String, String> map = new HashMap<>();
                        map.put("name", res.getMediaUsageDesc());
                        map.put("url", url);
                        map.put("fileName", res.getMediaFileName());
                        ress.add(map);
                    }
                    if (ress.size() > 0) {
                        String url = BaseMediaController.adapter.getVideoUrl(ress);
                        int contentId = videoInfo.getId();
                        // row starts as the tapped position, but the row whose id equals the
                        // reply's content id replaces it. For example, if the reply is for id 42
                        // and videoInfos holds that video at index 3, row becomes 3 whatever
                        // downLoadId was.
                        int row = downLoadId;
                        String rowName = downLoadName;
                        for (int i = 0; i < videoInfos.size(); i++) {
                            if (videoInfos.get(i).getId() == contentId) {
                                row = i;
                                rowName = videoInfos.get(i).getName();
                                break;
                            }
                        }
                        String label = getActivity().getTitle() + " " + rowName + "集";
                        Public.downLoadVideo(getActivity(), url, label, 1, videoInfo.getId());
                        // row is the list row whose id matches this reply. Setting the flag keeps
                        // its button disabled on every rebind.
                        videoInfos.get(row).setDownload(true);
                        adapter.notifyDataSetChanged();
                    }
                    // Buttons are refreshed even when the reply has no media.
                    updateButton();
                }
            }
        }
    };

    // 上一集
    public void lastOne(View view) {
        // Previous means one step back in episode order: a lower index in an ascending list, a
        // higher index in a descending one. With names 3, 2, 1 and index 1 playing, the previous
        // episode is index 2. play assigns the index again, and the toast reads the updated value.
        if (descending) {
            play(++playingPosition);
        } else {
            play(--playingPosition);
        }
        String title = ((VideoPlayerActivity) getActivity()).getTitle().toString();
        QLToastUtils.showToast(getActivity(), 1, "正在切换到上一集:" + title + ":" + videoInfos.get(playingPosition).getName() + "，请稍后...", Gravity.BOTTOM,
                0, 31);
        updateButton();
    }

    // 下一集
    public void nextOne(View view) {
        // Mirror of lastOne: in a descending list the next episode is at the lower index.
        if (descending) {
            play(--playingPosition);
        } else {
            play(++playingPosition);
        }
        String title = ((VideoPlayerActivity) getActivity()).getTitle().toString();
        QLToastUtils.showToast(getActivity(), 1, "正在切换到下一集:" + title + ":" + videoInfos.get(playingPosition).getName() + "，请稍后...", Gravity.BOTTOM,
                0, 31);
        updateButton();
    }

    // Both buttons start enabled, then the one that would step past either end is disabled.
    // Ascending with 5 rows, index 0 disables previous and index 4 disables next; descending swaps
    // them. A single row meets both checks, so both buttons are disabled.
    public void updateButton() {
        VideoPlayerActivity act = (VideoPlayerActivity) getActivity();
        act.btnLastOne.setEnabled(true);
        act.btnNextOne.setEnabled(true);
        if (playingPosition == 0) {
            if (descending) {
                act.btnNextOne.setEnabled(false);
            } else {
                act.btnLastOne.setEnabled(false);
            }
        }
        if (playingPosition == videoInfos.size() - 1) {
            if (descending) {
                act.btnLastOne.setEnabled(false);
            } else {
                act.btnNextOne.setEnabled(false);
            }
        }
        // Rebinding the grid moves the highlight to the current playingPosition.
        adapter.notifyDataSetChanged();
    }

    // 播放集  position 集
    public void play(int position) {
        // playingPosition changes before the reply arrives, so the highlight and buttons show the
        // requested episode while its details load.
        getVideoInfo(videoInfos.get(position).getId(), videoInfoCallBackPlay);
        playingPosition = position;
    }

    public static AlbumFragment newInstance(TabInfo info) {
        AlbumFragment fragment = new AlbumFragment();
        // The album id is set here and also kept in the arguments Bundle.
        fragment.id = info.id;
        // onCreate reads the id back from these arguments, so the id is kept when the system
        // recreates the fragment through its no-argument constructor.
        Bundle args = new Bundle();
        args.putInt("id", info.id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getInt("id", id);
        }
        // Starts with an empty list so the adapter built in onCreateView has something to count
        // before the reply arrives.
        videoInfos = new ArrayList<VideoInfo>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.downloadHelper = DownloadHelper.getInstance();
        contentView = inflater.inflate(R.layout.fragment_album_parade, null, false);
        gridView = (GridView) contentView.findViewById(R.id.gridView);
        adapter = new MyParadeAdapter(getActivity(), videoInfos);
        gridView.setAdapter(adapter);
        loaddingLayout = contentView.findViewById(R.id.loadding);
        // The list request starts each time the view is created, and its answer arrives in reply.
        getDatas(id);
        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // Shows the loading view and requests the album's video list, sending the id as a string. This
    // fragment receives the answer in reply.
    private void getDatas(int id) {
        loaddingLayout.setVisibility(View.VISIBLE);
        QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
        httpUtil.setUrl(Public.getUrl("/pms-service/album/album_video_list"));
        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put("albumId", "" + id);
        httpUtil.setEntity(entity);
        httpUtil.startConnection(this);
    }

    @Override
    public void reply(QLHttpReply reply) {
        // The loading view is hidden first, so it is also cleared when the reply has no message.
        loaddingLayout.setVisibility(View.GONE);
        if (reply.getReplyMsg() != null) {
            JSONObject jsonObj = QLJsonUtil.doJSONObject(reply.getReplyMsg().toString());
            if (jsonObj != null) {
                // A missing results field becomes an empty array and therefore an empty list.
                String jsonStr = QLJsonUtil.doString(jsonObj.get("results"), "[]");
                videoInfos = Public.getGson().fromJson(jsonStr, new TypeToken<List<VideoInfo>>() {
                }.getType());
                showMode = QLJsonUtil.doInt(jsonObj.get("showMode"), 1);
                if (videoInfos != null && videoInfos.size() > 0) {
                    // Sort direction is inferred only in mode 1 with two or more rows, by reading
                    // the first two names as integers. For example, "12" then "11" gives
                    // descending, and "1" then "2" gives ascending. Names that are not numbers
                    // leave descending unchanged.
                    if (videoInfos.size() > 1 && 1 == showMode) {
                        try {
                            int one = Integer.parseInt(videoInfos.get(0).getName());
                            int two = Integer.parseInt(videoInfos.get(1).getName());
                            descending = one > two;
                        } catch (NumberFormatException e) {
                            Log.getStackTraceString(e);
                        }
                    }
                    // After a load, the first row is requested for playback, download flags are
                    // refreshed from DownloadHelper, and the buttons are checked against the new
                    // list.
                    getVideoInfo(videoInfos.get(0).getId(), videoInfoCallBackPlay);
                    resetDownLoadState();
                    updateButton();
                }
                switch (showMode) {
                    case 1:
                        gridView.setNumColumns(3);
                        break;
                    default:
                        gridView.setNumColumns(1);
                        break;
                }
            }
        }
        // The adapter keeps its own reference, so it must receive the new list here. When the
        // reply has no message, it gets the existing list back.
        adapter.setData(videoInfos);
        adapter.notifyDataSetChanged();
    }

    // Copies each row's download state from DownloadHelper, checked with type 1 and the row's id.
    // This flag is what disables a row's download button in getView.
    public void resetDownLoadState() {
        VideoInfo info;
        int contentId;
        if (videoInfos != null && videoInfos.size() > 0) {
            for (int i = 0; i < videoInfos.size(); i++) {
                info = videoInfos.get(i);
                contentId = videoInfos.get(i).getId();
                info.setDownload(downloadHelper.isDownloading(1, contentId));
            }
        }
    }

    // Requests one video's details and sends the reply to the given callback; it does nothing when
    // the fragment is detached. The request object is also passed to the activity through
    // setHttpVideoInfo.
    private void getVideoInfo(int id, QLHttpResult videoInfoCallBack) {
        VideoPlayerActivity activity = (VideoPlayerActivity) getActivity();
        if (activity != null) {
            loaddingLayout.setVisibility(View.VISIBLE);
            QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
            ((VideoPlayerActivity) getActivity()).setHttpVideoInfo(httpUtil);
            httpUtil.setUrl(Public.getUrl("/pms-service/video/video_detail"));
            Map<String, Object> entity = new HashMap<String, Object>();
            entity.put("id", id);
            httpUtil.setEntity(entity);
            httpUtil.startConnection(videoInfoCallBack);
        }
    }

    @Override
    public void onDestroyView() {
        // 广告图片
        View ads = contentView.findViewById(R.id.ads_image_view);
        // The ad GIF is stopped before the view hierarchy is torn down.
        GifView gifView = (GifView) ads.findViewById(R.id.ads_image);
        gifView.destroy();
        super.onDestroyView();
    }

    // Grid adapter over its own reference to the episode list. Its click listeners read that
    // reference, not the fragment's field, so setData must follow each replacement.
    private class MyParadeAdapter extends BaseAdapter {

        private List<VideoInfo> videoInfos;
        private LayoutInflater layoutInflater;

        public MyParadeAdapter(Context context, List<VideoInfo> programs) {
            videoInfos = programs;
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(List<VideoInfo> programs) {
            videoInfos = programs;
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

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            QLLog.e("getView  " + position);
            // The row layout is chosen only when a view is inflated. A recycled view keeps the
            // layout chosen when it was first made.
            if (convertView == null) {
                if (AlbumFragment.this.showMode == 1) {
                    convertView = layoutInflater.inflate(R.layout.item_album_parade, parent, false);
                } else {
                    convertView = layoutInflater.inflate(R.layout.item_album_parade_text, parent, false);
                }
                holder = new ViewHolder();
                holder.btnPlay = (TextView) convertView.findViewById(R.id.tv_name);
                holder.rlBg = convertView.findViewById(R.id.rl_bg);
                holder.btnDownLoad = (Button) convertView.findViewById(R.id.btn_play);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = videoInfos.get(position).getName();
            // The row at playingPosition gets the pressed background. Every other row is reset to
            // the selector, which recycled views need.
            if (AlbumFragment.this.playingPosition == position) {
                holder.rlBg.setBackgroundResource(R.drawable.btn_select_video_pressed);
            } else {
                holder.rlBg.setBackgroundResource(R.drawable.btn_select_video_selector);
            }
            holder.btnPlay.setText(name);
            // Both buttons carry their row index in the tag so the two shared listeners can tell
            // which row was tapped.
            holder.btnPlay.setTag(position);
            holder.btnDownLoad.setTag(position);
            holder.btnPlay.setOnClickListener(onPlayClickListener);
            holder.btnDownLoad.setOnClickListener(onDownLoadClickListener);
            // The download button stays disabled for rows whose download flag is set.
            holder.btnDownLoad.setEnabled(!videoInfos.get(position).isDownload());
            return convertView;
        }

        /**
         * Holds the row's views in the convertView tag, so the view lookups run only when a row is
         * inflated.
         */
        class ViewHolder {
            public TextView btnPlay;
            public Button btnDownLoad;
            public View rlBg;
        }

        /**
         * Plays the tapped row: it requests the row's details, marks it as playing, then rebinds
         * the grid and refreshes the previous/next buttons.
         */
        private View.OnClickListener onPlayClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = Integer.parseInt(v.getTag().toString());
                getVideoInfo(videoInfos.get(position).getId(), videoInfoCallBackPlay);
                AlbumFragment.this.playingPosition = position;//设置当前播放位置
                adapter.notifyDataSetChanged();
                updateButton();
            }
        };

        private View.OnClickListener onDownLoadClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled at once so repeated taps send no further requests before
                // the reply. The next rebind sets it again from the row's download flag.
                v.setEnabled(false);
                int position = Integer.parseInt(v.getTag().toString());
                // Position and name are kept as the fallback the download callback uses if no row
                // matches the reply's id.
                downLoadId = position;//设置下载视频在列表中的位置
                downLoadName = videoInfos.get(position).getName();
                getVideoInfo(videoInfos.get(position).getId(), videoInfoCallBackDownload);
            }
        };
    }

    // Loads the album-list page ad into contentView through the activity; the grid is refreshed
    // elsewhere.
    @Override
    public void notifyDataSetChanged() {
        VideoPlayerActivity activity = (VideoPlayerActivity) getActivity();
        activity.loadTabAds(activity.getHttpAdsInfo("获取剧集页广告", "/pms-service/ads/album/album_list", false, false),
                contentView);
    }

}
