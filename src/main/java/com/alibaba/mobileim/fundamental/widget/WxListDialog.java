/*
 * Shows a bottom-anchored dialog listing string options and marking the currently chosen one with
 * a checked box. The caller passes the list and the chosen index in the argument bundle, and the
 * dialog reads both back in onViewCreated before attaching its adapter. A row tap is forwarded by
 * position to the registered callback, and the cancel text dismisses the dialog.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.utility.ResourceLoader;

import java.util.List;

public class WxListDialog extends DialogFragment{
    
    public static final String BUNDLE_LIST = "list";
    public static final String BUNDLE_FLAG = "flag";
    
    private TextView titleView;
    private ListView listView;
    private TextView cancelView;
    private List<String> settings;
    private int flag;
    private LayoutInflater inflater;
    private View dialogView;
    
    /**
     * Stores the list and index on the instance it is called on, but the returned dialog is a
     * separate object that only receives the bundle and rereads both from it in onViewCreated.
     */
    public WxListDialog newInstance(Bundle args){
        settings = args.getStringArrayList(BUNDLE_LIST);
        flag = args.getInt(BUNDLE_FLAG);
        WxListDialog listDialog = new WxListDialog();
        listDialog.setArguments(args);
        return listDialog; 
    }
    
    /**
     * Receives the tapped row's position. It may stay null, in which case taps do nothing.
     */
    private SettingsConfigCallback configCallback;
    public interface SettingsConfigCallback{
        void setConfiguration(int position);
    }
    
    public void setConfigCallback(SettingsConfigCallback configCallback){
        this.configCallback = configCallback;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        // Hiding the title must happen before the dialog's content is set, so it comes before
        // inflating and returning the view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView = inflater.inflate(ResourceLoader.getLayoutIdByName("aliwx_list_dialog_layout"), container, false);
        // Runs after dialogView is assigned, because every lookup in initViews searches inside
        // that inflated view.
        initViews();
        return dialogView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Bundle.getInt yields 0 when the flag key is absent, so row 0 is then the marked one. The
        // list must be set before the adapter is attached, since getCount reads its size.
        settings = getArguments().getStringArrayList(BUNDLE_LIST);
        flag = getArguments().getInt(BUNDLE_FLAG);
        DialogListAdapter adapter = new DialogListAdapter();
        listView.setAdapter(adapter);
    }
    
    private void initViews(){
        titleView = (TextView)dialogView.findViewById(ResourceLoader.getIdByName(getActivity(), "id","aliwx_list_dialog_title"));
        listView = (ListView)dialogView.findViewById(ResourceLoader.getIdByName(getActivity(), "id","aliwx_list_dialog_list"));
        cancelView = (TextView)dialogView.findViewById(ResourceLoader.getIdByName(getActivity(), "id","aliwx_list_dialog_cancel_btn"));
        inflater = LayoutInflater.from(getActivity());
    }
    
    @Override
    public void onResume(){
        super.onResume();
        // Applied on every resume so the window stays pinned to the screen bottom.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // A tap only reports the position; the dialog stays open unless the callback
                // closes it.
                if(configCallback != null){
                    configCallback.setConfiguration(position);
                }
            }
        });
    }
    
    
    class DialogListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return settings.size();
        }

        @Override
        public Object getItem(int position) {
            return settings.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convetView, ViewGroup parent) {
            // Recycled rows are reused as they are, so every row state below must be set again.
            if(convetView == null){
                convetView = inflater.inflate(ResourceLoader.getLayoutIdByName("aliwx_list_dialog_tem"), parent, false);
            }
            TextView itemTitle = (TextView)convetView.findViewById(ResourceLoader.getIdByName(getActivity(), "id", "aliwx_list_dialog_item"));
            CheckBox box = (CheckBox)convetView.findViewById(ResourceLoader.getIdByName(getActivity(), "id", "aliwx_list_dialog_item_check"));
            // With flag 2, only the third row shows a checked box; every other row hides it.
            if(position == flag){
                box.setVisibility(View.VISIBLE);
                box.setChecked(true);
            }else{
                // GONE is set explicitly because a recycled view may still show the box from its
                // previous position.
                box.setVisibility(View.GONE);
            }
            itemTitle.setText(settings.get(position));
            return convetView;
        }
    }
}
