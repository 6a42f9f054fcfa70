/*
 * Only the code constructor exists, so this view can't be inflated from an XML layout.
 */
package com.talsavex.ximage.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * The grid's thumbnail view; the grid recycles it for other images.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }
}
