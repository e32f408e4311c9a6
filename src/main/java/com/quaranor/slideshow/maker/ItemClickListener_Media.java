package com.quaranor.slideshow.maker;

import android.view.View;

/**
 * Callback for a tapped picture of the open album, with its position.
 */
public interface ItemClickListener_Media {
    void onClick_child(View view, int position);
}
