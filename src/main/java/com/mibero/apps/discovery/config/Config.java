/*
 * Holds the app's fixed strings as static constants: absolute endpoint URLs on one web host, base
 * URLs for attachment folders, request and preference key names, and two user-facing messages.
 * Each value is a literal, and nothing here is computed or checked. Every member is final except
 * loggin, a mutable static flag that starts at false. When several constants share an action name,
 * the constant chosen decides which controller receives the request.
 */
package com.mibero.apps.discovery.config;

public class Config {
    //Domain
    public final static String DOMAIN = "app-vendor.example";
    //ALERT TYPE
    public final static String ALERT_FRAGMENT = "alertFragment";
    //URLS
    public final static String LOGIN_URL = "https://www.school-portal.example/Controllermainpage/authentication";
    /**
     * Each endpoint URL is a controller segment followed by an action segment. The controller
     * names that contain parent or teacher split most endpoints between those two sides.
     */
    public final static String LOGOUT_URL = "https://www.school-portal.example/Controllermainpage/Logoutandroid";
    public final static String ALERTS_URL = "https://www.school-portal.example/Controllerparentalertview/GetAlertsForUser";
    public final static String NOTICE_URL = "https://www.school-portal.example/Controllerparentnoticesview/GetNoticesForUsers";
    public final static String MY_WALL_URL = "https://www.school-portal.example/Controllerparentview/GetLatestPostQueyDetailsInfo";
    public final static String MY_DISCUSSION_URL = "https://www.school-portal.example/Controllerparentdiscussionview/Getdiscussionsdetails";
    /**
     * NOTES_ATTACHMENT and MESSAGE_ATTACHMENT both end in multiple_file_upload but sit under
     * different controllers, so only the constant picks which one gets the files.
     */
    public final static String NOTES_ATTACHMENT = "https://www.school-portal.example/Controllerparentdiscussionview/multiple_file_upload";
    public final static String LIST_STAFF = "https://www.school-portal.example/Controllerparentview/GetListOfTeachers";

    //mesageattachment
    public final static String MESSAGE_ATTACHMENT = "https://www.school-portal.example/Controllerparentmywallview/multiple_file_upload";
    /**
     * The _VIEW bases end in a slash, so a file name appended directly forms a full path, and a
     * name that starts with a slash would double it.
     */
    public final static String MESSAGE_ATTACHMENT_VIEW = "https://www.school-portal.example/attachments/messages/";
    //attachment url

    public final static String NOTES_ATTACHMENT_VIEW = "https://www.school-portal.example/attachments/notes/";
    /**
     * Despite the _ATTACHMENT suffix it shares with the upload endpoints, NOTICES_ATTACHMENT is a
     * folder base like the view URLs above.
     */
    public final static String NOTICES_ATTACHMENT = "https://www.school-portal.example/attachments/notices/";

    /**
     * ATTENDANCE_FRAGMENT holds an endpoint URL, not a tag string like ALERT_FRAGMENT.
     */
    public final static String ATTENDANCE_FRAGMENT = "https://www.school-portal.example/Controllerparentattendanceview/GetStudentAttendanceDetails";

    /**
     * CREATE_MESSAGE and CREATE_MESSAGE_P share the action CreateNewThread, but the first goes to
     * the teacher controller and the second to the parent controller.
     */
    public final static String CREATE_MESSAGE = "https://www.school-portal.example/Controllerteacherview/CreateNewThread";
    public final static String CREATE_MESSAGE_P = "https://www.school-portal.example/Controllerparentview/CreateNewThread";
    public final static String DELETE_MESSAGE = "https://www.school-portal.example/Controllerteachermywallview/func_delete_message";
    public final static String CREATE_ALERT = "https://www.school-portal.example/Controllerteacherview/CreateNewAlert";
    public final static String CREATE_NOTES_P = "https://www.school-portal.example/Controllerparentdiscussionview/CreateNewDiscussion";
    public final static String DELETE_ALERT = "https://www.school-portal.example/Controllerteacheralertview/DeleteAlert";
    /**
     * DELETE_NOTES points to an action named for homework under the parent discussion controller,
     * so trace it by its value, not its name.
     */
    public final static String DELETE_NOTES = "https://www.school-portal.example/Controllerparentdiscussionview/func_delete_homework";


