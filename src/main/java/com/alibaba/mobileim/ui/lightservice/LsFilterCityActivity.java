/*
 * Lets the user pick a city filter and returns the choice to the caller. onCreate fills the shared
 * list with five fixed city names plus the "其他城市" entry, so rows can show at once. queryLocation
 * then asks the server on a pool thread and, back on the main thread, replaces that list with the
 * server's open cities. initLsViews binds the list under a header showing the city saved in
 * preferences. A click stores the choice under "ls_city" and finishes with RESULT_OK and the name
 * in the FILTER_CITY extra.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsActRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.LightServiceCity;
import com.alibaba.mobileim.ui.common.lbs.LBSManager;
import com.alibaba.mobileim.ui.lightservice.adapter.LsFilterCityAdapter;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 轻服务首页城选择
 */
public class LsFilterCityActivity extends LsCommonLoadingActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Intent extra key used in both directions: the caller passes the current city in it, and the
     * result intent carries the new choice back.
     */
    public static final String FILTER_CITY = "filter_city";
    private LsFilterCityAdapter mAdapter;
    /**
     * The same list object is handed to the adapter, so changes made here show after
     * notifyDataSetChanged; it is changed only on the main thread.
     */
    private List<City> mDataList = new ArrayList<City>();
    private String mCurrentCity;
    private ListView mListView;
    /**
     * Created with the activity on the main thread, so runnables posted from the pool thread run
     * where the list and views may be touched.
     */
    private Handler mHandler = new Handler();
    private static final String TAG = "Page_QFW_CITY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage(TAG);
        }
        setContentView(R.layout.ls_filter_city_layout);

        ViewGroup titleViewGroup = (ViewGroup) setLsHeadView(R.layout.ls_common_title, (int) getResources().getDimension(R.dimen.title_bar_height));

        View backView = titleViewGroup.findViewById(R.id.title_back);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // May be null if the caller sent no extra; it goes unchanged to the server query and to
        // the adapter's row marking.
        mCurrentCity = getIntent().getStringExtra(FILTER_CITY);
        initDefaultCity();
        notifyLsLoadFinished(1);
        // mAdapter is created only in initLsViews, so the null check keeps this call from failing
        // before the views are built.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        // The query starts after the defaults are in place, so a null reply leaves the six default
        // rows on screen.
        queryLocation();
    }

    /**
     * Fills the rows shown before the server answers, with the catch-all entry last, as in the
     * list rebuilt by queryLocation.
     */
    private void initDefaultCity() {
        City city = new City();
        city.setCity("上海");
        mDataList.add(city);
        city = new City();
        city.setCity("北京");
        mDataList.add(city);
        city = new City();
        city.setCity("广州");
        mDataList.add(city);
        city = new City();
        city.setCity("杭州");
        mDataList.add(city);
        city = new City();
        city.setCity("深圳");
        mDataList.add(city);
        City otherCity = new City();
        otherCity.setCity("其他城市");
        mDataList.add(otherCity);
    }

    private void queryLocation() {
        WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
            @Override
            public void run() {
                // With no current location both coordinates stay 0 and are sent that way along
                // with mCurrentCity.
                double lat = 0;
                double lng = 0;

                AMapLocation mapLocation = LBSManager.getInstance().getCurrentLocation();
                if(mapLocation != null){
                    lat = mapLocation.getLatitude();
                    lng = mapLocation.getLongitude();
                }

                // The call returns its result directly, which is why it runs on the pool thread; a
                // null result posts nothing.
                final LightServiceCity cityInfo = LsActRest.queryIlifeLocation(mCurrentCity, lat, lng);

                if (cityInfo != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<String> lightServiceList = cityInfo.openCities;
                            // The server's cities replace the defaults in server order, and the
                            // catch-all entry is appended again to stay last; a reply of three
                            // cities gives four rows.
                            mDataList.clear();
                            for (String str : lightServiceList) {
                                City city = new City();
                                city.setCity(str);
                                mDataList.add(city);
                            }
                            City otherCity = new City();
                            otherCity.setCity("其他城市");
                            mDataList.add(otherCity);
                            notifyLsLoadFinished(1);

                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

    @Override
    protected void initLsViews() {
        setTitle(R.string.ls_select_city);
        TextView backTV = (TextView) findViewById(R.id.title_back);
        backTV.setOnClickListener(this);
        View head = View.inflate(this, R.layout.ls_filter_city_head_layout, null);
        TextView currentCityTV = (TextView) head.findViewById(R.id.current_city_tv);
        // The header prefers the server-reported city, falls back to the user's saved pick, and
        // shows the catch-all label when both are empty.
        SharedPreferences settings = PrefsTools.getPreferences(
                IMChannel.getApplication(), "lightServiceNewFile");
        String filterCity = settings.getString("ls_server_city", "");
        if (TextUtils.isEmpty(filterCity)) {
            filterCity = settings.getString("ls_city", "");
        }
        currentCityTV.setText(TextUtils.isEmpty(filterCity) ? "其他城市" : filterCity);
        mAdapter = new LsFilterCityAdapter(this, mDataList);
        mAdapter.setLastFilterResultString(mCurrentCity);
        mListView = (ListView) findViewById(R.id.container);
        mListView.setOnItemClickListener(this);
        mListView.addHeaderView(head);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count the header row, so they are shifted back. With one header, position
        // 0 becomes -1 and is ignored, and position 1 maps to index 0.
        position -= mListView.getHeaderViewsCount();
        if (position < 0 || position >= mDataList.size()) {
            return;
        }
        City city = mDataList.get(position);
        // Rows of type 1 ignore clicks; rows built in this class keep the default type 0.
        if (city.getType() == 1) {
            return;
        }
        mCurrentCity = city.getCity();
        mAdapter.setLastFilterResultString(mCurrentCity);
        SharedPreferences.Editor settings = PrefsTools.getPreferences(
                IMChannel.getApplication(), "lightServiceNewFile").edit();
        // The catch-all choice is saved as an empty string, which initLsViews reads as no saved
        // city and shows as the catch-all label again. The result extra still carries the literal
        // label.
        if("其他城市".equals(mCurrentCity)){
            settings.putString("ls_city", "");
        } else {
            settings.putString("ls_city", mCurrentCity);
        }
        settings.apply();

        Intent i = new Intent();
        i.putExtra(FILTER_CITY, mCurrentCity);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    protected SpannableString getFailTextString() {
        return null;
    }

    @Override
    protected boolean isShowRefreshButtonWhenFail() {
        return true;
    }

    @Override
    protected String getEmptyTextString() {
        return null;
    }

    @Override
    protected String getEmptyTextActionString() {
        return null;
    }

    @Override
    protected View.OnClickListener getEmptyTextActionClickListener() {
        return null;
    }

    @Override
    protected void reFresh() {
        // Retry reruns only the server query; the current rows stay until a non-null reply
        // replaces them.
        queryLocation();
    }

    /**
     * Row model: city is both the displayed text and the value saved and returned on click, and
     * type 1 marks a row that ignores clicks.
     */
    public class City {
        private String city;
        private int type;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
