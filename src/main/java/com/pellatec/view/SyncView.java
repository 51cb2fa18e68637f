/*
 * Downloads the current instance's data and then its images behind a progress dialog, through a
 * single shared instance. show either asks first or, when forced, starts at once. download builds
 * the dialog and runs the data phase (sync, start, preload, finishData) or the image phase
 * (syncImages, downloadAndUnzipImages, finishImages). Background workers raise maxProgress while
 * updateProgress steps the shown percent toward it; finishData and finish wait for 100 before
 * writing the instance record. finished is the stop flag that every loop reads.
 */
package com.pellatec.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pellatec.R;
import com.pellatec.activity.MenuActivity;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoInstance;
import com.pellatec.model.Instance;
import com.pellatec.model.SyncItem;
import com.pellatec.service.GeoDataService;
import com.pellatec.service.ServerService;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.utils.generic.Logger;
import com.pellatec.utils.generic.UiThread;
import com.pellatec.utils.rest.Response;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class SyncView {

    /**
     * One shared instance, so its state survives across calls and show can tell that a dialog is
     * already open.
     */
    private static final SyncView INSTANCE = new SyncView();

    private GenericActivity activity;
    /**
     * A forced run skips the prompt and the image phase, and closes the dialog by itself at the
     * end.
     */
    private boolean force;
    /**
     * Read by the background loops and the animation: set by cancel, done, errors and finish;
     * cleared when a phase starts.
     */
    private boolean finished = false;
    private Dialog dialog;
    private Instance instance;
    /**
     * Stored record of the instance. Its downloadShown, downloadedData, downloadedImages and
     * version fields are written back through Dao.instances().
     */
    private GeoInstance gi;
    private ProgressBar progressBar;
    private TextView progressText;
    private Button cancelButton, doneButton;
    /**
     * progress is the percent on screen and maxProgress the target it may climb to.
     * currentRequests and totalRequests count data pages of 250 records.
     */
    private int progress = 0, currentRequests = 0, totalRequests = 0, maxProgress = 0, color;
    /**
     * Sets the animation tick to 25 ms instead of 250 ms.
     */
    private boolean fast = false;
    /**
     * Queue of entities still to load; the head is the one being paged.
     */
    private List<SyncItem> items;
    /**
     * Ids received for the head entity over all its pages, handed to Dao.disable when it
     * completes.
     */
    private List<String> ids = new ArrayList<>();

    private SyncView() {

    }

    public static SyncView getInstance() {
        return INSTANCE;
    }

    public void show(GenericActivity activity, boolean force) {
        if (!activity.hasInstance()) return;

        // Only a showing dialog of the same activity blocks the call. Another activity takes over
        // the singleton, replacing the activity and dialog references.
        if (dialog != null && dialog.isShowing() && activity == this.activity) {
            return;
        }
        this.activity = activity;
        this.color = Constants.COLOR_BLUE_DARK;

        this.force = force;
        instance = activity.getInstance();
        gi = instance.get();
        if (force) {
            download(false);
        } else {
            // The prompt is recorded as shown on the stored record, but it is still displayed this
            // time.
            if (!gi.downloadShown) {
                gi.downloadShown = true;
                Dao.instances().put(gi);
            }
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.download_dialog_title)
                    .setMessage(R.string.download_dialog_desc)
                    .setPositiveButton(R.string.download_dialog_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            download(false);
                        }
                    })
                    .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Choosing later skips the download but still refreshes the menu's
                            // checks.
                            verifyChecks();
                        }
                    })
                    .setCancelable(false)
                    .create();
            dialog.show();
        }
    }

    private void download(boolean images) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.circular_progress_bar_sync, null);
        TextView title = layout.findViewById(R.id.title);
        Utils.setFontCatamaranBold(activity, title);
        if (images) {
            title.setText(Utils.getText(activity, R.string.images));
        } else {
            title.setText(Utils.getText(activity, R.string.data));
        }
        progressBar = layout.findViewById(R.id.progress_bar);
        progressText = layout.findViewById(R.id.progress_text);

        try {
            //Hack: Change progress bar color
            ((GradientDrawable) ((RotateDrawable) ((LayerDrawable) progressBar.getProgressDrawable()).getDrawable(1))
                    .getDrawable()).setColor(color);
        } catch (Exception e) {
            Logger.e(e);
        }

        progressText.setTextColor(color);
        progressText.setTypeface(Utils.getCatamaranBold(activity));
        cancelButton = layout.findViewById(R.id.cancel);
        cancelButton.setTextColor(color);
        ViewUtils.setShapeBorderColor(cancelButton, color);
        Utils.setFontCatamaranBold(activity, cancelButton);

        doneButton = layout.findViewById(R.id.done);
        doneButton.setTextColor(Color.WHITE);
        ViewUtils.setShapeColor(doneButton, color);
        Utils.setFontCatamaranBold(activity, doneButton);

        // Cancel and done act the same: finished stops the page loop and the unzip loop, and
        // closes the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finished = true;
                dialog.dismiss();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finished = true;
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setCancelable(false)
                .create();
        dialog.show();
        // The same dialog layout serves both phases; only the title and the worker differ.
        if (!images) {
            sync();
        } else {
            syncImages();
        }
    }

    private void sync() {
        GeoDataService.getInstance().saveAction(activity, "download", true);
        items = new ArrayList<>();
        // Every counter is reset, so a retry after an error starts the animation and the page
        // count from zero.
        finished = false;
        progress = 0;
        currentRequests = 0;
        totalRequests = 0;
        maxProgress = 0;
        fast = false;
        String entityId, entityType;
        int count;
        for (Object o : instance.getEntityList()) {
            // Only entries typed entity with a non-zero count are queued. Each needs ceil(count /
            // 250) pages: 600 records give 3 pages and 250 give 1.
            if (!"entity".equals((entityType = JsonUtils.getString(o, "type")))) continue;
            entityId = JsonUtils.getString(o, "id");
            count = instance.getEntityCount(entityId);
            Logger.i("Loading " + entityId + " : " + count + " - type: " + entityType);
            if (count == 0) continue;

            SyncItem item = new SyncItem();
            item.entity = entityId;
            item.index = 0;
            item.count = count;
            items.add(item);

            totalRequests += Math.ceil((double) count / 250);
        }
        start();
    }

    private void start() {
        // The animation starts before the worker, so the percent moves while pages load.
        updateProgress();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Pages are fetched one per call until the queue is empty or a page fails; a
                // cancel is noticed between pages.
                while (preload()) {
                    if (finished) return false;
                }
                // After an error, showError has set finished, so this is false and finishData is
                // not reached.
                return !finished;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                super.onPostExecute(ok);
                if (ok) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishData();
                        }
                    }, 1000);
                }
            }
        }.execute();
    }

    private void finishData() {
        // fast plus a target of 100 lets the animation run out. The method reposts itself every
        // 100 ms until progress reaches 100, and only then writes the record.
        fast = true;
        maxProgress = 100;
        if (progress < 100) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishData();
                }
            }, 100);
            return;
        }
        gi.downloadedData = true;
        gi.version = 3;
        Dao.instances().put(gi);
        // Images are fetched only on unforced runs that have not done them before. The data dialog
        // is closed and download(true) opens a new one.
        if (gi.downloadedImages || force) {
            finish();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    download(true);
                }
            }, 1000);
        }
    }

    private boolean preload() {
        if (items.size() == 0) return false;
        currentRequests++;
        // Target from pages requested so far, held at 99 until finishData: 2 of 3 pages gives 66.
        maxProgress = (int) (((double) currentRequests / totalRequests) * 100);
        if (maxProgress > 99) {
            maxProgress = 99;
        }
        SyncItem item = items.get(0);
        if (item.index == 0) {
            ids.clear();
        }
        // One page of the head entity, starting at record offset item.index.
        Response response = ServerService.getInstance().loadList(activity, instance, item.entity, item.index, true);
        // 200 and 304 both count as success; any other status stops the run with the server's
        // error text.
        if (response.getStatusCode() != HttpURLConnection.HTTP_OK && response.getStatusCode() != HttpURLConnection.HTTP_NOT_MODIFIED) {
            showError(response.getError(), false);
            return false;
        }
        Map<String, Object> list;
        try {
            list = JsonUtils.fromJson(response.getJson());
        } catch (Exception e) {
            Logger.e("Error preloading data", e);
            showError(response.getError(), false);
            return false;
        }
        for (Object o : JsonUtils.getList(list, "list")) {
            ids.add(JsonUtils.getString(o, "id"));
        }
        // The page is saved with its offset before the offset moves on.
        Dao.saveList(activity, activity.getInstance(), item.entity, item.index, list, true);
        item.index += 250;
        // Once the offset reaches the count, the entity leaves the queue. For example, a count of
        // 600 ends after offsets 0, 250 and 500, and its ids from all three pages go to
        // Dao.disable.
        if (item.index >= item.count) {
            items.remove(0);
            Dao.disable(gi.entityId, item.entity, ids);
            ids.clear();
        }
        return true;
    }

    private void showError(final String error, final boolean images) {
        // Set before the dialog swap, so both the worker and the animation stop.
        finished = true;
        // Called from background threads, so the dialog work is posted to the UI thread.
        UiThread.run(new UiThread.UiRunnable() {
            @Override
            protected void runUi() {
                dialog.dismiss();
                new AlertDialog.Builder(activity)
                        .setMessage(error)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry reruns the failed phase with a new progress dialog. The
                                // data phase rebuilds the queue starting from the first entity.
                                download(images);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }

    private void finish() {
        // With finished set, updateProgress climbs to 100 regardless of the target, and this waits
        // in 100 ms steps until it gets there.
        finished = true;
        fast = true;
        maxProgress = 100;
        if (progress < 100) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
            return;
        }
        // Done replaces cancel. An unforced run leaves the dialog for the user to close; a forced
        // one closes it here.
        cancelButton.setVisibility(View.GONE);
        doneButton.setVisibility(View.VISIBLE);
        verifyChecks();
        if (force) {
            if (dialog != null) dialog.dismiss();
        }
    }

    private void verifyChecks() {
        if (activity instanceof MenuActivity) {
            MenuActivity a = (MenuActivity) activity;
            a.verifyPreloadBtn();
            a.checks();
        }
    }

    private void updateProgress() {
        // Each tick adds at most 1, so a full bar takes at least 25 s slow or 2.5 s fast.
        long delay = fast ? 25 : 250;
        // The loop belongs to this progress dialog and ends when another one replaces it.
        final Dialog shown = dialog;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progress >= 100 || shown != dialog) return;
                // While not finished, progress stops at the target the workers set; once finished,
                // it keeps climbing toward 100.
                if (progress < maxProgress || finished) {
                    progress++;
                    UiThread.run(new UiThread.UiRunnable() {
                        @Override
                        protected void runUi() {
                            progressBar.setProgress(progress);
                            progressText.setText(progress + "%");
                        }
                    });
                }
                updateProgress();
            }
        }, delay);
    }

    /**
     * Restarts the animation from 0 for the image phase, a retry too. Any failure shows the generic
     * HTTP error.
     */
    private void syncImages() {
        finished = false;
        progress = 0;
        maxProgress = 0;
        fast = false;
        updateProgress();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the UI thread; showError posts its dialogs through UiThread.
                if (!downloadAndUnzipImages()) {
                    showError(activity.getString(R.string.error_http), true);
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                super.onPostExecute(ok);
                // A cancelled download is not marked as done.
                if (ok && !finished) {
                    finishImages();
                }
            }
        }.execute();
    }

    private void finishImages() {
        gi.downloadedImages = true;
        Dao.instances().put(gi);
        finish();
    }

    @SuppressWarnings("ConstantConditions")
    private boolean downloadAndUnzipImages() {
        InputStream st = null;
        ZipInputStream zis = null;
        ZipEntry ze;
        File f;
        // Entries are written under the app's cache directory, by their names in the archive.
        String path = activity.getCacheDir().getAbsolutePath() + File.separator;
        // The first half of the bar covers the download itself; entries fill the rest from 50 to
        // 99.
        maxProgress = 50;
        try {
            Response response = ServerService.getInstance().getAllImages(activity, instance.getId());
            if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                st = response.getInputStream();
            }
            if (st == null) {
                return false;
            }
            // The num_files header gives the entry count. If it is missing, blank or not a number,
            // total stays 0.
            String numFiles = response.getHeader("num_files");
            int num = 0, total = 0;
            if (StringUtils.isNotBlank(numFiles)) {
                try {
                    total = Integer.parseInt(numFiles);
                } catch (Exception e) {
                    // not a number: the count stays unknown
                }
            }
            // With an unknown count, the target jumps to 99 under the slow animation. With a known
            // count, the fast animation follows the entries.
            if (total == 0) {
                maxProgress = 99;
            } else {
                fast = true;
            }
            // The trailing separator makes the prefix check match a whole directory name, not a
            // sibling that shares the same start.
            String canonicalPath = new File(path).getCanonicalPath() + File.separator;
            zis = new ZipInputStream(st);
            ze = zis.getNextEntry();
            // Cancel stops the download between entries.
            while (ze != null && !finished) {
                f = new File(path + ze.getName());
                // skip entries that would land outside the cache directory
                if (f.getCanonicalPath().startsWith(canonicalPath)) {
                    FileUtils.copyToFile(zis, f);
                }
                zis.closeEntry();
                ze = zis.getNextEntry();
                // Every entry counts, skipped or not: 10 of 40 gives 50 + 12.5, shown as 62.
                if (total > 0) {
                    num++;
                    maxProgress = (int) (50 + (((double) num / total) * 50));
                    if (maxProgress > 99) {
                        maxProgress = 99;
                    }
                }
            }
            return true;
        } catch (Throwable e) {
            if (e instanceof SocketTimeoutException || e instanceof SSLException) {
                Logger.w("Timeout unzipping images", e);
            } else {
                Logger.e("Error unzipping images", e);
            }
            return false;
        } finally {
            // Closes the zip stream on every path; it stays null if the failure came before it was
            // opened.
            IOUtils.closeQuietly(zis);
        }
    }
}
