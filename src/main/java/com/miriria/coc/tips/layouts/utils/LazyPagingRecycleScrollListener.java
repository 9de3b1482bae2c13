/*
 * Abstract RecyclerView scroll listener that pages in more items. On each downward scroll it reads
 * the child count, item count and first visible position from the LinearLayoutManager passed in.
 * It calls onLoadMore once the end of the list is within visibleThreshold items. The loading flag
 * lets onLoadMore fire only once per batch, until the item count grows or setLoaded is called.
 */
package com.miriria.coc.tips.layouts.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class LazyPagingRecycleScrollListener extends RecyclerView.OnScrollListener {

    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;
    private int visibleThreshold = 5;
    private int previousTotal = 0;
    private boolean loading = true;

    int maxPage = 0;
    public Boolean isLoadAvailable = false;

    LinearLayoutManager layoutManager;

    public LazyPagingRecycleScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) { //check for scroll down
            visibleItemCount = layoutManager.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

            if (loading) {
                // An item count above the last seen total means the previous batch has arrived, so
                // loading is cleared and the new total becomes the baseline.
                if (totalItemCount >  previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // Example: 20 items, 8 on screen and the first visible at position 7 give 20 - 8 = 12
            // <= 7 + 5, so the next page is requested and loading is set to block repeat calls.
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold)) {
                // End has been reached
                loading = true;
                isLoadAvailable = true;
                onLoadMore();
            }
        }

        // Adds dy while controlsVisible is true and the scroll is downward, or while it is false
        // and the scroll is upward.
        if ((controlsVisible && dy>0) || (!controlsVisible && dy<0)) {
            scrolledDistance += dy;
        }
    }

    public void setLoaded(){
        loading = false;
    }

    public abstract void onLoadMore();

    private int scrolledDistance = 0;
    private static final int HIDE_THRESHOLD = 20;

    private boolean controlsVisible = true;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState){
    }
}
