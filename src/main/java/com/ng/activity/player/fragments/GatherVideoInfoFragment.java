package com.ng.activity.player.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ng.activity.player.VideoPlayerActivity;
import com.ng.data.Public;
import com.ng.downloader.db.DownloadHelper;
import com.jalnefen.pms.core.pojo.GatherVideo;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

public final class GatherVideoInfoFragment extends BaseFragment implements QLHttpResult {
	private View contentView;
	private TextView tvAuthor;
	private TextView tvDate;
	private TextView tvCount;
	private TextView tvCopyRight;
	private TextView tvInfo;
	private View loaddingLayout;
	private TextView tvLength;
	private GatherVideo videoInfo;
	private TextView tvGood;
	private TextView tvBad;
	private Button btnDownload;
	private TabInfo tabInfo;
	/**
	 * Shared by all instances; formats the creation time as year-month-day.
	 */
	public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * The whole TabInfo is kept: its id checks download state. The host activity starts downloads.
	 */
	public static GatherVideoInfoFragment newInstance(TabInfo tabInfo) {
		GatherVideoInfoFragment fragment = new GatherVideoInfoFragment();
		fragment.tabInfo = tabInfo;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    public void notifyDataSetChanged() {
		// Does nothing when detached, before the view exists (loaddingLayout still null), or
		// before the host has a video; a later call fills the views.
		if (getActivity() != null) {
			videoInfo = ((VideoPlayerActivity) getActivity()).gatherVideo;
			if (loaddingLayout != null && videoInfo != null) {
				loaddingLayout.setVisibility(View.GONE);
				tvDate.setText("" + formatter.format(videoInfo.getCreateTime()));
				tvGood.setText("" + videoInfo.getUpCount());
				tvBad.setText("" + videoInfo.getDownCount());
				tvCopyRight.setText("" + videoInfo.getCopyright());
				tvInfo.setText(videoInfo.getDescription() == null ? "" : videoInfo.getDescription());
			}
		}
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_original_info_parade, null, false);
		initView();
		loaddingLayout.setVisibility(View.VISIBLE);
		return contentView;
	}

	private void initView() {
		loaddingLayout = contentView.findViewById(R.id.loadding);
		tvLength = (TextView) contentView.findViewById(R.id.tv_length);
		tvAuthor = (TextView) contentView.findViewById(R.id.tv_actor);
		tvDate = (TextView) contentView.findViewById(R.id.tv_date);
		tvGood = (TextView) contentView.findViewById(R.id.tv_good);
		tvBad = (TextView) contentView.findViewById(R.id.tv_bad);
		tvCount = (TextView) contentView.findViewById(R.id.tv_count);
		tvCopyRight = (TextView) contentView.findViewById(R.id.tv_copyright);
		tvInfo = (TextView) contentView.findViewById(R.id.tv_info);
		btnDownload = (Button) contentView.findViewById(R.id.btn_download);
		// The button is disabled at once so repeated taps do not reach the host again. The host
		// must be a VideoPlayerActivity because it is cast directly.
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnDownload.setEnabled(false);
				((VideoPlayerActivity) getActivity()).download();
			}
		});
		// Runs after the button is found, since resetDownLoad may disable it.
		resetDownLoad();
	}

	public void resetDownLoad() {
		// tabInfo is only set by newInstance; without it the button keeps the state the layout
		// gave it.
		if (tabInfo != null && DownloadHelper.getInstance().isDownloading(1, tabInfo.id)) {
			QLLog.e("resetDownLoad downloaded");
			btnDownload.setEnabled(false);
		} else {
			QLLog.e("resetDownLoad ");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Requests the video detail for one id; reply parses the whole body as a GatherVideo.
	 */
	private void getDatas(int id) {
		loaddingLayout.setVisibility(View.VISIBLE);
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setUrl(Public.getUrl("/pms-service/gather/video/video_detail"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", "" + id);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(this);
	}

	@Override
	public void reply(QLHttpReply reply) {
		loaddingLayout.setVisibility(View.GONE);
		if (reply.getReplyMsg() != null) {
			videoInfo = Public.getGson().fromJson(reply.getReplyMsg().toString(), GatherVideo.class);
			tvAuthor.setText("");
			tvDate.setText("" + formatter.format(videoInfo.getCreateTime()));
			tvCopyRight.setText("" + videoInfo.getCopyrightId());
			tvInfo.setText(videoInfo.getDescription() == null ? "" : videoInfo.getDescription());
		}
	}
}
