/*
 * Lists related entities inside an EntityActivity. Each item shows its image and name, and
 * optionally a 1-based position number; tapping an item opens that item's own entity screen. Items
 * come only from the list given to the constructor.
 */
package com.pellatec.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatec.R;
import com.pellatec.activity.EntityActivity;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.Utils;
import com.pellatec.view.tools.NestedRecyclerView;

import java.util.List;

public class RelationsView extends NestedRecyclerView<EntityActivity, Object> {

    private String entity;
    private boolean showNum;

    public RelationsView(EntityActivity activity, String entity, List<Object> list) {
        // Without showNum, no position numbers are shown.
        this(activity, entity, list, false);
    }

    public RelationsView(EntityActivity activity, String entity, List<Object> list, boolean showNum) {
        super(activity, true, false);
        this.entity = entity;
        this.showNum = showNum;
        // Items are copied into the inherited list after the superclass has been set up.
        this.list.addAll(list);
    }

    @Override
    protected void configure() {
        super.configure();
        // Wrap-content height makes the nested list as tall as its items instead of filling the
        // parent.
        getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public RelationHolder createHolder(CardView card) {
        RelationHolder holder = new RelationHolder(card);
        holder.image = card.findViewById(R.id.image);
        holder.title = card.findViewById(R.id.title);
        Utils.setFontCatamaranBold(activity, holder.title);
        holder.position = card.findViewById(R.id.position);
        Utils.setFontCatamaranBold(activity, holder.position);
        return holder;
    }

    @Override
    public void fillItemView(final int pos, RecyclerView.ViewHolder holder, final Object item) {
        RelationHolder relationHolder = (RelationHolder) holder;
        JsonUtils.setItemImage(activity, relationHolder.image, item, pos);
        JsonUtils.setText(relationHolder.title, JsonUtils.getString(item, "name"));
        if (showNum) {
            // Position 0 shows "1"; when showNum is false, the position view keeps its layout
            // text.
            JsonUtils.setText(relationHolder.position, "" + (pos + 1));
        }
    }

    @Override
    public void onClickItem(View v, int pos, Object item) {
        // Entity type and id come from each item, so one list can open different entity types.
        String entity = JsonUtils.getString(item, "entity");
        String id = JsonUtils.getString(item, "id");
        activity.startActivity(EntityActivity.newInstance(activity, entity, id), v);
    }

    @Override
    public int getItemLayout() {
        return R.layout.relation_item;
    }

    @Override
    public boolean loadListData(boolean reload) {
        // Returns the reload flag unchanged and fetches nothing; the data is already in list.
        if (reload) {
            return true;
        } else {
            return false;
        }
    }

    class RelationHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;
        TextView position;

        RelationHolder(View v) {
            super(v);
        }
    }
}
