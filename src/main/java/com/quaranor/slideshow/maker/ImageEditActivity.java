/*
 * Lets the user reorder the selected images in a two-column grid by dragging, then moves on to the
 * preview screen, with banner and interstitial ads shown around that flow. Drags go through
 * DragCallback, which swaps items in the adapter, lowers the application's min_pos to the smallest
 * moved index and sets MyBaseApplication.isBreak. Leaving always ends in BackScreen: done, the Up
 * button and onBackPressed try an AdMob interstitial, then a Facebook one, and BackScreen reads
 * the onback flag to choose between opening PreviewActivity and finishing. Ads are reloaded on
 * each resume, gated by FastSave flags for ad removal, connectivity, consent and store users.
 */
package com.quaranor.slideshow.maker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.quaranor.slideshow.maker.View.EmptyRecyclerView;
import com.quaranor.slideshow.maker.adapter.ImageEditAdapter;
import com.quaranor.slideshow.maker.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ImageEditActivity extends AppCompatActivity {
    /**
     * Loaded from R.anim.shake in each onCreate; being static, it holds the instance loaded by the
     * most recently created screen.
     */
    public static Animation shake;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so an
     * older screen being destroyed does not clear a newer one; it is also handed to the consent
     * process.
     */
    public static Activity image_edit_activity;
    ActionBar actionBar;
    private MyBaseApplication application;
    private EmptyRecyclerView rvSelectedImages;
    private ImageEditAdapter imageEditAdapter;
    TextView txt_actionTitle;
    ItemTouchHelper.Callback itemTouchCallback = new DragCallback();
    /**
     * True when the starting intent carries the extra_from_preview key, whatever its value; done
     * then returns a result instead of opening a new preview.
     */
    public boolean isFromPreview = false;

    AdRequest banner_adRequest,interstitial_adRequest;
    RelativeLayout rel_ad_mob_banner_ad,rel_fb_ad_layout,rel_ads;
    /**
     * Chooses what BackScreen does: false, as set by loadPreview and by default, opens
     * PreviewActivity; true, as set by onBackPressed, finishes instead.
     */
    boolean onback;

    // FB Native Banner Ad
    private NativeBannerAd nativeBannerAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout adView;

    /**
     * Both interstitials stay null until AdsProcess loads them; the show methods treat null the
     * same as not loaded and fall through.
     */
    InterstitialAd ad_mob_interstitial;
    com.facebook.ads.InterstitialAd fb_interstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nativeBannerAd = null;
        setContentView(R.layout.activity_image_edit);
        image_edit_activity = this;
        setview();
        // Must follow setContentView, since it looks up the toolbar and title in the inflated
        // layout.
        setUpActionBar();
    }

    private void setview() {
        isFromPreview = getIntent().hasExtra("extra_from_preview");
        application = MyBaseApplication.getInstance();
        // Edit mode stays on while this screen is open; done turns it off, and a denied permission
        // turns it back on.
        application.isEditModeEnable = true;
        shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
        bindView();
        init();
    }

    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        txt_actionTitle = findViewById(R.id.toolbar_title);
        txt_actionTitle.setText(getString(R.string.arrange_images));
        txt_actionTitle.setTextColor(Color.WHITE);
        Utils.setFont(this, txt_actionTitle);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void bindView() {
        this.rvSelectedImages = findViewById(R.id.crvVideoAlbum);
    }

    private void init() {
        // Two columns, vertical, not reversed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        this.imageEditAdapter = new ImageEditAdapter(this);
        this.rvSelectedImages.setLayoutManager(gridLayoutManager);
        this.rvSelectedImages.setItemAnimator(new DefaultItemAnimator());
        this.rvSelectedImages.setEmptyView(findViewById(R.id.list_empty));
        this.rvSelectedImages.setAdapter(this.imageEditAdapter);
        // The helper feeds drag gestures to DragCallback, which reorders the adapter's items.
        new ItemTouchHelper(this.itemTouchCallback).attachToRecyclerView(this.rvSelectedImages);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.clear_done_menu, menu);
        // The shared menu also holds a clear item, which this screen drops, so only done remains.
        menu.removeItem(R.id.menu_clear);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With onback false, as it is until onBackPressed runs, BackScreen here opens
                // PreviewActivity and finishes; from the preview, Up behaves like done and returns
                // a result.
                if (!this.isFromPreview) {
                    BackScreen();
                    break;
                } else {
                    done();
                    break;
                }
            case R.id.menu_done:
                done();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void done() {
        this.application.isEditModeEnable = false;
        if (this.isFromPreview) {
            // The preview that started this screen gets the result, and no new preview is started.
            setResult(RESULT_OK);
            finish();
            return;
        }
        // WRITE_EXTERNAL_STORAGE must be granted before the preview opens; the check answers
        // asynchronously through one of the two listener methods.
        TedPermission.with(this)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        QuaranorHelper.is_ad_closed = false;
                        loadPreview();
                        return;
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        // The user stays on this screen, still arranging.
                        application.isEditModeEnable = true;
                    }
                }).check();
    }

    private void loadPreview() {
        // Finishes the image picker screen, if its static reference is still set, before moving on
        // to the preview.
        if (ImageSelectActivity.imageSelectActviity != null) {
            ImageSelectActivity.imageSelectActviity.finish();
        }
        // Makes BackScreen open PreviewActivity once any interstitial closes, even if
        // onBackPressed set the flag earlier.
        onback = false;
        // With REMOVE_ADS set, no ad is tried and BackScreen runs at once; otherwise it runs when
        // an interstitial closes or directly when none is ready.
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)) {
            ShowAdMobInterstitialAd();
        }else {
            BackScreen();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen builds new banner and interstitial
        // objects.
        AdMobConsent();
        if (this.imageEditAdapter != null) {
            // Rebinds every cell on each resume; the null check covers a resume before init has
            // run.
            this.imageEditAdapter.notifyDataSetChanged();
        }
    }


    /******************************* Statup App Consent Process ***************************************/
    private void AdMobConsent() {
        // Ads removed or no connection hides the ad area; non-EEA users, and EEA users whose
        // consent is already stored, go to AdsProcess; EEA users without stored consent go through
        // the consent process and get no ads loaded here.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (QuaranorClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        AdsProcess();
                    } else {
                        QuaranorClass.DoConsentProcess(this, image_edit_activity);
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
        // Ads load only when GOOGLE_PLAY_STORE_USERS_ONLY is true; otherwise the whole ad area is
        // hidden.
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            LoadAdMobBannerAd();
            LoadAdMobInterstitialAd();
            LoadFBInterstitialAd();
        } else {
            HideViews();
        }
    }

    private void HideViews() {
        // Hiding the outer container hides both the AdMob and the Facebook banner slots at once.
        rel_ads = findViewById(R.id.ad_layout);
        rel_ads.setVisibility(View.GONE);
    }

    /*************************************** Ad Mob Banner Ad ****************************************/
    private void LoadAdMobBannerAd() {
        try {
            rel_ad_mob_banner_ad = findViewById(R.id.ad_mob_rel_ad);
            rel_ad_mob_banner_ad.setVisibility(View.VISIBLE);
            rel_fb_ad_layout = findViewById(R.id.fb_rel_ad);
            rel_fb_ad_layout.setVisibility(View.GONE);
            Bundle extras = new Bundle();
            // The npa value of 1 asks AdMob for non-personalized ads; the extras are attached only
            // when SHOW_NON_PERSONALIZE_ADS is set.
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)) {
                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                banner_adRequest = new AdRequest.Builder().build();
            }
            AdView banner_ad_view = new AdView(this);
            banner_ad_view.setAdSize(AdSize.SMART_BANNER);
            banner_ad_view.setAdUnitId(QuaranorHelper.ad_mob_banner_id);
            // The view joins the layout only in onAdLoaded, where it replaces whatever the
            // container held.
            banner_ad_view.loadAd(banner_adRequest);
            banner_ad_view.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    rel_ad_mob_banner_ad = findViewById(R.id.ad_mob_rel_ad);
                    rel_ad_mob_banner_ad.setVisibility(View.VISIBLE);
                    rel_ad_mob_banner_ad.removeAllViews();
                    rel_ad_mob_banner_ad.addView(banner_ad_view);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e("Ad Mob Banner:","Failed to load Ad Mob banner ad!");
                    // A failed AdMob banner falls back to the Facebook native banner, which has
                    // its own container.
                    rel_ad_mob_banner_ad.setVisibility(View.GONE);
                    LoadFBNativeBannerAd();
                }

                @Override
                public void onAdLeftApplication() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************************************* FB Native Banner Ad ***************************************/
    private void LoadFBNativeBannerAd() {
        rel_fb_ad_layout = findViewById(R.id.fb_rel_ad);
        rel_fb_ad_layout.setVisibility(View.VISIBLE);
        // Any earlier native banner is destroyed before a new one takes the field, so the
        // listener's identity check only accepts the newest ad.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        nativeBannerAd = new NativeBannerAd(this, QuaranorHelper.fb_native_banner_id);
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e("FB Banner Ad:", "FB Banner Ad Error!");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    // Ignore ads that are not the current one
                    return;
                }
                // Inflate Native Banner Ad into Container
                NativeBannerInflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };
        nativeBannerAd.setAdListener(nativeAdListener);
        nativeBannerAd.loadAd();
    }

    private void NativeBannerInflateAd(NativeBannerAd nativeBannerAd) {
        // Clears views registered by an earlier inflate before this ad is bound again.
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        nativeAdLayout.setVisibility(View.VISIBLE);
        // Inflate the Ad view.
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without attaching, so removeAllViews can drop any earlier ad unit before this
        // one is added.
        adView = (LinearLayout) inflater.inflate(R.layout.fb_native_banner_ad_unit, nativeAdLayout, false);
        nativeAdLayout.removeAllViews();
        nativeAdLayout.addView(adView);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        // The options view is added at index 0 of the choices container, after any old one is
        // removed.
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_icon_view);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(
                nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Register the CTA button to listen for clicks.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdCallToAction);
        // Only the call-to-action button is registered as clickable; the icon view is passed
        // separately for the ad's image.
        nativeBannerAd.registerViewForInteraction(
                adView, nativeAdIcon, clickableViews);


    }

    @Override
    protected void onDestroy() {
        // The native banner is unregistered and destroyed along with the activity.
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
            nativeBannerAd.destroy();
        }
        if (image_edit_activity == this) {
            image_edit_activity = null;
        }
        super.onDestroy();
    }

    /**************************************** Ad Mob Interstitial Ad ***************************************/
    private void LoadAdMobInterstitialAd() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)) {
            // Same request choice as the banner: the npa extras only when non-personalized ads are
            // requested.
            interstitial_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            interstitial_adRequest = new AdRequest.Builder().build();
        }
        // A new interstitial is built on each resume, replacing the one from the previous load.
        ad_mob_interstitial = new InterstitialAd(this);
        ad_mob_interstitial.setAdUnitId(QuaranorHelper.ad_mob_interstitial_id);
        ad_mob_interstitial.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Ad Mob Interstitial:","Ad Mob Interstitial Error!");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the AdMob interstitial continues the leave path that showed it, with
                // onback deciding the outcome.
                BackScreen();
            }

        });
        ad_mob_interstitial.loadAd(interstitial_adRequest);
    }

    /**************************************** FB Interstitial Ad *****************************************/
    private void LoadFBInterstitialAd() {
        // Like the AdMob one, this is rebuilt on each resume, and only its dismiss callback moves
        // the flow on.
        fb_interstitialAd = new com.facebook.ads.InterstitialAd(this, QuaranorHelper.fb_interstitial_id);
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("FB Interstitial:","Interstitial Display...");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("FB Interstitial:","Interstitial Dismiss...");
                // Dismissing continues to BackScreen, just as the AdMob close does.
                BackScreen();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("FB Interstitial:","Interstitial Error...");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.e("FB Interstitial:","Interstitial Loaded...");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.e("FB Interstitial:","Interstitial Click...");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.e("FB Interstitial:","Interstitial Logging...");
            }
        };

        fb_interstitialAd.setAdListener(interstitialAdListener);
        fb_interstitialAd.loadAd();
    }



    /******************************* Admob Interstitial Ad ***************************************/

    @Override
    public void onBackPressed() {
        // The flag makes the BackScreen call, including one from an interstitial close, finish
        // (with a result when opened from the preview) instead of opening the preview.
        onback = true;
        // An interstitial is tried first, and BackScreen runs when it closes or at once if none is
        // loaded.
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)) {
            ShowAdMobInterstitialAd();
        }else{
            BackScreen();
        }
    }

    /**
     * Tries a loaded AdMob interstitial, then a loaded Facebook one, then calls BackScreen
     * directly. A shown ad calls BackScreen from its close callback, so every branch reaches
     * BackScreen exactly once.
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

    /******************************* FB Interstitial Ad ***************************************/
    private void ShowFBInterstitialAd() {
        if (fb_interstitialAd != null) {
            if (fb_interstitialAd.isAdLoaded()) {
                fb_interstitialAd.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    /**
     * With onback false, it opens PreviewActivity and finishes. With onback true and
     * isFromPreview, it goes through done, which clears edit mode, sets RESULT_OK and finishes;
     * otherwise it just finishes. Example: back pressed on a screen opened from the preview with
     * REMOVE_ADS set runs onBackPressed, BackScreen and done, which sets the result and finishes.
     */
    public void BackScreen() {
        if(!onback) {
            startActivity(new Intent(ImageEditActivity.this, PreviewActivity.class));
            finish();
        }else {
            if (this.isFromPreview) {
                done();
                return;
            } else {
                finish();
            }
        }
    }

    /**
     * Drag-only reordering for the grid: each step swaps two adapter items and records the lowest
     * index touched.
     */
    class DragCallback extends ItemTouchHelper.Callback {
        DragCallback() {
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Items drag in all four directions and swiping is never enabled.
            return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG,
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning true accepts every move, and ItemTouchHelper then calls onMoved, where the
            // swap happens.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
            // Positions are read from the view holders when the swap happens.
            ImageEditActivity.this.imageEditAdapter.swap(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            // min_pos can only shrink here: with min_pos 4, a move from 5 to 3 leaves 3, and a
            // later move from 7 to 8 keeps it at 3.
            ImageEditActivity.this.application.min_pos = Math.min(ImageEditActivity.this.application.min_pos, Math.min(fromPos, toPos));
            // Set after every move and never cleared in this class.
            MyBaseApplication.isBreak = true;
        }

        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // The idle state is reached when a drag ends. The full refresh redraws every cell
            // after the drop.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                ImageEditActivity.this.imageEditAdapter.notifyDataSetChanged();
            }
        }
    }
}
