// Stand-in for the iFlytek Msc v1 class com.iflytek.ui.RecognizerDialog (not served by any
// registry): only the members this app calls. There is no microphone or speech service here:
// the dialog takes what the user says as typed text. "说完了" hands that text to the listener
// (onResults, then onEnd(null)); cancelling, or finishing with nothing said, ends with an error.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {
	/** No speech was heard. */
	private static final int ERROR_NO_SPEECH = 10118;
	/** The user cancelled. */
	private static final int ERROR_CANCELED = 20017;

	private RecognizerDialogListener listener;
	private final EditText speech;
	private boolean ended;

	public RecognizerDialog(Context context, String initParams) {
		super(context);
		setTitle("语音识别");
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView prompt = new TextView(context);
		prompt.setText("请说话");
		layout.addView(prompt);
		speech = new EditText(context);
		layout.addView(speech);
		LinearLayout buttons = new LinearLayout(context);
		Button cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		buttons.addView(cancel);
		Button done = new Button(context);
		done.setText("说完了");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishSpeech();
			}
		});
		buttons.addView(done);
		layout.addView(buttons);
		setContentView(layout);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				end(new SpeechError(ERROR_CANCELED, "用户取消"));
			}
		});
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	@Override
	public void show() {
		ended = false;
		speech.setText("");
		super.show();
	}

	private void finishSpeech() {
		String text = speech.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			end(new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦"));
		} else {
			if (listener != null) {
				ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
				results.add(new RecognizerResult(text, 100));
				listener.onResults(results, true);
			}
			end(null);
		}
		dismiss();
	}

	private void end(SpeechError error) {
		if (!ended) {
			ended = true;
			if (listener != null) {
				listener.onEnd(error);
			}
		}
	}
}
