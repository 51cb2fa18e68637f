/*
 * Singleton gateway between the screens and the REST backend: it shows locally stored data first,
 * then refreshes it through ServerTask and saves the results through Dao and the etag storage on
 * Request. Single instances and objects follow a cache-then-network flow in which the callback can
 * fire twice: first with stored data, then with fresh data. Lists are synced page by page on a
 * background AsyncTask, and entries that are no longer listed are disabled afterwards. The get,
 * post, postBackground and putBackground helpers differ only in the flags they hand to ServerTask,
 * which decides between showing its own retry dialog and passing the error on to the callbacks.
 */
package com.pellatec.service;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import com.pellatec.R;
import com.pellatec.activity.SelectInstanceActivity;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoInstance;
import com.pellatec.model.GeoObject;
import com.pellatec.model.GeoObject_;
import com.pellatec.model.Instance;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.utils.generic.Logger;
import com.pellatec.utils.rest.Request;
import com.pellatec.utils.rest.Response;
import com.pellatec.view.PlanView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ServerService {

    /**
     * Created eagerly; the private constructor keeps every caller on getInstance, and the class
     * holds no other state.
     */
    private final static ServerService INSTANCE = new ServerService();

    private ServerService() {
    }

    public static ServerService getInstance() {
        return INSTANCE;
    }

    /**
     * Delivers stored instance data at once with cached=false and again after the network answers,
     * or shows a blocking error dialog when nothing could be loaded. ignoreError=true is passed to
     * get, so ServerTask shows no alert of its own and failures reach onFinish, where this method
     * builds the dialog itself.
     */
    public void getGeoInstance(Context context, String id, OnRequestedGeoInstance onRequested) {
        if (Utils.isActivityFinished(context)) {
            return;
        }

        // A null data() marks a record with nothing to show yet; it decides both the early notify
        // and whether a spinner appears.
        GeoInstance gi = Dao.getGeoInstance(id);

        // if we have data, notify cached data
        boolean cached = gi.data() != null;
        if (cached) {
            onRequested.onData(gi, false);
        }

        // now doing the request in background
        get(context, "instance/" + id + "/set.json", null, "instance_" + id, !cached, true, true, new ServerTask.Callbacks() {
            @Override
            public void onFinish(Response response) {
                // On a fresh body the record is stored and onData gets cached=true when the stored
                // copy was already delivered, so the flag tells the receiver that a first delivery
                // happened.
                if (
                        response.getStatusCode() == HttpURLConnection.HTTP_OK
                        &&   StringUtils.isNotBlank(response.getJson())
                ) {
                    // saving the new last json
                    gi.setJson(response.getJson());
                    Dao.instances().put(gi);

                    if (gi.data() != null) {
                        // we have data, notify it
                        onRequested.onData(gi, cached);
                        return;
                    }
                }

                // if we had cached data and we could not reload it,
                // do not show error dialog nor abort the current view
                if (cached) {
                    return;
                }

                // Reached only without earlier data: a non-error response whose request carried an
                // etag is stored and delivered if its JSON yields data.
                if (
                        !response.isError()
                        &&   response.getRequest().hasEtag()
                ) {
                    gi.setJson(response.getJson());
                    Dao.instances().put(gi);

                    if (gi.data() != null) {
                        // we have data, notify it
                        onRequested.onData(gi, cached);
                        return;
                    }
                }

                // A 404 is treated as the instance no longer existing, so InstanceUtils.pop runs
                // before the dialog appears.
                if (response.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    Logger.i("Instance not found -> resetting");
                    InstanceUtils.pop(context);
                }

                // no data available, showing the error
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setMessage(response.getError())
                        .setCancelable(false)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry re-runs the whole method, including the stored-data check
                                // and the early notify.
                                getGeoInstance(context, id, onRequested);
                            }
                        });
                // Generic builds offer going back to instance selection; other builds only offer
                // ending the process through System.exit.
                if (Utils.isGenericApp(context)) {
                    builder.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            context.startActivity(SelectInstanceActivity.newInstance(context));
                        }
                    });
                } else {
                    builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    });
                }
                builder.show();
            }

            @Override
            public void onBackground(Response response) { }
        });
    }

    /**
     * Same cache-then-network flow as getGeoInstance, keyed by instance, type and id. fromCache
     * sets required to false and, when stored data exists, suppresses the second onData after a
     * refresh. ignoreError equals cached, so without stored data a failure shows ServerTask's own
     * retry dialog and onFinish is not called.
     */
    public void getGeoObject(Context context, Instance instance, String type, String id, boolean fromCache, OnRequestedGeoObject onRequested) {
        if (Utils.isActivityFinished(context)) {
            return;
        }

        GeoObject go = Dao.getGeoObject(instance.getId(), type, id);

        // if we have data, notify cached data
        boolean cached = go.data() != null;
        if (cached) {
            onRequested.onData(go, false);
        }

        // adding params
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("geo_instance", instance.getId());

        // Example: instance "12", type "poi", id "7" gives the key "geo_12_poi_7".
        String cacheKey = getCacheKeyObject(instance.getId(), type, id);

        // now doing the request in background
        get(context, "geo/" + type + "/" + id + ".json", params, cacheKey, !cached, cached, !fromCache, new ServerTask.Callbacks() {
            @Override
            public void onFinish(Response response) {
                if (
                        response.getStatusCode() == HttpURLConnection.HTTP_OK
                        && StringUtils.isNotBlank(response.getJson())
                ) {
                    // saving the new last json
                    go.setJson(response.getJson());

                    // building data
                    Dao.setGeoObjectData(instance, go, go.data());

                    // saving it
                    Dao.objects().put(go);

                    // With fromCache and stored data, the refresh is saved silently and control
                    // falls through to the cached return; the screen keeps the copy it received
                    // first.
                    if (!fromCache || !cached) {
                        onRequested.onData(go, cached);
                        return;
                    }
                }
                // if we had cached data and we could not reload it,
                // do not show error dialog nor abort the current view
                if (cached) {
                    return;
                }

                // Only without stored data: a non-error response whose request had an etag is
                // saved and delivered if it yields data.
                if (
                        !response.isError()
                        &&   response.getRequest().hasEtag()
                ) {
                    // there is no change -> reuse it
                    go.setJson(response.getJson());

                    // saving it
                    Dao.objects().put(go);

                    if (go.data() != null) {
                        // we have data, notify it
                        onRequested.onData(go, cached);
                        return;
                    }
                }
            }

            @Override
            public void onBackground(Response response) { }
        });
    }

    /**
     * Downloads every page of a type's list in the background, saves the pages with new content,
     * disables objects that are no longer listed and stores the list-wide etagEntity. When page 0
     * already has an etag, onFinished fires at once and the sync runs silently. Otherwise a
     * spinner shows, errors get a retry dialog and onFinished fires after completion.
     */
    public void syncList(Context context, Instance instance, String type, OnRequested onRequested) {
        // total bounds the paging; pages are requested at offsets 0, 250, 500 and so on while the
        // offset stays below it.
        final int total = instance.getEntityCount(type);

        // Uses the same key that loadList gives page 0, so a stored page-0 etag counts as an
        // earlier sync.
        String etag = Request.getEtag(context, getCacheKeyList(instance.getId(), type, 0, false));
        boolean cached = StringUtils.isNotBlank(etag);
        if (cached) {
            if (onRequested != null) {
                onRequested.onFinished();
            }
        }

        // now doing the request in background
        if (!cached) {
            Utils.showLoading(context);
        }

        new AsyncTask<Void, Void, Response>() {
            // Written on the worker thread and read in onPostExecute, which AsyncTask runs only
            // after doInBackground has returned.
            private boolean hasNewData = false;
            public Response doInBackground(Void... param) {
                List<String> ids = new ArrayList<>();

                int index = 0;
                String etagEntity = "";
                // This key ends in _all, which keeps it apart from the per-page keys, whose last
                // part is the offset.
                String cacheKey = "geo_" + instance.getId() + "_" + type + "_all";

                // The do-while sends page 0 even when total is 0. Example: total 600 loads offsets
                // 0, 250 and 500, then stops at 750.
                do {
                    final Response response = loadList(context, instance, type, index, false);
                    // Any status other than 200 or 304 ends the sync, and onPostExecute reports
                    // the returned response.
                    if (
                            response.getStatusCode() != HttpURLConnection.HTTP_OK
                            &&  response.getStatusCode() != HttpURLConnection.HTTP_NOT_MODIFIED
                    ) {
                        return response;
                    }

                    final Map<String, Object> data;
                    // An unparsable body also ends the sync with that response.
                    try {
                        data = JsonUtils.fromJson(response.getJson());
                    } catch (Exception e) {
                        Logger.e("Error syncing data", e);
                        return response;
                    }

                    // A server etagEntity equal to the stored one means the list is unchanged
                    // since the last full sync, so the loop stops without saving this page.
                    String newEtag = JsonUtils.getString(data, "etagEntity");
                    if (StringUtils.isNotBlank(newEtag)) {
                        etagEntity = newEtag;
                        String storedEtagEntity = Request.getEtag(context, cacheKey);
                        if (etagEntity.equals(storedEtagEntity)) {
                            break;
                        }
                    }

                    // Only 200 pages are saved and set hasNewData; a 304 page contributes just its
                    // ids.
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        // data refreshed
                        Dao.saveList(context, instance, type, index, data, false);
                        hasNewData = true;
                    } else {
                        // using cached json
                    }

                    // collecting the ids of the listed objects
                    for (Object item : JsonUtils.getList(data, "list")) {
                        ids.add(JsonUtils.getString(item, "id"));
                    }

                    // The step matches the _limit of 250 that loadList sends.
                    index += 250;
                } while (index < total);

                // ids holds the ids from every page read, and disabling runs only when at least
                // one page changed.
                if (hasNewData) {
                    // disabling existing data if not anymore
                    Dao.disable(instance.getId(), type, ids);
                }

                // Reached only when no page failed, because error paths return earlier; an aborted
                // sync therefore records no new etagEntity.
                if (StringUtils.isNotBlank(etagEntity)) {
                    // storing etag
                    Request.saveEtagData(context, cacheKey, etagEntity, null);
                }

                // null signals success to onPostExecute; a non-null return is the failing
                // response.
                return null;
            }

            @Override
            protected void onPostExecute(Response response) {
                super.onPostExecute(response);

                // Pairs with the showLoading above, which ran only without a cached first page.
                if (!cached) {
                    Utils.hideLoading();
                }

                // A silent sync that found nothing new skips the second onFinished.
                if (
                        cached
                        && !hasNewData
                ) {
                    // no problem, we do nothing
                    return;
                }

                // Errors get a dialog only when the sync was not silent; with a cached first page
                // they fall through to onFinished.
                if (response != null) {
                    if (!cached) {
                        // No dialog is attached to an activity the user has left meanwhile.
                        if (Utils.isActivityFinished(context)) return;
                        new AlertDialog.Builder(context)
                                .setMessage(response.getError())
                                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Retry restarts the whole sync, including the cache
                                        // check.
                                        syncList(context, instance, type, onRequested);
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
                        return;
                    }
                }

                if (onRequested != null) {
                    // Posting through a Handler runs onFinished on a later pass of the main loop
                    // instead of inside onPostExecute.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            onRequested.onFinished();
                        }
                    });
                }
            }
        }.execute();
    }

    /**
     * Fetches one 250-entry page synchronously on the caller's thread; syncList calls it from
     * doInBackground. preload switches to the a/preload.json endpoint and a separate cache key.
     */
    public Response loadList(Context context, Instance instance, String type, int index, boolean preload) {
        Map<String, Object> params = new HashMap<>();
        params.put("_index", index);
        params.put("_limit", 250);
        params.put("geo_instance", instance.getId());

        String cacheKey = getCacheKeyList(instance.getId(), type, index, preload);

        Request request = Request.create(
                /* context */  context,
                /* url     */  preload
                            ?      "geo/" + type + "/a/preload.json"
                            :      "geo/" + type + ".json",
                /* timeout */  20000
        )
                .addParams(params).setCacheKey(cacheKey)
        ;
        // Exceptions are logged and the response attached to the request is returned, so callers
        // check status codes instead of catching.
        try {
            return request.get();
        } catch (Exception e) {
            Logger.w(e);
            return request.getResponse();
        }
    }

    /**
     * Example: ("12", "poi", 250, true) gives "geo_12_poi_preload_250"; with preLoad false it
     * gives "geo_12_poi_250".
     */
    static public String getCacheKeyList(String instance, String type, int index, boolean preLoad) {
        String cacheKey = "geo_" + instance + "_" + type;
        if (preLoad) {
            cacheKey += "_preload";
        }
        cacheKey += "_" + index;
        return cacheKey;
    }

    static public String getCacheKeyObject(String instance, String type, String id) {
        return "geo_" + instance + "_" + type + "_" + id;
    }

    /**
     * Synchronous, with a 30000 ms timeout; the caller gets the raw response and handles the
     * archive body itself.
     */
    public Response getAllImages(Context context, String instance) {
        // This returns a zip file!
        return Request.create(context, "instance/" + instance + "/thumbs.zip", 30000).get();
    }

    /**
     * Saves the plan settings, turns the model into POST parameters for smarter.json and sends
     * them with a spinner. Each filter group is added only when its use flag is on. Locally marked
     * objects become include and exclude maps keyed by entity type.
     */
    public void plan(GenericActivity activity, String instance, PlanView.PlanModel planModel, ServerTask.Callbacks callbacks) {

        // updating preference
        GeoDataService
            .getInstance()
            .savePreferences(activity, planModel);

        Map<String,Object> params = new HashMap<>();

        params.put("geo_instance", instance);

        if (planModel.isUseTypes()) {
            if (StringUtils.isNotBlank(planModel.type.get())) {
                params.put("type", planModel.type.get());
            }
        }

        if (planModel.isUseDates()) {
            if (planModel.dateFrom.get() != null) {
                params.put("dateFrom", StringUtils.getDateFormat("yyyy-MM-dd").format(planModel.dateFrom.get()));
            }
            if (planModel.dateTo.get() != null) {
                params.put("dateTo", StringUtils.getDateFormat("yyyy-MM-dd").format(planModel.dateTo.get()));
            }
            if (planModel.timeFrom.get() != null) {
                params.put("timeFrom", planModel.timeFrom.get());
            }
            if (planModel.timeTo.get() != null) {
                params.put("timeTo", planModel.timeTo.get());
            }
        }

        if (planModel.isUsePeople()) {
            // Counts repeated ages: people "adult", "adult", "child" gives people[adult]=2 and
            // people[child]=1. The loop walks a copy of the list.
            for (String age : new ArrayList<>(planModel.people.get())) {
                String key = "people[" + age + "]";

                Integer count = (Integer) params.get(key);
                if (count == null) {
                    count = 0;
                }
                params.put(key, count + 1);
            }
        }

        if (planModel.isUseCategories() && planModel.categories.get().size() > 0) {
            params.put("categories", StringUtils.join(planModel.categories.get(), ","));
        }

        if (planModel.isUseSubInstances() && planModel.subInstances.get().size() > 0) {
            params.put("instances", StringUtils.join(planModel.subInstances.get(), ","));
        }

        // Coordinates are sent as flat dotted keys rather than as a nested map.
        if (planModel.startPoint != null) {
            params.put("geoLocation.latitude",  planModel.startPoint.latitude);
            params.put("geoLocation.longitude", planModel.startPoint.longitude);
        }

        Map<String, List<String>> include = new HashMap<>();
        Map<String, List<String>> exclude = new HashMap<>();

        // Checked-in objects are excluded unless the plan includes them; each type's list holds
        // each id once.
        if (!planModel.includeCheckins.get()) {
            List<GeoObject> goList = Dao.objects().query().equal(GeoObject_.checkin, true).build().find();
            for (GeoObject go : goList) {
                // Rows without a type or id are deleted from the database as they are met, in each
                // of the three loops.
                if (
                        StringUtils.isBlank(go.entityType)
                        || StringUtils.isBlank(go.entityId)
                ) {
                    Logger.e("!!! empty object: " + go);
                    // removing from db
                    Dao.objects().remove(go.id);
                    continue;
                }
                List<String> list = exclude.get(go.entityType);
                if (list == null) {
                    list = new ArrayList<>();
                    exclude.put(go.entityType, list);
                }

                if (!list.contains(go.entityId)) {
                    list.add(go.entityId);
                }
            }
        }

        // Smart objects join the same exclude map, so an object that is both checked in and smart
        // appears only once.
        if (!planModel.includeSmarts.get()) {
            List<GeoObject> goList = Dao.objects().query().equal(GeoObject_.smart, true).build().find();
            for (GeoObject go : goList) {
                if (
                        StringUtils.isBlank(go.entityType)
                        || StringUtils.isBlank(go.entityId)
                ) {
                    Logger.e("!!! empty object: " + go);
                    // removing from db
                    Dao.objects().remove(go.id);
                    continue;
                }
                List<String> list = exclude.get(go.entityType);
                if (list == null) {
                    list = new ArrayList<>();
                    exclude.put(go.entityType, list);
                }

                if (!list.contains(go.entityId)) {
                    list.add(go.entityId);
                }
            }
        }

        // Favorites are included only when not already excluded. Example: a favorite that is also
        // checked in, with check-ins not included, stays out of include.
        if (planModel.includeFavorites.get()) {
            List<GeoObject> goList = Dao.objects().query().equal(GeoObject_.favorite, true).build().find();
            for (GeoObject go : goList) {
                if (
                        StringUtils.isBlank(go.entityType)
                        || StringUtils.isBlank(go.entityId)
                ) {
                    Logger.e("!!! empty object: " + go);
                    // removing from db
                    Dao.objects().remove(go.id);
                    continue;
                }

                // check if the object is excluded
                List<String> list = exclude.get(go.entityType);
                if (list != null) {
                    // check if object is excluded
                    if (list.contains(go.entityId)) {
                        continue;
                    }
                }

                // this is included
                list = include.get(go.entityType);
                if (list == null) {
                    list = new ArrayList<>();
                    include.put(go.entityType, list);
                }
                list.add(go.entityId);
            }
        }

        // Empty maps are left out, so the server receives no include or exclude key at all.
        if (include.size() > 0) {
            params.put("include", include);
        }

        if (exclude.size() > 0) {
            params.put("exclude", exclude);
        }

        // post passes ignoreError=false, so a failure shows ServerTask's retry dialog instead of
        // reaching the callbacks.
        post(activity, "smarter.json", params, true, callbacks);
    }

    /**
     * cached is true when the same call already delivered stored data before this delivery.
     */
    public interface OnRequestedGeoInstance {
        void onData(GeoInstance geoInstance, boolean cached);
    }
    /**
     * cached has the same meaning as for instances.
     */
    public interface OnRequestedGeoObject {
        void onData(GeoObject geoObject, boolean cached);
    }

    public interface OnRequested {
        void onFinished();
    }

    /**
     * Receives raw JSON text.
     */
    public interface OnRequestedData {
        void onData(String data);
    }

    /**
     * Stored etag data is delivered first. A 200 with a non-blank body is delivered again, so
     * onData can run twice. A 304 delivers the stored data when it was not there to deliver first
     * (another call stored it meanwhile). Other statuses deliver nothing further.
     */
    public void getData(Context context, String url, Map<String, Object> params, boolean ignoreError, boolean required, String cacheKey, OnRequestedData onRequestedData) {
        String cachedData = Request.getEtagData(context, cacheKey);
        boolean hasData = false;
        if (StringUtils.isNotBlank(cachedData)) {
            hasData = true;
            onRequestedData.onData(cachedData);
        }

        // Copied to a final local so the anonymous callback can read it. A spinner shows only
        // without stored data, and ignoreError and required pass straight through to ServerTask.
        final boolean finalHasData = hasData;
        get(context, url, params, cacheKey, !hasData, ignoreError, required, new ServerTask.Callbacks() {
            @Override
            public void onFinish(Response response) {
                if (response.getStatusCode() == HttpURLConnection.HTTP_OK || (response.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED && !finalHasData)) {
                    String newData = response.getJson();
                    if (StringUtils.isNotBlank(newData)) {
                        onRequestedData.onData(newData);
                    }
                }
            }

            @Override
            public void onBackground(Response response) { }
        });
    }

    public interface OnRequestedObject {
        void onData(Object data);
    }

    /**
     * Wraps getData and parses each delivered string with JsonUtils.fromJson, so onData can also
     * run twice here.
     */
    public void getObject(Context context, String url, Map<String, Object> params, boolean ignoreError, boolean required, String cacheKey, OnRequestedObject onRequestedObject) {
        getData(context, url, params, ignoreError, required, cacheKey, new OnRequestedData() {
            @Override
            public void onData(String data) {
                onRequestedObject.onData(JsonUtils.fromJson(data));
            }
        });
    }

    /**
     * All four helpers use a 10000 ms timeout and never show a toast; get is the only one that
     * passes a cache key.
     */
    public void get(Context context, String url, Map<String, Object> params, String cacheKey, boolean loading, boolean ignoreError, boolean required, ServerTask.Callbacks callbacks) {
        new ServerTask(
                /* context */       context,
                /* url */           url,
                /* params */        params,
                /* cacheKey */      cacheKey,
                /* method */        "get",
                /* loading */       loading,
                /* showToastOnError */  false,
                /* ignoreError */   ignoreError,
                /* required */      required,
                /* timeout */       10000,
                /* callbacks */     callbacks
        ).execute();
    }

    /**
     * Foreground write: the spinner is optional and errors are handled by ServerTask's dialog.
     */
    public void post(Context context, String url, Map<String, Object> params, boolean loading, ServerTask.Callbacks callbacks) {
        new ServerTask(
                /* context */       context,
                /* url */           url,
                /* params */        params,
                /* cacheKey */      null,
                /* method */        "post",
                /* loading */       loading,
                /* showToastOnError */  false,
                /* ignoreError */   false,
                /* required */      false,
                /* timeout */       10000,
                /* callbacks */     callbacks
        ).execute();
    }

    /**
     * Silent write: there is no spinner and errors are passed to the callbacks.
     */
    public void postBackground(Context context, String url, Map<String, Object> params, ServerTask.Callbacks callbacks) {
        new ServerTask(
                /* context */       context,
                /* url */           url,
                /* params */        params,
                /* cacheKey */      null,
                /* method */        "post",
                /* loading */       false,
                /* showToastOnError */  false,
                /* ignoreError */   true,
                /* required */      false,
                /* timeout */       10000,
                /* callbacks */     callbacks
        ).execute();
    }

    /**
     * Like postBackground but with PUT, whose params ServerTask sends as an entity object rather
     * than as parameters.
     */
    public void putBackground(Context context, String url, Map<String, Object> params, ServerTask.Callbacks callbacks) {
        new ServerTask(
                /* context */       context,
                /* url */           url,
                /* params */        params,
                /* cacheKey */      null,
                /* method */        "put",
                /* loading */       false,
                /* showToastOnError */  false,
                /* ignoreError */   true,
                /* required */      false,
                /* timeout */       10000,
                /* callbacks */     callbacks
        ).execute();
    }

}
