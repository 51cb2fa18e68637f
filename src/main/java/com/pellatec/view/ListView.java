/*
 * Lists GeoObjects of one entity for a ListActivity and keeps the activity's map markers in step
 * with the rows. getFilter adds the activity's selected date to the shared filter as a yyyy-MM-dd
 * day. Each refresh passes the current list to the map, and the map is moved only on the first
 * refresh after a filter change. If a search inside a bounding box finds nothing, the box is
 * cleared and the list reloads without it. Rows show an image, title, subtitle, status badges and,
 * except for "instance" entities, an options button.
 */
package com.pellatec.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatec.R;
import com.pellatec.activity.EntityActivity;
import com.pellatec.activity.ListActivity;
import com.pellatec.model.GeoObject;
import com.pellatec.model.ListFilter;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.LayoutUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.view.tools.ViewWithFilter;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class ListView extends GenericListView<ListActivity> implements ViewWithFilter {

    /**
     * True until markers have been shown once after construction or a filter change, so later page
     * loads add markers without moving the map.
     */
    private boolean moveMap = true;
    /**
     * The entity is taken from the filter at construction. Only its "instance" check in
     * createHolder depends on it.
     */
    private String entity;

    public ListView(ListActivity activity, ListFilter filter) {
        super(activity, filter, false);
        entity = filter.entity;
    }

    @Override
    public ListFilter getFilter() {
        ListFilter filter = super.getFilter();
        // With no selected date, the day is cleared on purpose, because the shared filter would
        // otherwise keep the last day.
        if (activity.getSelectedDate() != null)
            filter.day = StringUtils.getDateFormat("yyyy-MM-dd").format(activity.getSelectedDate());
        else filter.day = null;
        return filter;
    }

    @Override
    public void refreshDataFromFilter() {
        moveMap = true;
        refreshData(true);
    }

    @Override
    public void refreshData(boolean first) {
        super.refreshData(first);
        // Markers are sent only when the activity has a map. moveMap stays true until then, so the
        // first refresh that has a map moves it.
        if (activity.getMapView() != null) {
            activity.getMapView().showMarkers(getList(), moveMap);
            moveMap = false;
        }
    }

    @Override
    public boolean loadListData(boolean first) {
        boolean ready = super.loadListData(first);
        // Fallback for an empty area search: if panning leaves 0 rows with minLat set, all four
        // bounds are cleared on the shared filter, a fresh first load runs, and this load reports
        // false. It cannot loop, because minLat is null on the retry.
        if (list.size() == 0 && getFilter().minLat != null) {
            ListFilter filter = getFilter();
            filter.minLat = null;
            filter.minLng = null;
            filter.maxLat = null;
            filter.maxLng = null;
            refreshData(true);
            ready = false;
        }
        return ready;
    }

    @Override
    public ListHolder createHolder(CardView cardView) {
        ListHolder holder = new ListHolder(cardView);
        holder.layout = cardView.findViewById(R.id.layout);
        holder.image = cardView.findViewById(R.id.image);
        holder.title = cardView.findViewById(R.id.title);
        Utils.setFontCatamaranBold(activity, holder.title);
        holder.subtitle = cardView.findViewById(R.id.subtitle);
        holder.checkin = cardView.findViewById(R.id.checkin);
        holder.smart = cardView.findViewById(R.id.smart);
        holder.favorite = cardView.findViewById(R.id.favorite);
        // The options button is added only when the layout view exists and the entity is not
        // "instance". For other rows, options stays null and fillItemView skips it.
        if (holder.layout != null && !"instance".equals(entity)) {
            holder.options = LayoutUtils.createListOptions(activity);
            holder.layout.addView(holder.options);
        }
        return holder;
    }

    @Override
    public void fillItemView(int position, RecyclerView.ViewHolder holder, final GeoObject go) {
        ListHolder listHolder = (ListHolder) holder;
        JsonUtils.setItemImage(activity, listHolder.image, go, position);
        JsonUtils.setItemTitle(listHolder.title, go);
        JsonUtils.setItemSubtitle(activity.getInstance(), listHolder.subtitle, go, activity.getSelectedDate());
        if (listHolder.checkin != null) {
            listHolder.checkin.setVisibility(View.GONE);
            listHolder.smart.setVisibility(View.GONE);
            listHolder.favorite.setVisibility(View.GONE);
            // Recycled holders may still carry a previous row's badges or dimming, so everything
            // is reset before this row is applied.
            listHolder.layout.setAlpha(1.0f);
            // Checkin wins over smart: a checked-in row shows only the checkin badge and is dimmed
            // to 75%. Favorite is shown whatever the other two are.
            if (go.checkin) {
                listHolder.checkin.setVisibility(View.VISIBLE);
                listHolder.layout.setAlpha(0.75f);
            } else if (go.smart) listHolder.smart.setVisibility(View.VISIBLE);
            if (go.favorite) listHolder.favorite.setVisibility(View.VISIBLE);
        }
        if (listHolder.options != null) {
            listHolder.options.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu gets this view, the row's type, id and adapter position, so it can
                    // act on that row.
                    ViewUtils.showOptions(activity, ListView.this, v, go.entityType, go.entityId, false, position);
                }
            });
        }
    }

    @Override
    public void onClickItem(View view, int position, GeoObject go) {
        boolean startActivity = true;
        // When the map's sliding panel is anchored, a tap first tries to select the marker at that
        // position. The entity screen opens only if select returns false.
        if (activity.getMapView() != null && activity.getMapView().getSliderLayout().getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
            startActivity = !activity.getMapView().select(position);
        }
        if (startActivity) {
            // The entity type comes from the activity, not from the row's entityType.
            activity.startActivity(EntityActivity.newInstance(activity, activity.getEntity(), go.entityId));
        }
    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item;
    }

    public class ListHolder extends RecyclerView.ViewHolder {

        public RelativeLayout layout;
        public ImageView image;
        ImageView checkin, smart, favorite, options;
        public TextView title, subtitle;

        public ListHolder(View view) {
            super(view);
        }

    }

}
