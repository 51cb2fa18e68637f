package com.pellatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pellatec.activity.MenuActivity;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.JsonUtils;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/** The plan and booking tests' hands: Valencia's home as a user leaves it, dialogs, pickers and toasts. */
public abstract class PlanTestBase extends AppTestBase {

    /** Valencia's home after the user accepted the licences, closed the login offer and put off the download. */
    protected MenuActivity home() {
        return home(false);
    }

    /** The same, the user signing up from the login offer instead of closing it. */
    protected MenuActivity home(boolean signUp) {
        MenuActivity home = cityHome();
        waitFor("the licences", () -> shows(home, "Accept"));
        tap(home, "Accept");
        waitFor("the login offer", () -> view(home, R.id.exit) != null);
        if (signUp) {
            type(home, "Name", "Ana");
            type(home, "E-mail", "ana@example.com");
            type(home, "Password", "secret1");
            type(home, "Home town", "Valencia");
            type(home, "Phone", "600000000");
            scrollTap(home, "Create account");
        } else {
            tap(view(home, R.id.exit));
        }
        waitFor("the download offer", () -> shows(home, "Later"));
        tap(home, "Later");
        return home;
    }

    /** Valencia's home, chosen in the picker, with its menu drawn (the gates not passed yet). */
    protected MenuActivity cityHome() {
        InstanceUtils.push(app(), "city", true);
        MenuActivity home = start(MenuActivity.class, MenuActivity.newInstance(app()));
        waitFor("the home menu", () -> shows(home, "Places"));
        return home;
    }

    /** The view with that id in sight (not on a pager's page beside the current one), topmost window first; else null. */
    protected View view(Activity activity, int id) {
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = first(windows.get(i), c -> c.getId() == id && inSight(c));
            if (v != null) return v;
        }
        return null;
    }

    private static boolean inSight(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[0] >= 0 && at[0] < v.getRootView().getWidth();
    }

    /** The first shown view under root (itself included) that passes the test; else null. */
    protected static View first(View root, Predicate<View> test) {
        if (!root.isShown()) return null;
        if (test.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = first(((ViewGroup) root).getChildAt(i), test);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** What shows the text under root. */
    protected static View within(View root, String text) {
        return first(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Scrolls what shows the text into sight, as a finger does, then taps it. */
    protected void scrollTap(Activity activity, String text) {
        waitFor(text, () -> shows(activity, text));
        scrollTap(find(activity, text));
    }

    protected void scrollTap(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        settle();
        tap(v);
    }

    /** A finger's tap at x, y inside the view. */
    protected void tapAt(View v, float x, float y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
            v.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** The activity the app started next, which must be of that type, started as Android would. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent next = nextStarted();
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Today plus days, as the plan stores dates. */
    protected static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** Taps today plus days on the schedule's day picker and OK. */
    protected void pickScheduleDay(AppCompatActivity activity, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        waitFor("the day picker", () -> activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog picker =
                (com.wdullaer.materialdatetimepicker.date.DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        tap(picker.getDialog().findViewById(R.id.mdtp_ok));
    }

    /** A plan as smarter.json answers it: one day of places, each with that schedule (a JSON list). */
    protected static List<Object> answer(String date, String schedule, String... ids) {
        StringBuilder list = new StringBuilder();
        for (String id : ids) {
            list.append(list.length() > 0 ? "," : "").append("{\"object\":{\"entity\":\"place\",\"id\":\"").append(id)
                    .append("\"},\"schedule\":").append(schedule).append("}");
        }
        return JsonUtils.fromJsonToList("[{\"date\":\"" + date + "\",\"list\":[" + list + "]}]");
    }

    /** Sets today plus days on the open date picker and taps OK. */
    protected void pickDate(int days) {
        Dialog d = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePickerDialog) d).getDatePicker().updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        tap(d.findViewById(android.R.id.button1));
    }
}
