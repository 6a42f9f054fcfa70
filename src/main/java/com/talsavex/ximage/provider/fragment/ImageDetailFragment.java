/*
 * Builds one detail page. The URL travels in the fragment's arguments bundle, so it survives the
 * framework recreating the fragment. onCreateView hands that URL and the inflated ImageView to the
 * application's full-size image fetcher.
 */
package com.talsavex.ximage.provider.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talsavex.ximage.MyApplication;
import com.talsavex.ximage.R;

/**
 * One page of the detail pager: the full image of a URL.
 */
public class ImageDetailFragment extends Fragment {
    private static final String IMAGE_DATA_EXTRA = "extra_image_data";

    /**
     * Use this instead of the constructor; the framework restores the arguments set here after
     * recreation.
     */
    public static ImageDetailFragment newInstance(String imageUrl) {
        final ImageDetailFragment f = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString(IMAGE_DATA_EXTRA, imageUrl);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout's root must be an ImageView; attach is false because the pager adds the view
        // itself.
        final ImageView imageView = (ImageView) inflater.inflate(
                R.layout.image_detail_fragment, container, false);
        // A tap on the image goes to the activity when it listens (ImageDetailActivity does).
        if (getActivity() instanceof View.OnClickListener) {
            imageView.setOnClickListener((View.OnClickListener) getActivity());
        }
        ((MyApplication) getActivity().getApplication()).getFullImageFetcher().loadImage(
                getArguments().getString(IMAGE_DATA_EXTRA), imageView);
        // The view is returned before the image is in place; loadImage sets it later unless the
        // bitmap was already in memory.
        return imageView;
    }
}
