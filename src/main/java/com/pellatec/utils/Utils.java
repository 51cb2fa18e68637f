/*
 * Static helpers for an Android app: network checks, one shared progress dialog with a slowly
 * climbing percentage, one shared loading dialog, toasts, alerts, date/time/number pickers, cached
 * fonts, URL opening, duration text, string lookup by resource name and Firebase user checks.
 * State lives in static fields (the dialogs, the last toast, the typefaces and the cached user
 * record), so every caller shares it. The entry points for progress, loading and toasts repost
 * themselves onto the UI thread when called from elsewhere. Progress runs showProgress, then
 * _showProgress, then a self-rescheduling updateProgress loop. setMaxProgress raises how far that
 * loop may climb, and hideProgress holds off while a bar capped at 99 has not yet reached it.
 */
package com.pellatec.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pellatec.R;
import com.pellatec.activity.QrReaderActivity;
import com.pellatec.activity.WebActivity;
import com.pellatec.service.ServerService;
import com.pellatec.service.ServerTask;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.utils.generic.Logger;
import com.pellatec.utils.generic.UiThread;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

public class Utils {

    /**
     * Keeps the last toast so a new one cancels it instead of queueing behind it.
     */
    private static Toast toast;

    /**
     * A missing connectivity service or no active network gives false, while a network that is
     * still connecting counts as online.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm != null ? cm.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Contexts that are not activities, such as the application context, count as not finished,
     * and only the destroyed state is checked, not finishing.
     */
    public static boolean isActivityFinished(Context context) {
        if(!(context instanceof Activity)) {
            return false;
        }

        return ((Activity)context).isDestroyed();
    }

    /**
     * Off the UI thread the call reposts itself and returns at once, so the dialog appears later;
     * errors while showing are logged, not thrown.
     */
    public static void showProgress(final Context context) {
        if(!UiThread.currentThreadIsUi()) {
            UiThread.run(new UiThread.UiRunnable() {
                @Override
                protected void runUi() {
                    showProgress(context);
                }
            });

            return;
        }

        try{
            _showProgress(context);
        }
        catch (Exception e){
            Logger.e("Error showing progress", e);
        }
    }
    private static Dialog progressDialog;
    private static ProgressBar progressBar;
    private static TextView progressText;
    /**
     * Upper bound the bar may climb to: 0 with no dialog, 1 just after showing, up to 99 through
     * setMaxProgress.
     */
    private static int progressMax;
    private static void _showProgress(final Context context) {
        // Only one progress dialog exists at a time, and a new call replaces the previous one at
        // once, without waiting for its bar to finish.
        progressMax = 0;
        // Because progressMax was just set to 0, hideProgress skips its wait-for-99 branch and
        // dismisses the old dialog immediately.
        hideProgress();
        // With a destroyed activity no dialog is created and progressDialog stays null, so
        // updateProgress returns before any tick is scheduled.
        if(isActivityFinished(context)) return;

        View content = LayoutInflater .from(context).inflate(R.layout.circular_progress_bar, null);
        progressBar = content.findViewById(R.id.progress_bar);
        progressText = content.findViewById(R.id.progress_text);
        try {
            // Tints the second layer of the bar's drawable; if the drawable does not have that
            // layer structure, the cast fails, is only logged, and the default colour stays.
            LayerDrawable progress = (LayerDrawable) progressBar.getProgressDrawable();
            RotateDrawable rotate = (RotateDrawable) progress.getDrawable(1);
            GradientDrawable shape = (GradientDrawable) rotate.getDrawable();
            shape.setColor(Constants.COLOR_BLUE_DARK);
        }
        catch (Exception e){
            Logger.e(e);
        }
        progressText.setTextColor(Constants.COLOR_BLUE_DARK);
        progressText.setTypeface(getCatamaranBold(context));
        // Not cancelable, so back presses leave it up and only hideProgress or a replacing show
        // removes it.
        progressDialog = new AlertDialog.Builder(context)
                .setView(content).setCancelable(false).create();
        progressDialog.show();
        // A max of 1 lets the first tick move the bar from 0 to 1, and updateProgress(0) starts
        // the loop for this dialog.
        progressMax = 1;
        updateProgress(0);
    }

