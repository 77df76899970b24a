/*
 * Builds dialogs on the library's own layout, where each part (title, message, custom view or
 * list, buttons) is a panel whose visibility follows whether it has content. Builder collects
 * settings, and create applies them to a new dialog in a fixed order: title, message, then either
 * a list or a custom view, then the positive and negative buttons, then cancelability. Button taps
 * call the listener before dismissing. List taps dismiss only in plain list mode.
 */
package org.ql.app.alert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.ql.bundle.R;

/**
 * 与android.app.AlertDialog用法相同的对话框(标题, 内容, 自定义View, 列表, 最多三个按钮),
 * 使用本库的布局ql_alert_dialog. 点击按钮后先回调再关闭.
 */
public class AlertDialog extends Dialog implements DialogInterface {

	/**
	 * The content view is set here, so every setter below can find its panel views right after
	 * construction.
	 */
	public AlertDialog(Context context) {
		super(context, R.style.Theme_Dialog_Alert);
		setContentView(R.layout.ql_alert_dialog);
	}

	@Override
	public void setTitle(CharSequence title) {
		((TextView) findViewById(R.id.alertTitle)).setText(title);
		// A null title hides the whole top panel; any non-null text, even empty text, shows it.
		findViewById(R.id.topPanel).setVisibility(title == null ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setTitle(int titleId) {
		setTitle(getContext().getText(titleId));
	}

	public void setMessage(CharSequence message) {
		((TextView) findViewById(R.id.message)).setText(message);
		findViewById(R.id.contentPanel).setVisibility(message == null ? View.GONE : View.VISIBLE);
	}

	public void setView(View view) {
		FrameLayout custom = (FrameLayout) findViewById(R.id.custom);
		// Removing the previous view first means each call replaces the content rather than adding
		// to it; null clears the panel and hides it.
		custom.removeAllViews();
		if (view != null)
			custom.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		findViewById(R.id.customPanel).setVisibility(view == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * @param whichButton DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE 或 BUTTON_NEUTRAL
	 */
	public void setButton(final int whichButton, CharSequence text, final DialogInterface.OnClickListener listener) {
		// Any value other than positive or negative maps to the third button, for example
		// BUTTON_NEUTRAL.
		int id = whichButton == BUTTON_POSITIVE ? R.id.button1 : whichButton == BUTTON_NEGATIVE ? R.id.button2 : R.id.button3;
		Button b = (Button) findViewById(id);
		b.setText(text);
		b.setVisibility(text == null ? View.GONE : View.VISIBLE);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(AlertDialog.this, whichButton);
				dismiss();
			}
		});
		// The button panel becomes visible on every call, even when text is null and the button
		// itself is hidden.
		findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
	}

	public void setButton(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_POSITIVE, text, listener);
	}

	public void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
		setButton(BUTTON_NEGATIVE, text, listener);
	}

	/**
	 * 列表. checkedItem小于0时为普通列表(点击后关闭), 否则为单选列表(由回调决定是否关闭).
	 */
	void setList(CharSequence[] items, final int checkedItem, final DialogInterface.OnClickListener listener) {
		// Integer.MIN_VALUE (the value setItems stores) and other values below -1 give a plain
		// list. -1 gives a single-choice list with nothing checked, and 2 checks the third item.
		final boolean single = checkedItem >= -1 && checkedItem != Integer.MIN_VALUE;
		// The inflated list becomes the dialog's custom view through setView, so a list and a
		// custom view share one panel.
		ListView list = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.ql_alert_select, null);
		list.setAdapter(new ArrayAdapter<CharSequence>(getContext(),
				single ? R.layout.ql_alert_select_singlechoice : R.layout.ql_alert_select_item, R.id.text1, items));
		if (single) {
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			if (checkedItem >= 0)
				list.setItemChecked(checkedItem, true);
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null)
					listener.onClick(AlertDialog.this, position);
				// In single-choice mode the dialog stays open; the listener must dismiss it if
				// that is wanted.
				if (!single)
					dismiss();
			}
		});
		setView(list);
	}

	public static class Builder {
		private final Context context;
		private CharSequence title, message;
		private View view;
		private CharSequence positive, negative;
		private DialogInterface.OnClickListener positiveListener, negativeListener, itemsListener;
		private CharSequence[] items;
		/**
		 * Integer.MIN_VALUE marks the absence of single-choice mode and selects the plain list in
		 * setList.
		 */
		private int checkedItem = Integer.MIN_VALUE;
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			positive = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			negative = text;
			negativeListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/** 普通列表, 点击一项后关闭. */
		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			this.items = items;
			this.itemsListener = listener;
			this.checkedItem = Integer.MIN_VALUE;
			return this;
		}

		/** 单选列表, checkedItem为-1时不选中任何一项. */
		public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
			this.items = items;
			this.itemsListener = listener;
			this.checkedItem = checkedItem;
			return this;
		}

		public AlertDialog create() {
			AlertDialog d = new AlertDialog(context);
			if (title != null)
				d.setTitle(title);
			if (message != null)
				d.setMessage(message);
			// Items take precedence: when both items and a view are set, the view is ignored.
			if (items != null)
				d.setList(items, checkedItem, itemsListener);
			else if (view != null)
				d.setView(view);
			if (positive != null)
				d.setButton(BUTTON_POSITIVE, positive, positiveListener);
			if (negative != null)
				d.setButton(BUTTON_NEGATIVE, negative, negativeListener);
			// Defaults to true, so the back key cancels the dialog unless setCancelable(false) was
			// called.
			d.setCancelable(cancelable);
			return d;
		}

		/**
		 * Creates and shows the dialog in one step and returns it so the caller can dismiss it
		 * later.
		 */
		public AlertDialog show() {
			AlertDialog d = create();
			d.show();
			return d;
		}
	}
}
