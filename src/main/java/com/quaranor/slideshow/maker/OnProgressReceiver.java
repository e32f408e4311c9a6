package com.quaranor.slideshow.maker;

/**
 * Told on the main thread how far the video encode has gone, in percent.
 */
public interface OnProgressReceiver {
    void onVideoProgressFrameUpdate(float progress);
}
