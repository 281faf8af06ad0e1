package com.alibaba.mobileim.expressionpkg.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.mobileim.utility.UserContext;

/**
 * Helpers of the expression package screens. The screens are named by class name, so the use
 * cases that share this class do not depend on them.
 */
public class ActivityUtils {

    /** Page name that the expression package screen in front reports to the analytics. */
    public static String currentPage;

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    public static void addFragmentToActivity(FragmentManager fragmentManager, Fragment fragment, int frameId) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }

    public static void startExpressionPkgsManagerActivity(Context context, UserContext userContext) {
        Intent intent = new Intent().setClassName(context, "com.alibaba.mobileim.expressionpkg.expressionpkgmanage.ExpressionPkgsManagerActivity");
        intent.putExtra("user_context", userContext);
        context.startActivity(intent);
    }

    /**
     * Opens the detail of package pkgId ("kspi"); the screen takes the account from userContext.
     */
    public static void startExpressionPkgDetailActivityForResult(Activity activity, int requestCode, String lid,
                                                                 long pkgId, UserContext userContext) {
        Intent intent = new Intent().setClassName(activity, "com.alibaba.mobileim.expressionpkg.expressionpkgdetail.ExpressionPkgDetailActivity");
        intent.putExtra("kspi", pkgId);
        intent.putExtra("user_context", userContext);
        activity.startActivityForResult(intent, requestCode);
    }
}
