package com.dravinor.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // declare variables for load data when user at the end of list
    private int visibleThreshold = 1;
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean isLoading = true;
    private int startingPage = 0;
    private LinearLayoutManager layoutManager;

    // Layout manager used to know whether the user is at the end
    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        this.layoutManager = linearLayoutManager;
    }

    // This function will be called when reach end of the list
    public abstract void onLoadMore(int page, int totalItemCount);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // get last item position
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // get all list items count
        int totalItemCount = layoutManager.getItemCount();
        // check , if all items count < old count, it will mean that new list loaded by default
        if (totalItemCount < previousTotal) {
            this.currentPage = this.startingPage;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                this.isLoading = true;
            }
        }

        // If it’s still loading, We compare the current data size to previous, make sure it
        // isLoading is false again. Now figure out if we reach to bottom of the list
        if (isLoading && (totalItemCount > previousTotal)) {
            isLoading = false;
            previousTotal = totalItemCount;
        }
        //Now check if isLoading=false that mean we are ready to load new data and; total items count
        // =<last item visible position + 1;that is ready to check loadMore?
        if (!isLoading && (totalItemCount <= (lastVisibleItemPosition + visibleThreshold))) {
            // Just Increment current page and call onLoadMore abstract function to load more data
            // set isLoading = true as isLoading=false that means start loading new data.
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            isLoading = true;
        }
    }

}
