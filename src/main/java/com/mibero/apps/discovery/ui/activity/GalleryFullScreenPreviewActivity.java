/*
 * Shows gallery images full screen in a swipeable pager with a row of dots marking the current
 * page. It reads the image list, start position, school id and an optional sub path from the
 * extras, then builds one ImageFragment per image with a URL made from those values. A dot
 * ImageView is made per page, and onPageSelected, the only listener callback that acts, moves the
 * highlight as pages change.
 */
package com.mibero.apps.discovery.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.adapter.ViewPagerAdapter;
import com.mibero.apps.discovery.model.GallerySlider;
import com.mibero.apps.discovery.ui.fragments.ImageFragment;

import java.util.ArrayList;
import java.util.List;

public class GalleryFullScreenPreviewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    LinearLayout pageIndicator;
    ViewPager productViewPager;
    ViewPagerAdapter viewPagerAdapter;

    private List<GallerySlider> galleryList = new ArrayList<>();

    private int dotsCount;
    private ImageView[] dots;
    /**
     * Index of the page to open first; the extra defaults to 0.
     */
    private int curPosition = 0;

    private String schoolId;

    private String defaultSubPath = "gallery";
    private String subPath ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_preview_activity);

        productViewPager = (ViewPager) findViewById(R.id.product_slider);
        pageIndicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        galleryList = (List<GallerySlider>) getIntent().getExtras().getSerializable("GALLERY_LIST");
        curPosition = getIntent().getExtras().getInt("GALLERY_POSITION", 0);
        schoolId =  getIntent().getExtras().getString("SCHOOL_ID");
        // SUB_PATH is optional; when it is absent the default "gallery" is used in the image URLs.
        subPath =  getIntent().getExtras().getString("SUB_PATH", defaultSubPath);

        setImageSlider(galleryList);

        productViewPager.setCurrentItem(curPosition);
        // Called directly because for position 0 the pager is already there and reports no change,
        // which would leave no dot highlighted.
        onPageSelected(curPosition);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Every dot is reset first, then only dot i is highlighted; with three dots and i = 1,
        // dots 0 and 2 end plain and dot 1 selected.
        for (int j = 0; j < dotsCount; j++) {
            dots[j].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }

        dots[i].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    /**
     * Each URL is a fixed base, then subPath, schoolId and the image path; subPath "gallery",
     * schoolId "12" and path "a.jpg" give a URL ending "/gallery/12/a.jpg".
     */
    private void setImageSlider(List<GallerySlider> galleryList) {
        if(galleryList != null && !galleryList.isEmpty()){
            for (GallerySlider item : galleryList) {
                String imagePath = "https://www.school-portal.example/attachments/" + subPath + "/"+schoolId+"/" + item.getImage_path();
                viewPagerAdapter.addFragment(new ImageFragment(), imagePath);
            }

            // The adapter's count equals the number of fragments just added, one per image.
            dotsCount = viewPagerAdapter.getCount();
            setSliderDots(dotsCount);
        }
        // The adapter and listener are attached even when the list is null or empty, in which case
        // no dots are created.
        productViewPager.setAdapter(viewPagerAdapter);
        productViewPager.setOnPageChangeListener(this);
    }

    private void setSliderDots(int count) {
        dots = new ImageView[count];

        for (int i = 0; i < count; i++) {
            dots[i] = new ImageView(getApplicationContext());
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so each dot gets 4 pixels of space on its left and right.
            params.setMargins(4, 0, 4, 0);

            pageIndicator.addView(dots[i], params);
        }

        // The first dot starts highlighted; onPageSelected moves the highlight afterwards.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }
}
