package com.quaranor.slideshow.maker;

import android.view.View;

/**
 * Callback for a tapped album row, with its position.
 */
public interface ItemClickListener_Bucket {
    void onClick(View view, int position);
}
