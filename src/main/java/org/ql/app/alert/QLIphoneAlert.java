/*
 * Shows a bottom-anchored, full-width menu dialog. Its list holds an optional title row, one row
 * per item, and a final cancel row. A single adapter maps list positions to these rows. The click
 * handler turns a position back into an item index by subtracting the title offset before calling
 * the listener.
 */
package org.ql.app.alert;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.ql.bundle.R;

/**
 * iPhone风格的底部选择菜单: 可选的标题, 各选项, 最后是取消.
 */
public class QLIphoneAlert {

	public interface OnAlertSelectId {
		/** @param which 选项的下标; 取消为items.length */
		void onClick(int which);
	}

	/**
	 * @param cancel 取消按钮的文字, null时为"取消"
	 */
	public static Dialog showAlert(Context context, final String title, final String[] items, String cancel,
			final OnAlertSelectId listener) {
		final String cancelText = cancel == null ? "取消" : cancel;
		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		View layout = LayoutInflater.from(context).inflate(R.layout.alert_dialog_menu_layout, null);
		ListView list = (ListView) layout.findViewById(R.id.content_list);
		// With a title, every row shifts down by one; offset undoes that shift in getItem and in
		// the click handler.
		final int offset = title == null ? 0 : 1;
		// Example: a title and two items give 4 rows, with the title at 0, items at 1 and 2, and
		// cancel at 3. A tap on cancel reports which = 2, which equals items.length.
		final int count = offset + items.length + 1;
		list.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return count;
			}

			@Override
			public Object getItem(int position) {
				if (position < offset)
					return title;
				return position - offset < items.length ? items[position - offset] : cancelText;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getViewTypeCount() {
				// Three view types (title, item, cancel) make the list recycle only views inflated
				// from the matching layout in getView.
				return 3;
			}

			@Override
			public int getItemViewType(int position) {
				return position < offset ? 0 : position == count - 1 ? 2 : 1;
			}

			@Override
			public boolean isEnabled(int position) {
				// The title row is disabled, so tapping it neither dismisses the menu nor calls
				// the listener.
				return position >= offset;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				int type = getItemViewType(position);
				if (convertView == null) {
					int res = type == 0 ? R.layout.alert_dialog_menu_list_layout_title
							: type == 2 ? R.layout.alert_dialog_menu_list_layout_cancel : R.layout.alert_dialog_menu_list_layout;
					convertView = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
				}
				((TextView) convertView.findViewById(R.id.popup_text)).setText((String) getItem(position));
				return convertView;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissal is requested before the callback, so the listener runs with the menu
				// already closing.
				dlg.dismiss();
				if (listener != null)
					listener.onClick(position - offset);
			}
		});
		dlg.setContentView(layout);
		dlg.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dlg.getWindow().setAttributes(lp);
		dlg.show();
		return dlg;
	}
}
