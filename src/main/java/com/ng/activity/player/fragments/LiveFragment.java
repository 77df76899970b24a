/*
 * Shows one channel's program schedule for a single day in a list, loaded over HTTP, and lets the
 * user return to live play, replay a past program, or reserve or cancel a future one. newInstance
 * sets fields and arguments, onCreate restores them, onCreateView builds the adapter and sends the
 * request, and reply parses the JSON array, formats start times, hands the list to the adapter and
 * scrolls to the current program. The click listener and the adapter share static state held in
 * FragmentAdapter (data, playingTime) and MiniMediaController.adapter, plus the host activity's
 * channelInfo. As a result, a row's label depends on what is currently playing. The reserve and
 * delete callbacks refresh the list after the server answers.
 */
package com.ng.activity.player.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ng.activity.player.FragmentAdapter;
import com.ng.activity.player.IController;
import com.ng.activity.player.MiniMediaController;
import com.ng.activity.player.VideoPlayerActivity;
import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.data.manager.ReserveManager;
import com.ng.util.Listener;
import com.jalnefen.pms.core.pojo.BroadcastChannel;
import com.jalnefen.pms.core.pojo.BroadcastProgram;
import com.jalnefen.pms.core.pojo.ReserveInfo;
import com.jalnefen.pms.core.pojo.ResultInfo;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ql.utils.QLToastUtils;
import org.ql.utils.network.QLHttpReply;
import org.ql.utils.network.QLHttpResult;
import org.ql.utils.network.QLHttpUtil;

import smc.ng.network.SMCHttpGet;
import smc.ng.ydtv.a.R;

public final class LiveFragment extends BaseFragment implements QLHttpResult {

	private View contentView;

	private ListView listView;

	/**
	 * Message code handled by the handler built in initHandler; it triggers a deferred adapter
	 * refresh.
	 */
	public static final int MSG_NOTIFYDATASETCHANGED = 1;

	/**
	 * Starts as an empty list and is replaced by the parsed list in reply; the adapter is given
	 * the new reference through setData.
	 */
	private List<BroadcastProgram> broadcastPrograms;

	private LiveParadeAdapter adapter;

	private IController controller;

	private VideoPlayerActivity broadcastActivity;

	/**
	 * Captured once in onCreate; reservation checks use this copy, so a login made after creation
	 * is not seen by those checks.
	 */
	private UserInfo userInfo;

	/**
	 * Supplies the schedule day for the request and the tab index; index 3 is the only index that
	 * enables live highlighting and scrolling.
	 */
	private TabInfo tabInfo;

	private Handler handler;

	/**
	 * Channel id sent as channelId in the schedule request.
	 */
	private int id;

	private TextView tvMsg;

	private View loaddingLayout;

	@Override
	public void notifyDataSetChanged() {
		if (adapter != null) {
			// The refresh runs one second later on the handler's thread. Nothing happens before
			// onCreateView has created the adapter.
			handler.sendEmptyMessageDelayed(MSG_NOTIFYDATASETCHANGED, 1000);
		}
	}

	/**
	 * controller is set only as a field and is not put in the arguments, so a recreated fragment
	 * has a null controller and onClick returns early.
	 */
	public static LiveFragment newInstance(final TabInfo tabInfo) {
		LiveFragment fragment = new LiveFragment();
		fragment.tabInfo = tabInfo;
		fragment.id = tabInfo.id;
		fragment.controller = tabInfo.controller;
		Bundle args = new Bundle();
		args.putInt("id", tabInfo.id);
		args.putLong("date", tabInfo.date.getTime());
		args.putInt("index", tabInfo.index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Falls back to the field value when the argument is absent.
			id = getArguments().getInt("id", id);
			// tabInfo is null when the fragment was not built by newInstance; it is rebuilt from
			// the saved date and index, without a controller.
			if (tabInfo == null) {
				tabInfo = new TabInfo();
				tabInfo.date = new Date(getArguments().getLong("date"));
				tabInfo.index = getArguments().getInt("index");
			}
		}
		// An empty list lets the adapter report zero rows before the reply arrives.
		broadcastPrograms = new ArrayList<>();
		userInfo = AccountManager.getInstance().getUserInfo();
		initHandler();
		// The cast requires the host to be a VideoPlayerActivity; its channelInfo and btnLivePlay
		// are read later.
		broadcastActivity = (VideoPlayerActivity) getActivity();
	}