    /**
     * These endpoints live under teacher controllers, and GET_STUD_LIST and STUDENT_LIST reach two
     * different controllers.
     */
    public final static String GET_STUD_LIST = "https://www.school-portal.example/Controllerteacherattendanceview/GetStudentList";
    public final static String LIST_CLASS = "https://www.school-portal.example/Controllerteacherview/GetClassNames";
    public final static String STUDENT_LIST = "https://www.school-portal.example/Controllerteacherview/GetStudentNames";
    public final static String TEACHER_LIST = "https://www.school-portal.example/Controllerteacherview/GetTeachersNames";
    public final static String CREATE_NOTICE = "https://www.school-portal.example/Controllerteacherview/CreateNewNotice";


    /**
     * Quick reply appends to an existing thread, while the details URL fetches one selected
     * message, so a reply and a reload are two separate requests.
     */
    public final static String MY_WALL_QUICK_REPLY_URL = "https://www.school-portal.example/Controllerparentmywallview/AppendToExistingThread";
    public final static String MY_WALL_MESSAGE_DETAILS_URL = "https://www.school-portal.example/Controllerparentview/GetSelectedMessageInfoDetails";

    /**
     * These two are plain names, not URLs, and their values differ from the constant names:
     * LATEST_NOTES_DETAILS holds DiscussionInfo.
     */
    public final static String LATEST_MESSAGE_DETAILS = "LatestMessageDetails";
    public final static String LATEST_NOTES_DETAILS = "DiscussionInfo";
    /**
     * ALERT_LIST_CLASS differs from LIST_CLASS only by the ForAlert ending on the action name.
     */
    public final static String ALERT_LIST_CLASS = "https://www.school-portal.example/Controllerteacherview/GetClassNamesForAlert";
    public final static String DELETE_NOTICE = "https://www.school-portal.example/Controllerteachernoticesview/DeleteNotice";
    /**
     * BLOG_DISPLAY sits under the same reset-password controller as NEW_PASSWORD_CONFIRM, even
     * though it fetches blog details.
     */
    public final static String BLOG_DISPLAY = "https://www.school-portal.example/ControllermobileResetPassword/getBlogDetails";
    public final static String OVERALL_RESULT_URL = "https://www.school-portal.example/Controllerparentresultview/GetStudentResultOverall";
    public final static String RESULT_URL = "https://www.school-portal.example/Controllerparentresultview/GetStudentResultDetails";
    public final static String EXAM_TIMETABLE_URL = "https://www.school-portal.example/Controllerparentresultview/getExamTimetable";
    /**
     * LOGIN_FAILURE is an endpoint URL, whereas LOGIN_SUCCESS further down is just the word
     * success.
     */
    public final static String LOGIN_FAILURE = "https://www.school-portal.example/Controllermainpage/updateLoginFailure";
    public final static String PAID_FEES_PARENT = "https://www.school-portal.example/Controllerparentfeeview/func_get_fees_report";
    public final static String PENDING_FEES_LIST = "https://www.school-portal.example/Controllerteacherprofileview/func_get_outstanding_report";
    /**
     * GCM_CALL and GCM_MESSAGE share the action androidGCM under two different teacher
     * controllers.
     */
    public final static String GCM_CALL = "https://www.school-portal.example/Controllerteacherview/androidGCM";
    public final static String GCM_MESSAGE = "https://www.school-portal.example/Controllerteachermywallview/androidGCM";
    public final static String NOTIFICATION_COUNT = "https://www.school-portal.example/Controllermainpage/androidNotificationCount";
    public final static String UPLOAD_FILE = "https://www.school-portal.example/Controllerteacherview/upload_file";
    /**
     * Despite its name, ACTIVATE_ACNT_VALIDATE_INPUT points to the forgotPassword action.
     */
    public final static String ACTIVATE_ACNT_VALIDATE_INPUT = "https://www.school-portal.example/Controllermainpage/forgotPassword";
    /**
     * GET_TIMETABLE_EXAM_NAME and GET_EXAM_NAME hit two separate actions on the same result
     * controller, so timetable and result lookups stay apart.
     */
    public final static String GET_TIMETABLE_EXAM_NAME = "https://www.school-portal.example/Controllerparentresultview/getExamNameForTimetable";
    public final static String GET_EXAM_NAME = "https://www.school-portal.example/Controllerparentresultview/getExamName";


