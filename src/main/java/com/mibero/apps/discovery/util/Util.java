package com.mibero.apps.discovery.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.config.UserType;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.database.AppDatabaseContract;
import com.mibero.apps.discovery.model.FeatureList;
import com.mibero.apps.discovery.ui.activity.ClassCreateNotesActivity;
import com.mibero.apps.discovery.ui.activity.CreateAlertActivity;
import com.mibero.apps.discovery.ui.activity.CreateGalleryActivity;
import com.mibero.apps.discovery.ui.activity.CreateMessageTeacherActivity;
import com.mibero.apps.discovery.ui.activity.CreateNoticeActivity;
import com.mibero.apps.discovery.ui.activity.CreateNotesActivity;
import com.mibero.apps.discovery.ui.activity.WebViewActivity;
import com.mibero.apps.discovery.ui.fragments.AttendanceAdminFrag;
import com.mibero.apps.discovery.ui.fragments.AttendanceFragment;
import com.mibero.apps.discovery.ui.fragments.AttendanceTeacherFrag;
import com.mibero.apps.discovery.ui.fragments.BlogFragment;
import com.mibero.apps.discovery.ui.fragments.ClassAlertFragment;
import com.mibero.apps.discovery.ui.fragments.ClassNotesFragment;
import com.mibero.apps.discovery.ui.fragments.DashboardFragment;
import com.mibero.apps.discovery.ui.fragments.EventParentFragment;
import com.mibero.apps.discovery.ui.fragments.ExamTimeTableFragment;
import com.mibero.apps.discovery.ui.fragments.FeesAdminFragment;
import com.mibero.apps.discovery.ui.fragments.FeesPaidParentFragment;
import com.mibero.apps.discovery.ui.fragments.FeesParentFragment;
import com.mibero.apps.discovery.ui.fragments.GalleryFragment;
import com.mibero.apps.discovery.ui.fragments.HolidayFragment;
import com.mibero.apps.discovery.ui.fragments.MyWallFragment;
import com.mibero.apps.discovery.ui.fragments.NoticeBoardFragment;
import com.mibero.apps.discovery.ui.fragments.NotesFragment;
import com.mibero.apps.discovery.ui.fragments.ProfileFragment;
import com.mibero.apps.discovery.ui.fragments.ResultFragment;
import com.mibero.apps.discovery.ui.fragments.UserProfilesFragment;
import com.mibero.apps.discovery.ui.fragments.VideosFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Static helpers shared by the screens: value checks, the feature tables (names, ids, titles,
 * icons, screens) and date formatting.
 */
public final class Util {

    /** Time format of the portal's creation_time values. */
    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** Time format shown to the user. */
    private static final String DISPLAY_TIME_FORMAT = "dd MMM yyyy, hh:mm a";

    /** Feature name to feature id. The names are the ones the portal sends in its feature list. */
    private static final Map<String, Integer> FEATURE_MAP;
    /** Feature name to the title string. */
    private static final Map<String, Integer> FEATURE_TITLE_MAP;
    /** Feature name to the dashboard tile icon. */
    private static final Map<String, Integer> FEATURE_IMAGE_MAP;
    /** Features shown on the dashboard whatever the portal's feature list holds, by id. */
    private static final Map<Integer, String> MOBILE_ADD_ON_FEATURE;
    /** Feature id to the screen; for Attendance and Fees the parent's (getFeatureClass picks the staff's). */
    private static final Map<Integer, Class<? extends Fragment>> FEATURE_CLASS_MAP;
    /** Feature id to the screen opened by the "add" menu item. */
    private static final Map<Integer, Class<? extends Activity>> CREATE_FEATURE_MAP;

