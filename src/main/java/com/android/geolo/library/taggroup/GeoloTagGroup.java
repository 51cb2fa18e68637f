package com.android.geolo.library.taggroup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out left to right in rows that wrap. The mode (attribute atg_modleStyle) decides what
 * a tap does: normal and append do nothing, radio checks the tapped tag and unchecks the others,
 * multi_select toggles the tapped tag. Only taps notify the listener; setCheckedTags and
 * TagView.setChecked never do. Append mode shows no input tag (no screen uses it).
 * The colour fields are read every time a tag is drawn in a new state, so they may be changed
 * (ViewUtils.initTags does it by reflection) before setTags.
 */
public class GeoloTagGroup extends ViewGroup {

    /**
     * Values of the atg_modleStyle enum: normal 0, append 1, radio 2, multi_select 3.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_RADIO = 2;
    private static final int MODE_MULTI_SELECT = 3;

    private int borderColor;
    private int textColor;
    private int backgroundColor;
    private int checkedBorderColor;
    private int checkedTextColor;
    private int checkedBackgroundColor;
    private int pressedBackgroundColor;
    private float borderStrokeWidth;
    private float textSize;
    private int horizontalSpacing;
    private int verticalSpacing;
    private int horizontalPadding;
    private int verticalPadding;
    private int mode;

    private OnTagChangeListener onTagChangeListener;

    public GeoloTagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GeoloTagGroup, R.attr.tagGroupStyle, R.style.TagGroup);
        try {
            borderColor = a.getColor(R.styleable.GeoloTagGroup_atg_borderColor, Color.GRAY);
            textColor = a.getColor(R.styleable.GeoloTagGroup_atg_textColor, Color.DKGRAY);
            backgroundColor = a.getColor(R.styleable.GeoloTagGroup_atg_backgroundColor, Color.WHITE);
            checkedBorderColor = a.getColor(R.styleable.GeoloTagGroup_atg_checkedBorderColor, Color.DKGRAY);
            checkedTextColor = a.getColor(R.styleable.GeoloTagGroup_atg_checkedTextColor, Color.WHITE);
            checkedBackgroundColor = a.getColor(R.styleable.GeoloTagGroup_atg_checkedBackgroundColor, Color.DKGRAY);
            pressedBackgroundColor = a.getColor(R.styleable.GeoloTagGroup_atg_pressedBackgroundColor, Color.LTGRAY);
            borderStrokeWidth = a.getDimension(R.styleable.GeoloTagGroup_atg_borderStrokeWidth, dp(1));
            textSize = a.getDimension(R.styleable.GeoloTagGroup_atg_textSize, sp(13));
            horizontalSpacing = (int) a.getDimension(R.styleable.GeoloTagGroup_atg_horizontalSpacing, dp(8));
            verticalSpacing = (int) a.getDimension(R.styleable.GeoloTagGroup_atg_verticalSpacing, dp(4));
            horizontalPadding = (int) a.getDimension(R.styleable.GeoloTagGroup_atg_horizontalPadding, dp(12));
            verticalPadding = (int) a.getDimension(R.styleable.GeoloTagGroup_atg_verticalPadding, dp(3));
            mode = a.getInt(R.styleable.GeoloTagGroup_atg_modleStyle, MODE_NORMAL);
        } finally {
            a.recycle();
        }
    }

    /**
     * Replaces every tag with unchecked tags of the given texts, in order.
     */
    public void setTags(List<String> tags) {
        removeAllViews();
        for (String tag : tags) {
            addView(new TagView(getContext(), tag));
        }
    }

    /**
     * Checks the tags at these positions, keeping the ones already checked (in radio mode the new
     * one replaces them). Positions outside the tags (such as -1 from indexOf) are ignored.
     */
    public void setCheckedTags(int... positions) {
        for (int position : positions) {
            if (position < 0 || position >= getChildCount()) continue;
            if (mode == MODE_RADIO) uncheckAll();
            getTagAt(position).setChecked(true);
        }
    }

