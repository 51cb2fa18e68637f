package com.pellatec.view.tools;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore while the user scrolls down near the end of the list. It keeps no "loading"
 * state, so a list that is reloaded from the start keeps paging: the caller itself ignores calls
 * that would repeat a request (GenericListView compares the row count with its last request).
 * page counts the different item counts seen, and starts again at 1 when the count shrinks.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Rows left below the last visible one when the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private LinearLayoutManager layoutManager;
    private int visibleThreshold = VISIBLE_THRESHOLD;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // A grid shows several items a row, so the threshold counts rows, not items.
        if (layoutManager instanceof GridLayoutManager) {
            visibleThreshold = VISIBLE_THRESHOLD * ((GridLayoutManager) layoutManager).getSpanCount();
        }
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (dy <= 0) return;
        int totalItemCount = layoutManager.getItemCount();
        if (layoutManager.findLastVisibleItemPosition() + visibleThreshold < totalItemCount) return;
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
        }
        if (totalItemCount != previousTotalItemCount) {
            currentPage++;
            previousTotalItemCount = totalItemCount;
        }
        onLoadMore(currentPage, totalItemCount, view);
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

}
