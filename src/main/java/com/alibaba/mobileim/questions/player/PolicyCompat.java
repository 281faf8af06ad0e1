/*
 * Creates a bare Window through hidden Android framework classes picked by API level, using
 * reflection because those classes are not part of the public SDK. Any lookup or invocation
 * failure is rethrown as a RuntimeException whose message names the class involved.
 */
package com.alibaba.mobileim.questions.player;

import android.content.Context;
import android.os.Build;
import android.view.Window;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class PolicyCompat {

	private static final String POLICY_MANAGER_CLASS_NAME = "com.android.internal.policy.PolicyManager";
	private static final String PHONE_WINDOW_CLASS_NAME = "com.android.internal.policy.PhoneWindow";

	/**
	 * Static helpers only, so the class is never instantiated.
	 */
	private PolicyCompat() {

	}

	private static Window createPhoneWindow(Context context) {
		
		try {

			final Class<?> phoneWindowClass = Class
					.forName(PHONE_WINDOW_CLASS_NAME);
			final Constructor<?> phoneWindowInstance = phoneWindowClass
					.getConstructor(Context.class);
			return (Window) phoneWindowInstance.newInstance(context);

		} catch (final ClassNotFoundException e) {
			throw new RuntimeException(PHONE_WINDOW_CLASS_NAME
					+ " could not be loaded", e);
		} catch (final Exception e) {
			throw new RuntimeException(PHONE_WINDOW_CLASS_NAME
					+ " class could not be instantiated", e);
		}
	}

	private static Window makeNewWindow(final Context context) {

		try {

			final Class<?> clazz = Class.forName(POLICY_MANAGER_CLASS_NAME);
			final Method makeNewWindow = clazz.getMethod("makeNewWindow",
					Context.class);
			// makeNewWindow is static, so invoke takes null as its target object.
			return (Window) makeNewWindow.invoke(null, context);

		} catch (final ClassNotFoundException e) {
			throw new RuntimeException(POLICY_MANAGER_CLASS_NAME
					+ " could not be loaded", e);
		} catch (final Exception e) {
			throw new RuntimeException(POLICY_MANAGER_CLASS_NAME
					+ ".makeNewWindow could not be invoked", e);
		}
	}

	public static Window createWindow(Context context) {
		// From API 23 (Android 6.0) on, PhoneWindow is constructed directly; lower levels go
		// through PolicyManager's makeNewWindow factory method.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return createPhoneWindow(context);
		} else {
			return makeNewWindow(context);
		}
	}
}
