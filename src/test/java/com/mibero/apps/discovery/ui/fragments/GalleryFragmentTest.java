/*
 * Robolectric tests cover the gallery: the album list with thumbnails, an album's description and
 * images, the full-screen preview with its page dots, and a teacher creating an album or adding
 * images to one. Helpers open the list, find a row by its title, open an album from the intent a
 * tap records, and feed a picker result made of copies of a bundled image. publish waits for the
 * screen to start the next activity, and later checks reload the list or log in as the parent to
 * see the change on the server.
 */
package com.mibero.apps.discovery.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibero.apps.discovery.PortalTest;
import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.ViewPagerAdapter;
import com.mibero.apps.discovery.model.Gallery;
import com.mibero.apps.discovery.model.GallerySlider;
import com.mibero.apps.discovery.ui.activity.CreateGalleryActivity;
import com.mibero.apps.discovery.ui.activity.GalleryDetailsActivity;
import com.mibero.apps.discovery.ui.activity.GalleryFullScreenPreviewActivity;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** Tests of one class share the portal's store: each looks albums up by title and changes only its own. */
public class GalleryFragmentTest extends PortalTest {

    /**
     * Waits for at least two rows, the seeded albums, before handing the list to callers.
     */
    private static ListView openGallery(MainActivity main) {
        openTile(main, "Gallery");
        ListView list = main.findViewById(R.id.galleryList);
        waitFor(() -> list.getChildCount() >= 2);
        return list;
    }

    /**
     * Looks only at laid-out children and returns null when no row has the title, so it can serve
     * both as a lookup and as a waitFor condition.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Taps the album's row and opens the album screen it starts, its images loaded. */
    private static GalleryDetailsActivity openAlbum(MainActivity main, ListView list, String title) {
        row(list, title).performClick();
        // The album screen is built from the intent the row tap recorded; the wait then holds
        // until its image panel turns visible after loading.
        GalleryDetailsActivity album = Robolectric.buildActivity(GalleryDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> album.findViewById(R.id.gallery_details).getVisibility() == View.VISIBLE);
        return album;
    }

