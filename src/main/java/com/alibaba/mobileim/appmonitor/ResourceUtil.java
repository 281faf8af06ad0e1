/*
 * Looks up resource ids by type and name at run time, using Resources.getIdentifier against the
 * app's own package. There are two families of lookups. Those without a default return 0 for a
 * missing name in release builds and throw a RuntimeException when IMChannel.DEBUG is on. Those
 * with a default also accept a null context and fall back to defaultValue whenever no id was
 * found. Each typed getter only fills in the resource type string, such as "layout" or "drawable",
 * and delegates to one of these.
 */
package com.alibaba.mobileim.appmonitor;

import android.content.Context;

import com.alibaba.mobileim.channel.IMChannel;

public class ResourceUtil {
	public static int getResourseIdByName(Context context, String className,
			String name) {
		// getIdentifier returns 0 when no resource of this type and name exists in the package.
		int id = context.getResources().getIdentifier(name, className,
				context.getPackageName());

		// Debug builds fail fast on a missing name; release builds pass the 0 on to the caller.
		if (id == 0 && IMChannel.DEBUG) {
			throw new RuntimeException("res:" + className + " " + name
					+ " not found,put check the res folder");
		}
		return id;
	}

	public static int getResourseIdByName(Context context, String className,
			String name, int defaultValue) {
		int id = 0;
		// A null context yields defaultValue instead of throwing.
		if (context != null) {
			id = context.getResources().getIdentifier(name, className,
					context.getPackageName());

			if (id == 0 && IMChannel.DEBUG) {
				throw new RuntimeException("res:" + className + " " + name
						+ " not found,put check the res folder");
			}
		}

		// Example: in release, a missing "icon" drawable gives id 0, so defaultValue is returned;
		// a found resource returns its real id.
		return id == 0 ? defaultValue : id;
	}

	public static int getIdByName(Context context, String name, int defaultValue) {
		return getResourseIdByName(context, "id", name, defaultValue);
	}

	public static int getAnimByName(Context context, String name,
			int defaultValue) {
		return getResourseIdByName(context, "anim", name, defaultValue);
	}

	public static int getColorByName(Context context, String name,
			int defaultValue) {
		return getResourseIdByName(context, "color", name, defaultValue);
	}

	public static int getLayoutIdByName(Context context, String name,
			int defaultValue) {
		return getResourseIdByName(context, "layout", name, defaultValue);
	}

	public static int getRawIdByName(Context context, String name,
			int defaultValue) {
		return getResourseIdByName(context, "raw", name, defaultValue);
	}

	public static int getStyleableIdByName(Context context, String name,
			int defaultValue) {
		return getResourseIdByName(context, "styleable", name, defaultValue);
	}

	public static int getStringIdByName(Context context, String name,
			int defaultValue) {
		return getResourseIdByName(context, "string", name, defaultValue);
	}

	public static int getDrawableIdByName(Context context, String name,
			int defaultValue) {
		return getResourseIdByName(context, "drawable", name, defaultValue);
	}

	public static int getIdByName(Context context, String name) {
		return getResourseIdByName(context, "id", name);
	}

	public static int getAnimByName(Context context, String name) {
		return getResourseIdByName(context, "anim", name);
	}

	public static int getColorByName(Context context, String name) {
		return getResourseIdByName(context, "color", name);
	}

	/**
	 * Returns the resolved color value rather than the id, by passing the looked-up id to
	 * Resources.getColor.
	 */
	public static int getRealColorByName(Context context, String name) {
		return context.getResources().getColor(
				getResourseIdByName(context, "color", name));
	}

	public static int getLayoutIdByName(Context context, String name) {
		return getResourseIdByName(context, "layout", name);
	}

	public static int getRawIdByName(Context context, String name) {
		return getResourseIdByName(context, "raw", name);
	}

	public static int getStyleableIdByName(Context context, String name) {
		return getResourseIdByName(context, "styleable", name);
	}

	public static int getStringIdByName(Context context, String name) {
		return getResourseIdByName(context, "string", name);
	}

	public static int getDrawableIdByName(Context context, String name) {
		return getResourseIdByName(context, "drawable", name);
	}

	/**
	 * Only the no-default form exists for dimen and style, so a missing name here always follows
	 * the debug-throw or return-0 rule.
	 */
	public static int getDimenByName(Context context, String name) {
		return getResourseIdByName(context, "dimen", name);
	}

	public static int getStyleByName(Context context, String name) {
		return getResourseIdByName(context, "style", name);
	}
}
