/*
 * Shows a one-time guide overlay. Unless the boolean preference named by the tag is already set,
 * it inflates the given layout into the container. A tap on the guide hides the container and
 * stores the flag as true, so later calls hide the container instead.
 */
package com.alibaba.mobileim.ui.tab;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.utility.PrefsTools;

public class GuideShowHelper {
	public static void tryToShowGuide(final Context context, final ViewGroup container, @LayoutRes int laytoutId, final String guideTag) {
		// A missing key reads as false, so the guide appears until it is tapped once.
		if (!PrefsTools.getBooleanPrefs(IMChannel.getApplication(), guideTag, false)) {
			View guide = LayoutInflater.from(context).inflate(laytoutId, container, false);
			// Clearing the container first stops repeated calls from stacking several guides in
			// it.
			container.removeAllViews();
			container.setVisibility(View.VISIBLE);
			container.addView(guide, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			guide.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					container.setVisibility(View.GONE);
					SharedPreferences.Editor editor = PrefsTools.getDefaultPreferences(IMChannel.getApplication()).edit();
					editor.putBoolean(guideTag, true);
					editor.commit();
				}
			});
		}else{
			container.setVisibility(View.GONE);
		}
	}
}
