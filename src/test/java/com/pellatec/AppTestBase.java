package com.pellatec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.pellatec.activity.SmartsListActivity;
import com.pellatec.service.AppService;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.MapUtils;
import com.pellatec.utils.generic.GenericActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the tests share: the stand-in backend on the port the app's settings name, started once, and a user's
 * hands on the screen (start an activity, let the looper and the background work run, find what shows a text,
 * tap it, type into a field).
 */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

    protected static StubServer server;

    /**
     * Each graphics mode has its own sandbox, with its own copy of this class: they share one server and ObjectBox's
     * native library.
     */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> test) throws InitializationError {
            super(test);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("stubserver.").doNotAcquirePackage("io.objectbox.").build();
        }
    }

    @BeforeClass
    public static void startServer() {
        server = (StubServer) System.getProperties().computeIfAbsent(StubServer.class.getName(), name -> {
            StubServer started = new StubServer(18089, new File("stubs/server/data"));
            started.start();
            return started;
        });
    }

    /** The app's own static state outlives a test in Robolectric's sandbox: each test starts afresh. */
    @Before
    public void resetApp() {
        InstanceUtils.MAP.clear();
        MapUtils.resetMoveMap();
        SmartsListActivity.SMART_DATE = null;
        AppService.IS_APP_ACTIVE = false;
        GenericActivity.CURRENT_CONTEXT = null;
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** Runs the main looper and lets background work go on for a moment. */
    protected void settle() {
        settle(300);
    }

    protected void settle(long millis) {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Settles until the condition holds, failing after ten seconds. */
    protected void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) return;
            settle(50);
        }
        fail("Timed out waiting for " + what);
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>();
        windows.add(activity.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) windows.add(d.getWindow().getDecorView());
        }
        return windows;
    }

    /** The visible view showing the text (or having it as hint or description), topmost window first; else null. */
    protected View find(Activity activity, String text) {
        return find(activity, text, false);
    }

    /** With onScreen, only what lies inside the screen (not scrolled away), as a finger finds it. */
    protected View find(Activity activity, String text, boolean onScreen) {
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            View found = find(windows.get(i), text, onScreen);
            if (found != null) return found;
        }
        return null;
    }

    private View find(View v, String text, boolean onScreen) {
        if (!v.isShown() || (onScreen && !v.getGlobalVisibleRect(new Rect()))) return null;
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) v).getChildAt(i), text, onScreen);
                if (found != null) return found;
            }
        }
        CharSequence shown = v instanceof TextView ? ((TextView) v).getText() : null;
        CharSequence hint = v instanceof TextInputLayout ? ((TextInputLayout) v).getHint() : v instanceof TextView ? ((TextView) v).getHint() : null;
        for (CharSequence c : new CharSequence[] {shown, hint, v.getContentDescription()}) {
            if (c != null && c.toString().trim().equalsIgnoreCase(text)) return v;
        }
        return null;
    }

    protected boolean shows(Activity activity, String text) {
        return find(activity, text) != null;
    }

    /** Taps the middle of what shows the text, as a finger does, and lets the app react. */
    protected void tap(Activity activity, String text) {
        View v = find(activity, text);
        if (v == null) fail("Nothing shows \"" + text + "\"");
        tap(v);
    }

    protected void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            v.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    protected void type(Activity activity, String hint, String value) {
        View v = find(activity, hint);
        if (v instanceof TextInputLayout) v = ((TextInputLayout) v).getEditText();
        if (!(v instanceof EditText)) fail("No field with the hint \"" + hint + "\"");
        ((EditText) v).setText(value);
    }
}
