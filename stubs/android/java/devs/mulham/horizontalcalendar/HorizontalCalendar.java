// Stand-in for HorizontalCalendar (devs.mulham.horizontalcalendar 1.3.x), which is not served
// here. Fills a HorizontalCalendarView with one cell per day of the range: top text in the
// configured format and the day of month below it (no bottom text: this app hides it). The
// selected day gets the selected text colours and a bar in the selector colour; days the
// predicate disables get its style and ignore taps. A tap on an enabled day selects it and tells
// the listener. Only the Builder chain this app calls is provided.
package devs.mulham.horizontalcalendar;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import devs.mulham.horizontalcalendar.model.CalendarItemStyle;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarPredicate;

public class HorizontalCalendar {
    private static final int VISIBLE_DAYS = 5;

    private final HorizontalCalendarView calendarView;
    private final ConfigBuilder config;
    private final HorizontalCalendarPredicate disablePredicate;
    private final List<Calendar> days = new ArrayList<>();
    private int selected = -1;
    private HorizontalCalendarListener calendarListener;

    private HorizontalCalendar(Builder builder) {
        calendarView = builder.rootView.findViewById(builder.calendarViewId);
        config = builder.config;
        disablePredicate = builder.disablePredicate;

        Calendar day = (Calendar) builder.startDate.clone();
        while (dayKey(day) <= dayKey(builder.endDate)) {
            if (builder.defaultSelectedDate != null && dayKey(day) == dayKey(builder.defaultSelectedDate)) {
                selected = days.size();
            }
            days.add((Calendar) day.clone());
            day.add(Calendar.DAY_OF_MONTH, 1);
        }

        calendarView.setAdapter(new DaysAdapter());
        scrollTo(selected);
    }

    public void setCalendarListener(HorizontalCalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    private static int dayKey(Calendar date) {
        return date.get(Calendar.YEAR) * 10000 + date.get(Calendar.MONTH) * 100 + date.get(Calendar.DAY_OF_MONTH);
    }

    private boolean isDisabled(int position) {
        return disablePredicate != null && disablePredicate.test((Calendar) days.get(position).clone());
    }

    /** Shows the given day in the middle of the strip. */
    private void scrollTo(int position) {
        if (position >= 0) {
            ((LinearLayoutManager) calendarView.getLayoutManager()).scrollToPositionWithOffset(Math.max(0, position - VISIBLE_DAYS / 2), 0);
        }
    }

    private void select(int position) {
        int previous = selected;
        selected = position;
        if (previous >= 0) {
            calendarView.getAdapter().notifyItemChanged(previous);
        }
        calendarView.getAdapter().notifyItemChanged(position);
        scrollTo(position);
        if (calendarListener != null) {
            calendarListener.onDateSelected((Calendar) days.get(position).clone(), position);
        }
    }

    private static String format(String pattern, Calendar date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date.getTime());
    }

    private class DayHolder extends RecyclerView.ViewHolder {
        final TextView top, middle;
        final View selector;

        DayHolder(LinearLayout cell) {
            super(cell);
            top = addText(cell, config.sizeTopText);
            middle = addText(cell, config.sizeMiddleText);
            middle.setTypeface(Typeface.DEFAULT_BOLD);
            selector = new View(cell.getContext());
            float density = cell.getResources().getDisplayMetrics().density;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (3 * density));
            params.topMargin = (int) (4 * density);
            selector.setLayoutParams(params);
            selector.setBackgroundColor(config.selectorColor);
            cell.addView(selector);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && !isDisabled(position)) {
                        select(position);
                    }
                }
            });
        }

        private TextView addText(LinearLayout cell, float size) {
            TextView text = new TextView(cell.getContext());
            text.setGravity(Gravity.CENTER);
            text.setTextSize(size);
            text.setSingleLine();
            cell.addView(text);
            return text;
        }
    }

    private class DaysAdapter extends RecyclerView.Adapter<DayHolder> {

        @Override
        public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout cell = new LinearLayout(parent.getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            int width = parent.getResources().getDisplayMetrics().widthPixels / VISIBLE_DAYS;
            cell.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = (int) (6 * parent.getResources().getDisplayMetrics().density);
            cell.setPadding(0, padding, 0, 0);
            return new DayHolder(cell);
        }

        @Override
        public void onBindViewHolder(DayHolder holder, int position) {
            Calendar day = days.get(position);
            holder.top.setText(format(config.formatTopText, day));
            holder.middle.setText(format("dd", day));

            boolean isSelected = position == selected;
            CalendarItemStyle style = isDisabled(position) ? disablePredicate.style() : null;
            int topColor = style != null ? style.getTextColor() : isSelected ? config.colorTopSelected : config.colorTop;
            int middleColor = style != null ? style.getTextColor() : isSelected ? config.colorMiddleSelected : config.colorMiddle;
            holder.top.setTextColor(topColor);
            holder.middle.setTextColor(middleColor);
            holder.itemView.setBackground(style != null ? style.getBackground() : null);
            holder.selector.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public int getItemCount() {
            return days.size();
        }
    }

    public static class Builder {
        private final View rootView;
        private final int calendarViewId;
        private final ConfigBuilder config = new ConfigBuilder(this);
        private Calendar defaultSelectedDate;
        private Calendar startDate;
        private Calendar endDate;
        private HorizontalCalendarPredicate disablePredicate;

        /** The calendar view is found in rootView (which may be the view itself) by its id. */
        public Builder(View rootView, int calendarViewId) {
            this.rootView = rootView;
            this.calendarViewId = calendarViewId;
        }

        public Builder defaultSelectedDate(Calendar date) {
            defaultSelectedDate = date;
            return this;
        }

        public Builder range(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public ConfigBuilder configure() {
            return config;
        }

        /** Null disables no day. */
        public Builder disableDates(HorizontalCalendarPredicate predicate) {
            disablePredicate = predicate;
            return this;
        }

        public HorizontalCalendar build() {
            return new HorizontalCalendar(this);
        }
    }

    /** Text and colour settings of the day cells; end() goes back to the Builder. */
    public static class ConfigBuilder {
        private final Builder builder;
        private String formatTopText = "MMM";
        private float sizeTopText = 14f;
        private float sizeMiddleText = 24f;
        private int selectorColor = Color.BLACK;
        private int colorTop = Color.GRAY, colorTopSelected = Color.BLACK;
        private int colorMiddle = Color.GRAY, colorMiddleSelected = Color.BLACK;

        private ConfigBuilder(Builder builder) {
            this.builder = builder;
        }

        /** The stand-in draws no bottom text. */
        public ConfigBuilder showBottomText(boolean show) {
            // The argument is ignored, so even showBottomText(true) leaves each cell with only the
            // top text and the day number, unlike the library, where true shows a third line of
            // text under the day number.
            return this;
        }

        public ConfigBuilder formatTopText(String format) {
            formatTopText = format;
            return this;
        }

        /** In sp, like the middle size. */
        public ConfigBuilder sizeTopText(float size) {
            sizeTopText = size;
            return this;
        }

        public ConfigBuilder sizeMiddleText(float size) {
            sizeMiddleText = size;
            return this;
        }

        public ConfigBuilder selectorColor(int color) {
            selectorColor = color;
            return this;
        }

        public ConfigBuilder colorTextTop(int color, int selectedColor) {
            colorTop = color;
            colorTopSelected = selectedColor;
            return this;
        }

        public ConfigBuilder colorTextMiddle(int color, int selectedColor) {
            colorMiddle = color;
            colorMiddleSelected = selectedColor;
            return this;
        }

        public Builder end() {
            return builder;
        }
    }
}
