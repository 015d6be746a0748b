/*
 * Shows the app's About screen from values held in AppConfig.settings: name, logo, optional
 * contact rows and an HTML description. When the network is up, onCreate runs AppDetailsTask and
 * fills the views only on a result whose success is "1" and whose status is not "-1", then calls
 * prefs.saveAbout. Offline, it fills them only when prefs.loadAbout returns true. populateAppInfo
 * writes to the views without checks, so it must run only after onCreate has looked them all up.
 */
package com.dravinor.fathandroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dravinor.callback.DetailsCallback;
import com.dravinor.task.AppDetailsTask;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.WallpaperApi;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Activity to display application information and details
 */
public class AboutActivity extends AppCompatActivity {

    // WebView component
    private WebView webView;
    
    // Progress dialog
    private ProgressDialog progressDialog;
    
    // App information
    private String appName, logoUrl, description, email;
    private String appVersion, company, contact, siteUrl;
    
    // UI components
    private TextView appNameText, emailText, websiteText, companyText, contactText, versionText;
    private ImageView logoImage;
    /**
     * Rows for the optional fields; populateAppInfo only ever makes them visible, so a row whose
     * value is blank keeps the visibility set in the layout.
     */
    private LinearLayout emailLayout, websiteLayout, contactLayout, companyLayout;
    
    // Helper classes
    private WallpaperApi helper;
    /**
     * Used both to store the details after a verified fetch and to report, when offline, whether a
     * stored copy exists.
     */
    private CacheManager prefs;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity uses it, so view inflation on
        // this screen passes through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    // Settings populate method
    public void populateAppInfo() {

        appName = AppConfig.settings.getName();
        logoUrl = AppConfig.settings.getLogo();
        description = AppConfig.settings.getDesc();
        appVersion = AppConfig.settings.getVersion();
        company = AppConfig.settings.getAuthor();
        contact = AppConfig.settings.getContact();
        email = AppConfig.settings.getEmail();
        siteUrl = AppConfig.settings.getWebsite();

        appNameText.setText(appName);

        // trim() makes whitespace-only values count as blank, so an email of "  " leaves its row
        // untouched.
        if (!email.trim().isEmpty()) {
            emailLayout.setVisibility(View.VISIBLE);
            emailText.setText(email);
        }
        if (!siteUrl.trim().isEmpty()) {
            websiteLayout.setVisibility(View.VISIBLE);
            websiteText.setText(siteUrl);
        }
        if (!company.trim().isEmpty()) {
            companyLayout.setVisibility(View.VISIBLE);
            companyText.setText(company);
        }
        if (!contact.trim().isEmpty()) {
            contactLayout.setVisibility(View.VISIBLE);
            contactText.setText(contact);
        }
        // The version has no row of its own; a blank version leaves the text view with whatever
        // text the layout gives it.
        if (!appVersion.trim().isEmpty()) {
            versionText.setText(appVersion);
        }

        // Unlike the rows, the logo is hidden when blank. Otherwise Picasso loads
        // AppConfig.imagesUrl with logoUrl appended directly and no separator added, so a base
        // ending in "/" plus "logo.png" gives ".../logo.png".
        if (logoUrl.trim().isEmpty()) {
            logoImage.setVisibility(View.GONE);
        } else {
            Picasso.get()
                    .load(AppConfig.imagesUrl + logoUrl)
                    .into(logoImage);
        }

        // The description is inserted as raw HTML inside the body, with the body styled black and
        // left-aligned.
        String html = "<html><head><style> body{color: #000 !important;text-align:left}</style></head><body>" + description + "</body></html>";

        // API levels below 21 use loadData, and 21 and above use loadDataWithBaseURL; both get the
        // same HTML and encoding.
        if (Build.VERSION.SDK_INT < 21) {
            webView.loadData(html, "text/html;charset=UTF-8", "utf-8"); //For Android OS < 5.0
        } else {
            webView.loadDataWithBaseURL("blarg://ignored", html, "text/html;charset=UTF-8", "utf-8", ""); //For Android OS >= 5.0
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Both helpers are created before any styling, because the bar styles below are applied
        // through helper.
        prefs = new CacheManager(this);
        helper = new WallpaperApi(this);

        helper.applyNavigationBarStyle(getWindow());
        helper.applyStatusBarStyle(getWindow());

        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_about);
        toolbar.setTitle(getString(R.string.menu_about));
        setSupportActionBar(toolbar);

        // getSupportActionBar refers to the toolbar set just above, so these lines must stay in
        // this order; the up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Init progress dialog
        progressDialog = new ProgressDialog(AboutActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // The dialog cannot be cancelled, so it stays up until onResult dismisses it.
        progressDialog.setCancelable(false);

        // Init views
        webView = (WebView) findViewById(R.id.webView);
        appNameText = (TextView) findViewById(R.id.textView_about_appname);
        emailText = (TextView) findViewById(R.id.textView_about_email);
        websiteText = (TextView) findViewById(R.id.textView_about_site);
        companyText = (TextView) findViewById(R.id.textView_about_company);
        contactText = (TextView) findViewById(R.id.textView_about_contact);
        versionText = (TextView) findViewById(R.id.textView_about_appversion);
        logoImage = (ImageView) findViewById(R.id.imageView_about_logo);
        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        websiteLayout = (LinearLayout) findViewById(R.id.ll_website);
        contactLayout = (LinearLayout) findViewById(R.id.ll_contact);
        companyLayout = (LinearLayout) findViewById(R.id.ll_company);

        if (helper.isNetworkAvailable()) {
            // Start app details task
            //noinspection deprecation
            AppDetailsTask task = new AppDetailsTask(new DetailsCallback() {

                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String success, String verifyStatus, String msg) {

                    // The isShowing check means dismiss is only called on a dialog that is
                    // actually up.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // When success is not "1", nothing more happens: the dialog closes and the
                    // views stay as laid out. A status of "-1" shows the error dialog with msg and
                    // saves nothing.
                    if (success.equals("1")) {
                        if (!verifyStatus.equals("-1")) {
                            populateAppInfo();
                            // Saving after populating is what lets a later offline visit succeed
                            // through loadAbout.
                            prefs.saveAbout();
                        } else {
                            helper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                        }
                    }
                }
            }, helper.getAPIRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "", ""));

            // Execute app details task
            task.execute();

        } else {
            // A false result from loadAbout leaves the screen unfilled.
            if (prefs.loadAbout()) {
                populateAppInfo();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