    public final static String HOLIDAY_LIST = "https://www.school-portal.example/Controllerholidayview/getHolidayList";

    public final static String GET_FEES_DETAILS = "https://www.school-portal.example/Controllerparentfeeview/GetStudentFeesDetails";
    /**
     * Both class-teacher constants use the settings controller: one lists all classes and the
     * other the class-teacher class.
     */
    public final static String CLASS_TEACHER_ASSIGN_CLASS = "https://www.school-portal.example/Controllersettingsview/func_all_class";
    public final static String CLASS_TEACHER_CLASS = "https://www.school-portal.example/Controllersettingsview/func_classteacher_class";
    public final static String CLOSE_THREAD = "https://www.school-portal.example/Controllerteacherview/closeThread";
    public final static String SELECT_CHILD = "https://www.school-portal.example/Controllermainpage/changeStudent";
    public final static String GET_ID_USING_NAME = "https://www.school-portal.example/Controllerteacherview/GetStudentId";
    public final static String GET_USER_ROLES = "https://www.school-portal.example/Controllermainpage/func_get_user_roles";
    /**
     * The GALLEY spelling is part of the constant names, so code refers to them exactly as
     * written.
     */
    public final static String GET_GALLEY_SLIDER_URL = "https://www.school-portal.example/Controllergalleryview/get_all_slider_images";
    public final static String GET_ALL_GALLEY_URL = "https://www.school-portal.example/Controllergalleryview/get_all_gallery_details";
    public final static String PUBLISH_GALLERY = "https://www.school-portal.example/Controllergalleryview/add_gallery";
    public final static String UPDATE_STUDENT_INFO = "https://www.school-portal.example/Controllersettingsview/updateDetails";
    public final static String EVENT_DISPLAY = "https://www.school-portal.example/Controllereventview/getEvents";
    public final static String RESET_PASSWORD = "https://www.school-portal.example/Controllersettingsview/resetPassword";
    public final static String NOTIFY_PENDING_FEES_LIST = "https://www.school-portal.example/Controllerteacherprofileview/func_send_fees_outstanding_android";
    public final static String GET_CLASS_LIST = "https://www.school-portal.example/Controllerteacherattendanceview/getClassListAndroid";
    //attachment url

    public final static String CLASS_NOTES_ATTACHMENT = "https://www.school-portal.example/Controllerclassnotesview/multiple_file_upload";
    /**
     * The class-notes controller repeats the parent discussion actions, such as
     * CreateNewDiscussion and AddToExistingDiscussion, so each pair below differs only by
     * controller.
     */
    public final static String DELETE_CLASS_NOTES = "https://www.school-portal.example/Controllerclassnotesview/func_delete_classwork";
    public final static String CLASS_NOTES_DISCUSSION_URL = "https://www.school-portal.example/Controllerclassnotesview/GetDiscussionsDetails";
    public final static String CLASS_CREATE_NOTES = "https://www.school-portal.example/Controllerclassnotesview/CreateNewDiscussion";
    public final static String CLASS_LOAD_DISCUSSION = "https://www.school-portal.example/Controllerclassnotesview/GetSelectedDiscussionsDetails";
    public final static String CLASS_REPLY_DISCUSSION = "https://www.school-portal.example/Controllerclassnotesview/AddToExistingDiscussion";

