/*
 * A status overlay that inflates one layout and switches its inner layouts between loading, error,
 * empty and hidden states. showStatus is the only switch. setNotice forces the empty state before
 * writing its text. The loading and error text setters change text only and leave visibility
 * alone. Every constructor calls initView, so the view fields are bound before the public setters
 * are used. The background overrides still check for unbound fields.
 */
package com.pelvovex.android.embedded.gamecenter.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovex.android.embedded.gamecenter.R;

public class LoadView extends LinearLayout {

	/**
	 * Status codes for showStatus. Any other value matches no case and leaves every view
	 * unchanged.
	 */
	public static final int LOAD_LOADING = 0;
	public static final int LOAD_ERROR = 1;
	public static final int LOAD_EMPTY = 2;
	public static final int LOAD_LIST = 3;
	
	private Context context;
	
	/**
	 * LOAD_LIST hides only this layout and leaves the inner layouts' visibility as it was, so the
	 * next status call sets them again.
	 */
	private RelativeLayout layout_2;
	private RelativeLayout emptyLayout;
	private RelativeLayout errorLayout;
	private RelativeLayout loadLayout;
	private Button retryBtn;
	private ImageView bgView;
	
	private TextView noticeText;
	private TextView loadNoticeText;
	private TextView errorText;
	
	public LoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	public LoadView(Context context){
		super(context);
		this.context = context;
		initView();
	}
	
	public LoadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView(){
		// Attaches the inflated layout to this view, so the findViewById calls below search the
		// new children.
		LayoutInflater.from(context).inflate(R.layout.view_layout_loadview, this, true);
		layout_2 = (RelativeLayout) findViewById(R.id.loadview_layout);
		emptyLayout = (RelativeLayout) findViewById(R.id.loadview_empty);
		noticeText = (TextView) findViewById(R.id.loadview_notice);
		loadNoticeText = (TextView) findViewById(R.id.loadview_busy_notice);
		errorText = (TextView) findViewById(R.id.loadview_error_tv);
		errorLayout = (RelativeLayout) findViewById(R.id.loadview_error);
		loadLayout = (RelativeLayout) findViewById(R.id.loadview_busy_layout);
		retryBtn = (Button) findViewById(R.id.loadview_error_btn);
		bgView = (ImageView) findViewById(R.id.loadview_bg);
	}
	
	public void showStatus(int status) {
		switch(status) {
			case LOAD_LOADING:
				layout_2.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.VISIBLE);
				noticeText.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				break;
			case LOAD_ERROR:
				layout_2.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				loadLayout.setVisibility(View.GONE);
				noticeText.setVisibility(View.GONE);
				break;
			case LOAD_EMPTY:
				layout_2.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.VISIBLE);
				loadLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				noticeText.setVisibility(View.GONE);
				// The notice is hidden, then shown again and cleared, so the empty state always
				// starts with a blank notice that setNotice can fill.
				noticeText.setVisibility(View.VISIBLE);
				noticeText.setText("");
				// Each empty state resets the image to the empty icon, replacing any image set
				// through setBackgroundResource.
				bgView.setBackgroundResource(R.drawable.icon_load_empty);
				break;
			case LOAD_LIST:
				layout_2.setVisibility(View.GONE);
				break;
		}
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		if(bgView != null)
			bgView.setBackgroundResource(resid);
		if(noticeText != null)
			noticeText.setVisibility(View.GONE);
	}
	
	@Override
	public void setBackgroundDrawable(Drawable drawable) {
		// A null drawable is ignored rather than clearing the image.
		if(bgView != null && drawable != null)
			bgView.setBackgroundDrawable(drawable);
	}
	
	/**
	 * The value is passed to setBackgroundResource, so it must be a resource id, not a color
	 * value.
	 */
	public void setBackgroundEmpty(int resid){
		if(emptyLayout != null){
			emptyLayout.setBackgroundResource(resid);
		}
	}
	
	/**
	 * 设置默认提示语
	 */
	private void defultEmpty() {
		noticeText.setText(R.string.load_empty);
	}
	
	public void setNotice(int resid) {
		// The status must change first, because showStatus(LOAD_EMPTY) clears the notice text.
		// Text set before it would be lost.
		this.showStatus(LOAD_EMPTY);
		noticeText.setText(resid);
	}
	
	public void setNotice(String text) {
		this.showStatus(LOAD_EMPTY);
		noticeText.setText(text);
	}
	
	public void setLoadingNotice(int resid) {
		// Changes only the text. Call showStatus(LOAD_LOADING) to show it.
		loadNoticeText.setText(resid);
	}
	
	public void setLoadingNotice(String text) {
		loadNoticeText.setText(text);
	}
	
	public void setErrorNotice(int resid){
		errorText.setText(resid);
	}
	
	public void setErrorNotice(String text){
		// Changes only the text. The error layout appears only after showStatus(LOAD_ERROR).
		errorText.setText(text);
	}
	
	/**
	 * 设置重试按钮点击事件监听器
	 * 
	 * @param clickListener
	 */
	public void setRetryClickListener(OnClickListener clickListener) {
		// The listener goes only on the retry button inside the error layout.
		retryBtn.setOnClickListener(clickListener);
	}
 
}
