/*
 * Holds a login-check result: nested member details, login and logout URLs, app id, device and OS
 * details, mode, auto-login and login flags, and an error code with its message.
 */
package com.renvadex.seller.data;

public class JSON_Check_Login {
	public JSON_Member_Info memberInfo;
	public boolean showWebView;
	public String loginUrl;
	public String appId;
	public String logoutUrl;
	public boolean isAutoLogin;
	public String osVersion;
	public String appVersion;
	
	public String deviceId;
	public String mode;
	
	public String osName;
	public boolean isLogin; // 로그인 여부
	
	public String errCode; 
	public String errMsg;
	
	public static class JSON_Member_Info {
		public long number;
		public String id;
		public String intSvcNo;
		public String name;
		public String memberType;
		public String memberGubung;
	}
}
