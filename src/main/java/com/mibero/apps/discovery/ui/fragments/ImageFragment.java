/*
 * Shows one full-screen image whose URL comes from the "IMAGE_PATH" argument, loading it with
 * Picasso into the ImageView behind a photo-library placeholder.
 */
package com.mibero.apps.discovery.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.mibero.apps.discovery.R;

public class ImageFragment extends Fragment {
    private String imageURL;
    private ImageView sliderImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        View v = inflater.inflate(R.layout.gallery_full_screen, container, false);
        final Bundle bundle = getArguments();

        sliderImage = (ImageView) v.findViewById(R.id.image_item);
        imageURL = bundle.getString("IMAGE_PATH");

        // A null or empty path skips loading, leaving the image view as the layout defines it.
        if (imageURL != null && !imageURL.isEmpty() ) {
            // Try the cached copy first, fall back to the network on a miss
            Picasso.with(getContext()).load(imageURL).networkPolicy(NetworkPolicy.OFFLINE).placeholder(R.drawable.ic_photo_library).into(sliderImage, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    // This second request has no network policy, so Picasso may download the
                    // image; onSuccess needs no work because the image is already in the view.
                    Picasso.with(getContext()).load(imageURL).placeholder(R.drawable.ic_photo_library).into(sliderImage);
                }
            });
        }
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
