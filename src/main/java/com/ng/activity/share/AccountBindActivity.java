/*
 * Shows and toggles whether a user has authorized Sina and Tencent Weibo, with WeiboManager as the
 * source of truth. onCreate reads the user id and wires the two bind rows and the two checkbox
 * images to one click handler. It then paints each checkbox from isAuthorize. Each click asks
 * isAuthorize again and passes the negated value to weiboChanged. That method either starts
 * authorization through getWeibo's callback or, after a confirmation dialog, removes the stored
 * token and clears the checkbox.
 */
package com.ng.activity.share;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ng.tiyuhui.ActTitleHandler;

import org.ql.activity.customtitle.ActActivity;
import org.ql.app.alert.AlertDialog;

import smc.ng.weibo.android.AccessTokenKeeper;
import smc.ng.weibo.android.Weibo;
import smc.ng.weibo.android.WeiboListener;
import smc.ng.weibo.android.WeiboManager;
import smc.ng.weibo.android.WeiboType;
import smc.ng.ydtv.a.R;

public class AccountBindActivity extends ActActivity implements View.OnClickListener
{
	//用户Id
	private int userId = -1;
	private WeiboManager wm;
	private ImageView cbSinaWeibo,cbTencentWeibo;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setAbsHandler(new ActTitleHandler());
		setContentView(R.layout.account_bind);
		
		wm = new WeiboManager(this);

		// Without a userId extra, the fallback is the negated Unix time in seconds, so 1700000000
		// seconds yields -1700000000; the field's -1 initializer is always overwritten here.
		userId = getIntent().getIntExtra("userId", -(int) (System.currentTimeMillis() / 1000));
		
		this.findViewById(R.id.bindSinaWeibo).setOnClickListener(this);
		this.findViewById(R.id.bindTencentWeibo).setOnClickListener(this);
		
		cbSinaWeibo = (ImageView) this.findViewById(R.id.cbSinaWeibo);
		cbTencentWeibo = (ImageView) this.findViewById(R.id.cbTencentWeibo);
		
		// Checkbox images are set from stored authorization only here; afterwards only
		// weiboChanged repaints them.
		cbSinaWeibo.setImageResource(wm.isAuthorize(userId, WeiboType.SINA_WEIBO) ? R.drawable.smc_checkbox_on : R.drawable.smc_checkbox_off);
		cbTencentWeibo.setImageResource(wm.isAuthorize(userId, WeiboType.TENCENT_WEIBO) ? R.drawable.smc_checkbox_on : R.drawable.smc_checkbox_off);
		
		cbSinaWeibo.setOnClickListener(this);
		cbTencentWeibo.setOnClickListener(this);
	}

	
	/**
	 * status is the wanted new state: true starts authorization and paints from the callback,
	 * false asks for confirmation before unbinding.
	 */
	private void weiboChanged(final WeiboType type, boolean status)
	{
		if(status)
			wm.getWeibo(userId, type, new WeiboListener<Boolean,Weibo>() {
				@Override
				public void onCallBack(Boolean status, Weibo reply)
				{
					// The callback's status decides the image; any type other than SINA_WEIBO
					// paints the Tencent checkbox.
					int i = R.drawable.smc_checkbox_on;
					if(type == WeiboType.SINA_WEIBO){
						cbSinaWeibo.setImageResource(status ? i : R.drawable.smc_checkbox_off);
					}else {
						cbTencentWeibo.setImageResource(status ? i : R.drawable.smc_checkbox_off);
					}
				}
			});
		else
		{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("提示");
			alert.setMessage("是否取消绑定？");
			alert.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// The token is removed only on the positive button; the null negative listener
					// just dismisses the dialog and keeps the binding.
					AccessTokenKeeper.removeAccessToken(AccountBindActivity.this, userId, type);
					if(type == WeiboType.SINA_WEIBO){
						cbSinaWeibo.setImageResource(R.drawable.smc_checkbox_off);
					}else {
						cbTencentWeibo.setImageResource(R.drawable.smc_checkbox_off);
					}
				}
			});
			alert.setNegativeButton("取消", null);
			
			alert.show();
		}
	}
	
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.cbSinaWeibo:
			case R.id.bindSinaWeibo:
				// The direction comes from wm on every click, not from the checkbox image, so the
				// row and its checkbox always toggle the same way.
				weiboChanged(WeiboType.SINA_WEIBO, !wm.isAuthorize(userId, WeiboType.SINA_WEIBO));
				break;
				
			case R.id.cbTencentWeibo:
			case R.id.bindTencentWeibo:
				weiboChanged(WeiboType.TENCENT_WEIBO, !wm.isAuthorize(userId, WeiboType.TENCENT_WEIBO));
				break;
		}
	}
}
