/*
 * Supplies the act__tiyuhui layout resource to the custom title handler framework.
 */
package com.ng.tiyuhui;

import org.ql.activity.customtitle.DefaultHandler;

import smc.ng.ydtv.a.R;

public class ActTitleHandler extends DefaultHandler {
	@Override
	public int getLayout() {
		return R.layout.act__tiyuhui;
	}

}
