package com.pellatec.view.tools;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose height follows its width in a 16:9 rectangle, whatever height its layout
 * params ask for. The entity gallery uses it as the box of its pager.
 */
public class RectangleRelativeLayout extends RelativeLayout {

    private static final int RATIO_WIDTH = 16;
    private static final int RATIO_HEIGHT = 9;

    public RectangleRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width * RATIO_HEIGHT / RATIO_WIDTH, MeasureSpec.EXACTLY));
    }

}