	private void initHandler() {
		// Created in onCreate, so it is bound to the main thread's looper and can touch the
		// adapter safely.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_NOTIFYDATASETCHANGED:
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_live_parade, null,
				false);
		listView = (ListView) contentView.findViewById(R.id.listView);
		tvMsg = (TextView) contentView.findViewById(R.id.tv_msg);
		// The adapter initially shares the empty list; reply swaps in the fetched one.
		adapter = new LiveParadeAdapter(getActivity(), broadcastPrograms);
		listView.setAdapter(adapter);
		loaddingLayout = contentView.findViewById(R.id.loadding);
		// A new request is sent each time the view is created, so recreating the view reloads the
		// schedule.
		getPrograms(id);
		return contentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Request body: channel id as a string, the tab day formatted as eight digits (year, month,
	 * day), and a page from 0 with up to 1000 entries.
	 */
	private void getPrograms(int id) {
		tvMsg.setVisibility(View.GONE);
		QLHttpUtil httpUtil = new SMCHttpGet(getActivity());
		httpUtil.setUrl(Public.getUrl("/pms-service/broadcast/broadcast_program_list"));
		httpUtil.setName("节目预告");
		Map<String, Object> entity = new HashMap<>();
		entity.put("channelId", id + "");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		entity.put("dateTime", formatter.format(tabInfo.date));
		entity.put("start", "0");
		entity.put("limit", "1000");
		httpUtil.setEntity(entity);
		// The answer is delivered to reply(), since this fragment is the QLHttpResult callback.
		httpUtil.startConnection(this);
	}

	@SuppressWarnings("serial")
	@Override
	public void reply(QLHttpReply reply) {
		// The loading view is hidden whether or not the reply is usable.
		loaddingLayout.setVisibility(View.GONE);
		// Only a body starting with "[" is parsed as a program array. Otherwise the previous list
		// is kept, which is empty on the first load, so the empty message is shown.
		if (reply.getReplyMsg() != null
				&& reply.getReplyMsgAsString().startsWith("[")) {
			broadcastPrograms = Public.getGson().fromJson(reply.getReplyMsg()
					.toString(),
					new TypeToken<List<BroadcastProgram>>() {
					}.getType());
		}
		if (broadcastPrograms != null) {
			for (BroadcastProgram bp : broadcastPrograms) {
				// The HH:mm label is computed once here; getView only reads it back.
				bp.setTime(getFormatTime(bp.getStartTime()));
			}
			if (broadcastPrograms.size() == 0) {
				tvMsg.setVisibility(View.VISIBLE);
			}
			adapter.setData(broadcastPrograms);
			adapter.notifyDataSetChanged();
			// Runs after the adapter has the new rows so the selection position exists.
			srcolltoLivePrograms();
		}
	}

	public void srcolltoLivePrograms() {
		// setSelection receives -1 when no program has started yet.
		if (tabInfo.index == 3 && broadcastPrograms != null
				&& broadcastPrograms.size() > 0) {
			listView.setSelection(getPlayingBroadcastProgram());
		}
	}

	/**
	 * Formats a start instant as 24-hour time, e.g. a 9:05 pm start gives "21:05".
	 */
	private String getFormatTime(Date date) {
		SimpleDateFormat targetFormat = new SimpleDateFormat("HH:mm");
		ParsePosition pos = new ParsePosition(0);
		return targetFormat.format(date);
	}

