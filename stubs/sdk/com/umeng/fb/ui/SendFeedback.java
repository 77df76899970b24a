// Stand-in for the Umeng feedback SDK activity com.umeng.fb.ui.SendFeedback (old jar; not served
// by any registry). Like the SDK it finds its layout umeng_fb_send_feedback and views by name.
// There is no Umeng service here: a submitted text is kept, oldest first, as a JSON array in the
// preferences file "umeng_feedback" under key "sent".
package com.umeng.fb.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.fb.UMFeedbackService;

import org.json.JSONArray;
import org.json.JSONException;

public class SendFeedback extends Activity implements View.OnClickListener {
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(res("layout", "umeng_fb_send_feedback"));
		content = (EditText) findViewById(res("id", "umeng_fb_content"));
		findViewById(res("id", "umeng_fb_submit")).setOnClickListener(this);
		View back = findViewById(res("id", "umeng_fb_goback_btn"));
		back.setOnClickListener(this);
		back.setVisibility(UMFeedbackService.goBackButtonVisible ? View.VISIBLE : View.GONE);
	}

	private int res(String type, String name) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == res("id", "umeng_fb_goback_btn")) {
			finish();
			return;
		}
		String text = content.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		SharedPreferences sp = getSharedPreferences("umeng_feedback", MODE_PRIVATE);
		try {
			JSONArray sent = new JSONArray(sp.getString("sent", "[]"));
			sent.put(text);
			sp.edit().putString("sent", sent.toString()).commit();
		} catch (JSONException e) {
			sp.edit().putString("sent", new JSONArray().put(text).toString()).commit();
		}
		Toast.makeText(this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
		finish();
	}
}
