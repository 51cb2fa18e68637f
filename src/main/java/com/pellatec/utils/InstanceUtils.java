package com.pellatec.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellatec.R;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoInstance;
import com.pellatec.model.Instance;
import com.pellatec.service.ServerService;
import com.pellatec.utils.generic.UiThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stack of selected instance ids, root first and the current one last. It is kept in
 * SharedPreferences ("instances", key "stack", a JSON array), so it survives restarts. In a
 * single-instance build (R.string.instance_id set) an empty stack stands for that instance.
 */
public class InstanceUtils {

    private static final String PREFERENCES = "instances";
    private static final String KEY_STACK = "stack";

    /**
     * Loaded instances by id.
     */
    public static final Map<String, Instance> MAP = new HashMap<>();

    public interface Callback {
        void onData(Instance instance);
    }

    /**
     * The top of the stack, or null when nothing is selected.
     */
    public static String current(Context context) {
        List<String> list = list(context);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * A copy of the stack. When nothing is stored it holds only R.string.instance_id, if that is
     * set.
     */
    public static List<String> list(Context context) {
        List<String> stack = getStack(context);
        if (stack.isEmpty()) {
            String instanceId = context.getString(R.string.instance_id);
            if (StringUtils.isNotBlank(instanceId)) {
                stack.add(instanceId);
            }
        }
        return stack;
    }

    /**
     * root starts a new stack with the instance (the picker's choice); otherwise the instance is
     * pushed on the current stack as a sub-instance.
     */
    public static void push(Context context, String instanceId, boolean root) {
        List<String> stack = root ? new ArrayList<String>() : list(context);
        stack.add(instanceId);
        setStack(context, stack);
    }

    /**
     * Removes the current instance; nothing happens when the stored stack is empty.
     */
    public static void pop(Context context) {
        List<String> stack = getStack(context);
        if (!stack.isEmpty()) {
            stack.remove(stack.size() - 1);
            setStack(context, stack);
        }
    }

    /**
     * The current instance from MAP, or from its stored GeoInstance when that has data (then also
     * put in MAP); otherwise null.
     */
    public static Instance get(Context context) {
        String instanceId = current(context);
        if (StringUtils.isBlank(instanceId)) {
            return null;
        }
        Instance instance = MAP.get(instanceId);
        if (instance == null) {
            GeoInstance gi = Dao.getGeoInstance(instanceId);
            if (gi.data() != null) {
                instance = new Instance(gi);
                MAP.put(instanceId, instance);
            }
        }
        return instance;
    }

    /**
     * Loads the instance through ServerService.getGeoInstance and calls back once, on the UI
     * thread, with the first data delivered (the stored copy, else the downloaded one). A later
     * refreshed copy only replaces the one in MAP. When the load fails, ServerService shows its
     * error dialog and there is no call back.
     */
    public static void get(Context context, final String instanceId, final Callback callback) {
        final boolean[] called = { false };
        ServerService.getInstance().getGeoInstance(context, instanceId, new ServerService.OnRequestedGeoInstance() {
            @Override
            public void onData(GeoInstance geoInstance, boolean cached) {
                final Instance instance = new Instance(geoInstance);
                MAP.put(instanceId, instance);
                if (called[0]) {
                    return;
                }
                called[0] = true;
                if (UiThread.currentThreadIsUi()) {
                    callback.onData(instance);
                } else {
                    UiThread.run(new UiThread.UiRunnable() {
                        @Override
                        protected void runUi() {
                            callback.onData(instance);
                        }
                    });
                }
            }
        });
    }

    private static List<String> getStack(Context context) {
        List<String> stack = new ArrayList<>();
        String json = getPreferences(context).getString(KEY_STACK, null);
        if (StringUtils.isNotBlank(json)) {
            for (Object id : JsonUtils.fromJsonToList(json)) {
                stack.add(String.valueOf(id));
            }
        }
        return stack;
    }

    private static void setStack(Context context, List<String> stack) {
        getPreferences(context).edit().putString(KEY_STACK, JsonUtils.toJson(stack)).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

}
