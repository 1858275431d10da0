/*
 * Stand-in for nereo multi-image-selector (me.nereo.multi_image_selector), which is not served here. It has only
 * the members the app calls: a builder that starts MultiImageSelectorActivity, a small picker that lists the
 * device's images for the user to tick and returns their file paths under EXTRA_RESULT ("select_result").
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {

    /** Result extra: the chosen images' file paths, an ArrayList of String. */
    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_SELECT_COUNT = "select_count";
    static final String EXTRA_ORIGIN = "origin";

    private boolean showCamera;
    private int count = 9;
    private ArrayList<String> origin = new ArrayList<String>();

    private MultiImageSelector() {
    }

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    /** Whether the picker offers to take a photo. */
    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    /** The most images that may be chosen. */
    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    /** The images chosen before, ticked when the picker opens. */
    public MultiImageSelector origin(ArrayList<String> images) {
        origin = images != null ? images : new ArrayList<String>();
        return this;
    }

    /** Opens the picker; its result comes to the activity's onActivityResult with the request code. */
    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(EXTRA_SELECT_COUNT, count);
        intent.putStringArrayListExtra(EXTRA_ORIGIN, origin);
        activity.startActivityForResult(intent, requestCode);
    }
}
