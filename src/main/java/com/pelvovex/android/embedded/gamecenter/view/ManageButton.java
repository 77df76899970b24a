/*
 * A Button whose setButtonStyle methods set a label and background for each download stage.
 * Download, pause, resume and cancel use the download selector, and install and open use the open
 * selector. Only the constructor that takes attributes applies the download style, so the other
 * two constructors start with whatever text and background their arguments give.
 */
package com.pelvovex.android.embedded.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.pelvovex.android.embedded.gamecenter.R;

public class ManageButton extends Button {

	public ManageButton(Context context) {
		super(context);
	}
	
	public ManageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Buttons inflated from layout XML use this constructor, so they start in the download
		// state.
		this.setButtonStyleDownload();
	}
	
	public ManageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
     * 设置下载状态
     */
    public void setButtonStyleDownload() {
    	this.setText(R.string.download);
    	this.setBackgroundResource(R.drawable.download_btn_selector);
    }
    
    /**
     * 设置暂停状态
     */
    public void setButtonStylePause() {
    	this.setText(R.string.pause);
    	this.setBackgroundResource(R.drawable.download_btn_selector);
    }
    
    /**
     * 设置继续状态
     */
    public void setButtonStyleContinue() {
    	this.setText(R.string.resume);
    	this.setBackgroundResource(R.drawable.download_btn_selector);
    }
    
    /**
     * 设置取消状态
     */
    public void setButtonStyleCancel() {
    	this.setText(R.string.cancel);
    	this.setBackgroundResource(R.drawable.download_btn_selector);
    }
    
    /**
     * 设置安装状态
     */
    public void setButtonStyleInstall() {
    	// The install state shows the complete label and shares the open selector with the open
    	// state.
    	this.setText(R.string.complete);
    	this.setBackgroundResource(R.drawable.open_btn_selector);
    }
    
    /**
     * 设置打开状态
     */
    public void setButtonStyleOpen() {
    	this.setText(R.string.open);
    	this.setBackgroundResource(R.drawable.open_btn_selector);
    }

}