    static {
        Map<String, Integer> features = new LinkedHashMap<>();
        Map<String, Integer> titles = new HashMap<>();
        Map<String, Integer> images = new HashMap<>();
        addFeature(features, titles, images, "Dashboard", 0, R.string.dashboard, R.drawable.ic_dashboard);
        addFeature(features, titles, images, "Alerts", 1, R.string.alerts, R.drawable.ic_alerts);
        addFeature(features, titles, images, "Notices", 2, R.string.notices, R.drawable.ic_notices);
        addFeature(features, titles, images, "Messages", 3, R.string.messages, R.drawable.ic_messages);
        addFeature(features, titles, images, "Notes", 4, R.string.notes, R.drawable.ic_notes);
        addFeature(features, titles, images, "Class Notes", 5, R.string.class_notes, R.drawable.ic_class_notes);
        addFeature(features, titles, images, "Attendance", 6, R.string.attendance, R.drawable.ic_attendance);
        addFeature(features, titles, images, "Result", 7, R.string.result, R.drawable.ic_result);
        addFeature(features, titles, images, "Exam Timetable", 8, R.string.exam_timetable, R.drawable.ic_exam_timetable);
        addFeature(features, titles, images, "Fees", 9, R.string.fees, R.drawable.ic_fees);
        addFeature(features, titles, images, "Fee Receipts", 10, R.string.fee_receipts, R.drawable.ic_fee_receipts);
        addFeature(features, titles, images, "Gallery", 11, R.string.gallery_title, R.drawable.ic_gallery);
        addFeature(features, titles, images, "Events", 12, R.string.events, R.drawable.ic_events);
        addFeature(features, titles, images, "Holidays", 13, R.string.holidays, R.drawable.ic_holidays);
        addFeature(features, titles, images, "Blog", 14, R.string.blog, R.drawable.ic_blog);
        addFeature(features, titles, images, "Videos", 15, R.string.videos, R.drawable.ic_videos);
        addFeature(features, titles, images, "Switch Profile", 16, R.string.switch_profile, R.drawable.ic_switch_profile);
        addFeature(features, titles, images, "Profile", 20, R.string.profile, R.drawable.ic_profile);
        FEATURE_MAP = Collections.unmodifiableMap(features);
        FEATURE_TITLE_MAP = Collections.unmodifiableMap(titles);
        FEATURE_IMAGE_MAP = Collections.unmodifiableMap(images);

        Map<Integer, String> addOns = new LinkedHashMap<>();
        addOns.put(12, "Events");
        addOns.put(13, "Holidays");
        addOns.put(14, "Blog");
        addOns.put(15, "Videos");
        addOns.put(16, "Switch Profile");
        MOBILE_ADD_ON_FEATURE = Collections.unmodifiableMap(addOns);

        // An id with no screen here opens the dashboard (see getFeatureClass).
        Map<Integer, Class<? extends Fragment>> classes = new HashMap<>();
        classes.put(0, DashboardFragment.class);
        classes.put(1, ClassAlertFragment.class);
        classes.put(2, NoticeBoardFragment.class);
        classes.put(3, MyWallFragment.class);
        classes.put(4, NotesFragment.class);
        classes.put(5, ClassNotesFragment.class);
        classes.put(6, AttendanceFragment.class);
        classes.put(7, ResultFragment.class);
        classes.put(8, ExamTimeTableFragment.class);
        classes.put(9, FeesParentFragment.class);
        classes.put(10, FeesPaidParentFragment.class);
        classes.put(11, GalleryFragment.class);
        classes.put(12, EventParentFragment.class);
        classes.put(13, HolidayFragment.class);
        classes.put(14, BlogFragment.class);
        classes.put(15, VideosFragment.class);
        classes.put(16, UserProfilesFragment.class);
        classes.put(20, ProfileFragment.class);
        FEATURE_CLASS_MAP = Collections.unmodifiableMap(classes);

        // Only these features have a create screen.
        Map<Integer, Class<? extends Activity>> createClasses = new HashMap<>();
        createClasses.put(1, CreateAlertActivity.class);
        createClasses.put(2, CreateNoticeActivity.class);
        createClasses.put(3, CreateMessageTeacherActivity.class);
        createClasses.put(4, CreateNotesActivity.class);
        createClasses.put(5, ClassCreateNotesActivity.class);
        createClasses.put(11, CreateGalleryActivity.class);
        CREATE_FEATURE_MAP = Collections.unmodifiableMap(createClasses);
    }

    private Util() {
    }

    private static void addFeature(Map<String, Integer> features, Map<String, Integer> titles,
                                   Map<String, Integer> images, String name, int id, int title, int image) {
        features.put(name, id);
        titles.put(name, title);
        images.put(name, image);
    }

