/*
 * Hosts the main screen: a navigation drawer whose items either swap content fragments in the
 * frame layout or start other activities, with the toolbar title kept in step with the visible
 * screen. On creation it builds the helpers and wires the drawer toggle. When the network is
 * available, it runs an app-details request whose result saves settings, refreshes the GIF menu
 * item and then shows the home pager. Offline, it shows home at once and loads cached about data
 * instead. Back presses first close the drawer, then unwind added screens and restore the title
 * from the home pager's current tab, and finally ask before exiting.
 */
package com.dravinor.fathandroid;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravinor.callback.DetailsCallback;
import com.dravinor.callback.StartCallback;
import com.dravinor.task.AppDetailsTask;
import com.dravinor.wallpaper.FavouriteFragment;
import com.dravinor.wallpaper.GifFragment;
import com.dravinor.wallpaper.MainPager;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.ConsentManager;
import com.dravinor.utils.DeviceHelper;
import com.dravinor.utils.WallpaperApi;
import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    WallpaperApi utilsHelper;
    Toolbar toolbar;
    FragmentManager fragmentManager;
    /**
     * Holds the stored GIF flag: onCreate reads it into AppConfig.gifEnabled, and a
     * successful app-details reply writes it back.
     */
    DeviceHelper prefsManager;
    NavigationView navigationView;
    MenuItem loginItem;
    MenuItem profileItem;
    /**
     * Banner ad host; it is filled only when the consent manager's start callback fires.
     */
    LinearLayout adContainer;
    ConsentManager consentManager;
    CacheManager dbHelper;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise the
     * storage permission reply.
     */
    final int permissionRequestCode = 102;


    /**
     * Clears the back stack, then shows the fragment under the given title. The title is also the
     * fragment tag, the back-stack name and the toolbar title. Because the title alone picks the
     * branch, the home screen must be passed exactly getString(R.string.home).
     */
    public void showFragment(Fragment fragment, String fragmentTitle, FragmentManager fragmentManager) {
        // popBackStack only enqueues a pop, so the count does not drop while this loop runs and
        // one pop is queued per entry.
        for(int i=0;i<fragmentManager.getBackStackEntryCount();i++)
            fragmentManager.popBackStack();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Home replaces the content; other screens are added on top of it and kept on the back stack.
        if(!fragmentTitle.equals(getString(R.string.home))) {
            // Hides home, the first fragment in the list (the pops above are still queued), so the
            // screen underneath stays alive but invisible.
            fragmentTransaction.hide(fragmentManager.getFragments().get(0));
            fragmentTransaction.add(R.id.frame_layout, fragment, fragmentTitle);
            fragmentTransaction.addToBackStack(fragmentTitle);
        }
        else
            fragmentTransaction.replace(R.id.frame_layout, fragment,fragmentTitle);
        fragmentTransaction.commit();
        // onBackPressed later overwrites this title from the home pager's current tab.
        getSupportActionBar().setTitle(fragmentTitle);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        navigateTo(menuItem.getItemId());
        return true;
    }

    /**
     * Only the home, GIF and favourite items reach showFragment. Login is handed to the helper,
     * profile and settings open their own activities, and unknown ids do nothing.
     */
    private void navigateTo(int menuId) {
        Fragment fragment;
        String title;
        switch (menuId) {

            case R.id.nav_home:
                fragment = new MainPager();
                title = getResources().getString(R.string.home);
                break;
            case R.id.nav_gif:
                fragment = new GifFragment();
                title = getResources().getString(R.string.gifs);
                break;
            case R.id.nav_fav:
                fragment = new FavouriteFragment();
                title = getResources().getString(R.string.favourite);
                break;
            case R.id.nav_login:
                utilsHelper.handleLoginClick();
                return;
            case R.id.nav_profile:
                Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(intent);
                return;
            case R.id.nav_setting:
                intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
                return;
            default:
                return;
        }
        showFragment(fragment,title,fragmentManager);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context routes view inflation through ViewPump, so the default font
        // configured in MyApplication applies to this activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Shows the GIF drawer item only when AppConfig.gifEnabled is set. It runs at startup with
     * the stored flag and again after app details arrive.
     */
    private void updateGifMenuVisibility() {
        if(AppConfig.gifEnabled || navigationView == null)
            navigationView.getMenu().findItem(R.id.nav_gif).setVisible(true);
        else
            navigationView.getMenu().findItem(R.id.nav_gif).setVisible(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefsManager = new DeviceHelper(this);
        dbHelper = new CacheManager(this);
        utilsHelper = new WallpaperApi(this);
        utilsHelper.applyNavigationBarStyle(getWindow());
        utilsHelper.applyStatusBarStyle(getWindow());
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        adContainer=findViewById(R.id.ll_adView);
        fragmentManager = getSupportFragmentManager();
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        toggle.setHomeAsUpIndicator(R.mipmap.nav);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // With the drawer indicator disabled, the toolbar shows the custom nav icon set above, and
        // the click listener is what opens the drawer.
        toggle.setDrawerIndicatorEnabled(false);
        // Seeded from stored prefs before the menu is updated, so the GIF item reflects the last
        // known setting even when offline.
        AppConfig.gifEnabled= prefsManager.isGifEnabled();
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        updateGifMenuVisibility();
        // The banner ad is shown only from this start callback, never directly in onCreate.
        consentManager=new ConsentManager(this, new StartCallback() {
            @Override
            public void onStart() {
                utilsHelper.showBannerAd(adContainer);
            }
        });
        if(utilsHelper.isNetworkAvailable()){
            AppDetailsTask task = new AppDetailsTask(new DetailsCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onResult(String success, String resultCode, String msg) {
                    // Any status other than "-1" counts as success. Only then are the consent
                    // update, the about-data save and the GIF-flag persistence done; "-1" shows
                    // an error dialog with the server message instead.
                    if (!resultCode.equals("-1")) {
                        consentManager.requestConsentUpdate();
                        dbHelper.saveAbout();
                        prefsManager.setGifEnabled(AppConfig.gifEnabled);
                        updateGifMenuVisibility();
                    } else {
                        utilsHelper.showErrorDialog(getString(R.string.error_unauth_access), msg);
                    }
                    // Home is shown however the request ends, so online the content area is filled
                    // only after the reply arrives.
                    MainPager mainFragment = new MainPager();
                    showFragment(mainFragment, getResources().getString(R.string.home),fragmentManager);
                    navigationView.setCheckedItem(R.id.nav_home);
                }
            }, utilsHelper.getAPIRequest("get_app_details", 0, "", "", "", "", "", "", "", "", "", "", "",""));
            task.execute();
        } else {
            // Offline, home is shown immediately and the about data comes from the cache.
            showFragment(new MainPager(), getResources().getString(R.string.home), fragmentManager);
            navigationView.setCheckedItem(R.id.nav_home);
            consentManager.requestConsentUpdate();
            dbHelper.loadAbout();
        }

        Menu navMenu = navigationView.getMenu();
        // Cached so updateLoginMenu, which does nothing while loginItem is null, can toggle them
        // here and on every resume.
        loginItem = navMenu.findItem(R.id.nav_login);
        profileItem = navMenu.findItem(R.id.nav_profile);
        updateLoginMenu();
        requestStoragePermission();
    }

    public void requestStoragePermission(){
        // Asks for write storage access only if it is not already granted, and only on API 23 or
        // later, where runtime permission requests exist.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if(fragmentManager.getBackStackEntryCount()!=0){
            fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()-1).getTag();
            // MainPager.pager is static, so the title follows whichever tab the home pager was on.
            // Tabs 0 to 4 map to home, latest, categories, popular and rated; any other index
            // leaves the title unchanged.
            switch(MainPager.pager.getCurrentItem()) {
                case 0:
                    getSupportActionBar().setTitle(getString(R.string.home));
                    break;
                case 1:
                    getSupportActionBar().setTitle(getString(R.string.latest));
                    break;
                case 2:
                    getSupportActionBar().setTitle(getString(R.string.categories));
                    break;
                case 3:
                    getSupportActionBar().setTitle(getString(R.string.popular));
                    break;
                case 4:
                    getSupportActionBar().setTitle(getString(R.string.rated));
                    break;
            }
            navigationView.setCheckedItem(R.id.nav_home);
            // Pops the top back-stack entry, which reverses its hide and shows the home fragment
            // again.
            super.onBackPressed();
        } else
            showExitDialog();
    }

    private void showExitDialog() {

        // The positive button finishes the activity; the negative button's empty listener just
        // lets the dialog dismiss itself.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ThemeDialog);
        builder.setTitle(getString(R.string.exit));
        builder.setMessage(getString(R.string.sure_exit));
        builder.setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * The login and profile items are shown only when AppConfig.loginEnabled is set. Within that,
     * isLoggedIn chooses between showing profile with a logout entry and hiding profile
     * with a login entry.
     */
    private void updateLoginMenu() {
        if (loginItem != null) {
            if (AppConfig.loginEnabled) {
                if (AppConfig.isLoggedIn) {
                    profileItem.setVisible(true);
                    loginItem.setTitle(getResources().getString(R.string.logout));
                    loginItem.setIcon(getResources().getDrawable(R.mipmap.logout));

                } else {
                    profileItem.setVisible(false);
                    loginItem.setTitle(getResources().getString(R.string.login));
                    loginItem.setIcon(getResources().getDrawable(R.mipmap.login));
                }
            } else {
                loginItem.setVisible(false);
                profileItem.setVisible(false);
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so a login or logout done in another activity shows in the drawer
        // on return.
        updateLoginMenu();
        super.onResume();
    }
}
