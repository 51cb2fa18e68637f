/*
 * Displays a fixed list of route stops given as JSON-like items. Each row shows its 1-based
 * position, a title and a subtitle, and tapping a row opens that entity in EntityActivity. The
 * items are filled once in the constructor and are never reloaded.
 */
package com.pellatec.view;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatec.R;
import com.pellatec.activity.EntityActivity;
import com.pellatec.utils.DimensUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.view.tools.NestedRecyclerView;

import java.util.List;

public class ListRouteView extends NestedRecyclerView<EntityActivity, Object> {

    public ListRouteView(EntityActivity activity, List<Object> list) {
        super(activity);
        // The items are copied into the adapter's list here, and loadListData never adds more.
        this.list.addAll(list);
    }

    @Override
    protected void configure() {
        super.configure();
        // Top padding clears the status bar, and bottom padding clears the navigation bar plus 10
        // dp. With clipToPadding off, rows scroll under those bars instead of being cut off at the
        // padding.
        setPadding(0, activity.getStatusBarHeight(), 0, activity.getNavigationBarHeight() + DimensUtils.dpToPx(10));
        setClipToPadding(false);
    }

    @Override
    public boolean loadListData(boolean first) {
        // Nothing is fetched and the constructor's items stay as they are. The result only reports
        // whether this is a first load.
        return first;
    }

    @Override
    public ListRouteHolder createHolder(CardView cardView) {
        return new ListRouteHolder(cardView);
    }

    @Override
    public void fillItemView(int position, RecyclerView.ViewHolder holder, Object item) {
        ListRouteHolder listRouteHolder = (ListRouteHolder) holder;
        // Positions are shown 1-based, so the item at index 0 shows "1".
        JsonUtils.setText(listRouteHolder.position, position + 1 + "");
        JsonUtils.setItemTitle(listRouteHolder.title, item);
        JsonUtils.setItemSubtitle(activity.getInstance(), listRouteHolder.subtitle, item, null);
    }

    @Override
    public void onClickItem(View view, int position, Object item) {
        // The target entity type and id are read from the item's "entity" and "id" keys.
        String entityType = JsonUtils.getString(item, "entity");
        String entityId = JsonUtils.getString(item, "id");
        activity.startActivity(EntityActivity.newInstance(activity, entityType, entityId), view);
    }

    @Override
    public int getItemLayout() {
        // Uses the audio list item layout, which holds the position, title and subtitle views that
        // ListRouteHolder looks up.
        return R.layout.list_item_audio;
    }

    class ListRouteHolder extends RecyclerView.ViewHolder {

        public TextView position, title, subtitle;

        public ListRouteHolder(View view) {
            super(view);
            position = view.findViewById(R.id.position);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
        }

    }

}
