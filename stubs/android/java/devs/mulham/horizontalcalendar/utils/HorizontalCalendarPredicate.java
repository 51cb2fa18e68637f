// Stand-in for HorizontalCalendar's day predicate (devs.mulham.horizontalcalendar), which is not
// served here. Passed to HorizontalCalendar.Builder.disableDates.
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

import devs.mulham.horizontalcalendar.model.CalendarItemStyle;

public interface HorizontalCalendarPredicate {

    /** True for a day that is disabled: drawn with style() and not selectable. */
    boolean test(Calendar date);

    CalendarItemStyle style();
}
