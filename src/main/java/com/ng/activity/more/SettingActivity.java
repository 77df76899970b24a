/*
 * Shows playback, network, push and cache settings, stores each change through a PrefsHelper, and
 * for push times also saves the change to the server. Checkboxes write their state straight to the
 * helper in onCheckedChanged. The text rows open single-choice dialogs built from PrefsHelper's
 * parallel name and value arrays, and write the value at the chosen index. The push-time choice is
 * stored locally only after SettingController reports success. Cache cleaning deletes files off
 * the UI thread in an AsyncTask, with dialog id 1 shown as progress.
 */
package com.ng.activity.more;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.AndroidFactory;
import com.ng.data.Public;
import com.ng.data.manager.AccountManager;
import com.ng.helpers.PrefsHelper;
import com.ng.tiyuhui.ActTitleHandler;
import com.ng.util.AppDialog;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.SettingController;
import com.jalnefen.pms.core.pojo.ResultInfo;

import java.io.File;
import java.io.FileFilter;

import org.ql.activity.customtitle.ActActivity;
import org.ql.app.alert.AlertDialog;

import smc.ng.ydtv.a.R;

public class SettingActivity extends ActActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private PrefsHelper pref;

	private TextView quality;
	private TextView autoRefresh;
	private TextView push2time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActTitleHandler mAbsHandler = new ActTitleHandler();
		setAbsHandler(mAbsHandler);
		setContentView(R.layout.setting);
		// The helper is built on the application context rather than this activity, with -1 as its
		// second argument.
		pref = new PrefsHelper(AndroidFactory.getApplicationContext(), -1);

		CheckBox autoNext = (CheckBox) findViewById(R.id.auto_next_episode);
		// The listener is attached before setChecked, so the initial setChecked writes the stored
		// value straight back through onCheckedChanged.
		autoNext.setOnCheckedChangeListener(this);
		autoNext.setChecked(pref.isAutoNextEpisode());
		CheckBox onlyWifi = (CheckBox) findViewById(R.id.only_wifi);
		onlyWifi.setOnCheckedChangeListener(this);
		onlyWifi.setChecked(pref.isNetwordMobile());
		CheckBox notifyPhone = (CheckBox) findViewById(R.id.notify_from_phone_netword);
		notifyPhone.setOnCheckedChangeListener(this);
		notifyPhone.setChecked(pref.isNotifyFromPhoneNetword());
		CheckBox push2sound = (CheckBox) findViewById(R.id.push2sound);
		push2sound.setOnCheckedChangeListener(this);
		push2sound.setChecked(pref.isPush2sound());
		CheckBox push2vibrate = (CheckBox) findViewById(R.id.push2vibrate);
		push2vibrate.setOnCheckedChangeListener(this);
		push2vibrate.setChecked(pref.isPush2vibrate());

		quality = (TextView) findViewById(R.id.quality);
		quality.setOnClickListener(this);
		quality.setText(pref.getQualityAsString());

		push2time = (TextView) findViewById(R.id.push2time);
		push2time.setOnClickListener(this);
		push2time.setText(pref.getPushTimeName());
		
		autoRefresh = (TextView)findViewById(R.id.autoRefresh);
		autoRefresh.setOnClickListener(this);
		autoRefresh.setText(pref.getAutoRefreshName());
		findViewById(R.id.qualityLayout).setOnClickListener(this);
		findViewById(R.id.autoRefreshLayout).setOnClickListener(this);
		findViewById(R.id.cleanCache).setOnClickListener(this);
		findViewById(R.id.pushTimeLayout).setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.auto_next_episode:
			pref.setAutoNextEpisode(isChecked);
			break;
		case R.id.only_wifi:
			pref.setNetwordMobile(isChecked);
			break;
		case R.id.notify_from_phone_netword:
			pref.setNotifyFromPhoneNetword(isChecked);
			break;
		case R.id.push2sound:
			pref.setPush2sound(isChecked);
			break;
		case R.id.push2vibrate:
			pref.setPush2vibrate(isChecked);
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quality:
		case R.id.qualityLayout:
			// The current quality is stored as a display name, so its index is found by comparing
			// names; with no match the first entry is preselected.
			String string = pref.getQualityAsString();
			int selected = 0;
			for (int i = 0; i < PrefsHelper.QUALITY_NAMES.length; i++) {
				if (PrefsHelper.QUALITY_NAMES[i].equals(string)) {
					selected = i;
					break;
				}
			}
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("请选择");
			alert.setSingleChoiceItems(PrefsHelper.QUALITY_NAMES, selected,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							quality.setText(PrefsHelper.QUALITY_NAMES[which]);
							pref.setQuality(PrefsHelper.QUALITY_VALUES[which]);
							dialog.dismiss();
						}
					});

			alert.show();
			break;
		case R.id.autoRefreshLayout:
		case R.id.autoRefresh:
			int autoRefreshValue = pref.getAutoRefreshTime();
			// With no matching value, index 1 is preselected. The loop does not break, so if a
			// value appears twice the last match wins.
			int autoRefreshSelected = 1;
			for (int i = 0; i < PrefsHelper.AUTO_REFRESH_VALUES.length; i++) {
				if (autoRefreshValue == PrefsHelper.AUTO_REFRESH_VALUES[i]) {
					autoRefreshSelected = i;
				}
			}
			AlertDialog.Builder alertTime = new AlertDialog.Builder(this);
			alertTime.setTitle("请选择");
			alertTime.setSingleChoiceItems(PrefsHelper.AUTO_REFRESH_NAMES,
					autoRefreshSelected, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							autoRefresh
									.setText(PrefsHelper.AUTO_REFRESH_NAMES[which]);
							pref.setAutoRefreshTime(PrefsHelper.AUTO_REFRESH_VALUES[which]);
							dialog.dismiss();
						}
					});

			alertTime.show();
			break;
		case R.id.pushTimeLayout:
		case R.id.push2time:
			AlertDialog.Builder alertPushTime = new AlertDialog.Builder(this);
			alertPushTime.setTitle("请选择");
			// The index is final so the dialog callback can compare it and skip all work when the
			// same entry is picked again.
			final int ptIndex = pref.getPushTimeIndex();
			alertPushTime.setSingleChoiceItems(PrefsHelper.PUSH_TIME_NAME, ptIndex, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, final int which) {
							dialog.dismiss();
							if(which!=ptIndex){
								// Saving needs a signed-in user id; without one, nothing is sent
								// and the local setting stays unchanged.
								if(AccountManager.getInstance().getUserInfo() == null){
									Toast.makeText(SettingActivity.this, "配置失败了！", Toast.LENGTH_SHORT).show();
									return;
								}
								showDialog(1);
								int userId = AccountManager.getInstance().getUserInfo().getId();
								// Each push-time value holds two parts joined by "&". For example,
								// "a&b" sends "a" and "b" as the two time arguments.
								String[] times = PrefsHelper.PUSH_TIME_VALUE[which].split("&");
								SettingController.save(SettingActivity.this, userId, 1, times[0], times[1], new Listener<ResultInfo, Void>(){

									@Override
									public void onCallBack(ResultInfo status,
											Void reply) {
										removeDialog(1);
										// The label and preference change only after the server
										// accepts, so a failure leaves the old choice shown and
										// stored.
										if(status.isSuccess()){
											push2time.setText(PrefsHelper.PUSH_TIME_NAME[which]);
											pref.setPushTime(PrefsHelper.PUSH_TIME_VALUE[which]);
										}else{
											Toast.makeText(SettingActivity.this, "配置失败了！", Toast.LENGTH_SHORT).show();
										}
									}
									
								});
							}
						}
					});
			alertPushTime.show();
			break;
		case R.id.cleanCache:
			Environment.getExternalStorageState().equals("mounted");
			// Cleaning needs external storage to be in the mounted state; otherwise a toast is
			// shown and nothing runs.
			if(!"mounted".equals(Environment.getExternalStorageState())){
				Toast.makeText(this, "SD卡不存在", Toast.LENGTH_SHORT).show();
				break;
			}
			showDialog(1);
			new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					// The walk starts at the cache folder under the app's storage path and runs on
					// a worker thread, so deleting many files does not block the UI.
					File f = new File(Public.getAppSdcardPath(),"/cache");
					cleanCache(f);
					return null;
				}
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showDialog(1);
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					removeDialog(1);
					Toast.makeText(SettingActivity.this, "清理完成", Toast.LENGTH_SHORT).show();
				}
				
			}.execute();
			break;
		}
	}
	
	/**
	 * Deletes every file below f, recursing into subfolders. Folders themselves are kept. The
	 * filter is used only for its side effects, so the array returned by listFiles is ignored. A
	 * missing f does nothing.
	 */
	private void cleanCache(File f){
		if(f.exists()){
			f.listFiles(new FileFilter() {
				
				@Override
				public boolean accept(File pathname) {
					// Files are deleted as they are visited; a directory is descended into instead
					// and then rejected, so it is never deleted.
					if(pathname.isFile()){
						pathname.delete();
						return true;
					}else if(pathname.isDirectory()){
						cleanCache(pathname);
					}
					return false;
				}
			});
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// The progress dialog cannot be dismissed by the user, so it stays until removeDialog(1)
		// runs in a callback.
		Dialog d = new AppDialog(this);
		d.setCancelable(false);
		return d;
	}

}
