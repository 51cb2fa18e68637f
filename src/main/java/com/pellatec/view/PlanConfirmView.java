/*
 * Builds the plan confirmation panel from a data-bound layout and wires each optional section to
 * the shared plan model. getView inflates and binds the layout, styles the section titles, then
 * runs one builder per section; a builder either hides or skips its section when the model's flag
 * is off, or installs controls whose listeners write the user's choices back into the model. The
 * category and sub-instance tag groups keep an "All" tag at position 0 that is exclusive with the
 * specific tags. checkMyLocationLabel does anything only after getView has built the location
 * section.
 */
package com.pellatec.view;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.geolo.library.taggroup.GeoloTagGroup;
import com.pellatec.R;
import com.pellatec.activity.PlanActivity;
import com.pellatec.databinding.PlanConfirmBinding;
import com.pellatec.service.LocationService;
import com.pellatec.utils.DimensUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.ReflectUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.view.tools.RoundedImageView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the view built by getView; the section builders and checkMyLocationLabel reach their
 * controls through it and myLocationTv, so they work only after inflation.
 */
public class PlanConfirmView {
    private PlanActivity activity;
    private PlanView.PlanModel model;
    private View view;
    /**
     * Stays null when the location section is hidden, which makes checkMyLocationLabel return at
     * once.
     */
    private TextView myLocationTv;

    public PlanConfirmView(PlanActivity activity, PlanView.PlanModel model) {
        this.activity = activity;
        this.model = model;
    }

    public View getView() {
        // Binding the model lets layout expressions read its fields; the root is kept in view for
        // the builders called below.
        PlanConfirmBinding binding = PlanConfirmBinding.inflate(activity.getLayoutInflater());
        binding.setModel(model);
        view = binding.getRoot();

		// Every section title gets the same bold font and the activity's color, before any builder
		// hides its section.
		TextView titleView;
        titleView = view.findViewById(R.id.plan_location_title);
		Utils.setFontCatamaranBold(activity, titleView);
		titleView.setTextColor(activity.getColor());

		titleView = view.findViewById(R.id.plan_people_title);
		Utils.setFontCatamaranBold(activity, titleView);
		titleView.setTextColor(activity.getColor());

		titleView = view.findViewById(R.id.plan_types_title);
		Utils.setFontCatamaranBold(activity, titleView);
		titleView.setTextColor(activity.getColor());

		titleView = view.findViewById(R.id.plan_dates_title);
		Utils.setFontCatamaranBold(activity, titleView);
		titleView.setTextColor(activity.getColor());

		titleView = view.findViewById(R.id.plan_times_title);
		Utils.setFontCatamaranBold(activity, titleView);
		titleView.setTextColor(activity.getColor());

		titleView = view.findViewById(R.id.plan_includes_title);
		Utils.setFontCatamaranBold(activity, titleView);
		titleView.setTextColor(activity.getColor());

		titleView = view.findViewById(R.id.plan_categories_title);
		Utils.setFontCatamaranBold(activity, titleView);
		titleView.setTextColor(activity.getColor());

		titleView = view.findViewById(R.id.plan_subInstances_title);
		Utils.setFontCatamaranBold(activity, titleView);
		titleView.setTextColor(activity.getColor());

        // Each builder looks up its own controls in view, so all must run after the inflation
        // above.
        createLocation();
        createPeople();
        createDates();
        createIncludes();
        createCategories();
        createSubInstances();
        return view;
    }

    /**
     * Shows the my-location text only when startPoint equals the last known location by equals; a
     * null startPoint or any difference shows the other-location text. It also runs when the map
     * dialog closes, so the label follows a newly chosen point.
     */
    public void checkMyLocationLabel() {
        if (myLocationTv == null)
            return;
        if(model.startPoint != null && model.startPoint.equals(LocationService.getLastLocation(activity))) {
            myLocationTv.setText(Utils.getText(activity, R.string.my_location));
        } else {
            myLocationTv.setText(Utils.getText(activity, R.string.other_location));
        }
    }

