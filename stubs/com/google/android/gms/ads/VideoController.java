/*
 * Stored callbacks are never invoked; only onVideoEnd is declared.
 */
package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads VideoController of a native ad (placeholder ads have no video). */
public class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
