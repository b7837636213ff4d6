package com.veltefen.bighealthjava.common;

/**
 * App-wide constants: the backend base URL and the preference keys the screens share.
 */
public class Const {

    /**
     * Base URL of the app backend, ending in "/". The system property bighealth.host points the
     * app at another backend.
     */
    public static final String HOST = System.getProperty("bighealth.host", "https://api.health-app.example/");

    // Request headers and the Flutter register route read the device values stored at start.
    public static final String BH_DEVICE_ID = "bh_device_id";
    public static final String BH_MODEL = "bh_model";
    public static final String BH_OS_TYPE = "bh_os_type";
    public static final String BH_OS_VER = "bh_os_ver";
    public static final String BH_APP_VER = "bh_app_ver";

    public static final String BH_TOKEN = "bh_token";
    public static final String BH_PHONE_NUM = "bh_phone_num";
    public static final String BH_PRIVACY_POLICY_AGREE = "bh_privacy_policy_agree";
    public static final String BH_PRIVACY_URL = "bh_privacy_url";
    public static final String BH_AGREEMENT_URL = "bh_agreement_url";
    public static final String BH_UPDATE_URL = "bh_update_url";

    public static final String BH_USER_ID = "bh_user_id";
    public static final String BH_USER_NAME = "bh_user_name";
    public static final String BH_USER_AVATAR = "bh_user_avatar";
    /**
     * "1" or "2", the check-code type of the user, kept as a string.
     */
    public static final String BH_USER_TYPE = "bh_user_type";
    public static final String BH_DIETITIAN_ID = "bh_dietitian_id";
    public static final String BH_DIETITIAN_NAME = "bh_dietitian_name";
    public static final String BH_DIETITIAN_AVATAR = "bh_dietitian_avatar";

    // Glucose meter: QR code, code sent to the SDK, chosen Bluetooth address, "true"/"false"
    // connection state and the "true" flag asking for a re-sync after the codes changed.
    public static final String BH_CGM_ONLY_CODE = "bh_cgm_only_code";
    public static final String BH_CGM_SEND_CODE = "bh_cgm_send_code";
    public static final String BH_CGM_MAC = "bh_cgm_mac";
    public static final String BH_XUETANGYI_CONNECT_STATE = "bh_xuetangyi_connect_state";
    public static final String BH_CGM_MONITOR = "bh_cgm_monitor";

    /**
     * Band binding record: "|" + user id + "true" for each user who bound a band on this phone.
     */
    public static final String BH_SHOUHUAN_BANGDING_RECORD = "bh_shouhuan_bangding_record";
}
