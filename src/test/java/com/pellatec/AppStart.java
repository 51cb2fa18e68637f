package com.pellatec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: the host's part of running the app, with Robolectric as the host (README: "Start"). Kept out of the
 * test run by its name. It starts the stand-in backend, launches the app's launcher activity as Android does, lets
 * the main looper and the background work run, saves a PNG of the screen (the activity, its dialogs and an open
 * popup menu) under target/start/ and prints the visible texts. Then it does the steps of -Dsteps, separated by ';',
 * each followed by the same PNG and texts: "tap:<text>" taps the view that shows that text (brought into sight first),
 * "type:<hint>=<value>" types into the field with that hint, "xy:<x>,<y>" taps that point of the PNG, "back",
 * "wait:<ms>", "away" (the app goes to the background and comes back), "at:<lat>,<lng>" (the device's location, with
 * its permission) and "scan:<text>" (the camera reads that QR code in the open reader). As Android does, it hands an
 * activity's result to the one that started it for a result, frames follow the clock, and the speech engine is ready
 * at once (what it speaks is printed).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /** The activities started for a result, with the intent that started them. */
    private final Map<Activity, Intent> forResult = new HashMap<>();
    /** The device's speech engine the app asked for last. */
    private TextToSpeech speech;
    private int shots = 0;

    @Test
    public void start() throws Exception {
        String steps = System.getProperty("steps", "");
        ShadowChoreographer.setPaused(true);
        // A phone with a camera, allowed to the app, when the user scans
        if (steps.matches("(?s)(.*;)?\\s*scan:.*")) shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        try {
            launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()), false);
            settleHost(3000);
            show("start");
            for (String step : steps.split(";")) {
                if (step.isBlank()) continue;
                String[] s = step.trim().split(":", 2);
                switch (s[0]) {
                    case "tap": reachAndTap(s[1]); break;
                    case "type": type(top(), s[1].split("=", 2)[0], s[1].split("=", 2)[1]); break;
                    case "xy": tapAt(Float.parseFloat(s[1].split(",")[0]), Float.parseFloat(s[1].split(",")[1])); break;
                    case "back": back(); break;
                    case "wait": break;
                    case "away": away(); break;
                    case "at": at(Double.parseDouble(s[1].split(",")[0]), Double.parseDouble(s[1].split(",")[1])); break;
                    case "scan": ((ZXingScannerView.ResultHandler) top()).handleResult(new Result(s[1], null, null, BarcodeFormat.QR_CODE)); break;
                    default: throw new IllegalArgumentException("Unknown step " + step);
                }
                settleHost(s[0].equals("wait") ? Long.parseLong(s[1]) : 2000);
                show(step);
            }
        } finally {
            while (!activities.isEmpty()) activities.pop().pause().stop().destroy();
        }
    }

    /** Starts an activity as Android would, on top of the current one (a task-clearing intent clears them). */
    private void launch(Intent intent, boolean forAResult) throws Exception {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!activities.isEmpty()) activities.pop().pause().stop().destroy();
        } else if (!activities.isEmpty()) {
            activities.peek().pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.push(Robolectric.buildActivity(type, intent).setup());
        if (forAResult) forResult.put(top(), intent);
    }

    /** Runs the main looper and lets background work go on for a while, starting and finishing activities as asked. */
    private void settleHost(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            settle(100);
            ShadowActivity.IntentForResult next;
            while (!activities.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
                nextStarted();
                if (next.intent.getComponent() != null) launch(next.intent, next.requestCode >= 0);
                else System.out.println("(outside the app: " + next.intent + ")");
            }
            while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
                Activity done = activities.pop().pause().stop().destroy().get();
                if (activities.isEmpty()) break;
                activities.peek().restart();
                Intent request = forResult.remove(done);
                if (request != null) shadowOf(top()).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                activities.peek().resume();
            }
            if (ShadowTextToSpeech.getLastTextToSpeechInstance() != speech) {
                speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
                shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
                System.out.println("(spoken: " + String.join(" ", shadowOf(speech).getSpokenTextList()) + ")");
            }
        }
    }

    private void show(String step) throws Exception {
        if (activities.isEmpty()) {
            System.out.println("== " + step + ": the app has closed");
            return;
        }
        List<View> windows = windows(top());
        View top = windows.get(0);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(top.getWidth(), 1), Math.max(top.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View w : windows) {
            canvas.save();
            canvas.translate(place(top, w)[0], place(top, w)[1]);
            w.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/start/" + String.format("%02d", shots++) + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + step + " (" + top().getClass().getSimpleName() + ", " + file + ")");
        for (View w : windows) print(w);
    }

    private void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof EditText) {
            System.out.println("  [" + ((EditText) v).getHint() + ": " + ((EditText) v).getText() + "]");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Where a window lies on the screen: a popup where it was shown, a dialog in the middle. */
    private float[] place(View screen, View window) {
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) window.getLayoutParams();
        if (p.type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && p.type <= WindowManager.LayoutParams.LAST_SUB_WINDOW) {
            return new float[] {p.x, p.y};
        }
        return new float[] {(screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f};
    }

    /** The activity, its dialogs and an open popup menu. */
    @Override
    protected List<View> windows(Activity activity) {
        List<View> windows = super.windows(activity);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) windows.add(popup.getContentView().getRootView());
        return windows;
    }

    /** Brings what shows the text into sight, as a finger drags what scrolls it (a few times at most), and taps it. */
    private void reachAndTap(String text) {
        View v = find(top(), text);
        if (v == null) fail("Nothing shows \"" + text + "\"");
        for (int drags = 0, off = outside(v); off != 0 && drags < 10; drags++) {
            ViewParent p = v.getParent();
            while (p instanceof View && !((View) p).canScrollVertically(1) && !((View) p).canScrollVertically(-1)) p = p.getParent();
            if (!(p instanceof View)) break;
            Rect area = new Rect();
            ((View) p).getGlobalVisibleRect(area);
            int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
            float from = off > 0 ? area.bottom - 10 : area.top + 10;
            drag(v.getRootView(), area.exactCenterX(), from, Math.max(area.top + 10, Math.min(area.bottom - 10, from - off - Integer.signum(off) * slop)));
            settle();
            int before = off;
            if ((off = outside(v)) == before) break;
        }
        tap(v);
    }

    /** How far the view lies beyond the window's top (negative) or bottom edge. */
    private static int outside(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[1] < 0 ? at[1] : Math.max(0, at[1] + v.getHeight() - v.getRootView().getHeight());
    }

    /** A slow drag, held still before lifting, so that nothing flings. */
    private static void drag(View root, float x, float from, float to) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 12; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 1000L, action, x, from + (to - from) * Math.min(i, 10) / 10, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Taps a point of the screen (of the PNG): the topmost window gets it. */
    private void tapAt(float x, float y) {
        List<View> windows = windows(top());
        View window = windows.get(windows.size() - 1);
        float[] at = place(windows.get(0), window);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x - at[0], y - at[1], 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The user leaves the app and comes back to it. */
    private void away() {
        ActivityController<? extends Activity> front = activities.peek();
        front.pause().stop();
        settle(1500);
        front.restart().resume();
    }

    /** The device is there, and the app may know it. */
    private void at(double latitude, double longitude) {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** What is on screen first, as a finger finds it. */
    @Override
    protected View find(Activity activity, String text) {
        View v = find(activity, text, true);
        return v != null ? v : super.find(activity, text);
    }

    private Activity top() {
        if (activities.isEmpty()) throw new IllegalStateException("The app has closed");
        return activities.peek().get();
    }

    private void back() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                d.onBackPressed();
                return;
            }
        }
        top().onBackPressed();
    }
}