    public static void setMaxProgress(int max){
        // Clamped to 99, so setMaxProgress(150) stores 99, which also switches ticks to 25 ms and
        // makes hideProgress wait for the bar.
        progressMax = max > 99 ? 99 : max;
    }
    /**
     * Advances the bar by at most one step per tick and keeps polling at the cap, waiting for a
     * higher max. The loop ends once the dialog is cleared or replaced, or the value reaches 99.
     * Starting from max 1 with setMaxProgress(99), the 98 remaining steps take about 2.5 s at 25
     * ms each.
     */
    private static void updateProgress(final int progress) {
        if(progressDialog == null) return;
        // The loop belongs to this dialog and ends when another one replaces it.
        final Dialog dialog = progressDialog;

        // The delay is chosen when each tick is scheduled: climbing from 1 to a max of 50 takes 49
        // ticks of 250 ms, about 12 s.
        long delay = progressMax >= 99 ? 25 : 250;

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked after the delay, so a hide or a replacement during the wait stops the
                // loop before it touches the views.
                if(progress >= 99 || dialog != progressDialog) return;

                int p = progress;

                if(p < progressMax) {
                    p++;
                    final int newProgress = p;
                    UiThread.run(new UiThread.UiRunnable() {
                        @Override
                        protected void runUi() {
                            // hideProgress may have cleared the views between scheduling and
                            // running this update.
                            if(progressBar == null) return;

                            progressBar.setProgress(newProgress);
                            progressText.setText(newProgress + "%");
                        }
                    });
                }
                // Each tick schedules the next through the handler rather than the stack; at the
                // cap the same value is passed again, so polling continues.
                updateProgress(p);
            }
        }, delay);
    }
    public static void hideProgress() {
        if(progressDialog != null && progressDialog.isShowing()) {
            // A bar told to reach 99 is left to finish first, and dismissal is retried every 100
            // ms; from 90 at 25 ms per step that is about 225 ms, roughly three retries.
            if (progressMax == 99 && progressBar.getProgress() < 99) {
                final Dialog dialog = progressDialog;
                // Handler with no argument binds to the calling thread's looper, so this branch
                // needs a thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A dialog shown since then is not this call's to hide.
                        if (dialog == progressDialog) hideProgress();
                    }
                }, 100);

                return;
            }
            // Dismiss failures are swallowed, and the fields are still cleared so the next show
            // starts from an empty state.
            try {
                progressDialog.dismiss();
            }
            catch (Exception e) {}

            progressDialog = null;
            progressBar = null;
            progressText = null;
            progressMax = 0;
        }
    }

    /**
     * Independent of the progress dialog, so both can be on screen together.
     */
    private static Dialog loadingDialog;
    public static void showLoading(final Context context) {
        showLoading(context, null);
    }
    /**
     * When a request is given, cancelling the dialog also cancels that request.
     */
    public static void showLoading(final Context context, final ServerTask request) {
        if(!UiThread.currentThreadIsUi()) {
            UiThread.run(new UiThread.UiRunnable() {
                @Override
                protected void runUi() {
                    showLoading(context, request);
                }
            });

            return;
        }

        try{
            _showLoading(context, request);
        }
        catch (Exception e){
            Logger.w("Error showing loading", e);
        }
    }
    private static void _showLoading(final Context context, final ServerTask request) {
        hideLoading();
        if( isActivityFinished(context)) return;

        loadingDialog = new ProgressDialog(context, R.style.dialog_transparent);
        try {
            // Showing before setContentView lets the dialog's own creation run first, so the
            // custom layout set next replaces the default progress layout instead of being
            // overwritten by it.
            loadingDialog.show();
        }
        catch (Exception e){}
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCancelable(false);
        if(request != null) {
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    request.cancel();
                }
            });
        }
        loadingDialog.show();
    }
    public static void hideLoading() {
        if(loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            }
            catch (Exception e) {}

            loadingDialog = null;
        }
    }

    /**
     * True only while a loading dialog exists and is visible.
     */
    public static boolean hasLoading() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    public static void showToast(Context context, int resId) {
        if(context == null) return;

        // The string is resolved on the calling thread, before any repost to the UI thread.
        showToast(context, context.getResources().getString(resId));
    }

    public static void showToast(final Context context, final String msg) {
        if(context == null) return;

        if(!UiThread.currentThreadIsUi()) {
            UiThread.run(new UiThread.UiRunnable() {
                @Override
                protected void runUi() {
                    showToast(context, msg);
                }
            });

            return;
        }

        try{
            _showToast(context, msg);
        }
        catch (Exception e){
            Logger.w("Error showing toast: " + msg, e);
        }
    }

    private static void _showToast(final Context context, final String msg) {
        // Only a GenericActivity shows the toast; any other context is ignored without a message.
        if(!(context instanceof GenericActivity)) return;

        GenericActivity activity = (GenericActivity) context;

        // Cancelling first means rapid calls show only the newest message.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showAlertMessage(Context context, int id) {
        showAlertMessage(context, context.getResources().getString(id));
    }

    public static void showAlertMessage(Context context, String msg) {
        // The accept button has an empty listener, so it just closes the dialog, as do back
        // presses and outside touches.
        new AlertDialog.Builder(context)
                .setCancelable(true).setMessage(msg)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                }).show();
    }

    public static boolean isGenericApp(Context context) {
        String instanceId = context.getResources().getString(R.string.instance_id);
        // A blank instance_id resource marks the generic build; any non-blank id returns false.
        return StringUtils.isBlank(instanceId);

    }

    public static String getAppVersionName(Context context){
        String versionName = "-";
        try {
            // Any failure keeps "-", and the string concatenation turns a null versionName into
            // "null".
            versionName = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {}
        return versionName;
    }
    public static String getAppVersionCode(Context context) {
        String versionCode = "0";
        try {
            // Falls back to "0" when the package lookup fails.
            versionCode = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {}
        return versionCode;
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void openUrl(Context ctx,  String link) {
        if(!link.startsWith("http://") && !link.startsWith("https://") && !link.contains(":")) {
            link = "http://" + link;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ctx.startActivity(intent);
    }

    public static void openWebView(Context context, String title, String url){
        // Non-http values that contain a colon leave the app through openUrl; everything else
        // loads in WebActivity.
        if(!url.startsWith("http://") && !url.startsWith("https://")) {
            if(url.contains(":")) {
                openUrl(context, url);
                return;
            }
            url = "http://" + url;
        }
        context.startActivity(WebActivity.newInstance(context, title, url));
    }

    public static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null){
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens on today and sets the minimum to the current moment, so past days cannot be picked;
     * the month is zero-based as Calendar returns it.
     */
    public static void selectDay(Context context, DatePickerDialog.OnDateSetListener listener){
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog picker = new DatePickerDialog(context, listener, year, month, day);
        picker.getDatePicker().setMinDate(cal.getTime().getTime());
        picker.show();
    }

    public static void selectTime(Context context, int hour, int minute, TimePickerDialog.OnTimeSetListener listener){
        // The true flag selects 24-hour mode.
        new TimePickerDialog(context, listener, hour, minute, true).show();
    }

    public interface OnSelectedNumber {
        void withValue(int value);
    }

    /**
     * When given, values label the range min..max, so it needs at least max-min+1 entries; the
     * listener gets the picked number, not its label, and cancel does nothing.
     */
    public static void selectNumber(Context context, int minNumber, int maxNumber, String[] values, final OnSelectedNumber listener){

        final NumberPicker numberPicker = new NumberPicker(context);
        numberPicker.setMinValue(minNumber);
        numberPicker.setMaxValue(maxNumber);
        if(values != null) {
            numberPicker.setDisplayedValues(values);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.withValue(numberPicker.getValue());
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.setView(numberPicker);
        builder.show();

    }

    /**
     * Each font is loaded once and then reused for the whole process, from the assets of the first
     * context that asks.
     */
    private static Typeface catamaran;
    private static Typeface catamaranBold;

    public static Typeface getCatamaran(Context context) {
        if (catamaran == null) {
            catamaran = Typeface.createFromAsset(context.getAssets(), "fonts/Catamaran-Medium.ttf");
        }
        return catamaran;
    }

    public static Typeface getCatamaranBold(Context context) {
        if (catamaranBold == null) {
            catamaranBold = Typeface.createFromAsset(context.getAssets(), "fonts/Catamaran-Bold.ttf");
        }
        return catamaranBold;
    }

    public static void setFontCatamaran(Context context, TextView textView) {
        textView.setTypeface(getCatamaran(context));
    }

    public static void setFontCatamaranBold(Context context, TextView textView) {
        textView.setTypeface(getCatamaranBold(context));
    }

    /**
     * Walks the tree recursively; buttons and other TextView subclasses are restyled, and other
     * leaf views are only logged.
     */
    public static void setFontCatamaranBold(Context context, View view) {
        if(view == null) return;

        if(view instanceof TextView){
            setFontCatamaranBold(context, (TextView) view);
        }
        else if(view instanceof ViewGroup){
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, n = group.getChildCount(); i < n; i++){
                View child = group.getChildAt(i);
                setFontCatamaranBold(context, child);
            }
        }
        else {
            Logger.i("unknown type " + view.getClass());
        }
    }
    public static void unSelectTag(View cb) {
        // Any view class with a setChecked method, such as a CheckBox, is unchecked; when the
        // lookup returns null, nothing happens.
        Method method = ReflectUtils.getMethod(cb.getClass(), "setChecked");
        if (method != null) {
            try {
                method.invoke(cb, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Treats the value as minutes: 135 gives "2h 15m", 120 gives "2h", 65 gives "1h 05m", 45 gives
     * "45m", and null or values of 0 or less give "".
     */
    public static String getDuration(Integer durationInt) {
        if(durationInt != null && durationInt > 0) {
            int m = durationInt % 60;
            int h = durationInt / 60;
            if(h > 0) {
                String min = String.format(Locale.getDefault(), "%02d", m);
                if(!min.equals("00")) {
                    return h+"h " + min + "m";
                }
                return h + "h";
            }
            else {
                return m + "m";
            }
        }
        return "";
    }

    public static String getText(String key) {
        // Depends on the static current context, and returns "" when none is set.
        if(GenericActivity.CURRENT_CONTEXT == null) return "";

        return getText(GenericActivity.CURRENT_CONTEXT, key);
    }

    public static String getText(Context context, String key) {
        if(StringUtils.isBlank(key)) return "";

        try {
            // An unknown name resolves to id 0, so getString throws, and the catch returns "".
            return context.getString(context.getResources().getIdentifier(key , "string", context.getPackageName()));
        }
        catch (Exception e){}
        return "";
    }
    public static String getText(Context context, int key) { return context.getResources().getString(key); }

    public interface OnUserData {
        void onData(Object data);
    }

    /**
     * Last user record loaded from the server, reused while its "user_name" equals the signed-in
     * email.
     */
    private static Object userData;

    public static void readQR(GenericActivity context) {
        context.startActivity(QrReaderActivity.newInstance(context));
    }

    /**
     * The completion runs synchronously when no user is signed in or the cache matches, and
     * otherwise later from the server callback.
     */
    public static void getUserData(Context context, OnUserData completion) {

        FirebaseUser user = getUserRaw();

        if (user == null) {
            // Signing out clears the cache, so the next account never sees the previous record.
            userData = null;
            completion.onData(userData);
            return;
        }

        if(userData != null) {
            String email = JsonUtils.getString(userData , "user_name");
            // A different email means another account signed in, so the record is fetched again.
            if(email.equals(user.getEmail())) {
                completion.onData(userData);
                return;
            }
        }

        final String path = "geo/user/" + user.getEmail() + ".json";

        ServerService.getInstance().getObject(context, path, null, false, true, path, new ServerService.OnRequestedObject() {
            @Override
            public void onData(Object data) {
                // Whatever the server returns, null included, replaces the cache.
                userData = data;
                completion.onData(userData);
            }
        });
    }

    public static FirebaseUser getUserRaw() {
        // Returns the signed-in user with no verification check, unlike getUser.
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public static FirebaseUser getUser(GenericActivity context) {
        FirebaseUser user = getUserRaw();
        // Unverified users are reported as null, the same as signed-out ones.
        return  isUserVerified(context, user) ? user : null;
    }


    public static boolean isUserVerified(GenericActivity context, FirebaseUser user) {
        if(user == null) return false;

        // A verified email always passes; otherwise the activity's instance data decides.
        if (user.isEmailVerified()){
            return true;
        }

        if(!context.hasInstance()) {
            return false;
        }

        // With no instance the user is rejected; with one, the user passes unless
        // "geo_login.verify" is true, so an unverified email with geo_login.verify false still
        // passes.
        return !JsonUtils.getBoolean(context.getInstance().getData(), "geo_login.verify");
    }
}
