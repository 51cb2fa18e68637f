package com.pellatec;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellatec.activity.EntityActivity;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoData;
import com.pellatec.model.GeoObject;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * What the entity, trivia, prize and location tests share: Valencia picked as the picker picks it, the
 * actions the app saved in its outbox or already sent, the stored objects, and views found by kind.
 */
public abstract class GuideTestBase extends AppTestBase {

    private String since;

    @Before
    public void pickCity() {
        since = StringUtils.getDateServer();
        InstanceUtils.push(app(), "city", true);
    }

    protected EntityActivity openEntity(String entity, String id, String shown) {
        EntityActivity activity = start(EntityActivity.class, EntityActivity.newInstance(app(), entity, id));
        waitFor(shown, () -> shows(activity, shown));
        return activity;
    }

    protected GeoObject stored(String entity, String id) {
        return Dao.getGeoObject("city", entity, id);
    }

    /** The values of the actions saved for the object in this test, queued or sent, oldest first. */
    protected List<String> actions(String action, String entityId) {
        List<Map<String, Object>> all = new ArrayList<>(server.received("action"));
        for (GeoData d : Dao.data().getAll()) {
            if ("action".equals(d.method) && !all.contains(JsonUtils.fromJson(d.data))) all.add(JsonUtils.fromJson(d.data));
        }
        List<String> values = new ArrayList<>();
        for (Map<String, Object> a : all) {
            if (action.equals(a.get("action")) && entityId.equals(a.get("entityId")) && since.compareTo(String.valueOf(a.get("date"))) <= 0) {
                values.add(String.valueOf(a.get("value")));
            }
        }
        return values;
    }

    /** The shown views of a kind under the root that match, in drawing order. */
    protected <T extends View> List<T> all(View root, Class<T> type, Predicate<T> match) {
        List<T> found = new ArrayList<>();
        if (!root.isShown()) return found;
        if (type.isInstance(root) && match.test(type.cast(root))) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type, match));
        }
        return found;
    }

    /** What Glide was asked to show in the view (a media URL). */
    protected String image(ImageView view) {
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        try {
            java.lang.reflect.Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return String.valueOf(model.get(request));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Scrolls the view into the screen, as a user does before tapping it, and taps it. */
    protected void reachAndTap(View v) {
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        settle();
        tap(v);
    }
}
