/*
 * Shows a full-screen splash, works out grid cell sizes into AppConfig, and after 500ms routes the
 * user. On first launch it fetches app details and then opens login or main; users who are not
 * logged in or have remember-me off wait 2000ms more; remembered users with a network connection
 * are logged in again first. Every route ends by starting the next screen and finishing the
 * splash, with the category extras deciding between the category screen and the main screen.
 */
package com.dravinor.fathandroid;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dravinor.callback.DetailsCallback;
import com.dravinor.callback.LoginCallback;
import com.dravinor.model.Session;
import com.dravinor.task.AppDetailsTask;
import com.dravinor.task.LoginTask;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.DeviceHelper;
import com.dravinor.utils.WallpaperApi;

public class SplashActivity extends AppCompatActivity {

    DeviceHelper userPrefs;

    CacheManager cacheManager;

    /**
     * "0" means no category was passed; openWallpaperOrMain then opens MainActivity instead of the
     * category screen.
     */
    String categoryId = "0";
    String categoryName = "";
    WallpaperApi networkHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        hideSystemUi();
        this.networkHelper = new WallpaperApi(this);
        this.userPrefs = new DeviceHelper(this);
        this.cacheManager = new CacheManager(this);
        // Only a "cid" extra is checked, but both cid and cname are copied when it is present.
        if (getIntent().hasExtra("cid")) {
            this.categoryId = getIntent().getStringExtra("cid");
            this.categoryName = getIntent().getStringExtra("cname");
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The first-launch check comes before any login check, so a first launch never
                // reaches loginUser.
                if (SplashActivity.this.userPrefs.isFirstLaunch()) {
                    SplashActivity.this.fetchAppDetails();
                } else if (!SplashActivity.this.userPrefs.isLoggedIn() || !SplashActivity.this.userPrefs.isRememberMe()) {
                    // Users not logged in with remember me ticked get an extra 2000ms of splash on
                    // top of the initial 500ms.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // This branch runs when the user is logged out or remember-me is off,
                            // and it opens the next screen without a network call.
                            SplashActivity.this.openWallpaperOrMain();
                        }
                    }, 2000);
                } else if (SplashActivity.this.networkHelper.isNetworkAvailable()) {
                    SplashActivity.this.loginUser();
                } else {
                    // With remembered credentials but no network, the user moves on without a
                    // fresh session.
                    SplashActivity.this.openWallpaperOrMain();
                }
            }
        }, 500);
        // Two-column grid: screen width minus 3dp spacing, split in half
        float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, getResources().getDisplayMetrics());
        // Example: a 1080px-wide screen at density 3 gives spacing 9px, so (1080 − 27) / 2 =
        // 526.5, which is cast to 526.
        AppConfig.columnWidth = (int) ((this.networkHelper.getScreenWidth() - spacing * 3.0f) / 2.0f);
        // A 526px column gives a height of 757.44, cast to 757.
        AppConfig.columnHeight = (int) (AppConfig.columnWidth * 1.44d);
    }

    /**
     * Reached on first launch and again from the dialog's Try again button; without a network it
     * shows the no-internet dialog instead of calling the API.
     */
    public void fetchAppDetails() {
        if (this.networkHelper.isNetworkAvailable()) {
            new AppDetailsTask(new DetailsCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String status, String verifyStatus, String message) {
                    String title;
                    if (status.equals("1")) {
                        // A verify status of "-1" keeps the server's message under the
                        // unauthorised title, and that title gets no Try again button.
                        if (verifyStatus.equals("-1")) {
                            title = SplashActivity.this.getString(R.string.error_unauth_access);
                        } else {
                            // Only this path continues past the splash; every other result ends in
                            // the error dialog.
                            SplashActivity.this.cacheManager.saveAbout();
                            SplashActivity.this.openLoginOrMain();
                            return;
                        }
                    } else {
                        // Any status other than "1" replaces the server's message with generic
                        // strings, and this title enables retrying.
                        title = SplashActivity.this.getString(R.string.server_error);
                        message = SplashActivity.this.getString(R.string.server_no_conn);
                    }
                    SplashActivity.this.showErrorDialog(title, message);
                }
            }, this.networkHelper.getAPIRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", "")).execute();
        } else {
            showErrorDialog(getString(R.string.internet_not_connected), getString(R.string.error_connect_net_tryagain));
        }
    }

    private void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        // The retry button depends on the title text, so only no-internet and server-error dialogs
        // offer Try again.
        if (title.equals(getString(R.string.internet_not_connected)) || title.equals(getString(R.string.server_error))) {
            builder.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    SplashActivity.this.fetchAppDetails();
                }
            });
        }
        builder.setNegativeButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // The dialog cannot be cancelled, so Exit is the only way out when no retry is
                // offered.
                SplashActivity.this.finish();
            }
        });
        builder.show();
    }

    private void openLoginOrMain() {
        Intent intent;
        // fetchAppDetails only runs on first launch, so the first-launch flag is still set here.
        // The login screen shows once, and only when AppConfig.loginEnabled is on; the flag is
        // cleared on either way out, once the route is chosen.
        if (!AppConfig.loginEnabled || !this.userPrefs.isFirstLaunch()) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("from", "");
        }
        // Cleared on both routes before leaving, so later launches skip fetchAppDetails.
        this.userPrefs.setFirstLaunch(false);
        startActivity(intent);
        finish();
    }

    /**
     * Sends the saved email and password and moves on once the result arrives.
     */
    private void loginUser() {
        if (this.networkHelper.isNetworkAvailable()) {
            new LoginTask(new LoginCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String status, String loginStatus, String message, String userId, String userName) {
                    // Whether login succeeds or fails, the user moves on; failure just leaves
                    // AppConfig.isLoggedIn unchanged.
                    if (status.equals("1") && loginStatus.equals("1")) {
                        // The server supplies the user id and name; the email comes from saved
                        // preferences.
                        AppConfig.session = new Session(userId, userName, SplashActivity.this.userPrefs.getSavedEmail(), "");
                        AppConfig.isLoggedIn = true;
                    }
                    SplashActivity.this.openWallpaperOrMain();
                }
            }, this.networkHelper.getAPIRequest("user_login", 0, "", "", "", "", "", "", "", this.userPrefs.getSavedEmail(), this.userPrefs.getSavedPassword(), "", "", "")).execute();
            return;
        }
        // This toast is only reached if connectivity drops between the caller's isNetworkAvailable check and
        // this one, and the splash then stays open.
        Toast.makeText(this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
    }

    private void openWallpaperOrMain() {
        Intent intent;
        String from;
        // Any category id other than "0", including one from a notification, opens the category
        // screen with "from" set to "noti".
        if (this.categoryId.equals("0")) {
            intent = new Intent(this, MainActivity.class);
            from = "";
        } else {
            intent = new Intent(this, WallpaperByCatActivity.class);
            intent.putExtra("cid", this.categoryId);
            intent.putExtra("cname", this.categoryName);
            from = "noti";
        }
        intent.putExtra("from", from);
        // CLEAR_TOP together with finish() leaves the splash off the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    void hideSystemUi() {
        // Called right after setContentView so the status bar is hidden while the splash shows.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
