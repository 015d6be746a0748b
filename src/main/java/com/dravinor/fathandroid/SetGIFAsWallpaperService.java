/*
 * Runs a live wallpaper that animates a GIF file. The file's path is built from
 * AppConfig.gifFolder and AppConfig.gifFileName when the system creates an engine. setWallpaper
 * opens the system live-wallpaper chooser with this service preselected. Each engine decodes the
 * file into a Movie once. While the wallpaper is visible, the engine redraws it through its
 * Handler every 20 ms, scaled to cover the surface, and picks the frame from the uptime clock.
 * Going invisible or being destroyed removes the pending redraw.
 */
package com.dravinor.fathandroid;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.dravinor.utils.AppConfig;

/**
 * Live wallpaper that plays the GIF GIFsDetailsActivity saved, found through AppConfig.gifFolder
 * (the folder) and AppConfig.gifFileName (the file name).
 */
public class SetGIFAsWallpaperService extends WallpaperService {

    /**
     * Asks the system to make this service the live wallpaper.
     */
    public static void setWallpaper(Context context) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, SetGIFAsWallpaperService.class));
        // NEW_TASK lets a Context that is not an Activity start the chooser.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public Engine onCreateEngine() {
        // The path is read when the engine is created, so AppConfig must already be set.
        // Movie.decodeFile returns null for a file it cannot decode.
        return new GIFWallpaperEngine(Movie.decodeFile(AppConfig.gifFolder + "/" + AppConfig.gifFileName));
    }

    private class GIFWallpaperEngine extends Engine {
        /**
         * Milliseconds between redraws, about 50 redraws per second while visible.
         */
        private final int frameDuration = 20;
        private final Movie movie;
        /**
         * Bound to the thread that creates the engine, so posted redraws run on the thread that
         * also receives the visibility callbacks.
         */
        private final Handler handler = new Handler();
        private SurfaceHolder holder;
        private boolean visible;

        private final Runnable drawGIF = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        GIFWallpaperEngine(Movie movie) {
            this.movie = movie;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            this.holder = surfaceHolder;
        }

        private void draw() {
            // A file that could not be decoded leaves the wallpaper blank.
            if (visible && movie != null) {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    // The GIF is scaled to cover the whole surface and centred.
                    float scale = Math.max(canvas.getWidth() / (float) movie.width(),
                            canvas.getHeight() / (float) movie.height());
                    // restore undoes the translate and scale before the canvas is posted.
                    canvas.save();
                    canvas.translate((canvas.getWidth() - movie.width() * scale) / 2,
                            (canvas.getHeight() - movie.height() * scale) / 2);
                    canvas.scale(scale, scale);
                    movie.draw(canvas, 0, 0);
                    canvas.restore();
                    holder.unlockCanvasAndPost(canvas);
                }
                // A single-frame GIF has a duration of 0 and stays on its first frame.
                int duration = movie.duration();
                // The frame comes from the clock modulo the GIF length: uptime 12345 ms with a
                // 1000 ms GIF shows time 345. Playback therefore keeps real speed even when draws
                // run late.
                movie.setTime(duration == 0 ? 0 : (int) (SystemClock.uptimeMillis() % duration));

                // Removing first keeps exactly one redraw queued, even when a visibility post and
                // a delayed post both reach draw.
                handler.removeCallbacks(drawGIF);
                handler.postDelayed(drawGIF, frameDuration);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // This flag ends the loop, because draw reposts itself only while it is true.
            this.visible = visible;
            if (visible) {
                handler.post(drawGIF);
            } else {
                handler.removeCallbacks(drawGIF);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            handler.removeCallbacks(drawGIF);
        }
    }
}
