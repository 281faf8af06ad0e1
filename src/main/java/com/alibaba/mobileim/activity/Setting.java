/*
 * Shows the per-account settings screen: onCreate points the preference manager at a
 * shared-preferences file named from the current account's contact, loads one of two preference
 * layouts depending on whether AUIDServiceMgr reports a connection, and then wires up each
 * preference. Checkbox changes go to onPreferenceChange, which shows a toast with the new state
 * and lets the framework save it. The list preferences get their own listeners, which set the
 * summary and value by hand and return false. The delete-all preference opens a confirmation
 * dialog, and a click on the title bar closes the screen. copyFile is a standalone static helper
 * that copies one file to another through NIO channels.
 */
package com.alibaba.mobileim.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.util.AUIDServiceMgr;
import com.alibaba.mobileim.util.AliPreferenceActivity;
import com.alibaba.mobileim.util.DES;
import com.alibaba.mobileim.util.NotifyManager;
import com.alibaba.mobileim.widget.ACheckBoxPreference;
import com.alibaba.mobileim.widget.AListPreference;
import com.alibaba.mobileim.widget.ATitlePreference;
import com.alibaba.mobileim.widget.AlertDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class Setting extends AliPreferenceActivity
		implements OnPreferenceChangeListener,
		
		View.OnClickListener {
	/**
	 * Directory, base name and extension of a shared-preferences file, kept as separate parts.
	 */
	public static final String SHARED_PREFS_PATH = "/data/data/com.alibaba.mobileim/shared_prefs/";
	public static final String PREFS_NAME = "com.aliyun.mobile.aliww_preferences";
	public static final String XML_SUFFIX = ".xml";

	/**
	 * Copies src to dst with one transferFrom call, starting at position 0 and covering the
	 * source's size, and creates or truncates dst. It returns false on any IOException, including
	 * a missing source, and true otherwise.
	 */
	public static boolean copyFile(String src, String dst) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dst).getChannel();
			outChannel.transferFrom(inChannel, 0, inChannel.size());
			inChannel.close();
			outChannel.close();
		} catch (IOException e) {
			return false;
		} finally {
			// Runs on both the success and failure paths. If opening dst fails after src is
			// already open, the input channel is still closed here, and closing a channel that is
			// already closed has no effect.
			closeQuietly(inChannel);
			closeQuietly(outChannel);
		}
		return true;
	}

	/**
	 * Closes a channel while accepting null and swallowing IOException, so cleanup inside finally
	 * cannot replace the method's result.
	 */
	private static void closeQuietly(FileChannel channel) {
		if (channel == null) {
			return;
		}
		try {
			channel.close();
		} catch (IOException e) {
		}
	}

	public Toast toast;

	/******************************
	 * Preference Handle *
	 *****************************/
	private ATitlePreference titlePreference;
	/**
	 * Kept as fields so that onPreferenceChange can tell which checkbox fired by comparing
	 * identity.
	 */
	private ACheckBoxPreference shakeNoticePreference;
	private ACheckBoxPreference soundNoticePreference;
	/**
	 * List preferences whose listeners in onCreate read them back, to turn the chosen value into
	 * its entry index.
	 */
	AListPreference verifyTypePreference;
	AListPreference messageShowTypePreference;
	AListPreference backOperationPreference;
	Preference deleteAllMsgPreference;
	Preference unusedPreference;
	private void setupPreferences() {
		initTitleBar();
	}
	@Override
	public void onClick(View view) {
		finish();
	}

	String accountContact;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a contact there is no account to name the preferences file after, so the screen
		// closes before any preferences are loaded.
		accountContact = AppManager.aliwwInstance.getmCurrentAccount().contact;
		if (accountContact == null) {
			finish();
			return;
		}
		// per-account preferences file name
		String userPrefsPath =  "T"+DES.encode(accountContact.getBytes());
		
		// This must come before addPreferencesFromResource so that the loaded preferences read and
		// write this account's file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(userPrefsPath);
		// The layout is chosen from the connection state at creation time. Both layouts must
		// define every key looked up below, because each lookup result is cast and then used
		// directly.
		if (AUIDServiceMgr.isConnected()) {
			addPreferencesFromResource(R.xml.preferences_uid);
		}else{
			addPreferencesFromResource(R.xml.preferences); 
		}
		PreferenceScreen rootScreen = this.getPreferenceScreen();
		soundNoticePreference = (ACheckBoxPreference) rootScreen
				.findPreference("Sound_Notice");
		soundNoticePreference.setOnPreferenceChangeListener(this);
		shakeNoticePreference = (ACheckBoxPreference) rootScreen
				.findPreference("Shake_Notice");
		shakeNoticePreference.setOnPreferenceChangeListener(this);

		verifyTypePreference = (AListPreference) rootScreen.findPreference("Verify_Type");
		// The anonymous listener set a few lines below replaces this registration.
		verifyTypePreference.setOnPreferenceChangeListener(this);
		verifyTypePreference.setEntries(R.array.verify_type_strings);
		verifyTypePreference.setEntryValues(R.array.verify_type_values);
		// The stored verify type is used directly as a 0-based index into the entries; for
		// example, 1 selects the second entry for both the summary and the value.
		int index = AppManager.aliwwInstance.mSettingMgr.getVerifyType();
		verifyTypePreference.setSummary(verifyTypePreference.getEntries()[index]);
		verifyTypePreference.setValue(verifyTypePreference.getEntryValues()[index].toString());
		// Returning false stops the framework from storing the value itself. The summary and value
		// are set here by hand, and the entry index is passed on to AppManager.
		verifyTypePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String value = newValue.toString();
				int index = verifyTypePreference.findIndexOfValue(value);
				verifyTypePreference
						.setSummary(verifyTypePreference.getEntries()[index]);
				verifyTypePreference.setValue(value);
				AppManager.aliwwInstance.setVerifyType(index);
				return false;
			}
		});
		messageShowTypePreference = (AListPreference) rootScreen.findPreference("Message_Show_Type");
		messageShowTypePreference.setOnPreferenceChangeListener(this);
		messageShowTypePreference.setEntries(R.array.message_show_type_strings);
		messageShowTypePreference.setEntryValues(R.array.message_show_type_values);
		// The stored message-show type is 1-based, so a stored 2 maps to index 1, the second
		// entry.
		index = AppManager.aliwwInstance.mSettingMgr.getMessageShowType() - 1;
		messageShowTypePreference.setSummary(messageShowTypePreference.getEntries()[index]);
		messageShowTypePreference.setValue(messageShowTypePreference
				.getEntryValues()[index].toString());
		// Follows the same pattern as the verify-type listener, but only the preference itself is
		// updated.
		messageShowTypePreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String value = newValue.toString();
				int index = messageShowTypePreference.findIndexOfValue(value);
				messageShowTypePreference.setSummary(
						messageShowTypePreference.getEntries()[index]);
				messageShowTypePreference.setValue(value);
				return false;
			}
		});
		backOperationPreference = (AListPreference) rootScreen.findPreference("Back_Operation");
		backOperationPreference.setOnPreferenceChangeListener(this);
		backOperationPreference.setEntries(R.array.back_operation_strings);
		backOperationPreference.setEntryValues(R.array.back_operation_values);
		// Also 1-based. A stored 0 gives index -1, and the guard below then leaves the summary and
		// value as the layout set them.
		index = AppManager.aliwwInstance.mSettingMgr.getBackOperation() - 1;
		if (index>=0){
			backOperationPreference.setSummary(backOperationPreference.getEntries()[index]);
			backOperationPreference.setValue(backOperationPreference.getEntryValues()[index].toString());
		}
		backOperationPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				String value = newValue.toString();
				int index = backOperationPreference.findIndexOfValue(value);
				backOperationPreference
						.setSummary(backOperationPreference.getEntries()[index]);
				backOperationPreference.setValue(value);
				return false;
			}
		});
		// The click listener is the field declared further down. It is already initialized here
		// because field initializers run when the activity is constructed, before onCreate.
		deleteAllMsgPreference = rootScreen.findPreference("Delete_All_Msg");
		deleteAllMsgPreference.setOnPreferenceClickListener(deleteAllMsgClickListener);
		titlePreference = (ATitlePreference) rootScreen
				.findPreference("Title");
		titlePreference.setOnClickListener(this);
	}

	/*******************************
	 * LifeCycle Callback *
	 ******************************/
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		try {
			if (preference instanceof CheckBoxPreference) {
				boolean isOn = (Boolean) newValue;
				String message = null;
				if (preference == soundNoticePreference) {
					message = getString(R.string.SettingSound);
				}  else if (preference == shakeNoticePreference) {
					message = getString(R.string.SettingShake);
				} else {
					return false;
				}

				// The toast text is the feature label followed by an on or off suffix; for
				// example, checking sound gives the sound label plus the open text.
				if (isOn)
					message += getString(R.string.SettingOpen);
				else
					message += getString(R.string.SettingClose);
				NotifyManager.showShortToast(message);
			} else if (preference instanceof AListPreference) {
				String valueString = (String) newValue;
				AListPreference listPreference = (AListPreference) preference;
				if (listPreference == verifyTypePreference) {
					// The list value is parsed as an integer, so a non-numeric value ends up in
					// the catch block and the change is rejected.
					AppManager.aliwwInstance.setVerifyType(Integer.valueOf(valueString));
				} else if(listPreference == messageShowTypePreference){
				}
				else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * The do-while(false) acts as a block that can be left with break. Only the delete-all
	 * preference reaches bHandled = true, and it returns true as soon as the dialog is shown,
	 * before the user answers.
	 */
	Preference.OnPreferenceClickListener deleteAllMsgClickListener = new 
			OnPreferenceClickListener()
	{
		@Override
		public boolean onPreferenceClick(Preference preference) {
			boolean bHandled = false;
			do {
				if (preference == deleteAllMsgPreference) {
					new AlertDialog.Builder(Setting.this)
					.setMessage(R.string.SDeleteMsgWarning)
					.setPositiveButton(R.string.CYes,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Messages are deleted only on the positive button; cancel just
							// dismisses the dialog.
							AppManager.aliwwInstance.deleteAllMsg();
						}})
					.setNegativeButton(R.string.CCancle, null).create().show();
				}else{
					break;
				}
				bHandled = true;
			} while (false);
			return bHandled;
			
		}};
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
