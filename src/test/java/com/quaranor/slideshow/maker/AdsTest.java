/*
 * Robolectric tests of how ads and the ad-consent dialog behave across install source, network
 * state, purchase state and SIM country. Each case sets the installer and SIM country and reruns
 * the application's onCreate, so its start flags are worked out again. It then opens screens and
 * checks the ad views, the interstitial that comes before navigation and the consent flags kept in
 * FastSave. The noFill fields on AdError and AdRequest choose, per test, whether the Facebook or
 * the AdMob request comes back empty. setUp clears both and grants storage permission.
 */
package com.quaranor.slideshow.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appizona.yehiahd.fastsave.FastSave;
import com.facebook.ads.AdError;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Installer package name of the Google Play Store. Any other installer, or none, counts as a
     * non-Play install in these tests.
     */
    private static final String PLAY = "com.android.vending";
    private MyBaseApplication app;

    @Before
    public void setUp() {
        app = (MyBaseApplication) RuntimeEnvironment.getApplication();
        AdError.noFill = false;
        AdRequest.noFill = false;
        TestMedia.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Installed by the given installer, in the given SIM country; the app starts again. */
    private void start(String installer, String simCountry) {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), installer);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(simCountry);
        // Rerun so that flags worked out at start, such as GOOGLE_PLAY_STORE_USERS_ONLY and
        // EEA_USER, follow the installer and country just set.
        app.onCreate();
    }

    private static void idle() {
        // Runs every task queued on the main looper. The tests rely on this to deliver ad
        // callbacks and the navigation held back while an interstitial shows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean flag(String key) {
        // Reads a FastSave flag, giving false when the key was never stored.
        return FastSave.getInstance().getBoolean(key, false);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup takes the screen through create, start and resume before the queue is drained.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    private VideoPlayActivity openPlayer() {
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, new Intent(app, VideoPlayActivity.class)
                .putExtra("path", app.getCacheDir() + "/video.mp4").putExtra("isfolder", "true")).setup().get();
        idle();
        return player;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees only the starts
        // made since the last call. null means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void noPlayInstallOrRemoveAdsOrOffline_hidesAdAreasAndNavigatesAtOnce() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Four cases, each expecting no ads. c = 0 has no installer, c = 1 has REMOVE_ADS stored,
        // c = 2 has no active network, and c = 3 has a Wi-Fi network that is disconnected.
        // REMOVE_ADS is stored on every pass, so it is true only in case 1.
        for (int c = 0; c < 4; c++) {
            start(c == 0 ? null : PLAY, "us");
            FastSave.getInstance().saveBoolean("REMOVE_ADS", c == 1);
            if (c == 2) {
                shadowOf(connectivity).setActiveNetworkInfo(null);
            } else if (c == 3) {
                shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
            }
            HomeActivity home = open(HomeActivity.class);
            assertEquals(View.GONE, home.findViewById(R.id.rel_ads).getVisibility());
            home.findViewById(R.id.img_CreateVideo).performClick();
            // Checked straight after the click with no idle, so navigation must not wait on any
            // ad.
            assertEquals(ImageSelectActivity.class.getName(), next(home));
            home.findViewById(R.id.img_myCreation).performClick();
            assertEquals(MyWorkActivity.class.getName(), next(home));

            ImageEditActivity edit = open(ImageEditActivity.class);
            assertEquals(View.GONE, edit.findViewById(R.id.ad_layout).getVisibility());
            shadowOf(edit).clickMenuItem(R.id.menu_done);
            assertEquals(PreviewActivity.class.getName(), next(edit));
            assertEquals(View.GONE, openPlayer().findViewById(R.id.ad_layout).getVisibility());
        }
    }

    @Test
    public void playInstallOnline_homeShowsFacebookNative_elseAdMobNative_elseHidesTheArea() {
        start(PLAY, "us");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        // The same screen is paused and resumed before the native ad is checked.
        controller.pause().resume();
        idle();
        HomeActivity home = controller.get();
        // A filled Facebook native ad adds one child view carrying its title, body and call to
        // action.
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.native_ad_container)).getChildCount());
        assertEquals("Test Ad", text(home, R.id.native_ad_title));
        assertFalse(text(home, R.id.native_ad_body).isEmpty());
        assertEquals("Open", text(home, R.id.native_ad_call_to_action));

        // With Facebook empty, the AdMob native area shows and the Facebook one is hidden.
        AdError.noFill = true;
        home = open(HomeActivity.class);
        assertEquals(View.GONE, home.findViewById(R.id.fb_rel_ad).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad_mob_rel_ad).getVisibility());
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.native_ad_layout)).getChildCount());
        assertEquals("Test Ad", text(home, R.id.ad_headline));

        // AdError.noFill is still set, so both networks now come back empty and the whole ad area
        // is hidden.
        AdRequest.noFill = true;
        home = open(HomeActivity.class);
        assertEquals(View.GONE, home.findViewById(R.id.rel_ads).getVisibility());
    }

    @Test
    public void playInstallOnline_arrangeAndPlayerShowAdMobBanner_elseFacebookNativeBanner() {
        start(PLAY, "us");
        // On the arrange screen, the AdMob banner view is the first child of its area.
        ViewGroup banner = open(ImageEditActivity.class).findViewById(R.id.ad_mob_rel_ad);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // With AdMob empty, the player hides the AdMob area and fills a Facebook native banner
        // instead.
        AdRequest.noFill = true;
        VideoPlayActivity player = openPlayer();
        assertEquals(View.GONE, player.findViewById(R.id.ad_mob_rel_ad).getVisibility());
        assertEquals("Test Ad", text(player, R.id.native_ad_title));
        assertEquals("Open", text(player, R.id.native_ad_call_to_action));
    }

    @Test
    public void loadedInterstitialShowsBeforeNavigation_whichGoesOnWhenItCloses() {
        start(PLAY, "us");
        HomeActivity home = open(HomeActivity.class);
        // A loaded interstitial holds back navigation. Right after the click nothing has started
        // and the ad no longer reports loaded because it is showing. Idling lets it close, and
        // then the start goes through.
        assertTrue(home.ad_mob_interstitial.isLoaded());
        home.findViewById(R.id.img_CreateVideo).performClick();
        assertNull(next(home));
        assertFalse(home.ad_mob_interstitial.isLoaded());
        idle();
        assertEquals(ImageSelectActivity.class.getName(), next(home));

        // Without an AdMob fill the Facebook interstitial takes its turn.
        AdRequest.noFill = true;
        home = open(HomeActivity.class);
        assertTrue(home.fb_interstitialAd.isAdLoaded());
        home.findViewById(R.id.img_myCreation).performClick();
        assertNull(next(home));
        idle();
        assertEquals(MyWorkActivity.class.getName(), next(home));

        // The arrange screen's Done menu waits for the Facebook interstitial in the same way,
        // since AdRequest.noFill is still set.
        ImageEditActivity edit = open(ImageEditActivity.class);
        shadowOf(edit).clickMenuItem(R.id.menu_done);
        assertNull(next(edit));
        idle();
        assertEquals(PreviewActivity.class.getName(), next(edit));
    }

    /** Back shows a loaded interstitial first; the screen leaves when it closes, with OK to the preview. */
    @Test
    public void backWithLoadedInterstitial_leavesWhenItCloses() {
        start(PLAY, "us");
        HomeActivity home = open(HomeActivity.class);
        ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class,
                new Intent(app, ImageEditActivity.class).putExtra(HomeActivity.EXTRA_FROM_PREVIEW, true)).setup().get();
        idle();
        home.onBackPressed();
        edit.onBackPressed();
        assertFalse(home.ad_mob_interstitial.isLoaded());
        assertFalse(edit.ad_mob_interstitial.isLoaded());
        // Neither screen finishes until the looper runs and the shown interstitials close.
        assertFalse(home.isFinishing());
        assertFalse(edit.isFinishing());
        idle();
        assertTrue(home.isFinishing());
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void eeaUserWithoutConsent_getsTheDialog_andNonPersonalisedAdsOnTheNextResume() {
        // de is an EEA country and no consent is stored yet. So the dialog shows, no AdMob
        // interstitial is created, and the native container stays empty.
        start(PLAY, "de");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        HomeActivity home = controller.get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(home.ad_mob_interstitial);
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.native_ad_container)).getChildCount());

        // The negative button stores consent as given and asks for non-personalised ads.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(flag("ADS_CONSENT_SET"));
        assertTrue(flag("SHOW_NON_PERSONALIZE_ADS"));

        // Facebook is emptied so that the AdMob native ad, whose request carries the npa extra,
        // fills on resume.
        AdError.noFill = true;
        controller.pause().resume();
        idle();
        assertEquals("Test Ad", text(home, R.id.ad_headline));
        assertEquals("1", home.ad_mob_native_ad_request.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        assertEquals("1", home.interstitial_adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void personalisedAnswer_storesConsent_andRequestsCarryNoNpaExtra() {
        // fr is also in the EEA, and here the dialog comes from the arrange screen.
        start(PLAY, "fr");
        ActivityController<ImageEditActivity> controller = Robolectric.buildActivity(ImageEditActivity.class).setup();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(flag("ADS_CONSENT_SET"));
        assertFalse(flag("SHOW_NON_PERSONALIZE_ADS"));

        controller.pause().resume();
        idle();
        ImageEditActivity edit = controller.get();
        assertTrue(((ViewGroup) edit.findViewById(R.id.ad_mob_rel_ad)).getChildAt(0) instanceof AdView);
        // Personalised requests have no AdMobAdapter extras bundle at all, not just a bundle
        // without the npa key.
        assertNull(edit.banner_adRequest.getNetworkExtrasBundle(AdMobAdapter.class));
        assertNull(edit.interstitial_adRequest.getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void startFlags_playStoreFromTheInstaller_eeaFromSimCountryElseLocale() {
        // Before any start call both flags are false, because setUp never calls start.
        assertFalse(flag("GOOGLE_PLAY_STORE_USERS_ONLY"));
        assertFalse(flag("EEA_USER"));
        // The SIM country decides EEA even when the installer is not the Play Store.
        start("com.other.store", "de");
        assertFalse(flag("GOOGLE_PLAY_STORE_USERS_ONLY"));
        assertTrue(flag("EEA_USER"));
        start(PLAY, "us");
        assertTrue(flag("GOOGLE_PLAY_STORE_USERS_ONLY"));
        assertFalse(flag("EEA_USER"));

        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            // An empty SIM country falls back to the default locale's country, France here. A
            // non-empty SIM country such as ch wins over the French locale.
            start(PLAY, "");
            assertTrue(flag("EEA_USER"));
            start(PLAY, "ch");
            assertFalse(flag("EEA_USER"));
        } finally {
            // The default locale applies to the whole process, so it is restored for the tests
            // that follow.
            Locale.setDefault(locale);
        }
    }
}
