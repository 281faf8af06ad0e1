/*
 * Wraps reflection in three steps: into loads a class by name, HackedClass.method finds a public
 * method by name and parameter types, and HackedMethod.invoke calls it. Lookup failures come out
 * as the checked HackAssertionException with the cause kept, while call failures are logged and
 * give null.
 */
package com.alibaba.mobileim.gingko.plugin.action;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflection helper: finds a class by name and a public method on it, and calls that method.
 */
public class Hack {

	private static final String TAG = "Hack";

	public static HackedClass into(String className) throws HackDeclaration.HackAssertionException {
		try {
			return new HackedClass(Class.forName(className));
		} catch (ClassNotFoundException e) {
			throw new HackDeclaration.HackAssertionException(e);
		}
	}

	public static class HackDeclaration {

		public static class HackAssertionException extends Exception {
			private static final long serialVersionUID = 1L;

			public HackAssertionException(Throwable cause) {
				super(cause);
			}
		}
	}

	public static class HackedClass {
		private final Class<?> mClass;

		HackedClass(Class<?> clazz) {
			mClass = clazz;
		}

		public HackedMethod method(String name, Class<?>[] paramTypes) throws HackDeclaration.HackAssertionException {
			try {
				// getMethod sees public methods only, inherited ones included; a non-public method
				// throws here.
				return new HackedMethod(mClass.getMethod(name, paramTypes));
			} catch (NoSuchMethodException e) {
				throw new HackDeclaration.HackAssertionException(e);
			}
		}
	}

	public static class HackedMethod {
		private final Method mMethod;

		HackedMethod(Method method) {
			mMethod = method;
		}

		public Method getMethod() {
			return mMethod;
		}

		/**
		 * Returns what the method returned, or null when the call failed.
		 */
		public Object invoke(Object receiver, Object... args) {
			try {
				// A null receiver suits only static methods. A void method, or one that returns
				// null, also yields null, so null alone does not mean failure.
				return mMethod.invoke(receiver, args);
			} catch (IllegalAccessException e) {
				Log.w(TAG, "invoke " + mMethod.getName(), e);
			} catch (InvocationTargetException e) {
				// Logs the exception thrown inside the called method, not its wrapper.
				Log.w(TAG, "invoke " + mMethod.getName(), e.getCause());
			}
			return null;
		}
	}
}