    /**
     * LOAD_DISCUSSION and CLASS_LOAD_DISCUSSION end in the same action, so mixing them up sends
     * the request to the other controller without any error from the URL itself.
     */
    public final static String LOAD_DISCUSSION = "https://www.school-portal.example/Controllerparentdiscussionview/GetSelectedDiscussionsDetails";
    public final static String REPLY_DISCUSSION = "https://www.school-portal.example/Controllerparentdiscussionview/AddToExistingDiscussion";

    /**
     * From here the constants are mostly key names rather than URLs, and several simply equal the
     * lower-case form of their names.
     */
    public final static String USER_ID = "user_id";
    public final static String PAGE_NAME = "pagename";
    public final static String USERNAME = "username";
    public final static String USERTYPE = "usertype";

    /**
     * Stud is the exception to that pattern: its value is StudentClassId, unrelated to the short
     * name.
     */
    public final static String Stud = "StudentClassId";
    public final static String CLASSID = "classId";
    /**
     * LOGIN_SUCCESS is the literal word success, so any comparison against it is case-sensitive
     * and exact.
     */
    public final static String LOGIN_SUCCESS = "success";
    /**
     * ALERT_ATTACHMENT is a folder base ending in a slash, like the other attachment view URLs.
     */
    public static final String ALERT_ATTACHMENT = "https://www.school-portal.example/attachments/alerts/";
    public static final String GET_CHILD_NAME = "https://www.school-portal.example/Controllermainpage/getChildName";
    public static final String CHANGE_USER_ROLES = "https://www.school-portal.example/Controllermainpage/func_change_user";
    public static final String REGISTER_ID = "https://www.school-portal.example/Controllermainpage/androidRegisterMobile";
    public static final String GET_DEVICE_DETAILS = "https://www.school-portal.example/Controllermainpage/getAndroidDetails";
    public static final String NEW_PASSWORD_CONFIRM = "https://www.school-portal.example/ControllermobileResetPassword/resetPassword";
    /**
     * GET_VIDEOS uses an action with a New suffix on the videos controller.
     */
    public static final String GET_VIDEOS = "https://www.school-portal.example/Controllervideosview/getVideosNew";
    public static final String GET_STUDENT_SETINGS = "https://www.school-portal.example/Controllersettingsview/func_get_settings_android";
    public static final String UPDATE_STUDENT_BIRTHDAY = "https://www.school-portal.example/Controllersettingsview/func_save_student_birthday";


    /**
     * KEY_EMAIL and EMAIL_SHARED_PREF both hold email, so they are interchangeable at runtime, but
     * changing only one would split them.
     */
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PASSWORD = "password";
    public static final String REGISTRATION_ID = "registration_id";

    //shared preferences
    public static final String SHARED_PREF_NAME = "myloginapp";
    /**
     * LOGGEDIN_SHARED_PREF names a key, whereas SHARED_PREF_NAME above names the preference file
     * that holds it.
     */
    public static final String EMAIL_SHARED_PREF = "email";
    public static final String LOGGEDIN_SHARED_PREF = "loggedin";


    //SharedPrefManager variables used for static

    public static final String IMAGE_PATH = "imagePath";
    /**
     * EVENTS_INFO holds events, a key name rather than a URL.
     */
    public static final String EVENTS_INFO = "events";

    /**
     * SAVE_ABSENTEES keeps the server's own action spelling, SaveApsenties, which must match
     * exactly.
     */
    public static final String SAVE_ABSENTEES = "https://www.school-portal.example/Controllerteacherattendanceview/SaveApsenties";
    /**
     * Both messages end with a trailing space, so text added after them needs no separator.
     */
    public static final String NEED_GALLERY_PERMISSION = "Need data/media permission for adding attachment ";
    public static final String NETWORK_CONNECTION = "Check your internet Connection ";
    /**
     * loggin is the only mutable member here: one static Boolean shared across the process that
     * starts as false on each process start. Being boxed, it can also be set to null.
     */
    public static Boolean loggin = false;


}
