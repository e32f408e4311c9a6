package com.facebook.ads;

/** Stand-in for the Facebook Audience Network Ad type: what every listener callback names. */
public interface Ad {
}
