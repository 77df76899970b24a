/*
 * Lists the current user's stored push messages from PushManager, reloading them on every resume
 * and after each deletion. The list field is shared by the adapter and all click handlers, and
 * only refresh changes it: it refills the list, then notifies the adapter. A tap opens
 * PushActionActivity for that message, and deletions go through PushManager.clean by message id.
 */
package com.ng.push;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ng.data.manager.AccountManager;
import com.ng.data.manager.PushManager;
import com.ng.tiyuhui.ActTitleHandler;
import com.jalnefen.pms.core.pojo.MessageInfo;
import com.jalnefen.pms.core.pojo.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.ql.activity.customtitle.ActActivity;
import org.ql.app.alert.AlertDialog;

import smc.ng.ydtv.a.R;

/**
 * 消息中心: the push messages kept on this device. Tap shows one, long tap removes one, the title
 * button removes all.
 */
public class PushActivity extends ActActivity {

	/**
	 * Holds the rows in display order; positions from the ListView index straight into it.
	 */
	private final List<MessageInfo> list = new ArrayList<MessageInfo>();
	private MessageAdapter adapter;
	/**
	 * Placeholder shown instead of rows while the list is empty.
	 */
	private View nodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActTitleHandler head = new ActTitleHandler();
		setAbsHandler(head);
		setContentView(R.layout.message);
		setTitle("消息中心");

		Button button = head.getRightDefButton();
		button.setText("清空");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing to clear, no confirmation is shown.
				if (list.isEmpty()) {
					return;
				}
				AlertDialog.Builder alert = new AlertDialog.Builder(PushActivity.this);
				alert.setTitle("提示");
				alert.setMessage("是否清空全部消息？");
				alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int w) {
						// Removes each listed message one id at a time and reloads once at the
						// end. The loop reads list safely because refresh only changes it
						// afterwards.
						for (MessageInfo msg : list) {
							PushManager.getInstance().clean(msg.getId());
						}
						refresh();
					}
				});
				alert.setNegativeButton("取消", null);
				alert.show();
			}
		});

		nodata = findViewById(R.id.nodata);
		((TextView) findViewById(R.id.nodateText)).setText("暂无消息");
		ListView listView = (ListView) findViewById(R.id.listview);
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped message is handed over as the serialized extra that
				// PushActionActivity reads.
				PushActionActivity.startAction(PushActivity.this, list.get(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Captured before the dialog opens, so the confirmation deletes this exact message
				// even if the list is reloaded meanwhile.
				final MessageInfo msg = list.get(position);
				AlertDialog.Builder alert = new AlertDialog.Builder(PushActivity.this);
				alert.setTitle("提示");
				alert.setMessage("是否删除该消息？");
				alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int w) {
						PushManager.getInstance().clean(msg.getId());
						refresh();
					}
				});
				alert.setNegativeButton("取消", null);
				alert.show();
				// Returning true consumes the long press, so no ordinary click also fires.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume keeps the list in step with PushManager after coming back from
		// other screens.
		refresh();
	}

	private void refresh() {
		// With no UserInfo the query is made for id -1.
		UserInfo ui = AccountManager.getInstance().getUserInfo();
		list.clear();
		list.addAll(PushManager.getInstance().query(ui == null ? -1 : ui.getId()));
		adapter.notifyDataSetChanged();
		nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Reads straight from the outer list, so it must be notified after every change refresh makes.
	 */
	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions and are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and inflates message_item only when none is given.
			if (convertView == null) {
				convertView = View.inflate(PushActivity.this, R.layout.message_item, null);
			}
			MessageInfo msg = list.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(TextUtils.isEmpty(msg.getTitle()) ? getString(R.string.app_name) : msg.getTitle());
			((TextView) convertView.findViewById(R.id.content)).setText(msg.getContent());
			return convertView;
		}
	}
}
