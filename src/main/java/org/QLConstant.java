/*
 * Holds mutable static session and device strings plus a portal id, all null until other code
 * assigns them.
 */
package org;

public class QLConstant {
	public static String smc_rid;
	public static String smc_imei;
	public static String smc_imsi;
	public static String smc_user_mobile;
	public static String smc_user_account;
	public static String smc_connect_mode;
	public static String smc_client_model;
	public static String smc_client_version;
	public static Integer portalId;
	
}
