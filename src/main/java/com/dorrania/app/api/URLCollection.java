/*
 * Holds the fixed strings for the app's web API. The endpoint URLs are built when the class loads:
 * protocol, host with port, and folder are joined into one base, and each script name is appended
 * to it. External page URLs and the package name sit alongside.
 */
package com.dorrania.app.api;

public class URLCollection {
    //API URLs and other API related values
    public static final String SERVER_PROTOCOL = "http";
    /**
     * The port is part of this string, because the base URL adds no separate port segment.
     */
    public static final String SERVER_IP = "voip.provider.example:48973";
    public static final String API_FOLDER = "API";
    public static final String COLON = ":";
    public static final String FILE_SEPERATOR = "/";
    /**
     * Script names stay private; callers only see the complete URLs built from them.
     */
    private static final String LOGIN_API_NAME = "login.php";
    private static final String CDRS_API_NAME = "cdrs.php";
    private static final String CREATE_OF_ACC_API_NAME = "create_openfire_account.php";
    private static final String GET_SIP_CONT_API_NAME = "get_sip_contact.php";
    private static final String GET_ACC_DETAIL_API_NAME = "get_account_details.php";
    private static final String SHOW_CREDIT_API_NAME = "show_credit.php";

    /**
     * Joins as protocol, "://", host, "/API/", so the base ends in a slash and script names append
     * directly.
     */
    public static final String REG_SERVER_URL = SERVER_PROTOCOL + COLON + FILE_SEPERATOR + FILE_SEPERATOR + SERVER_IP + FILE_SEPERATOR + API_FOLDER + FILE_SEPERATOR;
    /**
     * Every endpoint below derives from this, so editing host or folder moves them all.
     */
    public static final String BASE_URL = REG_SERVER_URL;
    public static final String LOGIN_URL = BASE_URL + LOGIN_API_NAME;
    public static final String CDRS_URL = BASE_URL + CDRS_API_NAME;
    public static final String CREATE_OF_ACC_URL = BASE_URL + CREATE_OF_ACC_API_NAME;
    public static final String GET_SIP_CONT_URL = BASE_URL + GET_SIP_CONT_API_NAME;
    public static final String GET_ACC_DETAIL_URL = BASE_URL + GET_ACC_DETAIL_API_NAME;
    public static final String SHOW_CREDIT_URL = BASE_URL + SHOW_CREDIT_API_NAME;

    public static final String SIGN_UP_URL = "http://www.appvendor.example/NewSite/mobile/sipuser.html";
    /**
     * The trailing "?" means appended text becomes the query string.
     */
    public static final String BUY_CREDIT_URL = "http://203.0.113.10/payment/index.php?";
    public static final String CONTACT_US_URL = "http://www.appvendor.example/NewSite/mobile/sipcontactus.html";

    //General App related values
    public static final String PACKAGE = "com.dorrania.app";

}
