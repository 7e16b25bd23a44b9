package com.huawei.ahdp.service;

/**
 * enumeration of session type
 *
 */
public class SessionType {

	public static final int SESSION_SBC_APP = 2;

	public static final int SESSION_SBC_APS = 1;

	public static final int SESSION_VDI = 0;

	/**
	 * Process-wide state kept in statics, so every caller sees the last value set. It starts as
	 * SESSION_VDI, not an app session, with an empty VM name until a setter runs.
	 */
	static int iSessionType = SESSION_VDI;

	static boolean isSessionTypeApp = false;

	static String sVmName = "";

	/**
	 * get Session Type
	 * 
	 * @return int Session_Type
	 */
	public static int getSessionType() {
		return iSessionType;
	}

	/**
	 * get Vm Name
	 * 
	 * @return String Vm Name
	 */
	public static String getVmName() {
		return sVmName;
	}

	/**
	 * isSessionTypeApp
	 * 
	 * @return boolean isSessionTypeApp
	 */
	public static boolean isSessionTypeApp() {
		return isSessionTypeApp;
	}

	/**
	 * set Session Type
	 * 
	 * @param iSessionType
	 */
	public static void setSessionType(int iSessionType) {
		SessionType.iSessionType = iSessionType;
	}

	public static void setSessionTypeApp(boolean isSessionTypeApp) {
		SessionType.isSessionTypeApp = isSessionTypeApp;
	}

	/**
	 * set vm name
	 * 
	 * @param vm_name
	 */
	public static void setVmName(String vm_name) {
		sVmName = vm_name;
	}
}
