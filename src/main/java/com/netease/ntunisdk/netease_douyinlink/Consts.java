/*
 * Holds the base server address, the endpoint paths of the Douyin link backend and the key names
 * used in its request and response JSON. SERVER_URL is the only non-final field, so it can be
 * reassigned at runtime and otherwise stays at PROD_URL_PREFIX.
 */
package com.netease.ntunisdk.netease_douyinlink;

public class Consts {

    public static final String PROD_URL_PREFIX = "https://api-server.example";
    /**
     * Mutable base address; the endpoint paths below begin with "/" and the prefix has no trailing
     * slash, so plain concatenation yields a well-formed URL.
     */
    public static String SERVER_URL = PROD_URL_PREFIX;

    /**
     * Holds the role auth result query path, whatever the constant name suggests.
     */
    public static final String API_DOUYIN_QUERY_BIND_WILL = "/api/douyin/query_role_auth_result";
    public static final String API_DOUYIN_GAME_AUTH = "/api/douyin/game_auth";
    public static final String API_DOUYIN_QUERY_BIND_STATUS = "/api/douyin/query_role_bind_status";
    public static final String API_DOUYIN_GET_USER_INFO = "/api/douyin/get_user_info";

    public static final String API_DOUYIN_GET_CLOUD_GAME_CODE = "/api/douyin/get_cloud_game_code";

    /**
     * Parameter names sent to the backend.
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final String OPEN_ID = "open_id";

    public static final String PLATFORM = "platform";
    public static final String PLATFORM_AD = "ad";
    public static final String OSDK_PKG_TYPE = "osdk_pkg_type";
    public static final String MANAGER_URL = "manager_url";
    public static final String UDID = "udid";
    public static final String PACKAGE_NAME = "package_name";
    public static final String APP_CHANNEL = "app_channel";
    public static final String IS_AGREE = "is_agree";
    public static final String GAS_ENV = "gas_env";
    public static final String CHL_SDK_JSON = "chl_sdk_json";
    public static final String CHL_VERIFY_STR = "chl_verify_str";
    public static final String LOGIN_CHANNEL = "login_channel";

    /**
     * Field names read from the backend's response envelope and payload.
     */
    public static final String DATA = "data";
    public static final String CODE = "code";
    public static final String MSG = "msg";
    public static final String REASON = "reason";
    public static final String HAS_BOUND = "has_bound";
    public static final String UNION_ID = "union_id";

    public static final String GAME_ID = "game_id";
    public static final String ROLE_ID = "role_id";
    public static final String EXTRA_JSON = "extra_json";
    public static final String RISK_INFO = "risk_info";
}
