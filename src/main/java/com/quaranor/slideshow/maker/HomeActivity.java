/*
 * Runs the slideshow app's home screen. It plays a looping preview video that a tap pauses or
 * resumes, with a faded overlay icon. Two buttons, once read-storage permission is granted, open
 * the media picker or the saved-work list. Each resume reads stored flags (remove-ads, online, EEA
 * consent, store-only) and either hides the ad area or loads a native ad (Facebook first, AdMob
 * unified as fallback) plus one AdMob and one Facebook interstitial. The buttons and the back key
 * set action_name, then try the AdMob interstitial, then the Facebook one. NextScreen acts on
 * action_name when a shown interstitial closes, or at once when none is ready.
 */
package com.quaranor.slideshow.maker;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appizona.yehiahd.fastsave.FastSave;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.quaranor.slideshow.maker.View.MyVideoView;
import com.quaranor.slideshow.maker.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Registered in setview as the video view's play/pause listener, so onVideoPause and onVideoPlay
 * fade the overlay icon.
 */
public class HomeActivity extends AppCompatActivity implements MyVideoView.PlayPauseListner {
    /**
     * Loaded once in setview and replayed on the tapped button at each click.
     */
    Animation viewpush;
    ImageView CreateVideo;
    public static final String EXTRA_FROM_PREVIEW = "extra_from_preview";
    ImageView MyCreation;
    TextView txt_actionTitle;
    ActionBar actionBar;
    /**
     * Static reference reassigned in both onCreate and onResume, and passed to the consent helper
     * in AdMobConsent.
     */
    public static Activity home_activity;
    /**
     * Rebuilt on each ads-enabled resume by LoadFBInterstitialAd; ShowFBInterstitialAd goes
     * straight to NextScreen while it is null or not yet loaded.
     */
    com.facebook.ads.InterstitialAd fb_interstitialAd;
    private com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * rel_ads is the outer ad area that HideViews and the loaders toggle; the two inner layouts
     * choose whether the AdMob or the Facebook native ad is shown.
     */
    RelativeLayout rel_ads, rel_ad_mob_native_ad, rel_fb_ad_layout;
    /**
     * Set in PopulateUnifiedNativeAdView and kept so onPause and onDestroy can destroy the AdMob
     * native ad.
     */
    UnifiedNativeAd unified_native_ad;
    InterstitialAd ad_mob_interstitial;
    AdRequest interstitial_adRequest, ad_mob_native_ad_request;

    int click;
    /**
     * Holds the current Facebook native ad; LoadFBNativeAd replaces it, and onAdLoaded compares
     * incoming callbacks against it.
     */
    NativeAd nativeAd = null;

    NativeAdLayout nativeAdLayout;
    /**
     * Kept as a field so onDestroy can release the Facebook media view.
     */
    MediaView nativeAdMedia = null;
    LinearLayout adView;
    /**
     * action_name holds one of the three tokens and starts as BACK; NextScreen compares it
     * case-insensitively, and any other value makes NextScreen do nothing.
     */
    String action_name = "back", BACK = "back", IMAGE_SELECT = "image_select", MY_WORK = "my_work";
    /**
     * While this list is empty, setview plays the bundled raw resource; otherwise it plays a
     * random entry.
     */
    ArrayList<String> video_list = new ArrayList<>();

