/*
 * Builds the scrolling detail screen for one geo object by stacking sections into a single
 * vertical container: a media pager, a row of action buttons, and info, schedule, booking,
 * description, column, property and relation sections. init must run once after construction; it
 * fills the shared fields (entity type, id, tint color, media list) that every later section and
 * click handler reads. Every action button goes through addButtonImage, which skips duplicate
 * icons and puts each new button first in the shared buttons row, so sections added later can
 * still add buttons there. Click handlers reload the object from Dao by entity and id each time
 * instead of reusing the object passed to init.
 */
package com.pellatec.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.pellatec.R;
import com.pellatec.activity.EntityActivity;
import com.pellatec.activity.MediaActivity;
import com.pellatec.activity.MenuActivity;
import com.pellatec.dao.Dao;
import com.pellatec.dao.SmartDao;
import com.pellatec.model.GeoObject;
import com.pellatec.model.Instance;
import com.pellatec.service.AudioService;
import com.pellatec.service.PrizeService;
import com.pellatec.service.ServerService;
import com.pellatec.utils.ColorUtils;
import com.pellatec.utils.DateUtils;
import com.pellatec.utils.DimensUtils;
import com.pellatec.utils.ImageUtils;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.MapUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.Logger;
import com.pellatec.view.tools.ExpandableTextView;
import com.pellatec.view.tools.HackyViewPager;
import com.pellatec.view.tools.RectangleRelativeLayout;
import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EntityView extends NestedScrollView {

    /**
     * Owning activity, used as the context for every view and as the source of the instance,
     * instance id, map view and navigation.
     */
    private EntityActivity activity;
    /**
     * layout is the single vertical child of this scroll view that holds every section in the
     * order init adds them; buttonsLayout is the horizontal action row created by showButtons.
     */
    private LinearLayout layout, buttonsLayout;
    private Instance instance;
    /**
     * routeField is set only by showColumns when a list column points to a geo-location entity,
     * and planRoute passes it to SmartDao.
     */
    private String entity, entityId, routeField;
    /**
     * Darker primary color of the instance, used to tint icons, titles and button text throughout
     * the screen.
     */
    private int color;
    /**
     * Media ids or image urls shown by PagerAdapter and handed whole to MediaActivity on tap.
     */
    private List<String> mediaList;
    /**
     * Drawable ids of buttons already added to buttonsLayout; addButtonImage uses it so the same
     * icon is never added twice.
     */
    private List<Integer> btns = new ArrayList<>();

    public EntityView(EntityActivity activity) {
        super(activity);
        this.activity = activity;
        // The instance is read once here; when it is null init returns at once and the view stays
        // empty.
        this.instance = activity.getInstance();
    }

    /**
     * Adds sections to layout in a fixed order: media, buttons, categories, address, duration,
     * timetables, schedule, booking, description, columns, properties, relations. Each section is
     * added only when its data is present. showButtons must run before any other section that
     * calls addButtonImage, because it creates buttonsLayout.
     */
    public void init(GeoObject entityObject) {
        if (instance == null) return;
        setBackgroundColor(Color.WHITE);
        // Reads color before any section is built, since every section tints with it.
        color = instance.getColorPrimaryDarker();
        entity = entityObject.entityType;
        entityId = entityObject.entityId;

        layout = ViewUtils.createLinearLayout(activity);
        addView(layout);
        setBackgroundColor(Constants.COLOR_GRAY_LIGHTEST);

        mediaList = new ArrayList<>();
        // Prize entities show at most one image, taken from PrizeService; other entities read
        // images sorted by their order field.
        if (instance.isGeoPrize(activity.getEntity())) {
            String url = PrizeService.getImage(activity, entityObject);
            if (StringUtils.isNotBlank(url)) mediaList.add(url);
        } else {
            List<Object> imagesList = JsonUtils.getList(entityObject.data(), "geo_media.images", "_order_num");
            // Offline only the first image is shown
            if (Utils.isOnline(activity) || imagesList.size() == 0) {
                // The size check keeps get(0) on the offline branch from running on an empty list:
                // with no images this loop adds nothing and no pager is shown.
                for (Object object : imagesList)
                    mediaList.add(JsonUtils.getString(object, "id"));
            } else {
                mediaList.add(JsonUtils.getString(imagesList.get(0), "id"));
            }
        }

        if (mediaList.size() > 0) {
            showMedia();
        }
        showButtons(entityObject);

        // Category ids are turned into names in showCategories; ids with no name there are
        // dropped.
        List<Object> categoryIds = JsonUtils.getListByObject(entityObject.categories, null);
        if (categoryIds.size() > 0)
            showCategories(categoryIds);

        if (instance.isGeoLocation(activity.getEntity())) {
            String address = JsonUtils.getString(entityObject.data(), "geo_location.address");
            if (StringUtils.isNotBlank(address))
                showAddress(address);
        }

        // Only a positive average time shows the duration row; null or 0 skips it.
        Integer duration = JsonUtils.getInteger(entityObject.data(), "geo_smart_rate.average_time");
        if (duration != null && duration > 0) {
            showDuration(duration);
        }

       if (instance.isGeoLocation(activity.getEntity())) {
           List<Object> timetables = JsonUtils.getList(entityObject.data(), "geo_location.timetables");
           if (timetables.size() > 0) {
               showTimetables(timetables);
           }
       }

       if (instance.isGeoSchedule(activity.getEntity())) {
           // Schedule text comes back with newlines; they are turned into br tags so showSchedule
           // can pass it as multiline and addIconValue can find the first break.
           String schedule = JsonUtils.getScheduleDates(entityObject.data(), 7);
           if (StringUtils.isNotBlank(schedule)) {
               schedule = schedule.replaceAll("\n", "<br>");
               showSchedule(entityObject, schedule);
           }
       }

        showBooking(entityObject);

       String description = JsonUtils.getString(entityObject.data(), "description");
       if (StringUtils.isNotBlank(description))
            showDescription(description);

        // Column definitions come from the entity type's config, not from the object; showColumns
        // reads each column's value from the object's data.
        List<Object> listColumns =  JsonUtils.getList(instance.getEntity(entityObject.entityType), "columns");
        if (listColumns.size() > 0)
            showColumns(entityObject, listColumns);

        List<Object> properties = JsonUtils.getList(entityObject.data(), "geo_properties");
        if (properties.size() > 0) {
            showProperties(properties);
        }

        Map<String, Object> itemRelations = JsonUtils.getMap(entityObject.data(), "geo_relations");
        // Relations are walked in the instance's entity-list order, not in the order of keys in
        // geo_relations, so the sections appear in a stable order; entity types with no related
        // items are skipped.
        List<Object> entityList = instance.getEntityList();
        for (Object entityListItem : entityList) {
            String relationEntityId = JsonUtils.getString(entityListItem, "id");
            List<Object> relationList = JsonUtils.getList(itemRelations, relationEntityId);
            if (relationList.size() == 0) continue;
            showRelations(relationEntityId, relationList);
        }
    }

    /**
     * The pager fills the rectangle layout; a page indicator is added only for two or more items,
     * and a fullscreen icon sits at the bottom. The icon has no listener of its own: tapping a
     * pager page opens MediaActivity.
     */
    private void showMedia() {
        RelativeLayout relativeLayout = new RectangleRelativeLayout(activity);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ViewPager viewPager = new HackyViewPager(activity);
        viewPager.setBackgroundColor(Constants.COLOR_GRAY);
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        viewPager.setAdapter(new PagerAdapter());
        viewPager.setCurrentItem(0);
        relativeLayout.addView(viewPager);

        if (mediaList.size() > 1) {
            LinearLayout indicatorLayout = new LinearLayout(activity);
            indicatorLayout.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            indicatorLayout.setLayoutParams(layoutParams);
            indicatorLayout.setGravity(Gravity.CENTER);
            IndefinitePagerIndicator indicator = (IndefinitePagerIndicator) LayoutInflater.from(activity).inflate(R.layout.pager_indicator, indicatorLayout, false);
            indicator.attachToViewPager(viewPager);
            indicatorLayout.addView(indicator);
            relativeLayout.addView(indicatorLayout);
        }

        ImageView imageView = new ImageView(activity);
        int icSize = DimensUtils.dpToPx(30), icMargin = DimensUtils.dpToPx(4);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(icSize, icSize);
        layoutParams.setMargins(icMargin,icMargin,icMargin,icMargin);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(R.drawable.ic_fullscreen);
        imageView.setImageTintList(ColorUtils.getTint(Color.WHITE));
        relativeLayout.addView(imageView);
        layout.addView(relativeLayout);
    }

    /**
     * Buttons are prepended by addButtonImage, so they appear in reverse call order; with a
     * location and an agenda the row reads plan, directions, check-in, favorite, rate from the
     * left. Check-in, directions and plan need a latitude. The divider below is added to layout,
     * not to the button row.
     */
    private void showButtons(GeoObject object) {
        buttonsLayout = ViewUtils.createLinearLayoutHorizontal(activity);
        buttonsLayout.setBackgroundColor(Color.WHITE);
        buttonsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(buttonsLayout);

        // The star icon shows a filled star when the object already has a rate above 0, and an
        // outline otherwise.
        addButtonImage(object.rate > 0 ? R.drawable.ic_star : R.drawable.ic_star_border,
                R.string.rate, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeoObject geoObject = Dao.getGeoObject(activity.getInstanceId(), entity, entityId);
                RateView.getInstance().show(activity, geoObject);
            }
        });

        addButtonImage(object.favorite ? R.drawable.ic_favorite : R.drawable.ic_favorite_border,
                R.string.favorite, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the object so the toggle acts on its stored state. After
                // ViewUtils.setFavorite the icon is picked from geoObject.favorite, so the icon
                // follows the object's flag after the call.
                GeoObject geoObject = Dao.getGeoObject(activity.getInstanceId(), entity, entityId);
                ViewUtils.setFavorite(activity, geoObject);
                ImageView iv = view.findViewById(R.id.image);
                if (geoObject.favorite) {
                    iv.setImageResource(R.drawable.ic_favorite);
                } else {
                    iv.setImageResource(R.drawable.ic_favorite_border);
                }
            }
        });

        if (object.latitude != null) {
            addButtonImage(object.checkin ? R.drawable.ic_check_circle : R.drawable.ic_add_circle,
                    R.string.checkin, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GeoObject geoObject = Dao.getGeoObject(activity.getInstanceId(), entity, entityId);
                    ViewUtils.setCheckin(activity, geoObject);
                    ImageView iv = view.findViewById(R.id.image);
                    if (geoObject.checkin) {
                        iv.setImageResource(R.drawable.ic_check_circle);
                    } else {
                        iv.setImageResource(R.drawable.ic_add_circle);
                    }
                }
            });

            addButtonImage(R.drawable.ic_directions, R.string.directions, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GeoObject geoObject = Dao.getGeoObject(activity.getInstanceId(), entity, entityId);
                    // Coordinates come from the reloaded object, so directions use the stored
                    // position rather than the one passed to init.
                    Double latitude = geoObject.latitude;
                    Double longitude = geoObject.longitude;
                    MapUtils.openDirections(activity, geoObject.name, latitude, longitude);
                }
            });

            // The plan button uses the ic_today icon; because buttons are deduplicated by icon,
            // this entry blocks the plan-route button that addEntitiesList could add later.
            if (instance.get().hasAgenda) {
                addButtonImage(R.drawable.ic_today, R.string.plan, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        plan();
                    }
                });
            }
        }

        ViewUtils.createDivider(activity, layout, Constants.COLOR_GRAY_LIGHT, 0, DimensUtils.dpToPx(10));
    }

    /**
     * The book button appears only in the generic app and only when
     * geo_smart_rate.reservation.enabled is true. It is styled as a white, raised, full-width
     * button with 20dp side and bottom margins.
     */
    private void showBooking(GeoObject entityObject) {
        if (!Utils.isGenericApp(activity)) return;
        Object jsonReservation = JsonUtils.get(entityObject.data(), "geo_smart_rate.reservation");
        if (!JsonUtils.getBoolean(jsonReservation, "enabled")) return;
        Button button = ViewUtils.createButton(activity, Utils.getText(activity, R.string.book));
        int horizontalMargin = DimensUtils.dpToPx(20);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, horizontalMargin);
        button.setLayoutParams(layoutParams);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimension(R.dimen.text_small));
        button.setTextColor(color);
        ViewUtils.setShapeColor(button, Color.WHITE);
        button.setElevation(10);
        layout.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeoObject geoObject = Dao.getGeoObject(activity.getInstanceId(), entity, entityId);
                SmartDao.bookItem(activity, geoObject);
            }
        });
    }

    /**
     * Joins the category names that are not blank, with a comma and a space between them. For
     * example, three ids whose names are "Museum", blank and "Park" give "Museum, Park". No row is
     * added if every name is blank.
     */
    private void showCategories(List<Object> categoryIds) {
        String categories = "";
        for (Object categoryId : categoryIds) {
            String categoryName = instance.getCategoryName(categoryId.toString());
            if (StringUtils.isNotBlank(categoryName)) {
                if (!categories.isEmpty()) categories += ", ";
                categories += categoryName;
            }
        }
        if (StringUtils.isBlank(categories)) return;
        LinearLayout linearLayout = ViewUtils.createLinearLayout(activity);
        layout.addView(linearLayout);
        addIconValue(linearLayout, R.drawable.ic_info_outline, categories);
    }

    private void showAddress(String address) {
        LinearLayout linearLayout = ViewUtils.createLinearLayout(activity);
        layout.addView(linearLayout);
        addIconValue(linearLayout, R.drawable.ic_place, address);
    }

    /**
     * The average time is formatted by Utils.getDuration and shown after the localized label.
     */
    private void showDuration(Integer duration) {
        LinearLayout linearLayout = ViewUtils.createLinearLayout(activity);
        layout.addView(linearLayout);
        String text = activity.getString(R.string.average_time) + ": " + Utils.getDuration(duration);
        addIconValue(linearLayout, R.drawable.ic_access_time, text);
    }

    /**
     * Each timetable entry becomes a row with the day name in a fixed 125dp column and the time
     * range after it, so times line up. Entries with no day number are skipped. The whole block
     * shares one calendar icon.
     */
    private void showTimetables(List<Object> timetables) {
        if(timetables.size() > 0) {
            LinearLayout linearLayout = ViewUtils.createLinearLayout(activity);
            layout.addView(linearLayout);
            LinearLayout children = ViewUtils.createLinearLayout(activity);
            int textDayWidth = DimensUtils.dpToPx(125), textMargin = DimensUtils.dpToPx(20);
            for (Object tt : timetables) {
                Integer dayNum = JsonUtils.getInteger(tt, "day");
                if (dayNum == null) continue;
                String timeFrom = JsonUtils.getString(tt, "time_from");
                String timeTo = JsonUtils.getString(tt, "time_to");
                String day = StringUtils.toText(DateUtils.getDayOfWeekDesc(dayNum));
                String time = timeFrom + " - " + timeTo;

                TextView textDay = ViewUtils.createTextView(activity, day),
                         textTime = ViewUtils.createTextView(activity, time);
                textDay.setPadding(textMargin, 0, 0, 0);
                textTime.setPadding(0, 0, 0, 0);
                textDay.getLayoutParams().width = textDayWidth;
                textTime.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                LinearLayout child = ViewUtils.createLinearLayoutHorizontal(activity);
                child.addView(textDay);
                child.addView(textTime);
                children.addView(child);
            }

            addIconValue(linearLayout, R.drawable.ic_calendar, children);
        }
    }

    /**
     * Besides the schedule row, this adds check-in and plan buttons for scheduled objects. If
     * showButtons already added the same icons, which happens when the object has a latitude,
     * addButtonImage skips them.
     */
    private void showSchedule(GeoObject object, String schedule) {
        LinearLayout linearLayout = ViewUtils.createLinearLayout(activity);
        layout.addView(linearLayout);
        addIconValue(linearLayout, R.drawable.ic_calendar, schedule, true);
        // The icon is picked from object.checkin as in showButtons, so with a latitude it matches
        // the check-in button already added and is skipped.
        addButtonImage(object.checkin ? R.drawable.ic_check_circle : R.drawable.ic_add_circle,
                R.string.checkin, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeoObject geoObject = Dao.getGeoObject(activity.getInstanceId(), entity, entityId);
                ViewUtils.setCheckin(activity, geoObject);
                ImageView iv = view.findViewById(R.id.image);
                if (geoObject.checkin) {
                    iv.setImageResource(R.drawable.ic_check_circle);
                } else {
                    iv.setImageResource(R.drawable.ic_add_circle);
                }
            }
        });

        if (instance.get().hasAgenda) {
            addButtonImage(R.drawable.ic_today, R.string.plan, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    plan();
                }
            });
        }
    }

    /**
     * The speaker icon next to the title plays or stops reading the object's text. The tapped
     * ImageView is passed to AudioService together with the screen color.
     */
    private void showDescription(String description) {
        LinearLayout linearLayout = ViewUtils.createLinearLayout(activity);
        layout.addView(linearLayout);
        addTitleIcon(linearLayout, activity.getString(R.string.description), R.drawable.ic_volume_up,
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GeoObject object = Dao.getGeoObject(activity.getInstanceId(), entity, entityId);
                AudioService.getInstance().playOrStopText(activity.getApplicationContext(),
                        activity.getInstance(), (ImageView) view, color, object);
            }
        });
        // The description is HTML and is shown through an expandable text view.
        linearLayout.addView(ViewUtils.createExpandableTextViewFromHtml(activity, description));
    }

    /**
     * All visible columns share one container. Each column's type decides how its value is read
     * from the object's data. A non-blank value is shown either as raw HTML or as a title and
     * value row, while entity and list columns that point to a known entity type add rows
     * themselves and leave value null.
     */
    private void showColumns(GeoObject object, List<Object> columns) {
        LinearLayout linearLayout = ViewUtils.createLinearLayout(activity);
        layout.addView(linearLayout);

        for (Object column : columns) {
            // Hidden columns are skipped before any lookup; the title is the instance's
            // translation for this entity type and column name.
            if (JsonUtils.getBoolean(column, "hidden")) continue;
            String key = JsonUtils.getString(column, "name"),
                    title = instance.getGeoTranslation(entity, key, true);
            String type = JsonUtils.getString(column, "type"),
                    params = JsonUtils.getString(column, "param");
            boolean html = JsonUtils.getBoolean(column, "html");
            String value = null;
            // The switch needs a non-null type string; the types boolean, password, color, image,
            // audio and tags are never shown, and unknown types are only logged.
            switch (type) {
                case "string":
                case "text":
                case "number":
                case "decimal":
                    value = JsonUtils.getString(object.data(), key);
                    break;
                case "date":
                    String dateString = JsonUtils.getString(object.data(), key);
                    if (StringUtils.isNotBlank(dateString)) {
                        // Turns a stored year-month-day date into day, full month name and year; a
                        // blank date leaves value null and no row is added.
                        value = DateUtils.formatTo(dateString, "yyyy-MM-dd",
                                "dd MMMM yyyy");
                    }
                    break;
                case "boolean":
                case "password":
                case "color":
                case "image":
                case "audio":
                case "tags":
                    break;
                case "entity":
                    Object entityObject = JsonUtils.get(object.data(), key);
                    if (entityObject != null) {
                        // A known entity type gets a clickable row; otherwise only the referenced
                        // object's name is shown as plain text.
                        if (instance.isEntity(params)) {
                            addEntityRow(linearLayout, params, title, entityObject, 0, false);
                        } else {
                            value = JsonUtils.getString(entityObject, "name");
                        }
                    }
                    break;
                case "list":
                    List<Object> objectList = JsonUtils.getList(object.data(), key);
                    if (objectList.size() > 0) {
                        if (instance.isEntity(params)) {
                            // Remembers which column holds the route stops so planRoute can pass
                            // it to SmartDao; the field keeps the last matching column.
                            if (instance.isGeoLocation(params)) {
                                routeField = key;
                            }
                            addEntitiesList(linearLayout, title, params, objectList);
                        } else {
                            List<String> items = new ArrayList<>();
                                    for (Object o : objectList) {
                                items.add(JsonUtils.getString(o, "name"));
                            }
                            // Lists of unknown entity types are shown as their names joined with a
                            // comma and a space.
                            value = StringUtils.join(items, ", ");
                        }
                    }
                    break;
                default:
                    Logger.w("type unknown: " + type + " -> " + key);
                    break;
            }
            if (StringUtils.isNotBlank(value)) {
                if (html) {
                    linearLayout.addView(ViewUtils.createTextViewFromHtml(activity, value));
                } else {
                    addTitleValue(linearLayout, title, value);
                }
            }
        }
    }

    /**
     * Properties of type hidden are skipped. Category properties become upper-case headers with no
     * value, asin values become product links that addTitleValue renders as linked titles, and
     * entity properties of a known type become rows. Everything else is shown as a title and value
     * row.
     */
    private void showProperties(List<Object> propertyList) {
        LinearLayout linearLayout = ViewUtils.createLinearLayout(activity);
        layout.addView(linearLayout);
        for (Object property : propertyList) {
            String type = JsonUtils.getString(property, "type"),
                    key = JsonUtils.getString(property, "name"),
                    title = instance.getGeoTranslation(entity, key, false),
                    value = JsonUtils.getString(property, "value");
            if ("hidden".equals(type)) continue;
            if ("category".equals(type)) {
                // With an empty value, addTitleValue renders only the title and uses the smaller
                // bottom padding, which makes it a section header.
                title = title.toUpperCase();
                value = "";
            } else if ("asin".equals(type)) {
                title = StringUtils.toText(title);
                // The result starts with http, so addTitleValue turns the title into a link and
                // drops the value text.
                value = "https://www.amazon.com/dp/" + value +
                        "/ref=as_sl_pc_qf_sp_asin_til?tag=YOUR_ASSOCIATE_TAG&linkCode=w00&linkId=YOUR_LINK_ID&creativeASIN=" +
                        value;
            } else if ("entity".equals(type)) {
                // This local entity is the property's target type and hides the field of the same
                // name for the rest of this branch.
                String entity = JsonUtils.getString(property, "entity");
                Object entityData = JsonUtils.get(property, "data");
                if (entityData != null) {
                    if (instance.isEntity(entity)) {
                        addEntityRow(linearLayout, entity, title, entityData, 0, false);
                        // continue skips the plain title and value row, since addEntityRow already
                        // showed the title.
                        continue;
                    } else {
                        value = JsonUtils.getString(entityData, "name");
                    }
                } else {
                    // When data is missing, the raw value is still shown below under the title.
                    Logger.wn("No data for property entity " + entity + " - " + value + " -> " + title);
                }
            }
            addTitleValue(linearLayout, title, value);
        }
    }

    /**
     * The section title is the related entity type's display name; addEntitiesList decides between
     * a single row, a numbered route or a RelationsView.
     */
    private void showRelations(String entity, List<Object> relationList) {
        LinearLayout linearLayout = ViewUtils.createLinearLayout(activity);
        layout.addView(linearLayout);
        addEntitiesList(linearLayout, instance.getEntityName(entity), entity, relationList);
    }

    /**
     * Drawable ids act as keys, so a second call with the same icon does nothing, even if its
     * label or listener differ. Each new button is inserted at index 0, so the most recent call
     * appears first. The listener goes on the ripple layout from btn_item; handlers that swap the
     * icon find R.id.image inside the view they receive.
     */
    private void addButtonImage(int icId, int txtId, View.OnClickListener onClickListener) {
        if (btns.contains(icId)) return;
        btns.add(icId);
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.btn_item, buttonsLayout, false);
        ImageView iv = viewGroup.findViewById(R.id.image);
        iv.setImageResource(icId);
        iv.setImageTintList(ColorUtils.getTint(color));
        TextView tv = viewGroup.findViewById(R.id.text);
        tv.setText(txtId);
        tv.setTextColor(color);
        Utils.setFontCatamaranBold(activity, tv);
        MaterialRippleLayout materialRippleLayout = viewGroup.findViewById(R.id.ripple);
        materialRippleLayout.setOnClickListener(onClickListener);
        buttonsLayout.addView(viewGroup, 0);
    }

    /**
     * Renders a title above a value with links picked from the content. A YouTube url with a video
     * id becomes a play button and no row. Any other http value turns the title into a link and
     * clears the value. Phone and mail titles turn the value into tel or mailto links. A null
     * value is allowed and gives a header-only row.
     */
    private void addTitleValue(LinearLayout linearLayout, String title, String value) {
        if (title == null) title = "";
        // Accents are removed so titles match the keywords. For example, "Teléfono" becomes
        // "telefono", which contains "telef" and gets a tel link.
        String lowerTitle = StringUtils.removeAccents(title.toLowerCase());

        if (StringUtils.isNotBlank(value)) {
            if (value.startsWith("http")) {
                if (value.contains("youtube.com")) {
                    final String videoId = StringUtils.extractVideoIdFromUrl(value);
                    if (StringUtils.isNotBlank(videoId)) {
                        addButtonImage(R.drawable.ic_play_circle_outline, R.string.play_video, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The standalone player is started only when the YouTube API
                                // service reports SUCCESS; otherwise an alert is shown instead.
                                if (YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(activity).equals(YouTubeInitializationResult.SUCCESS)) {
                                    Intent intent = YouTubeStandalonePlayer.createVideoIntent(activity,
                                            activity.getString(R.string.google_api_key_config), videoId, 100, true, true);
                                    activity.startActivity(intent);
                                } else {
                                    Utils.showAlertMessage(activity, R.string.youtube_error);
                                }
                            }
                        });
                        // Returning here means a video url never produces a text row, only the
                        // play button.
                        return;
                    }
                }
                title = "<a href='" + value + "'>" + title + "</a>";
                value = "";
            } else {
                if (lowerTitle.contains("phone") || lowerTitle.contains("telef")) {
                    value = "<a href='tel:" + value + "'>" + value + "</a>";
                } else if (lowerTitle.contains("mail")) {
                    value = "<a href='mailto:" + value + "'>" + value + "</a>";
                }
            }
        }

        // This local layout hides the class field; the row is added to the linearLayout argument,
        // not to the main container.
        LinearLayout layout = ViewUtils.createLinearLayoutHorizontal(activity);
        int paddingTop = DimensUtils.get(activity, R.dimen.vertical_margin);
        int paddingBottom = DimensUtils.get(activity, R.dimen.vertical_margin);
        // A header-only row keeps less space below it, and a row with no title gets no top
        // padding, so stacked items stay close.
        if (StringUtils.isBlank(value)) {
            paddingBottom = DimensUtils.get(activity, R.dimen.vertical_margin_min);
        }
        if (StringUtils.isBlank(title)) {
            paddingTop = 0;
        }
        int paddingHorizontal = DimensUtils.get(activity, R.dimen.horizontal_margin);
        layout.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (StringUtils.isNotBlank(title)) {
            TextView textView = ViewUtils.createTextViewFromHtml(activity, title);
            Utils.setFontCatamaranBold(activity, textView);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            textView.setTextColor(color);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size_bigger));
            // The title's right padding reuses paddingBottom, which is the smaller margin when the
            // value is blank.
            textView.setPadding(0, 0, paddingBottom, 0);
            layout.addView(textView);
        }

        if (StringUtils.isNotBlank(value)) {
            TextView textView = ViewUtils.createTextViewFromHtml(activity, value);
            textView.setPadding(0, 0, 0, 0);
            layout.addView(textView);
        }
        linearLayout.addView(layout);
    }

    private void addIconValue(LinearLayout parentLayout, int icId, String value) {
        addIconValue(parentLayout, icId, value, false);
    }

    /**
     * Blank values add nothing. With multiline set and a br tag after the first character, an
     * ExpandableTextView is built from the position just before the first tag, and a plain
     * TextView is used otherwise. The text is set as given, without HTML parsing here.
     */
    private void addIconValue(LinearLayout parentLayout, int icId, String value, boolean multiline) {
        if (StringUtils.isBlank(value)) return;
        int horizontalMargin = DimensUtils.dpToPx(20);
        TextView textView = null;
        if (multiline) {
            int pos = value.indexOf("<br>");
            if (pos > 0) {
                textView = new ExpandableTextView(activity, pos - 1);
            }
        }
        if (textView == null) textView = new TextView(activity);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setPadding(horizontalMargin, 0, 0, 0);
        textView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size));
        textView.setTextColor(Color.DKGRAY);
        textView.setText(value);
        textView.setLineSpacing(0, 1.15f);
        addIconValue(parentLayout, icId, textView);
    }

    /**
     * Puts a tinted 24dp icon to the left of the given view in a full-width row, with 14dp side
     * padding, 6dp top padding and 28dp bottom padding between rows.
     */
    private void addIconValue(LinearLayout parentLayout, int icId, View view) {
        int paddingTop = DimensUtils.dpToPx(6),
                paddingBottom = DimensUtils.dpToPx(28),
                paddingLeft = DimensUtils.dpToPx(14),
                icSize = DimensUtils.dpToPx(24),
                marginLeft = DimensUtils.dpToPx(14);
        ImageView imageView = new ImageView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(icSize, icSize);
        layoutParams.setMargins(marginLeft, 0, 0, 0);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageTintList(ColorUtils.getTint(color));
        imageView.setImageResource(icId);

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom);
        linearLayout.addView(imageView);
        linearLayout.addView(view);
        parentLayout.addView(linearLayout);
    }

    /**
     * The title fills the width and the clickable icon is pinned to the top-right corner of the
     * same RelativeLayout, so the two overlap on the right edge.
     */
    private void addTitleIcon(LinearLayout parentLayout, String title, int drawableId, View.OnClickListener onClickListener) {
        int horizontalPadding = DimensUtils.dpToPx(10);
        int icSize = DimensUtils.dpToPx(28);
        int margin = DimensUtils.dpToPx(6);
        TextView textView = ViewUtils.createTextView(activity, title);
        Utils.setFontCatamaranBold(activity, textView);
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size_bigger));
        textView.setPadding(margin, 0, margin, 0);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(icSize, icSize);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageTintList(ColorUtils.getTint(color));
        imageView.setImageResource(drawableId);
        imageView.setOnClickListener(onClickListener);

        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        relativeLayout.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        relativeLayout.addView(textView);
        relativeLayout.addView(imageView);
        parentLayout.addView(relativeLayout);
    }

    /**
     * entityObject may be a full object or a String id, which is loaded with Dao.getGeoObject.
     * Nothing is added if it is null or has no id. pos is the zero-based index, used for the image
     * and for the route badge. isRoute adds a numbered badge and a speaker button, and makes a tap
     * select the stop on the map.
     */
    private void addEntityRow(LinearLayout linearLayout, final String entity, String title, Object entityObject, final int pos, final boolean isRoute) {
        Object object = entityObject;
        if (object == null) return;
        if (object instanceof String) {
            String id = (String)object;
            // Here entity is the parameter naming the related type, not the screen's own entity
            // field.
            object = Dao.getGeoObject(instance.getId(), entity, id);
        }
        final Object item = object;
        final String entityId = JsonUtils.getString(item, "id");
        if (StringUtils.isBlank(entityId)) return;
        if (StringUtils.isNotBlank(title)) {
            // The optional title is drawn as a header-only row above the item.
            addTitleValue(linearLayout, title, null);
        }
        LinearLayout layout = ViewUtils.createLinearLayoutHorizontal(activity);
        layout.setPadding(0, 0, 0, DimensUtils.get(activity, R.dimen.list_item_margin));
        linearLayout.addView(layout);
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.list_item, layout, false);
        ViewGroup listLayout = viewGroup.findViewById(R.id.layout);
        ((LinearLayout.LayoutParams)viewGroup.getLayoutParams()).topMargin = DimensUtils.get(activity, R.dimen.vertical_margin_min);
        layout.addView(viewGroup);
        ImageView iv = viewGroup.findViewById(R.id.image);
        if (instance.isGeoPrize(entity)) {
            PrizeService.setImage(activity, iv, item);
        } else {
            // Prize items get their image from PrizeService; other items get theirs from
            // JsonUtils, which is also given the position.
            JsonUtils.setItemImage(activity, iv, item, pos);
        }
        TextView tv = viewGroup.findViewById(R.id.title);
        Utils.setFontCatamaranBold(activity, tv);
        JsonUtils.setText(tv, JsonUtils.getString(item, "name"));
        String subtitle = JsonUtils.getItemSubtitle(instance, item, null);
        if (StringUtils.isNotBlank(subtitle)) {
            tv = viewGroup.findViewById(R.id.subtitle);
            JsonUtils.setText(tv, subtitle);
        }

        if (isRoute) {
            TextView textNumber = new TextView(activity);
            int circleSize = DimensUtils.dpToPx(32),
                    margin = DimensUtils.dpToPx(10);
            RelativeLayout.LayoutParams numParams = new RelativeLayout.LayoutParams(
                    circleSize, circleSize);
            numParams.setMargins(margin, margin, margin, margin);
            textNumber.setLayoutParams(numParams);
            textNumber.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            textNumber.setBackgroundResource(R.drawable.circle_number);
            textNumber.setTextColor(Color.WHITE);
            textNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size));
            Utils.setFontCatamaranBold(activity, textNumber);
            // The badge shows the stop number counted from 1, so pos 0 displays "1".
            JsonUtils.setText(textNumber, "" + (pos + 1));
            listLayout.addView(textNumber);

            final ImageView imageView = new ImageView(activity);
            numParams = new RelativeLayout.LayoutParams(circleSize, circleSize);
            numParams.setMargins(margin, margin, margin, margin);
            numParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageView.setLayoutParams(numParams);
            imageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            imageView.setBackgroundResource(R.drawable.circle_number);
            imageView.setImageDrawable(ImageUtils.tintDrawable(activity, R.drawable.ic_volume_up, Color.WHITE));
            listLayout.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fetches the stop from ServerService before speaking, then plays or stops its
                    // text through AudioService using this button's view and -1 as the color.
                    ServerService.getInstance().getGeoObject(activity, instance, entity, entityId, true,
                            new ServerService.OnRequestedGeoObject() {
                        @Override
                        public void onData(GeoObject geoObject, boolean deleted) {
                            AudioService.getInstance().playOrStopText(activity.getApplicationContext(),
                                    activity.getInstance(), imageView, -1, geoObject);
                        }
                    });
                }
            });
        }

        MaterialRippleLayout rippleLayout = viewGroup.findViewById(R.id.ripple);
        rippleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prize items and the special "instance" type take their own paths. An instance
                // item is pushed through InstanceUtils and opens the menu screen; a route stop
                // selects pos on the map when a map view exists. Anything else opens a new
                // EntityActivity for the related object.
                if (instance.isGeoPrize(entity)) {
                    PrizeService.onClick(activity, item);
                    return;
                }
                if ("instance".equals(entity)) {
                    InstanceUtils.push(activity, entityId, false);
                    activity.startActivity(MenuActivity.newInstance(activity));
                    return;
                }
                if (isRoute && activity.getMapView() != null) {
                    activity.getMapView().select(pos);
                } else {
                    activity.startActivity(EntityActivity.newInstance(activity, entity, entityId), view);
                }
            }
        });
    }

    /**
     * Each item is tagged with its entity type before rendering, which changes the given list
     * objects. A single item is shown as one plain row. Several geo-location items form a numbered
     * route, and any other group goes to a RelationsView. An empty list adds nothing, not even the
     * header.
     */
    private void addEntitiesList(LinearLayout linearLayout, String title, String entity, List<Object> objectList) {
        if (objectList.size() == 0) return;
        for (Object item : objectList) {
            JsonUtils.set(item, "entity", entity);
        }
        addTitleValue(linearLayout, title, null);

        if (objectList.size() == 1) {
            addEntityRow(linearLayout, entity, null, objectList.get(0), 0, false);
        } else if (instance.isGeoLocation(entity)) {
            int pos = 0;
            for (Object item : objectList) {
                addEntityRow(linearLayout, entity, null, item, pos++, true);
            }

            // The plan-route button needs an agenda and a routeField set earlier by showColumns;
            // it shares the ic_today icon, so addButtonImage drops it when a plan button already
            // exists.
            if (instance.get().hasAgenda && routeField != null) {
                addButtonImage(R.drawable.ic_today, R.string.plan, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        planRoute();
                    }
                });
            }
        } else {
            RelationsView relationsView = new RelationsView(activity, entity, objectList, false);
            linearLayout.addView(relationsView);
            relationsView.refreshData(true);
        }
    }

    /**
     * Reloads the object so planning uses its stored state rather than the copy passed to init.
     */
    private void plan() {
        GeoObject geoObject = Dao.getGeoObject(activity.getInstanceId(), entity, entityId);
        SmartDao.planItem(activity, geoObject);
    }

    private void planRoute() {
        GeoObject geoObject = Dao.getGeoObject(activity.getInstanceId(), entity, entityId);
        // routeField tells SmartDao which list column holds the route stops.
        SmartDao.planItem(activity, geoObject, routeField);
    }

    /**
     * Serves one image view per entry in mediaList; the page view itself is the key object, which
     * is why isViewFromObject compares identity and destroyItem removes that view.
     */
    private class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            String url = mediaList.get(position);
            // The position is passed when creating the image view, and it is also the index
            // MediaActivity opens at when the page is tapped.
            View view = ViewUtils.createImageView(activity, true, url, position);
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivity(MediaActivity.newInstance(activity, mediaList, position));
                    // Runs right after startActivity so the media screen opens with the activity's
                    // upward transition.
                    activity.transitionOpenToTop();
                }
            });
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null)
                container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
