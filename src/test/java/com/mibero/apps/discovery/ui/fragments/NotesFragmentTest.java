/*
 * Tests the notes list and its discussions against a local portal server restarted from its seed
 * before each test. It covers what parent and teacher see and in what order, the chosen child
 * surviving a restart, times sorted as numbers, a list read racing a fetch, replies, image and
 * document attachments, swipe deletion, and creating a note. Many helpers are package-level
 * statics that other tests in the package reuse, for example goHome and assertAsksForWordOrPdf.
 * Attachments are written as real files in the cache folder and handed back through a simulated
 * picker result.
 */
package com.mibero.apps.discovery.ui.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.database.AppDatabaseContract;
import com.mibero.apps.discovery.model.GallerySlider;
import com.mibero.apps.discovery.model.Notes;
import com.mibero.apps.discovery.provider.AppContentProvider;
import com.mibero.apps.discovery.ui.activity.CreateNotesActivity;
import com.mibero.apps.discovery.ui.activity.GalleryFullScreenPreviewActivity;
import com.mibero.apps.discovery.ui.activity.MainActivity;
import com.mibero.apps.discovery.ui.activity.NotesChatActivity;
import com.mibero.apps.discovery.ui.activity.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class NotesFragmentTest extends PortalTest {

    private static final String PARENT = "parent@school.example", TEACHER = "teacher@school.example";

    /** The tests change the store (replies, uploads, deletes): each starts from the seed. */
    @Before
    public void freshPortal() throws IOException {
        portal.stop();
        portal = PortalServer.start();
    }

    /** Logs in, taps the feature's tile (a later login opens the last screen again) and waits for the list. */
    static MainActivity openList(String user, String password, String feature) {
        MainActivity main = openMain(user, password);
        // A null grid means the login reopened on the last feature's screen, so there is no tile
        // to tap.
        if (main.findViewById(R.id.grid) != null) {
            openTile(main, feature);
        }
        // The list view may not exist yet while the fragment switches, so the wait checks it for
        // null before counting rows.
        waitFor(() -> main.findViewById(R.id.messagesList) != null
                && ((ListView) main.findViewById(R.id.messagesList)).getChildCount() > 0);
        return main;
    }

    /** The list's row at the position, scrolled to as the user does. */
    static View row(ListView list, int position) {
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // ListView children are only the visible rows, so the child index is the position minus
        // the first visible position; for example, position 5 with first visible 3 is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    static List<String> titles(Activity main) {
        ListView list = main.findViewById(R.id.messagesList);
        List<String> titles = new ArrayList<>();
        // Uses the adapter count, and row() scrolls to each item, so titles below the fold are
        // included.
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(text(row(list, i), R.id.title));
        }
        return titles;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The started screen of the class, built and shown. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails with the wrong screen's name rather than building an unexpected activity.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Taps the row of the list and waits for the discussion's bubbles. */
    static <T extends Activity> ListView openRow(Activity main, int row, Class<T> chatType) {
        row(main.findViewById(R.id.messagesList), row).findViewById(R.id.row).performClick();
        T chat = started(main, chatType);
        ListView bubbles = chat.findViewById(R.id.messagesContainer);
        // Counts adapter items, so bubbles that have not yet been scrolled into view still end the
        // wait.
        waitFor(() -> bubbles.getCount() > 0);
        return bubbles;
    }

    static boolean onTheRight(View bubble) {
        // Resolves START/END to LEFT/RIGHT for left-to-right layout, then masks the horizontal
        // bits. START (0x800003) becomes LEFT (0x03) and does not count as right.
        int gravity = Gravity.getAbsoluteGravity(((LinearLayout) bubble).getGravity(), View.LAYOUT_DIRECTION_LTR);
        return (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
    }

    /** Pulls the list down, as the user does to refresh it, and waits for the fetch and the list's rows. */
    static void refresh(Activity main, int rows) throws ReflectiveOperationException {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainer);
        pull(swipe);
        // Waits both for the spinner to stop and for the adapter to reach the expected count, so a
        // refresh that ends before its rows are loaded does not pass.
        waitFor(() -> !swipe.isRefreshing() && ((ListView) main.findViewById(R.id.messagesList)).getCount() == rows);
    }

    /**
     * Picks the attach dialog's item; then answers the screen's request for the picked file as the picker does.
     * @return the request
     */
    static Intent attach(Activity create, int item, Intent picked) {
        // Grants storage permissions up front, so the screen's permission check lets the picker
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        create.findViewById(R.id.takeFile).performClick();
        // Item 0 is used for images and item 2 for documents by the tests below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent request = shadowOf(create).getNextStartedActivity();
        // Answers the recorded request as the picker would, with RESULT_OK and the picked data.
        shadowOf(create).receiveResult(request, Activity.RESULT_OK, picked);
        return request;
    }

    /** Checks that the document picker asks for any type narrowed to Word and PDF files, as pickers understand. */
    static void assertAsksForWordOrPdf(Intent picker) {
        // Asks for every type, narrowed by EXTRA_MIME_TYPES to the Word and PDF types.
        assertEquals("*/*", picker.getType());
        assertArrayEquals(new String[]{"application/msword", "application/pdf"},
                picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    }

    static File file(String name, byte[] data) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    static File picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 40x30 PNG, so code that decodes the picked image gets a valid file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps Home in the bottom bar while a request is on its way, so the list leaves first; then waits for the reply. */
    static void goHome(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.home);
        // Runs the fragment switch synchronously, so the list fragment is detached before the
        // queued work delivers the reply.
        main.getSupportFragmentManager().executePendingTransactions();
        endQueuedTasks();
    }

    /** Publishes and waits for the screen to go back to the main screen. */
    static MainActivity publish(Activity create) {
        create.findViewById(R.id.button_publish).performClick();
        // Publishing ends by starting MainActivity; peek leaves the intent for started() to check
        // and build.
        waitWithClock(() -> shadowOf(create).peekNextStartedActivity() != null);
        return started(create, MainActivity.class);
    }

    @Test
    public void theParentSeesTheNotesOfTheActiveChildsClassNewestFirst() {
        MainActivity main = openList(PARENT, "parent123", "Notes");

        // The parent sees two notes, and the newest comes first.
        assertEquals(List.of("Read chapter 4", "Maths worksheet 3"), titles(main));
        View row = row(main.findViewById(R.id.messagesList), 1);
        assertEquals("5A", text(row, R.id.subtitle));
        // The info line is the author, " -", then the time formatted as "dd MMM yyyy, hh:mm a".
        assertEquals("Vikram Nair -05 Aug 2024, 09:30 AM", text(row, R.id.info));
        assertEquals("M", text(row, R.id.img));
        assertEquals(View.GONE, main.findViewById(R.id.no_message).getVisibility());
    }

    @Test
    public void theChildAParentPicksKeepsItsNotesAfterARestartAndAtTheNextLogin() {
        MainActivity main = openList(PARENT, "parent123", "Notes");
        Spinner children = main.findViewById(R.id.spinner_nav);
        waitFor(() -> children.getCount() == 2);
        // Picking the first child must replace the list with that child's single note.
        children.setSelection(0);
        waitFor(() -> titles(main).equals(List.of("Science project")));
        assertEquals("Meera", children.getSelectedItem());

        // Resets the static login flag and drops the session cookies, so a newly built
        // MainActivity has to log in itself.
        Config.loggin = false; // a new process: no session cookie, MainActivity logs in again
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get(); // opens on Notes
        Spinner shown = restarted.findViewById(R.id.spinner_nav);
        waitFor(() -> shown.getCount() == 2 && ((ListView) restarted.findViewById(R.id.messagesList)).getCount() > 0);
        // The restarted screen reselects the child picked before, and shows that child's notes.
        assertEquals("Meera", shown.getSelectedItem());
        assertEquals(List.of("Science project"), titles(restarted));
        logIn(PARENT, "parent123");
        // A fresh login keeps the picked child's id in the preferences rather than resetting it.
        assertEquals("1002", prefs().getString("EXTRA_STUDENT_ID", null));
    }

    @Test
    public void timesAreStoredAsNumbersSoTheListIsNewestFirstAcrossYears() {
        // Registers the app's provider under its authority, so the resolver below reaches it
        // directly, without any screen.
        Robolectric.setupContentProvider(AppContentProvider.class, "com.mibero.apps.discovery");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = AppDatabaseContract.NotesTable.buildNotesURIForAll();
        // Each note is an id, a creation time and a state: one from another year, one with state
        // "X", and one with no state.
        String[][] notes = {{"1", "2001-01-01 08:00:00", "P"}, {"2", "2024-08-05 09:30:00", "P"},
                {"3", "2024-08-07 08:15:00", "X"}, {"4", "2024-08-06 10:00:00", null}};
        List<ContentValues> rows = new ArrayList<>();
        for (String[] note : notes) {
            Notes parsed = new Gson().fromJson("{\"discussion_id\":\"" + note[0] + "\",\"discussion_title\":\"T\","
                    + "\"school_id\":\"12\",\"creation_time\":\"" + note[1] + "\",\"notes_state\":"
                    + (note[2] == null ? "null" : "\"" + note[2] + "\"") + "}", Notes.class);
            ContentValues values = parsed.convertNotesToContentValues();
            // Every row gets the same student id, the one passed as the query's first argument.
            values.put("student_id", "1001");
            rows.add(values);
        }
        resolver.bulkInsert(uri, rows.toArray(new ContentValues[0]));

        List<String> listed = new ArrayList<>();
        // Passes arguments with no selection string, so the provider builds the selection for this
        // URI.
        try (Cursor cursor = resolver.query(uri, null, null, new String[]{"1001", "P", "E"}, null)) {
            while (cursor.moveToNext()) {
                Notes note = Notes.contentValueToObject(cursor);
                listed.add(note.getDiscussion_id() + " " + note.getCreation_time());
            }
        }
        // Note 3 (state "X") is left out and note 4 (null state) is kept. The 2001 note comes
        // last, which a sort on the formatted day-first text would not ensure.
        assertEquals(List.of("4 06 Aug 2024, 10:00 AM", "2 05 Aug 2024, 09:30 AM", "1 01 Jan 2001, 08:00 AM"), listed);
    }

    /** The app's provider, but its first read for a list answers only after the next rows are stored and announced. */
    public static class ReadBeforeTheFetchIsStored extends AppContentProvider {
        /**
         * read opens once the first background query has run; stored opens once a bulk insert is
         * done.
         */
        final CountDownLatch read = new CountDownLatch(1), stored = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor rows = super.query(uri, projection, selection, selectionArgs, sortOrder);
            // Only the first query off the main thread is held back; the main thread and later
            // reads pass straight through.
            if (Looper.myLooper() != Looper.getMainLooper() && read.getCount() == 1) {
                // Forces the cursor to run its query now, so its rows are a snapshot taken before
                // the fetched rows are stored.
                rows.getCount();
                read.countDown();
                await(stored);
            }
            return rows;
        }

        @Override
        public int bulkInsert(Uri uri, ContentValues[] values) {
            int count = super.bulkInsert(uri, values);
            // Counts down only after the rows are in, so the held query resumes after the insert
            // is complete.
            stored.countDown();
            return count;
        }

        static void await(CountDownLatch latch) {
            try {
                // Waits at most five seconds, so a latch that never opens delays the test but does
                // not hang it.
                latch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt is turned into an assertion failure, so the test fails instead of
                // going on silently.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void notesFetchedWhileTheListIsFirstReadAreShown() {
        ReadBeforeTheFetchIsStored provider =
                Robolectric.setupContentProvider(ReadBeforeTheFetchIsStored.class, "com.mibero.apps.discovery");
        MainActivity main = openMain(TEACHER, "teacher123");
        // The serial executor runs one task at a time. This task blocks it until the list's first
        // read, so whatever is queued after it runs only once that read has happened.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> ReadBeforeTheFetchIsStored.await(provider.read)); // the fetch comes after
        openTile(main, "Notes");

        waitFor(() -> ((ListView) main.findViewById(R.id.messagesList)).getChildCount() > 0);
        // All three notes show, so the list picked up rows stored after its first read.
        assertEquals(List.of("Read chapter 4", "Science project", "Maths worksheet 3"), titles(main));
    }

    @Test
    public void aNoteOpensItsDiscussionWithTheUsersOwnEntriesOnTheRight() {
        MainActivity main = openList(TEACHER, "teacher123", "Notes");
        assertEquals(List.of("Read chapter 4", "Science project", "Maths worksheet 3"), titles(main));

        ListView bubbles = openRow(main, 2, NotesChatActivity.class);
        Activity chat = (Activity) bubbles.getContext();
        assertEquals("Maths worksheet 3", ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle().toString());
        // Three bubbles, of which only the first is the teacher's own and carries an attachment
        // icon.
        assertEquals(3, bubbles.getCount());
        View first = row(bubbles, 0), second = row(bubbles, 1);
        assertEquals("Solve problems 1 to 10 of the worksheet.", text(first, R.id.textMsg));
        assertEquals("05 Aug 2024, 09:30 AM", text(first, R.id.time_text));
        assertEquals(View.VISIBLE, first.findViewById(R.id.chat_image).getVisibility());
        assertTrue(onTheRight(first));
        assertEquals("Answers are due on Friday.", text(second, R.id.textMsg));
        assertEquals(View.GONE, second.findViewById(R.id.chat_image).getVisibility());
        assertFalse(onTheRight(second));
    }

    @Test
    public void aTeacherRepliesAndTheParentReadsTheReplyButCannotReply() {
        ListView bubbles = openRow(openList(TEACHER, "teacher123", "Notes"), 2, NotesChatActivity.class);
        Activity chat = (Activity) bubbles.getContext();
        ((EditText) chat.findViewById(R.id.messageEdit)).setText("Bring the worksheet on Friday.");
        chat.findViewById(R.id.chatSendButton).performClick();
        // The reply is added through posted work, so the main looper is idled before counting
        // bubbles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, bubbles.getCount());
        assertTrue(onTheRight(row(bubbles, 3)));
        // The reply shows locally at once; this waits until the server's entries table also holds
        // it.
        waitFor(() -> portal.table("noteEntries").toString().contains("Bring the worksheet on Friday."));

        bubbles = openRow(openList(PARENT, "parent123", "Notes"), 1, NotesChatActivity.class);
        chat = (Activity) bubbles.getContext();
        assertEquals(4, bubbles.getCount());
        assertEquals("Bring the worksheet on Friday.", text(row(bubbles, 3), R.id.textMsg));
        assertFalse(onTheRight(row(bubbles, 3)));
        for (int id : new int[]{R.id.messageEdit, R.id.chatSendButton, R.id.attchButton}) {
            // The parent's reply controls are INVISIBLE rather than GONE, so they still take their
            // space.
            assertEquals(View.INVISIBLE, chat.findViewById(id).getVisibility());
        }
    }

    @Test
    public void anImageOpensInThePreviewAndADocumentInTheWebView() {
        ListView bubbles = openRow(openList(PARENT, "parent123", "Notes"), 1, NotesChatActivity.class);
        Activity chat = (Activity) bubbles.getContext();

        row(bubbles, 0).findViewById(R.id.chat_image).performClick();
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(GalleryFullScreenPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the sub-path and school id it needs to build the image address, plus
        // the image list.
        assertEquals("notes", preview.getStringExtra("SUB_PATH"));
        assertEquals("12", preview.getStringExtra("SCHOOL_ID"));
        assertEquals("worksheet3.png",
                ((List<GallerySlider>) preview.getSerializableExtra("GALLERY_LIST")).get(0).getImage_path());

        row(bubbles, 2).findViewById(R.id.chat_image).performClick();
        Intent document = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), document.getComponent().getClassName());
        // A document opens in the web view as the embedding prefix constant followed by the
        // attachment's full address.
        assertEquals(AppConstants.GOOGLE_EMBEDDED_URL
                + "https://www.school-portal.example/attachments/notes/12/syllabus.pdf", document.getStringExtra("urlToLoad"));
    }

    @Test
    public void aTeacherAddsPickedImagesToANoteAndTheyShowInItsDiscussion() throws IOException {
        ListView bubbles = openRow(openList(TEACHER, "teacher123", "Notes"), 2, NotesChatActivity.class);
        Activity chat = (Activity) bubbles.getContext();
        chat.findViewById(R.id.attchButton).performClick();
        CreateNotesActivity create = started(chat, CreateNotesActivity.class);
        // Opened from a discussion, the create screen is prefilled with the note's title and hides
        // the recipients section.
        assertEquals("Maths worksheet 3", ((EditText) create.findViewById(R.id.noticeTitle)).getText().toString());
        assertEquals(View.GONE, create.findViewById(R.id.toLayout).getVisibility());

        ArrayList<String> paths = new ArrayList<>(List.of(picture("answers.png").getPath(), picture("marks.png").getPath()));
        // The picked image paths are returned as a string list under "select_result".
        attach(create, 0, new Intent().putStringArrayListExtra("select_result", paths));
        ((EditText) create.findViewById(R.id.noticeDescription)).setText("Marked answers");
        MainActivity main = publish(create);

        assertNotNull(portal.attachment("/attachments/notes/12/answers.png"));
        waitFor(() -> ((ListView) main.findViewById(R.id.messagesList)).getCount() == 3);
        bubbles = openRow(main, 2, NotesChatActivity.class);
        // Five bubbles: the three earlier ones plus one per picked image, the first carrying the
        // typed text.
        assertEquals(5, bubbles.getCount());
        assertEquals("Marked answers", text(row(bubbles, 3), R.id.textMsg));
        assertEquals(View.VISIBLE, row(bubbles, 3).findViewById(R.id.chat_image).getVisibility());
        assertEquals(View.VISIBLE, row(bubbles, 4).findViewById(R.id.chat_image).getVisibility());
    }

    @Test
    public void aTeacherDeletesOwnNoteBySwipingItsRow() {
        MainActivity main = openList(TEACHER, "teacher123", "Notes");
        ListView list = main.findViewById(R.id.messagesList);
        SwipeLayout admins = row(list, 0).findViewById(R.id.swipe);
        // Row 0 is not the teacher's own note, so swiping is disabled there; on the teacher's own
        // note (row 2) it is enabled.
        assertFalse(admins.isSwipeEnabled());
        SwipeLayout own = row(list, 2).findViewById(R.id.swipe);
        assertTrue(own.isSwipeEnabled());

        own.open(false);
        own.findViewById(R.id.delete).performClick();
        waitFor(() -> list.getCount() == 2);

        assertEquals(List.of("Read chapter 4", "Science project"), titles(main));
        assertEquals("Deleted", snackbar(main));
        // The note is also gone from the server's notes table, not just from the list.
        assertFalse(portal.table("notes").toString().contains("Maths worksheet 3"));
    }

    @Test
    public void aNoteDeletedWhileTheTeacherGoesHomeStaysDeleted() {
        MainActivity main = openList(TEACHER, "teacher123", "Notes");
        SwipeLayout own = row(main.findViewById(R.id.messagesList), 2).findViewById(R.id.swipe);
        own.open(false);
        own.findViewById(R.id.delete).performClick();
        // Leaves while the delete request may still be in flight, so the list screen is gone
        // before its reply.
        goHome(main);

        openTile(main, "Notes");
        waitFor(() -> titles(main).equals(List.of("Read chapter 4", "Science project")));
    }

    @Test
    public void aTeacherCreatesANoteWithADocumentForAClassAndItsParentsSeeIt() throws Exception {
        MainActivity main = openList(TEACHER, "teacher123", "Notes");
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add, 0);
        CreateNotesActivity create = started(main, CreateNotesActivity.class);
        Spinner classes = create.findViewById(R.id.spinner);
        // The class spinner fills from a fetch; this waits until all three entries are there.
        waitFor(() -> classes.getCount() == 3); // the spinner itself shows the fetched classes

        create.findViewById(R.id.button_publish).performClick();
        // With no class chosen, publishing is refused with a participant toast.
        assertEquals("Please select Participant", ShadowToast.getTextOfLatestToast());
        classes.setSelection(1);
        ((EditText) create.findViewById(R.id.noticeTitle)).setText("Spelling test");
        create.findViewById(R.id.button_publish).performClick();
        // A title without a description is refused with the general toast.
        assertEquals("Please enter values properly", ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.noticeDescription)).setText("Learn the words on the list.");
        File list = file("words.pdf", "%PDF-1.4 words".getBytes());
        // Item 2 asks for a Word or PDF file, and the picker is answered with the written PDF.
        assertAsksForWordOrPdf(attach(create, 2, new Intent().setData(Uri.fromFile(list))));
        publish(create);

        // Refreshes until the teacher's list holds four notes, with the new one first.
        refresh(main, 4);
        assertEquals("Spelling test", titles(main).get(0));
        ListView bubbles = openRow(openList(PARENT, "parent123", "Notes"), 0, NotesChatActivity.class);
        assertEquals("Learn the words on the list.", text(row(bubbles, 0), R.id.textMsg));
        // The parent sees the new note first, with its text and an attachment icon on the first
        // bubble.
        assertEquals(View.VISIBLE, row(bubbles, 0).findViewById(R.id.chat_image).getVisibility());
    }
}
