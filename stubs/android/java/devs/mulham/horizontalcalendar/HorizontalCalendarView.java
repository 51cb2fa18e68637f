// Stand-in for HorizontalCalendar's view (devs.mulham.horizontalcalendar), which is not served
// here. The root of R.layout.calendar_horizontal: a horizontal list of day cells, filled by
// HorizontalCalendar.Builder.build().
package devs.mulham.horizontalcalendar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class HorizontalCalendarView extends RecyclerView {

    public HorizontalCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }
}
