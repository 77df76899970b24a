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
import com.jalnefen.pms.core.pojo.OriginalVideo;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.ql.utils.QLStringUtils;
import org.ql.utils.debug.QLLog;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

/**
 * @Description: 原创视频信息界面
 *
 */
public final class OriginalInfoFragment extends BaseFragment implements QLHttpResult{
	
	public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Video id, restored from the arguments in onCreate so it survives the fragment being
	 * recreated through its no-argument constructor.
	 */
	private int id;
	
	private OriginalVideo videoInfo ;
	
	private View contentView;
	private TextView tvLength,tvAuthor,tvDate,tvGood,tvBad,tvCount,tvCopyRight,tvInfo;
	private Button btnDownload;
	private View loaddingLayout;
	
	/**
	 * id is set directly on the new instance and also kept in the arguments Bundle.
	 */
	public static OriginalInfoFragment newInstance(TabInfo tabInfo){
		OriginalInfoFragment fragment = new OriginalInfoFragment();
		fragment.id = tabInfo.id ;
		Bundle args = new Bundle();
		args.putInt("id", tabInfo.id);
		fragment.setArguments(args);
		return fragment ;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			// The current field value is the fallback when the arguments lack "id".
			id = getArguments().getInt("id", id);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_original_info_parade,
				null, false);
		initView();
		return contentView;
	}

	public void notifyDataSetChanged(){
		if(getActivity() != null){
			// The host must be VideoPlayerActivity. The data is its originalVideo, read again on
			// each call.
			videoInfo = ((VideoPlayerActivity)getActivity()).originalVideo ;
			if(videoInfo != null){
				// Before onCreateView the views are unset, so an early call does nothing.
				if(loaddingLayout != null){
					loaddingLayout.setVisibility(View.GONE);
					String length = QLStringUtils.generateTime(videoInfo.getVideoTime());
					tvLength.setText(length);
					tvAuthor.setText(""+videoInfo.getUserId());
					tvDate.setText(""+formatter.format(videoInfo.getCreateTime()));
					tvGood.setText(""+videoInfo.getUpCount());
					tvBad.setText(""+videoInfo.getDownCount());
					tvCount.setText(""+videoInfo.getPlayCount());
					tvCopyRight.setText(""+videoInfo.getCopyrightId());
					tvInfo.setText(videoInfo.getDescription() == null ? "":videoInfo.getDescription());
				}
			}
		}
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
		btnDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled before calling the host so repeated taps cannot start a second
				// download.
				btnDownload.setEnabled(false);
				((VideoPlayerActivity) getActivity()).download();
			}
		});
		resetDownLoad();
	}
	
	public void resetDownLoad(){
		// Only disables the button. Nothing here re-enables it when no download is running.
		if(DownloadHelper.getInstance().isDownloading(1, id)){
			QLLog.e("resetDownLoad downloaded");
			btnDownload.setEnabled(false);
		}else{
			QLLog.e("resetDownLoad ");
		}		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void getPrograms(int id) {
		loaddingLayout.setVisibility(View.VISIBLE);
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		// Sends the id as a string entity. The response arrives in reply, since this fragment is
		// the QLHttpResult.
		httpUtil.setUrl(Public.getUrl("/pms-service/original/video_detail"));
		Map<String, Object> entity = new HashMap<String, Object>();
		entity.put("id", "" + id);
		httpUtil.setEntity(entity);
		httpUtil.startConnection(this);
	}

	@Override
	public void reply(QLHttpReply reply) {
		// The loading view is hidden even when the reply has no message. In that case the fields
		// keep their previous text.
		loaddingLayout.setVisibility(View.GONE);
		if(reply.getReplyMsg() != null){
			// Gson parses the reply text into OriginalVideo, and the fields are filled the same
			// way notifyDataSetChanged fills them.
			videoInfo = Public.getGson().fromJson(reply.getReplyMsg().toString(), OriginalVideo.class);
			String length = QLStringUtils.generateTime(videoInfo.getVideoTime());
			tvLength.setText(length);
			tvAuthor.setText(""+videoInfo.getUserId());
			tvDate.setText(""+formatter.format(videoInfo.getCreateTime()));
			tvGood.setText(""+videoInfo.getUpCount());
			tvBad.setText(""+videoInfo.getDownCount());
			tvCount.setText(""+videoInfo.getPlayCount());
			tvCopyRight.setText(""+videoInfo.getCopyrightId());
			tvInfo.setText(videoInfo.getDescription() == null ? "":videoInfo.getDescription());
		}
	}
}
