/*
 * Supplies a custom title bar for the tribe at-message detail page. The title text comes from
 * string resources and its click listener does nothing; the left button closes the hosting
 * activity.
 */
package com.alibaba.mobileim.ui.chat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMTribeAtPageUI;

public class SendAtMsgDetailUISample extends IMTribeAtPageUI{
    public SendAtMsgDetailUISample(Pointcut instance) {
        super(instance);
    }

    @Override
    public View getCustomTitle(final Fragment fragment, Context context, LayoutInflater inflater) {
        // Inflated without a parent, so the root's layout_ attributes are not applied and the
        // caller decides how the bar is laid out.
        RelativeLayout title =(RelativeLayout) inflater.inflate(R.layout.custom_at_msg_titlebar, null);
        //title_txt
        TextView titletxt = (TextView)title.findViewById(R.id.title_txt);
        titletxt.setText(context.getResources().getString(R.string.aliwx_at_message_detail_title));
        titletxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //todo 点击后的事件
            }
        });

        //left_button
        TextView left = (TextView)title.findViewById(R.id.left_button);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the whole activity that holds the fragment, not just the fragment.
                fragment.getActivity().finish();
            }
        });
        left.setVisibility(View.VISIBLE);
        return title;
    }
}
