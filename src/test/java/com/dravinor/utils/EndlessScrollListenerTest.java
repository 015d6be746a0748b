/*
 * Drives EndlessScrollListener with a LinearLayoutManager whose item count and last visible
 * position come from two test fields. Each scroll() call sets one list state and fires one
 * downward scroll. The recorded page/total pairs show a page is requested only when the last item
 * is visible and the count has grown since the previous request. They also show that a list
 * emptied to zero restarts paging at page 1.
 */
package com.dravinor.utils;

import androidx.recyclerview.widget.LinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    /**
     * Read by the overridden layout manager, so each scroll() call controls what the listener
     * sees.
     */
    private int total, last;

    @Test
    public void loadsTheNextPageAtTheEndOnceEachTimeTheListGrows() {
        LinearLayoutManager layout = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override
            public int findLastVisibleItemPosition() {
                return last;
            }

            @Override
            public int getItemCount() {
                return total;
            }
        };
        List<String> pages = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener(layout) {
            @Override
            public void onLoadMore(int page, int totalItemCount) {
                // Each request is recorded as "page/total", for comparison with the expected
                // sequence below.
                pages.add(page + "/" + totalItemCount);
            }
        };
        scroll(listener, 10, 3);  // first page shown, not at the end
        scroll(listener, 10, 9);  // at the end: page 1
        scroll(listener, 10, 9);  // still loading: nothing
        scroll(listener, 20, 15); // page arrived, not at the end
        scroll(listener, 20, 19); // at the end: page 2
        scroll(listener, 0, -1);  // list reset (colour filter): paging restarts
        scroll(listener, 10, 9);
        // The second "1/10" shows the page number restarted after the empty list, instead of
        // continuing at 3.
        assertEquals(Arrays.asList("1/10", "2/20", "1/10"), pages);
    }

    private void scroll(EndlessScrollListener listener, int total, int last) {
        this.total = total;
        this.last = last;
        // The RecyclerView argument is null, so the test relies on the listener taking positions
        // from the layout manager. A dy of 1 is a downward scroll.
        listener.onScrolled(null, 0, 1);
    }
}