    /**
     * @return true if no value is given or any value is null or blank
     */
    public static boolean isValueEmptyOrNull(String... values) {
        if (values == null || values.length == 0) {
            return true;
        }
        for (String value : values) {
            if (value == null || value.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the text is a JSON object or a JSON array; false for null
     */
    public static boolean isResponseValidJSON(String response) {
        if (response == null) {
            return false;
        }
        try {
            new JSONObject(response);
            return true;
        } catch (JSONException notAnObject) {
            try {
                new JSONArray(response);
                return true;
            } catch (JSONException notAnArray) {
                return false;
            }
        }
    }

    /**
     * @return true for the staff view (a teacher or an admin); false for a parent, any other type
     * and null
     */
    public static boolean identifyUserType(String userType) {
        return UserType.Teacher.getValue().equalsIgnoreCase(userType)
                || UserType.Admin.getValue().equalsIgnoreCase(userType);
    }

    /**
     * @return the versionCode of the installed app, 0 if it cannot be read
     */
    public static int getCurrentAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** @return feature name to feature id, for every feature */
    public static Map<String, Integer> getFeatureMap() {
        return FEATURE_MAP;
    }

    /** @return feature name to the title string resource, for every feature */
    public static Map<String, Integer> getFeatureTitleMap() {
        return FEATURE_TITLE_MAP;
    }

    /** @return feature name to the tile icon drawable resource, for every feature */
    public static Map<String, Integer> getFeatureImageMap() {
        return FEATURE_IMAGE_MAP;
    }

    /** @return the features every user gets on the dashboard, id to name */
    public static Map<Integer, String> getMobileAddOnFeature() {
        return MOBILE_ADD_ON_FEATURE;
    }

    /**
     * @return the screen of the feature for the user type; the dashboard for an id whose screen
     * is not in the app
     */
    public static Class<? extends Fragment> getFeatureClass(int id, String userType) {
        // Features whose screen differs by user type (Attendance, Fees) are chosen here by
        // userType; the map holds the parent's screen, and the others' screens for everyone.
        Class<? extends Fragment> featureClass = FEATURE_CLASS_MAP.get(id);
        if (id == 6 && UserType.Teacher.getValue().equalsIgnoreCase(userType)) {
            featureClass = AttendanceTeacherFrag.class;
        } else if (id == 6 && UserType.Admin.getValue().equalsIgnoreCase(userType)) {
            featureClass = AttendanceAdminFrag.class;
        } else if (id == 9 && identifyUserType(userType)) {
            featureClass = FeesAdminFragment.class;
        }
        return featureClass != null ? featureClass : DashboardFragment.class;
    }

    /**
     * @return the screen that creates an item of the feature, or null if the feature has none
     */
    public static Class<? extends Activity> getCreateFeatureMap(int id) {
        return CREATE_FEATURE_MAP.get(id);
    }

    /**
     * @return the privilege ("V", "C" or "D") the stored feature list gives the feature, "" when
     * the feature is null or not in the list
     */
    public static String getPrivilegeBasedOnFeature(String feature, Context context) {
        if (feature == null) {
            return "";
        }
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(Config.SHARED_PREF_NAME, Context.MODE_PRIVATE);
        String featureString = sharedPreferences.getString(AppConstants.FEATURE_LIST, AppConstants.DEFAULT_LIST);
        Type listType = new TypeToken<List<FeatureList>>() {
        }.getType();
        List<FeatureList> features;
        try {
            features = new Gson().fromJson(featureString, listType);
        } catch (JsonParseException e) {
            return "";
        }
        if (features != null) {
            for (FeatureList entry : features) {
                if (entry != null && feature.equalsIgnoreCase(entry.getFeature())) {
                    return entry.getPrivilege() != null ? entry.getPrivilege() : "";
                }
            }
        }
        return "";
    }

    /**
     * @return the first key whose value equals the given value, or null
     */
    public static <K, V> K getKeyFromMapByValue(Map<K, V> map, V value) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue() == null ? value == null : entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Opens the url in WebViewActivity under the title. Starts a new task, since callers may pass
     * the application context.
     */
    public static void loadAttachmentInWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("urlToLoad", url);
        intent.putExtra("blogTitle", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Turns a creation time as the portal sends it ("yyyy-MM-dd HH:mm:ss") into epoch milliseconds,
     * the form the local database stores and sorts by. Milliseconds are kept as they are.
     *
     * @return the milliseconds as a String; the input itself if it is null or cannot be read
     */
    public static String notesCreationTimeDateFormatter(String creationTime) {
        Date date = parseCreationTime(creationTime);
        return date != null ? String.valueOf(date.getTime()) : creationTime;
    }

    /**
     * Formats a creation time for display, e.g. "05 Aug 2024, 09:30 AM". Accepts the stored epoch
     * milliseconds and the portal's "yyyy-MM-dd HH:mm:ss".
     *
     * @return the display text; "" for null; the input itself if it cannot be read
     */
    public static String notesFormatStringDate(String creationTime) {
        if (creationTime == null) {
            return "";
        }
        Date date = parseCreationTime(creationTime);
        if (date == null) {
            return creationTime;
        }
        return new SimpleDateFormat(DISPLAY_TIME_FORMAT, Locale.getDefault()).format(date);
    }

    /** @return the date of epoch milliseconds or of the portal's time format, null otherwise */
    private static Date parseCreationTime(String creationTime) {
        if (creationTime == null) {
            return null;
        }
        String value = creationTime.trim();
        if (value.matches("\\d+")) {
            try {
                return new Date(Long.parseLong(value));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        try {
            SimpleDateFormat serverFormat = new SimpleDateFormat(SERVER_TIME_FORMAT, Locale.US);
            serverFormat.setLenient(false);
            return serverFormat.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Sends the message to the screen that shows messages (ResetPasswordActivity shows it in a
     * snackbar) as a local broadcast.
     */
    public static void broadCastMessage(Context context, String message) {
        Intent intent = new Intent(AppConstants.MESSAGE_EVENT);
        intent.putExtra(AppConstants.MESSAGE_KEY, message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Hides the soft keyboard of the activity; does nothing for other contexts. */
    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            View view = ((Activity) context).getCurrentFocus();
            if (view == null) {
                view = ((Activity) context).getWindow().getDecorView();
            }
            InputMethodManager inputMethodManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Deletes every row of the local cache (alerts, notices, messages, gallery, notes, class notes). */
    public static void clearDataBase(Context context) {
        ContentResolver resolver = context.getContentResolver();
        resolver.delete(AppDatabaseContract.AlertTable.buildAlertURI(), null, null);
        resolver.delete(AppDatabaseContract.NoticesTable.buildNoticesURI(), null, null);
        resolver.delete(AppDatabaseContract.MessageTable.buildMessageURI(), null, null);
        resolver.delete(AppDatabaseContract.GalleryTable.buildGalleryURI(), null, null);
        resolver.delete(AppDatabaseContract.NotesTable.buildNotesURI(), null, null);
        resolver.delete(AppDatabaseContract.ClassNotesTable.buildClassNotesURI(), null, null);
    }

    /**
     * @return true when no process of the app is in the foreground, i.e. none of its screens is
     * shown
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.pkgList != null
                        && Arrays.asList(process.pkgList).contains(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Date format of the start and end dates the create screens send and the portal returns. */
    private static final String DATE_FORMAT = "dd-MM-yyyy";
    /** Background colours of the initial-letter badges of list rows. */
    private static final int[] BADGE_COLORS = {R.color.badge_blue, R.color.badge_green, R.color.badge_orange,
            R.color.badge_purple, R.color.badge_teal};
    private static final Random RANDOM = new Random();

    /** @return today at 00:00, so that a date that is today compares equal */
    public static Date getTodaysDate() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTime();
    }

    /**
     * @return the date (at 00:00) of a "dd-MM-yyyy" text, e.g. an alert's end date; null if it is
     * null or cannot be read
     */
    public static Date convertStringTODate(String date) {
        if (date == null) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            format.setLenient(false);
            return format.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** @return a colour resource id picked at random from the badge colours */
    public static int getRandomColor() {
        return BADGE_COLORS[RANDOM.nextInt(BADGE_COLORS.length)];
    }
}
