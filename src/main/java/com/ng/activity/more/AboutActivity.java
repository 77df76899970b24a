/*
 * Shows the about screen: the app version, two underlined text links that open BrowserActivity
 * with a fixed page address, a linkified phone number, and an update button. The update button
 * shows dialog 1, asks ClientController for the latest client info, passes that to
 * ClientUpdate.checkClientUpdate, and removes the dialog when that check reports back with a
 * result code.
 */
package com.ng.activity.more;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.ng.ClientUpdate;
import com.ng.activity.web.BrowserActivity;
import com.ng.tiyuhui.ActTitleHandler;
import com.ng.util.AppDialog;
import com.ng.util.Listener;
import com.jalnefen.pms.controller.ClientController;
import com.jalnefen.pms.core.pojo.ClientInfo;

import org.ql.activity.customtitle.ActActivity;
import org.ql.utils.QLToastUtils;

import smc.ng.ydtv.a.R;

/**
 * 关于界面
 * 
 */
public class AboutActivity extends ActActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbsHandler(new ActTitleHandler());
		setContentView(R.layout.about);
		findViewById(R.id.update).setOnClickListener(this);
		TextView version = (TextView) findViewById(R.id.version);
		// Because getAppVersionName falls back to a default, a failed lookup still shows V1.0
		// rather than a bare V.
		version.setText("V" + getAppVersionName(this));
		
		TextView aq = (TextView) findViewById(R.id.aq);
		aq.setText(Html.fromHtml("<u>常见问题</u>"));
		aq.setOnClickListener(this);
		
		TextView webPath = (TextView) findViewById(R.id.web_path);
		webPath.setText(Html.fromHtml("<u>www.tvportal.example</u>"));
		webPath.setOnClickListener(this);
		
		TextView telephone_number = (TextView) findViewById(R.id.telephone_number);
		// Turns any phone numbers already in this view's text into tappable links.
		Linkify.addLinks(telephone_number, Linkify.PHONE_NUMBERS);
	};

	/**
	 * Reads versionName from this package's PackageInfo. Any exception is swallowed, and a null or
	 * empty name becomes "1.0", so callers never get null.
	 */
	private String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(versionName)) {
			versionName = "1.0";
		}
		return versionName;
	}
	
	public void onClick(View v) {
		int id = v.getId();
		// The intent is built on every click but started only for the two link views; the update
		// case ignores it.
		Intent intent = new Intent(this, BrowserActivity.class);
		switch (id) {
		case R.id.update:
			// Dialog id 1 comes from onCreateDialog and is removed with the same id in the
			// innermost callback.
			showDialog(1);
			ClientController.last(this, new Listener<Void, ClientInfo>() {
				
				@Override
				public void onCallBack(Void status, ClientInfo reply) {
						ClientUpdate.checkClientUpdate(AboutActivity.this, reply, 
								new Listener<Void, Integer>() {

									@Override
									public void onCallBack(Void status, Integer reply) {
										removeDialog(1);
										// Code 0 shows a network failure toast and code 1 an
										// already-latest toast; any other code shows nothing here.
										switch (reply) {
										case 0:
											QLToastUtils.showToast(AboutActivity.this, "联网不成功");
											break;
										case 1:
											QLToastUtils.showToast(AboutActivity.this, "当前已是最新版本");
											break;
										}							
									}
						});
				}
			});
			break;
		case R.id.web_path:
			intent.putExtra("url", "http://www.tvportal.example/yidong");
			startActivity(intent);
			break;
		case R.id.aq:
			intent.putExtra("url", "http://help.mobiletv.example/mobile/pms_how2control.jsp");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is ignored, so every showDialog call gets a new AppDialog.
		return new AppDialog(this);
	}
}
