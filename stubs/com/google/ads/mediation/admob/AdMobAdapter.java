package com.google.ads.mediation.admob;

/** Stand-in for the Google Mobile Ads AdMobAdapter: the key a request's AdMob extras bundle is kept under. */
public final class AdMobAdapter {
}
