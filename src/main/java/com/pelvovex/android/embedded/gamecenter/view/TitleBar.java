/*
 * A title bar built in code. It is a FrameLayout holding a back button and a title text view, each
 * with a fixed id. The title text comes from a string resource.
 */
package com.pelvovex.android.embedded.gamecenter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvovex.android.embedded.gamecenter.R;

public class TitleBar extends FrameLayout {

	/**
	 * Ids are set in code rather than from resources, so the two children can be found with
	 * findViewById.
	 */
	private static final int ID_1 = 0x01;
	private static final int ID_2 = 0x02;
	
	private Button backBtn;
	private TextView titleTextView;
	
	private LayoutParams backBtnLp;
	private LayoutParams titleLp;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		backBtn = new Button(context);
		titleTextView = new TextView(context);
		
		backBtn.setId(ID_1);
		titleTextView.setId(ID_2);
		
		// 设置宽高
		backBtnLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The title fills the bar's height. Neither child sets a gravity, so both are placed at
		// the FrameLayout's default top-start position.
		titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		
		addView(backBtn,backBtnLp);
		addView(titleTextView,titleLp);
		
		titleTextView.setText(getResources().getString(R.string.title));
		
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
	}
	
}