	/**
	 * 回看 url
	 */
	private String getRePlayTime(String url, Date startTime, Date endTime) {
		// Adds begin and end query parameters, using "?" when the URL has no query yet and "&"
		// otherwise. The values use the pattern yyyy-MM-dd-HH:mm:ss and are not URL-encoded.
		if (url.indexOf("?") == -1) {
			url += "?begin=";
		} else {
			url += "&begin=";
		}
		SimpleDateFormat targetFormat = new SimpleDateFormat(
				"yyyy-MM-dd-HH:mm:ss");
		url += targetFormat.format(startTime);
		url += "&end=" + targetFormat.format(endTime);

		return url;
	}

	/**
	 * 节目开始时间是否在现在时间之前
	 * 
	 * @param date
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private boolean dateBeforeNow(Date date) {
		Date now = new Date(System.currentTimeMillis());
		// The comparison is strict, so a start exactly equal to now counts as not yet started.
		return date.before(now);
	}

	/**
	 * @return 当前节目索引，没有已开始的节目时为 -1
	 */
	private int getPlayingBroadcastProgram() {
		// Scans from the top and stops at the first program that has not started, so the result is
		// the last started one when the list is in ascending start order. For example, with starts
		// 08:00, 09:00 and 10:00 and the time now 09:30, the result is 1.
		int index = -1;
		int i = 0;
		while (i < broadcastPrograms.size()) {
			if (dateBeforeNow(broadcastPrograms.get(i).getStartTime())) {
				index = i;
				i++;
			} else {
				break;
			}
		}
		return index;
	}

	public String getProgramPlaying() {
		String name = "";
		// Returns "" for an empty schedule and when nothing has started.
		if (broadcastPrograms.size() == 0) {
			return name;
		}
		int index = getPlayingBroadcastProgram();
		if (index < 0) {
			return name;
		}
		name = broadcastPrograms.get(index)
				.getProgramName();
		return name;
	}

	/**
	 * 点击回看、预约
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// The position comes from the tag that getView sets on the button.
			int position = (Integer) v.getTag();
			if (broadcastActivity.channelInfo == null) {
				return;
			}
			if (controller == null) {
				return;
			}
			// The reservation calls below use this channel's id, while the isReserved check uses
			// the program's own channel id.
			BroadcastChannel channelInfo = (BroadcastChannel) FragmentAdapter.data;
			String url;
			// Tapping the current program on tab 3 returns to live play. Clearing playingTime
			// makes getView label that row "直播中" again, and -1 is the value passed to rePlay for
			// live.
			if (getPlayingBroadcastProgram() == position
					&& tabInfo.index == 3) {
				((VideoPlayerActivity) getActivity())
						.resetClarityResources(1, null);
				url = MiniMediaController.adapter.getVideoUrl();
				FragmentAdapter.playingTime = null;
				controller.rePlay(url, -1);
				adapter.notifyDataSetChanged();
				((VideoPlayerActivity) getActivity()).btnLivePlay
						.setVisibility(View.VISIBLE);
			} else {
				BroadcastProgram info = broadcastPrograms.get(position);
				// Past programs go to replay, or to a toast when the channel's replay flag is 0.
				// Programs outside the replay window do nothing.
				if (dateBeforeNow(info.getStartTime())) {
					if (broadcastActivity.channelInfo.getReplayFlag() == 0) {
						Toast.makeText(getActivity(),
								"该频道不支持回看！", Toast.LENGTH_SHORT).show();
					} else if (inReplayTime(info)) {
						((VideoPlayerActivity) getActivity())
								.resetClarityResources(2, null);
						url = MiniMediaController.adapter.getVideoUrl();
						Date startTime = info.getStartTime();
						// The replay window is fixed at 2 hours (7,200,000 ms) from the start, not
						// the program's actual end.
						Date endTime = new Date(startTime.getTime() + 2 * 3600
								* 1000);
						// Stored in playingTime so getView can match this row by its formatted
						// start and label it "回看中".
						String time = Public.formatter
								.format(startTime);
						url = getRePlayTime(url, startTime, endTime);
						controller.rePlay(url, -2);
						FragmentAdapter.playingTime = time;
						((VideoPlayerActivity) getActivity()).btnLivePlay
								.setVisibility(View.VISIBLE);
					}
				} else {
					// Programs that have not started toggle a reservation: saved if not reserved,
					// deleted if already reserved.
					UserInfo user = AccountManager.getInstance().getUserInfo();
					if (user == null) {
						QLToastUtils.showToast(getActivity(), "未注册用户无法使用预约功能");
					} else {
						String name = info.getProgramName();
						ReserveManager mgr = ReserveManager.getInstance();
						// Both the fresh user and the userInfo captured in onCreate must be
						// non-null; otherwise the tap only refreshes the list.
						if (mgr != null && userInfo != null) {
							if (!mgr.isReserved(userInfo.getId(),
									56,
									info.getChannelId(), Public.formatter.format(info.getStartTime()))) {
								mgr.saveReserve(getActivity(), user.getId(),
										56,
										channelInfo.getId(), name,
										Public.formatter.format(info.getStartTime()), listener);
							} else {
								mgr.delete(getActivity(), user.getId(),
										56,
										channelInfo.getId(), Public.formatter.format(info.getStartTime()),
										deleteListener);
							}
						}
					}
					// Refreshes immediately; the reserve and delete callbacks refresh again after
					// the server answers.
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * After a save attempt, success or not, the reservation list is reloaded and the adapter is
	 * refreshed in that callback so the "已预约" labels reflect the server.
	 */
	private final Listener<ResultInfo, Void> listener = new Listener<ResultInfo, Void>() {
		@Override
		public void onCallBack(final ResultInfo status, final Void reply) {
			if (status.isSuccess()) {
				QLToastUtils.showToast(getActivity(), "预约成功！");
			} else {
				QLToastUtils.showToast(getActivity(), status.getMsg() == null ? "操作失败！"
						: status.getMsg());
			}
			ReserveManager mgr = ReserveManager.getInstance();
			if (mgr != null && userInfo != null) {
				mgr.getReserveList(getActivity(), userInfo.getId(),
						56,
						new Listener<Boolean, List<ReserveInfo>>() {
							@Override
							public void onCallBack(final Boolean status,
									final List<ReserveInfo> reply) {
								adapter.notifyDataSetChanged();
							}
						});
			}
		}
	};

