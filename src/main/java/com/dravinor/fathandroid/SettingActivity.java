/*
 * Shows a settings screen where tapping the about row starts AboutActivity and the toolbar's up
 * arrow goes back. onCreate sets the layout first, then styles the status and navigation bars
 * through WallpaperApi. It installs the toolbar before enabling up, because getSupportActionBar
 * returns null until setSupportActionBar has run.
 */
package com.dravinor.fathandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dravinor.utils.WallpaperApi;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Settings screen: the way to the about screen
 */
public class SettingActivity extends AppCompatActivity {

    // Helper class
    private WallpaperApi helper;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The ViewPump wrap lets its inflation interceptors apply to this activity's views, as in
        // RegisterActivity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_setting);

        // Init helper
        helper = new WallpaperApi(this);

        // Apply styles
        helper.applyStatusBarStyle(getWindow());
        helper.applyNavigationBarStyle(getWindow());

        // Set support toolbar
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // About row click
        LinearLayout aboutLayout = (LinearLayout) findViewById(R.id.ll_about);
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An explicit intent with no extras; AboutActivity receives nothing from this
                // screen.
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Returning true marks the up arrow as handled, so the superclass does not also
                // act on it.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
