/*
 * Builds and shows a top-anchored DialogPlus filter panel over a ListActivity's list, with search
 * text, sort, show mode, sub-instance and category choices. Tag taps write only into a scratch
 * ListFilter. The Filter button copies the touched choices and the search text into the shared
 * ListFilter, clears its map bounds, dismisses the dialog, refreshes every registered
 * ViewWithFilter and rebuilds the options menu. show() inflates a fresh view on every call.
 * isFiltering reports whether the shared filter restricts the list.
 */
package com.pellatec.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.geolo.library.taggroup.GeoloTagGroup;
import com.pellatec.R;
import com.pellatec.activity.ListActivity;
import com.pellatec.model.Instance;
import com.pellatec.model.ListFilter;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.ReflectUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.view.tools.ViewWithFilter;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterView {

    private ListActivity activity;

    private List<ViewWithFilter> views = new ArrayList<>();

    private Instance instance;

    /**
     * The ListFilter shared with the caller and its views. It changes only when Filter is tapped,
     * and its current values preselect the tags each time the dialog opens.
     */
    private ListFilter data;
    /**
     * Scratch filter for one dialog session; a null field means that choice was not touched, so
     * the shared filter keeps its value.
     */
    private ListFilter filter;

    /**
     * Tag colour used by every tag group, fixed in the constructor.
     */
    private int color;

    /**
     * Null entries in views are skipped, and the remaining views are refreshed after each applied
     * filter. The scratch filter is built from the entity only, not from data's current values;
     * show() sets its sort, show, categories and sub-instances to null, so Filter keeps data's own
     * values for whatever the user did not change.
     */
    public FilterView(ListActivity activity, ListFilter data, ViewWithFilter... views) {
        this.activity = activity;
        this.instance = activity.getInstance();
        this.data = data;
        this.filter = new ListFilter(this.data.entity);

        this.color = Constants.COLOR_BLUE;

        for (ViewWithFilter view : views) {
            if (view != null) {
                this.views.add(view);
            }
        }
    }

    public void show() {
        // Choices of an earlier dialog closed without applying are discarded. New lists are made
        // on the first tap, so the applied ones in data are not changed before the next apply.
        filter.sort = null;
        filter.show = null;
        filter.categories = null;
        filter.subInstances = null;

        // The view is inflated without a parent; DialogPlus attaches it through the ViewHolder.
        final View v = LayoutInflater.from(activity).inflate(R.layout.filter, null, false);

        final Button doFilter = v.findViewById(R.id.filter);
        doFilter.setTextColor(Color.WHITE);
        ViewUtils.setShapeColor(doFilter, Constants.COLOR_BLUE_DARK);
        Utils.setFontCatamaranBold(activity, doFilter);

        TextView titleOrder = v.findViewById(R.id.title_order);
        Utils.setFontCatamaranBold(activity, titleOrder);
        TextView titleShow = v.findViewById(R.id.title_show);
        Utils.setFontCatamaranBold(activity, titleShow);
        TextView titleSubInstances = v.findViewById(R.id.title_subinstances);
        Utils.setFontCatamaranBold(activity, titleSubInstances);
        TextView titlePreferences = v.findViewById(R.id.title_preferences);
        Utils.setFontCatamaranBold(activity, titlePreferences);

        final DialogPlus dialog = DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(v))
                .setContentBackgroundResource(R.color.transparent)
                .setGravity(Gravity.TOP)
                .create();

        // Each prepare step fills its section from data and installs listeners that write only
        // into the scratch filter.
        prepareSearch(v);
        prepareSort(v);
        prepareShow(v);
        prepareSubInstances(v);
        prepareFilter(v);

        v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        doFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText searchEdit = v.findViewById(R.id.search);
                // The search text is always copied, even if unchanged: it is lowercased, trimmed
                // and passed through StringUtils.removeAccents, and a null text gives "".
                data.searchText = searchEdit.getText() != null ? StringUtils.removeAccents(searchEdit.getText().toString().toLowerCase().trim()) : "";

                // Null means untouched in this session, so data keeps its earlier categories,
                // sub-instances, sort and show mode.
                if (FilterView.this.filter.categories != null) {
                    FilterView.this.data.categories = FilterView.this.filter.categories;
                }
                if (FilterView.this.filter.subInstances != null) {
                    FilterView.this.data.subInstances = FilterView.this.filter.subInstances;
                }

                if (FilterView.this.filter.sort != null) {
                    FilterView.this.data.sort = FilterView.this.filter.sort;
                }
                if (FilterView.this.filter.show != null) {
                    FilterView.this.data.show = FilterView.this.filter.show;
                }

                // Applying always drops the stored map bounds, whichever choices changed.
                data.minLat = null;
                data.minLng = null;
                data.maxLat = null;
                data.maxLng = null;

                dialog.dismiss();

                // By this point data holds every new value, so each view refreshes from the
                // complete filter.
                for (ViewWithFilter viewWithFilter : views) {
                    viewWithFilter.refreshDataFromFilter();
                }

                // Refresh menu
                activity.prepareOptionsMenu();
            }
        });
        dialog.show();
    }

    /**
     * Prefills the search box from data. Done hides the keyboard and the clear icon empties the
     * box. The text is read only when Filter is tapped, so clearing without applying changes
     * nothing.
     */
    private void prepareSearch(View v) {
        final EditText search = v.findViewById(R.id.search);
        search.setText(data.searchText);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the Done action is consumed; any other editor action falls through to
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideKeyboardFrom(activity, search);
                    return true;
                } else {
                    return false;
                }
            }
        });

        ImageView clearSearch = v.findViewById(R.id.search_clear);
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search.setText("");
            }
        });
    }

    /**
     * Relevance and alphabetical sorting are always offered, and date sorting is added for
     * entities the instance reports as geo-schedule. sortEnums and labels stay index-aligned, so a
     * tapped label maps back to its enum.
     */
    private void prepareSort(View v) {
        final List<ListFilter.SortEnum> sortEnums = new ArrayList<>(Arrays.asList(ListFilter.SortEnum.RELEVANT, ListFilter.SortEnum.ALPHA));
        final List<String> labels = new ArrayList<>(Arrays.asList(activity.getResources().getString(ListFilter.SortEnum.RELEVANT.txtRes), activity.getResources().getString(ListFilter.SortEnum.ALPHA.txtRes)));
        if (instance.isGeoSchedule(this.data.entity)) {
            sortEnums.add(ListFilter.SortEnum.DATE);
            labels.add(activity.getResources().getString(ListFilter.SortEnum.DATE.txtRes));
        }

        GeoloTagGroup orderTagGroup = v.findViewById(R.id.tags_order);
        ViewUtils.initTagsDark(orderTagGroup, this.color);
        orderTagGroup.setTags(labels);
        // The checked tag is the position of data.sort in sortEnums; a null or unoffered sort
        // gives -1.
        orderTagGroup.setCheckedTags(sortEnums.indexOf(data.sort));
        orderTagGroup.setOnTagChangeListener(new GeoloTagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(GeoloTagGroup geoloTagGroup, String tag) {
            }

            @Override
            public void onDelete(GeoloTagGroup geoloTagGroup, String tag) {
            }

            @Override
            public void onCheckedChanged(GeoloTagGroup geoloTagGroup, String tag, boolean isChecked) {
                // isChecked is not read, so any change on a known tag makes that tag the sort;
                // unknown tag text leaves filter.sort as it was.
                int index = labels.indexOf(tag);
                if (index >= 0) {
                    filter.sort = sortEnums.get(index);
                }
            }
        });
    }

    private void prepareShow(View v) {
        List<ListFilter.ShowEnum> showEnums;
        List<String> labels;
        // Geo-schedule and geo-location entities get all, favourites and check-ins, plus smart
        // when the instance has an agenda; other entities get only all and favourites.
        if (instance.isGeoSchedule(this.data.entity) || instance.isGeoLocation(this.data.entity)) {
            showEnums = new ArrayList<>(Arrays.asList(ListFilter.ShowEnum.ALL, ListFilter.ShowEnum.FAVORITES, ListFilter.ShowEnum.CHECKINS));
            labels = new ArrayList<>(Arrays.asList(activity.getResources().getString(ListFilter.ShowEnum.ALL.txtRes), activity.getResources().getString(ListFilter.ShowEnum.FAVORITES.txtRes), activity.getResources().getString(ListFilter.ShowEnum.CHECKINS.txtRes)));
            if (instance.get().hasAgenda) {
                showEnums.add(ListFilter.ShowEnum.SMART);
                labels.add(activity.getResources().getString(ListFilter.ShowEnum.SMART.txtRes));
            }
        } else {
            showEnums = Arrays.asList(ListFilter.ShowEnum.ALL, ListFilter.ShowEnum.FAVORITES);
            labels = Arrays.asList(activity.getResources().getString(ListFilter.ShowEnum.ALL.txtRes), activity.getResources().getString(ListFilter.ShowEnum.FAVORITES.txtRes));
        }

        if (labels.size() == 0) {
            v.findViewById(R.id.title_show).setVisibility(View.GONE);
            v.findViewById(R.id.tags_show).setVisibility(View.GONE);
        } else {
            GeoloTagGroup showTagGroup = v.findViewById(R.id.tags_show);
            ViewUtils.initTagsDark(showTagGroup, this.color);
            showTagGroup.setTags(labels);
            // Preselects data.show by its index in showEnums, using the same index alignment as
            // the labels.
            showTagGroup.setCheckedTags(showEnums.indexOf(data.show));

            // Final copies let the anonymous listener capture the lists chosen by the branch
            // above.
            final List<ListFilter.ShowEnum> finalShowEnums = showEnums;
            final List<String> finalLabels = labels;
            showTagGroup.setOnTagChangeListener(new GeoloTagGroup.OnTagChangeListener() {
                @Override
                public void onAppend(GeoloTagGroup geoloTagGroup, String tag) {
                }

                @Override
                public void onDelete(GeoloTagGroup geoloTagGroup, String tag) {
                }

                @Override
                public void onCheckedChanged(GeoloTagGroup geoloTagGroup, String tag, boolean isChecked) {
                    // The tapped label maps to its enum by position; as with sort, isChecked is
                    // ignored.
                    int index = finalLabels.indexOf(tag);
                    if (index >= 0) {
                        filter.show = finalShowEnums.get(index);
                    }
                }
            });
        }
    }

    /**
     * The section is hidden when the activity reports hasSubInstance. Otherwise the instance's
     * sub-instances are listed after an "All" tag. Trimmed names map to ids in idsByName, so with
     * a duplicate name the later id wins. data.subInstances must be non-null here because contains
     * is called on it.
     */
    private void prepareSubInstances(View v) {
        if (activity.hasSubInstance()) {
            v.findViewById(R.id.title_subinstances).setVisibility(View.GONE);
            v.findViewById(R.id.tags_subinstances).setVisibility(View.GONE);
        } else {
            final String ALL_TXT = activity.getResources().getString(R.string.all);

            List<Object> subInstances = instance.getSubInstances();
            final List<String> labels = new ArrayList<>();
            labels.add(ALL_TXT);

            final Map<String, String> idsByName = new HashMap<>();
            List<String> selectedLabels = new ArrayList<>();

            for (Object subInstance : subInstances) {
                String id = JsonUtils.getString(subInstance, "id");
                String name = JsonUtils.getString(subInstance, "name").trim();

                labels.add(name);

                idsByName.put(name, id);

                if (data.subInstances.contains(id)) {
                    selectedLabels.add(name);
                }
            }

            // A list holding only "All" means there are no sub-instances, so the title and tags
            // are hidden.
            if (labels.size() == 1) {
                v.findViewById(R.id.title_subinstances).setVisibility(View.GONE);
                v.findViewById(R.id.tags_subinstances).setVisibility(View.GONE);
            } else {
                GeoloTagGroup tagGroup = v.findViewById(R.id.tags_subinstances);
                ViewUtils.initTagsDark(tagGroup, this.color);
                tagGroup.setTags(labels);
                // With no stored selection "All" at index 0 is checked; otherwise each stored
                // name's index is checked in turn.
                if (selectedLabels.size() == 0) {
                    tagGroup.setCheckedTags(0);
                } else {
                    for (String selectedLabel : selectedLabels) {
                        tagGroup.setCheckedTags(labels.indexOf(selectedLabel));
                    }
                }
                tagGroup.setOnTagChangeListener(new GeoloTagGroup.OnTagChangeListener() {
                    @Override
                    public void onAppend(GeoloTagGroup geoloTagGroup, String tag) {
                    }

                    @Override
                    public void onDelete(GeoloTagGroup geoloTagGroup, String tag) {
                    }

                    @Override
                    public void onCheckedChanged(GeoloTagGroup tagGroup, String tag, boolean isChecked) {
                        // Every change rebuilds filter.subInstances from scratch, so it mirrors
                        // the current checks rather than adding to earlier ones.
                        if (filter.subInstances == null) {
                            filter.subInstances = new ArrayList<>();
                        }
                        filter.subInstances.clear();

                        // Tapping "All" unchecks every tag through a reflective setChecked call
                        // and re-checks index 0. This leaves an empty but non-null list, which
                        // Filter copies into data as no restriction, so isFiltering then ignores
                        // sub-instances.
                        if (ALL_TXT.equals(tag)) {
                            for (int i = 0; i < tagGroup.getChildCount(); i++) {
                                View v = tagGroup.getChildAt(i);
                                Method setCheckedMethod = ReflectUtils.getMethod(v.getClass(), "setChecked");
                                if (setCheckedMethod != null) {
                                    try {
                                        setCheckedMethod.invoke(v, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            tagGroup.setCheckedTags(0);
                        } else {
                            // Checked names map to ids through idsByName; "All" has no id, so it
                            // is skipped, e.g. checks on "All" and "North" give just North's id.
                            List<String> selectedTags = tagGroup.getCheckedTagList();

                            for (String checkedTag : selectedTags) {
                                String id = idsByName.get(checkedTag);
                                if (id != null) {
                                    filter.subInstances.add(id);
                                }
                            }

                            // If no checked tag has an id, for example after the last name is
                            // unchecked, "All" is re-checked; otherwise "All" is unchecked so it
                            // never stays checked beside a named choice.
                            if (filter.subInstances.size() == 0) {
                                tagGroup.setCheckedTags(0);
                            } else {
                                // Deselect "All"
                                View v = tagGroup.getChildAt(0);
                                Method setCheckedMethod = ReflectUtils.getMethod(v.getClass(), "setChecked");
                                if (setCheckedMethod != null) {
                                    try {
                                        setCheckedMethod.invoke(v, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Offers the entity's categories after an "All" tag, with the same tag logic as sub-instances
     * but writing into filter.categories. There is no activity-level switch: the section shows
     * whenever the entity has at least one category. data.categories must be non-null because
     * contains is called on it.
     */
    private void prepareFilter(View v) {
        final String ALL_TXT = activity.getResources().getString(R.string.all);

        List<Object> categories = instance.getEntityCategories(this.data.entity);
        final List<String> labels = new ArrayList<>();
        labels.add(ALL_TXT);

        final Map<String, String> idsByName = new HashMap<>();
        List<String> selectedLabels = new ArrayList<>();

        for (Object category : categories) {
            String id = JsonUtils.getString(category, "id");
            String name = JsonUtils.getString(category, "name").trim();

            labels.add(name);

            idsByName.put(name, id);

            if (data.categories.contains(id)) {
                selectedLabels.add(name);
            }
        }

        // Only "All" in the list means the entity has no categories, so the preferences title and
        // tags are hidden.
        if (labels.size() == 1) {
            v.findViewById(R.id.title_preferences).setVisibility(View.GONE);
            v.findViewById(R.id.tags_categories).setVisibility(View.GONE);
        } else {
            GeoloTagGroup tagGroup = v.findViewById(R.id.tags_categories);
            ViewUtils.initTagsDark(tagGroup, this.color);
            tagGroup.setTags(labels);
            if (selectedLabels.size() == 0) {
                tagGroup.setCheckedTags(0);
            } else {
                for (String selectedLabel : selectedLabels) {
                    tagGroup.setCheckedTags(labels.indexOf(selectedLabel));
                }
            }
            tagGroup.setOnTagChangeListener(new GeoloTagGroup.OnTagChangeListener() {
                @Override
                public void onAppend(GeoloTagGroup geoloTagGroup, String tag) {
                }

                @Override
                public void onDelete(GeoloTagGroup geoloTagGroup, String tag) {
                }

                @Override
                public void onCheckedChanged(GeoloTagGroup tagGroup, String tag, boolean isChecked) {
                    // The list is cleared and refilled on every change, so it always matches the
                    // tags checked right now.
                    if (filter.categories == null) {
                        filter.categories = new ArrayList<>();
                    }
                    filter.categories.clear();

                    // "All" clears every check and re-checks index 0, leaving an empty list that
                    // Filter applies as no category restriction.
                    if (ALL_TXT.equals(tag)) {
                        for (int i = 0; i < tagGroup.getChildCount(); i++) {
                            View v = tagGroup.getChildAt(i);
                            Method setCheckedMethod = ReflectUtils.getMethod(v.getClass(), "setChecked");
                            if (setCheckedMethod != null) {
                                try {
                                    setCheckedMethod.invoke(v, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        tagGroup.setCheckedTags(0);
                    } else {
                        // Checked names become ids; the "All" label has no id in idsByName and is
                        // dropped.
                        List<String> selectedTags = tagGroup.getCheckedTagList();

                        for (String checkedTag : selectedTags) {
                            String id = idsByName.get(checkedTag);
                            if (id != null) {
                                filter.categories.add(id);
                            }
                        }

                        // With no id left "All" is re-checked; otherwise "All" is unchecked so the
                        // two states never mix.
                        if (filter.categories.size() == 0) {
                            tagGroup.setCheckedTags(0);
                        } else {
                            // Deselect "All"
                            View v = tagGroup.getChildAt(0);
                            Method setCheckedMethod = ReflectUtils.getMethod(v.getClass(), "setChecked");
                            if (setCheckedMethod != null) {
                                try {
                                    setCheckedMethod.invoke(v, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * True if any of these holds: non-empty categories, non-empty sub-instances, non-blank search
     * text, or a show mode other than ALL. Sort and map bounds are not considered, so sort ALPHA
     * with everything else at its default returns false.
     */
    public boolean isFiltering() {
        return (data.categories != null && data.categories.size() > 0) ||
                (data.subInstances != null && data.subInstances.size() > 0) ||
                StringUtils.isNotBlank(data.searchText) ||
                (data.show != null && data.show != ListFilter.ShowEnum.ALL);
    }
}
