// Stand-in for IndefinitePagerIndicator (com.rbrooks.indefinitepagerindicator), which is not
// served here. A row of dots for the pages of a ViewPager, the current page's dot larger and
// brighter, following page changes. Only what this app uses is provided.
package com.rbrooks.indefinitepagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Inflated from R.layout.pager_indicator. With many pages only a window of MAX_DOTS dots around
 * the current one is drawn.
 */
public class IndefinitePagerIndicator extends View {
    private static final int MAX_DOTS = 9;
    private static final int COLOR_DOT = 0x88FFFFFF;
    private static final int COLOR_SELECTED = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float selectedRadius;
    private final float spacing;
    private ViewPager viewPager;

    public IndefinitePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        selectedRadius = 4.5f * density;
        spacing = 14 * density;
    }

    public void attachToViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    private int getCount() {
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (Math.min(getCount(), MAX_DOTS) * spacing) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * selectedRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        int current = viewPager.getCurrentItem();
        int shown = Math.min(count, MAX_DOTS);
        int first = Math.max(0, Math.min(current - shown / 2, count - shown));
        float x = (getWidth() - shown * spacing) / 2 + spacing / 2;
        float y = getHeight() / 2f;
        for (int i = first; i < first + shown; i++) {
            paint.setColor(i == current ? COLOR_SELECTED : COLOR_DOT);
            canvas.drawCircle(x, y, i == current ? selectedRadius : radius, paint);
            x += spacing;
        }
    }
}
