/*
 * Presents a grid of share targets (WeChat chat, WeChat Moments, Sina Weibo) for a ShareContent
 * passed as a serializable extra. initShareApps builds ShareApp items whose onClick bodies route
 * to shareToWinxin or shareToWeibo, and ShareAppsAdapter installs them as click listeners. WeChat
 * sharing sends a title, the shown text plus an app name, the url and a thumbnail. A WeChat share
 * is confirmed in onResume through the static WXEntryActivity.success flag. Weibo sharing gets an
 * authorized Weibo, posts through Public.addWeibo and finishes after the result toast.
 */
package com.ng.activity.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.ng.data.Public;
import com.ng.util.AppDialog;
import com.ng.util.Listener;

import java.util.ArrayList;
import java.util.List;

import org.ql.utils.image.QLAsyncImage;

import smc.ng.weibo.android.Weibo;
import smc.ng.weibo.android.WeiboListener;
import smc.ng.weibo.android.WeiboManager;
import smc.ng.weibo.android.WeiboType;
import smc.ng.weixin.android.Weixin;
import smc.ng.ydtv.a.R;
import smc.ng.ydtv.a.wxapi.WXEntryActivity;

public class ShareActivity extends Activity
{
	public static final String SHARE_CONTENT = "shareContent";
	
	private TextView textContent;
	private ShareAppsAdapter shareAppsAdapter;
	private GridView shareApps;
	private ShareContent shareContent;
	private Weixin weixin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.share_activity);
		
		weixin = new Weixin(this);
		// Items read shareContent only when clicked, so building the adapter before shareContent
		// is assigned is fine.
		shareAppsAdapter = new ShareAppsAdapter(this, initShareApps());
		shareApps = (GridView) findViewById(R.id.share_apps);
		shareApps.setAdapter(shareAppsAdapter);
		
		// The extra must be present, since getSpanStrBuiContent is called on it at once.
		shareContent = (ShareContent) getIntent().getSerializableExtra(SHARE_CONTENT);
		textContent = (TextView) findViewById(R.id.text_content);
		textContent.setText(shareContent.getSpanStrBuiContent());

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(WXEntryActivity.success){
			// The flag is reset before finishing so a later ShareActivity does not report the same
			// share again.
			WXEntryActivity.success = false;
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			finish();
		}
	}


	private List<ShareApp> initShareApps()
	{
		List<ShareApp> shareApps = new ArrayList<ShareApp>();
		
		ShareApp weixin = new ShareApp(R.drawable.share_icon_wx,"微信")
		{
			@Override
			public void onClick(View v)
			{
				shareToWinxin(false);
			}
		};
	
		shareApps.add(weixin);
		
		ShareApp friend = new ShareApp(R.drawable.share_icon_pyq,"朋友圈")
		{

			@Override
			public void onClick(View v)
			{
				// Moments needs isWXAppFriend to pass; otherwise only a toast is shown and nothing
				// is sent.
				if(ShareActivity.this.weixin.isWXAppFriend()){
					shareToWinxin(true);
				}
				else
				{
					Toast.makeText(ShareActivity.this, "您的微信版本太低，请更新微信版本至4.2以上！", Toast.LENGTH_LONG).show();
				}
			}
			
		};
		
		shareApps.add(friend);
		
		ShareApp sina = new ShareApp(R.drawable.share_icon_sina,"新浪微博")
		{

			@Override
			public void onClick(View v)
			{
				shareToWeibo(WeiboType.SINA_WEIBO);
			}
			
		};
		
		shareApps.add(sina);
		
		return shareApps;
	}
	/**
	 * scene is false for a chat and true for Moments, as passed by initShareApps; nothing is sent
	 * when isWXAppInstalled(true) returns false.
	 */
	private void shareToWinxin(final boolean scene)
	{
		if (weixin.isWXAppInstalled(true))
		{
			final String title = getResources().getString(R.string.weixin_share_title);
			// Concatenation turns the displayed CharSequence into a plain String, so the red spans
			// are not sent.
			final String content = textContent.getText() + ShareManager.getAppWeiboName(3355443);

			if (TextUtils.isEmpty(shareContent.getPicPath()))
			{
				// With no picture path, the launcher icon is the thumbnail and the request is sent
				// at once.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				weixin.sendReq(title, content, shareContent.getUrl(), bmp,scene);
			}
			else
			{
				
				final AppDialog dialog = new AppDialog(this, true);
				dialog.show();
				QLAsyncImage ai = new QLAsyncImage(this);
				// The picture is requested at 150 by 150, and the progress dialog stays up until
				// the image callback runs.
				ai.loadImage(Public.addParamsToImageUrl(shareContent.getPicPath(), 150, 150), new QLAsyncImage.ImageCallback()
				{
					
					@Override
					public void imageLoaded(Bitmap bitmap, String imageUrl)
					{
						dialog.dismiss();
						// The image is drawn over a white bitmap of the same size and config, so
						// transparent pixels become white.
						Bitmap icon = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()); 
						Canvas canvas = new Canvas(icon);
						canvas.drawColor(Color.WHITE);
						canvas.drawBitmap(bitmap, 0, 0, null);
						weixin.sendReq(title, content, shareContent.getUrl(), icon,scene);
						
					}
				});
				
			}

		}
	}
	
	private void shareToWeibo(final WeiboType type)
	{
		WeiboManager weiboMge = new WeiboManager(this);
		weiboMge.getWeibo(shareContent.getUserId(), type, new WeiboListener<Boolean,Weibo>()
		{

			@Override
			public void onCallBack(Boolean status, Weibo reply)
			{
				// Posts only when authorization reports true; otherwise nothing is shown and the
				// activity stays open.
				if(status)
					Public.addWeibo(ShareActivity.this, shareContent.getVideoId(), shareContent.getContentType(),
							textContent.getText().toString(), shareContent.getPicPath(), type, new Listener<Boolean, Void>()
					{
						
						@Override
						public void onCallBack(Boolean status, Void reply)
						{
							// Label stays empty for any type other than the two Weibo types.
							String msg = "";
							if(WeiboType.SINA_WEIBO == type)
								msg = "新浪微博";
							else if(WeiboType.TENCENT_WEIBO == type)
								msg = "腾讯微博";
							
							Toast.makeText(ShareActivity.this, msg + (status ? "分享成功" : "分享失败"), Toast.LENGTH_LONG).show();
							
							ShareActivity.this.finish();
						}
					});
			}
		});

	}
}
