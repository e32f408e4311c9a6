/*
 * A plain holder whose public fields callers read and write directly.
 */
package com.quaranor.slideshow.maker.data;

/**
 * One selected picture: its position in the selection and its file path.
 */
public class Images {
    public int id;
    public String ImagePath;
}
