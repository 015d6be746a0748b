/*
 * Shows a swipeable pager of GIFs from the shared AppConfig.gifList, opening at the "pos"
 * intent extra, with a panel for views, downloads, resolution, size, rating and tags, plus actions
 * to save, share, set as wallpaper, favourite, rate and report. Each page change first refreshes
 * the panel from the cached list entry, then starts a GifDetailsTask that fetches server details,
 * writes them back into the list and the CacheManager, and updates the panel if that page is still
 * shown. Save, share and set-as go through wallpaperApi.showInterAd, whose MessageCallback returns
 * an action string that starts a SaveGifTask to download the file and act on it. Most handlers
 * index gifList by vpGif.getCurrentItem(), so vpGif must be assigned in onCreate before they
 * run, and the list must keep its order while this screen is open.
 */
package com.dravinor.fathandroid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.dravinor.callback.MessageCallback;
import com.dravinor.callback.RatingCallback;
import com.dravinor.callback.ResetCallback;
import com.dravinor.callback.ScoreCallback;
import com.dravinor.task.FetchRatingTask;
import com.dravinor.task.RateWallpaperTask;
import com.dravinor.task.ReportWallpaperTask;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.ColorClickHelper;
import com.dravinor.utils.HttpHelper;
import com.dravinor.utils.WallpaperApi;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GIFsDetailsActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ViewPager vpGif;
    /**
     * Backing list owned by tagAdapter; page changes clear and refill this same instance so the
     * adapter never needs replacing.
     */
    private ArrayList<String> tagList;
    private TagAdapter tagAdapter;
    private LinearLayout ll_download, ll_share, ll_rate, ll_setas,
            ll_option_toggle;
    /**
     * Visible only when AppConfig.loginEnabled is set; a click opens the report sheet.
     */
    private LikeButton fav_report;
    ImageView iv_option_toggle, iv_option_toggle2;
    private LikeButton fav;
    private TextView tvviews, tvresolution, tvsize, tvdownload;
    private CacheManager cacheManager;
    /**
     * Built in onCreate with the callback that turns an action string into a SaveGifTask; also
     * used for network checks, snackbars, ads and building API requests.
     */
    private WallpaperApi wallpaperApi;
    private RelativeLayout rl;
    private RatingBar rating;
    private RecyclerView tagRv;
    /**
     * Recreated by every showRatingDialog call; rateGif dismisses it when the server answers, so
     * rateGif must only run after the dialog exists.
     */
    private Dialog rate_dialog;
    /**
     * Index the activity opened at; unlike vpGif.getCurrentItem() it stays fixed while the user
     * pages.
     */
    private int position;
    private BottomSheetDialog reportbottomsheet;
    /**
     * Shared progress dialog, shown and dismissed only by the report task callbacks.
     */
    private ProgressDialog pdialog;
    /**
     * ANDROID_ID of the device, sent with every rating so the server can tie votes to this device.
     */
    private String deviceid;
    private final int REQUEST_PERMISSION_CODE = 102;

    /**
     * Posts the score for the GIF now shown. On a "true" result the server message is shown, and
     * the local rating is changed only when that message lacks "already", so a repeat vote leaves
     * the stars as they were. Any other result shows the no-connection text. Both paths close the
     * rating dialog and this method's own progress dialog.
     */
    private void rateGif(String score) {
        final ProgressDialog pd = new ProgressDialog(GIFsDetailsActivity.this);
        pd.setMessage(getResources().getString(R.string.loading));

        RateWallpaperTask task = new RateWallpaperTask(new ScoreCallback() {
            @Override
            public void onStart() {
                pd.show();
            }

            @Override
            public void onScoreChanged(String result, String msg, float avgScore) {
                if (result.equals("true")) {
                    wallpaperApi.showSnackBar(rl, msg);
                    if (!msg.contains("already")) {
                        // Total and average rate both receive the new average; for example,
                        // avgScore 3.5 stores "3.5" in each and sets the bar to 3.5 stars.
                        AppConfig.gifList.get(vpGif.getCurrentItem()).setTotalRate(String.valueOf(avgScore));
                        AppConfig.gifList.get(vpGif.getCurrentItem()).setAverageRate(String.valueOf(avgScore));
                        rating.setRating(avgScore);
                    }
                } else {
                    wallpaperApi.showSnackBar(rl,
                            getResources().getString(R.string.server_no_conn));
                }
                rate_dialog.dismiss();
                if (pd.isShowing()) pd.dismiss();
            }
        },
                wallpaperApi.getAPIRequest("gif_rate", 0, deviceid, "", "", "",
                        AppConfig.gifList.get(vpGif.getCurrentItem()).getId(), score, "", "", "", "",
                        "", ""));
        task.execute();
    }

    /**
     * Starts a detail fetch for the GIF at pos only when the network is up; offline, the panel
     * keeps its cached values. The empty first argument tells GifDetailsTask this is a view, so
     * each call adds one to the view count. Exceptions while building the request are printed and
     * swallowed.
     */
    private void fetchGifDetails(int pos) {
        try {
            if (wallpaperApi.isNetworkAvailable()) {
                GifDetailsTask asyncTask = new GifDetailsTask("", pos,
                        wallpaperApi.getAPIRequest("get_single_gif", 0, "", "", "", "",
                                AppConfig.gifList.get(pos).getId(), "", "", "", "", "",
                                "", ""));
                asyncTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to every view this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Reads favourite state from the CacheManager by the current page's id, so it must only be
     * called once vpGif has its adapter and position.
     */
    public void updateFavState() {
        Boolean fav_state = cacheManager.isGifSaved(
                AppConfig.gifList.get(vpGif.getCurrentItem()).getId());
        fav.setLiked(fav_state);
    }

    private void setViews(String viewCount) {
        // The count is parsed as a double before formatting; a null or non-numeric string throws,
        // is printed, and leaves the old text in place.
        try {
            tvviews.setText(
                    wallpaperApi.formatCount(Double.parseDouble(viewCount)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setDownloads(String downloadCount) {
        // Same parsing rule as setViews; an empty download count is printed and leaves the old
        // text.
        try {
            tvdownload.setText(wallpaperApi.formatCount(Double.parseDouble(downloadCount)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when write access is already granted. If it is missing on Marshmallow or later,
     * a request is raised and false is returned, so the tapped action is dropped and the user has
     * to tap again after granting. Below Marshmallow it returns true.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        REQUEST_PERMISSION_CODE);
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * Builds a fresh rating dialog on each call. If the cached user rate is "0", the stars start
     * at 1 and a FetchRatingTask asks the server for this device's earlier vote, filling the stars
     * and title if one exists. Otherwise the cached user rate is shown directly with the thanks
     * title. Submitting goes through rateGif.
     */
    private void showRatingDialog() {
        rate_dialog = new Dialog(this);
        rate_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rate_dialog.setContentView(R.layout.layout_rating);
        ImageView iv_close = rate_dialog.findViewById(R.id.iv_rate_close);
        final RatingBar rating = rate_dialog.findViewById(R.id.rating_add);
        rating.setRating(1);
        Button bt_submit = rate_dialog.findViewById(R.id.button_submit_rating);
        final TextView tv_title = rate_dialog.findViewById(R.id.tv_rate_dialog);
        final String androidId = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
        if (AppConfig.gifList.get(vpGif.getCurrentItem()).getUserRate().equals("0")) {
            FetchRatingTask getRatingTask = new FetchRatingTask(new RatingCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onRatingChanged(String result, String msg, float avg_rate) {
                    // A zero average or any result other than "true" is treated as not yet rated,
                    // leaving the stars at 1.
                    if (avg_rate != 0 && result.equals("true")) {
                        rating.setRating(avg_rate);
                        tv_title.setText(getString(R.string.thanks_for_rating));
                    } else {
                        tv_title.setText(getString(R.string.rate_this_gif));
                    }
                }
            }, wallpaperApi.getAPIRequest("get_gif_rate", 0, androidId, "", "", "",
                    AppConfig.gifList.get(vpGif.getCurrentItem()).getId(), "", "", "", "", "",
                    "", ""));
            getRatingTask.execute();
        } else {
            tv_title.setText(getString(R.string.thanks_for_rating));
            // The cached user rate is parsed as a float; for example, "4" shows four stars.
            rating.setRating(Float
                    .parseFloat(AppConfig.gifList.get(vpGif.getCurrentItem()).getUserRate()));
        }
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate_dialog.dismiss();
            }
        });

        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero rating is refused with a toast and never sent; offline, a snackbar is
                // shown instead of a request.
                if (rating.getRating() != 0) {
                    if (wallpaperApi.isNetworkAvailable()) {
                        rateGif(String.valueOf(rating.getRating()));
                    } else {
                        wallpaperApi.showSnackBar(rl,
                                getResources().getString(R.string.internet_not_connected));
                    }
                } else {
                    Toast.makeText(GIFsDetailsActivity.this,
                            getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The window is made transparent and given the dialog animation before show, then widened
        // to full screen width once shown.
        rate_dialog.getWindow()
                .setBackgroundDrawableResource(android.R.color.transparent);
        rate_dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        rate_dialog.show();
        rate_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Inflates the report layout into a new bottom sheet on each call and clears the sheet
     * container's own background so the layout's shape shows through.
     */
    private void showReportSheet() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        assert inflater != null;
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.layout_report, null);
        reportbottomsheet = new BottomSheetDialog(this);
        reportbottomsheet.setContentView(view);
        reportbottomsheet.getWindow().findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        reportbottomsheet.show();
        Button button_report_submit = reportbottomsheet.findViewById(R.id.button_report_submit);
        final EditText et_report = reportbottomsheet.findViewById(R.id.et_report);
        TextView tv_report = reportbottomsheet.findViewById(R.id.tv_report);
        tv_report.setText(getString(R.string.report_gif_));
        button_report_submit
                .setBackground(wallpaperApi.createButtonBackground(getResources().getColor(R.color.colorPrimary)));
        button_report_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text is refused. When AppConfig.isLoggedIn is
                // set, the untrimmed text goes to reportGif; otherwise wallpaperApi.openLogin runs
                // and nothing is sent.
                if (et_report.getText().toString().trim().isEmpty()) {
                    Toast.makeText(GIFsDetailsActivity.this, getString(R.string.enter_report),
                            Toast.LENGTH_SHORT).show();
                } else if (AppConfig.isLoggedIn) {
                    reportGif(et_report.getText().toString());
                } else {
                    wallpaperApi.openLogin();
                }
            }
        });
    }

    /**
     * Links the ll_hideshow panel to the option toggle's rotation.
     */
    private void setupOptionToggle() {
        LinearLayout layoutBottomSheet = findViewById(R.id.ll_hideshow);
        final BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {

            }

            @Override
            public void onSlide(@NonNull View view, float slideOffset) {
                // Rotation follows the slide offset; for example, an offset of 0.5 turns the
                // toggle 90 degrees and a fully open panel turns it 180.
                float angle = 180 * slideOffset;
                ll_option_toggle.setRotation(angle);
            }
        });
    }

    private void updateFavVisibility() {
        if (AppConfig.loginEnabled) {
            fav_report.setVisibility(View.VISIBLE);
        } else {
            fav_report.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters here: wallpaperApi must exist before any view hooks use it, and vpGif must
     * have its adapter and current item before updateFavState and the page listener read
     * getCurrentItem().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_details);
        deviceid = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        pdialog = new ProgressDialog(this);
        pdialog.setMessage(getString(R.string.loading));
        cacheManager = new CacheManager(this);
        // Maps the action string coming back from the ad flow to a SaveGifTask for the current
        // page's image URL; "setas" becomes "set", while "save" and "share" keep their names. Any
        // other string does nothing.
        wallpaperApi = new WallpaperApi(this, new MessageCallback() {
            @Override
            public void onMessage(int position, String action) {
                switch (action) {
                    case "setas":
                        new SaveGifTask("set")
                                .execute(AppConfig.gifList.get(vpGif.getCurrentItem()).getImage());
                        break;
                    case "save":
                        new SaveGifTask("save").execute(
                                AppConfig.gifList.get(vpGif.getCurrentItem()).getImage());
                        break;
                    case "share":
                        new SaveGifTask("share")
                                .execute(AppConfig.gifList.get(vpGif.getCurrentItem()).getImage());
                        break;
                }
            }
        });

        wallpaperApi.applyStatusBarStyle(getWindow());
        toolbar = findViewById(R.id.toolbar_wall_details);
        // On Lollipop and later the layout extends under a transparent status bar, so the toolbar
        // gets a fixed 55-pixel top margin to sit below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 55;
            toolbar.setLayoutParams(layoutParams);
        }
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        position = getIntent().getIntExtra("pos", 0);
        LinearLayout ll_adView = findViewById(R.id.ll_adView);
        ll_option_toggle = findViewById(R.id.ll_option_toggle);
        fav_report = findViewById(R.id.fav_report);
        rl = findViewById(R.id.rl);
        fav = findViewById(R.id.button_wall_fav);
        ll_download = findViewById(R.id.ll_download);
        ll_share = findViewById(R.id.ll_share);
        ll_rate = findViewById(R.id.ll_rate);
        ll_setas = findViewById(R.id.ll_setas);
        tvviews = findViewById(R.id.tv_wall_details_views);
        tvresolution = findViewById(R.id.tv_details_resolution);
        tvsize = findViewById(R.id.tv_details_size);
        tvdownload = findViewById(R.id.tv_wall_details_downloads);
        rating = findViewById(R.id.rating_wall_details);
        iv_option_toggle = findViewById(R.id.iv_option_toggle);
        iv_option_toggle2 = findViewById(R.id.iv_option_toggle2);
        // Only gifList is needed to start this fetch; its result touches vpGif later on the
        // main thread, after onCreate has assigned it.
        fetchGifDetails(position);
        wallpaperApi.showBannerAd(ll_adView);

        tagRv = findViewById(R.id.rv_tags);
        LinearLayoutManager layoutManager = new LinearLayoutManager(GIFsDetailsActivity.this,
                RecyclerView.HORIZONTAL, false);
        tagRv.setLayoutManager(layoutManager);
        tagRv.setItemAnimator(new DefaultItemAnimator());
        // Tags are one comma-separated string; for example, "cat,cute" gives two tags, while an
        // empty string gives a single empty tag.
        tagList = new ArrayList<>(
                Arrays.asList(AppConfig.gifList.get(position).getTags().split(",")));
        tagAdapter = new TagAdapter(tagList);
        tagRv.setAdapter(tagAdapter);
        setViews(AppConfig.gifList.get(position).getTotalViews());
        rating.setRating(Float.parseFloat(AppConfig.gifList.get(position).getAverageRate()));
        GifPagerAdapter gifPagerAdapter = new GifPagerAdapter();
        vpGif = findViewById(R.id.vp_wall_details);
        vpGif.setAdapter(gifPagerAdapter);
        // The pager shows position directly; setting it here, during setup, does not run the page
        // listener, which is added later.
        vpGif.setCurrentItem(position);
        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each action first needs storage permission, then passes through an interstitial
                // ad whose callback starts the matching SaveGifTask.
                if (checkStoragePermission()) {
                    wallpaperApi.showInterAd(0, "save");
                }
            }
        });
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    wallpaperApi.showInterAd(0, "share");
                }
            }
        });
        ll_setas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission()) {
                    wallpaperApi.showInterAd(0, "setas");
                }
            }
        });
        // Favourites are stored and removed by the current page's entry, not by the page the
        // activity opened at.
        fav.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                cacheManager.insertGif(AppConfig.gifList.get(vpGif.getCurrentItem()));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                cacheManager.deleteGif(AppConfig.gifList.get(vpGif.getCurrentItem()).getId());
            }
        });
        ll_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRatingDialog();
            }
        });
        updateFavState();
        vpGif.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Reads the index from vpGif, refreshes the panel from the cached list entry at once,
            // then starts a fresh fetch. Every page visit therefore adds one view.
            @Override
            public void onPageSelected(int pos) {
                int p = vpGif.getCurrentItem();
                updateFavState();
                rating.setRating(
                        Float.parseFloat(AppConfig.gifList.get(p).getAverageRate()));
                setViews(AppConfig.gifList.get(p).getTotalViews());
                setDownloads(AppConfig.gifList.get(p).getTotalDownload());
                tvresolution.setText(AppConfig.gifList.get(p).getResolution());
                tvsize.setText(AppConfig.gifList.get(p).getSize());
                fetchGifDetails(p);
                // The tag list is refilled in place so the existing adapter sees the new page's
                // tags.
                tagList.clear();
                tagList.addAll(Arrays
                        .asList(AppConfig.gifList.get(p).getTags().split(",")));
                tagAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tagRv.addOnItemTouchListener(new ColorClickHelper(this,
                new ColorClickHelper.CategoryClickCallback() {
                    @Override
                    public void onItemClick(View v, int pos) {
                        // The tapped tag text is passed to SearchGIFActivity through
                        // AppConfig.gifSearchQuery rather than an intent extra.
                        AppConfig.gifSearchQuery = tagList.get(pos);
                        Intent searchIntent = new Intent(GIFsDetailsActivity.this,
                                SearchGIFActivity.class);
                        startActivity(searchIntent);
                    }
                }));

        fav_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportSheet();
            }
        });

        updateFavVisibility();

        setupOptionToggle();

        // Two fades run at 500 and 1000 milliseconds so the toggle icons fade one after the other;
        // setFillAfter keeps each at its final state.
        final Animation firstFade = AnimationUtils.loadAnimation(this, R.anim.fade);
        firstFade.setFillAfter(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                iv_option_toggle.startAnimation(firstFade);
            }
        }, 500);
        final Animation secondFade = AnimationUtils.loadAnimation(this, R.anim.fade);
        secondFade.setFillAfter(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                iv_option_toggle2.startAnimation(secondFade);
            }
        }, 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wallpaper, menu);
        MenuItem item = menu.findItem(R.id.menu_setwall);
        // The shared wallpaper menu is reused, with its set-wallpaper item hidden on this screen.
        item.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts as the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            if (grantResults.length > 0) {
                int result = grantResults[0];
            }
        }
    }

    /**
     * Reports the GIF on screen (the pager's current item), along with
     * AppConfig.session's id and the type "gif". Result "1" with errorid "1" closes the sheet
     * and toasts the server message. Result "1" with any other errorid only hides the progress
     * dialog. Any other result toasts the no-connection text.
     */
    public void reportGif(String msg) {
        if (wallpaperApi.isNetworkAvailable()) {
            ReportWallpaperTask reportTask = new ReportWallpaperTask(new ResetCallback() {
                @Override
                public void onStart() {
                    pdialog.show();
                }

                @Override
                public void onResult(String result, String errorid, String msg) {
                    pdialog.dismiss();
                    if (result.equals("1")) {
                        if (errorid.equals("1")) {
                            reportbottomsheet.dismiss();
                            Toast.makeText(GIFsDetailsActivity.this, msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(GIFsDetailsActivity.this,
                                getString(R.string.server_no_conn),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            },
                    wallpaperApi.getAPIRequest("user_report", 0, "", "", "", msg,
                            AppConfig.gifList.get(vpGif.getCurrentItem()).getId(), "", "", "", "", "",
                            AppConfig.session.getId(), "gif"));
            reportTask.execute();
        } else {
            Toast.makeText(GIFsDetailsActivity.this, getString(R.string.internet_not_connected),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        // Re-applies the debug visibility each time the screen returns, so a change to
        // AppConfig.loginEnabled made elsewhere is picked up.
        if (fav_report != null) {
            updateFavVisibility();
        }
        super.onResume();
    }

    /**
     * Fetches one GIF's details in the background and applies them on the main thread.
     * action "download" marks a fetch made after a save, which skips the view increment.
     */
    private class GifDetailsTask extends AsyncTask<String, Void, String> {
        int position;
        RequestBody request;
        String action = "";
        /**
         * Filled from the reply; if the request or parsing fails, doInBackground returns null and
         * onPostExecute changes nothing.
         */
        String downloads = "", resolution = "", size = "";

        GifDetailsTask(String action, int pos, RequestBody request) {
            super();
            this.action = action;
            position = pos;
            this.request = request;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Every entry of the HD_WALLPAPER array overwrites the three fields, so when several
            // are returned, the last one wins.
            String responseBody = HttpHelper.executeRequest(AppConfig.baseUrl, request);
            try {
                JSONObject mainJson = new JSONObject(responseBody);
                JSONArray jsonArray = mainJson.getJSONArray("HD_WALLPAPER");
                JSONObject objJson;
                for (int i = 0; i < jsonArray.length(); i++) {
                    objJson = jsonArray.getJSONObject(i);
                    downloads = objJson.getString("total_download");
                    resolution = objJson.getString("resolution");
                    size = objJson.getString("size");
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // The index is passed on as a string so onPostExecute can find the same list entry.
            return String.valueOf(position);
        }

        @Override
        protected void onPostExecute(String position) {
            super.onPostExecute(position);
            if (position == null) return;
            int pos = Integer.parseInt(position);
            AppConfig.gifList.get(pos).setTotalDownloads(downloads);
            if (!action.equals("download")) {
                // Views are parsed as an int and increased by one; for example, "41" becomes "42".
                int views = Integer.parseInt(AppConfig.gifList.get(pos).getTotalViews());
                views++;
                AppConfig.gifList.get(pos).setTotalViews(views + "");
            }

            // Text views are updated only if the user is still on this page, since paging may have
            // moved on while the request ran; the list and cache are updated either way.
            if (this.position == vpGif.getCurrentItem()) {
                setDownloads(downloads);
                tvresolution.setText(resolution);
                tvsize.setText(size);
            }
            AppConfig.gifList.get(pos).setResolution(resolution);
            AppConfig.gifList.get(pos).setSize(size);
            // Saves the merged counts and details under the GIF's id so the cache matches the
            // in-memory entry.
            cacheManager.updateGifStats(AppConfig.gifList.get(pos).getId(),
                    AppConfig.gifList.get(pos).getTotalViews(),
                    AppConfig.gifList.get(pos).getTotalDownload(),
                    AppConfig.gifList.get(pos).getResolution(),
                    AppConfig.gifList.get(pos).getSize());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * One page per gifList entry; each page works out its own aspect ratio in the background
     * before loading the animated image.
     */
    private class GifPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        GifPagerAdapter() {
            inflater = getLayoutInflater();
        }

        /**
         * Inflates the page, starts a task that sizes and loads its GIF, and returns the page view
         * itself as the key that isViewFromObject compares.
         */
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            View imageLayout = inflater.inflate(R.layout.layout_vp_gif, container, false);
            assert imageLayout != null;
            final SimpleDraweeView simpleDraweeView = imageLayout
                    .findViewById(R.id.imagegif);
            // The aspect ratio is computed in doInBackground, then used in onPostExecute on the
            // main thread to lay out the view and attach the image controller.
            AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

                float aspect_ratio;

                @Override
                protected void onPostExecute(String pos) {
                    RelativeLayout.LayoutParams layoutParams;
                    // A ratio above 1 fills the width and a ratio of 1 or less fills the height;
                    // for example, 480X270 gives 1.78 and full width, while 270X480 gives 0.5625
                    // and full height.
                    if (aspect_ratio > 1) {
                        layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                    } else {
                        layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                    }
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    simpleDraweeView.setLayoutParams(layoutParams);
                    simpleDraweeView.setAspectRatio(aspect_ratio);
                    // Spaces in the image URL are replaced with %20 before parsing.
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(AppConfig.gifList.get(Integer.parseInt(pos)).getImage()
                                    .replace(" ", "%20"))).build();
                    AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(request.getSourceUri())
                            .setControllerListener(controllerListener)
                            .setAutoPlayAnimations(true)
                            .build();
                    simpleDraweeView.setController(controller);
                    super.onPostExecute(pos);
                }

                @Override
                protected String doInBackground(String... strings) {
                    // With no cached resolution, the whole image is fetched synchronously through
                    // Picasso just to measure it; an IOException leaves aspect_ratio at 0, which
                    // takes the full-height branch.
                    if (AppConfig.gifList.get(Integer.parseInt(strings[0]))
                            .getResolution().equals("")) {
                        try {
                            int w, h;
                            Picasso client = Picasso.get();
                            Bitmap image = client.load(AppConfig.gifList.get(Integer.parseInt(strings[0])).getImage()
                                    .replace(" ", "%20")).get();
                            w = image.getWidth();
                            h = image.getHeight();
                            aspect_ratio = (float) w / (float) h;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The cached resolution must have the form widthXheight with an uppercase
                        // X; for example, "480X270" gives 480 / 270.
                        String resolution = AppConfig.gifList.get(Integer.parseInt(strings[0])).getResolution();
                        String[] parts = resolution.split("X");
                        float width = Float.parseFloat(parts[0]);
                        float height = Float.parseFloat(parts[1]);
                        aspect_ratio = width / height;
                    }
                    return strings[0];
                }
            };
            task.execute(String.valueOf(position));
            // Index 0 puts the new page at the back of the container's child order.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,
                @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view.equals(object);
        }

        @Override
        public int getCount() {
            // The page count follows the shared list, so its size must not change while the
            // adapter is attached.
            return AppConfig.gifList.size();
        }

        /**
         * Shared by every page's controller; it starts the animation once the final image is set,
         * and leaves still images, which give a null animatable, alone.
         */
        ControllerListener<ImageInfo> controllerListener
                = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo,
                    @Nullable Animatable animatable) {
                if (animatable != null) {
                    animatable.start();
                }
            }
        };
    }


    /**
     * Downloads the URL passed to execute into the GIFs folder under the app-name folder in
     * external storage, then saves, shares or sets it according to the action. The result is "1"
     * when newly downloaded, "2" when the file already exists, and "0" on failure; a copy
     * cancelled partway returns null, and AsyncTask then skips onPostExecute.
     */
    public class SaveGifTask extends AsyncTask<String, String, String> {
        URL url;
        private ProgressDialog progress;
        Bitmap bitmap = null;
        File file;
        String action;
        // the page the download was started on; the user may swipe on while it runs
        int page = vpGif.getCurrentItem();

        SaveGifTask(String action) {
            this.action = action;
        }

        @Override
        protected String doInBackground(String... imageUrls) {
            try {
                String imageUrl = imageUrls[0];
                url = new URL(imageUrl);
                String fileName = url.getPath();
                // The file name is the last segment of the URL path; for example, /media/cat.gif
                // gives cat.gif, so two URLs ending in the same name map to one file.
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                File folder = new File(Environment.getExternalStorageDirectory() + "/"
                        + getString(R.string.app_name) + "/GIFs");
                //noinspection ResultOfMethodCallIgnored
                folder.mkdirs();
                file = new File(folder, fileName);
                // An existing file of that name is reused as is, without downloading or comparing
                // it.
                if (!file.exists()) {
                    try {
                        InputStream stream;
                        // the server address decides between an HTTPS and a plain HTTP connection
                        if ("http://app-server.example/TestJan2020/".contains("https://")) {
                            HttpsURLConnection connection
                                    = (HttpsURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            stream = connection.getInputStream();
                        } else {
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            connection.connect();
                            stream = connection.getInputStream();
                        }
                        FileOutputStream fileOutput = new FileOutputStream(file);
                        // The copy works in 4096-byte chunks and checks for cancellation before
                        // writing each one.
                        byte[] buffer = new byte[4096];
                        int bufferLength;
                        // Read through the input buffer and write
                        // the contents to the file
                        while ((bufferLength = stream.read(buffer)) != -1) {
                            if (this.isCancelled()) {
                                stream.close();
                                fileOutput.close();
                                file.delete();
                                return null;
                            }
                            fileOutput.write(buffer, 0, bufferLength);
                        }
                        fileOutput.flush();
                        fileOutput.close();
                        fileOutput.close();
                        stream.close();
                        // Only a save is handed to the media scanner so the file appears in
                        // gallery apps; share and set leave it unscanned.
                        if (action.equals("save")) {
                            MediaScannerConnection.scanFile(GIFsDetailsActivity.this,
                                    new String[] { file.getAbsolutePath() }, null,
                                    new MediaScannerConnection.OnScanCompletedListener() {
                                        public void onScanCompleted(String path, Uri uri) {
                                        }
                                    });
                        }
                        return "1";
                    } catch (Exception e) {
                        e.printStackTrace();
                        // a download broken off leaves no partly written file to pass later for a
                        // saved one
                        file.delete();
                        return "0";
                    }
                } else {
                    return "2";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "0";
            }
        }

        @Override
        protected void onPostExecute(String message) {
            // "2" counts as success, so set and share also work from a file saved earlier.
            if (message.equals("1") || message.equals("2")) {
                switch (action) {
                    case "set":
                        // The folder and file name reach SetGIFAsWallpaperService through
                        // AppConfig.gifFolder and AppConfig.gifFileName, which must be set before
                        // setWallpaper is called.
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        AppConfig.gifFolder = Environment.getExternalStorageDirectory()
                                + "/" + getString(R.string.app_name) + "/GIFs";
                        AppConfig.gifFileName = file.getName();
                        SetGIFAsWallpaperService.setWallpaper(GIFsDetailsActivity.this);
                        break;
                    case "save":
                        // Saving an existing file only shows the already-saved message and reports
                        // no download.
                        if (message.equals("2")) {
                            wallpaperApi.showSnackBar(rl,
                                    getResources().getString(R.string.gif_already_saved));
                        } else {
                            if (wallpaperApi.isNetworkAvailable()) {
                                // A fresh save reports the download through GifDetailsTask with
                                // "download", which refreshes the download count without adding a
                                // view. Offline, the count is not reported but the saved message
                                // still shows.
                                new GifDetailsTask("download", page,
                                        wallpaperApi.getAPIRequest("download_gif", 0, "",
                                                "",
                                                "", "",
                                                AppConfig.gifList
                                                        .get(page).getId(),
                                                "", "", "", "", "", "", ""))
                                        .execute();
                            }
                            wallpaperApi.showSnackBar(rl,
                                    getResources().getString(R.string.gif_saved));
                        }
                        break;
                    // Every action other than set and save, in practice "share", sends the local
                    // file as image/gif through a content URI, together with a share message built
                    // from string resources and the package name.
                    default:
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("image/gif");
                        i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(GIFsDetailsActivity.this, getPackageName() + ".fileprovider", file));
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.putExtra(
                                Intent.EXTRA_TEXT,
                                getString(R.string.get_more_gif)
                                        + "\n" + getString(R.string.app_name)
                                        + " - https://play.google.com/store/apps/details?id="
                                        + getPackageName());
                        startActivity(
                                Intent.createChooser(i, getResources().getString(R.string.share_wallpaper)));
                        progress.dismiss();
                        break;
                }
            } else {
                wallpaperApi.showSnackBar(rl,
                        getResources().getString(R.string.please_try_again));
            }
            progress.dismiss();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created here on the main thread, before the download starts, and is
            // dismissed in onPostExecute. Only a save gets the downloading message; the other
            // actions show a generic wait text.
            progress = new ProgressDialog(GIFsDetailsActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            if (action.equals("save")) {
                progress.setMessage(getResources().getString(R.string.downloading_gif));
            } else {
                progress.setMessage(getResources().getString(R.string.please_wait));
            }
            progress.setIndeterminate(false);
            progress.show();
        }
    }
}
