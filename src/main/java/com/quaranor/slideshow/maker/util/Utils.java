/*
 * Sets the bold default typeface on the given view and changes nothing else about it.
 */
package com.quaranor.slideshow.maker.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class Utils {
    /**
     * Gives a toolbar title the screens' bold face.
     */
    public static void setFont(Context context, TextView textView) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
