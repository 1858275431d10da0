/*
 * Drives the messages screens against a local portal server that is restarted from its seed before
 * each test. It covers the thread lists of teacher and parent, a conversation's bubbles, replies,
 * closing and swipe-deleting a thread, and the "+" screen that sends a new message, with or
 * without a document, to chosen teachers or parents' students. Helpers flatten the screens into
 * strings, so one assertion compares a whole list or conversation. Effects on other users are
 * checked by logging that user in afterwards and reading their list, so the server carries results
 * from one user to the next.
 */
package com.mibero.apps.discovery.ui.fragments;

import static com.mibero.apps.discovery.ui.fragments.ClassAlertFragmentTest.stored;
import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.assertAsksForWordOrPdf;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.ui.activity.ChatActivity;
import com.mibero.apps.discovery.ui.activity.CreateMessageTeacherActivity;
import com.mibero.apps.discovery.ui.activity.MainActivity;
import com.mibero.apps.discovery.ui.activity.WebViewActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

public class MyWallFragmentTest extends PortalTest {

    /**
     * Row text of the seeded consent thread in the form rows() builds; assertions append " •"
     * where this thread is still unseen.
     */
    private static final String CONSENT = "Field trip consent / Asha Rao:Signed, Ravi brings it tomorrow.";

    /** Most tests change the store: each starts from the seed. */
    @Before
    public void freshPortal() throws IOException {
        // Replaces the inherited server with a fresh one, so deletes, replies and uploads made by
        // one test are not seen by the next.
        portal.stop();
        portal = PortalServer.start();
    }

    /** The Messages list once it shows that many rows (the main screen reopens on the last feature). */
    private static ListView messages(Activity main, int rows) {
        ListView list = main.findViewById(R.id.messagesList);
        // Waits until exactly that many rows are shown. A list still at its old count keeps the
        // wait going, which lets tests wait for a delete or a refresh to take effect.
        waitWithClock(() -> list.getChildCount() == rows);
        return list;
    }

