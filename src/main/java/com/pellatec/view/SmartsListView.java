/*
 * Shows the smart items of the day picked in the owning activity as a list of cards, one per item,
 * built from the place records cached in Dao. loadListData fills the list and asks the server for
 * each place not yet cached. Only when every item's place is ready does endLoadListData redraw,
 * scroll to the top and put the markers on the activity's map. Each bind reads the cached place
 * again for its row. A row tap goes to the map first when its panel is anchored, and otherwise
 * opens the entity screen.
 */
package com.pellatec.view;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatec.R;
import com.pellatec.activity.EntityActivity;
import com.pellatec.activity.SmartsListActivity;
import com.pellatec.dao.Dao;
import com.pellatec.dao.SmartDao;
import com.pellatec.model.GeoObject;
import com.pellatec.model.SmartDay;
import com.pellatec.model.SmartItem;
import com.pellatec.service.ServerService;
import com.pellatec.utils.DimensUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.LayoutUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.view.tools.NestedRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SmartsListView extends NestedRecyclerView<SmartsListActivity, SmartItem> {

    /**
     * Day found for the selected date on the last forced load. It is null when the dates map has
     * no entry, and keeps its old value when no date is selected. fillItemView reads its date for
     * timetables, and the edit option hands it on through getDay.
     */
    private SmartDay day;

    private SmartsListActivity activity;

    /**
     * Items of the current load whose place data is ready; the load ends when this equals the
     * day's item count.
     */
    private int num = 0;

    /**
     * Counts the forced loads, so that server answers for an earlier load are not counted in a
     * later one.
     */
    private int load = 0;

    /**
     * Views of list_smarts_item, plus the two option buttons that createHolder builds in code and
     * adds to the card.
     */
    public class SmartListHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        public TextView position;
        public ImageView image;
        public TextView title;
        public TextView subtitle;
        public TextView text1;
        public TextView duration;
        public ImageView checkin;
        public ImageView favorite;
        public ImageView options;
        public ImageView optionsEdit;

        public SmartListHolder(View v) {
            super(v);
        }
    }

    public SmartsListView(SmartsListActivity a) {
        super(a);
        activity = a;
    }

    @Override
    protected void configure() {
        super.configure();
        setBackgroundColor(Constants.COLOR_GRAY_LIGHT);
    }

    @Override
    public int getItemLayout() {
        return R.layout.list_smarts_item;
    }

    @Override
    public boolean loadListData(boolean force) {
        if (force) {
            final int thisLoad = ++load;
            // The list is refilled in the day's order, so row positions match the indexes in
            // day.items, the positions the map select uses.
            list.clear();
            if (activity.getSelectedDate() != null) {
                // Dates are keyed by the selected date formatted as yyyy-MM-dd; a missing key
                // gives a null day and leaves the list empty.
                day = activity.getDates()
                        .get(StringUtils.getDateFormat("yyyy-MM-dd").format(activity.getSelectedDate()));
                if (day != null) {
                    num = 0;
                    for (SmartItem item : day.items) {
                        list.add(item);
                        GeoObject place = Dao.getGeoObject(activity.getInstanceId(), item.getEntityType(), item.getEntityId());
                        // A cached place counts at once. For example, with 3 items of which 2 are
                        // cached, num reaches 2 in this loop and the third server answer brings it
                        // to 3 and ends the load.
                        if (place.data() != null) {
                            num++;
                            // When every place is cached, this fires on the last item inside the
                            // loop, after the list is complete.
                            if (num == day.items.size()) {
                                endLoadListData();
                            }
                        } else {
                            // The answer object is not used here; rows read the place from Dao
                            // when they are bound.
                            ServerService.getInstance().getGeoObject(activity, activity.getInstance(), item.getEntityType(),
                                    item.getEntityId(), true,
                                    new ServerService.OnRequestedGeoObject() {
                                @Override
                                public void onData(GeoObject object, boolean updated) {
                                    if (thisLoad != load) return;
                                    num++;
                                    if (num == day.items.size()) {
                                        endLoadListData();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
        // The redraw happens later, through endLoadListData. Without a day, or with a day of no
        // items, nothing is counted: the emptied list is redrawn now.
        return force && list.isEmpty();
    }

    /**
     * Passes the whole list to the map so its markers match the rows just redrawn.
     */
    private void endLoadListData() {
        notifyDataSetChanged();
        layoutManager.scrollToPosition(0);
        if (activity.getMapView() != null) {
            activity.getMapView().showMarkers(getList(), true);
        }
    }

    @Override
    public SmartListHolder createHolder(CardView v) {
        SmartListHolder h = new SmartListHolder(v);
        h.layout = v.findViewById(R.id.layout);
        h.position = v.findViewById(R.id.position);
        h.image = v.findViewById(R.id.image);
        h.title = v.findViewById(R.id.title);
        h.subtitle = v.findViewById(R.id.subtitle);
        h.text1 = v.findViewById(R.id.text1);
        h.duration = v.findViewById(R.id.duration);
        h.checkin = v.findViewById(R.id.checkin);
        h.favorite = v.findViewById(R.id.favorite);

        // Both option buttons are made in code and added to the card's layout. The edit one gets a
        // 50 dp top margin so it sits below the other.
        h.options = LayoutUtils.createListOptions(activity);
        h.layout.addView(h.options);

        h.optionsEdit = LayoutUtils.createListOptions(activity, R.drawable.ic_edit, Color.WHITE);
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) h.optionsEdit.getLayoutParams();
        p.setMargins(0, DimensUtils.dpToPx(50), 0, 0);
        h.layout.addView(h.optionsEdit);

        Utils.setFontCatamaranBold(activity, h.position);
        Utils.setFontCatamaranBold(activity, h.title);
        return h;
    }

    @Override
    public void fillItemView(final int position, RecyclerView.ViewHolder holder, final SmartItem si) {
        // The place is looked up in Dao on every bind, so a row shows the record as cached at that
        // moment.
        fillItemViewWithObject(position, holder, si,
                Dao.getGeoObject(activity.getInstanceId(), si.getEntityType(), si.getEntityId()));
    }

    private void fillItemViewWithObject(final int position, RecyclerView.ViewHolder holder, final SmartItem si, GeoObject go) {
        SmartListHolder sh = (SmartListHolder) holder;

        // Rows are numbered from 1: position 0 shows 1.
        JsonUtils.setText(sh.position, (position + 1) + "");
        JsonUtils.setItemImage(activity, sh.image, go, position);
        JsonUtils.setText(sh.title, go.name);

        Object placeData = go.data();
        // Address and timetable come from the location record that SmartDao finds for the place
        // data, while the duration is computed from the place data and the item's own schedule.
        Object data = SmartDao.searchLocation(activity.getInstance(), go.entityType, placeData);
        String address = JsonUtils.getString(data, "geo_location.address");
        int duration = JsonUtils.getDuration(activity.getInstance(), placeData, si.getSchedule());

        JsonUtils.setText(sh.subtitle, address);
        // The item's own schedule wins over the place's timetable for the day's date.
        if (StringUtils.isNotBlank(si.getSchedule())) {
            JsonUtils.setText(sh.text1, activity.getString(R.string.schedule) + ": " + si.getSchedule());
        } else {
            String timetable = JsonUtils.getTimetable(activity, data, day.date);
            if (StringUtils.isNotBlank(timetable)) {
                JsonUtils.setText(sh.text1, activity.getString(R.string.schedule) + ": " + timetable);
            } else {
                // Holders are recycled: clear the previous row's schedule.
                JsonUtils.setText(sh.text1, null);
            }
        }
        // The duration's parent container is hidden, not only its text, when there is no positive
        // duration.
        if (duration > 0) {
            JsonUtils.setText(sh.duration, Utils.getDuration(duration));
            ((View) sh.duration.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View) sh.duration.getParent()).setVisibility(View.GONE);
        }

        // Both badges are reset first, because holders are reused across rows and would keep the
        // last row's state.
        sh.checkin.setVisibility(View.GONE);
        sh.favorite.setVisibility(View.GONE);
        if (go.checkin) {
            sh.checkin.setVisibility(View.VISIBLE);
            sh.layout.setAlpha(0.75f); //transparent
        } else {
            sh.layout.setAlpha(1f);
        }
        if (go.favorite) {
            sh.favorite.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on every bind so they capture this row's item and position.
        sh.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.showOptions(activity, SmartsListView.this, view, si.getEntityType(), si.getEntityId(), true, position);
            }
        });
        sh.optionsEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewUtils.showOptionsEdit(activity, view, getDay(), si);
            }
        });
    }

    @Override
    public void onClickItem(View view, int position, SmartItem item) {
        // With the panel anchored, the map handles the selection first
        boolean click = true;
        // select returning true means the map took the tap, so the entity screen is not opened.
        if (activity.getMapView() != null && activity.getMapView().getSliderLayout().getPanelState()
                == SlidingUpPanelLayout.PanelState.ANCHORED) {
            click = !activity.getMapView().select(position);
        }
        if (click) {
            activity.startActivity(EntityActivity.newInstance(activity, item.getEntityType(), item.getEntityId()), view);
        }
    }

    public SmartDay getDay() { return day; }

}
