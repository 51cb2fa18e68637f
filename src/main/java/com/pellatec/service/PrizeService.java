package com.pellatec.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.pellatec.R;
import com.pellatec.activity.EntityActivity;
import com.pellatec.activity.ListActivity;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoObject;
import com.pellatec.model.Instance;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.NotificationUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.utils.generic.Logger;
import com.pellatec.view.TriviaView;

import java.util.List;
import java.util.Map;

/**
 * Handles the prize state of GeoObjects: which image to show, what a tap does, awarding a prize
 * once, and deriving prizes from the objects a reached object links to.
 */
public class PrizeService {

    // ----------------------------------------------------------------------
    // DESCRIPTION
    // ----------------------------------------------------------------------

    public static String getImage(GenericActivity activity, Object item) {
        String entity = JsonUtils.getString(item, "entity");
        String id = JsonUtils.getString(item, "id");
        GeoObject geo = Dao.getGeoObject(activity.getInstanceId(), entity, id);
        // The inactive image stays until the stored object's prize flag is set.
        if (!geo.prize) return JsonUtils.getString(item, "geo_prize.image_inactive");
        else return JsonUtils.getString(item, "geo_prize.image_active");
    }

    // Set prize image
    public static void setImage(GenericActivity activity, ImageView imageView, Object item) {
        String url = PrizeService.getImage(activity, item);
        // A blank image value leaves the view as it is.
        if (StringUtils.isNotBlank(url)) ImageService.setImage(activity, imageView, url);
    }

    // ----------------------------------------------------------------------
    // SHOW MESSAGE AND WIN PRIZE
    // ----------------------------------------------------------------------