    /** Each row as "subject / sender:latest message", with " •" when its unseen dot shows. */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are joined by newlines with no trailing one. For example, a row titled "T" with
            // subtitle "S:M" and a visible dot gives "T / S:M •".
            rows.append(i > 0 ? "\n" : "").append(text(row, R.id.title)).append(" / ").append(text(row, R.id.subtitle))
                    .append(row.findViewById(R.id.new_msg_icon).getVisibility() == View.VISIBLE ? " •" : "");
        }
        return rows.toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the row and opens the conversation it starts. */
    private static ChatActivity open(Activity main, ListView list, int row) {
        // Robolectric only records the started intent, so the chat screen is built from it by
        // hand. The wait below then covers the fetch of its messages.
        list.getChildAt(row).findViewById(R.id.row).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> ((ListView) chat.findViewById(R.id.messagesContainer)).getChildCount() > 0);
        return chat;
    }

    /** The conversation's bubbles, "> " for one on the right, "< " on the left. */
    private static String bubbles(ChatActivity chat) {
        // Idles the main looper so bubbles added by posted work are laid out before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = chat.findViewById(R.id.messagesContainer);
        StringBuilder bubbles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            LinearLayout bubble = (LinearLayout) list.getChildAt(i);
            // Gravity.RIGHT is 0x05 and LEFT is 0x03. LEFT & RIGHT is 0x01, so a left bubble reads
            // as "< ", while END (0x800005) contains RIGHT's bits and reads as "> ".
            bubbles.append((bubble.getGravity() & Gravity.RIGHT) == Gravity.RIGHT ? "> " : "< ")
                    .append(text(bubble, R.id.textMsg)).append('\n');
        }
        return bubbles.toString();
    }

    /** Drags the view along the points (x, y pairs), as a finger does. */
    private static void drag(View view, float... points) {
        // All events share down time t. Ten MOVE events follow, 20 ms apart, then the UP at t+220.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int i = 1; i <= 10; i++) {
            // Step i lies i tenths of the way to the end point; for (100,20) to (100,600), each
            // step adds 58 px to y.
            float x = points[0] + (points[2] - points[0]) * i / 10, y = points[1] + (points[3] - points[1]) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, points[2], points[3], 0));
    }

    /**
     * Pulls the list down to refresh it. Robolectric never ends the spinner's view animation whose end
     * starts the refresh after the pull, so this hands the refresh to the list's listener as that end does.
     */
    private static void pullToRefresh(Activity main) {
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainer);
        drag(swipe, 100, 20, 100, 600);
        // The drag must have gone past the trigger distance; otherwise the spinner never started
        // and the refresh below would not match a real pull.
        assertTrue(swipe.isRefreshing());
        // mListener is the support library's private field for the refresh listener, read by
        // reflection.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /** Logs the teacher in and opens the "+" screen from the Messages list. */
    private CreateMessageTeacherActivity createMessage() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openTile(main, "Messages");
        // Waits for the list first, so the toolbar menu holding the "+" item is in place before it
        // is used.
        messages(main, 2);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add, 0);
        return Robolectric.buildActivity(CreateMessageTeacherActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    private static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks the item in the multi-selection list that a tap on the spinner opens. */
    private static void tick(Activity screen, int spinner, int position) {
        screen.findViewById(spinner).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Ticks one item of the dialog's multi-choice list; the positive button then confirms the
        // choice back to the spinner.
        list.getListView().performItemClick(null, position, position);
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void write(Activity screen, String subject, String text) {
        ((EditText) screen.findViewById(R.id.messageSubject)).setText(subject);
        ((EditText) screen.findViewById(R.id.messageDescription)).setText(text);
    }

    @Test
    public void teacherSeesOwnThreadsNewestFirstWithDotsOnUnseenOnesButNotTheDeletedOne() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openTile(main, "Messages");
        // The consent thread is listed second and carries the unseen dot for the teacher.
        assertEquals("Staff meeting / Vikram Nair:I will be there.\n" + CONSENT + " •", rows(messages(main, 2)));
    }

    @Test
    public void parentSeesTheActiveChildsThreadsAndCannotSwipeThem() {
        MainActivity main = openMain("parent@school.example", "parent123");
        openTile(main, "Messages");
        ListView list = messages(main, 2);
        assertEquals(CONSENT + "\nOld timetable / Vikram Nair:The old timetable is withdrawn. •", rows(list));
        // Swiping is disabled on the parent's rows, and the toolbar has no "+" item, so parents
        // can neither delete nor start threads.
        assertFalse(((SwipeLayout) list.getChildAt(0)).isSwipeEnabled());
        assertNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.add));
    }

    @Test
    public void openedThreadShowsItsMessagesOwnOnTheRightAndLosesItsDotOnRefresh() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openTile(main, "Messages");
        ListView list = messages(main, 2);
        ChatActivity chat = open(main, list, 1);
        assertEquals("Field trip consent", ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle());
        // The teacher's own message is on the right and the parent's answer on the left.
        assertEquals("> Please sign the consent form by Friday.\n< Signed, Ravi brings it tomorrow.\n", bubbles(chat));

        chat.finish();
        pullToRefresh(main);
        // endsWith(CONSENT) holds only once the trailing " •" is gone, so this waits until the
        // refresh marks the thread as seen.
        waitWithClock(() -> rows(list).endsWith(CONSENT));
    }

    @Test
    public void replyShowsAtOnceAndReachesTheOtherSideOnRefresh() {
        MainActivity main = openMain("parent@school.example", "parent123");
        openTile(main, "Messages");
        ListView list = messages(main, 2);
        ChatActivity chat = open(main, list, 0);
        ((EditText) chat.findViewById(R.id.messageEdit)).setText("Thank you!");
        chat.findViewById(R.id.chatSendButton).performClick();
        // The reply shows at once, before any refresh. Both the parent's earlier message and the
        // new one sit on the right.
        assertTrue(bubbles(chat).endsWith("> Signed, Ravi brings it tomorrow.\n> Thank you!\n"));

        chat.finish();
        pullToRefresh(main);
        // After the refresh, the thread moves to the top with the reply as its latest message and
        // no dot, since the parent wrote it.
        waitWithClock(() -> rows(list).startsWith("Field trip consent / Asha Rao:Thank you!\n"));

        MainActivity teacher = openMain("teacher@school.example", "teacher123");
        // For the teacher, the same thread is first and unseen, which proves the reply reached the
        // server.
        assertTrue(rows(messages(teacher, 2)).startsWith("Field trip consent / Asha Rao:Thank you! •\n"));
    }

    @Test
    public void teacherClosesAThreadAndNobodyCanReplyToItAfterwards() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openTile(main, "Messages");
        ChatActivity chat = open(main, messages(main, 2), 1);
        Toolbar toolbar = chat.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.closeThread, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // After closing, a closed notice shows, the text box goes, and the close item leaves the
        // menu.
        waitFor(() -> chat.findViewById(R.id.close_messgae).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.findViewById(R.id.messageEdit).getVisibility());
        assertNull(toolbar.getMenu().findItem(R.id.closeThread));

        MainActivity parent = openMain("parent@school.example", "parent123");
        ChatActivity parentChat = open(parent, messages(parent, 2), 0);
        waitFor(() -> parentChat.findViewById(R.id.close_messgae).getVisibility() == View.VISIBLE);
        // The parent's view of the closed thread shows the same notice and hides the send button.
        assertEquals(View.GONE, parentChat.findViewById(R.id.chatSendButton).getVisibility());
    }

    @Test
    public void teacherDeletesAThreadBySwipingItsRow() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openTile(main, "Messages");
        SwipeLayout row = (SwipeLayout) messages(main, 2).getChildAt(1);
        // Drags from 10 px inside the right edge to x=10 along y=20, a right-to-left swipe that
        // reveals the delete button.
        drag(row, row.getWidth() - 10, 20, 10, 20);
        // The swipe layout settles into Open by animation, so this waits on the clock rather than
        // asserting at once.
        waitWithClock(() -> row.getOpenStatus() == SwipeLayout.Status.Open);
        row.findViewById(R.id.delete).performClick();
        assertEquals("Staff meeting / Vikram Nair:I will be there.", rows(messages(main, 1)));
        // The deleted row is gone and a "Deleted" snackbar confirms it.
        assertEquals("Deleted", snackbar(main));
    }

    @Test
    public void aThreadDeletedWhileTheTeacherGoesHomeStaysDeleted() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openTile(main, "Messages");
        SwipeLayout row = (SwipeLayout) messages(main, 2).getChildAt(1);
        // Opens the row without animation, skipping the drag, since this test only needs the
        // delete button reachable.
        row.open(false);
        row.findViewById(R.id.delete).performClick();
        // Goes home while the delete request may still be in flight, so the list screen is gone
        // before the reply arrives.
        NotesFragmentTest.goHome(main);

        openTile(main, "Messages");
        // Reopening shows one row, so the delete held even though its screen left early.
        assertEquals("Staff meeting / Vikram Nair:I will be there.", rows(messages(main, 1)));
    }

    @Test
    public void newMessageWithADocumentReachesTheParentsOfTheChosenStudents() throws IOException {
        CreateMessageTeacherActivity create = createMessage();
        select(create, R.id.sendToDropdown, 2); // Parent
        Spinner classes = create.findViewById(R.id.classDiv);
        // The class spinner fills from a fetch; it waits for three entries before choosing one.
        waitFor(() -> classes.getCount() == 3);
        select(create, R.id.classDiv, 1); // 5A
        waitFor(() -> ((Spinner) create.findViewById(R.id.classStudents)).getCount() > 0);
        tick(create, R.id.classStudents, 0); // Ravi Rao
        write(create, "Sports day", "Please bring sports shoes.");

        shadowOf(create).clickMenuItem(R.id.action_attach);
        // Picking the document option starts a picker, which is answered below with a temp file's
        // URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Upload Document
        File pdf = File.createTempFile("circular", ".pdf");
        // createTempFile adds a random part to the name, so the later checks use pdf.getName()
        // rather than a fixed name.
        Files.write(pdf.toPath(), "%PDF-1.4 sports day".getBytes());
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(pdf)));
        create.findViewById(R.id.button_publish).performClick();
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it
        // and check that publishing returned to the main screen.
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        // The server kept the file's exact bytes under the attachments path with the file's own
        // name.
        assertTrue(Arrays.equals(Files.readAllBytes(pdf.toPath()),
                portal.attachment("/attachments/messages/12/" + pdf.getName())));

        MainActivity parent = openMain("parent@school.example", "parent123");
        // The parent now has three threads, the new one first and unseen, ahead of the consent
        // thread.
        ListView list = messages(parent, 3);
        assertTrue(rows(list).startsWith("Sports day / Vikram Nair:Please bring sports shoes. •\n" + CONSENT));
        ChatActivity chat = open(parent, list, 0);
        ((ListView) chat.findViewById(R.id.messagesContainer)).getChildAt(0).findViewById(R.id.chat_image).performClick();
        // The attachment icon on the first bubble opens the web view at the message attachment
        // view address plus the folder segment and file name.
        Intent web = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Config.MESSAGE_ATTACHMENT_VIEW + "12/" + pdf.getName(), web.getStringExtra("urlToLoad"));
        ListView consent = open(parent, list, 1).findViewById(R.id.messagesContainer);
        // A thread without an attachment hides the icon on its bubble.
        assertEquals(View.GONE, consent.getChildAt(0).findViewById(R.id.chat_image).getVisibility());
    }

    @Test
    public void newMessageTakesADocumentFromAProviderThatGivesNoFilePath() {
        CreateMessageTeacherActivity create = createMessage();
        select(create, R.id.sendToDropdown, 1); // Teacher
        waitFor(() -> ((Spinner) create.findViewById(R.id.teacherTo)).getCount() > 0);
        tick(create, R.id.teacherTo, 0); // Sunita Menon
        write(create, "Exam rota", "The rota is attached.");

        shadowOf(create).clickMenuItem(R.id.action_attach);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Upload Document
        Intent picker = shadowOf(create).getNextStartedActivity();
        assertAsksForWordOrPdf(picker);
        // A content URI has no file path, so the screen must read the document through the content
        // resolver.
        Uri rota = Uri.parse("content://com.android.providers.downloads.documents/document/rota.pdf");
        // The shadow resolver serves these bytes for that URI, standing in for the provider's
        // stream.
        shadowOf(create.getContentResolver()).registerInputStream(rota, new ByteArrayInputStream("%PDF-1.4 rota".getBytes()));
        shadowOf(create).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(rota));
        create.findViewById(R.id.button_publish).performClick();
        waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);

        // The stored name is not known in advance; it is read from the server row whose body is
        // this message's text.
        String file = stored("threadMessages", "body", "The rota is attached.", "file");
        assertArrayEquals("%PDF-1.4 rota".getBytes(), portal.attachment("/attachments/messages/12/" + file));
    }

    @Test
    public void newMessageReachesTheChosenTeachers() {
        CreateMessageTeacherActivity create = createMessage();
        select(create, R.id.sendToDropdown, 1); // Teacher
        waitFor(() -> ((Spinner) create.findViewById(R.id.teacherTo)).getCount() > 0);
        tick(create, R.id.teacherTo, 0); // Sunita Menon
        write(create, "Timetable", "The new timetable starts on Monday.");
        create.findViewById(R.id.button_publish).performClick();
        waitWithClock(() -> shadowOf(create).peekNextStartedActivity() != null);

        MainActivity admin = openMain("admin@school.example", "admin123");
        // The admin is one of the chosen teachers and sees the new thread first and unseen.
        assertEquals("Timetable / Vikram Nair:The new timetable starts on Monday. •\n"
                + "Staff meeting / Vikram Nair:I will be there. •", rows(messages(admin, 2)));
    }

    @Test
    public void newMessageWithoutSubjectTextOrRecipientIsRefused() {
        CreateMessageTeacherActivity create = createMessage();
        View publish = create.findViewById(R.id.button_publish);
        publish.performClick();
        // Each refusal raises its own toast, in this order: send-to, subject, description,
        // teacher, then student. The texts are matched exactly, including trailing spaces.
        assertEquals("Select Send To", ShadowToast.getTextOfLatestToast());
        select(create, R.id.sendToDropdown, 1); // Teacher
        write(create, "", "Text");
        publish.performClick();
        assertEquals("Please enter subject ", ShadowToast.getTextOfLatestToast());
        write(create, "Subject", "");
        publish.performClick();
        assertEquals("Please enter description ", ShadowToast.getTextOfLatestToast());
        write(create, "Subject", "Text");
        publish.performClick();
        assertEquals("Select Teacher", ShadowToast.getTextOfLatestToast());
        select(create, R.id.sendToDropdown, 2); // Parent
        publish.performClick();
        assertEquals("Select Student name", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts started another screen.
        assertNull(shadowOf(create).peekNextStartedActivity());
    }
}
