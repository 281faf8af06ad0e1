/*
 * Builds a horizontal bar, centred vertically, that holds one back button. Pages reach the button
 * through getBackButton to attach their own click handling.
 */
package com.ali.user.mobile.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ali.user.mobile.security.ui.R;

/**
 * Title bar of the sign-in pages, with its back button (id title_bar_back_button).
 */
public class AUTitleBar extends LinearLayout {

    private final ImageButton mBackButton;

    public AUTitleBar(Context context) {
        this(context, null);
    }

    public AUTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mBackButton = new ImageButton(context);
        // With a fixed id, code can also find the button with findViewById.
        mBackButton.setId(R.id.title_bar_back_button);
        mBackButton.setImageResource(android.R.drawable.ic_media_previous);
        // Colour 0 is fully transparent, so the default button background goes and only the icon
        // shows.
        mBackButton.setBackgroundColor(0);
        addView(mBackButton);
    }

    public ImageButton getBackButton() {
        return mBackButton;
    }
}
