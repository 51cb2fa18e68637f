/*
 * Lists the items of one entity, optionally narrowed by a sub-instance and by categories from the
 * intent. onCreateInit builds a ListFilter and picks a prizes view or a plain list with a filter
 * panel. It then loads the data and wraps the list in a map slider for location entities that are
 * not prizes. For schedule entities, a toolbar calendar narrows the list to one chosen day. The
 * options menu tints its filter and calendar icons while they are active.
 */
package com.pellatec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pellatec.R;
import com.pellatec.model.ListFilter;
import com.pellatec.utils.DimensUtils;
import com.pellatec.utils.ImageUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.view.FilterView;
import com.pellatec.view.GenericListView;
import com.pellatec.view.ListView;
import com.pellatec.view.MapListView;
import com.pellatec.view.PrizesView;

import devs.mulham.horizontalcalendar.HorizontalCalendarView;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ListActivity extends GenericActivity {

    private String entity, instance;
    private GenericListView listView;
    private MapListView mapView;
    private FilterView filterView;
    private HorizontalCalendarView calendarView;
    private int selectionCount = 0;

    /**
     * The list may hold only Strings, since toArray into a String[] throws ArrayStoreException
     * otherwise. Null categories leave the extra out, and no categories are then added to the
     * filter.
     */
    public static Intent newInstance(Context context, String title, String entity, String instance, List<Object> categories) {
        Intent intent = new Intent(context, ListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("entity", entity);
        intent.putExtra("instance", instance);
        if (categories != null) {
            intent.putExtra("categories", categories.toArray(new String[categories.size()]));
        }
        return intent;
    }

    @Override
    public void onCreateInit() {
        String title = getIntent().getStringExtra("title");
        entity = getIntent().getStringExtra("entity");
        instance = getIntent().getStringExtra("instance");
        String[] categories = getIntent().getStringArrayExtra("categories");

        setToolbarTitle(title);

        prepareOptionsMenu();

        ListFilter filter = new ListFilter(entity);
        filter.subInstance = instance;

        if (categories != null) {
            Collections.addAll(filter.categories, categories);
        }

        // Schedule entities are sorted by date instead of by the filter's default order.
        if (getInstance().isGeoSchedule(entity)) {
            filter.sort = ListFilter.SortEnum.DATE;
        }

        View view;

        // Prizes get their own container, and its inner list is kept as listView. Only the plain
        // list gets a FilterView, so prize screens show neither a filter nor a calendar menu item.
        if (getInstance().isGeoPrize(entity)) {
            PrizesView prizesView = new PrizesView(this, filter);
            view = prizesView.getContent();
            listView = prizesView.getListView();
        } else {
            listView = new ListView(this, filter);
            view = listView;

            filterView = new FilterView(this, filter, (ListView) view);

        }

        listView.loadData();

        // Location lists are shown inside the map slider. The isGeoPrize check keeps prize screens
        // without a map even when the entity is also a location.
        if (getInstance().isGeoLocation(entity) && !getInstance().isGeoPrize(entity)) {
            mapView = new MapListView(this, listView, filter);
            addContent(mapView.getSliderLayout());
        } else {
            addContent(view);
        }
    }


    /**
     * Toggles the calendar. When it is open, a call clears the selected date, removes the calendar
     * and refreshes the list without a day limit. When it is closed, a call adds a calendar
     * running from today to one year ahead.
     */
    public void showCalendar() {
        if (calendarView != null) {
            setSelectedDate(null);

            removeViewFromToolbar(calendarView);
            calendarView = null;
            listView.refreshData(true);
            prepareOptionsMenu();
            return;
        }

        // Each Calendar is its own instance, so moving to forward one year leaves from and today
        // unchanged.
        Calendar today = Calendar.getInstance();
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();

        to.add(Calendar.YEAR, 1);

        calendarView = ViewUtils.createCalendarView(ListActivity.this, getContent(), today, from, to, null, new HorizontalCalendarListener() {
            @Override
            public void onDateSelected(Calendar date, int position) {
                selectDay(date);
            }
        });

        addViewToToolbar(calendarView);
        listView.refreshData(true);

        prepareOptionsMenu();
    }


    private void selectDay(final Calendar date) {
        // Debounce: each selection bumps selectionCount. The delayed run applies the date only if no
        // newer selection arrived within 100 ms.
        selectionCount++;
        final int check = selectionCount;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: picks at 0 ms and 60 ms raise selectionCount to 1 and then 2. The first
                // run sees 1 != 2 and does nothing, and the second run applies the later day.
                if (check == selectionCount) {
                    setSelectedDate(date.getTime());
                    listView.refreshData(true);
                }
            }
        }, 100);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // listView is still null if onCreateInit has not assigned it. Otherwise the list is
        // redrawn each time the activity resumes.
        if (listView != null) {
            listView.notifyDataSetChanged();
        }
    }

    public String getEntity() {
        return entity;
    }

    public boolean hasSubInstance() {
        return StringUtils.isNotBlank(instance);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the menu from being shown while no instance is active.
        if (menu == null || !hasInstance()) {
            return false;
        }

        // The menu is rebuilt on every prepare, so its items always match the current filter and
        // calendar state.
        menu.clear();

        if (filterView != null) {
            // Ids 1 and 2 are the values onOptionsItemSelected switches on. The order values 2 and
            // 1 place the calendar item before the filter item.
            MenuItem filter = menu.add(1, 1, 2, R.string.filter);
            setMenuItemIcon(filter, R.drawable.ic_search);

            // An active filter tints the search icon with the secondary color, sized to the menu
            // item dimension.
            if (filterView.isFiltering()) {
                int size = DimensUtils.get(this, R.dimen.menu_item_size);
                filter.setIcon(ImageUtils.tintDrawable(this, R.drawable.ic_search, getInstance().getColorSecondary(), size));
            }

            if (getInstance().isGeoSchedule(entity)) {
                MenuItem calendar = menu.add(1, 2, 1, R.string.calendar);
                setMenuItemIcon(calendar, R.drawable.ic_event);

                if (calendarView != null) {
                    int size = DimensUtils.get(this, R.dimen.menu_item_size);
                    calendar.setIcon(ImageUtils.tintDrawable(this, R.drawable.ic_event, getInstance().getColorSecondary(), size));
                }
            }
        }


        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 exists only when filterView is set, because only then is the item added, so
        // showFilter always has a filter view to show.
        switch (item.getItemId()) {
            case 1:
                showFilter();
                return true;
            case 2:
                showCalendar();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void showFilter() {
        filterView.show();
    }


    public MapListView getMapView() {
        return mapView;
    }

    public GenericListView getListView() {
        return listView;
    }
}
