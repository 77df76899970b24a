/*
 * Lets a user edit a text and post it to the Sina and/or Tencent Weibo accounts they select.
 * onCreate reads the extras and fills the editor, then initWeiboMap preloads map with the Weibo
 * objects already available for the user. map is the selection, and the icons mirror it. Clicking
 * an icon removes its entry or requests authorization and adds the reply. The share button
 * validates the input, shows dialog 100 and calls Public.addWeibo once per selected platform.
 * boolDialog tracks pending calls, and isCompleted closes the dialog and finishes once all are
 * done.
 */
package com.ng.activity.share;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.data.Public;
import com.ng.tiyuhui.ActTitleHandler;
import com.ng.util.AppDialog;
import com.ng.util.Listener;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.ql.activity.customtitle.ActActivity;

import smc.ng.weibo.android.Weibo;
import smc.ng.weibo.android.WeiboListener;
import smc.ng.weibo.android.WeiboManager;
import smc.ng.weibo.android.WeiboType;
import smc.ng.ydtv.a.R;

public class Share2WeiboActivity extends ActActivity implements View.OnClickListener
{
	/**
	 * Intent extra keys callers must use; the EXTRA_PIC_PATH value is kept in picUrl and passed to
	 * addWeibo unchanged.
	 */
	public static final String EXTRA_USER_ID = "userId";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CONTENT_ID = "contentId";
	public static final String EXTRA_CONTENT_TYPE = "contentType";
	public static final String EXTRA_PIC_PATH = "picPath";

	private int userId = -1;
	private int contentId = 0;
	private int contentType = 0;
	private String content = null;
	private String picUrl;
	
	private WeiboManager wm;
	/**
	 * Presence of a key means that platform will receive the post; removing the key deselects it
	 * without touching the stored authorization.
	 */
	private final Map<WeiboType, Weibo> map = new HashMap<WeiboType, Weibo>();

	private ImageView authSinaWeibo, authQQWeibo, authRRWeibo;
	private EditText edit;
	private TextView tvCount;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setAbsHandler(new ActTitleHandler());

		userId = getIntent().getIntExtra(EXTRA_USER_ID, -1);
		
		content = getIntent().getStringExtra(EXTRA_CONTENT);
		contentId = getIntent().getIntExtra(EXTRA_CONTENT_ID, 0);
		contentType = getIntent().getIntExtra(EXTRA_CONTENT_TYPE, 0);
		picUrl = getIntent().getStringExtra(EXTRA_PIC_PATH);
		// A missing content extra becomes an empty string so the editor and counter get a non-null
		// value.
		if(content == null)
			content = "";
		
		wm = new WeiboManager(this);
		
		setContentView(R.layout.share_to_weibo);

		
		edit = (EditText) findViewById(R.id.edit);
		tvCount = (TextView) findViewById(R.id.tvCount);
		authSinaWeibo = (ImageView) findViewById(R.id.authSinaWeibo);
		authQQWeibo = (ImageView) findViewById(R.id.authQQWeibo);
		authRRWeibo = (ImageView) findViewById(R.id.authRRWeibo);
		
