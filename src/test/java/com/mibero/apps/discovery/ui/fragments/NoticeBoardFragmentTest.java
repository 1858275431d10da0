/*
 * Robolectric tests that drive the notices screen of the main activity against the portal server,
 * logging in as a parent or a teacher. Each test opens the notice list and waits for its rows. It
 * then checks who sees which notices, their status and bold (unread) state, what a tapped row
 * starts, deleting by swipe, and publishing through the create screen. Row lookups, read tracking
 * and form pickers are borrowed from the class alert and notes tests. Each reload is awaited by
 * handing waitForReload the cursor that was shown before it.
 */
package com.mibero.apps.discovery.ui.fragments;

import static com.mibero.apps.discovery.ui.fragments.ClassAlertFragmentTest.bold;
import static com.mibero.apps.discovery.ui.fragments.ClassAlertFragmentTest.documentPicker;
import static com.mibero.apps.discovery.ui.fragments.ClassAlertFragmentTest.pickDate;
import static com.mibero.apps.discovery.ui.fragments.ClassAlertFragmentTest.pickImage;
import static com.mibero.apps.discovery.ui.fragments.ClassAlertFragmentTest.row;
import static com.mibero.apps.discovery.ui.fragments.ClassAlertFragmentTest.shown;
import static com.mibero.apps.discovery.ui.fragments.ClassAlertFragmentTest.stored;
import static com.mibero.apps.discovery.ui.fragments.ClassAlertFragmentTest.text;
import static com.mibero.apps.discovery.ui.fragments.ClassAlertFragmentTest.titles;
import static com.mibero.apps.discovery.ui.fragments.ClassAlertFragmentTest.waitForReload;
import static com.mibero.apps.discovery.ui.fragments.NotesFragmentTest.assertAsksForWordOrPdf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.daimajia.swipe.SwipeLayout;
import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.ViewPagerAdapter;
import com.mibero.apps.discovery.constant.AppConstants;
import com.mibero.apps.discovery.network.ServiceHandler;
import com.mibero.apps.discovery.ui.activity.CreateNoticeActivity;
import com.mibero.apps.discovery.ui.activity.GalleryFullScreenPreviewActivity;
import com.mibero.apps.discovery.ui.activity.LogoutActivity;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tests of one class share the portal's store: each changes only notices that the others do not look at. */
@Config(qualifiers = "h1000dp")
public class NoticeBoardFragmentTest extends PortalTest {

