/*
 * Lists the tribes from the tribe service, split by TribeAndRoomList into created and joined. Two
 * buttons switch the adapter between those two sides. The tribes are copied once, when the view is
 * created; this fragment never calls updateList, so later changes in the service do not show here.
 * Tapping a tribe row opens that tribe's chat through the IM kit.
 */
package com.alibaba.mobileim.tribeinfo.ui.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.sdk.android.tribe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's tribes and discussion groups, as the tribe service keeps them: the ones the user
 * created or, on the other tab, joined. A tap opens the tribe's chat.
 */
public class TribeContactsFragment extends IMBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final List<YWTribe> mTribes = new ArrayList<YWTribe>();
    private YWIMKit mIMKit;
    private TribeAndRoomList mTribeAndRoomList;
    private TribeAndRoomAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.aliwx_tribe_contacts_fragment, container, false);
        // The host must be an IMBaseActivity; any other host makes this cast throw
        // ClassCastException.
        mIMKit = ((IMBaseActivity) getActivity()).getIMKit();
        // mTribes is the list that TribeAndRoomList keeps by reference, so this copy is what both
        // the split and the adapter see.
        mTribes.addAll(mIMKit.getTribeService().getAllTribes());
        mTribeAndRoomList = new TribeAndRoomList(mTribes);
        mAdapter = new TribeAndRoomAdapter(getActivity(), mTribeAndRoomList, mIMKit, mIMKit.getUserContext());
        ListView listView = (ListView) view.findViewById(R.id.aliwx_tribe_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.aliwx_created_tribes).setOnClickListener(this);
        view.findViewById(R.id.aliwx_joined_tribes).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The created button gives type 1, which TribeAndRoomList reads as created; the joined
        // button gives 2, which it reads as joined.
        mAdapter.setType(v.getId() == R.id.aliwx_created_tribes ? 1 : 2);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only YWTribe items open a chat; anything else, null included, is ignored.
        Object item = mAdapter.getItem(position);
        if (item instanceof YWTribe) {
            startActivity(mIMKit.getTribeChattingActivityIntent(((YWTribe) item).getTribeId()));
        }
    }
}
