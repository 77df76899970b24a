package com.ng.activity.more;

import android.os.Bundle;

import com.ng.tiyuhui.ActTitleHandler;

import org.ql.activity.customtitle.ActActivity;

import smc.ng.ydtv.a.R;

/**
 * Shows the user agreement that registration asks the user to accept.
 */
public class UserPact extends ActActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbsHandler(new ActTitleHandler());
		setContentView(R.layout.user_pact);
		setTitle("用户协议");
	}
}
