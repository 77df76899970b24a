/*
 * Shows an album's basic details, taken from the hosting VideoPlayerActivity instead of fetched
 * here. onCreateView inflates the layout and binds the text views. notifyDataSetChanged later
 * copies the activity's albumInfo into those views, hides the loading view and loads the
 * detail-page ad. It does nothing until the fragment is attached, its views exist and albumInfo is
 * set, so it can be called again once the data arrives.
 */
package com.ng.activity.player.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ng.activity.player.VideoPlayerActivity;
import com.jalnefen.pms.core.pojo.AlbumInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.ql.views.gifview.GifView;

import smc.ng.ydtv.a.R;

/**
 * 剧集  视频基本信息
 */
@SuppressWarnings({"rawtypes", "unused", "deprecation"})
public final class AlbumInfoFragment extends BaseFragment {

    private View contentView;
    private View loaddingLayout;
    private TextView tvName;
    private TextView tvDirector;
    private TextView tvActor;
    private TextView tvCreatetime;
    private TextView tvCopyright;
    private TextView tvInfo;
    private TextView tvArea;
    private TextView tvTotal;
    private TextView tvDiggup;
    private TextView tvDiggDown;
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private AlbumInfo albumInfo;

    public AlbumInfoFragment() {
    }

    public static AlbumInfoFragment newInstance(int id) {
        return new AlbumInfoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_album_info_parade, null, false);
        initView();
        return contentView;
    }

    // Binds every text view. notifyDataSetChanged treats a non-null loaddingLayout as the sign
    // that these views are bound.
    private void initView() {
        loaddingLayout = contentView.findViewById(R.id.loadding);
        tvName = (TextView) contentView.findViewById(R.id.tv_name);
        tvDirector = (TextView) contentView.findViewById(R.id.tv_director);
        tvActor = (TextView) contentView.findViewById(R.id.tv_actor);
        tvCreatetime = (TextView) contentView.findViewById(R.id.tv_createtime);
        tvCopyright = (TextView) contentView.findViewById(R.id.tv_copyright);
        tvInfo = (TextView) contentView.findViewById(R.id.tv_info);
        tvArea = (TextView) contentView.findViewById(R.id.tv_area);
        tvTotal = (TextView) contentView.findViewById(R.id.tv_total);
        tvDiggup = (TextView) contentView.findViewById(R.id.tv_digg_up);
        tvDiggDown = (TextView) contentView.findViewById(R.id.tv_digg_down);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // 广告图片
        View ads = contentView.findViewById(R.id.ads_image_view);
        GifView gifView = (GifView) ads.findViewById(R.id.ads_image);
        // The ad GIF is stopped before the view hierarchy is torn down.
        gifView.destroy();
        super.onDestroyView();
    }

    @Override
    public void notifyDataSetChanged() {
        // Returns when detached, because the activity supplies albumInfo and the ad request.
        if (getActivity() == null) {
            return;
        }
        VideoPlayerActivity activity = (VideoPlayerActivity) getActivity();
        albumInfo = activity.albumInfo;
        // Both checks are needed: albumInfo comes from the activity, and the views exist only
        // after onCreateView. Until both hold, the loading view stays visible.
        if (albumInfo != null&&loaddingLayout!=null) {
            loaddingLayout.setVisibility(View.GONE);
            activity.loadTabAds(activity.getHttpAdsInfo("获取剧集详情页广告", "/pms-service/ads/album/album_detail", false, false),
                    contentView);
            // Concatenating with an empty string turns numbers and nulls into text, and a null
            // value shows as "null".
            tvName.setText("" + albumInfo.getAlbumName());
            tvCreatetime.setText("" + formatter.format(albumInfo.getCreateTime()));
            tvInfo.setText("" + albumInfo.getDescription());
            tvDirector.setText(albumInfo.getDirector());
            tvActor.setText("" + albumInfo.getArtist());
            tvCopyright.setText("" + albumInfo.getCopyright());
            tvArea.setText("" + albumInfo.getArea());
            tvTotal.setText("" + albumInfo.getTotal());
            tvDiggup.setText("" + albumInfo.getUpCount());
            tvDiggDown.setText("" + albumInfo.getDownCount());
        }
    }

}