		authSinaWeibo.setOnClickListener(this);
		authQQWeibo.setOnClickListener(this);
		authRRWeibo.setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);

		edit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Remaining count is 100 minus getStrLenght, which counts two ASCII characters as
				// one. For example, 30 Latin letters show 85 remaining. Longer text shows a
				// negative number because nothing blocks input.
				int count = getStrLenght(edit.getText().toString());
				tvCount.setText("还可以输入"+(100-count)+"个字");
			}
		});

		// Set after the watcher is attached so the counter is filled for the initial content.
		edit.setText(content);
		
		initWeiboMap();
	}
	
	private void initWeiboMap()
	{
		
		// The synchronous overload is used here; a null result leaves the platform unselected and
		// its icon unselected.
		Weibo weibo = wm.getWeibo(userId, WeiboType.SINA_WEIBO);
		if(weibo != null)
		{
			map.put(WeiboType.SINA_WEIBO, weibo);
			authSinaWeibo.setImageResource(R.drawable.btn_sina_select);
		}
		else
			authSinaWeibo.setImageResource(R.drawable.btn_sina_unselect);
		
		
		weibo = wm.getWeibo(userId, WeiboType.TENCENT_WEIBO);
		if(weibo != null)
		{
			map.put(WeiboType.TENCENT_WEIBO, weibo);
			authQQWeibo.setImageResource(R.drawable.btn_tengxun_weibo_pressed);
		}
		else
			authQQWeibo.setImageResource(R.drawable.btn_tengxun_weibo_default);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.authSinaWeibo:
			// Toggles: an existing entry is dropped at once, otherwise authorization is requested
			// asynchronously.
			if(map.containsKey(WeiboType.SINA_WEIBO))
			{
				map.remove(WeiboType.SINA_WEIBO);
				authSinaWeibo.setImageResource(R.drawable.btn_sina_unselect);
			}
			else
			{
				wm.getWeibo(userId, WeiboType.SINA_WEIBO, new WeiboListener<Boolean,Weibo>()
				{
					@Override
					public void onCallBack(Boolean status, Weibo reply)
					{
						// A null reply, from failed or cancelled authorization, leaves the
						// platform unselected.
						if(reply != null)
						{
							map.put(WeiboType.SINA_WEIBO, reply);
							authSinaWeibo.setImageResource(R.drawable.btn_sina_select);
						}
					}
				});
			}
			break;

		case R.id.authQQWeibo:
	
			if(map.containsKey(WeiboType.TENCENT_WEIBO))
			{
				map.remove(WeiboType.TENCENT_WEIBO);
				authQQWeibo.setImageResource(R.drawable.btn_tengxun_weibo_default);
			}
			else
			{
				wm.getWeibo(userId, WeiboType.TENCENT_WEIBO, new WeiboListener<Boolean,Weibo>()
				{
					@Override
					public void onCallBack(Boolean status, Weibo reply)
					{
						if(reply != null)
						{
							map.put(WeiboType.TENCENT_WEIBO, reply);
							authQQWeibo.setImageResource(R.drawable.btn_tengxun_weibo_pressed);
						}
					}
				});
			}break;

		case R.id.share:

			// Checks run in order: at least one platform, then non-empty text; either failure
			// keeps the activity open.
			if (map.isEmpty())
			{
				Toast.makeText(this, "请选择一种分享方式", Toast.LENGTH_LONG).show();
				break;
			}
			
			String editContent = edit.getText().toString();
			if(TextUtils.isEmpty(editContent))
			{
				Toast.makeText(this, "请输入分享文字", Toast.LENGTH_LONG).show();
				break;
			}
			
			showDialog(100);
			// Both flags start true, and each selected platform resets only its own flag before
			// its request, so an unselected platform never blocks completion.
			boolDialog[0] = true;boolDialog[1] = true;
			
			Weibo sinaWeibo = map.get(WeiboType.SINA_WEIBO);
			if (sinaWeibo != null)
			{
				boolDialog[0] = false;
				Public.addWeibo(this, contentId, contentType, editContent, picUrl, WeiboType.SINA_WEIBO, new Listener<Boolean, Void>()
				{
					@Override
					public void onCallBack(Boolean status, Void reply)
					{
						// Each callback marks its slot done and then calls isCompleted, so only
						// the last reply to arrive closes the dialog and finishes.
						boolDialog[0] = true;
						isCompleted();
						Toast.makeText(Share2WeiboActivity.this, 
								status ? "新浪微博分享成功" : "新浪微博分享失败", Toast.LENGTH_LONG).show();
					}
				});
			}
			
			Weibo tentcentWeibo = map.get(WeiboType.TENCENT_WEIBO);
			if (tentcentWeibo != null)
			{
				boolDialog[1] = false;
				Public.addWeibo(this, contentId, contentType, editContent, picUrl, WeiboType.TENCENT_WEIBO, new Listener<Boolean, Void>()
				{
					@Override
					public void onCallBack(Boolean status, Void reply)
					{
						boolDialog[1] = true;
						isCompleted();
						Toast.makeText(Share2WeiboActivity.this, 
								status ? "腾讯微博分享成功" : "腾讯微博分享失败", Toast.LENGTH_LONG).show();
					}
				});
			}
			break;
		}
	}
	
	/**
	 * Index 0 tracks Sina and index 1 tracks Tencent; true means that slot needs no further reply.
	 */
	private boolean[] boolDialog = {false, false};
	
	/**
	 * Scans every flag; a single false flag leaves dialog 100 open and the activity running.
	 */
	private synchronized void isCompleted()
	{
		boolean bool = true;
		for (boolean b : boolDialog)
		{
			if(!b)
			{
				bool = false;
				break;
			}
		}
		
		if(bool)
		{
			removeDialog(100);
			finish();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Every dialog id yields an AppDialog; this class requests only id 100.
		return new AppDialog(Share2WeiboActivity.this);
	}
	
	
	/**
	 * Counts length in double-byte units. The text is encoded as GB2312 and decoded as ISO-8859-1,
	 * so each byte becomes one char. The byte count is then halved, rounding up. For example, "ab"
	 * plus one Chinese character is 4 bytes, giving 2, and "abc" is 3 bytes, giving 2. Null
	 * returns 0. On an encoding exception, the original chars are counted instead.
	 */
	public static int getStrLenght(String str) {
		int lenght = 0;
		if (str != null) {
			try {
				str = new String(str.getBytes("gb2312"), "iso-8859-1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// True only for an odd length, e.g. 3/2d = 1.5 > 1, which triggers the round-up.
			if (str.length() / 2d > str.length() / 2) {
				lenght = str.length() / 2 + 1;

			} else {
				lenght = str.length() / 2;

			}
		}
		return lenght;

	}

}
