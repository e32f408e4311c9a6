/*
 * Carries no error code or message, unlike the library's AdError.
 */
package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network AdError. {@link #noFill} is this stand-in's no-fill
 * switch: while it is set, every Facebook ad load answers with an error instead of an ad.
 */
public class AdError {
    public static boolean noFill = false;

    AdError() {
    }
}