    /** The notice board on the main screen, once its notices are fetched. */
    private static ListView notices(MainActivity main) {
        // The list fills after its notices are fetched, so callers must wait for a first child
        // before reading rows; on a board with no notices this wait cannot succeed.
        ListView list = main.findViewById(R.id.noticeBoardList);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /**
     * Opens the Notices tile first, for screens that do not already start on notices; a teacher's
     * main screen does, so those tests call notices directly.
     */
    private static ListView openNotices(MainActivity main) {
        openTile(main, "Notices");
        return notices(main);
    }

    @Test
    public void everyoneSeesTheNoticesForThemActiveOrExpired() {
        MainActivity main = openMain("parent@school.example", "parent123");
        ListView list = openNotices(main);

        List<String> titles = titles(list); // notices that other tests add or delete are newer
        assertFalse(titles.contains("Staff meeting")); // for teaching staff
        // Only the last two titles are checked, since newer notices come first and other tests add
        // or delete them; the parent's oldest two are the rehearsal, then the exam schedule.
        assertEquals(Arrays.asList("Annual day rehearsal", "Exam schedule"), titles.subList(titles.size() - 2, titles.size()));
        // The same board shows both states: the exam schedule has ended, while the rehearsal has
        // not.
        assertEquals("Expired", text(row(list, "Exam schedule"), R.id.status));
        assertEquals("Active", text(row(list, "Annual day rehearsal"), R.id.status));
        assertEquals("Sunita Menon", text(row(list, "Annual day rehearsal"), R.id.created_by));
        // A notice the parent has not yet opened is drawn in bold.
        assertTrue(bold(list, "Exam schedule"));

        // A second login as a teacher, whose board includes the staff-only notice the parent could
        // not see.
        ListView teachers = notices(openMain("teacher@school.example", "teacher123")); // opens on Notices
        // The first fetched rows may not yet include the staff notice, so wait for that row
        // itself.
        waitFor(() -> row(teachers, "Staff meeting") != null);
        assertFalse(bold(teachers, "Staff meeting"));
    }

    @Test
    public void aTappedNoticeIsReadFromThenOnAndOpensItsAttachment() throws Exception {
        MainActivity main = openMain("parent@school.example", "parent123");
        ListView list = openNotices(main);

        // Remembered so that waitForReload can wait for the list the tap triggers.
        Cursor unread = shown(list);
        row(list, "Annual day rehearsal").findViewById(R.id.row).performClick();
        // An image attachment opens the full-screen gallery, built here from the intent the tap
        // started.
        GalleryFullScreenPreviewActivity preview = Robolectric.buildActivity(GalleryFullScreenPreviewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = preview.findViewById(R.id.product_slider);
        // The gallery's first page carries the image's URL under IMAGE_PATH.
        assertEquals("https://www.school-portal.example/attachments/notices/12/banner.png",
                ((ViewPagerAdapter) pager.getAdapter()).getItem(0).getArguments().getString("IMAGE_PATH"));
        // Once the read is recorded the list reloads, and the tapped row loses its bold.
        waitForReload(list, unread);
        assertFalse(bold(list, "Annual day rehearsal"));

        row(list, "Exam schedule").findViewById(R.id.row).performClick();
        // A PDF attachment opens in a web screen instead of the gallery.
        Intent web = shadowOf(main).getNextStartedActivity();
        // The viewer address is the Google embedded prefix followed by the file's full URL.
        assertEquals(AppConstants.GOOGLE_EMBEDDED_URL + "https://www.school-portal.example/attachments/notices/12/syllabus.pdf",
                web.getStringExtra("urlToLoad"));

        Cursor read = shown(list);
        // A pull to refresh fetches the notices again, so the checks below show that the read
        // state came back from the portal and not only from the local list.
        pull(main.findViewById(R.id.swipeContainer));
        waitForReload(list, read);
        assertFalse(bold(list, "Annual day rehearsal"));
        assertFalse(bold(list, "Exam schedule"));
    }

    @Test
    public void aNoticeWithNoEndDateShowsNoStatusInARecycledRow() throws Exception {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        ListView list = openNotices(main);
        // Adds the notice on the portal directly, not through the create screen, so that it
        // carries an empty ToDate.
        new ServiceHandler().makeServiceCall(com.mibero.apps.discovery.config.Config.CREATE_NOTICE, 2, Arrays.<NameValuePair>asList(
                new BasicNameValuePair("DropSenderName", "All"), new BasicNameValuePair("NoticeTitle", "Library week"),
                new BasicNameValuePair("Content", "Return your books."), new BasicNameValuePair("FromDate", "01-01-2027"),
                new BasicNameValuePair("ToDate", ""))); // published on the portal with no end date
        Cursor shown = shown(list);
        // Refresh so the new notice is fetched into the open list.
        pull(main.findViewById(R.id.swipeContainer));
        waitForReload(list, shown);

        View row = row(list, "Library week");
        // With no end date the status text is empty, and the coloured status background is cleared
        // too, so none is left over from a row the view was reused for.
        assertEquals("", text(row, R.id.status));
        assertNull(row.findViewById(R.id.statusLayout).getBackground());
    }

    @Test
    public void aTeacherSwipesAwayTheirOwnNotice() {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        ListView list = openNotices(main);
        // A notice the teacher did not create cannot be swiped.
        assertFalse(((SwipeLayout) row(list, "Staff meeting").findViewById(R.id.swipe)).isSwipeEnabled()); // the admin's

        SwipeLayout swipe = row(list, "Bus timings").findViewById(R.id.swipe);
        assertTrue(swipe.isSwipeEnabled());
        // Opened without animation, so the delete button behind the row can be clicked at once.
        swipe.open(false);
        swipe.findViewById(R.id.delete).performClick();
        // The row disappears once the portal has deleted the notice, and a snackbar confirms it.
        waitFor(() -> row(list, "Bus timings") == null);
        assertEquals("Notice deleted", text(main, android.support.design.R.id.snackbar_text));
    }

    @Test
    public void aTeacherPublishesANoticeWithAnImageForTeachingStaffOnly() throws Exception {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        openNotices(main);
        // The add action returns true only when the toolbar's menu handles it; it starts the
        // create screen.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add, 0));
        CreateNoticeActivity create = Robolectric.buildActivity(CreateNoticeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        create.findViewById(R.id.button_publish).performClick();
        // Publishing the empty form is refused with a toast and starts nothing.
        assertEquals("Please enter values properly", ShadowToast.getTextOfLatestToast());
        ((Spinner) create.findViewById(R.id.spinner)).setSelection(1); // Teaching Staff
        ((EditText) create.findViewById(R.id.noticeTitle)).setText("Sports kit check");
        ((EditText) create.findViewById(R.id.noticeDescription)).setText("Check the kits before Friday.");
        Calendar date = Calendar.getInstance();
        // An end date a week from today keeps the notice active whenever the test runs.
        date.add(Calendar.DAY_OF_MONTH, 7);
        pickDate(create, R.id.noticeToDate, date);
        // The file button's picker is first checked to ask for Word or PDF files; an image is then
        // picked through the same button.
        assertAsksForWordOrPdf(documentPicker(create, R.id.takeFile));
        pickImage(create, R.id.takeFile);
        create.findViewById(R.id.button_publish).performClick();
        // The progress dialog closes as the main screen opens after a successful publish.
        waitWithClock(() -> !ShadowDialog.getLatestDialog().isShowing()); // the progress ends as the main screen opens
        assertEquals(MainActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        // The main screen is started exactly once.
        assertNull(shadowOf(create).getNextStartedActivity()); // once

        // The stored file name is read from the notice's image_path column and must exist on the
        // portal under the notices attachment folder.
        String file = stored("notices", "notice_title", "Sports kit check", "image_path");
        assertNotNull(portal.attachment("/attachments/notices/12/" + file));
        MainActivity teacher = openMain("teacher@school.example", "teacher123"); // opens on Notices
        waitFor(() -> row(notices(teacher), "Sports kit check") != null);
        // The teacher's new row shows the attachment marker.
        assertEquals(View.VISIBLE, row(notices(teacher), "Sports kit check").findViewById(R.id.attachedFile).getVisibility());

        // Log the teacher out before logging in as the parent, who must not see a notice meant for
        // teaching staff.
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        waitFor(logout::isFinishing);
        assertFalse(titles(openNotices(openMain("parent@school.example", "parent123"))).contains("Sports kit check"));
    }
}
