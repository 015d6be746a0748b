/*
 * Shows the category list in a three-column grid that can be filtered from the toolbar search
 * view. The first time the fragment becomes visible it clears the list and, if the network is up,
 * runs a CategoryTask whose callback appends the results and rebuilds the adapter. Offline it
 * takes the list from CacheManager instead. Choosing a category goes through the message callback
 * handed to WallpaperApi, which resolves the category by id and pushes a CategoryWallsFragment
 * over the parent fragment.
 */
package com.dravinor.wallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.adapter.SearchableCategoriesAdapter;
import com.dravinor.callback.BannerCallback;
import com.dravinor.callback.MessageCallback;
import com.dravinor.fathandroid.MainActivity;
import com.dravinor.fathandroid.R;
import com.dravinor.model.BannerItem;
import com.dravinor.task.CategoryTask;
import com.dravinor.utils.CacheManager;
import com.dravinor.utils.ColorClickHelper;
import com.dravinor.utils.DeviceHelper;
import com.dravinor.utils.WallpaperApi;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;

/**
 * Class to show all categories
 */
public class CategoriesFragment extends Fragment {

    private WallpaperApi loader;
    private RecyclerView recyclerView;
    private CircularProgressBar progressBar;
    private TextView emptyView;
    private ArrayList<BannerItem> categories;
    private SearchableCategoriesAdapter adapter;
    private DeviceHelper settings;
    private CacheManager cache;
    private SearchView searchView;
    /**
     * firstLoad flips to false on the first visible call and nothing here sets it back, so
     * setUserVisibleHint starts at most one fetch per fragment instance.
     */
    private boolean loading = false;
    Boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_categories,container,false);

        // index is a position in the adapter's current, possibly filtered, list. getCategoryId
        // turns it into an id, and findCategoryIndex maps that id back to a position in
        // categories, which the bundle and title read.
        MessageCallback msgListener = new MessageCallback() {
            @Override
            public void onMessage(int index, String value) {

                String cid = adapter.getCategoryId(index);
                int pos = findCategoryIndex(cid);

                CategoryWallsFragment frag = new CategoryWallsFragment();

                Bundle arg = new Bundle();
                arg.putString("cid",categories.get(pos).getId());
                arg.putString("cname",categories.get(pos).getName());
                arg.putString("from", "");
                frag.setArguments(arg);

                // The new screen is added in the parent fragment's manager with the parent hidden.
                // The back stack entry is named after the category, and popping it undoes both the
                // hide and the add.
                FragmentTransaction transaction = getParentFragment().getFragmentManager().beginTransaction();
                transaction.hide(getParentFragment());
                transaction.add(R.id.frame_layout, frag, categories.get(pos).getName());
                transaction.addToBackStack(categories.get(pos).getName());
                // This commit also goes through after state has been saved, but the transaction
                // can then be lost if the activity is restored.
                transaction.commitAllowingStateLoss();

                ActionBar actionBar =  ((MainActivity) getActivity()).getSupportActionBar();
                actionBar.setTitle(categories.get(pos).getName());
            }
        };

        settings = new DeviceHelper(getActivity());
        cache = new CacheManager(getActivity());
        loader = new WallpaperApi(getActivity(), msgListener);
        categories = new ArrayList<>();
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_cat);
        recyclerView  = (RecyclerView) view.findViewById(R.id.rv_cat);

        // Three columns. The position ColorClickHelper reports is passed to loader.showInterAd
        // with an empty second argument.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new ColorClickHelper(getActivity(), new ColorClickHelper.CategoryClickCallback(){
            @Override
            public void onItemClick(View v, int position) {
                loader.showInterAd(position, "");
            }
        }));
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Builds a fresh adapter over the categories list itself. Only first-time binds animate,
     * scaling in over 500 ms with a 0.9 overshoot. The empty view is updated afterwards.
     */
    public void initAdapter(){

        adapter = new SearchableCategoriesAdapter(getActivity(), categories);
        AnimationAdapter animationAdapter = new ScaleInAnimationAdapter(adapter);
        animationAdapter.setFirstOnly(true);
        animationAdapter.setDuration(500);
        animationAdapter.setInterpolator(new OvershootInterpolator(.9f));
        recyclerView.setAdapter(animationAdapter);
        updateEmptyState();
    }
    /**
     * An empty list shows the empty text and hides the grid. Otherwise the grid shows and the text
     * hides.
     */
    private void updateEmptyState() {
        if (categories.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items inflated by other fragments before the search item is added.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
                | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Linear search by id. For example, ids [a, b, c] with cid c give 2, while cid z matches
     * nothing and gives 0, so the first category opens.
     */
    private int findCategoryIndex(String cid){

        int pos = 0;
        for (int i= 0; i<categories.size();i++){
            if (cid.equals(categories.get(i).getId())){
                pos = i;
                break;
            }
        }
        return pos;

    }

    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener(){

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filtering runs only while the search view is expanded. Returning false leaves the
            // default SearchView handling in place.
            if (!searchView.isIconified()){
                // Filters the categories by the typed text
                if (adapter != null){
                    adapter.getFilter().filter(newText);
                    adapter.notifyDataSetChanged();
                }
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // A submitted query does nothing further, and returning true marks it as handled.
            return true;
        }
    };


    @Override
    public void setUserVisibleHint(boolean show) {
        // The list is cleared and any existing adapter is notified before fetching, so old rows
        // are not shown while the request runs.
        if (show && firstLoad && !loading){
            loading = true;
            firstLoad = false;
            categories.clear();
            if (adapter != null){
                adapter.notifyDataSetChanged();
            }
            loadCategories();
        }
        super.setUserVisibleHint(show);
    }

    private void loadCategories(){

        // Online, the request asks for get_category with the wallpaper type from DeviceHelper.
        // Offline, the cached categories replace the list.
        if (loader.isNetworkAvailable()) {

            CategoryTask catTask = new CategoryTask(getActivity(), new BannerCallback() {

                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onResult(String success, String code, String message, ArrayList<BannerItem> categoryItems) {
                    // A result arriving while getActivity() returns null is dropped whole. loading then
                    // stays true and the spinner stays visible.
                    if (getActivity() != null){
                        if (success.equals("1")) {
                            // code -1 means unauthorized access, and the server message is shown
                            // in an error dialog. Any other code appends the items and rebuilds
                            // the adapter.
                            if (!code.equals("-1")) {
                                 categories.addAll(categoryItems);
                                 initAdapter();
                            } else {
                                loader.showErrorDialog(getString(R.string.error_unauth_access), message);
                            }
                        } else {
                            // A failed request leaves categories unchanged and only refreshes the
                            // empty view.
                            updateEmptyState();
                        }
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }

                }
            },
                    loader.getAPIRequest("get_category",0,"",settings.getWallType(),
                            "","","","","","","","","",""));
            // Execute category task
            catTask.execute();

        } else {
            // If the cache returns null, no adapter is built and the grid keeps whatever it showed
            // before.
            categories = cache.getCategories();
            if (categories != null){
                initAdapter();
            }
            progressBar.setVisibility(View.GONE);
        }

    }

}
