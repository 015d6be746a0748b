package com.dravinor.wallpaper;

/**
 * Recent wallpapers opened from the home screen: WallpaperFragment2 with "pos" 3, added outside
 * the pager, so its first load starts when its view is made (WallpaperFragment2.onCreateView).
 */
public class RecentWallsFragment extends WallpaperFragment2 {
}
