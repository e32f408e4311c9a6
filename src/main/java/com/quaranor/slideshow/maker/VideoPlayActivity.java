/*
 * Plays one saved video whose path comes from the launching intent. The screen has a tap-to-toggle
 * play/pause icon, a seek bar, elapsed and total time labels, and buttons to delete, share or
 * leave. onCreate binds views, reads the intent and wires listeners. While the video plays, a
 * Handler-posted runnable polls the player every 100 ms; it is cancelled on pause, on completion
 * and while the seek bar is touched. Play and pause callbacks arrive from MyVideoView through the
 * PlayPauseListner interface. On every resume, stored preferences decide whether to show an AdMob
 * banner (falling back to a Facebook native banner when it fails) or to hide the ad area.
 */
package com.quaranor.slideshow.maker;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.appizona.yehiahd.fastsave.FastSave;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quaranor.slideshow.maker.View.MyVideoView;
import com.quaranor.slideshow.maker.util.FileUtil;
import com.quaranor.slideshow.maker.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayActivity extends AppCompatActivity implements MyVideoView.PlayPauseListner, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener
{
    /**
     * Set in onCreate and handed to the consent process in AdMobConsent; it holds the most
     * recently created instance and is not cleared in this class.
     */
    public static VideoPlayActivity video_play_activity; //Instance of class

    ImageView img_folder,img_delete, img_share;
    TextView txt_actionTitle;
    ActionBar actionBar;

    /**
     * Playback position in milliseconds, written by the update task on each tick and again after a
     * seek-bar drag ends.
     */
    private int currentDuration;
    private File videoFile;
    private ImageView ivPlayPause;
    private MyVideoView videoView;
    private TextView tvDuration, tvDurationEnd;
    private SeekBar sbVideo;
    /**
     * Created when the activity is constructed on the main thread, so the update task runs there
     * and may touch views directly.
     */
    private Handler mHandler = new Handler();
    private Runnable mUpdateTimeTask;
    /**
     * Grows by 100 on every tick of the update task, so it counts ticks in milliseconds rather
     * than reading the player.
     */
    private Long tempCapturetime = 0L;
    private String videoPath;
    /**
     * Becomes true when playback reaches the end; while true, the update task stops reposting
     * itself, and starting playback sets it back to false.
     */
    private boolean isComplate = false;

    Animation viewpush;
    /**
     * Raw "isfolder" intent extra, compared with the string "true" both for the folder button's
     * icon and for where that button leads.
     */
    String isfolder;

    private NativeAdLayout nativeAdLayout;
    private NativeBannerAd nativeBannerAd = null;
    private LinearLayout adView;

    RelativeLayout rel_ads, rel_fb_ad_layout, rel_ad_mob_banner_ad;
    AdRequest banner_adRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.activity_video_play);
            video_play_activity = this;

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

            // Both calls run inside the try block, so an exception in either is printed and the
            // screen keeps whatever setup finished before it.
            setview();
            setUpActionBar();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setview()
    {
        // Loaded before the listeners exist because every button click plays it; bindView must run
        // before init and addListner, since both use the bound fields.
        viewpush = AnimationUtils.loadAnimation(this, R.anim.viewpush);
        bindView();
        init();
        addListner();
    }

    private void bindView()
    {
        videoView = findViewById(R.id.videoView);
        tvDuration = findViewById(R.id.tvDuration1);
        tvDurationEnd = findViewById(R.id.tvDuration);
        ivPlayPause = findViewById(R.id.ivPlayPause);
        sbVideo = findViewById(R.id.sbVideo);

        img_delete = findViewById(R.id.img_delete);
        img_share = findViewById(R.id.img_share);
        img_folder = findViewById(R.id.img_folder);
    }

    private void init()
    {
        // The path extra must be present, because new File throws on a null path; the same file
        // backs playback, delete and share.
        videoPath = getIntent().getStringExtra("path");
        isfolder = getIntent().getStringExtra("isfolder");

        videoFile = new File(videoPath);
        videoView.setVideoPath(videoPath);

        // When the extra is "true", the button shows the home icon and a click goes to HomeScreen;
        // otherwise it shows the folder icon and a click goes to FolderScreen.
        if (isfolder.equals("true"))
        {
            img_folder.setImageResource(R.drawable.home);
        }
        else
        {
            img_folder.setImageResource(R.drawable.folder);
        }
    }

    private void setUpActionBar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        txt_actionTitle = findViewById(R.id.toolbar_title);
        txt_actionTitle.setText("My Story");
        txt_actionTitle.setTextColor(Color.WHITE);
        Utils.setFont(VideoPlayActivity.this, txt_actionTitle);

        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        // The default title is hidden because the custom toolbar TextView carries the title; the
        // up arrow is handled in onOptionsItemSelected.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void addListner()
    {
        // The clicker area, the video surface and the icon all reach the same play/pause toggle in
        // onClick.
        findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
        videoView.setOnClickListener(this);
        ivPlayPause.setOnClickListener(this);
        sbVideo.setOnSeekBarChangeListener(this);

        img_delete.setOnClickListener(this);
        img_folder.setOnClickListener(this);
        img_share.setOnClickListener(this);

        // Each tick, unless playback has completed, reads the player position, refreshes both
        // labels and moves the seek bar, then reposts itself 100 ms later. Because the bar's max
        // is the duration in milliseconds, a position of 12,500 in a 30,000 ms video puts the
        // thumb at 12500 of 30000.
        mUpdateTimeTask = new Runnable()
        {
            public void run()
            {
                if (!isComplate)
                {
                    currentDuration = videoView.getCurrentPosition();

                    tempCapturetime = tempCapturetime + 100;
                    tvDuration.setText(FileUtil.getDuration(videoView.getCurrentPosition()));
                    tvDurationEnd.setText(FileUtil.getDuration(videoView.getDuration()));
                    sbVideo.setProgress(currentDuration);


                    mHandler.postDelayed(this, 100);
                }
            }
        };
        // Lets MyVideoView report play and pause to onVideoPlay and onVideoPause here.
        videoView.setOnPlayPauseListner(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer)
            {
                try
                {
                    // After preparation the player seeks to 100 ms before any playback starts, and
                    // the bar's max becomes the duration in milliseconds, which is why progress
                    // values elsewhere are plain positions.
                    mediaPlayer.seekTo(100);
                    sbVideo.setMax(mediaPlayer.getDuration());
                    progressToTimer(mediaPlayer.getDuration(), mediaPlayer.getDuration());
                    tvDuration.setText(FileUtil.getDuration(mediaPlayer.getCurrentPosition()));
                    tvDurationEnd.setText(FileUtil.getDuration(mediaPlayer.getDuration()));
                }
                catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer mediaPlayer)
            {
                // Setting the flag also stops any tick that runs later from reposting; both labels
                // then show the full duration.
                isComplate = true;
                mHandler.removeCallbacks(mUpdateTimeTask);
                tvDuration.setText(FileUtil.getDuration(mediaPlayer.getDuration()));
                tvDurationEnd.setText(FileUtil.getDuration(mediaPlayer.getDuration()));

                if (mHandler != null && mUpdateTimeTask != null)
                {
                    mHandler.removeCallbacks(mUpdateTimeTask);
                }
                // Fades the icon from fully transparent to 10% opacity over 500 ms and holds that
                // value; the listener makes the view visible as the fade begins.
                Animation anim = new AlphaAnimation(0.0f, 0.1f);
                anim.setDuration(500);
                anim.setFillAfter(true);

                ivPlayPause.startAnimation(anim);
                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    public void onAnimationStart(Animation animation)
                    {
                        ivPlayPause.setVisibility(View.VISIBLE);
                    }

                    public void onAnimationEnd(Animation animation) {}
                    public void onAnimationRepeat(Animation animation) {}
                });
            }
        });
    }

    /**
     * Runs when MyVideoView reports a pause. Stopping the polling loop freezes the labels and bar
     * at the pause point, and the icon fades in the same way as on completion.
     */
    public void onVideoPause()
    {
        if (mHandler != null && mUpdateTimeTask != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
        }
        Animation anim = new AlphaAnimation(0.0f, 0.1f);
        anim.setDuration(500);
        anim.setFillAfter(true);

        ivPlayPause.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
                ivPlayPause.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    /**
     * Runs when MyVideoView reports playback starting; it restarts polling, then fades the icon
     * from 10% opacity to transparent and holds it there.
     */
    public void onVideoPlay()
    {
        updateProgressBar();
        Animation anim = new AlphaAnimation(0.1f, 0.0f);
        anim.setDuration(500);
        anim.setFillAfter(true);

        ivPlayPause.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)
            {
                ivPlayPause.setVisibility(View.VISIBLE);
            }

            public void onAnimationEnd(Animation animation) {}

            public void onAnimationRepeat(Animation animation) {
                ivPlayPause.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Any pending tick is removed before a new one is posted, so repeated calls from play events
     * and seeks keep a single polling loop; the first refresh comes 100 ms later.
     */
    public void updateProgressBar()
    {
        try
        {
            mHandler.removeCallbacks(mUpdateTimeTask);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    public void onClick(View view)
    {
        // Dispatches on the clicked view's id; every button case first plays the push animation.
        switch (view.getId())
        {
            case R.id.img_delete:
            {
                view.startAnimation(viewpush);
                // Nothing is removed here; the dialog asks first, and only its Yes button deletes.
                deleteDialog(videoFile.toString());
                break;
            }

            case R.id.img_folder:
            {
                view.startAnimation(viewpush);

                if (isfolder.equals("true"))
                {
                    HomeScreen();
                }
                else
                {

                    FolderScreen();
                }
                break;
            }
            case R.id.img_share:
            {
                view.startAnimation(viewpush);
                // Playback is paused before the chooser covers the screen.
                if (videoView.isPlaying())
                {
                    videoView.pause();
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, "Slow And Fast Video");
                share.setType("video/*");
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(videoFile));
                share.putExtra(Intent.EXTRA_TEXT, "video");

                startActivity(Intent.createChooser(share, "Where to Share?"));
                break;
            }

            // Toggles playback. Starting again also clears isComplate, so once the update task is
            // posted it keeps rescheduling instead of stopping after one tick.
            case R.id.ivPlayPause:
            case R.id.list_item_video_clicker:
            case R.id.videoView:
                if (videoView.isPlaying())
                {
                    videoView.pause();
                }
                else
                {
                    videoView.start();
                    isComplate = false;
                }
                break;
        }
    }

    /**
     * Finishes every listed screen whose static instance is non-null, then this one. Unlike
     * FolderScreen, it starts no new activity.
     */
    private void HomeScreen()
    {
        if (HomeActivity.home_activity != null)
        {
            HomeActivity.home_activity.finish();
        }
        if (MyWorkActivity.myWorkActivity != null)
        {
            MyWorkActivity.myWorkActivity.finish();
        }

        if (ImageEditActivity.image_edit_activity != null)
        {
            ImageEditActivity.image_edit_activity.finish();
        }

        if (ImageSelectActivity.imageSelectActviity != null)
        {
            ImageSelectActivity.imageSelectActviity.finish();
        }
        if (PreviewActivity.previewActivity != null)
        {
            PreviewActivity.previewActivity.finish();
        }

        finish();
    }

    /**
     * Closes the same set of screens, then opens MyWorkActivity with page "start" before finishing
     * itself, so the work list replaces the closed stack.
     */
    private void FolderScreen()
    {
        if (HomeActivity.home_activity != null)
        {
            HomeActivity.home_activity.finish();
        }
        if (MyWorkActivity.myWorkActivity != null)
        {
            MyWorkActivity.myWorkActivity.finish();
        }

        if (ImageEditActivity.image_edit_activity != null)
        {
            ImageEditActivity.image_edit_activity.finish();
        }

        if (ImageSelectActivity.imageSelectActviity != null)
        {
            ImageSelectActivity.imageSelectActviity.finish();
        }
        if (PreviewActivity.previewActivity != null)
        {
            PreviewActivity.previewActivity.finish();
        }

        Intent intent = new Intent(this, MyWorkActivity.class);
        intent.putExtra("page", "start");
        startActivity(intent);
        finish();
    }

    /**
     * The path is captured as final for the listener. Yes deletes and closes this screen, while No
     * only dismisses the dialog.
     */
    private void deleteDialog(final String filepath)
    {
        new AlertDialog.Builder(this, R.style.AlertDialog)
                .setTitle(R.string.app_name)
                .setMessage("Are you sure ? \nYour want to delete these video!")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                deleteVideoFile(filepath);
                                finish();
                            }
                        })
                .setNegativeButton("No", null).create().show();
    }


    /**
     * Removes the file from disk and deletes the MediaStore video row whose DATA column equals the
     * same path, so media listings drop it too. The toast is shown whether or not the file
     * existed.
     */
    public void deleteVideoFile(String stringPath)
    {
        File f = new File(stringPath);
        if (f.exists())
        {
            f.delete();
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            getContentResolver().delete(uri, MediaStore.Video.Media.DATA + "=?", new String[]{stringPath});
        }
        Toast.makeText(this, "Video Deleted Successfully", Toast.LENGTH_SHORT).show();
    }


    /**
     * Left empty, so dragging alone does not seek; the player moves only when the touch ends.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Stops polling so the update task does not pull the thumb back while the user drags it.
     */
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Cancels polling, seeks the player to the raw progress (a millisecond position, since max is
     * the duration), and resumes polling only if the video is still playing. When paused, the
     * labels keep their old text until the next play.
     */
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        mHandler.removeCallbacks(mUpdateTimeTask);
        currentDuration = progressToTimer(seekBar.getProgress(), videoView.getDuration());
        videoView.seekTo(seekBar.getProgress());
        if (videoView.isPlaying())
        {
            updateProgressBar();
        }
    }

    /**
     * Treats progress as a percentage and the total as milliseconds, truncated to whole seconds.
     * For example, with progress 50 and a total of 30,500 ms, 30500/1000 = 30, 0.5 × 30 = 15.0,
     * cast to 15, giving 15000.
     */
    public int progressToTimer(int progress, int totalDuration)
    {
        return ((int) ((progress / 100.0d) * (totalDuration / 1000))) * 1000;
    }

    /**
     * Reports whether the package manager knows the given package name, returning false when the
     * lookup throws NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename, Context context)
    {
        try
        {
            context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar up arrow goes through BackScreen; the superclass result is still returned
        // for every item.
        if (item.getItemId() == android.R.id.home)
        {
            BackScreen();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pauses playback whenever the activity leaves the foreground, including when the share
        // chooser opens.
        videoView.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The ad decision reruns on every resume, so returning to this screen requests a new
        // banner.
        AdMobConsent();
    }

    /**
     * If ads are removed or the device is offline, the ad area is hidden. An EEA user without
     * stored consent goes to the consent process; everyone else loads ads. All flags default to
     * false, so an online device with no stored flags goes straight to AdsProcess.
     */
    private void AdMobConsent()
    {
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false))
        {
            if (QuaranorClass.isOnline(this))
            {
                if (FastSave.getInstance().getBoolean("EEA_USER", false))
                {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false))
                    {
                        AdsProcess();
                    }
                    else
                    {
                        // Passes the static instance, which is this activity once onCreate has
                        // run.
                        QuaranorClass.DoConsentProcess(this, video_play_activity);
                    }
                }
                else
                {
                    AdsProcess();   //If user is not EEA, means this condition false then load ad
                }
            }
            else
            {
                HideViews();
            }
        }
        else
        {
            HideViews();
        }
    }

    private void AdsProcess()
    {
        //Show ads only to Google Play Store users
        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false))
        {
            LoadAdMobBannerAd();
        }
        else
        {
            //Not a Google Play Store user: hide the ad views
            HideViews();
        }
    }
    /**
     * Hides the whole ad container, covering both the AdMob slot and the Facebook slot.
     */
    private void HideViews()
    {
        rel_ads = findViewById(R.id.ad_layout);
        rel_ads.setVisibility(View.GONE);
    }

    private void LoadAdMobBannerAd()
    {
        try
        {
            // The AdMob slot is shown and the Facebook slot hidden before the request, so only one
            // slot is visible at a time.
            rel_ad_mob_banner_ad = findViewById(R.id.ad_mob_rel_ad);
            rel_ad_mob_banner_ad.setVisibility(View.VISIBLE);

            rel_fb_ad_layout = findViewById(R.id.fb_rel_ad);
            rel_fb_ad_layout.setVisibility(View.GONE);

            Bundle extras = new Bundle();
            extras.putString("npa", "1");   //for non-personalize Ads
            // The non-personalized extras are attached only when this flag is set; otherwise a
            // default request is sent.
            if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false))
            {
                banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }
            else
            {
                banner_adRequest = new AdRequest.Builder().build();
            }

            // The banner view is built in code and attached to the slot only in onAdLoaded, so a
            // load that fails never adds it.
            final AdView banner_ad_view = new AdView(this);
            banner_ad_view.setAdSize(AdSize.SMART_BANNER);
            banner_ad_view.setAdUnitId(QuaranorHelper.ad_mob_banner_id);
            banner_ad_view.loadAd(banner_adRequest);
            banner_ad_view.setAdListener(new AdListener()
            {
                public void onAdLoaded()
                {
                    rel_ad_mob_banner_ad = findViewById(R.id.ad_mob_rel_ad);
                    rel_ad_mob_banner_ad.setVisibility(View.VISIBLE);
                    // Each resume creates a new AdView; clearing the slot first keeps a single
                    // banner in it.
                    rel_ad_mob_banner_ad.removeAllViews();
                    rel_ad_mob_banner_ad.addView(banner_ad_view);
                }

                // On failure the AdMob slot is hidden and the Facebook native banner is tried
                // instead.
                public void onAdFailedToLoad(int errorCode)
                {
                    Log.e("Ad Mob Banner:", "Failed to load Ad Mob banner ad!");
                    rel_ad_mob_banner_ad.setVisibility(View.GONE);
                    LoadFBNativeBannerAd();
                }

                public void onAdOpened() {}

                public void onAdLeftApplication() {}

                public void onAdClosed() {}

                public void onAdClicked() {}
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Makes the Facebook slot visible and destroys any earlier ad before creating a new one, so
     * only the newest ad object stays referenced by the field.
     */
    private void LoadFBNativeBannerAd()
    {
        rel_fb_ad_layout = findViewById(R.id.fb_rel_ad);
        rel_fb_ad_layout.setVisibility(View.VISIBLE);

        if (nativeBannerAd != null)
        {
            nativeBannerAd.destroy();
        }
        nativeBannerAd = new NativeBannerAd(this, QuaranorHelper.fb_native_banner_id);
        nativeBannerAd.setAdListener(new NativeAdListener()
        {
            @Override
            public void onMediaDownloaded(Ad ad)
            {

            }

            @Override
            public void onError(Ad ad, AdError adError)
            {
                // Ad error callback
                Log.e("FB Banner Ad:","FB Banner Ad Error!");
            }

            @Override
            public void onAdLoaded(Ad ad)
            {
                // Ad loaded callback
                if (nativeBannerAd == null || nativeBannerAd != ad)
                {
                    // Ignore ads that are not the current one
                    return;
                }
                NativeBannerInflateAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad)
            {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad)
            {
                // Ad impression logged callback
            }
        });
        nativeBannerAd.loadAd();
    }

    /**
     * Builds the banner UI from the loaded ad's metadata. The parameter shadows the field but is
     * the same object, which the check in onAdLoaded ensures; unregistering first releases views
     * bound on an earlier inflate.
     */
    private void NativeBannerInflateAd(NativeBannerAd nativeBannerAd)
    {
        // Unregister last ad
        nativeBannerAd.unregisterView();

        // Add the Ad view into the ad container.
        nativeAdLayout = findViewById(R.id.native_banner_ad_container);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflate the Ad view.
        adView = (LinearLayout) inflater.inflate(R.layout.fb_native_banner_ad_unit, nativeAdLayout, false);
        // Clearing the container before adding keeps a single ad unit in it after repeated loads.
        nativeAdLayout.removeAllViews();
        nativeAdLayout.addView(adView);
        nativeAdLayout.setVisibility(View.VISIBLE);

        // Add the AdOptionsView
        RelativeLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(this, nativeBannerAd, nativeAdLayout);
        adChoicesContainer.removeAllViews();
        // The AdOptionsView is inserted at index 0 of its cleared container.
        adChoicesContainer.addView(adOptionsView, 0);

        // Create native UI using the ad metadata.
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        AdIconView nativeAdIconView = adView.findViewById(R.id.native_icon_view);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // When the ad has no call to action, the button is hidden with INVISIBLE, so it still
        // keeps its space in the layout.
        nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
        sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

        // Create a list of clickable views
        List<View> clickableViews = new ArrayList<>();
        // Only the call-to-action button is registered as clickable; the icon view is passed
        // separately for the ad to render into.
        clickableViews.add(nativeAdCallToAction);

        // Register the CTA button to listen for clicks.
        nativeBannerAd.registerViewForInteraction(adView, nativeAdIconView,  clickableViews);
    }

    @Override
    protected void onDestroy()
    {
        // The Facebook ad is unregistered and destroyed before the superclass teardown.
        if (nativeBannerAd != null)
        {
            nativeBannerAd.unregisterView();
            nativeBannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // After the default back handling, BackScreen also closes the home screen when its
        // instance exists.
        super.onBackPressed();
        BackScreen();
    }

    /**
     * Closes only the home screen, if it exists, and then this one, leaving the other screens that
     * HomeScreen would close.
     */
    private void BackScreen()
    {
        if (HomeActivity.home_activity != null)
        {
            HomeActivity.home_activity.finish();
        }
        finish();
    }
}