	/**
	 * After a delete attempt, shows the result and refreshes rows without reloading the
	 * reservation list.
	 */
	private final Listener<ResultInfo, Void> deleteListener = new Listener<ResultInfo, Void>() {
		@Override
		public void onCallBack(final ResultInfo status, final Void reply) {
			if (status.isSuccess()) {
				QLToastUtils.showToast(getActivity(), "取消预约成功！");
			} else {
				QLToastUtils.showToast(getActivity(), status.getMsg() == null ? "操作失败！"
						: status.getMsg());
			}
			adapter.notifyDataSetChanged();
		}
	};

	// 节目开始时间是否在频道的可回看时长（小时）之内
	private boolean inReplayTime(BroadcastProgram info) {
		if (broadcastActivity.channelInfo == null) {
			return false;
		}
		// Compares elapsed time since start with the channel's replay hours. For example, 24 hours
		// allows 86,400,000 ms, so a program that started 25 hours ago returns false.
		if (System.currentTimeMillis() - info.getStartTime().getTime() > broadcastActivity.channelInfo
				.getReplayTime() * 3600 * 1000) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Renders one row per program. Each getView call rewrites the row's text, colors, background
	 * and visibility, because recycled views keep the state of the previous row.
	 */
	private class LiveParadeAdapter extends BaseAdapter {
		private List<BroadcastProgram> programs;

		private final Context context;

		private final LayoutInflater layoutInflater;

		public LiveParadeAdapter(final Context context,
				List<BroadcastProgram> programs) {
			this.context = context;
			this.programs = programs;
			this.layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setData(List<BroadcastProgram> programs) {
			// Replaces the reference only; the caller must notify for the change to be drawn.
			this.programs = programs;
		}

		@Override
		public int getCount() {
			return programs.size();
		}

		@Override
		public Object getItem(int position) {
			return programs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.item_live_parade, parent, false);
				holder = new ViewHolder();
				holder.tvTime = (TextView) convertView.findViewById(R.id.time);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.content);
				holder.btnPlay = (TextView) convertView
						.findViewById(R.id.btn_play);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BroadcastProgram info = programs.get(position);
			holder.tvContent.setTextColor(getResources().getColor(
					R.color.default_text_color_gray));
			holder.tvTime.setTextColor(getResources().getColor(
					R.color.default_text_color_gray));
			holder.tvContent.setText(info.getProgramName());
			holder.tvTime.setText(info.getTime());
			holder.btnPlay.setVisibility(View.VISIBLE);
			// Read back by onClickListener to know which program was tapped.
			holder.btnPlay.setTag(position);
			holder.btnPlay.setOnClickListener(onClickListener);
			holder.btnPlay.setTextColor(getResources().getColor(
					R.color.default_text_color));
			// The row whose formatted start equals playingTime is the one being played: "回看中" if
			// it has started, "直播中" otherwise.
			if (FragmentAdapter.playingTime != null
					&& FragmentAdapter.playingTime.equals(Public.formatter
							.format(info.getStartTime()))) {
				if (dateBeforeNow(programs.get(position).getStartTime())) {
					holder.btnPlay.setTextColor(getResources().getColor(
							R.color.main_color));
					holder.btnPlay.setText("回看中");
				} else {
					holder.btnPlay.setTextColor(getResources().getColor(
							R.color.main_color));
					holder.btnPlay.setText("直播中");
				}
				holder.btnPlay.setBackgroundResource(R.drawable.btn_transparence);
				holder.tvContent.setTextColor(getResources().getColor(
						R.color.main_color));
				holder.tvTime.setTextColor(getResources().getColor(
						R.color.main_color));
				holder.tvContent.setText(info.getProgramName());
				holder.tvTime.setText(info.getTime());

			} else {
				// Other future rows show "预约" or "已预约". Other past rows show "回看", hidden when the
				// channel has no replay or the start is outside the replay window. When
				// channelInfo is null, the button stays visible.
				if (!dateBeforeNow(programs.get(position).getStartTime())) {
					holder.btnPlay.setText("预约");
					ReserveManager mgr = ReserveManager.getInstance();
					if (mgr != null
							&& userInfo != null
							&& mgr.isReserved(userInfo.getId(),
									56,
									info.getChannelId(), Public.formatter.format(info.getStartTime()))) {
						holder.btnPlay.setText("已预约");
					}
				} else {
					holder.btnPlay.setText("回看");
					if (broadcastActivity.channelInfo != null) {
						if (broadcastActivity.channelInfo.getReplayFlag() == 0) {
							holder.btnPlay.setVisibility(View.INVISIBLE);
						} else {
							if (inReplayTime(info)) {
								holder.btnPlay.setVisibility(View.VISIBLE);
							} else {
								holder.btnPlay.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
				holder.btnPlay.setBackgroundResource(R.drawable.btn_selector);
			}
			// On tab 3 this overrides the row of the current program: "直播中" when nothing is being
			// replayed, otherwise "直播" as a button to return to live.
			if (3 == tabInfo.index
					&& position == getPlayingBroadcastProgram()) {
				holder.btnPlay.setVisibility(View.VISIBLE);
				if (FragmentAdapter.playingTime == null) {
					holder.btnPlay.setText("直播中");
					holder.btnPlay.setTextColor(getResources().getColor(
							R.color.main_color));
					holder.btnPlay
							.setBackgroundResource(R.drawable.btn_transparence);
					holder.tvContent.setTextColor(getResources().getColor(
							R.color.main_color));
					holder.tvTime.setTextColor(getResources().getColor(
							R.color.main_color));
					holder.tvContent.setText(info.getProgramName());
					holder.tvTime.setText(info.getTime());
				} else {
					holder.btnPlay.setText("直播");
					holder.btnPlay
							.setBackgroundResource(R.drawable.btn_selector);
				}
			}
			return convertView;
		}

		/**
		 * Caches the three row views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			public TextView tvTime;
			public TextView tvContent;
			public TextView btnPlay;
		}
	}

}
