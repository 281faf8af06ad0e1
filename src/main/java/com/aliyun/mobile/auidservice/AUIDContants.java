/*
 * Holds the package's integer status codes and string constants with no logic: every member is a
 * compile-time constant that any class can read through the interface or inherit by implementing
 * it. The codes fall into a negative group and a small positive group, so callers must compare
 * against a named constant rather than test the sign or the size.
 */
package com.aliyun.mobile.auidservice;

public interface AUIDContants {

	/**
	 * OK and AUID_RETURN_OK are both 0, so a check against either accepts the same value; the
	 * negative codes in this interface are all distinct.
	 */
	public static final int OK 							= 0;
	public static final int AUID_RETURN_OK				= 0;
	public static final int ERROR_PERMISSION		    = -100;
	public static final int ERROR_ALREADY_AUTH			= -6002;
	public static final int ERROR_ACCOUNT_NOT_FOUND     = -6001;
	public static final int ERROR_AUID_LOCOL_NOT_EXIST  = -5999;
	public static final int ERROR_AUID					= -6000;
	public static final int ERROR_ICE_CONNECTION        = -16;
	public static final int ERROR_AUID_HTTP_GET         = -5997;
	public static final int ERROR_AUID_IMSI             = -5995;
	public static final int ERROR_DATABASE				= -5;
	public static final int ERROR_ICE_SERVER			= -9;
	public static final int ERROR_RECORD_ALREADY_EXIST   = -8;
	
	/**
	 * The positive codes cover 1 to 14 with no gaps. ERROR_ACCOUNT_FORBIDDEN is 8 while
	 * ERROR_RECORD_ALREADY_EXIST is -8, so the sign is part of the code.
	 */
	public static final int ERROR_RECORD_NOT_EXIST	  	=  11;
	public static final int ERROR_USER_NOT_EXIST 		= 	1;
	public static final int ERROR_UID_PASSWD_ERROR		=	2;
	public static final int ERROR_BU_PASSWD_ERROR		=	3;
	public static final int ERROR_MOBILE_NOT_REGISTER  	= 	4;
	public static final int ERROR_EMAIL_NOT_REGISTER  	= 	5;
	public static final int ERROR_FMT_ERROR				= 	6;
	public static final int ERROR_DATA_CORRUPTION		=   7;
	public static final int ERROR_ACCOUNT_FORBIDDEN		=   8;
	public static final int ERROR_UID_NOT_AUTHRIZED		=   9;
	public static final int ERROR_TIME_EXPIRED			=   10;
	public static final int ERROR_NOT_PERMIT			=   12;
	public static final int ERROR_INVALID_LOGIN_ID      =   13;
	public static final int ERROR_LOGIN_ID_EXIST      	=   14;
	public static final int ERROR_AUID_RET_STATUS       = -5996;
	public static final int ERROR_AUID_PARAM_INVALID    = -5998;
	
	/**
	 * These static final Strings are inlined into callers at compile time, so changing a value
	 * also means rebuilding its callers.
	 */
	public static final String ACCOUNT_TYPE         	= "com.aliyun.mobile.auid";
	public static final String AUTHTOKEN_SYNC_TYPE      = "com.aliyun.mobile.auid.sync";
	
	public static final String RETKEY_AUID              = "auid";
	public static final String RETKEY_SRCURL            = "srcUrl";
	public static final String RETKEY_TRUSTURL          = "trustUrl";
	public static final String RETKEY_SERVICEARRAY      = "serviceArray";
	public static final String RETKEY_ACCOUNT           = "account";
	public static final String RETKEY_ALISERVICE        = "aliService";
	public static final String RETKEY_TOKEN             = "token";
	public static final String RETKEY_CODE              = "code";
	
}
