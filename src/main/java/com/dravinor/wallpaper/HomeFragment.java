/*
 * Builds a wallpaper home screen with a featured carousel and horizontal rows of recent, latest
 * and popular wallpapers and categories, all filtered by the current wall type. onCreateView finds
 * the views, wires the listeners, settles the wall type from the types AppConfig enables, sizes
 * the pager and then calls loadHomeData. loadHomeData either runs a network HomeLoadTask or reads
 * CacheManager directly, and both paths end in setupAdapters and updateVisibility. Item taps go
 * through WallpaperApi.showInterAd, whose MessageCallback opens the details screen or a category
 * fragment. Other screens share state through AppConfig static fields and MainPager.pager.
 */
package com.dravinor.wallpaper;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.dravinor.adapter.CategoryAdapter;
import com.dravinor.adapter.HomeAdapter;
import com.dravinor.task.HomeLoadTask;
import com.dravinor.callback.IndexCallback;
import com.dravinor.callback.LibraryCallback;
import com.dravinor.callback.MessageCallback;
import com.dravinor.fathandroid.MainActivity;
import com.dravinor.fathandroid.R;
import com.dravinor.fathandroid.SearchWallActivity;
import com.dravinor.fathandroid.WallPaperDetailsActivity;
import com.dravinor.model.BannerItem;
import com.dravinor.model.CategoryItem;
import com.dravinor.model.Wallpaper;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.ColorClickHelper;
import com.dravinor.utils.DeviceHelper;
import com.dravinor.utils.WallpaperApi;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;
import com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    private final SearchView.OnQueryTextListener searchListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query reaches SearchWallActivity only through the static AppConfig.searchQuery,
            // because the intent carries no extras.
            AppConfig.searchQuery = query;
            Intent i = new Intent(getActivity(), SearchWallActivity.class);
            HomeFragment.this.startActivity(i);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Returning false leaves each keystroke to the SearchView's own handling; only a
            // submit opens the search screen.
            return false;
        }
    };
    private RecyclerView recentRecycler, latestRecycler, popularRecycler, categoryRecycler;
    private HomeAdapter recentAdapter, latestAdapter, popularAdapter;
    private CategoryAdapter categoryAdapter;
    /**
     * The network path clears and refills these list instances, while the offline path replaces
     * them with new lists from the cache, so anything that holds a reference must read the field
     * again.
     */
    private ArrayList<Wallpaper> featuredList, recentList, latestList, popularList;
    private ArrayList<BannerItem> categoryList;
    private LinearLayout mainLayout, recentLayout, latestLayout, popularLayout, categoryLayout;
    private FeaturedAdapter featuredAdapter;
    private WallpaperApi wallpaperNavigator;
    private CircularProgressBar progressBar;
    private DeviceHelper settings;
    private CacheManager database;
    private Button categoryAllButton, recentAllButton, latestAllButton, popularAllButton;
    private EnchantedViewPager featuredPager;
    /**
     * True when at most one wall type is enabled; the toggle button is then hidden and
     * setupAdapters skips the showcase hint.
     */
    private boolean wallTypeLocked = false;
    private View recentDivider, latestDivider, popularDivider;
    private FloatingActionButton wallTypeButton;
    private ShowcaseView showcaseView;
    /**
     * Counts calls to loadHomeData; each network callback compares its captured number with this
     * one so that only the newest result is applied.
     */
    private int homeLoads = 0;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so the search item is not added on top of items that are
        // already there.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // COLLAPSE_ACTION_VIEW lets the SearchView collapse to an icon until it is tapped.
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sizes the featured pager and the row dividers for the current wall type. For example, with a
     * 2000px screen height, portrait gives a 1100px pager (0.55) and landscape gives 600px (0.3).
     * Square uses the screen width minus 200px, so 1080 gives 880. Any other wall type gets the
     * portrait sizes.
     */
    private void updateLayoutSizes() {
        int height = 0, width = 0;
        LinearLayout.LayoutParams layoutParams = null;
        Resources resources = getResources();
        if (settings.getWallType().equals(getString(R.string.portrait))) {
            double screenHeight = wallpaperNavigator.getScreenHeight();
            // applyDimension turns dp into pixels for the divider height; at density 2.0 the 230dp
            // portrait value becomes 460px.
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120 + 110, resources.getDisplayMetrics());
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.55));
        } else if (settings.getWallType().equals(getString(R.string.landscape))) {
            double screenHeight = wallpaperNavigator.getScreenHeight();
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, resources.getDisplayMetrics());
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.3));
        } else if (settings.getWallType().equals(getString(R.string.square))) {
            width = wallpaperNavigator.getScreenWidth();
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120 + 40, resources.getDisplayMetrics());
            // The square pager height follows the screen width in raw pixels, unlike the other
            // branches, which scale the screen height.
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width - 200);
        } else {
            double screenHeight = wallpaperNavigator.getScreenHeight();
            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120 + 110, resources.getDisplayMetrics());
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.55));
        }
        // setMargins takes pixels, so the 50 here is not scaled by density.
        layoutParams.setMargins(0, 50, 0, 50);
        featuredPager.setLayoutParams(layoutParams);

        // One params object (90px wide, height from the branch above, right/end aligned) is shared
        // by all three dividers.
        RelativeLayout.LayoutParams dividerLayoutParams = new RelativeLayout.LayoutParams(90, height
        );
        dividerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dividerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        popularDivider.setLayoutParams(dividerLayoutParams);
        latestDivider.setLayoutParams(dividerLayoutParams);
        recentDivider.setLayoutParams(dividerLayoutParams);
    }

    private void loadHomeData() {
        // The load number is captured before the request starts so that onResult can tell whether
        // a newer load has begun since.
        final int load = ++homeLoads;
        // The network check picks the path. Online, results arrive in the task callback; offline,
        // everything is read from the local cache at once.
        if (wallpaperNavigator.isNetworkAvailable()) {
            new HomeLoadTask(getActivity(), new LibraryCallback() {
                @Override
                public void onStart() {
                    // AppConfig.colorList is global, so it is cleared along with this fragment's
                    // lists. This keeps a reload from showing categories from the previous wall
                    // type.
                    AppConfig.colorList.clear();
                    // The same list instances are emptied so the existing adapters and the pager
                    // see no items while the request runs.
                    featuredList.clear();
                    recentList.clear();
                    latestList.clear();
                    popularList.clear();
                    categoryList.clear();
                    // The pager is notified after featuredList is cleared so it rebuilds against
                    // zero items rather than stale indices.
                    if (featuredAdapter != null)
                        featuredAdapter.notifyDataSetChanged();
                    // The content is hidden and the spinner shown until updateVisibility swaps
                    // them back.
                    mainLayout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String success, ArrayList<Wallpaper> featuredItems, ArrayList<Wallpaper> latestItems, ArrayList<Wallpaper> popularItems, ArrayList<BannerItem> bannerItems, ArrayList<CategoryItem> colorItems) {
                    // The result is dropped when getActivity() returns null, so a late reply does not touch
                    // views or start adapters.
                    // So is a result whose load a later one replaced, so wall types never mix.
                    if (getActivity() != null && load == homeLoads) {
                        featuredList.addAll(featuredItems);
                        latestList.addAll(latestItems);
                        popularList.addAll(popularItems);
                        categoryList.addAll(bannerItems);
                        try {
                            // Recent wallpapers always come from the local cache, even online,
                            // limited by the string "10". A failure here is only printed, which
                            // leaves recentList empty so updateVisibility hides that row.
                            recentList.addAll(database.getRecentWallpapers(settings.getWallType(), "", "10"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // colorItems go only into the global AppConfig.colorList; none of this
                        // screen's adapters read them.
                        AppConfig.colorList.addAll(colorItems);

                        setupAdapters();
                    }
                }
            }, wallpaperNavigator.getAPIRequest("get_home", 0,
                    "", settings.getWallType()
                    , "", "", "", "", "", "", "", "", "", "")).execute();
        } else {
            // Offline, the list fields are replaced by cache queries, and popularList differs from
            // latestList only by the "views" argument.
            recentList = database.getRecentWallpapers(settings.getWallType(), "", "10");
            featuredList = database.getSortedWallpapers("featured", "", settings.getWallType(), "");
            latestList = database.getSortedWallpapers("latest", "", settings.getWallType(), "");
            popularList = database.getSortedWallpapers("latest", "views", settings.getWallType(), "");
            categoryList = database.getCategories();
            // The offline path calls setupAdapters right away, so the progress bar is never shown.
            setupAdapters();
        }
    }

    /**
     * Builds fresh adapters for the three wallpaper rows and the category row, then attaches or
     * refreshes the featured pager. Each row's taps pass the index and a section name to
     * showInterAd, and that same name later picks the branch in the MessageCallback set up in
     * onCreateView.
     */
    private void setupAdapters() {
        recentAdapter = new HomeAdapter(getActivity(), settings.getWallType(), recentList, new IndexCallback() {
            @Override
            public void onIndexSelected(int index) {
                wallpaperNavigator.showInterAd(index, "recent");
            }
        });
        // Each row adapter is wrapped so items slide in from the bottom over 500ms with a 0.9
        // overshoot, and setFirstOnly(true) animates an item only the first time it appears.
        AnimationAdapter animatedAdapter = new SlideInBottomAnimationAdapter(recentAdapter);
        animatedAdapter.setFirstOnly(true);
        animatedAdapter.setDuration(500);
        animatedAdapter.setInterpolator(new OvershootInterpolator(.9f));
        recentRecycler.setAdapter(animatedAdapter);

        latestAdapter = new HomeAdapter(getActivity(), settings.getWallType(), latestList, new IndexCallback() {
            @Override
            public void onIndexSelected(int index) {
                wallpaperNavigator.showInterAd(index, "latest");
            }
        });
        animatedAdapter = new SlideInBottomAnimationAdapter(latestAdapter);
        animatedAdapter.setFirstOnly(true);
        animatedAdapter.setDuration(500);
        animatedAdapter.setInterpolator(new OvershootInterpolator(.9f));
        latestRecycler.setAdapter(animatedAdapter);

        popularAdapter = new HomeAdapter(getActivity(), settings.getWallType(), popularList, new IndexCallback() {
            @Override
            public void onIndexSelected(int index) {
                wallpaperNavigator.showInterAd(index, "popular");
            }
        });
        animatedAdapter = new SlideInBottomAnimationAdapter(popularAdapter);
        animatedAdapter.setFirstOnly(true);
        animatedAdapter.setDuration(500);
        animatedAdapter.setInterpolator(new OvershootInterpolator(.9f));
        popularRecycler.setAdapter(animatedAdapter);

        // Category taps are not handled by this adapter; the ColorClickHelper touch listener added
        // in onCreateView routes them.
        categoryAdapter = new CategoryAdapter(getActivity(), categoryList);
        animatedAdapter = new SlideInBottomAnimationAdapter(categoryAdapter);
        animatedAdapter.setFirstOnly(true);
        animatedAdapter.setDuration(500);
        animatedAdapter.setInterpolator(new OvershootInterpolator(.9f));
        categoryRecycler.setAdapter(animatedAdapter);

        if (featuredAdapter == null) {
            featuredAdapter = new FeaturedAdapter();
            // Only the first build runs enableCarrousel() on the new featured adapter. Later loads notify it and
            // return the pager to its first page.
            featuredAdapter.enableCarrousel();
            // setAdapter runs only once, because featuredAdapter stays non-null after the first
            // build.
            featuredPager.setAdapter(featuredAdapter);
        } else {
            featuredAdapter.notifyDataSetChanged();
            featuredPager.setCurrentItem(0);
        }
        // Visibility is updated after the adapters are set, so the spinner goes away and empty
        // sections are hidden.
        updateVisibility();

        // show the wall type toggle hint when switching is possible
        if (!wallTypeLocked) {
            // The hint waits 2000ms after the data is shown and runs only when the wall type can
            // be switched. A wall type other than the three known names shows no hint.
            // Nor does a screen that has left its activity by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isAdded is checked because the Runnable may run after the fragment has been
                    // detached, when getString and getActivity would fail.
                    if (!isAdded())
                        return;
                    // The hint names the type a button tap would switch to, following the same
                    // order as the click handler: Portrait goes to Landscape, then Square. If
                    // neither is enabled the text stays empty.
                    String helpText = "";
                    switch (settings.getWallType()) {
                        case "Portrait":
                            if (AppConfig.landscapeEnabled)
                                helpText = getString(R.string.click_chage_landscape);
                            else if (AppConfig.squareEnabled)
                                helpText = getString(R.string.click_chage_square);
                            showcaseView = new ShowcaseView.Builder(getActivity())
                                    .withMaterialShowcase()
                                    .setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new ViewTarget(wallTypeButton))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(helpText)
                                    .hideOnTouchOutside()
                                    .singleShot(111L)
                                    .build();
                            // With the button hidden, a touch outside is the only way to dismiss
                            // the hint, as set by hideOnTouchOutside.
                            showcaseView.hideButton();
                            showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                            break;
                        case "Landscape":
                            if (AppConfig.squareEnabled)
                                helpText = getString(R.string.click_chage_square);
                            else if (AppConfig.portraitEnabled)
                                helpText = getString(R.string.click_chage_portrait);
                            showcaseView = new ShowcaseView.Builder(getActivity())
                                    .withMaterialShowcase()
                                    .setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new ViewTarget(wallTypeButton))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(helpText)
                                    .hideOnTouchOutside()
                                    .singleShot(222L)
                                    .build();
                            showcaseView.hideButton();
                            showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                            break;
                        case "Square":
                            if (AppConfig.portraitEnabled)
                                helpText = getString(R.string.click_chage_portrait);
                            else if (AppConfig.landscapeEnabled)
                                helpText = getString(R.string.click_chage_landscape);
                            showcaseView = new ShowcaseView.Builder(getActivity())
                                    .withMaterialShowcase()
                                    .setStyle(R.style.CustomShowcaseTheme)
                                    .setTarget(new ViewTarget(wallTypeButton))
                                    .setContentTitle(getString(R.string.toggle_wall_type))
                                    .setContentText(helpText)
                                    .hideOnTouchOutside()
                                    .singleShot(333L)
                                    .build();
                            showcaseView.hideButton();
                            showcaseView.forceTextPosition(ShowcaseView.ABOVE_SHOWCASE);
                            break;
                    }
                }
            }, 2000);
        }
    }

    /**
     * Shows the icon of the current wall type on the toggle button; an unknown or empty type
     * leaves the icon as it was.
     */
    private void updateWallTypeIcon() {
        switch (settings.getWallType()) {
            case "Portrait":
                wallTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.portrait));
                break;
            case "Landscape":
                wallTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.landscape));
                break;
            case "Square":
                wallTypeButton.setImageDrawable(getResources().getDrawable(R.drawable.square));
                break;
        }
    }

    /**
     * Shows the content, hides the spinner and hides each section that has nothing to show. Recent
     * needs at least two items while the others need one, so a single recent wallpaper hides its
     * row.
     */
    private void updateVisibility() {
        mainLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (recentList.size() < 2)
            recentLayout.setVisibility(View.GONE);
        else
            recentLayout.setVisibility(View.VISIBLE);
        if (latestList.size() == 0)
            latestLayout.setVisibility(View.GONE);
        else
            latestLayout.setVisibility(View.VISIBLE);
        if (popularList.size() == 0)
            popularLayout.setVisibility(View.GONE);
        else
            popularLayout.setVisibility(View.VISIBLE);
        if (categoryList.size() == 0)
            categoryLayout.setVisibility(View.GONE);
        else
            categoryLayout.setVisibility(View.VISIBLE);
        if (featuredList.size() == 0)
            featuredPager.setVisibility(View.GONE);
        else
            featuredPager.setVisibility(View.VISIBLE);
    }

    /**
     * Any exception from hiding the showcase is printed and swallowed, so a tap that calls this
     * still goes on to its navigation.
     */
    private void dismissShowcase() {
        try {
            if (showcaseView != null && showcaseView.isShowing()) {
                showcaseView.hide();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The setup order matters: the helpers and lists must exist before any load, the views
        // must be found before updateLayoutSizes, and loadHomeData runs last.
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        database = new CacheManager(getActivity());
        settings = new DeviceHelper(getActivity());

        // The callback gets a position and the section name that a tap passed to showInterAd. A
        // name it does not match does nothing.
        wallpaperNavigator = new WallpaperApi(getActivity(), new MessageCallback() {
            @Override
            public void onMessage(int position, String from) {
                dismissShowcase();
                Intent i;
                switch (from) {
                    case "featured":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        // The global AppConfig.wallpaperList is replaced with the tapped section's
                        // list before the details screen starts. This keeps "pos" indexing into
                        // the same list the user saw.
                        AppConfig.wallpaperList.clear();
                        AppConfig.wallpaperList.addAll(featuredList);
                        i.putExtra("pos", position);
                        // The details screen is always opened at page 0, with "pos" as the index
                        // into AppConfig.wallpaperList.
                        i.putExtra("page", 0);
                        startActivity(i);
                        break;
                    case "recent":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpaperList.clear();
                        AppConfig.wallpaperList.addAll(recentList);
                        i.putExtra("pos", position);
                        i.putExtra("page", 0);
                        startActivity(i);
                        break;
                    case "latest":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpaperList.clear();
                        AppConfig.wallpaperList.addAll(latestList);
                        i.putExtra("pos", position);
                        i.putExtra("page", 0);
                        startActivity(i);
                        break;
                    case "popular":
                        i = new Intent(getActivity(), WallPaperDetailsActivity.class);
                        AppConfig.wallpaperList.clear();
                        AppConfig.wallpaperList.addAll(popularList);
                        i.putExtra("pos", position);
                        i.putExtra("page", 0);
                        startActivity(i);
                        break;
                    case "cat":
                        CategoryWallsFragment fragment = new CategoryWallsFragment();
                        Bundle b = new Bundle();
                        // "cat" positions index categoryList, the banner items, not
                        // AppConfig.colorList.
                        b.putString("cid", categoryList.get(position).getId());
                        b.putString("cname", categoryList.get(position).getName());
                        b.putString("from", "");
                        fragment.setArguments(b);

                        // This needs a parent fragment. The category screen is added over the
                        // parent in R.id.frame_layout and pushed on the back stack under the
                        // category name, so Back returns to the hidden home.
                        FragmentTransaction transaction = getParentFragment().getFragmentManager().beginTransaction();
                        transaction.hide(getParentFragment());
                        transaction.add(R.id.frame_layout, fragment, categoryList.get(position).getName());
                        transaction.addToBackStack(categoryList.get(position).getName());
                        transaction.commit();

                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(categoryList.get(position).getName());
                        break;
                }
            }
        });
        // The lists are created before any load and before FeaturedAdapter is built, so the
        // adapters never start with a null list.
        featuredList = new ArrayList<>();
        recentList = new ArrayList<>();
        latestList = new ArrayList<>();
        popularList = new ArrayList<>();
        categoryList = new ArrayList<>();

        wallTypeButton = (FloatingActionButton) rootView.findViewById(R.id.fab_wallType);
        String currentWallType = "";
        // Settles the wall type from the enabled types. If portrait and at least one other type
        // are enabled, the saved type is kept. If only square and landscape are enabled, a saved
        // "Portrait" becomes "Landscape". Otherwise the type is locked to the single enabled one,
        // or left empty if none is enabled, and the button is hidden.
        if ((AppConfig.portraitEnabled && AppConfig.landscapeEnabled && AppConfig.squareEnabled)
                || (AppConfig.portraitEnabled && AppConfig.landscapeEnabled)
                || (AppConfig.portraitEnabled && AppConfig.squareEnabled)) {
            wallTypeLocked = false;
            currentWallType = settings.getWallType();
        } else if (AppConfig.squareEnabled && AppConfig.landscapeEnabled) {
            wallTypeLocked = false;
            if (settings.getWallType().equals("Portrait")) {
                currentWallType = "Landscape";
            } else {
                currentWallType = settings.getWallType();
            }
        } else {
            wallTypeLocked = true;
            if (AppConfig.portraitEnabled) {
                currentWallType = "Portrait";
            } else if (AppConfig.landscapeEnabled) {
                currentWallType = "Landscape";
            } else if (AppConfig.squareEnabled) {
                currentWallType = "Square";
            }
            wallTypeButton.setVisibility(View.GONE);
        }
        // The settled type is saved before anything reads it: the icon, the sizes, the request and
        // the cache queries.
        settings.setWallType(currentWallType);
        updateWallTypeIcon();
        wallTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The other pager pages (1, 3 and 4 as WallpaperFragment2, 2 as
                // CategoriesFragment) have their firstLoad flag set so they load again for the new
                // type. A failed cast or a missing pager is printed and the switch still goes on.
                try {
                    ((WallpaperFragment2) MainPager.pager.getAdapter()
                            .instantiateItem(MainPager.pager, 1)).firstLoad = true;
                    ((WallpaperFragment2) MainPager.pager.getAdapter()
                            .instantiateItem(MainPager.pager, 3)).firstLoad = true;
                    ((WallpaperFragment2) MainPager.pager.getAdapter()
                            .instantiateItem(MainPager.pager, 4)).firstLoad = true;
                    ((CategoriesFragment) MainPager.pager.getAdapter()
                            .instantiateItem(MainPager.pager, 2)).firstLoad = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissShowcase();
                // Moves to the next enabled type in a cycle, Portrait to Landscape to Square to
                // Portrait, skipping disabled ones. For example, Portrait with landscape disabled
                // and square enabled becomes Square. If no other type is enabled the type stays
                // the same.
                switch (settings.getWallType()) {
                    case "Portrait":
                        if (AppConfig.landscapeEnabled)
                            settings.setWallType("Landscape");
                        else if (AppConfig.squareEnabled)
                            settings.setWallType("Square");
                        break;
                    case "Landscape":
                        if (AppConfig.squareEnabled)
                            settings.setWallType("Square");
                        else if (AppConfig.portraitEnabled)
                            settings.setWallType("Portrait");
                        break;
                    case "Square":
                        if (AppConfig.portraitEnabled)
                            settings.setWallType("Portrait");
                        else if (AppConfig.landscapeEnabled)
                            settings.setWallType("Landscape");
                        break;
                }
                // The icon and sizes are updated before loadHomeData, so the new request and the
                // layout both use the new type.
                updateWallTypeIcon();
                updateLayoutSizes();
                loadHomeData();
            }
        });
        recentLayout = (LinearLayout) rootView.findViewById(R.id.ll_recent);
        latestLayout = (LinearLayout) rootView.findViewById(R.id.ll_latest);
        popularLayout = (LinearLayout) rootView.findViewById(R.id.ll_popular);
        categoryLayout = (LinearLayout) rootView.findViewById(R.id.ll_cat);

        categoryAllButton = (Button) rootView.findViewById(R.id.button_cat_all);
        recentAllButton = (Button) rootView.findViewById(R.id.button_recent_all);
        latestAllButton = (Button) rootView.findViewById(R.id.button_latest_all);
        popularAllButton = (Button) rootView.findViewById(R.id.button_popular_all);
        recentDivider = rootView.findViewById(R.id.view_recent);
        latestDivider = rootView.findViewById(R.id.view_latest);
        popularDivider = rootView.findViewById(R.id.view_popular);

        LinearLayout adLayout = (LinearLayout) rootView.findViewById(R.id.ll_adView1);
        // The banner ad is placed into the ad container found just above.
        wallpaperNavigator.showBannerAd(adLayout);

        recentRecycler = (RecyclerView) rootView.findViewById(R.id.rv_home_recent);
        // Each row gets its own horizontal LinearLayoutManager, because a layout manager cannot be
        // shared between RecyclerViews.
        recentRecycler.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recentRecycler.setLayoutManager(linearLayoutManager);

        latestRecycler = (RecyclerView) rootView.findViewById(R.id.rv_home_latest);
        latestRecycler.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        latestRecycler.setLayoutManager(linearLayoutManager);

        popularRecycler = (RecyclerView) rootView.findViewById(R.id.rv_home_popular);
        popularRecycler.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        popularRecycler.setLayoutManager(linearLayoutManager);

        categoryRecycler = (RecyclerView) rootView.findViewById(R.id.rv_home_cat);
        categoryRecycler.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(linearLayoutManager);

        mainLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_home);

        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_home);

        // The global homeLoaded flag is reset each time this view is created.
        AppConfig.homeLoaded = false;

        recentAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecentWallsFragment fragment = new RecentWallsFragment();
                Bundle b = new Bundle();
                // RecentWallsFragment gets "pos" 3 as its argument; like a category, it is added
                // over the hidden parent and put on the back stack.
                b.putInt("pos", 3);
                fragment.setArguments(b);

                FragmentTransaction transaction = getParentFragment().getFragmentManager().beginTransaction();
                transaction.hide(getParentFragment());
                transaction.add(R.id.frame_layout, fragment, getString(R.string.recent_wallpaper));
                transaction.addToBackStack(getString(R.string.recent_wallpaper));
                transaction.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.recent_wallpaper));
            }
        });

        latestAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pager index matches the page for each button: 1 for latest, 3 for popular, 2
                // for categories. A null pager does nothing, and other failures are printed.
                try {
                    if (MainPager.pager != null) {
                        MainPager.pager.setCurrentItem(1);
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        popularAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (MainPager.pager != null) {
                        MainPager.pager.setCurrentItem(3);
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        categoryAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (MainPager.pager != null) {
                        MainPager.pager.setCurrentItem(2);
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.categories));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // ColorClickHelper turns touches on the category row into positions, which are sent as
        // "cat" and used to index categoryList in the MessageCallback.
        categoryRecycler.addOnItemTouchListener(new ColorClickHelper(getActivity(), new ColorClickHelper.CategoryClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                wallpaperNavigator.showInterAd(position, "cat");
            }
        }));

        featuredPager = (EnchantedViewPager) rootView.findViewById(R.id.infinitViewPager);
        // The pager fades and scales pages that are not centred.
        featuredPager.useAlpha();
        featuredPager.useScale();

        // This has to run after featuredPager and the dividers are found, since it sets their
        // layout params.
        updateLayoutSizes();

        loadHomeData();

        // Without this, onCreateOptionsMenu would never be called and the search item would not
        // appear.
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Builds carousel pages from the featuredList field. Each page shows the category name and the
     * image, and has a favourite toggle backed by CacheManager.
     */
    private class FeaturedAdapter extends EnchantedViewPagerAdapter {
        /**
         * The inflater is taken when the adapter is built, which happens in setupAdapters after
         * the view exists.
         */
        private LayoutInflater inflater = getLayoutInflater();

        private FeaturedAdapter() {
            // getCount and instantiateItem read the featuredList field rather than this
            // constructor argument, so they follow the list the field holds at the time.
            super(featuredList);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = inflater.inflate(R.layout.layout_viewpager_home, container, false);
            RoundedImageView imageView = (RoundedImageView) itemView.findViewById(R.id.iv_vp_home);
            TextView textView = (TextView) itemView.findViewById(R.id.tv_pager_cat);
            final RelativeLayout layout = (RelativeLayout) itemView.findViewById(R.id.rl);
            LikeButton fav = (LikeButton) itemView.findViewById(R.id.button_pager_fav);

            // The favourite state is read from the cache each time a page is built, so rebuilt
            // pages show current favourites.
            fav.setLiked(database.isFav(featuredList.get(position).getId()));
            fav.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    // Liking stores the whole wallpaper, while unliking removes it by id; both use
                    // the final position captured for this page.
                    database.insertFav(featuredList.get(position));
                    wallpaperNavigator.showSnackBar(
                            layout,
                            getActivity().getString(R.string.added_to_fav)
                    );
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    database.deleteFav(featuredList.get(position).getId());
                    wallpaperNavigator.showSnackBar(
                            layout,
                            getActivity().getString(R.string.removed_from_fav)
                    );
                }
            });

            textView.setText(featuredList.get(position).getCname());
            Picasso.get()
                    .load(wallpaperNavigator.getImageUrl(
                            featuredList.get(position).getImage(),
                            HomeFragment.this.getString(R.string.home).concat(settings.getWallType())
                    ))
                    .placeholder(R.drawable.placeholder_wall)
                    .into(imageView);

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap reports the pager's current item, not this page's position, as the
                    // index into featuredList.
                    wallpaperNavigator.showInterAd(featuredPager.getCurrentItem(), "featured");
                }
            });

            // Each page is tagged with the fixed prefix followed by its position, so page 2 gets
            // ENCHANTED_VIEWPAGER_POSITION2.
            itemView.setTag("ENCHANTED_VIEWPAGER_POSITION" + position);

            container.addView(itemView);
            return itemView;
        }

        @Override
        public int getCount() {
            return featuredList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object that instantiateItem returns.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * With POSITION_NONE, each notifyDataSetChanged in loadHomeData and setupAdapters destroys
         * every page and builds it again from featuredList.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE; // pages are rebuilt when the data changes
        }
    }


}
