package com.pellatec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.pellatec.AppTestBase;
import com.pellatec.activity.ListActivity;
import com.pellatec.activity.MenuActivity;
import com.pellatec.model.GeoObject;
import com.pellatec.service.DataService;
import com.pellatec.utils.InstanceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A user's way to the lists: Valencia's home with the gates behind (the licences accepted and an account
 * registered, stored as Accept and registering store them), then a home tile.
 */
public abstract class ListSteps extends AppTestBase {

    /** The home of Valencia as the picker opens it, at its first-time download prompt. */
    protected MenuActivity home() {
        DataService.set(app(), DataService.DataEnum.LICENSES, "true");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana@example.com", "secret1");
        InstanceUtils.push(app(), "city", true);
        MenuActivity home = start(MenuActivity.class, MenuActivity.newInstance(app()));
        waitFor("the download prompt", () -> shows(home, "Download"));
        return home;
    }

    /** Home, "Later" on the prompt, then the tile; the list screen it opens, once its rows are there. */
    protected ListActivity list(String tile) {
        MenuActivity home = home();
        tap(home, "Later");
        return open(home, tile);
    }

    protected ListActivity open(MenuActivity home, String tile) {
        press(home, tile);
        Intent intent = nextStarted();
        assertEquals(intent.toString(), ListActivity.class.getName(), intent.getComponent().getClassName());
        ListActivity list = start(ListActivity.class, intent);
        waitFor("the rows", () -> list.getListView() != null && list.getListView().getList().size() > 0);
        settle();
        return list;
    }

    /** Scrolls what shows the text into sight, as a user does, and taps it. */
    protected void press(Activity activity, String text) {
        View v = find(activity, text);
        if (v == null) fail("Nothing shows \"" + text + "\"");
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        settle();
        tap(v);
    }

    protected static List<String> names(List<?> rows) {
        List<String> names = new ArrayList<>();
        for (Object row : rows) names.add(((GeoObject) row).name);
        return names;
    }

    /**
     * Settles while the screen draws its frames: Robolectric draws nothing, so what moves on as a view is drawn
     * (the sliding panel's slide, scrollers) is moved on here as a frame would.
     */
    protected void settleDrawing(View root, long millis) {
        for (long t = 0; t < millis; t += 20) {
            settle(20);
            computeScroll(root);
        }
    }

    private static void computeScroll(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) computeScroll(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Like waitFor, for work that takes longer (the offline download). */
    protected void waitLong(String what, int seconds, BooleanSupplier condition) {
        for (int i = 0; i < seconds * 5; i++) {
            if (condition.getAsBoolean()) return;
            settle(200);
        }
        fail("Timed out waiting for " + what);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the item showing the text in an open popup menu (a window of its own, not a dialog). */
    @SuppressWarnings("unchecked")
    protected void tapPopup(Activity activity, String text) {
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            for (View root : new ArrayList<>((List<View>) views.get(global))) {
                if (windows(activity).contains(root)) continue;
                View item = findIn(root, text);
                if (item != null) {
                    tap(item);
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        fail("No popup item \"" + text + "\"");
    }

    private static View findIn(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findIn(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
