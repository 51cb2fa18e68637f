package com.pellatec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * The start: the host's part of running the app, with Robolectric as the host (README: "Start"). Kept out of the
 * test run by its name. It starts the stand-in backend, launches the app's launcher activity as Android does, lets
 * the main looper and the background work run, saves a PNG of the screen (the activity and any dialog on it) under
 * target/start/ and prints the visible texts. Then it does the steps of -Dsteps, separated by ';', each followed by
 * the same PNG and texts: "tap:<text>" taps the view that shows that text, "type:<hint>=<value>" types into the
 * field with that hint, "back", "wait:<ms>".
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private int shots = 0;

    @Test
    public void start() throws Exception {
        try {
            launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
            settleHost(3000);
            show("start");
            for (String step : System.getProperty("steps", "").split(";")) {
                if (step.isBlank()) continue;
                String[] s = step.trim().split(":", 2);
                switch (s[0]) {
                    case "tap": tap(top(), s[1]); break;
                    case "type": type(top(), s[1].split("=", 2)[0], s[1].split("=", 2)[1]); break;
                    case "back": back(); break;
                    case "wait": break;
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
    private void launch(Intent intent) throws Exception {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!activities.isEmpty()) activities.pop().pause().stop().destroy();
        } else if (!activities.isEmpty()) {
            activities.peek().pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activities.push(Robolectric.buildActivity(type, intent).setup());
    }

    /** Runs the main looper and lets background work go on for a while, starting and finishing activities as asked. */
    private void settleHost(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            settle(100);
            Intent next;
            while ((next = nextStarted()) != null) {
                if (next.getComponent() != null) launch(next);
                else System.out.println("(outside the app: " + next + ")");
            }
            while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
                activities.pop().pause().stop().destroy();
                if (!activities.isEmpty()) activities.peek().restart().resume();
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
            canvas.translate((top.getWidth() - w.getWidth()) / 2f, (top.getHeight() - w.getHeight()) / 2f);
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
