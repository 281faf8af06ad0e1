/*
 * Screen that loads its layout and places a new TribeContactsFragment into the container view.
 */
package com.alibaba.mobileim.tribeinfo.ui.contact;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.TribeBaseActivity;
import com.alibaba.sdk.android.tribe.R;

public class TribeContactsActivity extends TribeBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aliwx_tribe_contacts_activity);

        RelativeLayout container = (RelativeLayout) findViewById(R.id.container);

        TribeContactsFragment tribeContactsFragment = new TribeContactsFragment();
        // replace swaps out whatever fragment the container already holds.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, tribeContactsFragment).commit();
    }
}
