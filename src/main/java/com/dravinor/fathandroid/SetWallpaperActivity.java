/*
 * Has no screen of its own. On creation it decodes the file at AppConfig.imageFile and passes the
 * bitmap to WallpaperManager, then shows the wallpaper-set toast. Any exception thrown there is
 * printed and shown as a please-try-again toast instead.
 */
package com.dravinor.fathandroid;

import android.app.WallpaperManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dravinor.utils.AppConfig;

/**
 * Sets the file WallPaperDetailsActivity saved in AppConfig.imageFile as the device wallpaper,
 * then closes.
 */
public class SetWallpaperActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            WallpaperManager.getInstance(this).setBitmap(BitmapFactory.decodeFile(AppConfig.imageFile.getAbsolutePath()));
            Toast.makeText(this, getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
        }

        // finish runs on both outcomes, so the activity closes after a single attempt.
        finish();
    }
}
