/*
 * Lets the user pick images from the device's MediaStore, browsing them album by album, and hands
 * the picks to the application-wide selection. setview loads the album list with getPicBuckets and
 * shows it in a one-column list. It then loads the first album's images into AlbumList with
 * getPictures, and OpenGAllery copies them into mediaList for the three-column grid. Tapping an
 * album reloads the grid, and tapping an image appends its path to the static imagesSelected list
 * and refreshes the count and the horizontal strip. The static lists outlive any one instance, so
 * the preview extra decides whether they are reset. The done button copies the picks into
 * MyBaseApplication and goes on only when more than two are chosen.
 */
package com.quaranor.slideshow.maker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.quaranor.slideshow.maker.adapter.BucketsAdapter;
import com.quaranor.slideshow.maker.adapter.MediaAdapter;
import com.quaranor.slideshow.maker.adapter.SelectedImageAdapter;
import com.quaranor.slideshow.maker.data.Images;
import com.quaranor.slideshow.maker.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImageSelectActivity extends AppCompatActivity implements ItemClickListener_Bucket, ItemClickListener_Media {
    public static final String EXTRA_FROM_PREVIEW = "extra_from_preview";
    /**
     * Chosen file paths in tap order, shared statically with the adapters; cleared only by
     * arrayclear or the clear button.
     */
    public static ArrayList<String> imagesSelected = new ArrayList<>();
    /**
     * Read from the launching intent; an extra of 0, or a missing one, becomes Integer.MAX_VALUE.
     */
    public static int maxSelection;
    /**
     * Copy of AlbumList that the grid's MediaAdapter is built on; refilled by OpenGAllery.
     */
    public static List<String> mediaList = new ArrayList<>();
    public static List<String> AlbumList = new ArrayList<>();
    /**
     * One false entry per path that getPictures adds to AlbumList, at the same index.
     */
    public static List<Boolean> Album_selected = new ArrayList<>();
    /**
     * Latest instance, assigned in onCreate and passed to the consent process in AdMobConsent.
     */
    public static ImageSelectActivity imageSelectActviity;
    public static MediaAdapter mediaAdapter;
    public static TextView tvImageCount;
    /**
     * Last count shown in tvImageCount, restored by onPostResume.
     */
    public static int selectionTitle;
    public static int mode;
    RecyclerView recyclerView;
    ActionBar actionBar;
    public String title;
    public boolean isFromPreview = false;
    public RecyclerView Albumdetail_recyclerView;
    ImageView fab_done;
    Button clear;
    SelectedImageAdapter imgAdapter;
    RecyclerView Selected_img_listview;
    RelativeLayout emty_txt_layout;
    RelativeLayout album_layout;
    RelativeLayout album_detail_layout;
    RelativeLayout settings_container;
    MyBaseApplication application;
    private BucketsAdapter mAdapter;
    private ItemClickListener_Bucket clickListener;
    private Toolbar toolbar;
    TextView txt_actionTitle;

    /**
     * Index 0 holds the album name and index 1 the file path; getPicBuckets reads the columns by
     * these indexes.
     */
    private final String[] projection = new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
    private final String[] projection2 = new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
    /**
     * bucketNames and bitmapList are parallel: the same index gives an album name and its cover
     * image path.
     */
    private List<String> bucketNames = new ArrayList<>();
    private List<String> bitmapList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen is set before setview calls setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        imageSelectActviity = ImageSelectActivity.this;
        setview();
        setUpActionBar();

    }

    private void setview() {
        setContentView(R.layout.activity_gallery);
        application = MyBaseApplication.getInstance();
        fab_done = findViewById(R.id.fab_done);
        emty_txt_layout = findViewById(R.id.emty_txt_layout);
        album_layout = findViewById(R.id.album_layout);
        album_detail_layout = findViewById(R.id.album_detail_layout);
        settings_container = findViewById(R.id.settings_container);
        fab_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches first replace the application's selection with imagesSelected,
                // then need at least three images: with 2 picked a toast shows, with 3 the screen
                // goes on. From preview it returns RESULT_OK to the caller and finishes; otherwise
                // it opens the editor and stays on the back stack.
                if (isFromPreview) {
                    returnResult();
                    if (application.getSelectedImages().size() > 2) {
                        ImageSelectActivity.this.setResult(RESULT_OK);
                        ImageSelectActivity.this.finish();
                    } else {
                        QuaranorClass.ShowInfoToast(ImageSelectActivity.this, "Please Select more images to create video!");
                    }
                } else {
                    returnResult();
                    if (application.getSelectedImages().size() > 2) {

                        ImageEditScreen();

                    } else {
                        QuaranorClass.ShowInfoToast(ImageSelectActivity.this, "Please Select more images to create video!");
                    }
                }

            }
        });
        title = "Select Images";
        // Only the presence of the extra matters, not its value.
        isFromPreview = getIntent().hasExtra(EXTRA_FROM_PREVIEW);
        // getExtras() must return a bundle here, so callers have to start this screen with extras.
        maxSelection = getIntent().getExtras().getInt("maxSelection");
        if (maxSelection == 0) {
            maxSelection = Integer.MAX_VALUE;
        }
        mode = getIntent().getExtras().getInt("mode");
        selectionTitle = 0;
        recyclerView = findViewById(R.id.recycler_view_album);
        Albumdetail_recyclerView = findViewById(R.id.recycler_view_albumdeatil);
        Selected_img_listview = findViewById(R.id.RVSelected_img_list);
        tvImageCount = findViewById(R.id.tvImageCount);
        clear = findViewById(R.id.btnClear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties only the local list; the application's selection changes only when done
                // is pressed.
                if (imagesSelected.size() > 0) {
                    imagesSelected.clear();
                    selectionTitle = 0;
                    SetTitletext(0);
                    if (imgAdapter != null) {
                        imgAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // A fresh launch wipes the shared static lists, while a return from preview keeps the
        // earlier picks and shows their count.
        if (!isFromPreview) {
            arrayclear();
        } else {
            SetTitletext(imagesSelected.size());
        }

        // Albums must be loaded before populateRecyclerView chooses the empty or the full layout,
        // and the first album's images must be in AlbumList before OpenGAllery copies them.
        getPicBuckets();
        populateRecyclerView();
        if (bucketNames.size() > 0) {
            getPictures(bucketNames.get(0));
        }
        OpenGAllery();
    }

    /**
     * Needs tvImageCount, which setview assigns, so it can't be called before that.
     */
    public static void SetTitletext(int title) {
        tvImageCount.setText(String.valueOf(title));
    }

    /**
     * The toolbar's own title is hidden and the custom TextView shows title instead; the up arrow
     * is handled in onOptionsItemSelected.
     */
    private void setUpActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        txt_actionTitle = findViewById(R.id.toolbar_title);
        txt_actionTitle.setText(title);
        txt_actionTitle.setTextColor(Color.WHITE);
        Utils.setFont(this, txt_actionTitle);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    private void arrayclear() {
        SetTitletext(0);
        bitmapList.clear();
        AlbumList.clear();
        bucketNames.clear();
        imagesSelected.clear();
    }

    public void getPicBuckets() {
        // Rows come sorted by DATE_ADDED in ascending order, so the loop below walks them backward
        // from the last row.
        final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.DATE_ADDED);
        final ArrayList<String> bucketNames = new ArrayList<>(cursor.getCount());
        final ArrayList<String> bitmapList = new ArrayList<>(cursor.getCount());
        final HashSet<String> albumSet = new HashSet<>();

        // Newest first: one entry per album, with its latest non-GIF image as cover
        if (cursor.moveToLast()) {
            do {
                // Thread.interrupted also clears the flag; returning here leaves the bucketNames
                // and bitmapList fields as they were.
                if (Thread.interrupted()) {
                    return;
                }
                String album = cursor.getString(cursor.getColumnIndex(projection[0]));
                String image = cursor.getString(cursor.getColumnIndex(projection[1]));
                // Skips paths containing ".gif" or ".GIF", files missing on disk, and albums
                // already seen. If an album's newest entry is a GIF and the next is a JPEG, the
                // JPEG becomes the cover.
                if (!image.contains(".gif") && !image.contains(".GIF") && new File(image).exists() && !albumSet.contains(album)) {
                    bucketNames.add(album);
                    bitmapList.add(image);
                    albumSet.add(album);
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        // The fields are cleared and refilled, not reassigned, so the BucketsAdapter built on
        // these same lists sees the new contents.
        this.bucketNames.clear();
        this.bitmapList.clear();

        this.bucketNames.addAll(bucketNames);
        this.bitmapList.addAll(bitmapList);
    }

    /**
     * A new adapter is built on every tap and on every resume with picks, rather than notifying
     * the old one.
     */
    private void populatelist() {
        imgAdapter = new SelectedImageAdapter(this);
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        Selected_img_listview.setLayoutManager(horizontalLayoutManagaer);
        Selected_img_listview.setItemAnimator(new DefaultItemAnimator());
        Selected_img_listview.setAdapter(imgAdapter);

    }

    private void populateRecyclerView() {
        if (bucketNames.size() > 0) {
            emty_txt_layout.setVisibility(View.GONE);
            album_layout.setVisibility(View.VISIBLE);
            album_detail_layout.setVisibility(View.VISIBLE);
            settings_container.setVisibility(View.VISIBLE);
            fab_done.setVisibility(View.VISIBLE);
            mAdapter = new BucketsAdapter(bucketNames, bitmapList, this);

            // A span count of 1 lays the albums out as a single column.
            GridLayoutManager layoutManag = new GridLayoutManager(this, 1);
            recyclerView.setLayoutManager(layoutManag);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
            mAdapter.setClickListener(this);
            mAdapter.notifyDataSetChanged();
        } else {
            emty_txt_layout.setVisibility(View.VISIBLE);
            album_layout.setVisibility(View.GONE);
            album_detail_layout.setVisibility(View.GONE);
            settings_container.setVisibility(View.GONE);
            fab_done.setVisibility(View.GONE);
        }

    }

    public void populateRecyclerView_child() {
        // With no images the previous grid and adapter stay in place.
        if (mediaList.size() > 0) {
            mediaAdapter = new MediaAdapter(mediaList, getApplicationContext());
            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
            Albumdetail_recyclerView.setLayoutManager(layoutManager);
            RecyclerView.ItemAnimator itemAnimator = Albumdetail_recyclerView.getItemAnimator();
            // A change duration of 0 makes the notifyItemChanged after a tap redraw at once,
            // without a crossfade.
            itemAnimator.setChangeDuration(0);
            Albumdetail_recyclerView.setAdapter(mediaAdapter);
            mediaAdapter.setClickListener(this);
        }
    }

    public void OpenGAllery() {
        // A separate copy, because getPictures clears and refills AlbumList on each album tap.
        mediaList.clear();
        mediaList.addAll(AlbumList);
        populateRecyclerView_child();
    }

    public void getPictures(final String bucket) {
        Album_selected.clear();
        // Matches the album by exact display name and sorts in ascending order of DATE_ADDED,
        // which the backward loop turns into newest first.
        final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection2, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?", new String[]{bucket}, MediaStore.Images.Media.DATE_ADDED);
        ArrayList<String> imagePaths = new ArrayList<>(cursor.getCount());
        HashSet<String> bitSet = new HashSet<>();
        if (cursor.moveToLast()) {
            do {
                if (Thread.interrupted()) {
                    return;
                }
                String path = cursor.getString(cursor.getColumnIndex(projection2[1]));
                // Same filter as in getPicBuckets, but duplicates are found by path rather than by
                // album.
                if (!path.contains(".gif") && !path.contains(".GIF") && new File(path).exists() && !bitSet.contains(path)) {
                    imagePaths.add(path);
                    bitSet.add(path);

                    Album_selected.add(false);
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();

        AlbumList.clear();

        AlbumList.addAll(imagePaths);
    }

    @Override
    public void onClick(View view, int position) {
        // The position indexes bucketNames, the same list the BucketsAdapter shows.
        getPictures(bucketNames.get(position));
        OpenGAllery();
    }

    @Override
    public void onClick_child(View view, int position) {
        // No limit or duplicate check happens here: tapping the same image twice adds its path
        // twice and raises the count by two.
        imagesSelected.add(mediaList.get(position));
        mediaAdapter.notifyItemChanged(position);
        selectionTitle = imagesSelected.size();
        SetTitletext(selectionTitle);
        if (imagesSelected.size() > 0) {
            populatelist();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // imagesSelected is static, so after coming back from the editor the count label and the
        // strip are rebuilt from it.
        if (selectionTitle > 0) {
            SetTitletext(selectionTitle);
        }
        if (imagesSelected.size() > 0) {
            populatelist();
        }
    }

    private void returnResult() {
        // The application's list is cleared only when getSelectedImages is non-null, then rebuilt
        // from scratch.
        if (application.getSelectedImages() != null) {
            application.clearAllSelection();
        }

        for (int i = 0; i < imagesSelected.size(); i++) {
            Images image = new Images();
            // The id is the position in tap order, so three picks get ids 0, 1 and 2.
            image.id = i;
            image.ImagePath = imagesSelected.get(i);
            application.addSelectedImage(image);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same path as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The consent check runs again on every resume.
        AdMobConsent();

    }

    private void AdMobConsent() {
        // Consent runs only when all four flags agree: ads not removed, the device online, the
        // user marked as EEA, and no consent stored yet.
        if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
            if (QuaranorClass.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (!FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        QuaranorClass.DoConsentProcess(this, imageSelectActviity);
                    }
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackScreen();
    }
    private void BackScreen() {
        finish();
    }
    /**
     * No extras are passed, because the editor gets the picks from the application, which
     * returnResult filled just before.
     */
    private void ImageEditScreen() {
        Intent intent = new Intent(this, ImageEditActivity.class);
        startActivity(intent);
    }
}
