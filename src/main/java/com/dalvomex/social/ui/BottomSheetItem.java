/*
 * Pairs a title with a drawable resource id, and writes either one into a given view.
 */
package com.dalvomex.social.ui;

import android.widget.ImageView;
import android.widget.TextView;

public class BottomSheetItem {
    public final String title;
    public final int imageId;
    public BottomSheetItem(String title, int imageId){
        this.title = title;
        this.imageId = imageId;
    }

    public void applyImage(ImageView imageView) {
        // The id is passed straight to setImageResource, so it must name a drawable.
        imageView.setImageResource(imageId);
    }

    public void applyText(TextView textView) {
        textView.setText(title);
    }
}
