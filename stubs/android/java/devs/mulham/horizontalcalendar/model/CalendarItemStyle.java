// Stand-in for HorizontalCalendar's item style (devs.mulham.horizontalcalendar), which is not
// served here: the text colour and background of a disabled day cell.
package devs.mulham.horizontalcalendar.model;

import android.graphics.drawable.Drawable;

public class CalendarItemStyle {
    private final int textColor;
    private final Drawable background;

    public CalendarItemStyle(int textColor, Drawable background) {
        this.textColor = textColor;
        this.background = background;
    }

    public int getTextColor() {
        return textColor;
    }

    public Drawable getBackground() {
        return background;
    }
}
