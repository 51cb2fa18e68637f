/*
 * Builds a square, tinted icon ImageView sized by options_icon_size, with options_icon_padding on
 * every side, pinned to the top-end corner of a RelativeLayout parent; the short form uses
 * ic_more_vert in white.
 */
package com.pellatec.utils;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pellatec.R;

public class LayoutUtils {

    public static ImageView createListOptions(Context context) {
        return createListOptions(context, R.drawable.ic_more_vert, Color.WHITE);
    }

    public static ImageView createListOptions(Context context, int resId, int color) {
        ImageView listOptions = new ImageView(context);
        int dimens = DimensUtils.get(context, R.dimen.options_icon_size);
        // These rules act only once the view is added to a RelativeLayout; ALIGN_PARENT_END
        // follows layout direction, so in right-to-left layouts the icon sits on the left.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dimens, dimens);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        listOptions.setLayoutParams(params);
        listOptions.setImageDrawable(ImageUtils.tintDrawable(context, resId, color));
        int padding = DimensUtils.get(context, R.dimen.options_icon_padding);
        listOptions.setPadding(padding, padding, padding, padding);
        return listOptions;
    }

}