    private void createLocation() {
        // The whole location section is hidden when the model does not use location or the device
        // is offline; returning here leaves myLocationTv null.
        if (!model.useLocation.get() || !Utils.isOnline(activity)) {
            view.findViewById(R.id.plan_location).setVisibility(View.GONE);
            return;
        }
        myLocationTv = view.findViewById(R.id.plan_location_txt);

        TextView changeView = view.findViewById(R.id.plan_location_change);
        Utils.setFontCatamaranBold(activity, changeView);
        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new map view is built on each tap and receives the same model that
                // checkMyLocationLabel later reads.
                View mapView = new MapPlanStartPointView(activity, model).create();
                DialogPlus.newDialog(activity)
                        .setContentHolder(new ViewHolder(mapView))
                        .setGravity(Gravity.TOP)
                        .setCancelable(true)
                        .setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss(DialogPlus dialog) {
                                checkMyLocationLabel();
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    private void createPeople() {
        // Only hides the section when people are not used; nothing else is wired here.
        if (!model.usePeople.get()) {
            view.findViewById(R.id.plan_people).setVisibility(View.GONE);
        }
    }

    /**
     * Redraws layout with one rounded icon per traveler, sized from the confirm dimension with 5
     * dp margins on every side. Existing children are removed first, so repeated calls replace
     * rather than append. An empty list adds a single not-selected text in the trivia_button_wrong
     * color instead; for example two travelers yield two icons and no text.
     */
    public static void setPeople(ViewGroup layout, List<String> travelers) {
        int sizeIcon = DimensUtils.get(layout.getContext(), R.dimen.traveler_size_confirm);
        int sizeMargin = DimensUtils.dpToPx(5);

        layout.removeAllViews();
        for (String traveler : travelers) {
            ImageView image = new RoundedImageView(layout.getContext());
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(sizeIcon, sizeIcon);
            params.setMargins(sizeMargin, sizeMargin, sizeMargin, sizeMargin);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            image.setImageResource(PlanPeopleView.getImageByTraveler(traveler));
            layout.addView(image);
        }

        if (travelers.size() == 0) {
            TextView view = ViewUtils.createTextView(layout.getContext(), layout.getContext().getString(R.string.not_selected));
            view.setPadding(0, 0, 0, 0);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, layout.getContext().getResources().getDimension(R.dimen.text_size));
            view.setTextColor(layout.getContext().getResources().getColor(R.color.trivia_button_wrong));
            view.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            layout.addView(view);
        }
    }

    private void createDates() {

    }

    private void createIncludes() {
        // Three fixed tags whose positions 0, 1 and 2 map to the favorites, check-ins and smart
        // include flags in the listener below; all three start checked.
        final List<String> texts = Arrays.asList(activity.getString(R.string.favorites),
                activity.getString(R.string.checkins),
                activity.getString(R.string.planneds));

        GeoloTagGroup tags = view.findViewById(R.id.plan_includes);
        ViewUtils.initTagsLight(tags, activity.getColor());

        tags.setTags(texts);
        tags.setCheckedTags(0, 1, 2);

        tags.setOnTagChangeListener(new GeoloTagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(GeoloTagGroup tagGroup, String tag) {
            }

            @Override
            public void onDelete(GeoloTagGroup tagGroup, String tag) {
            }

            @Override
            public void onCheckedChanged(GeoloTagGroup tagGroup, String tag, boolean isChecked) {
                // Maps the toggled tag back to its position by text; a tag not in the list gives
                // -1 and changes nothing. For example unchecking the second tag sets
                // includeCheckins to false.
                int index = texts.indexOf(tag);
                if (index == 0)
                    model.includeFavorites.set(isChecked);
                else if (index == 1)
                    model.includeCheckins.set(isChecked);
                else if (index == 2)
                    model.includeSmarts.set(isChecked);
            }
        });
    }

