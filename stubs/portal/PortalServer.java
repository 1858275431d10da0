/*
 * Stand-in for the school's web portal (https://www.school-portal.example), used by the tests and the start example.
 * It is not part of the app. A small HTTPS server (plain JDK com.sun.net.httpserver + Gson) whose store is seeded
 * from /portal/seed.json (stubs/portal/seed.json) on each start. start() points the JVM's HTTPS proxy at its tunnel
 * and makes the JVM trust its certificate (/portal/portal.p12, self-signed for www.school-portal.example), so the
 * app's HttpURLConnection requests to https://www.school-portal.example/... arrive here and are answered by path.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class PortalServer {

    public static final String HOST = "www.school-portal.example";
    /** Sent as appVersion in the login reply; the app's versionCode is 1. */
    public static final int APP_VERSION = 1;
    static final String COOKIE = "PORTALSESSION";
    private static final String MAIN = "/Controllermainpage/";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject store;                                          // seed tables, changed by writes
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    /** Files served by request path ("/attachments/..."): the seed's files, fee receipts and uploads. */
    private final Map<String, byte[]> attachments = new HashMap<String, byte[]>();
    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<String, Handler>();
    private final HttpsServer http;
    private final ServerSocket tunnel;                                        // the HTTPS proxy: CONNECT to http
    private final SSLContext tls;
    private final ExecutorService pool;

    // ------------------------------------------------------------------------------------------------ routes

    private void routes() {
        on(MAIN + "authentication", this::login);
        on(MAIN + "Logoutandroid", this::logout);
        onSession(MAIN + "androidRegisterMobile", this::registerMobile);
        onSession(MAIN + "getChildName", this::childNames);
        onSession(MAIN + "changeStudent", this::changeStudent);
        on(MAIN + "updateLoginFailure", this::loginFailure);
        onPrefix("/images/", this::image);
        onPrefix("/attachments/", this::attachment);
        // Events, holidays, blog, videos
        onSession("/Controllereventview/getEvents", this::events);
        onSession("/Controllerholidayview/getHolidayList", this::holidays);
        on("/ControllermobileResetPassword/getBlogDetails", this::blog);
        on("/Controllervideosview/getVideosNew", this::videos);
        // password reset
        on(MAIN + "forgotPassword", this::forgotPassword);
        onSession("/ControllermobileResetPassword/resetPassword", this::setNewPassword);
        // profile, switch profile, change password
        onSession("/Controllersettingsview/func_get_settings_android", this::profileDetails);
        onSession("/Controllersettingsview/updateDetails", this::updateDetails);
        onSession("/Controllersettingsview/func_save_student_birthday", this::saveBirthday);
        onSession("/Controllersettingsview/func_classteacher_class", this::classTeacherClasses);
        onSession("/Controllersettingsview/func_all_class", this::assignedClasses);
        onSession(MAIN + "func_get_user_roles", this::userRoles);
        onSession(MAIN + "func_change_user", this::changeUser);
        onSession("/Controllersettingsview/resetPassword", this::changePassword);
        // gallery
        onSession("/Controllergalleryview/get_all_gallery_details", this::galleries);
        onSession("/Controllergalleryview/get_all_slider_images", this::galleryImages);
        onSession("/Controllergalleryview/add_gallery", this::addGallery);
        // Result and exam timetable
        onSession("/Controllerparentresultview/getExamName", this::resultExams);
        onSession("/Controllerparentresultview/GetStudentResultDetails", this::resultDetails);
        onSession("/Controllerparentresultview/GetStudentResultOverall", this::resultOverall);
        onSession("/Controllerparentresultview/getExamNameForTimetable", this::timetableExams);
        onSession("/Controllerparentresultview/getExamTimetable", this::examTimetable);
        // Fees (the class list serves Attendance too)
        onSession("/Controllerparentfeeview/GetStudentFeesDetails", this::feeReminders);
        onSession("/Controllerparentfeeview/func_get_fees_report", this::feesReport);
        onSession("/Controllerteacherattendanceview/getClassListAndroid", this::classList);
        onSession("/Controllerteacherprofileview/func_get_outstanding_report", this::outstandingFees);
        onSession("/Controllerteacherprofileview/func_send_fees_outstanding_android", this::sendFeeReminders);
        // Attendance
        onSession("/Controllerparentattendanceview/GetStudentAttendanceDetails", this::childAbsences);
        onSession("/Controllerteacherattendanceview/GetStudentList", this::rollCall);
        onSession("/Controllerteacherattendanceview/SaveApsenties", this::saveAbsentees);
        // alerts
        onSession("/Controllerparentalertview/GetAlertsForUser", this::alerts);
        onSession("/Controllerteacheralertview/DeleteAlert", this::deleteAlert);
        onSession("/Controllerteacherview/GetClassNamesForAlert", this::alertClasses);
        onSession("/Controllerteacherview/CreateNewAlert", this::createAlert);
        onSession("/Controllerteacherview/androidGCM", this::itemPush);
        onSession("/Controllerteacherview/upload_file", this::uploadFile);
        // notices
        onSession("/Controllerparentnoticesview/GetNoticesForUsers", this::notices);
        onSession("/Controllerteachernoticesview/DeleteNotice", this::deleteNotice);
        onSession("/Controllerteacherview/CreateNewNotice", this::createNotice);
        // Messages
        onSession("/Controllerparentview/GetLatestPostQueyDetailsInfo", this::threads);
        onSession("/Controllerparentview/GetSelectedMessageInfoDetails", this::threadMessages);
        onSession("/Controllerparentmywallview/AppendToExistingThread", this::replyToThread);
        onSession("/Controllerteacherview/closeThread", this::closeThread);
        onSession("/Controllerteachermywallview/func_delete_message", this::deleteThread);
        onSession("/Controllerteacherview/GetClassNames", this::classNames);
        onSession("/Controllerteacherview/GetStudentNames", this::studentNames);
        onSession("/Controllerteacherview/GetTeachersNames", this::teacherNames);
        onSession("/Controllerparentview/GetListOfTeachers", this::listOfTeachers);
        onSession("/Controllerteacherview/CreateNewThread", this::createThread);
        onSession("/Controllerteachermywallview/androidGCM", this::threadPush);
        onSession("/Controllerparentmywallview/multiple_file_upload", this::createThreadWithFile);
        // notes (homework)
        onSession("/Controllerparentdiscussionview/Getdiscussionsdetails", (rq, s) -> discussions(NOTES, s));
        onSession("/Controllerparentdiscussionview/GetSelectedDiscussionsDetails", (rq, s) -> discussion(NOTES, rq));
        onSession("/Controllerparentdiscussionview/AddToExistingDiscussion", (rq, s) -> reply(NOTES, rq, s));
        onSession("/Controllerparentdiscussionview/func_delete_homework", (rq, s) -> deleteDiscussion(NOTES, rq, s));
        onSession("/Controllerparentdiscussionview/CreateNewDiscussion",
                (rq, s) -> newDiscussion(NOTES, rq, s, Collections.<Upload>emptyList()));
        onSession("/Controllerparentdiscussionview/multiple_file_upload", (rq, s) -> uploadToDiscussion(NOTES, rq, s));
        // class notes (classwork)
        onSession("/Controllerclassnotesview/GetDiscussionsDetails", (rq, s) -> discussions(CLASS_NOTES, s));
        onSession("/Controllerclassnotesview/GetSelectedDiscussionsDetails", (rq, s) -> discussion(CLASS_NOTES, rq));
        onSession("/Controllerclassnotesview/AddToExistingDiscussion", (rq, s) -> reply(CLASS_NOTES, rq, s));
        onSession("/Controllerclassnotesview/func_delete_classwork", (rq, s) -> deleteDiscussion(CLASS_NOTES, rq, s));
        onSession("/Controllerclassnotesview/CreateNewDiscussion",
                (rq, s) -> newDiscussion(CLASS_NOTES, rq, s, Collections.<Upload>emptyList()));
        onSession("/Controllerclassnotesview/multiple_file_upload", (rq, s) -> uploadToDiscussion(CLASS_NOTES, rq, s));
    }

    interface Handler { Reply handle(Request rq) throws IOException; }

    interface SessionHandler { Reply handle(Request rq, Session s) throws IOException; }

    private void on(String path, Handler h) { routes.put(path, h); }

    private void onPrefix(String prefix, Handler h) { prefixRoutes.put(prefix, h); }

    /** A route that needs a logged-in session; without one it answers "session expired". */
    private void onSession(String path, final SessionHandler h) {
        routes.put(path, new Handler() {
            public Reply handle(Request rq) throws IOException {
                Session s = session(rq);
                if (s == null) return Reply.json(obj("status", "fail", "message", "session expired"));
                return h.handle(rq, s);
            }
        });
    }

    // ------------------------------------------------------------------------------------------------ API

    private PortalServer() throws IOException {
        store = loadSeed();
        loadAttachments();
        routes();
        tls = tls();
        http = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.setHttpsConfigurator(new HttpsConfigurator(tls));
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException { serve(ex); }
        });
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "portal-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
    }

    /** The server's key and a context that trusts only its certificate. */
    private static SSLContext tls() throws IOException {
        try (InputStream in = PortalServer.class.getResourceAsStream("/portal/portal.p12")) {
            char[] pass = "portal-stand-in".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, pass);
            KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
            trust.load(null, null);
            trust.setCertificateEntry("portal", keys.getCertificate("portal"));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return c;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Accepts proxy connections: reads the CONNECT request, answers 200 and pipes the bytes to the HTTPS server. */
    private void tunnel() {
        while (!tunnel.isClosed()) {
            try {
                final Socket client = tunnel.accept();
                pool.execute(new Runnable() {
                    public void run() {
                        try (Socket c = client; Socket server = new Socket("127.0.0.1", http.getAddress().getPort())) {
                            InputStream in = c.getInputStream();
                            for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) >= 0; ) last = last << 8 | b;
                            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                            pool.execute(() -> pipe(server, c));
                            pipe(c, server);
                        } catch (IOException ignored) {
                            // the app or the server closed the connection
                        }
                    }
                });
            } catch (IOException closed) {
                return;
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the other side closed
        }
    }

    /** Starts a server with a fresh store from the seed, points the JVM's HTTPS proxy at it and trusts its certificate. */
    public static PortalServer start() throws IOException {
        PortalServer s = new PortalServer();
        s.http.start();
        s.pool.execute(s::tunnel);
        SSLContext.setDefault(s.tls);
        HttpsURLConnection.setDefaultSSLSocketFactory(s.tls.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(s.port()));
        System.clearProperty("http.nonProxyHosts"); // default list: only localhost / 127.* bypass the proxy
        return s;
    }

    public int port() { return tunnel.getLocalPort(); }

    /**
     * Stops the server. The JVM's HTTPS proxy stays pointed at its closed port: until the next start every call fails
     * at once, as with no network, and none goes out to the real host (a lookup of its name can take many seconds).
     */
    public void stop() {
        http.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
            // already closed
        }
        pool.shutdownNow();
    }

    /** A copy of one table of the store (e.g. "users", "devices", "loginFailures"); empty if there is none. */
    public synchronized JsonArray table(String name) {
        JsonElement t = store.get(name);
        return t != null && t.isJsonArray() ? t.getAsJsonArray().deepCopy() : new JsonArray();
    }

    /** The bytes served at an attachment path ("/attachments/..."), or null. */
    public synchronized byte[] attachment(String path) { return attachments.get(path); }

    // ------------------------------------------------------------------------------------------------ endpoints

    /** POST username, password, source=app. Also the OTP check of the reset-password screens (no source). */
    private Reply login(Request rq) {
        String username = rq.param("username").trim();
        String password = rq.param("password");
        JsonObject user = userByLogin(username);
        boolean ok = user != null && !password.isEmpty()
                && (password.equals(str(user, "password")) || useOneTimeCode(str(user, "userId"), password));
        JsonObject school = user != null ? find("schools", "schoolId", str(user, "schoolId")) : null;
        if (school == null) school = first("schools");

        String type = user == null ? "" : str(user, "usertype");
        String studentId = "", studentName = "", isClassTeacher = "N";
        JsonArray features = new JsonArray();
        Session session = null;
        if (ok) {
            String userId = str(user, "userId");
            if ("P".equals(type)) {
                List<JsonObject> children = where("students", "parentId", userId);
                if (!children.isEmpty()) {
                    JsonObject child = children.get(0);
                    for (JsonObject c : children) if (str(c, "studentId").equals(str(user, "chosenStudentId"))) child = c;
                    studentId = str(child, "studentId");
                    studentName = fullName(child);
                }
            } else {
                studentId = userId;
                if ("T".equals(type) && !where("classes", "classTeacherId", userId).isEmpty()) isClassTeacher = "Y";
            }
            JsonObject lists = store.getAsJsonObject("featureLists");
            JsonObject list = lists == null ? null : lists.getAsJsonObject(type);
            if (list != null) {
                for (Map.Entry<String, JsonElement> e : list.entrySet()) {
                    features.add(obj("feature", e.getKey(), "privilege", e.getValue().getAsString()));
                }
            }
            Session old = session(rq);
            if (old != null) sessions.remove(old.id);
            session = new Session(newId(), userId, studentId.isEmpty() || !"P".equals(type) ? null : studentId);
            sessions.put(session.id, session);
        }

        JsonObject out = new JsonObject();
        out.addProperty("status", ok ? "success" : "fail");
        out.addProperty("usertype", type);
        out.addProperty("appVersion", APP_VERSION);
        out.addProperty("schoolName", str(school, "schoolName"));
        out.addProperty("studentId", studentId);
        out.add("featureList", features);
        out.addProperty("isClassTeacher", isClassTeacher);
        out.addProperty("userId", ok ? str(user, "userId") : "");
        out.addProperty("userName", ok ? str(user, "name") : "");
        out.addProperty("schoolId", ok ? str(school, "schoolId") : "");
        out.addProperty("studentName", studentName);
        Reply reply = Reply.json(out);
        if (session != null) reply.header("Set-Cookie", COOKIE + "=" + session.id + "; Path=/");
        return reply;
    }

    /** GET or POST; ends the session and drops the user's device registrations. */
    private Reply logout(Request rq) {
        Session s = session(rq);
        if (s != null) {
            sessions.remove(s.id);
            removeWhere("devices", "userId", s.userId);
        }
        return Reply.json(obj("status", "success")).header("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
    }

    /** POST deviceName, deviceVersion, userName (user id), registerId (push token). */
    private Reply registerMobile(Request rq, Session s) {
        String token = rq.param("registerId");
        removeWhere("devices", "registerId", token);
        JsonObject row = obj("userId", s.userId, "userName", rq.param("userName"), "deviceName", rq.param("deviceName"),
                "deviceVersion", rq.param("deviceVersion"), "registerId", token);
        liveTable("devices").add(row);
        return Reply.json(obj("status", "success"));
    }

    /** GET; the parent's children as parallel arrays, and the session's active child. */
    private Reply childNames(Request rq, Session s) {
        JsonArray ids = new JsonArray(), names = new JsonArray(), selected = new JsonArray();
        if (isParent(s)) {
            for (JsonObject child : where("students", "parentId", s.userId)) {
                ids.add(str(child, "studentId"));
                names.add(fullName(child));
            }
            if (s.studentId != null) selected.add(s.studentId);
        }
        JsonObject out = new JsonObject();
        out.add("studentId", ids);
        out.add("studentName", names);
        out.add("selectedStudentId", selected);
        return Reply.json(out);
    }

    /** POST StudentId; switches the session's active child, and keeps it as the parent's child at the next login. */
    private Reply changeStudent(Request rq, Session s) {
        JsonObject child = find("students", "studentId", rq.param("StudentId"));
        if (child == null || !isParent(s) || !s.userId.equals(str(child, "parentId"))) {
            return Reply.json(obj("status", "fail"));
        }
        s.studentId = str(child, "studentId");
        find("users", "userId", s.userId).addProperty("chosenStudentId", s.studentId);
        return Reply.json(obj("status", "success"));
    }

    /** POST username, device, reason. */
    private Reply loginFailure(Request rq) {
        liveTable("loginFailures").add(obj("username", rq.param("username"), "device", rq.param("device"),
                "reason", rq.param("reason"), "time", String.valueOf(System.currentTimeMillis())));
        return Reply.json(obj("status", "success"));
    }

    /** GET /images/<schoolId>/<file>: files shipped beside this class under /portal/images/. */
    private Reply image(Request rq) throws IOException {
        String[] parts = rq.path.substring("/images/".length()).split("/");
        if (parts.length != 2 || find("schools", "schoolId", parts[0]) == null
                || !parts[1].matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*")) {
            return Reply.notFound();
        }
        InputStream in = PortalServer.class.getResourceAsStream("/portal/images/" + parts[1]);
        if (in == null) return Reply.notFound();
        try {
            return Reply.bytes(contentType(parts[1]), readAll(in));
        } finally {
            in.close();
        }
    }

    /**
     * Keeps an uploaded file, served afterwards at /attachments/<folder>/<schoolId>/<stored name>.
     *
     * @return the stored name: the upload's own name, prefixed with a number when that name is taken
     */
    private String saveAttachment(String folder, String schoolId, Upload file) {
        String base = "/attachments/" + folder + "/" + schoolId + "/";
        String own = new File(file.fileName).getName().replaceAll("[^A-Za-z0-9_.-]", "_");
        String name = own;
        for (int n = 1; attachments.containsKey(base + name); n++) name = n + "_" + own;
        attachments.put(base + name, file.data);
        return name;
    }

    /** GET /attachments/...: files stored by uploads. */
    private Reply attachment(Request rq) {
        byte[] data = attachments.get(rq.path);
        return data == null ? Reply.notFound() : Reply.bytes(contentType(rq.path), data);
    }

    // Events, holidays, blog, videos

    /** GET; the events of the session user's school. */
    private Reply events(Request rq, Session s) {
        JsonObject out = obj("status", "success");
        out.add("events", schoolRows("events", s));
        return Reply.json(out);
    }

    /** GET; the holidays of the session user's school. */
    private Reply holidays(Request rq, Session s) {
        JsonObject out = new JsonObject();
        out.add("holidayList", schoolRows("holidays", s));
        return Reply.json(out);
    }

    /** GET; every blog post, marked not to be cached, so that the app asks again on each visit. */
    private Reply blog(Request rq) {
        JsonObject out = new JsonObject();
        out.add("blogDetails", table("blogPosts"));
        return Reply.json(out).header("Cache-Control", "no-cache");
    }

    /** GET; every video. */
    private Reply videos(Request rq) {
        JsonObject out = new JsonObject();
        out.add("results", table("videos"));
        return Reply.json(out);
    }

    /** The rows of a table whose schoolId is the school of the session's user. */
    private JsonArray schoolRows(String table, Session s) {
        JsonArray rows = new JsonArray();
        for (JsonObject row : where(table, "schoolId", str(find("users", "userId", s.userId), "schoolId"))) rows.add(row);
        return rows;
    }

    // password reset

    /** POST userId (a login id); for a known user keeps a new one-time code and "sends" it: the log is the SMS. */
    private Reply forgotPassword(Request rq) {
        JsonObject user = userByLogin(rq.param("userId").trim());
        if (user == null) return Reply.json(obj("status", "fail"));
        String code = String.format("%06d", random.nextInt(1000000));
        removeWhere("oneTimeCodes", "userId", str(user, "userId"));
        liveTable("oneTimeCodes").add(obj("userId", str(user, "userId"), "code", code));
        System.out.println("portal stand-in: SMS to " + str(user, "mobile") + ": your one-time code is " + code);
        return Reply.json(obj("status", "success"));
    }

    /** True if the code is the user's kept one-time code, which is then used up. */
    private boolean useOneTimeCode(String userId, String code) {
        for (JsonObject row : where("oneTimeCodes", "userId", userId)) {
            if (code.equals(str(row, "code"))) {
                removeWhere("oneTimeCodes", "userId", userId);
                return true;
            }
        }
        return false;
    }

    /** POST newPassword, username; the session (opened with the one-time code) must be that user's. */
    private Reply setNewPassword(Request rq, Session s) {
        return setPassword(s, rq.param("username"), rq.param("newPassword"));
    }

    private Reply setPassword(Session s, String login, String password) {
        JsonObject user = userByLogin(login.trim());
        if (user == null || !s.userId.equals(str(user, "userId")) || password.isEmpty()) {
            return Reply.json(obj("status", "fail"));
        }
        user.addProperty("password", password);
        return Reply.json(obj("status", "success"));
    }

    // profile, switch profile, change password

    /** GET; a parent's active child (names, date of birth), else the user's own names, with two mobiles. */
    private Reply profileDetails(Request rq, Session s) {
        JsonObject child = activeChild(s);
        JsonObject details;
        if (child != null) {
            details = obj("stud_first_name", str(child, "firstName"), "stud_middle_name", str(child, "middleName"),
                    "stud_last_name", str(child, "lastName"), "stud_dob", str(child, "dob"),
                    "telephone1", str(child, "parentMobile"), "telephone2", str(child, "parentMobile2"));
        } else {
            JsonObject user = find("users", "userId", s.userId);
            String name = str(user, "name").trim();
            int first = name.indexOf(' '), last = name.lastIndexOf(' ');
            details = obj("first_name", first < 0 ? name : name.substring(0, first),
                    "middle_name", first < last ? name.substring(first + 1, last) : "",
                    "last_name", first < 0 ? "" : name.substring(last + 1),
                    "telephone1", str(user, "mobile"), "telephone2", str(user, "mobile2"));
        }
        JsonArray list = new JsonArray();
        list.add(details);
        JsonObject out = new JsonObject();
        out.add("settingsDetails", list);
        return Reply.json(out);
    }

    /** POST Firstnamestudent, Middlenamestudent, Lastnamestudent (parent) or Firstname, Middlename, Lastname; Contact1, Contact2. */
    private Reply updateDetails(Request rq, Session s) {
        JsonObject child = activeChild(s);
        if (child != null) {
            child.addProperty("firstName", rq.param("Firstnamestudent"));
            child.addProperty("middleName", rq.param("Middlenamestudent"));
            child.addProperty("lastName", rq.param("Lastnamestudent"));
            child.addProperty("parentMobile", rq.param("Contact1"));
            child.addProperty("parentMobile2", rq.param("Contact2"));
        } else {
            JsonObject user = find("users", "userId", s.userId);
            String name = rq.param("Firstname") + " " + rq.param("Middlename") + " " + rq.param("Lastname");
            user.addProperty("name", name.trim().replaceAll(" +", " "));
            user.addProperty("mobile", rq.param("Contact1"));
            user.addProperty("mobile2", rq.param("Contact2"));
        }
        return Reply.json(obj("status", "success"));
    }

    /** POST post_birthday: the active child's date of birth; teachers and admins send "". */
    private Reply saveBirthday(Request rq, Session s) {
        JsonObject child = activeChild(s);
        if (child == null || rq.param("post_birthday").isEmpty()) return Reply.json(obj("status", "fail"));
        child.addProperty("dob", rq.param("post_birthday"));
        return Reply.json(obj("status", "success"));
    }

    private JsonObject activeChild(Session s) {
        return isParent(s) && s.studentId != null ? find("students", "studentId", s.studentId) : null;
    }

    /** POST; the classes the user is class teacher of. */
    private Reply classTeacherClasses(Request rq, Session s) {
        JsonArray classes = new JsonArray();
        for (JsonObject c : where("classes", "classTeacherId", s.userId)) classes.add(obj("class_id", str(c, "name")));
        JsonObject out = new JsonObject();
        out.add("class_teacher", classes);
        return Reply.json(out);
    }

    /** POST; the classes the user teaches. */
    private Reply assignedClasses(Request rq, Session s) {
        JsonArray classes = new JsonArray();
        JsonElement ids = find("users", "userId", s.userId).get("classIds");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                classes.add(obj("class_id", str(find("classes", "classId", id.getAsString()), "name")));
            }
        }
        JsonObject out = new JsonObject();
        out.add("allClass", classes);
        return Reply.json(out);
    }

    /** The user's roles (user types): the row's "roles", else its own type. */
    private static List<String> roles(JsonObject user) {
        List<String> roles = new ArrayList<String>();
        JsonElement listed = user.get("roles");
        if (listed == null) roles.add(str(user, "usertype"));
        else for (JsonElement r : listed.getAsJsonArray()) roles.add(r.getAsString());
        return roles;
    }

    private static String roleName(String type) {
        return "P".equals(type) ? "Parent" : "T".equals(type) ? "Teacher" : "Admin";
    }

    /** GET; the user's roles as parallel arrays, and the current one. */
    private Reply userRoles(Request rq, Session s) {
        JsonObject user = find("users", "userId", s.userId);
        JsonArray schoolIds = new JsonArray(), names = new JsonArray(), types = new JsonArray();
        JsonArray studentIds = new JsonArray(), display = new JsonArray(), selected = new JsonArray();
        List<JsonObject> children = where("students", "parentId", s.userId);
        for (String type : roles(user)) {
            schoolIds.add(str(user, "schoolId"));
            names.add(str(user, "name"));
            types.add(type);
            studentIds.add(!"P".equals(type) ? s.userId : children.isEmpty() ? "" : str(children.get(0), "studentId"));
            display.add(roleName(type));
            if (type.equals(str(user, "usertype"))) selected.add(roleName(type));
        }
        JsonObject out = new JsonObject();
        out.add("school_id", schoolIds);
        out.add("user_name", names);
        out.add("user_type", types);
        out.add("student_id", studentIds);
        out.add("display_role", display);
        out.add("selectedDisplayRole", selected);
        return Reply.json(out);
    }

    /** POST post_school_id, post_user_type, post_student_id (a parent's); the user is in that role from now on. */
    private Reply changeUser(Request rq, Session s) {
        JsonObject user = find("users", "userId", s.userId);
        String type = rq.param("post_user_type");
        if (!roles(user).contains(type) || !str(user, "schoolId").equals(rq.param("post_school_id"))) {
            return Reply.json(obj("status", "fail"));
        }
        String studentId = s.userId;
        s.studentId = null;
        if ("P".equals(type)) {
            JsonObject child = find("students", "studentId", rq.param("post_student_id"));
            if (child == null || !s.userId.equals(str(child, "parentId"))) return Reply.json(obj("status", "fail"));
            studentId = s.studentId = str(child, "studentId");
        }
        user.addProperty("usertype", type);
        return Reply.json(obj("SchoolId", str(user, "schoolId"), "UserType", type, "StudentId", studentId));
    }

    /** POST Email1 (the login id), Newpassword, Contact1, Type=settingsPage: the settings page's password change. */
    private Reply changePassword(Request rq, Session s) {
        return setPassword(s, rq.param("Email1"), rq.param("Newpassword"));
    }

    // gallery

    /** GET; the albums of the session user's school, with their creator's name and first published image. */
    private Reply galleries(Request rq, Session s) {
        JsonArray rows = new JsonArray();
        for (JsonObject album : where("gallery", "school_id", str(find("users", "userId", s.userId), "schoolId"))) {
            JsonObject row = album.deepCopy();
            row.remove("images");
            row.addProperty("Creator", str(find("users", "userId", str(album, "created_by")), "name"));
            String thumb = "";
            for (JsonElement image : album.getAsJsonArray("images")) {
                if (thumb.isEmpty() && "P".equals(str(image.getAsJsonObject(), "gallery_state"))) {
                    thumb = str(image.getAsJsonObject(), "image_path");
                }
            }
            row.addProperty("thumb_image", thumb);
            rows.add(row);
        }
        JsonObject out = new JsonObject();
        out.add("galleryDetails", rows);
        return Reply.json(out);
    }

    /** The album of the id in the session user's school, or null. */
    private JsonObject album(String galleryId, Session s) {
        JsonObject album = find("gallery", "gallery_id", galleryId);
        String school = str(find("users", "userId", s.userId), "schoolId");
        return album != null && school.equals(str(album, "school_id")) ? album : null;
    }

    /** POST gallery_id; the album's images, each with the album's title, description, creator and time. */
    private Reply galleryImages(Request rq, Session s) {
        JsonObject album = album(rq.param("gallery_id"), s);
        JsonArray images = new JsonArray();
        if (album != null) {
            for (JsonElement e : album.getAsJsonArray("images")) {
                images.add(obj("Creator", str(find("users", "userId", str(album, "created_by")), "name"),
                        "created_by", str(album, "created_by"), "gallery_title", str(album, "gallery_title"),
                        "gallery_desc", str(album, "gallery_desc"), "creation_time", str(album, "creation_time"),
                        "image_path", str(e.getAsJsonObject(), "image_path"),
                        "gallery_state", str(e.getAsJsonObject(), "gallery_state")));
            }
        }
        JsonObject out = new JsonObject();
        out.add("sliderImages", images);
        return Reply.json(out);
    }

    /**
     * POST (multipart) gallery_title, gallery_desc and images under galleryFile[]: a new published album; with
     * gallery_id, the images are added to that album. Needs the user type's Gallery privilege "C".
     */
    private Reply addGallery(Request rq, Session s) {
        JsonObject user = find("users", "userId", s.userId);
        JsonObject features = store.getAsJsonObject("featureLists").getAsJsonObject(str(user, "usertype"));
        List<Upload> files = rq.files("galleryFile[]");
        JsonObject album = album(rq.param("gallery_id"), s);
        String title = rq.param("gallery_title").trim();
        if (!"C".equals(str(features, "Gallery")) || files.isEmpty()
                || (rq.has("gallery_id") ? album == null : title.isEmpty())) {
            return Reply.json(obj("status", "fail"));
        }
        if (album == null) {
            int next = 1;
            for (JsonElement e : liveTable("gallery")) {
                next = Math.max(next, Integer.parseInt(str(e.getAsJsonObject(), "gallery_id")) + 1);
            }
            album = obj("gallery_id", String.valueOf(next), "school_id", str(user, "schoolId"), "gallery_title", title,
                    "gallery_desc", rq.param("gallery_desc"), "created_by", s.userId, "creation_time",
                    java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(java.time.LocalDateTime.now()),
                    "gallery_state", "P");
            album.add("images", new JsonArray());
            liveTable("gallery").add(album);
        }
        for (Upload file : files) {
            album.getAsJsonArray("images").add(obj("image_path", saveAttachment("gallery", str(album, "school_id"), file),
                    "gallery_state", "P"));
        }
        return Reply.json(obj("status", "success", "gallery_id", str(album, "gallery_id")));
    }

    // Result and exam timetable

    /** POST; the exams that hold marks of the session's active child. */
    private Reply resultExams(Request rq, Session s) {
        JsonArray exams = new JsonArray();
        for (JsonObject marks : where("marks", "studentId", s.studentId)) {
            JsonObject exam = find("exams", "examId", str(marks, "examId"));
            if (exam != null) exams.add(obj("exam_id", str(exam, "examId"), "exam_name", str(exam, "name")));
        }
        return Reply.json(one("Exam_Name", exams));
    }

    /** POST exam_id; the active child's marks in each subject of the exam. */
    private Reply resultDetails(Request rq, Session s) {
        JsonArray rows = new JsonArray();
        JsonObject marks = childMarks(rq.param("exam_id"), s);
        for (JsonElement e : marks == null ? new JsonArray() : examSubjects(rq.param("exam_id"))) {
            JsonObject subject = e.getAsJsonObject();
            JsonElement obtained = marks.getAsJsonObject("marks").get(str(subject, "subject"));
            if (obtained == null) continue;
            rows.add(obj("group_name", str(subject, "subject"), "obtained_marks", obtained.getAsString(),
                    "total_marks", str(subject, "maxMarks"),
                    "Grade", grade(obtained.getAsDouble(), subject.get("maxMarks").getAsDouble())));
        }
        return Reply.json(one("resultDetails", rows));
    }

    /** POST exam_id; the active child's total over the exam's subjects, with percentage and grade. */
    private Reply resultOverall(Request rq, Session s) {
        JsonArray rows = new JsonArray();
        JsonObject marks = childMarks(rq.param("exam_id"), s);
        if (marks != null) {
            double obtained = 0, total = 0;
            for (JsonElement e : examSubjects(rq.param("exam_id"))) {
                JsonElement mark = marks.getAsJsonObject("marks").get(str(e.getAsJsonObject(), "subject"));
                if (mark == null) continue;
                obtained += mark.getAsDouble();
                total += e.getAsJsonObject().get("maxMarks").getAsDouble();
            }
            rows.add(obj("full_name", fullName(find("students", "studentId", s.studentId)),
                    "obtained_marks", String.valueOf((int) obtained), "total_marks", String.valueOf((int) total),
                    "Percentage", String.format(java.util.Locale.US, "%.2f", total == 0 ? 0 : obtained * 100 / total),
                    "Grade", grade(obtained, total)));
        }
        return Reply.json(one("resultDetailsOverall", rows));
    }

    /** POST; every exam of the school. */
    private Reply timetableExams(Request rq, Session s) {
        JsonArray exams = new JsonArray();
        for (JsonElement e : liveTable("exams")) {
            exams.add(obj("exam_id", str(e.getAsJsonObject(), "examId"), "exam_name", str(e.getAsJsonObject(), "name")));
        }
        return Reply.json(one("Exam_Name_Timetable", exams));
    }

    /** POST post_exam_id; the exam's papers in the order they are written. */
    private Reply examTimetable(Request rq, Session s) {
        JsonArray rows = new JsonArray();
        JsonObject exam = find("exams", "examId", rq.param("post_exam_id"));
        for (JsonElement e : examSubjects(rq.param("post_exam_id"))) {
            JsonObject paper = e.getAsJsonObject();
            rows.add(obj("exam_date", str(paper, "date"), "subject_name", str(paper, "subject"),
                    "total_marks", str(paper, "maxMarks"), "topics", str(paper, "topics"), "exam_group_name", str(exam, "name")));
        }
        return Reply.json(one("examDetails", rows));
    }

    private JsonObject childMarks(String examId, Session s) {
        for (JsonObject marks : where("marks", "studentId", s.studentId)) {
            if (examId.equals(str(marks, "examId"))) return marks;
        }
        return null;
    }

    private JsonArray examSubjects(String examId) {
        JsonObject exam = find("exams", "examId", examId);
        return exam == null ? new JsonArray() : exam.getAsJsonArray("subjects");
    }

    private static String grade(double obtained, double total) {
        double percent = total == 0 ? 0 : obtained * 100 / total;
        return percent >= 90 ? "A+" : percent >= 75 ? "A" : percent >= 60 ? "B" : percent >= 45 ? "C" : percent >= 33 ? "D" : "E";
    }

    /** A JSON object with one member: one("Exam_Name", rows). */
    private static JsonObject one(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    // Fees

    /** GET; the fee reminders sent about the session's active child. */
    private Reply feeReminders(Request rq, Session s) {
        JsonArray rows = new JsonArray();
        JsonObject child = find("students", "studentId", s.studentId);
        for (JsonObject reminder : where("feeReminders", "studentId", s.studentId)) {
            rows.add(obj("parent_id", str(child, "parentId"), "first_name", str(child, "firstName"),
                    "last_name", str(child, "lastName"), "reminder_text", str(reminder, "text"), "Date", str(reminder, "date")));
        }
        return Reply.json(one("Student_List1", rows));
    }

    /** GET; the active child's payments with their fees; a receipt is served at /attachments/feereceipts/<schoolId>/. */
    private Reply feesReport(Request rq, Session s) {
        JsonArray rows = new JsonArray();
        String schoolId = str(find("users", "userId", s.userId), "schoolId");
        for (JsonObject payment : where("feePayments", "studentId", s.studentId)) {
            JsonObject fee = find("fees", "feeId", str(payment, "feeId"));
            String receipt = str(payment, "receipt");
            String path = "/attachments/feereceipts/" + schoolId + "/" + receipt;
            if (!receipt.isEmpty() && !attachments.containsKey(path)) {
                String text = str(find("schools", "schoolId", schoolId), "schoolName") + "\nFee receipt " + str(payment, "receiptNo")
                        + "\nStudent: " + fullName(find("students", "studentId", s.studentId)) + "\nFee: " + str(fee, "title")
                        + " (" + str(fee, "amount") + ")\nPaid: " + str(payment, "amount") + " on " + str(payment, "paidOn")
                        + " (" + str(payment, "mode") + ")\n";
                attachments.put(path, text.getBytes(StandardCharsets.UTF_8));
            }
            rows.add(obj("type_id", str(fee, "feeId"), "fee_name", str(fee, "title"), "fee_desc", "Due " + str(fee, "dueDate"),
                    "total_fee_amount", str(fee, "amount"), "amount_paid", str(payment, "amount"),
                    "payment_ramarks", str(payment, "mode"), "payment_date", str(payment, "paidOn"),
                    "fee_payemnt_id", str(payment, "receiptNo"), "fee_receipt_path", receipt));
        }
        return Reply.json(one("Fees_Report", rows));
    }

    /** GET; the user's classes by name: those a teacher teaches, every class for an admin. */
    private Reply classList(Request rq, Session s) {
        JsonArray rows = new JsonArray();
        for (JsonObject c : staffClasses(s)) rows.add(obj("class_id", str(c, "name")));
        return Reply.json(one("ClassList", rows));
    }

    /** POST pos_class_id (a class name); the class's students who owe fees, with the amount. */
    private Reply outstandingFees(Request rq, Session s) {
        JsonArray rows = new JsonArray();
        for (JsonObject student : where("students", "classId", str(staffClass(s, rq.param("pos_class_id")), "classId"))) {
            long pending = pendingFee(str(student, "studentId"));
            if (pending > 0) {
                rows.add(obj("student_id", str(student, "studentId"), "student_name", fullName(student),
                        "roll_no", str(student, "rollNo"), "total_pending_fee", String.valueOf(pending)));
            }
        }
        return Reply.json(one("Outstanding_Fees_Report", rows));
    }

    /** POST DropStudent (student ids joined by ","); records a reminder of the pending amount for each. */
    private Reply sendFeeReminders(Request rq, Session s) {
        for (String id : rq.param("DropStudent").split(",")) {
            JsonObject student = find("students", "studentId", id);
            if (student == null || staffClass(s, str(find("classes", "classId", str(student, "classId")), "name")) == null) continue;
            liveTable("feeReminders").add(obj("studentId", id, "text", "Pending fees: " + pendingFee(id),
                    "date", java.time.LocalDate.now().toString(), "sentBy", s.userId));
        }
        return Reply.json(obj("status", "success"));
    }

    /** The classes a teacher teaches, or every class for an admin; none for a parent. */
    private List<JsonObject> staffClasses(Session s) {
        JsonObject user = find("users", "userId", s.userId);
        List<JsonObject> classes = new ArrayList<JsonObject>();
        for (JsonElement e : liveTable("classes")) {
            JsonObject c = e.getAsJsonObject();
            JsonArray taught = "T".equals(str(user, "usertype")) ? user.getAsJsonArray("classIds") : null;
            if ("A".equals(str(user, "usertype")) || taught != null && taught.contains(c.get("classId"))) classes.add(c);
        }
        return classes;
    }

    /** The staff member's class of that name, or null. */
    private JsonObject staffClass(Session s, String name) {
        for (JsonObject c : staffClasses(s)) {
            if (name.equals(str(c, "name"))) return c;
        }
        return null;
    }

    /** The student's fees less the payments made. */
    private long pendingFee(String studentId) {
        long pending = 0;
        for (JsonObject fee : where("fees", "studentId", studentId)) pending += fee.get("amount").getAsLong();
        for (JsonObject payment : where("feePayments", "studentId", studentId)) pending -= payment.get("amount").getAsLong();
        return pending;
    }

    // Attendance

    /** GET; the days the session's active child was marked absent. */
    private Reply childAbsences(Request rq, Session s) {
        JsonArray rows = new JsonArray();
        JsonObject child = find("students", "studentId", s.studentId);
        for (JsonObject absence : where("absences", "studentId", s.studentId)) {
            rows.add(obj("parent_id", str(child, "parentId"), "att_date", str(absence, "date"), "first_name", str(child, "firstName"),
                    "last_name", str(child, "lastName"), "attendance", "A", "last_update_date", str(absence, "updated")));
        }
        return Reply.json(one("Student_List", rows));
    }

    /** POST SelectedDate ("yyyy-MM-dd 00:00:00.000000"), ClassName (an admin's pick; none for a teacher's own class): the class's students, att_status Y for those absent that day. */
    private Reply rollCall(Request rq, Session s) {
        JsonArray rows = new JsonArray();
        String day = day(rq.param("SelectedDate"));
        for (JsonObject student : where("students", "classId", str(rollCallClass(s, rq.param("ClassName")), "classId"))) {
            boolean absent = false;
            for (JsonObject absence : where("absences", "studentId", str(student, "studentId"))) absent |= day.equals(str(absence, "date"));
            rows.add(obj("student_id", str(student, "studentId"), "first_name", str(student, "firstName"), "last_name", str(student, "lastName"),
                    "roll_no", str(student, "rollNo"), "att_status", absent ? "Y" : "N"));
        }
        return Reply.json(one("Student_List", rows));
    }

    /** POST SelectedDate, SelectedStudentsName (ids joined by "|"), classId (a class name; "" for a teacher's own class): the class's absentees that day become exactly those. */
    private Reply saveAbsentees(Request rq, Session s) {
        String classId = str(rollCallClass(s, rq.param("classId")), "classId");
        String day = day(rq.param("SelectedDate"));
        if (classId.isEmpty() || day.isEmpty()) return Reply.json(obj("status", "fail"));
        for (Iterator<JsonElement> it = liveTable("absences").iterator(); it.hasNext(); ) {
            JsonObject absence = it.next().getAsJsonObject();
            if (classId.equals(str(absence, "classId")) && day.equals(str(absence, "date"))) it.remove();
        }
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
        for (String id : rq.param("SelectedStudentsName").split("\\|")) {
            if (classId.equals(str(find("students", "studentId", id), "classId"))) {
                liveTable("absences").add(obj("studentId", id, "classId", classId, "date", day, "updated", now));
            }
        }
        return Reply.json(obj("status", "success"));
    }

    /** The class of a roll call: the named one among the user's classes, or with no name a teacher's own class. */
    private JsonObject rollCallClass(Session s, String name) {
        return name.isEmpty() ? find("classes", "classTeacherId", s.userId) : staffClass(s, name);
    }

    /** The day of a "yyyy-MM-dd 00:00:00.000000" date. */
    private static String day(String selectedDate) {
        int space = selectedDate.indexOf(' ');
        return space < 0 ? selectedDate : selectedDate.substring(0, space);
    }

    // alerts

    /**
     * POST studentId (a parent's child, else the active child is meant); the alerts of the classes the user belongs
     * to (the child's class, a teacher's classes) and the ones the user wrote, with the writer's names. Deleted ones
     * (publish_status X) are sent too, so that the app drops the copies it keeps.
     */
    private Reply alerts(Request rq, Session s) {
        List<String> classIds = new ArrayList<String>();
        if (isParent(s)) {
            JsonObject child = find("students", "studentId", rq.param("studentId"));
            if (child == null || !s.userId.equals(str(child, "parentId"))) child = activeChild(s);
            if (child != null) classIds.add(str(child, "classId"));
        } else {
            JsonElement ids = find("users", "userId", s.userId).get("classIds");
            if (ids != null) for (JsonElement id : ids.getAsJsonArray()) classIds.add(id.getAsString());
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : liveTable("alerts")) {
            JsonObject alert = e.getAsJsonObject();
            boolean forUser = s.userId.equals(str(alert, "created_by"));
            for (JsonElement id : alert.getAsJsonArray("classIds")) forUser |= classIds.contains(id.getAsString());
            if (!forUser) continue;
            JsonObject row = alert.deepCopy();
            row.remove("classIds");
            String name = str(find("users", "userId", str(alert, "created_by")), "name");
            int space = name.lastIndexOf(' ');
            row.addProperty("first_name", space < 0 ? name : name.substring(0, space));
            row.addProperty("last_name", space < 0 ? "" : name.substring(space + 1));
            rows.add(row);
        }
        JsonObject out = new JsonObject();
        out.add("ClassAlerts", rows);
        return Reply.json(out);
    }

    /** POST AlertId; the writer's alert is marked deleted. */
    private Reply deleteAlert(Request rq, Session s) {
        return deleteOwn(find("alerts", "alert_id", rq.param("AlertId")), s);
    }

    /** Marks the item (an alert or a notice) deleted, if the session's user wrote it. */
    private Reply deleteOwn(JsonObject item, Session s) {
        if (item == null || !s.userId.equals(str(item, "created_by"))) return Reply.json(obj("status", "fail"));
        item.addProperty("publish_status", "X");
        item.addProperty("last_update_date", now());
        return Reply.json(obj("status", "success"));
    }

    /** GET; the classes the user may send an alert to: a teacher's classes, every class for an admin. */
    private Reply alertClasses(Request rq, Session s) {
        JsonObject user = find("users", "userId", s.userId);
        JsonElement ids = user.get("classIds");
        JsonArray names = new JsonArray();
        for (JsonElement e : liveTable("classes")) {
            JsonObject c = e.getAsJsonObject();
            boolean teaches = ids != null && ids.getAsJsonArray().contains(c.get("classId"));
            if ("A".equals(str(user, "usertype")) || ("T".equals(str(user, "usertype")) && teaches)) {
                names.add(obj("class_id", str(c, "name")));
            }
        }
        JsonObject out = new JsonObject();
        out.add("classListNames", names);
        return Reply.json(out);
    }

    /** POST DropSenderName (class names joined with ","), Content, FromDate, ToDate (dd-MM-yyyy), AlertTitle. */
    private Reply createAlert(Request rq, Session s) {
        JsonObject alert = newAlert(rq, s);
        return Reply.json(alert == null ? obj("status", "fail") : obj("status", "success", "id", str(alert, "alert_id")));
    }

    /** Stores a published alert for the named classes; null without a title, a known class or the privilege C. */
    private JsonObject newAlert(Request rq, Session s) {
        JsonArray classIds = new JsonArray();
        for (String name : rq.param("DropSenderName").split(",")) {
            JsonObject c = find("classes", "name", name.trim());
            if (c != null) classIds.add(str(c, "classId"));
        }
        String title = rq.param("AlertTitle").trim();
        if (!"C".equals(privilege(s, "Alerts")) || classIds.size() == 0 || title.isEmpty()) return null;
        String now = now();
        JsonObject alert = obj("alert_id", nextId("alerts", "alert_id"), "alert_title", title, "alert_body", rq.param("Content"),
                "created_by", s.userId, "assigned_to", rq.param("DropSenderName"), "creation_time", now,
                "start_date", rq.param("FromDate"), "end_date", rq.param("ToDate"), "image_path", "",
                "publish_status", "P", "last_update_date", now);
        alert.add("classIds", classIds);
        liveTable("alerts").add(alert);
        return alert;
    }

    /** POST CreationType (Alerts, Notices), id: queues a push of the new item to the devices of those it is for. */
    private Reply itemPush(Request rq, Session s) {
        String type = rq.param("CreationType");
        JsonObject alert = find("alerts", "alert_id", rq.param("id")), notice = find("notices", "notice_id", rq.param("id"));
        if ("Alerts".equals(type) && alert != null) pushAlert(alert);
        else if ("Notices".equals(type) && notice != null) pushNotice(notice);
        else return Reply.json(obj("status", "fail"));
        return Reply.json(obj("status", "success"));
    }

    /** Queues a push of the alert to the parents of its classes' students, each for that child. */
    private void pushAlert(JsonObject alert) {
        for (JsonElement classId : alert.getAsJsonArray("classIds")) {
            for (JsonObject student : where("students", "classId", classId.getAsString())) {
                push(str(student, "parentId"), "Alerts", str(alert, "alert_title"), str(student, "studentId"));
            }
        }
    }

    /** Queues a push of the notice to the other users it is for; a parent's for their first child. */
    private void pushNotice(JsonObject notice) {
        for (JsonElement e : liveTable("users")) {
            JsonObject user = e.getAsJsonObject();
            String userId = str(user, "userId");
            List<JsonObject> children = where("students", "parentId", userId);
            if (!userId.equals(str(notice, "created_by")) && noticeFor(notice, user)) {
                push(userId, "Notices", str(notice, "notice_title"), children.isEmpty() ? userId : str(children.get(0), "studentId"));
            }
        }
    }

    /** Queues a data message (title, message, studentId) to each device the user registered. */
    private void push(String userId, String title, String message, String studentId) {
        for (JsonObject device : where("devices", "userId", userId)) {
            liveTable("pushes").add(obj("registerId", str(device, "registerId"), "title", title, "message", message,
                    "studentId", studentId));
        }
    }

    /**
     * POST (multipart) CreationType Alerts or Notices with the fields of CreateNewAlert or CreateNewNotice, Ext, and
     * the file under the part that the last text part names (alertFile, noticeFile): the item with the file, kept
     * under /attachments/alerts|notices/<schoolId>/. The app asks for no push after an alert's upload, so the alert
     * is pushed here; after a notice's it asks with the id replied.
     */
    private Reply uploadFile(Request rq, Session s) {
        boolean alerts = "Alerts".equals(rq.param("CreationType"));
        List<Upload> files = rq.files(alerts ? "alertFile" : "noticeFile");
        JsonObject item = files.isEmpty() ? null : alerts ? newAlert(rq, s)
                : "Notices".equals(rq.param("CreationType")) ? newNotice(rq, s) : null;
        if (item == null) return Reply.json(obj("status", "fail"));
        item.addProperty("image_path", saveAttachment(alerts ? "alerts" : "notices",
                str(find("users", "userId", s.userId), "schoolId"), files.get(0)));
        if (alerts) pushAlert(item);
        return Reply.json(obj("status", "success", "id", str(item, alerts ? "alert_id" : "notice_id")));
    }

    // notices

    /** Whether the notice is for the user: for All, Teaching Staff (teachers), Non-Teaching Staff (admins), or theirs. */
    private static boolean noticeFor(JsonObject notice, JsonObject user) {
        String audience = str(notice, "audience"), type = str(user, "usertype");
        return "All".equals(audience) || ("T".equals(type) && "Teaching Staff".equals(audience))
                || ("A".equals(type) && "Non-Teaching Staff".equals(audience))
                || str(user, "userId").equals(str(notice, "created_by"));
    }

    /** GET; the school's notices that are for the user, with the writer's name; deleted ones (X) too. */
    private Reply notices(Request rq, Session s) {
        JsonObject user = find("users", "userId", s.userId);
        JsonArray rows = new JsonArray();
        for (JsonObject notice : where("notices", "school_id", str(user, "schoolId"))) {
            if (!noticeFor(notice, user)) continue;
            JsonObject row = notice.deepCopy();
            row.remove("audience");
            row.addProperty("Created_By", str(find("users", "userId", str(notice, "created_by")), "name"));
            rows.add(row);
        }
        JsonObject out = new JsonObject();
        out.add("Notices", rows);
        return Reply.json(out);
    }

    /** POST NoticeId; the writer's notice is marked deleted. */
    private Reply deleteNotice(Request rq, Session s) {
        return deleteOwn(find("notices", "notice_id", rq.param("NoticeId")), s);
    }

    /** POST DropSenderName (All, Teaching Staff, Non-Teaching Staff), Content, FromDate, ToDate, NoticeTitle. */
    private Reply createNotice(Request rq, Session s) {
        JsonObject notice = newNotice(rq, s);
        return Reply.json(notice == null ? obj("status", "fail") : obj("status", "success", "id", str(notice, "notice_id")));
    }

    /** Stores a published notice; null without a title, a known audience or the privilege C. */
    private JsonObject newNotice(Request rq, Session s) {
        String audience = rq.param("DropSenderName"), title = rq.param("NoticeTitle").trim();
        if (!"C".equals(privilege(s, "Notices")) || title.isEmpty()
                || !Arrays.asList("All", "Teaching Staff", "Non-Teaching Staff").contains(audience)) return null;
        String now = now();
        JsonObject notice = obj("notice_id", nextId("notices", "notice_id"), "school_id",
                str(find("users", "userId", s.userId), "schoolId"), "audience", audience, "notice_title", title,
                "notice_body", rq.param("Content"), "created_by", s.userId, "creation_time", now,
                "start_date", rq.param("FromDate"), "end_date", rq.param("ToDate"), "image_path", "",
                "publish_status", "P", "last_update_date", now);
        liveTable("notices").add(notice);
        return notice;
    }

    /** The privilege ("V", "C", "D") the user's type has for the feature; "" if none. */
    private String privilege(Session s, String feature) {
        return str(store.getAsJsonObject("featureLists").getAsJsonObject(str(find("users", "userId", s.userId), "usertype")), feature);
    }

    // Messages

    /**
     * GET; the threads of the session's user (a parent's: those about the active child), each with its latest
     * message. message_state is X for a thread the user deleted, S when the user has seen its latest message, else P.
     */
    private Reply threads(Request rq, Session s) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : liveTable("threads")) {
            JsonObject t = e.getAsJsonObject();
            if (!inThread(t, s)) continue;
            List<JsonObject> messages = where("threadMessages", "threadId", str(t, "threadId"));
            JsonObject latest = messages.get(messages.size() - 1);
            JsonArray students = t.getAsJsonArray("studentIds");
            String state = listed(t, "deletedBy", s.userId) ? "X"
                    : str(latest, "messageId").equals(str(t.getAsJsonObject("seenBy"), s.userId)) ? "S" : "P";
            rows.add(obj("thread_id", str(t, "threadId"), "school_id", str(t, "schoolId"), "class_id", str(t, "className"),
                    "parent_id", students.size() == 0 ? "" : str(find("students", "studentId", students.get(0).getAsString()), "parentId"),
                    "creation_time", str(latest, "time"), "subject", str(t, "subject"), "message_id", str(messages.get(0), "messageId"),
                    "Latest_Message_ID", str(latest, "messageId"), "latest_message_from", str(find("users", "userId", str(latest, "from")), "name"),
                    "Display_Name_OLD", "", "latest_message_from_OLD", "", "message_subject", str(t, "subject"),
                    "message_body", str(latest, "body"), "message_state", state));
        }
        return Reply.json(one("LatestMessageDetails", rows));
    }

    /** POST threadId; the thread's messages in order (msg_from: the writer's user id) and whether it is closed; the user has now seen them. */
    private Reply threadMessages(Request rq, Session s) {
        JsonObject t = thread(rq.param("threadId"), s);
        if (t == null) return Reply.json(obj("status", "fail"));
        JsonArray rows = new JsonArray();
        for (JsonObject m : where("threadMessages", "threadId", str(t, "threadId"))) {
            rows.add(obj("msg_from", str(m, "from"), "message_body", str(m, "body"), "image_path", str(m, "file"), "DATE", str(m, "time")));
            t.getAsJsonObject("seenBy").addProperty(s.userId, str(m, "messageId"));
        }
        JsonObject out = one("SelectedMessageDetails", rows);
        out.addProperty("closed", t.get("closed").getAsBoolean());
        return Reply.json(out);
    }

    /** POST threadId, Content; the user's reply to an open thread. */
    private Reply replyToThread(Request rq, Session s) {
        JsonObject t = thread(rq.param("threadId"), s);
        if (t == null || t.get("closed").getAsBoolean() || rq.param("Content").trim().isEmpty()) return Reply.json(obj("status", "fail"));
        String id = addMessage(t, s.userId, rq.param("Content"), "");
        return Reply.json(obj("status", "success", "message_id", id));
    }

    /** POST threadId; a teacher or admin in the thread closes it: it takes no more replies. */
    private Reply closeThread(Request rq, Session s) {
        JsonObject t = thread(rq.param("threadId"), s);
        if (t == null || isParent(s)) return Reply.json(obj("status", "fail"));
        t.addProperty("closed", true);
        return Reply.json(obj("status", "success"));
    }

    /** POST post_thread_id; a teacher or admin in the thread deletes it from their own list. */
    private Reply deleteThread(Request rq, Session s) {
        JsonObject t = thread(rq.param("post_thread_id"), s);
        if (t == null || isParent(s)) return Reply.json(obj("status", "fail"));
        t.getAsJsonArray("deletedBy").add(s.userId);
        return Reply.json(obj("status", "success"));
    }

    /** GET; the names of the user's classes (class_id): those a teacher teaches, every class for an admin. */
    private Reply classNames(Request rq, Session s) {
        JsonArray rows = new JsonArray();
        for (JsonObject c : staffClasses(s)) rows.add(obj("class_id", str(c, "name")));
        return Reply.json(one("classListNames", rows));
    }

    /** POST ClassId (a class name from GetClassNames); the students of that class of the user's. */
    private Reply studentNames(Request rq, Session s) {
        JsonArray rows = new JsonArray();
        for (JsonObject st : where("students", "classId", str(staffClass(s, rq.param("ClassId")), "classId"))) {
            rows.add(obj("first_name", str(st, "firstName"), "last_name", str(st, "lastName"), "student_id", str(st, "studentId")));
        }
        return Reply.json(one("studentListNames", rows));
    }

    /** GET; the other teachers and admins of the user's school, as a plain array (user_name: the user id). */
    private Reply teacherNames(Request rq, Session s) {
        JsonArray rows = new JsonArray();
        for (JsonObject u : otherStaff(s)) rows.add(obj("full_name", str(u, "name"), "user_name", str(u, "userId")));
        return Reply.json(rows);
    }

    /** POST; the other teachers and admins of the user's school, in the keys of the student list (student_id: the user id). */
    private Reply listOfTeachers(Request rq, Session s) {
        JsonArray rows = new JsonArray();
        for (JsonObject u : otherStaff(s)) {
            String name = str(u, "name");
            int space = name.indexOf(' ');
            rows.add(obj("first_name", space < 0 ? name : name.substring(0, space), "last_name", space < 0 ? "" : name.substring(space + 1),
                    "student_id", str(u, "userId")));
        }
        return Reply.json(one("studentListNames", rows));
    }

    /** POST DropStudent (student ids when post_user_type is P, teachers' user ids when T; joined by ","), Subject, Content, dropClassName. */
    private Reply createThread(Request rq, Session s) {
        return newThread(rq, s, null);
    }

    /** Multipart: CreateNewThread's fields and one document under teacherMessageFile[], kept under /attachments/messages/<schoolId>/. */
    private Reply createThreadWithFile(Request rq, Session s) {
        List<Upload> files = rq.files("teacherMessageFile[]");
        return files.isEmpty() ? Reply.json(obj("status", "fail")) : newThread(rq, s, files.get(0));
    }

    /** A new thread from a teacher or admin to the parents of the chosen students, or to the chosen teachers. */
    private Reply newThread(Request rq, Session s, Upload file) {
        boolean toParents = "P".equals(rq.param("post_user_type"));
        JsonArray members = new JsonArray(), students = new JsonArray();
        members.add(s.userId);
        for (String id : rq.param("DropStudent").split(",")) {
            if (toParents && find("students", "studentId", id) != null) students.add(id);
            if (!toParents && otherStaff(s).contains(find("users", "userId", id))) members.add(id);
        }
        if (isParent(s) || students.size() + members.size() < 2 || rq.param("Subject").trim().isEmpty()
                || rq.param("Content").trim().isEmpty()) {
            return Reply.json(obj("status", "fail"));
        }
        String schoolId = str(find("users", "userId", s.userId), "schoolId"), threadId = nextId("threads", "threadId");
        JsonObject t = obj("threadId", threadId, "schoolId", schoolId, "className", rq.param("dropClassName"), "subject", rq.param("Subject"));
        t.add("members", members);
        t.add("studentIds", students);
        t.addProperty("closed", false);
        t.add("deletedBy", new JsonArray());
        t.add("seenBy", new JsonObject());
        liveTable("threads").add(t);
        String messageId = addMessage(t, s.userId, rq.param("Content"), file == null ? "" : saveAttachment("messages", schoolId, file));
        return Reply.json(obj("status", "success", "message_id", messageId, "thread_id", threadId));
    }

    /** POST threadId, subject, messageId; queues a push of the new message to the devices of the thread's other users. */
    private Reply threadPush(Request rq, Session s) {
        JsonObject t = thread(rq.param("threadId"), s);
        if (t == null) return Reply.json(obj("status", "fail"));
        List<String> users = new ArrayList<String>();
        for (JsonElement m : t.getAsJsonArray("members")) users.add(m.getAsString());
        for (JsonElement st : t.getAsJsonArray("studentIds")) users.add(str(find("students", "studentId", st.getAsString()), "parentId"));
        users.remove(s.userId);
        for (String userId : users) {
            for (JsonObject device : where("devices", "userId", userId)) {
                liveTable("pushes").add(obj("registerId", str(device, "registerId"), "title", rq.param("subject"),
                        "threadId", str(t, "threadId"), "messageId", rq.param("messageId")));
            }
        }
        return Reply.json(obj("status", "success"));
    }

    /** Adds a message to the thread, written now; its writer has seen it. */
    private String addMessage(JsonObject thread, String from, String body, String file) {
        String id = nextId("threadMessages", "messageId");
        liveTable("threadMessages").add(obj("messageId", id, "threadId", str(thread, "threadId"), "from", from, "body", body,
                "file", file, "time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
        thread.getAsJsonObject("seenBy").addProperty(from, id);
        return id;
    }

    /** The thread of that id if the session's user is in it (a parent: through the active child), else null. */
    private JsonObject thread(String threadId, Session s) {
        JsonObject t = find("threads", "threadId", threadId);
        return t != null && inThread(t, s) ? t : null;
    }

    private boolean inThread(JsonObject thread, Session s) {
        return isParent(s) ? s.studentId != null && listed(thread, "studentIds", s.studentId) : listed(thread, "members", s.userId);
    }

    private static boolean listed(JsonObject row, String key, String value) {
        return row.getAsJsonArray(key).contains(new JsonPrimitive(value));
    }

    /** One more than the table's highest numeric id. */
    private String nextId(String table, String key) {
        long max = 0;
        for (JsonElement e : liveTable(table)) max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), key)));
        return String.valueOf(max + 1);
    }

    // notes (homework) and class notes (classwork)

    /** A kind of class discussion: its tables, and the reply keys and upload names the app uses for it. */
    static final class Board {
        final String table, entries, id, title, desc, state, fileType;

        Board(String table, String entries, String id, String title, String desc, String state, String fileType) {
            this.table = table;
            this.entries = entries;
            this.id = id;
            this.title = title;
            this.desc = desc;
            this.state = state;
            this.fileType = fileType;
        }
    }

    static final Board NOTES = new Board("notes", "noteEntries", "discussion_id", "discussion_title",
            "discussion_desc", "notes_state", "notesFile");
    static final Board CLASS_NOTES = new Board("classNotes", "classNoteEntries", "class_notes_id", "class_notes_title",
            "class_notes_desc", "class_notes_state", "classnotesFile");

    /** The classes the user's discussions are of: a parent's active child's, else staffClasses. */
    private List<String> classIdsOf(Session s) {
        List<String> ids = new ArrayList<String>();
        JsonObject child = activeChild(s);
        if (child != null) ids.add(str(child, "classId"));
        for (JsonObject c : staffClasses(s)) ids.add(str(c, "classId"));
        return ids;
    }

    /** GET; the discussions of the user's classes in the user's school. */
    private Reply discussions(Board b, Session s) {
        List<String> classIds = classIdsOf(s);
        JsonArray rows = new JsonArray();
        for (JsonObject d : where(b.table, "schoolId", str(find("users", "userId", s.userId), "schoolId"))) {
            if (!classIds.contains(str(d, "classId"))) continue;
            rows.add(obj(b.id, str(d, "id"), b.title, str(d, "title"), "school_id", str(d, "schoolId"),
                    "Creator", str(find("users", "userId", str(d, "createdBy")), "name"), "created_by", str(d, "createdBy"),
                    "creation_time", str(d, "time"), "assigned_to", str(find("classes", "classId", str(d, "classId")), "name"),
                    b.state, "P"));
        }
        JsonObject out = new JsonObject();
        out.add("DiscussionInfo", rows);
        return Reply.json(out);
    }

    /** POST <id key>; the discussion's entries in order: text, the file (image_path) and who wrote it when. */
    private Reply discussion(Board b, Request rq) {
        JsonObject d = find(b.table, "id", rq.param(b.id));
        JsonArray entries = new JsonArray();
        for (JsonObject e : d == null ? Collections.<JsonObject>emptyList() : where(b.entries, "discussionId", str(d, "id"))) {
            entries.add(obj(b.desc, str(e, "text"), "image_path", str(e, "file"), "created_by", str(e, "createdBy"),
                    "creation_time", str(e, "time"), "Creator", str(find("users", "userId", str(e, "createdBy")), "name"),
                    b.title, str(d, "title")));
        }
        JsonObject out = new JsonObject();
        out.add("SelectedDiscussionDetails", entries);
        return Reply.json(out);
    }

    /** POST DiscussionId, DisContent; the text at the end of the discussion. */
    private Reply reply(Board b, Request rq, Session s) {
        JsonObject d = find(b.table, "id", rq.param("DiscussionId"));
        if (d == null || rq.param("DisContent").trim().isEmpty()) return Reply.json(obj("status", "fail"));
        addEntries(b, d, s, rq.param("DisContent"), Collections.<Upload>emptyList());
        return Reply.json(obj("status", "success"));
    }

    /** POST post_<id key>; removes a discussion the user started, with its entries. */
    private Reply deleteDiscussion(Board b, Request rq, Session s) {
        JsonObject d = find(b.table, "id", rq.param("post_" + b.id));
        if (d == null || !s.userId.equals(str(d, "createdBy"))) return Reply.json(obj("status", "fail"));
        liveTable(b.table).remove(d);
        removeWhere(b.entries, "discussionId", str(d, "id"));
        return Reply.json(obj("status", "success"));
    }

    /** POST DisClass (a class name), DisTitle, DisContent; a new discussion of the class, starting with the text and files. */
    private Reply newDiscussion(Board b, Request rq, Session s, List<Upload> files) {
        JsonObject c = find("classes", "name", rq.param("DisClass"));
        if (c == null || rq.param("DisTitle").trim().isEmpty()) return Reply.json(obj("status", "fail"));
        JsonObject d = obj("id", nextId(b.table, "id"), "schoolId", str(find("users", "userId", s.userId), "schoolId"),
                "classId", str(c, "classId"), "title", rq.param("DisTitle"), "createdBy", s.userId, "time", now());
        liveTable(b.table).add(d);
        addEntries(b, d, s, rq.param("DisContent"), files);
        return Reply.json(obj("status", "success", "DiscussionID", str(d, "id")));
    }

    /**
     * Multipart; CreationType <file type>: a new discussion as newDiscussion, files under "<file type>[]";
     * CreationType notesFileThread: DiscussionId, DisContent, files under "notesFileThread[]" added to the discussion.
     */
    private Reply uploadToDiscussion(Board b, Request rq, Session s) {
        if (b.fileType.equals(rq.param("CreationType"))) return newDiscussion(b, rq, s, rq.files(b.fileType + "[]"));
        JsonObject d = find(b.table, "id", rq.param("DiscussionId"));
        List<Upload> files = rq.files("notesFileThread[]");
        if (d == null || files.isEmpty()) return Reply.json(obj("status", "fail"));
        addEntries(b, d, s, rq.param("DisContent"), files);
        return Reply.json(obj("status", "success", "DiscussionID", str(d, "id")));
    }

    /** Appends the text as an entry, with the first file; each further file gets an entry of its own. */
    private void addEntries(Board b, JsonObject d, Session s, String text, List<Upload> files) {
        int i = 0;
        do {
            String file = i < files.size() ? saveAttachment("notes", str(d, "schoolId"), files.get(i)) : "";
            liveTable(b.entries).add(obj("discussionId", str(d, "id"), "createdBy", s.userId, "time", now(),
                    "text", i == 0 ? text : "", "file", file));
        } while (++i < files.size());
    }

    /** The time now as the portal writes creation times. */
    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** The teachers and admins of the user's school but the user. */
    private List<JsonObject> otherStaff(Session s) {
        List<JsonObject> staff = new ArrayList<JsonObject>();
        for (JsonObject u : where("users", "schoolId", str(find("users", "userId", s.userId), "schoolId"))) {
            if (!"P".equals(str(u, "usertype")) && !s.userId.equals(str(u, "userId"))) staff.add(u);
        }
        return staff;
    }

    // ------------------------------------------------------------------------------------------------ store

    private JsonObject loadSeed() throws IOException {
        InputStream in = PortalServer.class.getResourceAsStream("/portal/seed.json");
        if (in == null) throw new IOException("/portal/seed.json is not on the class path");
        Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
        try {
            return gson.fromJson(r, JsonObject.class);
        } finally {
            r.close();
        }
    }

    /** Seed files served under /attachments/: each "attachments" row names its path and a file under /portal/images/. */
    private void loadAttachments() throws IOException {
        for (JsonElement e : liveTable("attachments")) {
            InputStream in = PortalServer.class.getResourceAsStream("/portal/images/" + str(e.getAsJsonObject(), "file"));
            if (in == null) throw new IOException("no seed file " + e);
            try {
                attachments.put(str(e.getAsJsonObject(), "path"), readAll(in));
            } finally {
                in.close();
            }
        }
    }

    /** The live table, created empty if missing. */
    private JsonArray liveTable(String name) {
        JsonElement t = store.get(name);
        if (t == null || !t.isJsonArray()) {
            t = new JsonArray();
            store.add(name, t);
        }
        return t.getAsJsonArray();
    }

    private List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : liveTable(table)) {
            if (e.isJsonObject() && value != null && value.equals(str(e.getAsJsonObject(), key))) rows.add(e.getAsJsonObject());
        }
        return rows;
    }

    private JsonObject find(String table, String key, String value) {
        List<JsonObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private JsonObject first(String table) {
        JsonArray t = liveTable(table);
        return t.size() == 0 ? null : t.get(0).getAsJsonObject();
    }

    private void removeWhere(String table, String key, String value) {
        for (Iterator<JsonElement> it = liveTable(table).iterator(); it.hasNext(); ) {
            JsonElement e = it.next();
            if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), key))) it.remove();
        }
    }

    /** The user whose login id (e-mail, any case, or mobile number) is the given one. */
    private JsonObject userByLogin(String login) {
        if (login.isEmpty()) return null;
        for (JsonElement e : liveTable("users")) {
            JsonObject u = e.getAsJsonObject();
            if (login.equalsIgnoreCase(str(u, "email")) || login.equals(str(u, "mobile"))) return u;
        }
        return null;
    }

    private boolean isParent(Session s) {
        JsonObject u = find("users", "userId", s.userId);
        return u != null && "P".equals(str(u, "usertype"));
    }

    private static String fullName(JsonObject student) {
        return (str(student, "firstName") + " " + str(student, "lastName")).trim();
    }

    static String str(JsonObject o, String key) {
        if (o == null) return "";
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A JSON object of string pairs: obj("status", "success"). */
    static JsonObject obj(String... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) o.addProperty(keyValues[i], keyValues[i + 1]);
        return o;
    }

    // ------------------------------------------------------------------------------------------------ sessions

    static final class Session {
        final String id;
        final String userId;
        String studentId; // the active child of a parent; null for teachers and admins

        Session(String id, String userId, String studentId) {
            this.id = id;
            this.userId = userId;
            this.studentId = studentId;
        }
    }

    private Session session(Request rq) {
        String id = rq.cookie(COOKIE);
        return id == null ? null : sessions.get(id);
    }

    private String newId() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    // ------------------------------------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request rq = new Request(ex);
            Handler h = routes.get(rq.path);
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                    if (rq.path.startsWith(e.getKey())) {
                        h = e.getValue();
                        break;
                    }
                }
            }
            if (h == null) {
                reply = Reply.notFound();
            } else {
                synchronized (this) {
                    reply = h.handle(rq);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500, null, new byte[0]);
        }
        try {
            for (String[] hd : reply.headers) ex.getResponseHeaders().add(hd[0], hd[1]);
            if (reply.contentType != null) ex.getResponseHeaders().set("Content-Type", reply.contentType);
            boolean hasBody = reply.body.length > 0 && !"HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(reply.status, hasBody ? reply.body.length : -1);
            if (hasBody) {
                OutputStream out = ex.getResponseBody();
                out.write(reply.body);
                out.close();
            }
        } finally {
            ex.close();
        }
    }

    /** One request: method, path (of the absolute URI the proxy client sends), parameters and cookies. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        final Map<String, List<Upload>> files = new LinkedHashMap<String, List<Upload>>();
        private final Map<String, String> cookies = new HashMap<String, String>();

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath() == null ? "/" : ex.getRequestURI().getPath();
            parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                if (boundary.find()) parseMultipart(body, boundary.group(1));
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8)); // application/x-www-form-urlencoded
            }
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null) {
                for (String header : cookieHeaders) {
                    for (String c : header.split(";")) {
                        int eq = c.indexOf('=');
                        if (eq > 0) cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
                    }
                }
            }
        }

        private void parseForm(String text) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                List<String> values = params.get(k);
                if (values == null) params.put(k, values = new ArrayList<String>());
                values.add(v);
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        /** Text parts go to params, file parts (those with a filename) to files, both by part name. */
        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte: offsets stay byte offsets
            String delimiter = "--" + boundary;
            int at = text.indexOf(delimiter);
            while (at >= 0) {
                int start = at + delimiter.length();
                if (text.startsWith("--", start)) break;
                int headersEnd = text.indexOf("\r\n\r\n", start);
                int next = text.indexOf("\r\n" + delimiter, headersEnd);
                if (headersEnd < 0 || next < 0) break;
                String headers = text.substring(start, headersEnd);
                String name = headerValue(headers, "name");
                String fileName = headerValue(headers, "filename");
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
                if (name != null && fileName != null) {
                    List<Upload> list = files.get(name);
                    if (list == null) files.put(name, list = new ArrayList<Upload>());
                    list.add(new Upload(fileName, content));
                } else if (name != null) {
                    List<String> values = params.get(name);
                    if (values == null) params.put(name, values = new ArrayList<String>());
                    values.add(new String(content, StandardCharsets.UTF_8));
                }
                at = next + 2;
            }
        }

        private static String headerValue(String headers, String key) {
            Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        /** The files of a multipart part name (e.g. "notesFile[]"); empty if none. */
        List<Upload> files(String name) {
            List<Upload> v = files.get(name);
            return v == null ? Collections.<Upload>emptyList() : v;
        }

        /** The first value of a parameter, "" if absent. */
        String param(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }

        /** Every value of a parameter (e.g. name[] repeated). */
        List<String> params(String name) {
            List<String> v = params.get(name);
            return v == null ? Collections.<String>emptyList() : v;
        }

        boolean has(String name) { return params.containsKey(name); }

        String cookie(String name) { return cookies.get(name); }
    }

    /** One uploaded file of a multipart request. */
    static final class Upload {
        final String fileName;
        final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    static final class Reply {
        static Reply notFound() { return new Reply(404, null, new byte[0]); }

        final int status;
        final String contentType;
        final byte[] body;
        final List<String[]> headers = new ArrayList<String[]>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(JsonElement e) {
            return new Reply(200, "application/json", e.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String contentType, byte[] data) { return new Reply(200, contentType, data); }

        Reply header(String name, String value) {
            headers.add(new String[] {name, value});
            return this;
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".pdf")) return "application/pdf";
        String guess = URLConnection.guessContentTypeFromName(n);
        return guess == null ? "application/octet-stream" : guess;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
