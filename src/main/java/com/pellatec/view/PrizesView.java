/*
 * Builds the prizes screen. It inflates the layout, embeds a filtered prize list, shows the
 * instance's optional prizes text on a bottom bar in the darker primary color, and wires a button
 * that starts QR reading. Item images and item taps are handed to PrizeService.
 */
package com.pellatec.view;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pellatec.R;
import com.pellatec.activity.ListActivity;
import com.pellatec.model.GeoObject;
import com.pellatec.model.ListFilter;
import com.pellatec.service.PrizeService;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.Constants;

public class PrizesView {

    private LinearLayout content;
    private ListFilter filter;
    private PrizesList list;

    public PrizesView(final ListActivity activity, ListFilter filter) {
        // Must be set before the PrizesList is created, because its constructor passes this filter
        // to the superclass.
        this.filter = filter;
        content = (LinearLayout) LayoutInflater.from(activity)
                .inflate(R.layout.prizes, null);
        list = new PrizesList(activity);
        ViewGroup vg = content.findViewById(R.id.list);
        vg.addView(list);
        // Bottom padding equals the navigation bar height; with clipping off, children can still
        // draw into that padded area.
        content.setPadding(0, 0, 0, activity.getNavigationBarHeight());
        content.setClipToPadding(false);
        content.setBackgroundColor(Constants.COLOR_GRAY_LIGHT);
        content.findViewById(R.id.bottom_layout).setBackgroundColor(activity.getInstance().getColorPrimaryDarker());
        TextView descTV = content.findViewById(R.id.prizes_desc);
        Object data = activity.getInstance().getData();
        String desc = JsonUtils.getString(data, "prizes_text");
        // Blank or missing text leaves the description view as the layout defines it; only real
        // text gets the bold white style.
        if (StringUtils.isNotBlank(desc)) {
            Utils.setFontCatamaranBold(activity, descTV);
            descTV.setTextColor(Color.WHITE);
            JsonUtils.setText(descTV, desc);
        }
        Button readBtn = content.findViewById(R.id.read_qr);
        readBtn.setTextColor(Color.WHITE);
        ViewUtils.setShapeBorderColor(readBtn, Color.WHITE);
        Utils.setFontCatamaranBold(activity, readBtn);
        readBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.readQR(activity);
            }
        });
    }

    public PrizesList getListView() {
        return list;
    }

    public View getContent() {
        return content;
    }

    /**
     * An inner, non-static class, so its constructor can read the outer filter field.
     */
    public class PrizesList extends GenericListView<ListActivity> {

        public PrizesList(ListActivity activity) {
            super(activity, filter, true);
        }

        @Override
        public PrizeHolder createHolder(CardView card) {
            // The image view is looked up once per card and kept on the holder, so binding needs
            // no lookup.
            PrizeHolder holder = new PrizeHolder(card);
            holder.image = card.findViewById(R.id.image);
            return holder;
        }

        @Override
        public void fillItemView(int pos, RecyclerView.ViewHolder holder, GeoObject geoObject) {
            PrizeHolder prizeHolder = (PrizeHolder) holder;
            // Binding sets only the image, which PrizeService chooses from the object.
            PrizeService.setImage(activity, prizeHolder.image, geoObject);
        }

        @Override
        public void onClickItem(View v, int pos, GeoObject geoObject) {
            // PrizeService decides what a tap on the object does.
            PrizeService.onClick(activity, geoObject);
        }

        @Override
        public int getItemLayout() {
            return R.layout.prize_item;
        }

        public class PrizeHolder extends RecyclerView.ViewHolder {
            public ImageView image;

            public PrizeHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
