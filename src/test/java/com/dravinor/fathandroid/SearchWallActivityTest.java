/*
 * Runs SearchWallActivity against the test backend with text, wall-type and colour filters
 * combined. The query comes from AppConfig.searchQuery and the wall type from DeviceHelper's
 * stored setting. setUp turns native ads off, enables colour search and fixes two colours in
 * AppConfig.colorList. Each later search in the test keeps the filters chosen before it.
 */
package com.dravinor.fathandroid;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravinor.model.CategoryItem;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.DeviceHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchWallActivityTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
        AppConfig.nativeAdEnabled = false;
        AppConfig.facebookNativeAdEnabled = false;
        AppConfig.colorsEnabled = true;
        AppConfig.colorList.clear();
        AppConfig.colorList.add(new CategoryItem("1", "Red", "#E53935"));
        AppConfig.colorList.add(new CategoryItem("2", "Blue", "#1E88E5"));
    }

    @Test
    public void searchByTextWallTypeAndColours() {
        // Stored before the activity is built, so it is already in place when the screen starts.
        new DeviceHelper(RuntimeEnvironment.getApplication()).setWallType("Landscape");
        AppConfig.searchQuery = "stars"; // as home's search hands it over
        SearchWallActivity search = Robolectric.buildActivity(SearchWallActivity.class).setup().get();
        RecyclerView grid = search.findViewById(R.id.rv_wall_by_cat);
        // landscape "stars": 30 and 24, two columns wide
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3));
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // Index 1 of the colour strip is the second colour added in setUp.
        Host.tap(search.findViewById(R.id.rv_wall_colors), 1); // blue: only 24
        // The go button applies the chosen colour, which leaves the one blue match plus the extra
        // item.
        search.findViewById(R.id.button_colors_go).performClick();
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getItemCount() == 2));

        // a new text keeps the colour: landscape "a" in blue is 27, 24, 5, 2
        SearchView field = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar_wall_by_cat)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        field.setQuery("a", true);
        assertTrue(Host.idleUntil(() -> grid.getAdapter().getItemCount() == 5));

        // A text with no match hides the grid and shows the empty view instead.
        field.setQuery("zzz", true);
        assertTrue(Host.idleUntil(() -> search.findViewById(R.id.tv_empty_wallcat).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, grid.getVisibility());
    }
}
