/*
 * Shows the user held in AppConfig.session: name, email and mobile, plus a menu entry to edit
 * them. On creation it sets up the toolbar, progress dialog and banner ad. With no user id it
 * shows a not-logged-in notice; otherwise it requests the profile from the server. A valid reply
 * fills the fields, and an invalid user is logged out. On resume, a set AppConfig.profileUpdated flag
 * triggers one redisplay of the fields and is then cleared.
 */
package com.dravinor.fathandroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dravinor.callback.ResetCallback;
import com.dravinor.task.UserInfoTask;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.WallpaperApi;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProfileActivity extends AppCompatActivity {

    WallpaperApi utilsHelper;
    Toolbar toolbar;
    ProgressDialog progressDialog;
    TextView fullNameView;
    TextView emailView;
    TextView mobileView;
    TextView notLoggedView;
    LinearLayout phoneLayout;
    View phoneDivider;

    /**
     * Offline, only a toast appears and the fields stay as laid out. The request carries the
     * current user's id. The progress dialog opens in onStart and closes first thing in onResult,
     * so every reply closes it.
     */
    private void loadProfile() {
        if (utilsHelper.isNetworkAvailable()) {
            UserInfoTask userProfileTask = new UserInfoTask(new ResetCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String success, String resultCode, String msg) {
                    progressDialog.dismiss();
                    // success "1" means the server answered; anything else gets the
                    // no-connection toast. Within an answer, resultCode "1" marks a valid user.
                    if (success.equals("1")) {
                        if (resultCode.equals("1")) {
                            showProfileDetails();
                        } else {
                            // Any other status shows the notice and logs the user out through the
                            // helper.
                            setNoticeVisible(true, getString(R.string.invalid_user));
                            utilsHelper.logout(ProfileActivity.this);
                        }
                    } else {
                        Toast.makeText(ProfileActivity.this, getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }

            }, utilsHelper.getAPIRequest("user_profile", 0, "", "", "", "", "", "", "", "", "", "", AppConfig.session.getId(),""));
            userProfileTask.execute();

        } else {
            Toast.makeText(ProfileActivity.this, getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * msg is used only when visible is true; false just hides the notice. visible is a boxed Boolean
     * and must not be null, or unboxing throws.
     */
    public void setNoticeVisible(Boolean visible, String msg) {
        if (visible) {
            notLoggedView.setText(msg);
            notLoggedView.setVisibility(View.VISIBLE);
        } else {
            notLoggedView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * AppConfig.session must be non-null here. The phone row and divider are only ever made
     * visible, when the trimmed mobile is non-empty; a mobile of only spaces leaves them as laid
     * out.
     */
    public void showProfileDetails() {
        fullNameView.setText(AppConfig.session.getName());
        mobileView.setText(AppConfig.session.getMobile());
        emailView.setText(AppConfig.session.getEmail());
        if (!AppConfig.session.getMobile().trim().isEmpty()) {
            phoneLayout.setVisibility(View.VISIBLE);
            phoneDivider.setVisibility(View.VISIBLE);
        }
        notLoggedView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        utilsHelper = new WallpaperApi(this);
        utilsHelper.applyStatusBarStyle(getWindow());
        utilsHelper.applyNavigationBarStyle(getWindow());
        toolbar = findViewById(R.id.toolbar_pro);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Non-cancelable so it cannot be dismissed while the request runs; onResult dismisses it.
        progressDialog.setCancelable(false);
        fullNameView = findViewById(R.id.tv_prof_fname);
        emailView = findViewById(R.id.tv_prof_email);
        mobileView = findViewById(R.id.tv_prof_mobile);
        notLoggedView = findViewById(R.id.textView_notlog);
        phoneLayout = findViewById(R.id.ll_prof_phone);
        phoneDivider = findViewById(R.id.view_prof_phone);
        LinearLayout adContainer = findViewById(R.id.ll_adView);
        utilsHelper.showBannerAd(adContainer);
        // A missing user or an empty id counts as logged out: the notice is shown and no request
        // is made.
        if (AppConfig.session == null || (AppConfig.session != null && AppConfig.session.getId().equals(""))) {
            setNoticeVisible(true, getString(R.string.not_log));
        } else {
            loadProfile();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        // Uses the same logged-out test as onCreate to hide the edit item.
        if (AppConfig.session == null || (AppConfig.session != null && AppConfig.session.getId().equals(""))) {
            menu.findItem(R.id.item_profile_edit).setVisible(false);
        } else {
            menu.findItem(R.id.item_profile_edit).setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_profile_edit:
                // Re-tests login state at click time, showing a toast instead of opening the
                // editor when logged out.
                if (AppConfig.session == null || (AppConfig.session != null && AppConfig.session.getId().equals(""))) {
                    Toast.makeText(ProfileActivity.this, getString(R.string.not_log), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(ProfileActivity.this, ProfileEditActivity.class);
                    startActivity(intent);
                }
                break;
            // The toolbar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // profileUpdated is a one-shot flag, cleared before the redisplay so the fields refresh only on
        // the first resume after it is set. session must be non-null whenever the flag is set.
        if (AppConfig.profileUpdated) {
            AppConfig.profileUpdated = false;
            showProfileDetails();
        }
        super.onResume();
    }
}
