/*
 * Defines the payload classes for down events. Each nested class implements the empty marker
 * interface DownEventType and only stores its constructor arguments in public fields, one class
 * per mix of int, long, String and Object values. DownEventVoid carries no data, so a receiver
 * tells payloads apart by their class and then reads the fields directly.
 */
package com.alibaba.mobileim.model;

/**
 * Holds every event payload class as a nested class, so its name prefixes each of them.
 */
public class DownEventtype
{
	public static class DownEventInt implements DownEventType {

		public int intArg;

		public DownEventInt(int intArg) {
			this.intArg = intArg;
		}
	}

	/**
	 * The ints keep argument order: intArg1 receives the first one.
	 */
	public static class DownEventIntInt implements DownEventType {

		public int intArg1;
		public int intArg2;

		public DownEventIntInt(int intArg1, int intArg2) {
			this.intArg1 = intArg1;
			this.intArg2 = intArg2;
		}
	}

	public static class DownEventIntString implements DownEventType {

		public int intArg;
		public String stringArg;

		public DownEventIntString(int intArg, String stringArg) {
			this.intArg = intArg;
			this.stringArg = stringArg;
		}
	}

	public static class DownEventLong implements DownEventType {

		public long longArg;

		public DownEventLong(long longArg) {
			this.longArg = longArg;
		}
	}

	/**
	 * Holds any value by reference; the receiver must know its real type to cast it.
	 */
	public static class DownEventObject implements DownEventType {
		public Object obj;

		public DownEventObject(Object obj) {
			this.obj = obj;
		}
	}

	public static class DownEventObject2 implements DownEventType {
		public Object obj1;
		public Object obj2;

		public DownEventObject2(Object obj1, Object obj2) {
			this.obj1 = obj1;
			this.obj2 = obj2;
		}
	}

	public static class DownEventString implements DownEventType {

		public String stringArg;

		public DownEventString(String stringArg) {
			this.stringArg = stringArg;
		}
	}

	/**
	 * The constructor takes the string first even though the long field is declared first; only
	 * the constructor order matters to callers.
	 */
	public static class DownEventStringLong implements DownEventType {

		public long longArg;
		public String stringArg;

		public DownEventStringLong(String stringArg, long longArg) {
			this.stringArg = stringArg;
			this.longArg = longArg;
		}
	}

	public static class DownEventStringString implements DownEventType {

		public String stringArg1;
		public String stringArg2;

		public DownEventStringString(String stringArg1, String stringArg2) {
			this.stringArg1 = stringArg1;
			this.stringArg2 = stringArg2;
		}
	}

	public static class DownEventStringStringLong implements DownEventType {

		public long longArg;
		public String stringArg1;
		public String stringArg2;

		/**
		 * The long is passed last and is stored in the field longArg.
		 */
		public DownEventStringStringLong(String stringArg1, String stringArg2, long longArg) {
			this.stringArg1 = stringArg1;
			this.stringArg2 = stringArg2;
			this.longArg = longArg;
		}
	}

	/**
	 * Has no methods; it only gives all payload classes one shared type.
	 */
	public interface DownEventType {
	}

	/**
	 * Payload for events that carry no value.
	 */
	public static class DownEventVoid implements DownEventType {
	}
}
