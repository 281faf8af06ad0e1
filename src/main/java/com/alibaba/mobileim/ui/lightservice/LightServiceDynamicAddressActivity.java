package com.alibaba.mobileim.ui.lightservice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.common.lbs.LBSManager;
import com.amap.api.location.AMapLocation;

/**
 * Names the place of a dynamic: the place typed is set where the user is now (the division and
 * coordinates of the current location), and goes back as an AddressItem in the "extra" of the
 * result.
 */
public class LightServiceDynamicAddressActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_modify_nick);
        TextView back = (TextView) findViewById(R.id.title_back);
        back.setText("");
        back.setOnClickListener(this);
        setTitle("所在位置");
        TextView done = (TextView) findViewById(R.id.title_button);
        done.setText(getResources().getString(R.string.finish));
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(this);
        mPlace = (EditText) findViewById(R.id.etv_modify_nick);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_button) {
            String place = mPlace.getText().toString().trim();
            if (TextUtils.isEmpty(place)) {
                return;
            }
            AMapLocation location = LBSManager.getInstance().getCurrentLocation();
            AddressItem item = location == null
                    ? new AddressItem(place, "", "", "", "", "", "", place, 0, 0)
                    : new AddressItem(place, location.getProvince(), "", location.getCity(), location.getCityCode(),
                    location.getDistrict(), "", location.getAddress(), location.getLatitude(), location.getLongitude());
            setResult(RESULT_OK, new Intent().putExtra("extra", item));
        }
        finish();
    }
}
