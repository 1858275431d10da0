/*
 * Robolectric tests drive the class-notes list and its discussion screen against the portal server
 * held in the inherited portal field, logging in as a parent or a teacher. The login, row, tap and
 * attach helpers come statically from NotesFragmentTest, so these tests only name accounts, row
 * positions and expected texts. A typical path opens the list, opens a row's discussion in
 * ClassNotesChatActivity, and then replies, attaches through ClassCreateNotesActivity or deletes
 * by swiping. Other tests then read the effect back through a second login or the server's tables.
 * Because the tests write to the store, the server is replaced before each one.
 */
package com.mibero.apps.discovery.ui.fragments;

import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.assertAsksForWordOrPdf;
import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.attach;
import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.file;
import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.goHome;
import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.onTheRight;
import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.openList;
import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.openRow;
import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.picture;
import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.publish;
import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.refresh;
import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.row;
import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.started;
import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.text;
import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.daimajia.swipe.SwipeLayout;
import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.model.GallerySlider;
import com.mibero.apps.discovery.ui.activity.ClassCreateNotesActivity;
import com.mibero.apps.discovery.ui.activity.ClassNotesChatActivity;
import com.mibero.apps.discovery.ui.activity.GalleryFullScreenPreviewActivity;
import com.mibero.apps.discovery.ui.activity.MainActivity;
import com.mibero.apps.discovery.ui.activity.WebViewActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class ClassNotesFragmentTest extends PortalTest {

    /**
     * Tile title passed to openList and openTile to reach this feature from the dashboard.
     */
    private static final String FEATURE = "Class Notes";

    /** The tests change the store (replies, uploads, deletes): each starts from the seed. */
    @Before
    public void freshPortal() throws IOException {
        // The running server is stopped before a new one is started and stored in the same field,
        // so later portal.table and portal.attachment reads in this class go to the new server.
        portal.stop();
        portal = PortalServer.start();
    }

    /**
     * Each call logs in again and opens a new main screen on the class-notes list, so one test can
     * switch from teacher to parent partway through.
     */
    private static MainActivity parent() {
        return openList("parent@school.example", "parent123", FEATURE);
    }

    /**
     * The teacher's list holds three notes where the parent's holds two, so the same note sits at
     * a different row position for each account.
     */
    private static MainActivity teacher() {
        return openList("teacher@school.example", "teacher123", FEATURE);
    }

    @Test
    public void theParentSeesTheClassNotesOfTheActiveChildsClassNewestFirst() {
        MainActivity main = parent();

        assertEquals(List.of("Water cycle", "Fractions"), titles(main));
        View row = row(main.findViewById(R.id.messagesList), 1);
        assertEquals("5A", text(row, R.id.subtitle));
        assertEquals("Vikram Nair -08 Aug 2024, 10:00 AM", text(row, R.id.info));
    }

    @Test
    public void aClassNoteOpensItsDiscussionWithTheUsersOwnEntriesOnTheRight() {
        // The teacher's list is used here; row 2 is its oldest note, Fractions.
        MainActivity main = teacher();
        assertEquals(List.of("Water cycle", "Poem recital", "Fractions"), titles(main));

        ListView bubbles = openRow(main, 2, ClassNotesChatActivity.class);
        Activity chat = (Activity) bubbles.getContext();
        assertEquals("Fractions", ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle().toString());
        // The discussion holds three entries. The first is the teacher's own and carries an image,
        // so it is drawn on the right; the second is from another user and stays on the left.
        assertEquals(3, bubbles.getCount());
        View first = row(bubbles, 0), second = row(bubbles, 1);
        assertEquals("Today we added fractions with like denominators.", text(first, R.id.textMsg));
        assertEquals(View.VISIBLE, first.findViewById(R.id.chat_image).getVisibility());
        assertTrue(onTheRight(first));
        assertEquals("Good work, class.", text(second, R.id.textMsg));
        assertFalse(onTheRight(second));
    }

    @Test
    public void aTeacherRepliesAndTheParentReadsTheReplyButCannotReply() {
        ListView bubbles = openRow(teacher(), 2, ClassNotesChatActivity.class);
        Activity chat = (Activity) bubbles.getContext();
        ((EditText) chat.findViewById(R.id.messageEdit)).setText("Practise sums 1 to 5 again.");
        chat.findViewById(R.id.chatSendButton).performClick();
        // Idling the main looper runs the posted list update, so the new bubble is counted: three
        // entries become four, and the reply sits at index 3 on the sender's side.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, bubbles.getCount());
        assertTrue(onTheRight(row(bubbles, 3)));
        // The send is asynchronous, so the test polls the server's classNoteEntries table until
        // the reply is stored before the parent's screen loads the discussion.
        waitFor(() -> portal.table("classNoteEntries").toString().contains("Practise sums 1 to 5 again."));

        bubbles = openRow(parent(), 1, ClassNotesChatActivity.class);
        chat = (Activity) bubbles.getContext();
        assertEquals("Practise sums 1 to 5 again.", text(row(bubbles, 3), R.id.textMsg));
        // A parent may read but not write, so the message box, send button and attach button are
        // all INVISIBLE for that account.
        for (int id : new int[]{R.id.messageEdit, R.id.chatSendButton, R.id.attchButton}) {
            assertEquals(View.INVISIBLE, chat.findViewById(id).getVisibility());
        }
    }

    @Test
    public void anImageOpensInThePreviewAndADocumentInTheWebView() {
        // Bubble 0 holds an image and bubble 2 a document, so the same tap on chat_image starts
        // different screens depending on the attachment.
        ListView bubbles = openRow(parent(), 1, ClassNotesChatActivity.class);
        Activity chat = (Activity) bubbles.getContext();

        row(bubbles, 0).findViewById(R.id.chat_image).performClick();
        // getNextStartedActivity returns the intent the tap recorded; nothing is actually launched
        // under Robolectric.
        Intent preview = shadowOf(chat).getNextStartedActivity();
        assertEquals(GalleryFullScreenPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // SUB_PATH and SCHOOL_ID carry the parts of the attachment's location, the notes directory
        // of school 12, that the preview needs to build image URLs.
        assertEquals("notes", preview.getStringExtra("SUB_PATH"));
        assertEquals("12", preview.getStringExtra("SCHOOL_ID"));
        assertEquals("fractions.png",
                ((List<GallerySlider>) preview.getSerializableExtra("GALLERY_LIST")).get(0).getImage_path());

        row(bubbles, 2).findViewById(R.id.chat_image).performClick();
        Intent document = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), document.getComponent().getClassName());
        // The document URL is prefixed with GOOGLE_EMBEDDED_URL, so the web view is handed the
        // embedded viewer address for the file rather than the file itself.
        assertEquals(AppConstants.GOOGLE_EMBEDDED_URL
                + "https://www.school-portal.example/attachments/notes/12/exercises.pdf", document.getStringExtra("urlToLoad"));
    }

    @Test
    public void aTeacherAddsADocumentToAClassNoteAndItShowsInItsDiscussion() throws IOException {
        ListView bubbles = openRow(teacher(), 2, ClassNotesChatActivity.class);
        ((Activity) bubbles.getContext()).findViewById(R.id.attchButton).performClick();
        ClassCreateNotesActivity create = started((Activity) bubbles.getContext(), ClassCreateNotesActivity.class);
        assertEquals(View.GONE, create.findViewById(R.id.toLayout).getVisibility());

        // attach delivers a picker result under request code 2 whose data is a file Uri of a small
        // PDF; its outcome is then checked by assertAsksForWordOrPdf.
        assertAsksForWordOrPdf(
                attach(create, 2, new Intent().setData(Uri.fromFile(file("board.pdf", "%PDF-1.4 board".getBytes())))));
        ((EditText) create.findViewById(R.id.noticeDescription)).setText("Notes from the board");
        // publish returns the main screen that the create screen leads back to.
        MainActivity main = publish(create);

        // The upload lands under the notes directory of school 12 with the picked file's name.
        assertNotNull(portal.attachment("/attachments/notes/12/board.pdf"));
        // The note count stays at three because only an entry was added; waiting for it lets the
        // list reload before row 2 is opened.
        waitFor(() -> ((ListView) main.findViewById(R.id.messagesList)).getCount() == 3);
        bubbles = openRow(main, 2, ClassNotesChatActivity.class);
        assertEquals(4, bubbles.getCount());
        assertEquals("Notes from the board", text(row(bubbles, 3), R.id.textMsg));
        assertEquals(View.VISIBLE, row(bubbles, 3).findViewById(R.id.chat_image).getVisibility());
    }

    @Test
    public void everyRowSwipesAndATeacherDeletesOwnClassNote() {
        // This test deletes from the shared store, which the @Before restart undoes for the next
        // test.
        MainActivity main = teacher();
        ListView list = main.findViewById(R.id.messagesList);
        // Swiping is checked on row 0, a note other than the one deleted below.
        assertTrue(((SwipeLayout) row(list, 0).findViewById(R.id.swipe)).isSwipeEnabled());
        SwipeLayout own = row(list, 2).findViewById(R.id.swipe);

        // open(false) opens the swipe layout without animation, so its delete button can be
        // clicked at once.
        own.open(false);
        own.findViewById(R.id.delete).performClick();
        // Deletion goes to the server first, so the test waits for the list to shrink from three
        // rows to two before checking titles and the snackbar.
        waitFor(() -> list.getCount() == 2);

        assertEquals(List.of("Water cycle", "Poem recital"), titles(main));
        assertEquals("Deleted", snackbar(main));
    }

    @Test
    public void aClassNoteDeletedWhileTheTeacherGoesHomeStaysDeleted() {
        MainActivity main = teacher();
        SwipeLayout own = row(main.findViewById(R.id.messagesList), 2).findViewById(R.id.swipe);
        own.open(false);
        // No wait follows the click: the teacher leaves for home at once, and the deletion must
        // still reach the server.
        own.findViewById(R.id.delete).performClick();
        goHome(main);

        openTile(main, FEATURE);
        // Reopening the tile reloads from the server asynchronously, hence the polling; seeing two
        // titles proves the delete survived leaving the screen.
        waitFor(() -> titles(main).equals(List.of("Water cycle", "Poem recital")));
    }

    @Test
    public void aTeacherCreatesAClassNoteWithImagesForAClassAndItsParentsSeeIt() throws Exception {
        MainActivity main = teacher();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add, 0);
        ClassCreateNotesActivity create = started(main, ClassCreateNotesActivity.class);
        Spinner classes = create.findViewById(R.id.spinner);
        // The spinner's entries arrive asynchronously; the test waits for all three before
        // selecting.
        waitFor(() -> classes.getAdapter().getCount() == 3);

        create.findViewById(R.id.button_publish).performClick();
        // With nothing selected, publish is refused with a toast before any field is checked.
        assertEquals("Please select Participant", ShadowToast.getTextOfLatestToast());
        classes.setSelection(1);
        ((EditText) create.findViewById(R.id.noticeTitle)).setText("Lab safety");
        create.findViewById(R.id.button_publish).performClick();
        // A class and a title without a description are still refused, with a different toast.
        assertEquals("Please enter values properly", ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.noticeDescription)).setText("The rules we agreed on.");
        ArrayList<String> paths = new ArrayList<>(List.of(picture("rules.png").getPath()));
        // Request code 0 with a select_result list of paths stands for the image picker's result.
        attach(create, 0, new Intent().putStringArrayListExtra("select_result", paths));
        publish(create);

        // The count 4 matches the teacher's three seeded notes plus the new one; because the list
        // is newest first, the new note is at index 0.
        refresh(main, 4);
        assertEquals("Lab safety", titles(main).get(0));
        // The parent sees the new note at the top of their own list, which shows that class
        // position 1 is the class of the parent's active child.
        ListView bubbles = openRow(parent(), 0, ClassNotesChatActivity.class);
        assertEquals("The rules we agreed on.", text(row(bubbles, 0), R.id.textMsg));
        assertEquals(View.VISIBLE, row(bubbles, 0).findViewById(R.id.chat_image).getVisibility());
    }
}
