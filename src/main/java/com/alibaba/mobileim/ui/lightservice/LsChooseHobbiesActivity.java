/*
 * Shows a grid of twelve fixed interest tags, each a label paired with a drawable, under a title
 * bar with a back view and a visible finish button. onCreate builds the tag list in initHobbies,
 * then creates an LsChooseHobbiesAdapter, hands it that list and attaches it to the GridView. The
 * finish button is registered with this activity as click listener, so its taps arrive in onClick.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.lightservice.adapter.LsChooseHobbiesAdapter;
import com.alibaba.mobileim.ui.model.Hobby;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择标签界面
 */
public class LsChooseHobbiesActivity extends BaseActivity implements View.OnClickListener {

    private GridView mGridView;
    private LsChooseHobbiesAdapter mGridViewAdapter;
    private List<Hobby> mHobbies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ls_choose_hobbies);
        setTitle("选择兴趣标签");
        ((TextView) findViewById(R.id.title_back)).setText("");
        setBackListener();
        TextView saveBtn = (TextView) findViewById(R.id.title_button);
        saveBtn.setOnClickListener(this);
        saveBtn.setText(getResources().getString(R.string.finish));
        saveBtn.setVisibility(View.VISIBLE);
        // Must run before setmLsHobbyItems, otherwise the adapter would receive a null list.
        initHobbies();
        mGridView = (GridView) findViewById(R.id.hobby_list);
        mGridViewAdapter = new LsChooseHobbiesAdapter(this);
        mGridViewAdapter.setmLsHobbyItems(mHobbies);
        mGridView.setAdapter(mGridViewAdapter);
        // ColorDrawable(0) is fully transparent, so the grid shows no selector highlight on
        // pressed cells.
        mGridView.setSelector(new ColorDrawable(0));
    }

    private void initHobbies() {
        mHobbies = new ArrayList<Hobby>();
        // Insertion order is the grid's display order, so the "全部" entry fills the first cell and
        // "其他" the twelfth.
        mHobbies.add(new Hobby("全部", R.drawable.personalcenter_tag_all));
        mHobbies.add(new Hobby("音乐", R.drawable.personalcenter_tag_music));
        mHobbies.add(new Hobby("美妆", R.drawable.personalcenter_tag_makeup));
        mHobbies.add(new Hobby("舞蹈", R.drawable.personalcenter_tag_dance));
        mHobbies.add(new Hobby("陶艺", R.drawable.personalcenter_tag_china));
        mHobbies.add(new Hobby("手工", R.drawable.personalcenter_tag_handwork));
        mHobbies.add(new Hobby("摄影", R.drawable.personalcenter_tag_photo));
        mHobbies.add(new Hobby("烹饪", R.drawable.personalcenter_tag_cooking));
        mHobbies.add(new Hobby("烘焙", R.drawable.personalcenter_tag_bake));
        mHobbies.add(new Hobby("绘画", R.drawable.personalcenter_tag_drawing));
        mHobbies.add(new Hobby("运动", R.drawable.personalcenter_tag_sport));
        mHobbies.add(new Hobby("其他", R.drawable.personalcenter_tag_other));
    }

    @Override
    public void onClick(View v) {
        // Every view id falls to the default branch, which takes no action.
        switch (v.getId()) {
            default:
                break;
        }
    }
}
