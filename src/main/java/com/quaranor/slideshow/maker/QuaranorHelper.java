package com.quaranor.slideshow.maker;

/**
 * Flags shared between the screens, and the ad unit ids.
 */
public class QuaranorHelper {
    public static boolean is_ad_closed = false;
    public static boolean is_come_from_preview = false;
    public static boolean is_come_from_my_work = false;

    public static String ad_mob_native_ad_id = "ad_mob_native_ad_id";
    public static String ad_mob_interstitial_id = "ad_mob_interstitial_id";
    public static String ad_mob_banner_id = "ad_mob_banner_id";
    public static String fb_native_id = "fb_native_id";
    public static String fb_interstitial_id = "fb_interstitial_id";
    public static String fb_native_banner_id = "fb_native_banner_id";
}
