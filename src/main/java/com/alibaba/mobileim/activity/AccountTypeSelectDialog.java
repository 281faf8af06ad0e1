package com.alibaba.mobileim.activity;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.alibaba.mobileim.widget.AlertDialog;
import com.alibaba.mobileim.xml.AccountType;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the account type of the sign-in screen from the given types, less the one whose token is
 * left out; the pick shows on the screen.
 */
public class AccountTypeSelectDialog {
	final LoginActivity activity;
	final String title;
	final int fontColor;
	final List<AccountType> types = new ArrayList<AccountType>();

	public AccountTypeSelectDialog(LoginActivity activity, String title, int fontColor, List accountTypes, String leftOutToken) {
		this.activity = activity;
		this.title = title;
		this.fontColor = fontColor;
		for (Object type : accountTypes) {
			if (!((AccountType) type).token.equals(leftOutToken)) {
				types.add((AccountType) type);
			}
		}
	}

	public void show() {
		new AlertDialog.Builder(activity).setTitle(title)
				.setItems(new ColoredAdapter(activity, fontColor, types), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.showAccountType(types.get(which));
					}
				}).create().show();
	}

	/** one line a choice, in the dialog's text colour */
	static class ColoredAdapter extends ArrayAdapter {
		final int color;

		ColoredAdapter(LoginActivity activity, int color, List items) {
			super(activity, android.R.layout.simple_list_item_1, items);
			this.color = color;
		}

		@Override
		public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
			android.widget.TextView view = (android.widget.TextView) super.getView(position, convertView, parent);
			view.setTextColor(color);
			return view;
		}
	}
}
