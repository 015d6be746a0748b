/*
 * Hosts a CategoryWallsFragment under a toolbar titled with the cname extra. The fragment is added
 * only on a first creation. After a recreation, the fragment manager restores the existing
 * fragment, so adding another would stack a duplicate.
 */
package com.dravinor.fathandroid;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dravinor.wallpaper.CategoryWallsFragment;

/**
 * One category's wallpapers on their own screen, for the "cid" and "cname" extras
 */
public class WallpaperByCatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_by_cat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("cname"));
        setSupportActionBar(toolbar);
        // Called after setSupportActionBar, so the action bar exists when up is enabled.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            // The extras (cid, cname, from) are the fragment's arguments.
            CategoryWallsFragment fragment = new CategoryWallsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like back, closing this screen along with its fragment.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
