/*
 * Shows a full-screen, swipeable pager over the shared AppConfig.wallpaperList, starting at the
 * index passed in the intent, with a bottom sheet of stats, tags, rating, favourite and report
 * controls for the page on screen. Each page selection refreshes the sheet from the list entry,
 * records the wallpaper as recent and starts a WallpaperDetailsTask that writes fresh stats back
 * into the list entry and the favourite cache. When the last loaded page is selected,
 * loadWallpapers requests the next page of the same list type and appends it, so the pager grows
 * in place. Download, share and set-as go through WallpaperApi, whose action words start a
 * WallpaperDownloadTask that stores the image under external storage and then saves it, shares it
 * or opens SetWallpaperActivity. Most state is shared through static AppConfig fields, so the list
 * must already hold the starting index when the activity opens.
 */
package com.dravinor.fathandroid;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dravinor.adapter.TagAdapter;
import com.dravinor.task.FetchRatingTask;
import com.dravinor.task.RateWallpaperTask;
import com.dravinor.task.ReportWallpaperTask;
import com.dravinor.task.WallSearchTask;
import com.dravinor.callback.AnimeListCallback;
import com.dravinor.callback.MessageCallback;
import com.dravinor.callback.RatingCallback;
import com.dravinor.callback.ResetCallback;
import com.dravinor.callback.ScoreCallback;
import com.dravinor.model.Wallpaper;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.ColorClickHelper;
import com.dravinor.utils.DeviceHelper;
import com.dravinor.utils.HttpHelper;
import com.dravinor.utils.WallpaperApi;
import com.bosong.frescozoomablelib.zoomable.DoubleTapGestureListener;
import com.bosong.frescozoomablelib.zoomable.ZoomableController;
import com.bosong.frescozoomablelib.zoomable.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;
import com.like.OnLikeListener;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallPaperDetailsActivity extends AppCompatActivity {

    Toolbar toolbar;

    DeviceHelper settingsHelper;
    ViewPager wallpaperPager;
    WallpaperPagerAdapter pagerAdapter;
    /**
     * Device identifier read once in onCreate and sent as the rater id when a rating is submitted.
     */
    String androidId;

    TagAdapter tagsAdapter;
    ArrayList<String> tags;
    RelativeLayout rootLayout;

    ProgressDialog progressDialog;

    LinearLayout adViewLayout, optionToggleLayout;
    LinearLayout downloadLayout, shareLayout, rateLayout, setAsLayout;

    ImageView optionToggleIcon, optionToggleIcon2;

    LikeButton favButton, favReportButton;
    CacheManager cacheManager;

    TextView viewsText, downloadsText, categoryText, resolutionText, sizeText;
    RatingBar wallRatingBar;
    WallpaperApi appUtils;

    /**
     * Index into AppConfig.wallpaperList of the wallpaper the screen opened on, taken from the
     * "pos" extra.
     */
    int position;
    /**
     * Taken from the "pos_type" extra; picks which list endpoint loadWallpapers pages through.
     */
    int listType = 0;

    /**
     * Kept in a field so submitRating can dismiss the dialog from its result callback.
     */
    Dialog ratingDialog;
    RecyclerView tagsRecycler;
    LinearLayoutManager tagsLayoutManager;
    /**
     * Next page to request. onCreate replaces it with the "page" extra, which defaults to 0, and a
     * value of 0 turns paging off in onPageSelected.
     */
    int pageNumber = 2;
    /**
     * Filters passed unchanged to the paging request; categoryId is replaced from the "cid" extra
     * only when listType is 3.
     */
    String wallType = "", colorIds = "", categoryId = "1";

    /**
     * Kept in a field so the report result callback can close the sheet after a successful report.
     */
    BottomSheetDialog reportSheet;
    /**
     * Set once a requested page comes back empty; from then on this activity sends no further
     * paging requests.
     */
    Boolean reachedEnd = false;

    /**
     * Request code attached to the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    final int permissionRequestCode = 102;
    /**
     * Width from WallpaperApi, used as the yardstick for the swipe-down-to-close distance in the
     * pager.
     */
    int screenWidth = 0;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context lets ViewPump's interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Returns true when the write permission is held or implied. Otherwise it starts the
     * asynchronous system request and returns false, so the click that called it does nothing this
     * time.
     */
    public Boolean checkStoragePermission() {
        Boolean granted;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Below API 23 there are no runtime permissions, so the install-time grant is taken as
            // held.
            if (Build.VERSION.SDK_INT < 23) {
                granted = true;
            } else {
                // The prompt result arrives later in onRequestPermissionsResult; the method does
                // not wait for it.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                granted = false;
            }
        } else {
            granted = true;
        }
        return granted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallpaper_details);
        // Read once here and reused by submitRating as the id the server keys ratings on.
        androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        toolbar = (Toolbar) findViewById(R.id.toolbar_wall_details);

        // From API 21 the layout is drawn under a transparent status bar, so the toolbar is pushed
        // down by a fixed 55-pixel top margin to stay clear of it.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 55;
            toolbar.setLayoutParams(layoutParams);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        cacheManager = new CacheManager(this);
        settingsHelper = new DeviceHelper(this);

        // Receives action words reported back by WallpaperApi. Each known word starts a download
        // of the image on the current page: "set" and "share" keep their names, and "download"
        // maps to the task mode "save". Any other word is ignored.
        appUtils = new WallpaperApi(this, new MessageCallback() {
            @Override
            public void onMessage(int position, String action) {
                switch (action) {
                    case "set":
                        new WallpaperDownloadTask("set").execute(new String[]{AppConfig.wallpaperList.get(wallpaperPager.getCurrentItem()).getImage()});
                        break;
                    case "download":
                        new WallpaperDownloadTask("save").execute(new String[]{AppConfig.wallpaperList.get(wallpaperPager.getCurrentItem()).getImage()});
                        break;
                    case "share":
                        new WallpaperDownloadTask("share").execute(new String[]{AppConfig.wallpaperList.get(wallpaperPager.getCurrentItem()).getImage()});
                        break;
                }
            }
        });

        appUtils.applyStatusBarStyle(getWindow());
        appUtils.applyNavigationBarStyle(getWindow());

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // All indexes and filters come from the launching intent. A missing "page" extra yields 0,
        // which disables paging even though the field starts at 2.
        position = getIntent().getIntExtra("pos", 0);
        listType = getIntent().getIntExtra("pos_type", 0);
        pageNumber = getIntent().getIntExtra("page", 0);

        wallType = getIntent().getStringExtra("wallType");
        colorIds = getIntent().getStringExtra("color_ids");
        // Only category lists (type 3) carry a category id; for other types categoryId keeps its
        // default and goes unused.
        if (listType == 3)
            categoryId = getIntent().getStringExtra("cid");

        screenWidth = appUtils.getScreenWidth();

        adViewLayout = findViewById(R.id.ll_adView);
        optionToggleLayout = findViewById(R.id.ll_option_toggle);

        favReportButton = findViewById(R.id.fav_report);

        rootLayout = findViewById(R.id.rl);

        favButton = findViewById(R.id.button_wall_fav);
        downloadLayout = findViewById(R.id.ll_download);
        shareLayout = findViewById(R.id.ll_share);
        rateLayout = findViewById(R.id.ll_rate);
        setAsLayout = findViewById(R.id.ll_setas);

        viewsText = findViewById(R.id.tv_wall_details_views);
        downloadsText = findViewById(R.id.tv_wall_details_downloads);
        categoryText = findViewById(R.id.tv_details_cat);
        resolutionText = findViewById(R.id.tv_details_resolution);
        sizeText = findViewById(R.id.tv_details_size);

        wallRatingBar = (RatingBar) findViewById(R.id.rating_wall_details);

        optionToggleIcon = findViewById(R.id.iv_option_toggle);
        optionToggleIcon2 = findViewById(R.id.iv_option_toggle2);

        // Called before wallpaperPager exists. This works because the task's onPostExecute, which
        // reads the pager, runs on the main thread only after onCreate returns.
        fetchSingleWallpaper(position);

        appUtils.showBannerAd(adViewLayout);

        tagsRecycler = (RecyclerView) findViewById(R.id.rv_tags);
        tagsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tagsRecycler.setLayoutManager(tagsLayoutManager);
        tagsRecycler.setItemAnimator(new DefaultItemAnimator());

        // Tags are stored as one comma-separated string; "nature,sky" becomes two entries in the
        // horizontal tag list. The list object is kept so onPageSelected can refill it in place.
        tags = new ArrayList<>(Arrays.asList(AppConfig.wallpaperList.get(position).getTags().split(",")));
        tagsAdapter = new TagAdapter(tags);
        tagsRecycler.setAdapter(tagsAdapter);

        setViewsCount(AppConfig.wallpaperList.get(position).getTotalViews());
        categoryText.setText(AppConfig.wallpaperList.get(position).getCname());
        // The average rating is stored as text and parsed here; a non-numeric value would throw
        // out of onCreate.
        wallRatingBar.setRating(Float.parseFloat(AppConfig.wallpaperList.get(position).getAverageRate()));

        pagerAdapter = new WallpaperPagerAdapter();
        wallpaperPager = (ViewPager) findViewById(R.id.vp_wall_details);
        wallpaperPager.setAdapter(pagerAdapter);
        // Jumping straight to the opening index makes the pager's current item match position
        // before any code below reads getCurrentItem.
        wallpaperPager.setCurrentItem(position);

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download is handed to WallpaperApi only when the permission is already held.
                // A first tap that triggers the prompt starts nothing.
                if (checkStoragePermission()) {
                    appUtils.showInterAd(0, "download");
                }
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission())
                    appUtils.showInterAd(0, "share");
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });

        setAsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission())
                    appUtils.showInterAd(0, "set");
            }
        });

        // The favourite toggle always acts on the page currently shown. Liking stores the whole
        // Wallpaper object, while unliking removes it by id.
        favButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                cacheManager.insertFav(AppConfig.wallpaperList.get(wallpaperPager.getCurrentItem()));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                cacheManager.deleteFav(AppConfig.wallpaperList.get(wallpaperPager.getCurrentItem()).getId());
            }
        });

        // Must run after the pager is set up, because it reads the pager's current item to look up
        // the favourite state.
        updateFavState();

        wallpaperPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reads the pager rather than the callback parameter; the two hold the same index
                // once a page is selected.
                int pagerPosition = wallpaperPager.getCurrentItem();

                updateFavState();

                wallRatingBar.setRating(Float.parseFloat(AppConfig.wallpaperList.get(pagerPosition).getAverageRate()));

                setViewsCount(AppConfig.wallpaperList.get(pagerPosition).getTotalViews());
                // These fields may still hold values cached with the list entry. They are
                // refreshed when the fetch started below completes for this page.
                downloadsText.setText(AppConfig.wallpaperList.get(pagerPosition).getTotalDownload());
                categoryText.setText(AppConfig.wallpaperList.get(pagerPosition).getCname());
                resolutionText.setText(AppConfig.wallpaperList.get(pagerPosition).getResolution());
                sizeText.setText(AppConfig.wallpaperList.get(pagerPosition).getSize());

                // Each selection counts as a view and refreshes stats from the server; see
                // WallpaperDetailsTask.
                fetchSingleWallpaper(pagerPosition);

                // The adapter's list is cleared and refilled, not replaced, because TagAdapter
                // holds a reference to this same list object.
                tags.clear();
                tags.addAll(Arrays.asList(AppConfig.wallpaperList.get(pagerPosition).getTags().split(",")));
                tagsAdapter.notifyDataSetChanged();

                // load the next page once the last loaded wallpaper is shown
                if (pageNumber != 0 && !reachedEnd) {
                    // With 20 wallpapers loaded, selecting index 19 requests page pageNumber. A
                    // successful page appends entries, so index 19 is no longer last and the next
                    // request waits for the new end.
                    if (pagerPosition == AppConfig.wallpaperList.size() - 1) {
                        loadWallpapers();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A tag tap hands its text to the search screen through the shared AppConfig.searchQuery
        // field rather than as an intent extra.
        tagsRecycler.addOnItemTouchListener(new ColorClickHelper(this, new ColorClickHelper.CategoryClickCallback() {
            @Override
            public void onItemClick(View itemView, int position) {
                AppConfig.searchQuery = tags.get(position);
                Intent intent = new Intent(WallPaperDetailsActivity.this, SearchWallActivity.class);
                startActivity(intent);
            }
        }));

        favReportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportSheet();
            }
        });

        // Sets the report button's initial visibility; onResume repeats this later.
        updateFavReportVisibility();

        setupOptionToggle();

        // The two toggle icons fade at 500 ms and 1000 ms for a staggered hint. setFillAfter keeps
        // each at its final animated state.
        final Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.fade);
        animation1.setFillAfter(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                optionToggleIcon.startAnimation(animation1);

            }
        }, 500);

        final Animation animation2 = AnimationUtils.loadAnimation(this, R.anim.fade);
        animation2.setFillAfter(true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                optionToggleIcon2.startAnimation(animation2);

            }
        }, 1000);
    }

    private void setupOptionToggle() {
        // BottomSheetBehavior reports slideOffset from 0 when collapsed to 1 when expanded, so the
        // toggle arrow turns from 0 to 180 degrees. Halfway open, 0.5 gives 90 degrees.
        BottomSheetBehavior.from((LinearLayout) findViewById(R.id.ll_hideshow)).setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                optionToggleLayout.setRotation(slideOffset * 180);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Shows the favourite state of the page currently on screen by looking up its id in the local
     * cache. Callers must ensure the pager exists.
     */
    public void updateFavState() {
        favButton.setLiked(cacheManager.isFav(AppConfig.wallpaperList.get(wallpaperPager.getCurrentItem()).getId()));
    }

    private void updateFavReportVisibility() {
        // The report button's visibility follows the global AppConfig.loginEnabled flag and is
        // checked again on every resume.
        if (AppConfig.loginEnabled) {
            favReportButton.setVisibility(View.VISIBLE);
        } else {
            favReportButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    @Override
    protected void onResume() {

        // The null check guards the case where resume runs without the button having been found.
        // Otherwise the visibility is refreshed so a login made on another screen shows up on
        // return.
        if (favReportButton != null) {
            updateFavReportVisibility();
        }
        super.onResume();
    }

    /**
     * Formats the stored view count through WallpaperApi. Text that does not parse as a number is
     * caught, and the label keeps its previous text.
     */
    private void setViewsCount(final String count) {
        try {
            viewsText.setText(appUtils.formatCount(Double.parseDouble(count)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing and formatting as setViewsCount, applied to the downloads label.
     */
    private void setDownloadsCount(final String count) {
        try {
            downloadsText.setText(appUtils.formatCount(Double.parseDouble(count)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh rating dialog on every tap. The bar starts at one star and is then set from
     * the stored or fetched user rating.
     */
    private void showRatingDialog() {
        ratingDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.layout_rating);

        ImageView closeButton = (ImageView) ratingDialog.findViewById(R.id.iv_rate_close);
        final RatingBar ratingBar = (RatingBar) ratingDialog.findViewById(R.id.rating_add);
        ratingBar.setRating(1);
        Button submitButton = (Button) ratingDialog.findViewById(R.id.button_submit_rating);
        final TextView rateText = (TextView) ratingDialog.findViewById(R.id.tv_rate_dialog);

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // "0" means this device has no stored rating yet, so ask the server for it
        if (AppConfig.wallpaperList.get(wallpaperPager.getCurrentItem()).getUserRating().equals("0")) {
            new FetchRatingTask(new RatingCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onRatingChanged(String success, String message, float rating) {
                    // Only a successful reply with a non-zero rating is treated as an existing
                    // rating; every other reply leaves the prompt text.
                    if (rating != 0 && success.equals("true")) {
                        ratingBar.setRating(rating);
                        rateText.setText(getString(R.string.thanks_for_rating));
                    } else {
                        rateText.setText(getString(R.string.rate_this_wall));
                    }
                }
            }, appUtils.getAPIRequest("get_wallpaper_rate", 0, deviceId, "", "", "", AppConfig.wallpaperList.get(wallpaperPager.getCurrentItem()).getId(), "", "", "", "", "", "", "")).execute();
        } else {
            rateText.setText(getString(R.string.thanks_for_rating));
            ratingBar.setRating(Float.parseFloat(AppConfig.wallpaperList.get(wallpaperPager.getCurrentItem()).getUserRating()));
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingDialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero-star rating is rejected with a toast, and without network only a snackbar
                // is shown; in both cases the dialog stays open.
                if (ratingBar.getRating() != 0) {
                    if (appUtils.isNetworkAvailable()) {
                        submitRating(String.valueOf(ratingBar.getRating()));
                    } else {
                        appUtils.showSnackBar(rootLayout, getResources().getString(R.string.internet_not_connected));
                    }
                } else {
                    Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ratingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ratingDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ratingDialog.show();
        // Applied after show so the dialog spans the full screen width with height wrapping its
        // content.
        ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Records the wallpaper as recently viewed even when offline. Starts a details fetch with an
     * empty action, which applyDetails counts as a view. An index outside the list is caught and
     * only printed.
     */
    private void fetchSingleWallpaper(int position) {
        try {
            cacheManager.insertRecent(AppConfig.wallpaperList.get(position));
            if (appUtils.isNetworkAvailable()) {
                new WallpaperDetailsTask("", position, appUtils.getAPIRequest("get_single_wallpaper", 0, "", "", "", "", AppConfig.wallpaperList.get(position).getId(), "", "", "", "", "", "", "")).execute(new String[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the report text with the wallpaper id, the logged-in session id and the type
     * "wallpaper". The sheet closes only when both the request and the report succeed; a failed
     * report with a successful request shows nothing.
     */
    public void reportWallpaper(String message) {
        if (appUtils.isNetworkAvailable()) {
            new ReportWallpaperTask(new ResetCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String success, String reportSuccess, String reportMessage) {
                    progressDialog.dismiss();
                    if (success.equals("1")) {
                        if (reportSuccess.equals("1")) {
                            try {
                                // Guarded so a sheet that is no longer attached cannot break the
                                // result handling.
                                reportSheet.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(WallPaperDetailsActivity.this, reportMessage, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }, appUtils.getAPIRequest("user_report", 0, "", "", "", message, AppConfig.wallpaperList.get(wallpaperPager.getCurrentItem()).getId(), "", "", "", "", "", AppConfig.session.getId(), "wallpaper")).execute();
        } else {
            Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the rating with this device's id. On a success whose message does not contain
     * "already", the list entry is updated locally: the average is replaced, the total count goes
     * up by one ("12" to "13") and the user rating is stored. The next dialog then shows the
     * rating without a server call.
     */
    private void submitRating(final String rating) {
        final ProgressDialog ratingProgress = new ProgressDialog(this);
        ratingProgress.setMessage(getResources().getString(R.string.loading));

        new RateWallpaperTask(new ScoreCallback() {
            @Override
            public void onStart() {
                ratingProgress.show();
            }

            @Override
            public void onScoreChanged(String success, String message, float averageRating) {
                if (success.equals("true")) {
                    appUtils.showSnackBar(rootLayout, message);
                    if (!message.contains("already")) {
                        AppConfig.wallpaperList.get(wallpaperPager.getCurrentItem()).setAverageRate(String.valueOf(averageRating));
                        AppConfig.wallpaperList.get(wallpaperPager.getCurrentItem()).setTotalRate(String.valueOf(Integer.parseInt(AppConfig.wallpaperList.get(wallpaperPager.getCurrentItem()).getTotalRate()) + 1));
                        AppConfig.wallpaperList.get(wallpaperPager.getCurrentItem()).setUserRating(String.valueOf(rating));
                        wallRatingBar.setRating(averageRating);
                    }
                } else {
                    appUtils.showSnackBar(rootLayout, getResources().getString(R.string.server_no_conn));
                }
                // The dialog closes whatever the outcome. The progress dialog is dismissed only if
                // its onStart actually showed it.
                ratingDialog.dismiss();
                if (ratingProgress.isShowing()) {
                    ratingProgress.dismiss();
                }
            }
        }, appUtils.getAPIRequest("wallpaper_rate", 0, androidId, "", "", "", AppConfig.wallpaperList.get(wallpaperPager.getCurrentItem()).getId(), rating, "", "", "", "", "", "")).execute();
    }

    /**
     * Inflated with no parent because the BottomSheetDialog supplies the container. The
     * container's background is made transparent so the layout's own background shows through.
     */
    private void showReportSheet() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        assert layoutInflater != null;
        View view = layoutInflater.inflate(R.layout.layout_report, null);

        reportSheet = new BottomSheetDialog(this);
        reportSheet.setContentView(view);
        reportSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        reportSheet.show();

        Button submitButton = (Button) reportSheet.findViewById(R.id.button_report_submit);
        final EditText reportText = (EditText) reportSheet.findViewById(R.id.et_report);

        submitButton.setBackground(appUtils.createButtonBackground(getResources().getColor(R.color.colorPrimary)));

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text is refused. A user who is not logged in is sent to
                // the login screen, and the sheet stays open behind it.
                if (reportText.getText().toString().trim().isEmpty()) {
                    Toast.makeText(WallPaperDetailsActivity.this, getString(R.string.enter_report), Toast.LENGTH_SHORT).show();
                } else if (AppConfig.isLoggedIn) {
                    reportWallpaper(reportText.getText().toString());
                } else {
                    appUtils.openLogin();
                }
            }
        });
    }

    /**
     * Only runs with network access. A request that fails leaves reachedEnd false and pageNumber
     * unchanged, so selecting the last page again retries the same page.
     */
    private void loadWallpapers() {
        if (appUtils.isNetworkAvailable()) {
            RequestBody requestBody = null;
            // listType picks the list endpoint: 0 latest, 1 most viewed, 2 most rated, 3 one
            // category using categoryId, 4 favourites; any other value leaves requestBody null.
            if (listType == 0) {
                requestBody = appUtils.getAPIRequest("get_latest", pageNumber, "", wallType, "", "", "", "", "", "", "", "", colorIds, "");
            } else if (listType == 1) {
                requestBody = appUtils.getAPIRequest("get_wallpaper_most_viewed", pageNumber, "", wallType, "", "", "", "", "", "", "", "", colorIds, "");
            } else if (listType == 2) {
                requestBody = appUtils.getAPIRequest("get_wallpaper_most_rated", pageNumber, "", wallType, "", "", "", "", "", "", "", "", colorIds, "");
            } else if (listType == 3) {
                requestBody = appUtils.getAPIRequest("get_wallpaper", pageNumber, "", wallType, categoryId, "", "", "", "", "", "", "", colorIds, "");
            } else if (listType == 4) {
                requestBody = appUtils.getAPIRequest("get_check_favorite", pageNumber, "", wallType, "", "", cacheManager.getFavIdsByType(wallType, ""), "", "", "", "", "", colorIds, "");
            }

            new WallSearchTask(new AnimeListCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String success, String verifyStatus, String message, ArrayList<Wallpaper> wallpapers, int totalRecords) {
                    // A verify status of "-1" is reported as unauthorised access and stops the
                    // page from being added.
                    if (success.equals("1")) {
                        if (!verifyStatus.equals("-1")) {
                            if (wallpapers.size() == 0) {
                                reachedEnd = true;
                            } else {
                                for (int i = 0; i < wallpapers.size(); i++) {
                                    // Every fetched page is cached under the "latest" key,
                                    // whatever the list type.
                                    cacheManager.insertWallpaper(wallpapers.get(i), "latest");
                                }
                                pageNumber = pageNumber + 1;
                                // Appending to the shared list and notifying the adapter grows
                                // getCount, so new pages can be swiped to without rebuilding the
                                // pager.
                                AppConfig.wallpaperList.addAll(wallpapers);
                                pagerAdapter.notifyDataSetChanged();
                            }
                        } else {
                            appUtils.showErrorDialog(getString(R.string.error_unauth_access), message);
                        }
                    }
                }
            }, requestBody).execute();
        }
    }

    /**
     * Builds one zoomable image page per list entry and reads the shared list live, so entries
     * appended by loadWallpapers appear after notifyDataSetChanged.
     */
    private class WallpaperPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater = getLayoutInflater();

        WallpaperPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final View imageLayout = inflater.inflate(R.layout.layout_vp_wall, container, false);
            assert imageLayout != null;
            final ZoomableDraweeView zoomableDraweeView = (ZoomableDraweeView) imageLayout.findViewById(R.id.my_image_view);

            // Double-tap zooming is handled by the library's gesture listener on the same view.
            zoomableDraweeView.setTapListener(new DoubleTapGestureListener(zoomableDraweeView));
            final CircularProgressBar progressBar = (CircularProgressBar) imageLayout.findViewById(R.id.pb_wall_details);

            // choose an image to display. This uri can be over the network as well.
            Uri uri = Uri.parse(AppConfig.wallpaperList.get(position).getImage());

            zoomableDraweeView.setController(Fresco.newDraweeControllerBuilder()
                    .setUri(uri).setCallerContext("ZoomableApp-MyPagerAdapter")
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {

                // The spinner is hidden on both failure and success, so a broken image leaves an
                // empty page rather than an endless spinner.
                @Override
                public void onFailure(String id, Throwable throwable) {
                    progressBar.setVisibility(View.GONE);

                    super.onFailure(id, throwable);
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    progressBar.setVisibility(View.GONE);

                    super.onFinalImageSet(id, imageInfo, anim);
                }
            }).build());

            zoomableDraweeView.setSwipeDownListener(new ZoomableController.OnSwipeDownListener() {
                @Override
                public void onSwipeDown(float distanceDragged) {

                }

                @Override
                public void onSwipeRelease(float distanceDragged) {

                    // close the screen once the image is dragged down by more than a quarter of the screen width
                    int percent = (int) ((distanceDragged / screenWidth) * 100);

                    if (percent > 25) {
                        onBackPressed();
                        overridePendingTransition(0, android.R.anim.fade_out);
                    }
                }
            });

            // The page view itself is the key object, which is why isViewFromObject compares by
            // equality and destroyItem casts it back to a View.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getCount() {
            return AppConfig.wallpaperList.size();
        }
    }

    /**
     * Fetches one wallpaper's current stats in the background and writes them back on the main
     * thread. The action word decides whether the fetch also counts as a view.
     */
    private class WallpaperDetailsTask extends AsyncTask {
        String totalDownloads = "", resolution = "", fileSize = "",downloadAction = "";
        int position;
        RequestBody request;

        WallpaperDetailsTask(String action, int pos, RequestBody request) {
            this.downloadAction = action;
            this.position = pos;
            this.request = request;
        }

        /**
         * Runs off the main thread. If the reply array holds several objects, the last one's
         * values win. An empty array still returns the position, so the entry's fields are then
         * set to empty strings.
         */
        protected String loadDetails(String... params) {
            String response = HttpHelper.executeRequest(AppConfig.baseUrl, request);
            try {
                JSONArray array = new JSONObject(response).getJSONArray("HD_WALLPAPER");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    totalDownloads = object.getString("total_download");
                    resolution = object.getString("resolution");
                    fileSize = object.getString("size");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // a failed or unparseable reply leaves the list and the cache as they were
                return null;
            }

            // The index is returned as text so the main-thread half knows which list entry this
            // reply belongs to, even if the user has swiped on.
            return String.valueOf(this.position);
        }

        protected void applyDetails(String result) {
            super.onPostExecute(result);
            if (result == null) return;
            // The index was captured when the task started. Pages are only ever appended, so it
            // still refers to the same wallpaper.
            int index = Integer.parseInt(result);
            AppConfig.wallpaperList.get(index).setTotalDownloads(totalDownloads);

            // every fetch that is not triggered by a download counts as a view
            if (!this.downloadAction.equals("download")) {
                // Example: a stored "41" becomes "42". Text that is not a number would throw here
                // on the main thread.
                int views = Integer.parseInt(AppConfig.wallpaperList.get(index).getTotalViews());
                AppConfig.wallpaperList.get(index).setTotalViews((views + 1) + "");
            }

            // The downloads, resolution and size labels are touched only when the page this task
            // was started for is still the one on screen; the list entry is updated either way.
            if (this.position == wallpaperPager.getCurrentItem()) {
                setDownloadsCount(totalDownloads);

                downloadsText.setText(totalDownloads);
                resolutionText.setText(this.resolution);
                sizeText.setText(this.fileSize);
            }

            AppConfig.wallpaperList.get(index).setResolution(this.resolution);
            AppConfig.wallpaperList.get(index).setSize(this.fileSize);

            // Runs after the view increment, so the favourite cache receives the same counts now
            // held in the list entry.
            cacheManager.updateFavStats(
                    AppConfig.wallpaperList.get(index).getId(),
                    AppConfig.wallpaperList.get(index).getTotalViews(),
                    AppConfig.wallpaperList.get(index).getTotalDownload(),
                    AppConfig.wallpaperList.get(index).getResolution(),
                    AppConfig.wallpaperList.get(index).getSize());
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadDetails((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            applyDetails((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Downloads one image URL into the app's folder on external storage, then saves it, opens it
     * for setting as wallpaper or shares it, depending on the mode. A progress dialog is shown
     * from onPreExecute until showResult.
     */
    public class WallpaperDownloadTask extends AsyncTask {
        File targetFile;
        String action;
        URL url;
        private ProgressDialog progressDialog;
        // the page the download was started on; the user may swipe on while it runs
        int page = wallpaperPager.getCurrentItem();

        WallpaperDownloadTask(String action) {
            this.action = action;
        }

        /**
         * Returns "2" when the file already exists and no network read is needed, "1" after a full
         * download, "0" on any exception and null when cancelled.
         */
        protected String downloadFile(String... urls) {
            try {
                URL url = new URL(urls[0]);
                this.url = url;
                String path = url.getPath();
                // The file name is the last path segment after the final slash; for a
                // path ending in "/abc.jpg" this gives "abc.jpg", so two wallpapers whose URLs end
                // in the same name map to the same local file.
                String fileName = path.substring(path.lastIndexOf('/') + 1);

                // mkdirs creates the app's Wallpapers folder on first use and does nothing once it
                // exists.
                File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/Wallpapers");

                file.mkdirs();

                File wallpaperFile = new File(file, fileName);

                this.targetFile = wallpaperFile;

                // An existing file is reused as-is, so a repeat save, set or share of the same
                // wallpaper skips the download.
                if (wallpaperFile.exists()) {
                    return "2";
                }

                InputStream inputStream;
                // the connection type follows the scheme of the server address
                if ("http://app-server.example/TestJan2020/".contains("https://")) {
                    HttpsURLConnection connection = (HttpsURLConnection) this.url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    inputStream = connection.getInputStream();
                } else {
                    HttpURLConnection connection = (HttpURLConnection) this.url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    inputStream = connection.getInputStream();
                }
                FileOutputStream fileOutputStream = new FileOutputStream(this.targetFile);
                // The body is copied in 4096-byte chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[4096];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    // Cancellation is checked only after a chunk has been read; a cancelled task
                    // deletes the partly written file and returns null.
                    if (isCancelled()) {
                        inputStream.close();
                        fileOutputStream.close();
                        this.targetFile.delete();
                        return null;
                    }
                    fileOutputStream.write(buffer, 0, read);
                }

                fileOutputStream.flush();
                fileOutputStream.close();
                inputStream.close();

                // Only saved images are passed to the media scanner, so they show up in gallery
                // apps; images for set or share are not scanned.
                if (this.action.equals("save")) {
                    MediaScannerConnection.scanFile(WallPaperDetailsActivity.this, new String[]{this.targetFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                }

                return "1";

            } catch (Exception e) {
                e.printStackTrace();
                // a download broken off leaves no partly written file to pass later for a saved one
                if (this.targetFile != null) this.targetFile.delete();

                return "0";
            }
        }

        /**
         * Only receives "1", "2" or "0": a cancelled AsyncTask calls onCancelled instead of
         * onPostExecute, so a null result never arrives here.
         */
        protected void showResult(String result) {
            // "1" means freshly downloaded, "2" means the file already existed
            if (result.equals("1") || result.equals("2")) {
                switch (this.action) {
                    case "save":
                        // Only a fresh download is reported to the server, through a details task
                        // with action "download". That refreshes the download count for the page
                        // the download started on without adding a view.
                        if (!result.equals("2")) {
                            if (appUtils.isNetworkAvailable()) {
                                new WallpaperDetailsTask("download", page, appUtils.getAPIRequest("download_wallpaper", 0, "", "", "", "", AppConfig.wallpaperList.get(page).getId(), "", "", "", "", "", "", "")).execute(new String[0]);
                            }
                            appUtils.showSnackBar(rootLayout, getResources().getString(R.string.wallpaper_saved));
                        } else {
                            appUtils.showSnackBar(rootLayout, getResources().getString(R.string.wallpaper_already_saved));
                        }
                        break;
                    case "set":
                        // The file and its URI are handed to SetWallpaperActivity through static
                        // AppConfig fields rather than intent extras.
                        AppConfig.imageUri = Uri.fromFile(AppConfig.imageFile = this.targetFile);
                        startActivity(new Intent(WallPaperDetailsActivity.this, SetWallpaperActivity.class));
                        break;
                    default:
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        // Other apps cannot read a plain file path, so the file is shared as a
                        // content URI from the app's ".fileprovider" authority with a read grant.
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(WallPaperDetailsActivity.this, getPackageName() + ".fileprovider", this.targetFile));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_more_wall) + "\n" + (getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_wallpaper)));
                        this.progressDialog.dismiss();
                        break;
                }
            } else {
                appUtils.showSnackBar(rootLayout, getResources().getString(R.string.please_try_again));
            }

            this.progressDialog.dismiss();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return downloadFile((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is made per task, so several downloads each own their own progress
            // dialog. The message differs only between save and the other modes.
            this.progressDialog = new ProgressDialog(WallPaperDetailsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            if (this.action.equals("save")) {
                this.progressDialog.setMessage(getResources().getString(R.string.downloading_wallpaper));
            } else {
                this.progressDialog.setMessage(getResources().getString(R.string.please_wait));
            }
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.show();
        }
    }
}
