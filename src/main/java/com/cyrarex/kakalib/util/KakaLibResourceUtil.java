package com.cyrarex.kakalib.util;

import android.content.Context;

/**
 * Finds the scan SDK's resources by name in the host app, so the SDK needs no R of its own; a
 * name the app lacks gives the fallback id.
 */
public class KakaLibResourceUtil {

    private static int find(Context context, String name, String type, int fallback) {
        int id = context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
        return id != 0 ? id : fallback;
    }

    public static int getIdByName(Context context, String name, int fallback) {
        return find(context, name, "id", fallback);
    }

    public static int getLayoutIdByName(Context context, String name, int fallback) {
        return find(context, name, "layout", fallback);
    }

    public static int getDrawableIdByName(Context context, String name, int fallback) {
        return find(context, name, "drawable", fallback);
    }

    public static int getStringIdByName(Context context, String name, int fallback) {
        return find(context, name, "string", fallback);
    }

    public static int getAnimByName(Context context, String name, int fallback) {
        return find(context, name, "anim", fallback);
    }

    public static int getRawIdByName(Context context, String name, int fallback) {
        return find(context, name, "raw", fallback);
    }

    /**
     * The colour itself, not its id.
     */
    @SuppressWarnings("deprecation")
    public static int getColorByName(Context context, String name, int fallback) {
        return context.getResources().getColor(find(context, name, "color", fallback));
    }
}
