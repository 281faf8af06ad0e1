/*
 * Checks whether a Class is int, String, long or float by list membership and prints one of two
 * fixed strings; main runs it with int.
 */
package com.taobao.tao.log.aop;

import java.util.ArrayList;
import java.util.List;

public class ParamsDescription {
	private static void test(Class<?> c){
		List<Class<?>> classes = new ArrayList<Class<?>>();
		classes.add(int.class);
		classes.add(String.class);
		classes.add(long.class);
		classes.add(float.class);
		if(classes.contains(c)){
			System.out.println("hahahaha");
		} else {
			System.out.println("wuwuwuwu");
		}
	}
	
	public static void main(String[] args){
		test(int.class);
	}
}
