/*
 * A plain holder whose public fields are set and read directly, with no checks.
 */
package com.quaranor.slideshow.maker.data;

/**
 * The chosen music track: its file path and its length in milliseconds.
 */
public class MusicData {
    public String track_data;
    public long track_duration;
}
