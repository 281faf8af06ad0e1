package com.alibaba.mobileim.activity;

import android.content.DialogInterface;

import com.alibaba.mobileim.model.Account;
import com.alibaba.mobileim.widget.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one of the saved accounts for the sign-in screen; the accounts come from the data source
 * when none are given. The pick fills the screen, its name too when includingLoginName.
 */
public class AccountSelectDialog {
	final LoginActivity activity;
	final String title;
	final int fontColor;
	final List<Account> accounts;
	final boolean includingLoginName;

	public AccountSelectDialog(LoginActivity activity, String title, int fontColor, List<Account> accounts,
			LoadableDataSource source, boolean includingLoginName) {
		this.activity = activity;
		this.title = title;
		this.fontColor = fontColor;
		this.accounts = accounts != null ? accounts : source.load();
		this.includingLoginName = includingLoginName;
	}

	public void show() {
		final List<Account> shown = accounts != null ? accounts : new ArrayList<Account>();
		List<Account.AccountShowText> texts = new ArrayList<Account.AccountShowText>();
		for (Account account : shown) {
			texts.add(account.getAccountShowText());
		}
		new AlertDialog.Builder(activity).setTitle(title)
				.setItems(new AccountTypeSelectDialog.ColoredAdapter(activity, fontColor, texts),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.showAccount(shown.get(which), includingLoginName);
							}
						}).create().show();
	}
}