    private void createCategories() {
        // With categories off the section is left as laid out, not hidden, and no listener ever
        // writes model.categories.
        if (!model.useCategories.get())
            return;

        final String ALL_TXT = activity.getResources().getString(R.string.all);

        // Maps each trimmed category name to its id, since tag text is the name; two categories
        // with the same trimmed name share one map entry holding the later id. For example id "7"
        // with name " Museums " adds the tag "Museums" mapped to "7".
        final Map<String, String> categories = new HashMap<>();
        final List<String> texts = new ArrayList<>();
        // Position 0 is the All tag, which the listener checks and unchecks by that index.
        texts.add(ALL_TXT);
        for (Object category : model.categoryList) {
            String id = JsonUtils.getString(category, "id");
            String name = JsonUtils.getString(category, "name").trim();
            texts.add(name);
            categories.put(name, id);
        }

        final GeoloTagGroup tags = view.findViewById(R.id.plan_categories);
        ViewUtils.initTagsLight(tags, activity.getColor());

        tags.setTags(texts);
        tags.setCheckedTags(0);

        tags.setOnTagChangeListener(new GeoloTagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(GeoloTagGroup tagGroup, String tag) {
            }

            @Override
            public void onDelete(GeoloTagGroup tagGroup, String tag) {
            }

            @Override
            public void onCheckedChanged(GeoloTagGroup tagGroup, String tag, boolean isChecked) {
                // The selected ids are rebuilt from scratch on every change, so ids from earlier
                // taps never linger.
                model.categories.get().clear();
                // Tapping All unchecks every tag through a reflective setChecked(false), then
                // checks All alone, leaving model.categories empty. A failed reflective call is
                // only printed, so that tag keeps its state.
                if (ALL_TXT.equals(tag)) {
                    for (int i = 0; i < tags.getChildCount(); i++) {
                        View view = tags.getChildAt(i);
                        Method method = ReflectUtils.getMethod(view.getClass(), "setChecked");
                        if (method != null) {
                            try {
                                method.invoke(view, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    tags.setCheckedTags(0);
                } else {
                    for (String t : tags.getCheckedTagList()) {
                        // "All" may still be checked here; its id is null and is not sent.
                        if (categories.get(t) != null) {
                            model.categories.get().add(categories.get(t));
                        }
                    }

                    // If no specific tag remains checked, All is checked again so the group is not
                    // left blank; otherwise All is unchecked so it stays exclusive. For example
                    // with All and Museums checked, the ids become ["7"] and All is cleared;
                    // unchecking Museums then gives an empty list and re-checks All.
                    if (model.categories.get().size() == 0) {
                        tags.setCheckedTags(0);
                    } else {
                        //uncheck all option
                        View view = tags.getChildAt(0);
                        Method method = ReflectUtils.getMethod(view.getClass(), "setChecked");
                        if (method != null) {
                            try {
                                method.invoke(view, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    private void createSubInstances() {
        // Same All-plus-items scheme as the categories section, built from model.subInstancesList
        // and writing ids into model.subInstances.
        if (!model.useSubInstances.get())
            return;

        final String ALL_TXT = activity.getResources().getString(R.string.all);

        final Map<String, String> subInstances = new HashMap<>();
        final List<String> texts = new ArrayList<>();
        texts.add(ALL_TXT);
        for (Object subInstance : model.subInstancesList) {
            String id = JsonUtils.getString(subInstance, "id");
            String name = JsonUtils.getString(subInstance, "name").trim();
            texts.add(name);
            subInstances.put(name, id);
        }

        final GeoloTagGroup tags = view.findViewById(R.id.plan_subInstances);
        ViewUtils.initTagsLight(tags, activity.getColor());

        tags.setTags(texts);
        tags.setCheckedTags(0);

        tags.setOnTagChangeListener(new GeoloTagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(GeoloTagGroup tagGroup, String tag) {
            }

            @Override
            public void onDelete(GeoloTagGroup tagGroup, String tag) {
            }

            @Override
            public void onCheckedChanged(GeoloTagGroup tagGroup, String tag, boolean isChecked) {
                // Rebuilt on every change as with categories: All leaves it empty, specific tags
                // fill it by id.
                model.subInstances.get().clear();
                if (ALL_TXT.equals(tag)) {
                    for (int i = 0; i < tags.getChildCount(); i++) {
                        View view = tags.getChildAt(i);
                        Method method = ReflectUtils.getMethod(view.getClass(), "setChecked");
                        if (method != null) {
                            try {
                                method.invoke(view, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    tags.setCheckedTags(0);
                } else {
                    for (String t : tags.getCheckedTagList()) {
                        // "All" may still be checked here; its id is null and is not sent.
                        if (subInstances.get(t) != null) {
                            model.subInstances.get().add(subInstances.get(t));
                        }
                    }

                    // Re-checks All when no specific sub-instance is left, otherwise clears All so
                    // it stays exclusive.
                    if (model.subInstances.get().size() == 0) {
                        tags.setCheckedTags(0);
                    } else {
                        //uncheck all option
                        View view = tags.getChildAt(0);
                        Method method = ReflectUtils.getMethod(view.getClass(), "setChecked");
                        if (method != null) {
                            try {
                                method.invoke(view, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }
}
