/*
 * AsyncTask that performs one HTTP call described by its constructor arguments and reports back on
 * the main thread. onPreExecute may show a shared loading indicator. doInBackground builds and
 * sends the Request and records any failure on its response. onPostExecute then either shows a
 * retry dialog or passes the response to Callbacks, and hides the indicator in every case. The
 * retry dialog starts a fresh task with the same fields, because an AsyncTask instance cannot be
 * executed twice.
 */
package com.pellatec.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import com.pellatec.R;
import com.pellatec.utils.Utils;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.utils.generic.Logger;
import com.pellatec.utils.rest.Request;
import com.pellatec.utils.rest.Response;

import java.util.Map;

/**
 * Class to handle the Server Operations Asynchronously ( out of the UI Thread )
 */
public class ServerTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String url;
    private Map<String, Object> params;
    private String cacheKey;
    private String method;
    private boolean loading;
    private boolean showToastOnError;
    private boolean ignoreError;
    private boolean required;
    private int timeout;
    private Callbacks callbacks;

    /**
     * Set in doInBackground and read in onPostExecute; stays null when a GET is skipped or
     * Request.create throws.
     */
    private Request request;

    ServerTask(
        Context context,
        String url,
        Map<String, Object> params,
        String cacheKey,
        String method,
        boolean loading,
        boolean showToastOnError,
        boolean ignoreError,
        boolean required,
        int timeout,
        Callbacks callbacks
    ) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.cacheKey = cacheKey;
        this.method = method;
        this.loading = loading;
        this.showToastOnError = showToastOnError;
        this.ignoreError = ignoreError;
        this.required = required;
        this.timeout = timeout;
        this.callbacks = callbacks;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // When another indicator is already up, this task clears its loading flag so that
        // onPostExecute does not hide that indicator.
        if (loading) {
            if (Utils.hasLoading()) {
                loading = false;
            } else {
                Utils.showLoading(context, ServerTask.this);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        final boolean isGet = "get".equalsIgnoreCase(method);

        // Returning here leaves request null; onPostExecute copes only because its own
        // finished-activity check runs first.
        if (
                isGet
                && Utils.isActivityFinished(context)
        ) {
            // we do not need to do any get EVER IF there is an activity but it is destroyed
            return null;
        }

        try {
            request = Request.create(context,url,timeout);

            if (isGet) {

                // GET and POST send params as parameters, PUT and DELETE as an entity object; only
                // GET uses the cache key.
                request.addParams(this.params).setCacheKey(cacheKey);
                request.get();

            } else if ("post".equalsIgnoreCase(method)) {

                request.addParams(this.params);
                request.post();

            } else if ("put".equalsIgnoreCase(method)) {

                request.addEntityObject(this.params);
                request.put();

            } else if ("delete".equalsIgnoreCase(method)) {

                request.addEntityObject(this.params);
                request.delete();

            } else {

                Logger.e("http method unknown: " + method);
                return null;

            }

            // notify the callbacks with the response in background thread
            if (callbacks != null) {
                // onBackground runs on the worker thread, before onPostExecute.
                callbacks.onBackground(request.getResponse());
            }
        }
        catch (Throwable e) {
            // Without a request there is no response to carry the error, so the throwable
            // propagates out of doInBackground.
            if (request == null) {
                throw e;
            }
            // setting the exception on the response
            request.getResponse().setException(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // The finally block hides the indicator on every exit path, including the early returns.
        try {

            // do not do anything with it if the activity is finished
            // (maybe because user pressed 'back')
            if (Utils.isActivityFinished(context)) {
                return;
            }

            // checking if request has an error
            if (request.getResponse().isError()) {

                // Unless errors are ignored, the dialog replaces the callback: onFinish is not
                // called for this attempt.
                if (!ignoreError) {
                    showAlert();
                    return;
                }

                // we are ignoring error
                if (showToastOnError) {
                    Utils.showToast(context, request.getResponse().getError());
                }
            }

            // notify the callbacks with the response
            if (callbacks != null) {
                callbacks.onFinish(request.getResponse());
            }
        } finally {
            if (loading) {
                Utils.hideLoading();
            }
        }
    }

    /**
     * Only GenericActivity contexts get a dialog; for any other context nothing is shown, and
     * because onPostExecute returns after showAlert, the callbacks are not told either.
     */
    public void showAlert() {
        if (!(context instanceof GenericActivity)) {
            // not an expected context error
            return;
        }

        final GenericActivity activity = (GenericActivity) context;

        // some error, displaying dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(request.getResponse().getError());

        ////
        // NOTE: The 'retry' button will create a new ServerTask with the same definition
        // as the current one and launch it ...
        ////

        // retry button
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Copies the current loading field, which onPreExecute may have cleared.
                new ServerTask(
                    /* context */       context,
                    /* url */           url,
                    /* params */        params,
                    /* cacheKey */      cacheKey,
                    /* method */        method,
                    /* loading */       loading,
                    /* showToastOnError */  showToastOnError,
                    /* ignoreError */   ignoreError,
                    /* required */      required,
                    /* timeout */       timeout,
                    /* callbacks */     callbacks
                ).execute();
            }
        });

        // required decides whether the second button finishes the activity or only closes the
        // dialog.
        if (required) {
            builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
        } else {
            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }

        builder.show();
    }

    /**
     * Finishes an Activity host that is still running, then cancels the task with interruption;
     * for an already finished Activity it returns before cancel(true).
     */
    public void cancel() {

        // cancel it, we don't need it anymore
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (Utils.isActivityFinished(activity)) {
                return;
            }
            activity.finish();
        }

        cancel(true);
    }

    /**
     * onBackground runs on the worker thread after the call. onFinish runs on the main thread, and
     * only when the activity is still alive and no error dialog was shown.
     */
    public interface Callbacks {
        void onFinish(Response response);
        void onBackground(Response response);
    }
}
