/*
 * Looks up accounts online for a keyword and search type passed in the launching intent. Both
 * extras are required, and so is a logged-in account; otherwise the screen closes at once. After
 * the views are set up, the first search runs immediately. The search builds one query contact per
 * entry of the static prefix map and sends them all in one cross-user profile request. The
 * callback refills the result list shared with FTSSearchOnlineAdapter, then switches view
 * visibility on the UI thread. Tapping a row opens the friend profile with the site prefix added
 * to the user id.
 */
package com.alibaba.mobileim.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.utility.AccountInfoTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 在线查找旺旺号页面
 */
public class FTSSearchOnlineActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    private ImageButton backBtn;

    private EditText searchKey;
    
    private ListView searchContactsListview;
    private Button doSearchBtn;
    private LinearLayout sectionTitleLine;
    private TextView sectionTitle;
    /**
     * Search type read from the intent; -1 means it was absent. Only 8 (online people search) does
     * anything in the switches below.
     */
    private int type = -1;
    private ImageView emptyImage;
    private TextView empty;
    private RelativeLayout section;

    private FTSSearchOnlineAdapter mFTSSearchOnlineAdapter;
    private List<SearchResultData> mSearchResultData = new ArrayList<SearchResultData>();
    /**
     * Static, so every instance and FTSSearchOnlineAdapter read the same map. Keys are matched
     * against a profile's appkey, and values are prepended to its userId.
     */
    public static Map<String, String> mPrefixMap;
    //外部传入进行查找的keyword
    private String keyword; 
    private ProgressBar pro;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fts_online_search);
        keyword = getIntent().getStringExtra("keyword");
        type = getIntent().getIntExtra("type", -1);
        // Without a keyword or type there is nothing to search, so the activity closes before any
        // view is touched.
        if(TextUtils.isEmpty(keyword) || type == -1){
            finish();
            return;
        }
        // Loaded only when missing or empty, so later instances reuse the map already held.
        if(mPrefixMap == null || mPrefixMap.isEmpty()){
            mPrefixMap = AccountInfoTools.getmPrefixMap();
        }
        // A null account would make the profile request impossible, so the screen closes here too.
        account = WangXinApi.getInstance().getAccount();
        if (account == null) {
            finish();
            return;
        }
        initViews();
        handleSearch();
    }

    private void initViews() {
        searchKey = (EditText) findViewById(R.id.search_key);
        searchContactsListview = (ListView) findViewById(R.id.search_contacts_listview);
        doSearchBtn = (Button) findViewById(R.id.confirm_search);
        sectionTitleLine = (LinearLayout) findViewById(R.id.section_title_line);
        sectionTitle = (TextView) findViewById(R.id.section_title);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        empty = (TextView) findViewById(R.id.empty);
        section = (RelativeLayout) findViewById(R.id.section);
        pro = (ProgressBar) findViewById(R.id.pro);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        initSearchKey();
        initSectionTitle();
        initBackBtn();
        initSearchContactsListview();
        initDoSearchBtn();
    }

    private void initSearchKey() {
        searchKey.setText(this.keyword);
        // Puts the cursor after the prefilled keyword so the user can keep typing.
        searchKey.setSelection(keyword.length());
        searchKey.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // The search button is usable only while the box holds text; handleSearch also
                // returns early on empty input.
                if (TextUtils.isEmpty(arg0.toString())) {
                    doSearchBtn.setEnabled(false);
                } else {
                    doSearchBtn.setEnabled(true);
                }
            }
        });
    }

    private void initDoSearchBtn() {
        doSearchBtn.setText(R.string.search);
        doSearchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleSearch();
            }
        });

    }

    private void initBackBtn() {

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initSearchContactsListview() {
        mFTSSearchOnlineAdapter = new FTSSearchOnlineAdapter(this, mSearchResultData);
        searchContactsListview.setAdapter(mFTSSearchOnlineAdapter);
        searchContactsListview.setOnItemClickListener(this);
    }

    private void initSectionTitle() {
        // The title line is always hidden. Only type 8 sets a title text; other types leave the
        // layout's default.
        sectionTitleLine.setVisibility(View.GONE);
        switch (type) {
        case 8:
            sectionTitle.setText(R.string.search_friend_online);
            break;
        }

    }

    private IWangXinAccount account;

    private void handleSearch() {
        // The keyword is lowercased with the default locale, then trimmed, so "  Alice " becomes
        // "alice". The result is stored back into the field that the callback later copies into
        // each result.
        keyword = searchKey.getText().toString().toLowerCase(Locale.getDefault()).trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        switch (type) {
        case 8:
            handleSearchPeopleItem();
            break;
        default:
            break;
        }
    }

    /**
     * Issues one profile request covering every site. A map with two entries yields two contacts
     * with the same keyword, one per key.
     */
    private void handleSearchPeopleItem() {
        Log.i("cky", mPrefixMap.toString());
        List<IYWContact> contacts = new ArrayList<IYWContact>();
        for(Map.Entry<String, String> entry : mPrefixMap.entrySet()){
            
            contacts.add(YWContactFactory.createAPPContact(keyword, entry.getKey()));
        }
        // While the request is in flight, the button is disabled and only the progress bar shows,
        // so a second search cannot start on top of this one.
        doSearchBtn.setEnabled(false);
        pro.setVisibility(View.VISIBLE);
        emptyImage.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        searchContactsListview.setVisibility(View.GONE);
        section.setVisibility(View.GONE);
        account.getYWIMCore().getContactService().fetchCrossUserProfile(contacts, new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                // The first callback argument is expected to be the list of matching profiles. It
                // may be null or empty when nothing matched.
                final List<YWProfileInfo> data = (List<YWProfileInfo>)result[0];
                mSearchResultData.clear();
                if(data !=null && !data.isEmpty()){
                    for(YWProfileInfo info : data){
                        // Each profile is wrapped with an empty title and null second argument.
                        // The profile itself rides in extra, where the adapter and item click read
                        // it back.
                        SearchResultData d = new SearchResultData("", null);
                        d.setSearchKeyword(keyword);
                        d.setExtra(info);
                        mSearchResultData.add(d);
                    }
                }
                // View changes and the adapter refresh are posted to the UI thread, because the
                // callback may arrive on another thread.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        if (data != null && !data.isEmpty()) {
                            emptyImage.setVisibility(View.GONE);
                            empty.setVisibility(View.GONE);
                            searchContactsListview.setVisibility(View.VISIBLE);
                            section.setVisibility(View.VISIBLE);
                        } else {
                            emptyImage.setVisibility(View.VISIBLE);
                            empty.setVisibility(View.VISIBLE);
                            searchContactsListview.setVisibility(View.GONE);
                            section.setVisibility(View.GONE);
                        }
                        // In both branches the progress bar is removed and the button re-enabled,
                        // so another search can be made.
                        pro.setVisibility(View.GONE);
                        doSearchBtn.setEnabled(true);
                        mFTSSearchOnlineAdapter.notifyDataSetChanged();
                        
                    }
                });
            }

            @Override
            public void onProgress(int progress) {
                
            }

            // On failure, every result and empty view is hidden and only a toast reporting the
            // failure is shown. The list from the previous search stays in memory but is not
            // displayed.
            @Override
            public void onError(int code, String info) {
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        emptyImage.setVisibility(View.GONE);
                        empty.setVisibility(View.GONE);
                        searchContactsListview.setVisibility(View.GONE);
                        section.setVisibility(View.GONE);
                        pro.setVisibility(View.GONE);
                        doSearchBtn.setEnabled(true);
                        Toast.makeText(FTSSearchOnlineActivity.this, "查找失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Clicks are acted on only for type 8; any other type ignores them.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (type) {
        case 8:
            searchPeopleItemClick(position);
            break;

        default:
            break;
        }
    }

    /**
     * Position indexes the same list the adapter shows, so the row and the profile line up.
     */
    private void searchPeopleItemClick(int position) {
        YWProfileInfo extra = (YWProfileInfo)mSearchResultData.get(position).getExtra();
        Intent intent = new Intent(this, FriendProfileActivity.class);
        intent.putExtra("name", extra.userId);
        // 带站点前缀的完整userId
        intent.putExtra("userId", mPrefixMap.get(extra.appkey) + extra.userId);
        intent.putExtra("iconpath", extra.icon);
        startActivity(intent);
    }

}