    public static void onClick(final GenericActivity activity, Object item) {

        // Get associated GeoObject
        String entity = JsonUtils.getString(item, "entity");
        String id = JsonUtils.getString(item, "id");
        GeoObject geo = Dao.getGeoObject(activity.getInstanceId(), entity, id);

        // Prize has not been won yet for this object
        if (!geo.prize) {

            // Set hint message
            String hint = JsonUtils.getString(item, "geo_prize.hint");
            String message = (StringUtils.isBlank(hint)) ? JsonUtils.getString(item, "name") : hint;

            // Show with button to scan
            new AlertDialog.Builder(activity).setMessage(message)
                    // Positive button scans for a new QR code
                    .setPositiveButton(R.string.read_qr_code, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The dialog is dismissed first so it is gone before the scanner takes
                            // over.
                            Utils.readQR(activity);
                        }
                    })
                    .setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();

        } else {
            // Show prize
            PrizeService.showPrize(activity, geo);
        }
    }

    // Open object view
    public static void showPrize(Context context, GeoObject geo) {
        context.startActivity(EntityActivity.newInstance(context, geo.entityType, geo.entityId));
    }

    // ----------------------------------------------------------------------
    // AWARD PRIZES
    // ----------------------------------------------------------------------

    public static boolean win(Context context, String instanceId, String entity, String id) {
        if (StringUtils.isNotBlank(id)) {
            return win(context, Dao.getGeoObject(instanceId, entity, id));
        }
        return false;
    }

    /**
     * Awards at most once. An already set flag returns false with no save, action or notification,
     * so callers can count only true results as new prizes.
     */
    public static boolean win(Context context, GeoObject geo) {
        if (geo.prize) {
            Logger.in("Already won prize for " + geo.name); return false;
        }
        geo.prize = true;
        Dao.objects().put(geo);
        GeoDataService.getInstance().saveAction(context, geo, "prize", geo.prize);
        Logger.in("Won prize for " + geo.name);
        // A caller that is not an activity, such as the location service, falls back to the
        // activity currently shown, if any.
        if (context instanceof  GenericActivity) refreshContent((GenericActivity)context);
        else if (GenericActivity.CURRENT_CONTEXT instanceof GenericActivity)
            refreshContent((GenericActivity) GenericActivity.CURRENT_CONTEXT);

        // Show notification
        Intent intent = EntityActivity.newInstance(context, geo.entityType, geo.entityId);
        // The notification id comes from the entity id hash, the same id used for the reach hint
        // of that entity.
        NotificationUtils.show(context, geo.entityId.hashCode(), intent, Utils.getText(context, R.string.prize_won), Utils.getText(context, R.string.see_prize));
        return true;
    }

    private static void refreshContent(GenericActivity activity) {

        // Update all prizes in current view
        // (only if entity is GEO PRIZE)
        if (activity instanceof ListActivity) {
            ListActivity list = ((ListActivity)activity);
            // A list refreshes only when it shows a geo-prize entity.
            if (list.getInstance().isGeoPrize(list.getEntity()))
                list.getListView().refreshData(true);

        } else if (activity instanceof EntityActivity) {
            // For trivia, user must remain focused on the question
            // So, the information is updated only when he chooses
            // to return to the page
            EntityActivity entity = (EntityActivity) activity;
            if (!(entity.getView() instanceof TriviaView))
                entity.init();
        }
    }

    // ----------------------------------------------------------------------
    // VERIFY IF EXISTING GEO OBJECT WON A PRIZE
    // ----------------------------------------------------------------------

    public static void verify(final Context context, final GeoObject go) {

        // For the given GeoObject, get instance
        InstanceUtils.get(context, go.instance, new InstanceUtils.Callback() {
            @Override
            public void onData(Instance instance) {

                // If GeoObject does not have associated entity data
                // Download data from server
                if (go.data() == null) {
                    // An object without entity data is fetched and checked again. The retry only
                    // happens when the fetched object has data, so a reply without data ends the
                    // chain.
                    ServerService.getInstance().getGeoObject(context, instance, go.entityType, go.entityId, true, new ServerService.OnRequestedGeoObject() {
                        @Override
                        public void onData(GeoObject object, boolean downloaded) {
                            if (object.data() != null)
                                PrizeService.verify(context, object);
                        }
                    });
                    // The rest of the check runs in the retry, if there is one.
                    return;
                }

                // Proceed checking entities related to this GeoObject
                boolean isPrizeWinning = false;

                // Verify entity columns of the current object
                Object entity = instance.getEntity(go.entityType);
                List<Object> columns = JsonUtils.getList(entity, "columns");

                // A column counts only when it is of type entity, its param names a geo-prize
                // entity and the object holds a value for it.
                for (Object field : columns) {

                    // Check column type
                    String type = JsonUtils.getString(field, "type");
                    if (!"entity".equals(type)) continue;

                    // Get related entity param
                    String param = JsonUtils.getString(field, "param");
                    if (!instance.isGeoPrize(param)) continue;

                    // Check if specified column is empty
                    String column = JsonUtils.getString(field, "name");
                    Object target = JsonUtils.get(go, column);
                    if (target == null) continue;

                    // Mark prize as won for the specified GeoObject
                    String id = JsonUtils.getString(target, "id");
                    boolean won = PrizeService.win(context, instance.getId(), param, id);
                    // Only first-time awards count, so if every linked prize was won earlier the
                    // object is not flagged here.
                    if (won) isPrizeWinning = true;
                }

                // Verify entity properties of the current object
                List<Object> fields = JsonUtils.getList(go, "geo_properties");
                for (Object field : fields) {

                    // Check column type
                    String type = JsonUtils.getString(field, "type");
                    if (!"entity".equals(type)) continue;

                    // Get related entity param
                    String param = JsonUtils.getString(field, "entity");
                    if (!instance.isGeoPrize(param)) continue;

                    // Since it was an 'entity' property, get value
                    String id = JsonUtils.getString(field, "value");

                    // Mark prize as won for the specified GeoObject
                    boolean won = PrizeService.win(context, instance.getId(), param, id);
                    if (won) isPrizeWinning = true;
                }

                // Verify geo relations of the current object
                // In this case, the key of the relation table
                // IS the associated entity param
                Map<String, Object> map = JsonUtils.getMap(go, "geo_relations");
                // Keys are entity params, and each listed item's id is a candidate prize.
                for (String param : map.keySet()) {

                    // Check if entity is associated to a prize
                    if (!instance.isGeoPrize(param)) continue;

                    // Check if entity param has at least one value
                    List<Object> items = JsonUtils.getList(map, param);
                    if (items.size() > 0) {
                        for (Object item : items) {
                            // Mark prize as won for the specified GeoObject
                            String id = JsonUtils.getString(item, "id");
                            boolean won = PrizeService.win(context, instance.getId(), param, id);
                            if (won) isPrizeWinning = true;
                        }
                    }
                }

                // If prize is winning, make GeoObject marked as prize
                // This will allow GeoObject detail page to show the prize
                if (isPrizeWinning) {
                    // This is set without going through win(), so the object gets no notification
                    // of its own.
                    go.prize = true;
                    Dao.objects().put(go);
                    GeoDataService.getInstance().saveAction(context, go, "prize", go.prize);
                    Logger.in("Prize won for " + go.name);
                } else {
                    Logger.in("No prize found for " + go.name);
                }
            }
        });
    }
}