    /** Taps "select images" and hands the screen the picker's result: new picture files of the names. */
    private static void pick(Activity screen, String... names) throws IOException {
        // The storage permissions are granted first; the click is then expected to start the
        // picker activity that getNextStartedActivity returns.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.pickImages).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        ArrayList<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(screen.getCacheDir(), name);
            // Every picked file is a copy of the bundled banner image under the requested name;
            // REPLACE_EXISTING lets a name already present in the cache directory be overwritten.
            Files.copy(PortalServer.class.getResourceAsStream("/portal/images/banner.png"), file.toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            paths.add(file.getPath());
        }
        // receiveResult hands the screen the picker's result as if the picker had returned it; the
        // idle then lets the screen handle it.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelector.EXTRA_RESULT, paths));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Publishes and waits for the upload to end, when it opens the main screen. */
    private static void publish(Activity screen) {
        screen.findViewById(R.id.button_publish).performClick();
        // peekNextStartedActivity leaves the intent in place, so the wait only detects that the
        // upload ended and started the next screen.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
    }

    /**
     * Reads a view's text as a plain string.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void everyoneSeesTheSchoolsAlbumsWithTheirThumbnails() {
        MainActivity main = openMain("parent@school.example", "parent123");
        ListView list = openGallery(main);

        ImageView sports = row(list, "Sports Day 2023").findViewById(R.id.galleryThumb);
        ImageView flag = row(list, "Independence Day").findViewById(R.id.galleryThumb);
        // the first published image: logo.jpg (64 px wide) and banner.png (320 px)
        waitWithClock(() -> width(sports) == 64 && width(flag) == 320);
        assertEquals(View.GONE, main.findViewById(R.id.no_gallery).getVisibility());
        // The parent's toolbar has no add item, so parents cannot create albums.
        assertNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.add));
    }

    private static int width(ImageView image) {
        // A thumbnail not yet loaded has no BitmapDrawable and counts as width 0, which keeps the
        // wait polling.
        Drawable shown = image.getDrawable();
        return shown instanceof BitmapDrawable ? ((BitmapDrawable) shown).getBitmap().getWidth() : 0;
    }

    @Test
    public void anAlbumShowsItsDescriptionAndItsPublishedImages() {
        MainActivity main = openMain("parent@school.example", "parent123");
        GalleryDetailsActivity album = openAlbum(main, openGallery(main), "Sports Day 2023");

        assertEquals("Sports Day 2023", ((Toolbar) album.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Races and relays on the school ground.", text(album, R.id.description));
        // The album holds two published images, and the parent gets no button for adding more.
        assertEquals(2, ((RecyclerView) album.findViewById(R.id.vertical_recycle_view)).getAdapter().getItemCount());
        assertEquals(View.GONE, album.findViewById(R.id.floatingButtonAtt).getVisibility());
    }

    @Test
    public void anAlbumThatCannotBeLoadedSaysSo() throws IOException {
        MainActivity main = openMain("parent@school.example", "parent123");
        ListView list = openGallery(main);
        // Stopping the server makes the album request fail, so an error toast replaces the loaded
        // screen.
        portal.stop(); // the network fails
        try {
            openAlbum(main, list, "Sports Day 2023");
            assertEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        } finally {
            // The finally block starts a server again so the tests that follow have one, even when
            // the assertion fails.
            portal = PortalServer.start();
        }
    }

    @Test
    public void aTappedImageOpensFullScreenAndSwipingMovesTheDots() {
        MainActivity main = openMain("parent@school.example", "parent123");
        GalleryDetailsActivity album = openAlbum(main, openGallery(main), "Sports Day 2023");
        RecyclerView grid = album.findViewById(R.id.vertical_recycle_view);
        // Tapping the image at position 1 opens the preview on page 1, so both the pager and the
        // dots start there.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        GalleryFullScreenPreviewActivity preview = Robolectric.buildActivity(GalleryFullScreenPreviewActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        ViewPager pager = preview.findViewById(R.id.product_slider);

        assertShows(pager, preview.findViewById(R.id.viewPagerCountDots), 1, "banner.png");
        pager.setCurrentItem(0);
        // Idling lets the page change reach the dot listener before the dots are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(pager, preview.findViewById(R.id.viewPagerCountDots), 0, "logo.jpg");
    }

    private static void assertShows(ViewPager pager, LinearLayout dots, int page, String file) {
        assertEquals(page, pager.getCurrentItem());
        assertEquals("https://www.school-portal.example/attachments/gallery/12/" + file,
                ((ViewPagerAdapter) pager.getAdapter()).getItem(page).getArguments().getString("IMAGE_PATH"));
        // Dots are compared by the identity of their drawable's ConstantState: only the current
        // page's dot may share the selected dot's state.
        Drawable.ConstantState selected = pager.getResources().getDrawable(R.drawable.selecteditem_dot).getConstantState();
        assertEquals(2, dots.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(i == page, ((ImageView) dots.getChildAt(i)).getDrawable().getConstantState() == selected);
        }
    }

    @Test
    public void aTeacherCreatesAnAlbumThatEveryoneThenSees() throws Exception {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        ListView list = openGallery(main);
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.add, 0));
        CreateGalleryActivity create = Robolectric.buildActivity(CreateGalleryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        create.findViewById(R.id.button_publish).performClick();
        // Publishing first without a title, then without images, checks both refusals in order,
        // each with its own toast.
        assertEquals(create.getString(R.string.album_title_required), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.galleryTitle)).setText("Class picnic");
        ((EditText) create.findViewById(R.id.galleryDescription)).setText("A day at the lake.");
        create.findViewById(R.id.button_publish).performClick();
        assertEquals(create.getString(R.string.album_images_required), ShadowToast.getTextOfLatestToast());

        pick(create, "picnic_1.png", "picnic_2.png");
        RecyclerView strip = create.findViewById(R.id.horizontal_recycle_view);
        // Cancelling the first picked image removes it from the strip, leaving only the second of
        // the two.
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, strip.getAdapter().getItemCount());
        publish(create);

        // A pull on the swipe container reloads the list, and the new album then appears by title.
        pull(main.findViewById(R.id.swipeContainer));
        waitWithClock(() -> row(list, "Class picnic") != null);

        MainActivity parent = openMain("parent@school.example", "parent123"); // opens on the last feature shown
        ListView parentList = parent.findViewById(R.id.galleryList);
        waitFor(() -> row(parentList, "Class picnic") != null);
        row(parentList, "Class picnic").performClick();
        Gallery album = (Gallery) shadowOf(parent).getNextStartedActivity().getSerializableExtra("GALLERY");
        // The album's thumbnail is the second picked file, because the first was cancelled before
        // publishing.
        assertEquals("picnic_2.png", album.getThumb_image());
    }

    @Test
    public void aTeacherAddsImagesToAnAlbumFromItsScreen() throws IOException {
        MainActivity main = openMain("teacher@school.example", "teacher123");
        ListView list = openGallery(main);
        GalleryDetailsActivity album = openAlbum(main, list, "Independence Day");
        // The floating button opens the create screen on this album, prefilled with its title and
        // description.
        album.findViewById(R.id.floatingButtonAtt).performClick();
        CreateGalleryActivity add = Robolectric.buildActivity(CreateGalleryActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        assertEquals("Independence Day", text(add, R.id.galleryTitle));
        assertEquals("Flag hoisting and songs.", text(add, R.id.galleryDescription));

        pick(add, "flag.png");
        publish(add);

        album = openAlbum(main, list, "Independence Day");
        RecyclerView grid = album.findViewById(R.id.vertical_recycle_view);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // After reopening, the album lists two images: its existing one and the new file at index
        // 1.
        List<GallerySlider> shown = (List<GallerySlider>) shadowOf(album).getNextStartedActivity()
                .getSerializableExtra("GALLERY_LIST");
        assertEquals(2, shown.size());
        assertEquals("flag.png", shown.get(1).getImage_path());
    }
}
