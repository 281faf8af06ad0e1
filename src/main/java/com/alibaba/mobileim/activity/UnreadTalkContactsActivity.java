package com.alibaba.mobileim.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.model.AppManager;
import com.alibaba.mobileim.model.ContactModel;
import com.alibaba.mobileim.util.AliActivity;
import com.alibaba.mobileim.util.ContactListItemAdapter;
import com.alibaba.mobileim.util.ContactMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The talks with unread messages; picking one answers RESULT_OK, and the talking screen moves on
 * to the next unread talk.
 */
public class UnreadTalkContactsActivity extends AliActivity implements AdapterView.OnItemClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (restartPending) {
			return;
		}
		if (AppManager.aliwwInstance == null) {
			finish();
			return;
		}
		setContentView(R.layout.list_talking_and_recent);
		initTitleBar();
		titleText.setText(R.string.Talking_Contact_Title_Text);
		leftButton.setVisibility(View.GONE);
		rightButton.setVisibility(View.GONE);
		List unread = new ArrayList();
		for (Object map : AppManager.aliwwInstance.mTalkingContactMgr.mContactListSimpleDataModel.mDatas) {
			if (((ContactModel) ((ContactMap) map).get("USER")).unreadCnt > 0) {
				unread.add(map);
			}
		}
		ListView listView = (ListView) findViewById(R.id.list_talkingrecent_list);
		listView.setAdapter(new ContactListItemAdapter(this, unread, 2));
		listView.setOnItemClickListener(this);
		TextView empty = (TextView) findViewById(R.id.list_talkingrecent_default_text);
		empty.setText(R.string.Recent_Talk_List_Info_Text);
		empty.setVisibility(unread.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setResult(RESULT_OK);
		finish();
	}
}
