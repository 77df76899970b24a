/*
 * Asks the user to accept a download agreement. Accepting stores true through LdSharedPrefDao and
 * closes the screen; declining only closes it.
 */
package com.pelvovex.android.embedded.gamecenter.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelvovex.android.embedded.gamecenter.R;
import com.pelvovex.android.embedded.gamecenter.cache.LdSharedPrefDao;

public class DownloadAgreement extends Activity {

	private Button agreement_yes, agreement_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_agreement);
		agreement_yes = (Button) findViewById(R.id.btn_agreement_yes);
		agreement_no = (Button) findViewById(R.id.btn_agreement_no);
		agreement_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LdSharedPrefDao.getInstance().setDownloadAgreement(true);
				finish();
			}
		});
		
		agreement_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Declining writes nothing, so any acceptance stored earlier stays in place.
				finish();
			}
		});
	}
}
