// Stand-in for HorizontalCalendar's listener (devs.mulham.horizontalcalendar), which is not
// served here: told when the user taps an enabled day.
package devs.mulham.horizontalcalendar.utils;

import java.util.Calendar;

public abstract class HorizontalCalendarListener {

    /** The tapped day (a copy) and its position in the strip, 0 being the range start. */
    public abstract void onDateSelected(Calendar date, int position);
}