    MyVideoView videoView;
    String videoPath;
    ImageView ivPlayPause;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        home_activity = HomeActivity.this;
        setview();
        setUpActionBar();
    }

    /**
     * Wires the preview video, the play/pause overlay and both navigation buttons. It also
     * registers this activity for play/pause events and turns on looping once the player is
     * prepared.
     */
    private void setview() {
        viewpush = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.viewpush);
        CreateVideo = findViewById(R.id.img_CreateVideo);
        MyCreation = findViewById(R.id.img_myCreation);


        videoView = findViewById(R.id.videoView);
        if (video_list.size() < 1) {
            // Builds an android.resource URI to the raw resource sample_video inside this app's
            // own package.
            videoPath = "android.resource://" + getPackageName() + "/raw/" + "sample_video";
        } else {
            // getRandomItem needs a non-empty list; the size check above keeps the empty case from
            // reaching it.
            videoPath = getRandomItem(video_list);
        }
        // Playback starts at once; looping is only switched on later, in onPrepared.
        videoView.setVideoPath(videoPath);
        videoView.start();
        ivPlayPause = findViewById(R.id.ivPlayPause);
        ivPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles playback; the listener callbacks registered below then fade the overlay
                // icon in or out.
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });


        CreateVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(viewpush);
                // Asks for READ_EXTERNAL_STORAGE through TedPermission; only the granted callback
                // navigates, and denial leaves the screen unchanged.
                TedPermission.with(HomeActivity.this).
                        setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE).
                        setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                // Both helper flags are reset before navigating; the My Creation
                                // path below resets only is_ad_closed.
                                QuaranorHelper.is_ad_closed = false;
                                QuaranorHelper.is_come_from_preview = false;
                                action_name = IMAGE_SELECT;
                                // With REMOVE_ADS stored as true the picker opens immediately;
                                // otherwise the interstitial chain runs and ends in NextScreen,
                                // which opens the picker because action_name is IMAGE_SELECT.
                                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                                    ShowAdMobInterstitialAd();
                                } else {
                                    ImageSelectScreen();
                                }
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                            }
                        }).
                        check();
            }
        });

        MyCreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(viewpush);
                TedPermission.with(HomeActivity.this).
                        setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE).
                        setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                QuaranorHelper.is_ad_closed = false;
                                action_name = MY_WORK;
                                // Same split as the create path: with no ads the work list opens
                                // directly, else it opens after the interstitial closes or when
                                // none is ready.
                                if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                                    ShowAdMobInterstitialAd();
                                } else {
                                    FolderScreen();
                                }
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                            }
                        }).
                        check();
            }
        });

        videoView.setOnPlayPauseListner(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping is set on the prepared player so the preview repeats until paused.
                mediaPlayer.setLooping(true);
            }
        });
    }

    /**
     * Shows the fixed title "Slide Show" in white, in the font that Utils.setFont applies, on a
     * custom toolbar TextView. The built-in title and up arrow are turned off so only that text
     * appears.
     */
    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        txt_actionTitle = findViewById(R.id.toolbar_title);
        txt_actionTitle.setText("Slide Show");
        txt_actionTitle.setTextColor(Color.WHITE);
        Utils.setFont(HomeActivity.this, txt_actionTitle);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @TargetApi(21)
    public String getRandomItem(ArrayList<String> list) {
        // nextInt(size) returns 0 to size-1; with three paths the index is 0, 1 or 2. A zero size
        // throws IllegalArgumentException, so callers must pass a non-empty list.
        int index = ThreadLocalRandom.current().nextInt(list.size());
        System.out.println("\nIndex :" + index);
        return list.get(index);
    }

    @Override
    public void onVideoPause() {
        // Fades the overlay from alpha 0 to 0.1 over 500 ms; fillAfter keeps it at 0.1 afterwards,
        // and the start callback makes the icon visible so the fade can be seen.
        Animation animation = new AlphaAnimation(0.0f, 0.1f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        ivPlayPause.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivPlayPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onVideoPlay() {
        // Reverse fade from 0.1 to 0 over 500 ms; fillAfter holds alpha at 0, so the icon cannot
        // be seen even though its visibility stays VISIBLE.
        Animation animation = new AlphaAnimation(0.1f, 0.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        ivPlayPause.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivPlayPause.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                ivPlayPause.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
        home_activity = HomeActivity.this;
        AdMobConsent();
    }

    /**
     * Decides whether ads load this pass. With REMOVE_ADS set, or offline, the ad area is hidden.
     * A non-EEA user, or an EEA user with ADS_CONSENT_SET, goes to AdsProcess. An EEA user without
     * consent goes to DoConsentProcess instead, and nothing is loaded here.
     */
    private void AdMobConsent() {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (QuaranorClass.isOnline(HomeActivity.this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        QuaranorClass.DoConsentProcess(HomeActivity.this, home_activity);
                    }
                } else {
                    AdsProcess();
                }
            } else {
                HideViews();
            }
        } else {
            HideViews();
        }
    }

    private void AdsProcess() {
        // Ads load only when GOOGLE_PLAY_STORE_USERS_ONLY is stored as true; its default is false,
        // so an unset flag hides the ad area.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadFBNativeAd();
            LoadAdMobInterstitialAd();
            LoadFBInterstitialAd();
        } else {
            HideViews();
        }
    }

    /**
     * Looks rel_ads up again because this can run before any loader has assigned the field.
     */
    private void HideViews() {

        rel_ads = findViewById(R.id.rel_ads);
        rel_ads.setVisibility(View.GONE);
    }

    /**
     * Fallback native ad, called only from the Facebook native onError. It shows the AdMob
     * container and hides the Facebook one before requesting.
     */
    private void LoadUnifiedNativeAd() {

        rel_ads = findViewById(R.id.rel_ads);
        rel_ads.setVisibility(View.VISIBLE);
        rel_ad_mob_native_ad = findViewById(R.id.ad_mob_rel_ad);
        rel_ad_mob_native_ad.setVisibility(View.VISIBLE);
        rel_fb_ad_layout = findViewById(R.id.fb_rel_ad);
        rel_fb_ad_layout.setVisibility(View.GONE);

        AdLoader.Builder builder = new AdLoader.Builder(HomeActivity.this, QuaranorHelper.ad_mob_native_ad_id);
        // On load a fresh unified view is inflated, filled, and swapped in as the only child of
        // native_ad_layout.
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout = findViewById(R.id.native_ad_layout);
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Any video asset in the native ad starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // A failed AdMob load hides the whole ad area, so when both native networks fail no empty
        // box remains.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Unified Native:", "Failed to load native ad!");
                HideViews();
            }
        }).build();

        // The npa=1 extras bundle is attached only when SHOW_NON_PERSONALIZE_ADS is true;
        // otherwise a plain request is sent.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            ad_mob_native_ad_request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            ad_mob_native_ad_request = new AdRequest.Builder().build();
        }
        adLoader.loadAd(ad_mob_native_ad_request);
    }

    /**
     * Registers each asset view with the unified view, then fills or hides each optional asset.
     * Missing headline, body, call to action or icon become GONE. Missing price, store, rating or
     * advertiser become INVISIBLE and keep their space. setNativeAd comes last so the SDK binds
     * the registered views.
     */
    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        unified_native_ad = nativeAd;
        VideoController vc = nativeAd.getVideoController();
        // The lifecycle callback only forwards the video-end event to the base class.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        View adIcon = adView.findViewById(R.id.ad_app_icon);
        View adHeadline = adView.findViewById(R.id.ad_headline);
        View adBody = adView.findViewById(R.id.ad_body);
        View adStars = adView.findViewById(R.id.ad_stars);
        View adPrice = adView.findViewById(R.id.ad_price);
        View adStore = adView.findViewById(R.id.ad_store);
        View adAdvertiser = adView.findViewById(R.id.ad_advertiser);
        View adCallToAction = adView.findViewById(R.id.ad_call_to_action);

        adView.setIconView(adIcon);
        adView.setHeadlineView(adHeadline);
        adView.setBodyView(adBody);
        adView.setStarRatingView(adStars);
        adView.setPriceView(adPrice);
        adView.setStoreView(adStore);
        adView.setAdvertiserView(adAdvertiser);
        adView.setCallToActionView(adCallToAction);

        com.google.android.gms.ads.formats.MediaView adMediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(adMediaView);

        // The static image view is always hidden; the registered media view shows the main asset
        // instead.
        ImageView adImage = adView.findViewById(R.id.ad_image);
        adImage.setVisibility(View.GONE);
        if (nativeAd.getHeadline() == null) {
            adHeadline.setVisibility(View.GONE);
        } else {
            ((TextView) adHeadline).setText(nativeAd.getHeadline());
            adHeadline.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getBody() == null) {
            adBody.setVisibility(View.GONE);
        } else {
            ((TextView) adBody).setText(nativeAd.getBody());
            adBody.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getCallToAction() == null) {
            adCallToAction.setVisibility(View.GONE);
        } else {
            ((Button) adCallToAction).setText(nativeAd.getCallToAction());
            adCallToAction.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getIcon() == null) {
            adIcon.setVisibility(View.GONE);
        } else {
            ((ImageView) adIcon).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adIcon.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adPrice.setVisibility(View.INVISIBLE);
        } else {
            adPrice.setVisibility(View.VISIBLE);
            ((TextView) adPrice).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adStore.setVisibility(View.INVISIBLE);
        } else {
            adStore.setVisibility(View.VISIBLE);
            ((TextView) adStore).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adStars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adStars).setRating(nativeAd.getStarRating().floatValue());
            adStars.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adAdvertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adAdvertiser).setText(nativeAd.getAdvertiser());
            adAdvertiser.setVisibility(View.VISIBLE);
        }

        // These fixed settings override the checks above. An ad with body text still shows no
        // body, and an ad with no rating still shows the star bar.
        adBody.setVisibility(View.GONE);
        adStars.setVisibility(View.VISIBLE);
        adAdvertiser.setVisibility(View.VISIBLE);
        adStore.setVisibility(View.GONE);
        adPrice.setVisibility(View.GONE);

        adView.setNativeAd(nativeAd);
    }

    private void LoadFBNativeAd() {
        // An earlier resume may have hidden the whole ad area.
        rel_ads = findViewById(R.id.rel_ads);
        // Both the outer area and the Facebook container are made visible before the request, so a
        // loaded ad has somewhere to appear.
        rel_ads.setVisibility(View.VISIBLE);
        rel_fb_ad_layout = findViewById(R.id.fb_rel_ad);
        rel_fb_ad_layout.setVisibility(View.VISIBLE);
        // A new NativeAd replaces the field on each load, after the old one is destroyed, and
        // callbacks are matched against it below.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        nativeAd = new NativeAd(this, QuaranorHelper.fb_native_id);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("FB Native Ad:", "Native Ad Error!");

                // The AdMob container is hidden first, and LoadUnifiedNativeAd then shows it again
                // and hides the Facebook one.
                rel_ad_mob_native_ad = findViewById(R.id.ad_mob_rel_ad);
                rel_ad_mob_native_ad.setVisibility(View.GONE);
                LoadUnifiedNativeAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.e("FB Native Ad:", "Native Ad Loaded!");
                // Ignores callbacks from an ad that a later LoadFBNativeAd call has already
                // replaced or destroyed.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                FBNativeInflateAd(nativeAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        });
        // MediaCacheFlag.NONE requests the ad without pre-caching its media.
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.NONE);
    }

    /**
     * Unregisters any earlier binding, then inflates fb_native_ad_unit without attaching it and
     * makes it the only child of native_ad_container. It fills the text assets and binds media,
     * icon and call-to-action for interaction.
     */
    public void FBNativeInflateAd(NativeAd nativeAd) {
        nativeAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_ad_container);
        nativeAdLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        adView = (LinearLayout) inflater.inflate(R.layout.fb_native_ad_unit, nativeAdLayout, false);
        nativeAdLayout.removeAllViews();
        nativeAdLayout.addView(adView);

        // Add the AdOptionsView
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.

        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdBody.setText(nativeAd.getAdBodyText());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        // The call to action becomes INVISIBLE rather than GONE when absent, so the layout keeps
        // its space.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

        nativeAdMedia.setVisibility(View.VISIBLE);
        nativeAdSocialContext.setVisibility(View.VISIBLE);
        nativeAdTitle.setVisibility(View.VISIBLE);
        nativeAdBody.setVisibility(View.VISIBLE);
        sponsoredLabel.setVisibility(View.VISIBLE);

        // Every media event is only logged; none changes the screen.
        nativeAdMedia.setListener(new MediaViewListener() {
            @Override
            public void onVolumeChange(MediaView mediaView, float volume) {
                Log.e(this.toString(), "MediaViewEvent: Volume " + volume);
            }

            @Override
            public void onPause(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: Paused");
            }

            @Override
            public void onPlay(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: Play");
            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: FullscreenBackground");
            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: FullscreenForeground");
            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: ExitFullscreen");
            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: EnterFullscreen");
            }

            @Override
            public void onComplete(MediaView mediaView) {
                Log.e(this.toString(), "MediaViewEvent: Completed");
            }
        });
        // Only the call-to-action button is registered as clickable, alongside the media and icon
        // views passed to registerViewForInteraction.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    @Override
    protected void onDestroy() {
        // The Facebook media view and native ad are released before super.onDestroy; the AdMob
        // native ad is destroyed after it.
        if (nativeAdMedia != null) {
            nativeAdMedia.destroy();
        }
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
        super.onDestroy();

        if (unified_native_ad != null) {
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each pause destroys the AdMob native ad held in unified_native_ad; the next onResume
        // asks for ads again through AdMobConsent.
        if (unified_native_ad != null) {
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
        }
    }

    /**
     * Creates a new AdMob interstitial on each call, with the same npa choice as the native
     * request. Closing it calls NextScreen so the pending navigation continues, while a failed
     * load is only logged. ShowAdMobInterstitialAd checks isLoaded before showing.
     */
    private void LoadAdMobInterstitialAd() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
            interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else {
            interstitial_adRequest = new AdRequest.Builder().build();
        }
        ad_mob_interstitial = new InterstitialAd(HomeActivity.this);
        ad_mob_interstitial.setAdUnitId(QuaranorHelper.ad_mob_interstitial_id);
        ad_mob_interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Ad Mob Interstitial:", "Ad Mob Interstitial Error!");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                NextScreen();
            }
        });

        ad_mob_interstitial.loadAd(interstitial_adRequest);
    }

    /**
     * Creates a new Facebook interstitial on each call. Dismissal calls NextScreen to finish the
     * pending navigation, while errors are only logged and leave isAdLoaded false for the show
     * path.
     */
    private void LoadFBInterstitialAd() {
        fb_interstitialAd = new com.facebook.ads.InterstitialAd(HomeActivity.this, QuaranorHelper.fb_interstitial_id);
        fb_interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("FB Interstitial:", "Interstitial Display...");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("FB Interstitial:", "Interstitial Dismiss...");
                NextScreen();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("FB Interstitial:", "Interstitial Error...");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.e("FB Interstitial:", "Interstitial Loaded...");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.e("FB Interstitial:", "Interstitial Click...");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.e("FB Interstitial:", "Interstitial Logging...");
            }
        });
        fb_interstitialAd.loadAd();
    }

    @Override
    public void onBackPressed() {
        // action_name is set to BACK so NextScreen ends this activity, after the interstitial
        // closes or at once when none is shown.
        action_name = BACK;
        // With REMOVE_ADS stored as true no interstitial is tried and the activity finishes at
        // once.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            ShowAdMobInterstitialAd();
        } else {
            BackScreen();
        }
    }

    /**
     * Tries AdMob first, then Facebook, then navigates directly. For example, AdMob not yet loaded
     * with Facebook loaded shows the Facebook ad and navigates on dismissal; both missing calls
     * NextScreen immediately.
     */
    private void ShowAdMobInterstitialAd() {
        if (ad_mob_interstitial != null) {
            if (ad_mob_interstitial.isLoaded()) {
                ad_mob_interstitial.show();
            } else {
                ShowFBInterstitialAd();
            }
        } else {
            ShowFBInterstitialAd();
        }
    }

    private void ShowFBInterstitialAd() {
        if (fb_interstitialAd != null) {
            if (fb_interstitialAd.isAdLoaded()) {
                fb_interstitialAd.show();
            } else {
                NextScreen();
            }
        } else {
            NextScreen();
        }
    }

    /**
     * Runs the navigation recorded in action_name; BACK finishes this activity, and the other two
     * tokens start their screens.
     */
    private void NextScreen() {
        if (action_name.equalsIgnoreCase(BACK)) {
            BackScreen();
        } else if (action_name.equalsIgnoreCase(IMAGE_SELECT)) {
            ImageSelectScreen();
        } else if (action_name.equalsIgnoreCase(MY_WORK)) {
            FolderScreen();
        }
    }

    private void BackScreen() {
        finish();
    }

    /**
     * Starts ImageSelectActivity with the extras title "Select media", mode 1 and maxSelection 20,
     * which that activity reads.
     */
    private void ImageSelectScreen() {
        Intent intent = new Intent(HomeActivity.this, ImageSelectActivity.class);
        intent.putExtra("title", "Select media");
        intent.putExtra("mode", 1);
        intent.putExtra("maxSelection", 20);
        startActivity(intent);
    }

    /**
     * Starts MyWorkActivity with the extra page set to "home".
     */
    private void FolderScreen() {
        Intent intent = new Intent(HomeActivity.this, MyWorkActivity.class);
        intent.putExtra("page", "home");
        startActivity(intent);
    }
}
