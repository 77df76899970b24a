package com.ng.activity.player.fragments;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ng.activity.player.VideoPlayerActivity;
import com.ng.data.Public;
import com.ng.downloader.db.DownloadHelper;
import com.jalnefen.pms.core.pojo.VideoInfo;
import com.jalnefen.pms.core.pojo.VideoMedia;

import java.util.HashMap;
import java.util.Map;

import org.ql.utils.QLStringUtils;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;
import org.ql.views.gifview.GifView;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

/**
 * Implements QLHttpResult so the fragment itself can be handed to startConnection and receive the
 * answer in reply.
 */
public final class VodInfoFragment extends BaseFragment implements
        QLHttpResult {
    /**
     * Root of the inflated layout; every view lookup, including the ad area, goes through it.
     */
    private View contentView;
    /**
     * Loading overlay, visible from onCreateView until notifyDataSetChanged succeeds or reply
     * runs.
     */
    private View loaddingLayout;
    private TextView tvName;
    private TextView tvInfo;
    private TextView tvLength;
    private TextView tvUpdateDate;
    private TextView tvGood;
    private TextView tvBad;
    private TextView tvCount;
    private TextView tvMark;
    private TextView tvYear;
    private TextView tvDirector;
    private TextView tvArea;
    private TextView tvActor;
    private TextView tvCopyright;
    private TextView tvScrod;
    /**
     * Last video shown; overwritten either from the activity or by parsing a reply.
     */
    private VideoInfo videoInfo;
    private Button btnDownload;

    /**
     * Only its id is read, in resetDownLoad.
     */
    private TabInfo tabInfo;

    /**
     * tabInfo is kept only in a field, so it is null after a restore; resetDownLoad then skips its
     * check, and the download click goes through the host activity.
     */
    public static VodInfoFragment newInstance(TabInfo tabInfo) {
        VodInfoFragment fragment = new VodInfoFragment();
        fragment.tabInfo = tabInfo;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent, the root's layout_* attributes from the XML are not turned into
        // layout params here.
        contentView = inflater.inflate(
                R.layout.fragment_vod_info_parade, null, false);
        // initView must follow the inflate, since it looks up every child of contentView.
        initView();
        loaddingLayout.setVisibility(View.VISIBLE);
        return contentView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Guards the case where the fragment is not attached to an activity.
        if(getActivity() == null){
            return;
        }
        VideoPlayerActivity vpActivity = (VideoPlayerActivity)getActivity();
        videoInfo = vpActivity.videoInfo;

        // Returns early when the view is not created yet or the activity has no data yet; the
        // overlay then stays visible until a later call.
        if(loaddingLayout == null || videoInfo == null){
            return ;
        }
        loaddingLayout.setVisibility(View.GONE);
        // Ads are requested again on every successful call and loaded into this fragment's own
        // view.
        vpActivity.loadTabAds(vpActivity.getHttpAdsInfo(
                "获取详情页广告信息", "/pms-service/ads/video/detail", false, false), contentView);

        if (videoInfo != null) {
            tvName.setText(videoInfo.getName());
            tvCopyright.setText(videoInfo.getCopyRight() == null ? "示例传媒"
                    : videoInfo.getCopyRight());

            // The label "简介：" is three characters, so the span 0..3 greys only the label and
            // leaves the description in the default colour.
            SpannableString sp = new SpannableString("简介：" + videoInfo.getDescription());
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_text_color_gray)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvInfo.setText(sp);

            String length = "";
            if (videoInfo.getVideoMedias() != null
                    && videoInfo.getVideoMedias().size() > 0) {
                // The first media's duration is parsed as whole seconds and scaled to milliseconds
                // for generateTime; for example, "90" becomes 90000. A non-numeric duration throws
                // NumberFormatException, and a missing or empty media list leaves the length
                // blank.
                length = QLStringUtils.generateTime(Integer.parseInt(((VideoMedia) videoInfo
                        .getVideoMedias().get(0)).getDuration()) * 1000);
            }
            tvLength.setText(length);
            tvUpdateDate.setText(videoInfo.getShowTime() == null ? ""
                    : videoInfo.getShowTime());
            // Concatenating with "" turns each value into text; a null value would show as "null".
            tvGood.setText(videoInfo.getUpCount() + "");
            tvBad.setText(videoInfo.getDownCount() + "");
            tvCount.setText(videoInfo.getPlayCount() + "");
            tvMark.setText(videoInfo.getTags() + "");
            tvYear.setText(videoInfo.getYear());
            tvDirector.setText(videoInfo.getDirector() == null ? ""
                    : videoInfo.getDirector());
            tvArea.setText(videoInfo.getArea() == null ? "" : videoInfo.getArea());
            String scrod = "0";
            // The grade is held in tenths, so 85 is shown as "8.5". Zero or below shows "0".
            // String.format uses the default locale, so the decimal separator may be a comma.
            if(videoInfo.getGrade() > 0) scrod = String.format("%.1f", videoInfo.getGrade() / 10.0 );
            tvScrod.setText(" " + scrod + "分");
            tvActor.setText(videoInfo.getActor() + "");
            tvCopyright.setText(videoInfo.getCopyRight() == null ? ""
                    : videoInfo.getCopyRight());
            // A missing actor hides the actor, director, year and area rows together. Nothing in
            // this class makes them visible again while the view lives.
            if (videoInfo.getActor() == null) {
                contentView.findViewById(R.id.ly_actor).setVisibility(View.GONE);
                contentView.findViewById(R.id.ly_director).setVisibility(
                        View.GONE);
                contentView.findViewById(R.id.ly_year).setVisibility(View.GONE);
                contentView.findViewById(R.id.ly_area).setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        // Caches every child view once, so later updates do not search the tree again.
        loaddingLayout = contentView.findViewById(R.id.loadding);

        tvName = (TextView) contentView.findViewById(R.id.tv_name);
        tvInfo = (TextView) contentView.findViewById(R.id.tv_info);
        tvLength = (TextView) contentView.findViewById(R.id.tv_length);
        tvUpdateDate = (TextView) contentView.findViewById(R.id.tv_date);
        tvGood = (TextView) contentView.findViewById(R.id.tv_good);
        tvBad = (TextView) contentView.findViewById(R.id.tv_bad);
        tvCount = (TextView) contentView.findViewById(R.id.tv_count);
        tvMark = (TextView) contentView.findViewById(R.id.tv_mark);
        tvYear = (TextView) contentView.findViewById(R.id.tv_year);
        tvDirector = (TextView) contentView.findViewById(R.id.tv_director);
        tvArea = (TextView) contentView.findViewById(R.id.tv_area);
        tvActor = (TextView) contentView.findViewById(R.id.tv_actor);
        tvCopyright = (TextView) contentView.findViewById(R.id.tv_copyright);
        tvScrod = (TextView) contentView.findViewById(R.id.tv_scord);
        btnDownload = (Button) contentView.findViewById(R.id.btn_download);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the download starts, so repeated taps do not trigger it twice.
                // This class never re-enables it.
                btnDownload.setEnabled(false);
                ((VideoPlayerActivity) getActivity()).download();
            }
        });

        // Must run after btnDownload is assigned, because resetDownLoad touches the button.
        resetDownLoad();
    }

    /**
     * Only ever disables the button, when DownloadHelper reports an active download of type 1 for
     * tabInfo's id; otherwise it just logs.
     */
    public void resetDownLoad(){
        if( tabInfo != null && DownloadHelper.getInstance().isDownloading(
                1, tabInfo.id)){
            QLLog.e("resetDownLoad downloaded");
            btnDownload.setEnabled(false);
        }else{
            QLLog.e("resetDownLoad ");
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Shows the overlay and sends a GET to the video detail service with the id as a string
     * parameter; the answer arrives in reply on this fragment.
     */
    private void getDatas(int id) {
        loaddingLayout.setVisibility(View.VISIBLE);
        QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
        httpUtil.setUrl(Public.getUrl("/pms-service/video/video_detail"));
        Map<String, Object> entity = new HashMap<String, Object>();
        entity.put("id", id + "");
        httpUtil.setEntity(entity);
        httpUtil.startConnection(this);
    }

    @Override
    public void onDestroyView() {
        // The ad GifView nested inside ads_image_view is destroyed before the view hierarchy goes
        // away; this expects both ids to exist in the layout.
        GifView gifView = (GifView) contentView.findViewById(R.id.ads_image_view).findViewById(R.id.ads_image);
        gifView.destroy();
        super.onDestroyView();
    }

    @Override
    public void reply(QLHttpReply reply) {
        // The overlay is hidden whether or not the reply carries a message.
        loaddingLayout.setVisibility(View.GONE);
        if (reply.getReplyMsg() != null) {
            // The whole reply body is parsed as one VideoInfo with the shared Gson, replacing any
            // earlier value.
            videoInfo = Public.getGson().fromJson(
                    reply.getReplyMsg().toString(), VideoInfo.class);
            if (videoInfo != null) {
                tvName.setText(videoInfo.getName());
                tvCopyright.setText(videoInfo.getCopyRight() == null ? "示例传媒"
                        : videoInfo.getCopyRight());
                SpannableString sp = new SpannableString("简介：" + videoInfo.getDescription());
                sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_text_color_gray)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvInfo.setText(sp);
                String length = "";
                if (videoInfo.getVideoMedias() != null
                        && videoInfo.getVideoMedias().size() > 0) {
                    length = QLStringUtils.generateTime(Integer.parseInt(((VideoMedia) videoInfo
                            .getVideoMedias().get(0)).getDuration()) * 1000);
                }
                tvLength.setText(length);
                tvUpdateDate.setText(videoInfo.getShowTime() == null ? ""
                        : videoInfo.getShowTime());
                tvGood.setText(videoInfo.getUpCount() + "");
                tvBad.setText(videoInfo.getDownCount() + "");
                tvCount.setText(videoInfo.getPlayCount() + "");
                tvMark.setText(videoInfo.getTags() + "");
                tvYear.setText(videoInfo.getYear());
                tvDirector.setText(videoInfo.getDirector() == null ? ""
                        : videoInfo.getDirector());
                tvArea.setText(videoInfo.getArea() == null ? "" : videoInfo.getArea());
                // Unlike notifyDataSetChanged, the score is not formatted: 85 shows "8.5", 80
                // shows "8.0" and 0 shows "0.0".
                tvScrod.setText(" " + (videoInfo.getGrade() / 10.0) + "分");
                tvActor.setText(videoInfo.getActor() + "");
                tvCopyright.setText(videoInfo.getCopyRight() == null ? ""
                        : videoInfo.getCopyRight());
                if (videoInfo.getActor() == null) {
                    contentView.findViewById(R.id.ly_actor).setVisibility(View.GONE);
                    contentView.findViewById(R.id.ly_director).setVisibility(
                            View.GONE);
                    contentView.findViewById(R.id.ly_year).setVisibility(View.GONE);
                    contentView.findViewById(R.id.ly_area).setVisibility(View.GONE);
                }
            }
        }
    }
}
