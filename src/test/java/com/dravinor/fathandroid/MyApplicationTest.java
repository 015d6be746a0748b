package com.dravinor.fathandroid;

import com.dravinor.model.CategoryItem;
import com.dravinor.utils.AppConfig;
import com.dravinor.utils.CacheManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @BeforeClass
    public static void host() throws IOException {
        Host.backend();
    }

    @Before
    public void setUp() {
        Host.providers();
    }

    @Test
    public void startPreloadsCachedColours() {
        CacheManager cache = new CacheManager(RuntimeEnvironment.getApplication());
        cache.insertColor(new CategoryItem("7", "Teal", "#00897B"));
        cache.insertColor(new CategoryItem("8", "Pink", "#D81B60"));
        AppConfig.commentList.add(new CategoryItem("99", "Stale", "#000000"));

        // the next start of the app's process
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(2, AppConfig.commentList.size());
        assertEquals("7", AppConfig.commentList.get(0).getId());
        assertEquals("#D81B60", AppConfig.commentList.get(1).getColor());
    }
}
