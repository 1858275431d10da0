/*
 * Gathers the string keys for intent and bundle extras, intent-service action names, fragment
 * tags, integer result codes, notification ids, language codes and a default feature list as
 * public static fields. It has no methods and no instance state. Code that stores a value under
 * one of these keys and code that reads it back stay in step only by naming the same constant, so
 * changing a value changes the key on both sides at once.
 */
package com.mibero.apps.discovery.constant;

public class AppConstants {

    // Activity extras
    public static final String SCROLL_POSITION = "SCROLL_POSITION";
    /**
     * Extras are matched by exact, case-sensitive string value, so two keys that shared a value
     * would overwrite each other in the same bundle.
     */
    public static final String LANG_PREFERENCE = "LANG_PREFERENCE";
    public static final String LANG_PREFERENCE_POS = "LANG_PREFERENCE_POS";
    public static final String DB_COUNT = "DB_COUNT";
    public static final String SPINNER_POS = "SPINNER_POS";
    public static final String IS_DOWNLOADING = "IS_DOWNLOADING";
    public static final String IS_REFRESH = "IS_REFRESH";
    public static final String EXTRA_SCHOOL_ID = "EXTRA_SCHOOL_ID";
    public static final String EXTRA_STUDENT_ID = "EXTRA_STUDENT_ID";
    public static final String EXTRA_STUDENT_NAME = "EXTRA_STUDENT_NAME";
    public static final String EXTRA_CLASS_ALERT = "EXTRA_CLASS_ALERT";
    public static final String EXTRA_CLASS_NOTICE = "EXTRA_CLASS_NOTICE";
    public static final String EXTRA_RECEIVER = "EXTRA_RECEIVER";
    public static final String STUDENT_MAP = "STUDENT_MAP";
    /**
     * The stored key is the camel-case text isClassTeacher, not the constant's own name, so any
     * code that reads the extra by a literal string must use that spelling.
     */
    public static final String IS_CLASS_TEACHER = "isClassTeacher";
    public static final String PUSH_NOTIFICATION = "PUSH_NOTIFICATION";
    public static final String LOGIN_SUCCESS_COUNT = "LOGIN_SUCCESS_COUNT";
    public static final String FORCE_LOGOUT = "FORCE_LOGOUT";


    // Prefix for viewing documents through the Google Docs viewer
    public static String GOOGLE_EMBEDDED_URL =
            "http://docs.google.com/gview?embedded=true&url=";

    // Intent Service Actions
    public static final String INPUT_VERIFICATION = "com.mibero.apps.mibero.service.action.INPUT_VERIFICATION";
    /**
     * The receiving service tells requests apart by the action string alone, so these three values
     * must stay different from each other.
     */
    public static final String OTP_VERIFICATION = "com.mibero.apps.mibero.service.action.OTP_VERIFICATION";
    public static final String NEW_PASSWORD_UPDATE = "com.mibero.apps.mibero.service.action.NEW_PASSWORD_SET";


    // Input Verification Service Text Extras
    public static final String SCHOOL_NAME = "schoolName";


    // Activate Account Fragment Tags
    public static final String ACTIVATE_ACCOUNT_INPUT = "ACTIVATE_ACCOUNT_INPUT";
    public static final String ACTIVATE_ACCOUNT_SHOWCASE = "ACTIVATE_ACCOUNT_SHOWCASE";


    // Account Activation Fragments Extra
    public static final String ACVT_ACNT_RESULT_RECVR = "ACVT_ACNT_RESULT_RECVR";
    public static final String ACVT_ACNT_V_INPUT = "ACVT_ACNT_V_INPUT";
    public static final String ACVT_ACNT_V_OTP = "ACVT_ACNT_V_OTP";

    // Notification IDs
    public static final int NOTIFICATION_ID = 100;
    /**
     * Kept different from NOTIFICATION_ID (100) because Android replaces a posted notification
     * when another is posted with the same id; distinct ids let the two kinds be shown side by
     * side.
     */
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    // Wizard Screen Fragment Extras
    public static final String NEW_PASSWORD = "NEW_PASSWORD";
    public static final String ON_FEATURE = "ON_FEATURE";
    public static final String ON_FEATURE_TITLE = "ON_FEATURE_TITLE";
    public static final String FEATURE_LIST = "FeatureList";

    /**
     * JSON array text listing four features, Alerts, Attendance, Messages and Notices, each with
     * privilege V. It is a plain string, so it must be parsed before its entries can be read.
     */
    public static final String DEFAULT_LIST = "[{\"feature\":\"Alerts\",\"privilege\":\"V\"}," +
            "{\"feature\":\"Attendance\",\"privilege\":\"V\"}," +
            "{\"feature\":\"Messages\",\"privilege\":\"V\"}," +
            "{\"feature\":\"Notices\",\"privilege\":\"V\"}]";

    // RECEIVER EVENT IDs
    public static final String MESSAGE_KEY = "MESSAGE_EXTRA";
    public static final String MESSAGE_EVENT = "MESSAGE_EVENT";

    // Some Request Code
    public static final int REQUEST_WRITE_STORAGE = 112;

    // Holiday List Extra
    public static final String HOLIDAY_LIST = "HOLIDAY_LIST";

    public static final int NO_ALERTS = -1;

    /* Intent Service Extras */

    // Input Verification Intent Service Extras
    public static final int INPUT_VERIFICATION_SUCCESS = 1;
    /**
     * All three result groups use 1 for success and -1 for failure, so one numeric check covers
     * input, OTP and password results.
     */
    public static final int INPUT_VERIFICATION_FAILURE = -1;

    // OTP Verification Intent Service Extras
    public static final int INPUT_OTP_SUCCESS = 1;
    public static final int INPUT_OTP_FAILURE = -1;

    // Reset Password Intent Service Extras
    public static final int RESET_PASSWORD_SUCCESS = 1;
    public static final int RESET_PASSWORD_FAILURE = -1;


    public static final int NO_INTERNET = 0;
    public static final int NO_NETWORK = -2;
    public static final int SOMETHING_WENT_WRONG = -2;

    /**
     * Two-letter ISO 639-1 codes for English, Marathi and Hindi, in the form java.util.Locale
     * accepts as a language.
     */
    public static final String ENGLISH_LANG = "en";
    public static final String MARATHI_LANG = "mr";
    public static final String HINDI_LANG = "hi";


    // Notification
    public static final String SUCCESS = "success";
    /**
     * Lower-case text values, unlike the upper-case keys above; String.equals is case-sensitive,
     * so a status sent as SUCCESS would not match.
     */
    public static final String FAIL = "fail";


}
