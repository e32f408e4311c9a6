/*
 * Callback that receives the clicked view and the item it represents, typed by T.
 */
package com.quaranor.slideshow.maker.adapter;

import android.view.View;

public interface OnItemClickListner<T> {
    public void onItemClick(View view, T object);
}
