/*
 * Turns each Java primitive into its String form. Every overload simply delegates to
 * String.valueOf, so the output matches Java's standard formatting.
 */
package com.taobao.cli.util;

/**
 *基本数据类型转成String
 */
public class ConvertTypeUtil {
	
	public static String convert(int value){
		return String.valueOf(value);
	}
	
	public static String convert(long value){
		return String.valueOf(value); 
	}
	
	public static String convert(short value){
		return String.valueOf(value);
	}
	
	/**
	 * Floats print in Java's shortest round-trip form, so 0.1f gives "0.1".
	 */
	public static String convert(float value){
		return String.valueOf(value);
	}
	
	public static String convert(double value){
		return String.valueOf(value); 
	}
	
	public static String convert(boolean value){
		return String.valueOf(value);
	}

	public static String convert(byte value){
		return String.valueOf(value);
	}
	
	public static String convert(char value){
		return String.valueOf(value);
	}
}