    /**
     * Texts of the checked tags, in tag order.
     */
    public List<String> getCheckedTagList() {
        List<String> checked = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            TagView tag = getTagAt(i);
            if (tag.isChecked()) checked.add(tag.getText().toString());
        }
        return checked;
    }

    public void setOnTagChangeListener(OnTagChangeListener onTagChangeListener) {
        this.onTagChangeListener = onTagChangeListener;
    }

    private TagView getTagAt(int position) {
        return (TagView) getChildAt(position);
    }

    private void uncheckAll() {
        for (int i = 0; i < getChildCount(); i++) {
            getTagAt(i).setChecked(false);
        }
    }

    /**
     * A tap in radio mode on the checked tag changes nothing, so the listener only hears of the
     * newly checked tag.
     */
    private void onTagClick(TagView tag) {
        if (mode == MODE_RADIO) {
            if (tag.isChecked()) return;
            uncheckAll();
            tag.setChecked(true);
        } else if (mode == MODE_MULTI_SELECT) {
            tag.setChecked(!tag.isChecked());
        } else {
            return;
        }
        if (onTagChangeListener != null) {
            onTagChangeListener.onCheckedChanged(this, tag.getText().toString(), tag.isChecked());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingRight();
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int[] used = placeTags(maxRight, false);
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : used[0] + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) width = Math.min(width, widthSize);
        setMeasuredDimension(width, resolveSize(used[1] + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        placeTags(r - l - getPaddingRight(), true);
    }

    /**
     * Places the measured tags left to right in rows; a tag that does not fit before maxRight
     * starts a new row, unless it is the first of its row. With layout set each tag is laid out
     * there. Returns the right edge of the widest row and the bottom of the last one.
     */
    private int[] placeTags(int maxRight, boolean layout) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + verticalSpacing;
                rowHeight = 0;
            }
            if (layout) child.layout(x, y, x + w, y + h);
            usedWidth = Math.max(usedWidth, x + w);
            x += w + horizontalSpacing;
            rowHeight = Math.max(rowHeight, h);
        }
        return new int[] {usedWidth, y + rowHeight};
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    public interface OnTagChangeListener {

        void onAppend(GeoloTagGroup tagGroup, String tag);

        void onDelete(GeoloTagGroup tagGroup, String tag);

        void onCheckedChanged(GeoloTagGroup tagGroup, String tag, boolean isChecked);

    }

    /**
     * One tag: a rounded box drawn with the group's colours for its state. It is public, with a
     * public setChecked, because screens uncheck tags through reflection.
     */
    public class TagView extends TextView {

        private boolean checked;

        public TagView(Context context, String text) {
            super(context);
            setText(text);
            setGravity(Gravity.CENTER);
            setSingleLine(true);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onTagClick(TagView.this);
                }
            });
            updateColors();
        }

        public boolean isChecked() {
            return checked;
        }

        /**
         * Changes the state and its colours without notifying the group's listener.
         */
        public void setChecked(boolean checked) {
            this.checked = checked;
            updateColors();
        }

        private void updateColors() {
            setTextColor(checked ? checkedTextColor : textColor);
            GradientDrawable normal = createBox(checked ? checkedBackgroundColor : backgroundColor, checked ? checkedBorderColor : borderColor);
            GradientDrawable pressed = createBox(pressedBackgroundColor, checked ? checkedBorderColor : borderColor);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] {android.R.attr.state_pressed}, pressed);
            background.addState(new int[] {}, normal);
            setBackground(background);
        }

        private GradientDrawable createBox(int color, int strokeColor) {
            GradientDrawable box = new GradientDrawable();
            // GradientDrawable caps the radius at half the height, which gives round ends.
            box.setCornerRadius(dp(100));
            box.setColor(color);
            box.setStroke(Math.max(1, Math.round(borderStrokeWidth)), strokeColor);
            return box;
        }

    }

}
