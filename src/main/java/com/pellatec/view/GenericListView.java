/*
 * Shows GeoObjects for a filter in a recycler list and reads them from local storage in pages.
 * loadData asks ServerService to sync the filter's entity and then reloads from the first page.
 * loadListData appends the Dao results for the filter, and getFilter writes the current page
 * offset into that filter on every call. The scroll listener moves the offset on by 100 and
 * appends more rows, and getItem re-reads each row from Dao.
 */
package com.pellatec.view;

import androidx.recyclerview.widget.RecyclerView;

import com.pellatec.dao.Dao;
import com.pellatec.model.GeoObject;
import com.pellatec.model.ListFilter;
import com.pellatec.service.ServerService;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.view.tools.EndlessRecyclerViewScrollListener;
import com.pellatec.view.tools.NestedRecyclerView;

public abstract class GenericListView<T extends GenericActivity> extends NestedRecyclerView<T, GeoObject> {

    private ListFilter filter;
    /**
     * Offset of the next page, copied into the filter by getFilter and reset to 0 on a first load.
     */
    private int index = 0;
    /**
     * List size seen at the previous load-more call, used to stop paging once a load adds no rows.
     */
    private int lastCount = 0;

    public GenericListView(T activity, ListFilter filter, boolean grid) {
        super(activity, false, grid);
        this.filter = filter;
    }

    @Override
    protected void configure() {
        super.configure();
        addOnScrollListener(getScrollListener());
        setBackgroundColor(Constants.COLOR_GRAY_LIGHT);
    }

    public void loadData() {
        ServerService.getInstance().syncList(activity, activity.getInstance(), getFilter().entity, new ServerService.OnRequested() {
            @Override
            public void onFinished() {
                refreshData(true);
            }
        });
    }

    @Override
    public boolean loadListData(boolean first) {
        // A first load starts over: the offset and counter go back to zero and the rows are
        // dropped, so refreshData(true) replaces the list instead of appending to it.
        if (first) {
            index = 0;
            lastCount = 0;
            list.clear();
        }
        list.addAll(Dao.getAll(activity.getInstance(), getFilter()));
        return true;
    }

    /**
     * Changes and returns the one shared filter object, so every caller, subclasses included, sees
     * the current offset.
     */
    public ListFilter getFilter() {
        filter.index = index;
        return filter;
    }

    private RecyclerView.OnScrollListener getScrollListener() {
        return new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Only request the next page of 100 when the previous one came back full
                if (list.size() == lastCount) return;
                // An unchanged size means the last load added nothing. Example: with index 0 and
                // 100 rows, 100 < 100 is false, so index becomes 100 and the next page loads. With
                // 80 rows, paging stops.
                lastCount = list.size();
                if (list.size() < index + 100) return;
                index += 100;
                refreshData(false);
            }
        };
    }

    @Override
    public GeoObject getItem(int position) {
        GeoObject geoObject = super.getItem(position);
        // A null row is passed through. Otherwise the stored object is looked up by instance,
        // entity type and id, so callers get the Dao's version and not the copy held in the list.
        return geoObject != null ? Dao.getGeoObject(geoObject.instance, geoObject.entityType, geoObject.entityId) : geoObject;
    }

}
