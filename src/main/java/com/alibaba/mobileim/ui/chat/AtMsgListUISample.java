/*
 * Builds the title bar of the page that lists @ messages, as an IMTribeAtPageUI that passes its
 * Pointcut to the parent. getCustomTitle inflates a custom layout, sets the page title into its
 * text view, and makes the left text view a visible back button that finishes the activity passed
 * in.
 */
package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMTribeAtPageUI;

/**
 * The title bar of the list of @ messages: its name and a back button.
 */
public class AtMsgListUISample extends IMTribeAtPageUI {
    public AtMsgListUISample(Pointcut instance) {
        super(instance);
    }

    @Override
    public View getCustomTitle(final Activity activity, Context context, LayoutInflater inflater) {
        // Inflated with a null parent, so the root's layout params are not applied here; the
        // caller places the returned view.
        RelativeLayout title = (RelativeLayout) inflater.inflate(R.layout.custom_at_msg_titlebar, null);
        TextView titletxt = (TextView) title.findViewById(R.id.title_txt);
        titletxt.setText(context.getResources().getString(R.string.aliwx_at_message_title));
        TextView left = (TextView) title.findViewById(R.id.left_button);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        left.setVisibility(View.VISIBLE);
        return title;
    }
}
