/*
 * Shared byte codes for app types and user account states, plus a default payment amount kept as a
 * string.
 */
package com.solmetia.vehicle.util;

public interface AppConstant {
	public static final byte APP_TYPE_ALL = 0;
	public static final byte APP_TYPE_LOCATOR = 1;
	public static final byte APP_TYPE_BODYTEMP = 2;

	/**
	 * Only USER_ERROR sits outside the 0x30–0x34 run.
	 */
	public static final byte USER_ERROR = (byte) -1;
	public static final byte USER_NOT_FOUND = (byte) 0x30;
	public static final byte USER_NOT_PAID = (byte) 0x31;
	public static final byte USER_DELAYED_PAYMENT = (byte) 0x32;
	public static final byte USER_SUCCESS = (byte) 0x33;
	public static final byte USER_PHONE_NOT_FOUND = (byte) 0x34;

	public static final String DEFAULT_PAYMENT = "4.99";
}
