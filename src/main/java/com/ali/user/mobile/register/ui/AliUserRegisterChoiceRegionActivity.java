/*
 * Lists the regions from the alimember_regions array as rows of first field, name and "+code", and
 * returns the tapped region's calling code and name to the register page with RESULT_OK. A letter
 * strip built from the first field of each entry jumps the list to the first row with that letter.
 * The list rows, the saved entries and the letters are built in the same array order, so a
 * position means the same entry in all three.
 */
package com.ali.user.mobile.register.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUBladeView;
import com.ali.user.mobile.ui.widget.AUPinnedHeaderListView;
import com.ali.user.mobile.ui.widget.AUTitleBar;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The regions a number can be registered in, by letter; the one tapped goes back to the register
 * page.
 */
public class AliUserRegisterChoiceRegionActivity extends BaseFragmentActivity {

    protected AUBladeView mLetterView;
    protected AUPinnedHeaderListView mListView;
    protected AUTitleBar mRegisterTitle;

    protected void init() {
        mRegisterTitle.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Kept in array order so that a list position indexes the same split entry here.
        final List<String[]> regions = new ArrayList<String[]>();
        List<String> names = new ArrayList<String>();
        final List<String> letters = new ArrayList<String>();
        for (String region : getResources().getStringArray(R.array.alimember_regions)) {
            String[] parts = region.split("\\|");
            regions.add(parts);
            names.add(parts[0] + "  " + parts[1] + "  +" + parts[2]);
            letters.add(parts[0]);
        }
        mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra(AliUserRegisterActivity.EXTRA_COUNTRY_CODE, regions.get(position)[2]);
                data.putExtra(AliUserRegisterActivity.EXTRA_REGION_NAME, regions.get(position)[1]);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // LinkedHashSet drops repeated letters but keeps the order in which they first appear, so
        // the strip follows the array.
        Set<String> index = new LinkedHashSet<String>(letters);
        mLetterView.setLetters(index);
        mLetterView.setOnItemClickListener(new AUBladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String letter) {
                // letters has one item per row, so indexOf gives the first row with that letter;
                // for rows A, A, B, tapping B selects row 2.
                mListView.setSelection(letters.indexOf(letter));
            }
        });
    }
}
