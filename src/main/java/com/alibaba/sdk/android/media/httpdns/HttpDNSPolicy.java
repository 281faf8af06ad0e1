/*
 * Counts downgrade events per type and decides when lookups should stop. Only HTTP_EXCEPTION,
 * CODE_3X4X5X and UNKOWN count toward the total that is compared with the limit. No method here
 * resets the counters.
 */
package com.alibaba.sdk.android.media.httpdns;

public class HttpDNSPolicy {

	public static class Type{
		public static final int 	HTTP_PROXY 			=	0;
		public static final int 	HTTP_SSL 			=	1;
		public static final int 	IP_EMPTY 			=   2;
		public static final int 	SDK_EXCEPTION 		=	3;
		public static final int 	HTTP_EXCEPTION 		=	4;
		public static final int 	CODE_3X4X5X			=	5;
		public static final int 	UNKOWN 				=	6;
	}
	
	/**
	 * Changed through HttpDNS.setMaxDownGrading.
	 */
	static int Max_Down_Grading_Num = 10;
	static int Down_Grading_Count 	= 0;
	static boolean expiredIpEnable 	= false;
	/**
	 * One slot for each Type constant, indexed by its value.
	 */
	static int[] Array_Down_Grading	= new int[7];
	
	static{
		for(int i=0;i<Array_Down_Grading.length;i++){
			Array_Down_Grading[i] = 0;
		}
	}
	
	/**
	 * 降级次数之和超过最大值时需要降级
	 * @return
	 */
	static synchronized boolean isNeedDownGrading(){
		// The comparison is strict, so with the default 10, the 11th counted failure turns lookups
		// off.
		return totalDownGradingNum() > Max_Down_Grading_Num;
	}

	static synchronized void callbackDownGrading(int type){
		// A counter keeps rising until it passes the limit, so with a limit of 10 it stops at 11.
		if(Array_Down_Grading[type] <= Max_Down_Grading_Num){
			Array_Down_Grading[type] += 1;
		}
	}
	
	static synchronized int totalDownGradingNum(){
		// HTTP_PROXY, HTTP_SSL, IP_EMPTY and SDK_EXCEPTION are recorded but are left out of this
		// sum.
		return Array_Down_Grading[Type.HTTP_EXCEPTION] + Array_Down_Grading[Type.CODE_3X4X5X] + Array_Down_Grading[Type.UNKOWN];
	}
	
}
