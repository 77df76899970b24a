/*
 * Shows the recommended-game layout and, when the enter_game_btn view is clicked, opens the
 * GameCenterSdk game center titled 游戏中心.
 */
package com.ng.activity.more;

import android.os.Bundle;
import android.view.View;

import com.pelvovex.android.embedded.gamecenter.GameCenterSdk;
import com.ng.tiyuhui.ActTitleHandler;

import org.ql.activity.customtitle.ActActivity;

import smc.ng.ydtv.a.R;

/**
 * 
 * Class Note:推荐游戏
 */

public class AboutGameActivity extends ActActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbsHandler(new ActTitleHandler());
		setContentView(R.layout.about_game);

	}

	/**
	 * onCreate attaches no listener to this handler; ids other than enter_game_btn do nothing.
	 */
	public void onClick(View view){
		switch (view.getId()) {
		case R.id.enter_game_btn:
			GameCenterSdk.getInstance().enterGameCenter(this, "游戏中心");
			break;

		default:
			break;
		}
	}
}
