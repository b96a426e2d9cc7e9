package com.dormefen.sdk.lib.net;

/**
 * the base configuration of network
 */
public interface ProtocolConfig {
	/**
	 * DOMAIN has no trailing slash and every path below starts with one, so AUTO_LOGIN_URL is
	 * DOMAIN followed by "/sdk2/autologin". Changing DOMAIN moves all of these endpoints at once.
	 * Interface fields are implicitly public static final, so those modifiers add nothing.
	 */
	public static final String DOMAIN = "https://sdk.gameservice.example";
	
	/** the user login */
	public static final String URS_LOGIN_URL = DOMAIN + "/sdk2/ptunamelogin";
	/** user guest login */
	public static final String GUEST_LOGIN_URL = DOMAIN + "/sdk2/guestlogin";
	/** the user automatic login */
	public static final String AUTO_LOGIN_URL = DOMAIN + "/sdk2/autologin";
	/** init game service */
	public static final String INIT_URL = DOMAIN + "/sdk2/getdeviceid";
	/** user registration */
	public static final String URS_REGISTER = DOMAIN + "/sdk2/registerlogin";
	/** obtain payment channel */
	public static final String PAY_TYPE_URL = DOMAIN + "/client/zhifu/getpaytype2";
	/** to pay */
	public static final String PAY_URL = DOMAIN + "/client/zhifu/pay";
	/** get bbs */
	public static final String BBS = DOMAIN + "/client/common/getbbsurl";
	/** the user center check user */
	public static final String UC_CHECK_USER = DOMAIN + "/sdk2/usercenter";	
	/** upgrade the phone number */
	public static final String UPGRADE_MOBILE = DOMAIN + "/sdk2/bindXy/changePhonenumber";
	/** upgrade the URS account detection */
	public static final String UPGRADE_MOBILE_CHECK = DOMAIN + "/sdk2/bindXy/accountPhonecheck";
	/** upgrade URS  bind the phone */
	public static final String UPGRADE_URS = DOMAIN + "/sdk2/bindXy/updateXy";
	/** bind the mobile phone number */
	public static final String BIND_MOBILE = DOMAIN + "/sdk2/bindXy/changeUserPhonenumber";
	/** change the password */
	public static final String CHANGE_PWD = DOMAIN + "/sdk2/changepassword";
	/** change the mobile phone password */
	public static final String CHANGE_PWD_MOBILE = DOMAIN + "/sdk2/changephonepwd";
	/** binding id card */
	public static final String BIND_IDCARD = DOMAIN + "/sdk2/bindcard";
	/** send the mobile phone code */
	public static final String PHONE_SEND_CODE_URL = DOMAIN + "/sdk2/phonesendvcode";
	/** user registration */
	public static final String PHONE_REG_URL = DOMAIN + "/sdk2/phonereglogin";
	/** phone number dynamic password login */
	public static final String PHONE_LOGIN_PWD_URL = DOMAIN + "/sdk2/phoneloginpwd";
	/** mobile phone number the authentication code login */
	public static final String PHONE_LOGIN_CODE_URL = DOMAIN + "/sdk2/phoneloginvcode";
	/** existing mobile phone user sign up : The business people of this interface, solved unbundling the phone number */
	public static final String PHONE_CHECK_URL = DOMAIN + "/sdk2/phonecheck";
	/** check users can change the mobile phone number ， it unbundles the phone needs to verify the mobile phone number and match it with the phone number */
	public static final String PHONE_LOGIN_VERIFY_URL = DOMAIN + "/sdk2/oldPhoneUpdate";
	/**
	 * These two email code endpoints have no description, but they are built on DOMAIN like the
	 * rest and move with it.
	 */
	public static final String EMAIL_CODE = DOMAIN + "/sdk2/sendvcodebyemail";
	public static final String CHANGE_EMAIL_CODE = DOMAIN + "/sdk2/changemailvcode";
	/** Email binds */
	public static final String UC_BIND_EMAIL = DOMAIN + "/sdk2/changemail";
	/** the email to reset the password */
	public static final String EMAIL_RESET_PWD = DOMAIN + "/sdk2/findpwd";

	/** check users can change the mailbox , confirm there is a URS (incl mobile phone) relevant person information */
	public static final String CHECK_URS = DOMAIN + "/sdk2/showfindpwdOption";	
	
	/**
	 * BBS_SWITCH and SDK_LOG are absolute addresses that are not built on DOMAIN. Changing DOMAIN
	 * leaves them untouched, so they must be edited on their own.
	 */
	public static final String BBS_SWITCH = "https://log.gameservice.example/debuglog/sdk/Checkpart.html";
	
	public static final String SDK_LOG = "https://log.gameservice.example/debuglog/sdk/Postdata.html";
	
	/**
	 * The last three endpoints are built on TOUTIAO rather than DOMAIN, so changing TOUTIAO moves
	 * only them.
	 */
	public static final String TOUTIAO = "https://ads.gameservice.example";
	public static final String TOUTIAO_URL = TOUTIAO + "/api/GetJrttInfo";
	public static final String LOGIN_IDFA = TOUTIAO + "/api/GetLogonIdfa";
	public static final String LOGIN_IDFA_LOG = TOUTIAO + "/api/HttpLog";
}
