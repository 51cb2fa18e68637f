/*
 * Stores the planned days (SmartDay) of an instance and drives the dialogs that plan or book an
 * entity. Planning goes through the planItem overloads: a schedule entity first picks a day and a
 * time, then a confirmation appears if the entity is already planned or checked in, then the date
 * is asked if still unknown, and _planItem3 writes the day and marks every planned GeoObject with
 * smart = true. Moves and removals keep that flag and the stored day in step with the day's item
 * list. Booking reads reservation settings from the entity data, shows one priced row per time
 * slot, and hands the success dialog to the activity's pay step. SmartsListActivity.SMART_DATE is
 * set before the list is opened so it shows the planned date.
 */
package com.pellatec.dao;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pellatec.R;
import com.pellatec.activity.SmartsListActivity;
import com.pellatec.model.GeoObject;
import com.pellatec.model.Instance;
import com.pellatec.model.SmartDay;
import com.pellatec.model.SmartDay_;
import com.pellatec.model.SmartItem;
import com.pellatec.service.GeoDataService;
import com.pellatec.utils.DateUtils;
import com.pellatec.utils.DimensUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.utils.generic.Logger;
import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import io.objectbox.query.Query;

public class SmartDao extends Dao {

    /**
     * Callback that receives the day chosen in selectScheduleDay, either picked by the user or
     * taken directly when only one day is schedulable.
     */
    private interface OnSelectedDay {
        void onSelected(Calendar day);
    }

    /**
     * Callback that receives the time string chosen in selectScheduleTime, taken from the entity's
     * schedule for the chosen date.
     */
    private interface OnSelectedTime {
        void onSelected(String time);
    }

    /**
     * Returns every stored day whose instance matches instanceId, in query order; ObjectBox's find
     * gives an empty list when none match.
     */
    public static List<SmartDay> getDays(String instanceId) {
        Query<SmartDay> query = days().query()
                .equal(SmartDay_.instance, instanceId)
                .build();
        return query.find();
    }

    /**
     * Looks up one day by instance and date string; dates are written as "yyyy-MM-dd" by the
     * planning code, so callers must use that form. findFirst returns null when no day matches,
     * which callers treat as "create a new day".
     */
    public static SmartDay getDay(String instanceId, String date) {
        Query<SmartDay> query = days().query()
                .equal(SmartDay_.instance, instanceId)
                .equal(SmartDay_.date, date)
                .build();
        return query.findFirst();
    }

    /**
     * Clears the whole plan of the current instance: for every day, each item's GeoObject loses
     * its smart flag, then the day itself is deleted.
     */
    public static void removeDays(GenericActivity activity) {
        List<SmartDay> list = SmartDao.getDays(activity.getInstance().getId());
        for (SmartDay day : list) {
            for (SmartItem item : day.items) {
                GeoObject object = SmartDao.getGeoObject(day.instance, item.getEntityType(), item.getEntityId());
                // Only objects whose flag actually changes are written back, so unflagged entities
                // cost no put.
                if (object.smart) {
                    object.smart = false;
                    Dao.objects().put(object);
                }
            }
            Dao.days().remove(day.id);
        }
    }

    /**
     * Deletes one dated day of the current instance and unflags its entities; a blank date or a
     * date with no stored day leaves everything unchanged.
     */
    public static void removeDay(GenericActivity activity, String date) {
        if (StringUtils.isBlank(date)) return;

        SmartDay day = getDay(activity.getInstance().getId(), date);
        if (day != null) {
            for (SmartItem item : day.items) {
                GeoObject object = SmartDao.getGeoObject(activity.getInstanceId(), item.getEntityType(), item.getEntityId());
                if (object.smart) {
                    object.smart = false;
                    Dao.objects().put(object);
                }
            }
            Dao.days().remove(day.id);
        }
    }

    /**
     * Plans a single object with no column, so the path is chosen by the entity type in the
     * three-argument overload.
     */
    public static void planItem(final GenericActivity activity, final GeoObject object) {
        planItem(activity, object, null);
    }

    /**
     * A non-blank columnName plans every entity listed in that column of the object's data, with
     * the date asked later. Otherwise a geo-location entity is planned directly with a date
     * prompt, a geo-schedule entity first goes through day and time selection, and any other type
     * only logs a warning and shows an error toast.
     */
    public static void planItem(final GenericActivity activity, final GeoObject object, String columnName) {
        if (StringUtils.isNotBlank(columnName)) {
            planItem(activity, object, null, null, columnName);
        } else {
            Instance instance = activity.getInstance();
            if (instance.isGeoLocation(object.entityType)) {
                planItem(activity, object, null, null, null);
            } else if (instance.isGeoSchedule(object.entityType)) {
                selectScheduleDay(activity, object, new OnSelectedDay() {
                    @Override
                    public void onSelected(final Calendar day) {
                        selectScheduleTime(activity, object, day, new OnSelectedTime() {
                            @Override
                            public void onSelected(String time) {
                                // The chosen day is formatted as "yyyy-MM-dd", the same form used
                                // as the SmartDay date key, and the known date makes _planItem1
                                // skip the date prompt.
                                SimpleDateFormat sdf = StringUtils.getDateFormat("yyyy-MM-dd");
                                String date = sdf.format(day.getTime());
                                SmartDao.planItem(activity, object, date, time, null);
                            }
                        });
                    }
                });
            } else {
                Logger.w(object.entityType + " cannot be planned");
                Utils.showToast(activity, R.string.error);
            }
        }
    }

    /**
     * Offers only the object's schedulable days: none shows an alert and stops, exactly one is
     * passed straight to the callback without a dialog, and several open a picker that starts on
     * today and allows only those days.
     */
    private static void selectScheduleDay(final GenericActivity activity, final GeoObject object, final OnSelectedDay onSelectedDay) {
        List<Calendar> dates = getScheduleDays(object);

        if (dates.size() == 0) {
            Utils.showAlertMessage(activity, R.string.no_dates);
        } else if (dates.size() == 1) {
            onSelectedDay.onSelected(dates.get(0));
        } else {
            Calendar today = Calendar.getInstance();
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar day = Calendar.getInstance();
                    // Hour and minute are set to zero; seconds and milliseconds keep the current
                    // values, which is harmless because only the date part is formatted later.
                    day.set(year, monthOfYear, dayOfMonth, 0, 0);
                    onSelectedDay.onSelected(day);
                }
            }, today);
            datePickerDialog.setSelectableDays(dates.toArray(new Calendar[dates.size()]));
            datePickerDialog.setOkColor(activity.getInstance().getColorPrimaryDarker());
            datePickerDialog.setAccentColor(activity.getInstance().getColorPrimaryDarker());
            datePickerDialog.showNow(activity.getSupportFragmentManager(), "Datepickerdialog");
            // showNow runs the fragment transaction at once, so the dialog's view exists here for
            // the font to be applied.
            Utils.setFontCatamaranBold(activity, datePickerDialog.getView());
        }
    }

    /**
     * Reads the times listed for the chosen date in the object's schedule: none shows an error
     * alert, one is used without asking, several open a selector whose index 0..n-1 is mapped back
     * to the matching time string.
     */
    private static void selectScheduleTime(final GenericActivity activity, final GeoObject object, Calendar selectedDay, final OnSelectedTime onSelectedTime) {
        SimpleDateFormat sdf = StringUtils.getDateFormat("yyyy-MM-dd");
        String selectedDate = sdf.format(selectedDay.getTime());
        final List<String> times = JsonUtils.getScheduleTimes(object, selectedDate);

        if (times.size() == 0) {
            Utils.showAlertMessage(activity, R.string.error);
        } else if (times.size() == 1) {
            onSelectedTime.onSelected(times.get(0));
        } else {
            Utils.selectNumber(activity, 0, times.size() - 1, times.toArray(new String[times.size()]), new Utils.OnSelectedNumber() {
                @Override
                public void withValue(int value) {
                    onSelectedTime.onSelected(times.get(value));
                }
            });
        }
    }

    /**
     * Builds the selectable days from the "geo_schedule.dates" list, parsing each entry's "day" as
     * yyyy-MM-dd. Unparseable entries and days before today are skipped; today itself stays
     * because the comparison is against today's date with the time stripped.
     */
    private static List<Calendar> getScheduleDays(final GeoObject object) {
        List<Calendar> dates = new ArrayList<Calendar>();
        List<Object> list = JsonUtils.getList(object.data(), "geo_schedule.dates");
        if (list.size() > 0) {
            Date today = DateUtils.getDateWithoutTime(new Date());
            for (Object objectDay : list) {
                Date date = DateUtils.parse("yyyy-MM-dd", JsonUtils.getString(objectDay, "day"));
                if (date != null && !DateUtils.isBefore(date, today)) {
                    Calendar selectableDate = Calendar.getInstance();
                    selectableDate.setTime(date);
                    // Skips a day already in the list so the same date is not offered twice.
                    if (!dates.contains(selectableDate)) {
                        dates.add(selectableDate);
                    }
                }
            }
        }

        return dates;
    }

    /**
     * Asks for confirmation when the object is already planned, checked in, or both, with a
     * message for each combination; accepting continues with _planItem1 and cancelling ends the
     * flow without change. With neither flag set, planning continues at once.
     */
    public static void planItem(final GenericActivity activity, final GeoObject object, final String date, final String time, final String columnName) {
        Integer message = null;
        if (object.smart && object.checkin) {
            message = R.string.smarts_confirm_plan_all;
        } else if (object.checkin) {
            message = R.string.smarts_confirm_plan_checkin;
        } else if (object.smart) {
            message = R.string.smarts_confirm_plan_planned;
        }

        if (message != null) {
            new AlertDialog.Builder(activity).setMessage(message)
                    .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            _planItem1(activity, object, date, time, columnName);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing
                        }
                    })
                    .setCancelable(false)
                    .show();
        } else {
            _planItem1(activity, object, date, time, columnName);
        }
    }

    /**
     * A known date goes straight to _planItem3 and so skips the existing-day check in _planItem2;
     * without a date the user picks one with the platform date picker, formatted as yyyy-MM-dd
     * before continuing.
     */
    private static void _planItem1(final GenericActivity activity, final GeoObject object, String date, final String time, final String columnName) {
        if (date != null) {
            _planItem3(activity, object, date, time, columnName);
        } else {
            Utils.selectDay(activity, new android.app.DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar day = Calendar.getInstance();
                    day.set(year, monthOfYear, dayOfMonth, 0, 0);

                    SimpleDateFormat sdf = StringUtils.getDateFormat("yyyy-MM-dd");
                    String date = sdf.format(day.getTime());
                    _planItem2(activity, object, date, time, columnName);
                }
            });
        }
    }

    /**
     * Only column plans check the target day: if it has no stored items the entities are added,
     * otherwise the user is asked whether to add to that day anyway, and answering no reopens the
     * date prompt through _planItem1 with a null date.
     */
    private static void _planItem2(final GenericActivity activity, final GeoObject object, final String date, final String time, final String columnName) {
        if (columnName != null) {
            SmartDay smart = getDay(activity.getInstance().getId(), date);
            if (smart == null || smart.items.size() <= 0) {
                _planItem3(activity, object, date, time, columnName);
            } else {
                new AlertDialog.Builder(activity).setMessage(R.string.day_exists)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                _planItem3(activity, object, date, time, columnName);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                _planItem1(activity, object, null, time, columnName);
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        } else {
            _planItem3(activity, object, date, time, columnName);
        }
    }

    /**
     * Loads the day for the instance and date or creates a new one, adds the item or items, stores
     * the day, records a "smart_add" action for the object, then forces the list date and opens
     * the smart list.
     */
    private static void _planItem3(GenericActivity activity, GeoObject object, String date, String time, String columnName) {
        Instance instance = activity.getInstance();
        SmartDay smart = getDay(instance.getId(), date);
        if (smart == null) {
            smart = new SmartDay(activity.getInstanceId(), date);
        }

        if (columnName != null) {
            // Each element of the column list is read as an entity object with top-level "entity"
            // and "id"; column items get no schedule, so a time is kept only for a single object.
            List<Object> list = JsonUtils.getList(object.data(), columnName);
            for (Object itemEntityObject : list) {
                addItem(activity, instance, smart, itemEntityObject, null);
            }
        } else {
            addItem(activity, instance, smart, object, time);
        }

        // The day is stored only after all items are in it; each addItem call has already stored
        // its GeoObject with smart set.
        Dao.days().put(smart);
        GeoDataService.getInstance().saveAction(activity, object, "smart_add", date);
        Utils.showToast(activity, R.string.added);

        // Force date
        SmartsListActivity.SMART_DATE = date;
        activity.goToSmartList();
    }

    /**
     * Reads an item from externally supplied day data, where type and id sit under "object" and
     * the schedule is a list joined with ", ", e.g. ["09:00", "12:00"] becomes "09:00, 12:00".
     */
    private static void addItemES(SmartDay smart, Object objectEntity) {
        String type = JsonUtils.getString(objectEntity, "object.entity");
        String id = JsonUtils.getString(objectEntity, "object.id");
        String schedule = StringUtils.join(JsonUtils.getList(objectEntity, "schedule"), ", ");
        addItem(smart, type, id, schedule);
    }

    /**
     * Reads type and id from the top-level "entity" and "id" keys of the given object and adds an
     * item with the given schedule.
     */
    private static void addItem(Context context, Instance instance, SmartDay smart, Object objectEntity, String schedule) {
        String type = JsonUtils.getString(objectEntity, "entity");
        String id = JsonUtils.getString(objectEntity, "id");
        addItem(smart, type, id, schedule);
    }

    /**
     * Appends the item to the day in memory only; the caller stores the day. The entity's
     * GeoObject is flagged and stored right away. The same entity added twice gives two items,
     * since nothing checks for duplicates.
     */
    private static void addItem(SmartDay smart, String entityType, String entityId, String schedule) {
        SmartItem ei = new SmartItem();
        ei.setEntityType(entityType);
        ei.setEntityId(entityId);
        ei.setSchedule(schedule);
        smart.items.add(ei);
        GeoObject object = getGeoObject(smart.instance, entityType, entityId);
        object.smart = true;
        Dao.objects().put(object);
    }

    /**
     * Moves an item inside one day: removeItem stores the shortened day (or deletes it if it
     * became empty), then the item is inserted at position and the day stored again. Position
     * indexes the list after removal, e.g. moving A in [A, B, C] to 2 gives [B, C, A]; a position
     * past the end makes List.add throw. Returns false with nothing changed when the item is not
     * in the day.
     */
    public static boolean moveItem(SmartDay smart, SmartItem item, int position) {
        int index = removeItem(smart, item);
        if (index < 0) return false;
        smart.items.add(position, item);
        Dao.days().put(smart);
        // removeItem cleared the entity's smart flag; the item is planned again.
        GeoObject object = getGeoObject(smart.instance, item.getEntityType(), item.getEntityId());
        object.smart = true;
        Dao.objects().put(object);
        return true;
    }

    /**
     * Moves an item to another date of the same instance: the item leaves the old day through
     * removeItem, and the target day is looked up by the old day's instance and created when
     * missing. The item is appended at the end of that day.
     */
    public static boolean moveItemToDay(Context context, SmartDay oldSmart, SmartItem item, String newDate) {
        // Remove item
        int index = removeItem(oldSmart, item);
        if (index < 0) return false;

        SmartDay newSmart = getDay(oldSmart.instance, newDate);
        if (newSmart == null) {
            newSmart = new SmartDay(oldSmart.instance, newDate);
        }

        newSmart.items.add(item);
        Dao.days().put(newSmart);
        // removeItem cleared the entity's smart flag; the item is planned again.
        GeoObject object = getGeoObject(newSmart.instance, item.getEntityType(), item.getEntityId());
        object.smart = true;
        Dao.objects().put(object);
        return true;
    }

    /**
     * Returns the index the item had, or -1 when indexOf finds no equal item, in which case only
     * an error is logged. A day left with no items is deleted instead of stored, and the entity's
     * GeoObject is unflagged either way.
     */
    public static int removeItem(SmartDay smart, SmartItem item) {
        int index = smart.items.indexOf(item);
        if (index >= 0) {
            smart.items.remove(index);
            if (smart.items.size() > 0) {
                Dao.days().put(smart);
            } else {
                Dao.days().remove(smart.id);
            }
            GeoObject object = getGeoObject(smart.instance, item.getEntityType(), item.getEntityId());
            object.smart = false;
            Dao.objects().put(object);
        } else {
            Logger.e("Index of object not found. index " + index + " in list " + smart.items.size());
        }

        return index;
    }

    /**
     * Saves each day object of the given list; days with an invalid date are skipped. The list
     * date is forced to the first accepted day, and stays as it was when none is accepted.
     */
    public static void saveDaysES(GenericActivity activity, List<Object> daysObject) {
        List<SmartDay> days = new ArrayList<SmartDay>();
        for (Object object : daysObject) {
            SmartDay day = saveDayES(activity, object);
            if (day != null) {
                days.add(day);
            }
        }
        if (days.size() > 0) {
            // Force date
            SmartsListActivity.SMART_DATE = days.get(0).date;
        }
    }

    /**
     * Accepts only a 10-character date, the length of yyyy-MM-dd, and returns null otherwise.
     * Items are appended to the stored day of that date with no duplicate check, and the day is
     * stored before it is returned.
     */
    private static SmartDay saveDayES(GenericActivity activity, Object object) {
        String date = JsonUtils.getString(object, "date");
        if (!StringUtils.isBlank(date) && date.length() == 10) {
            // The items join the stored day of that instance and date, when there is one.
            SmartDay smart = getDay(activity.getInstanceId(), date);
            if (smart == null) {
                smart = new SmartDay(activity.getInstanceId(), date);
            }
            List<Object> listItems = JsonUtils.getList(object, "list");
            for (Object objectEntity : listItems) {
                addItemES(smart, objectEntity);
            }
            Dao.days().put(smart);
            return smart;
        } else {
            return null;
        }
    }

    /**
     * Finds the location data belonging to an object's data, trying in order: the data itself when
     * its type is a location type, a location-typed "entity" or "list" column, an "entity" entry
     * in "geo_properties", and the first object of a location type in "geo_relations". The first
     * hit is returned; with none a warning is logged and null returned.
     */
    public static Object searchLocation(Instance instance, String entityType, Object data) {
        // Own location
        if (instance.isGeoLocation(entityType)) {
            return data;
        }

        // Search location properties
        Object entity = instance.getEntity(entityType);
        List<Object> columns = JsonUtils.getList(entity, "columns");
        for (Object column : columns) {
            String columnType = JsonUtils.getString(column, "type");
            if ("entity".equals(columnType) || "list".equals(columnType)) {
                String columnEntity = JsonUtils.getString(column, "param");
                if (StringUtils.isNotBlank(columnEntity)) {
                    if (instance.isGeoLocation(columnEntity)) {
                        Object objectEntity = JsonUtils.get(data, JsonUtils.getString(column, "name"));
                        // Only a non-string value is returned here; a plain string in that column
                        // is passed over and the later searches are tried.
                        if (objectEntity != null && !(objectEntity instanceof String)) {
                            return objectEntity;
                        }
                    }
                }
            }
        }

        // Search data standard
        List<Object> properties = JsonUtils.getList(data, "geo_properties");
        for (Object property : properties) {
            if ("entity".equals(JsonUtils.getString(property, "type"))) {
                String propertyEntity = JsonUtils.getString(property, "entity");
                if (StringUtils.isNotBlank(propertyEntity)) {
                    if (instance.isGeoLocation(propertyEntity)) {
                        Object objectEntity = JsonUtils.get(property, "data");
                        if (objectEntity != null) {
                            return objectEntity;
                        }
                    }
                }
            }
        }

        // Search relations
        Map<String, Object> relations = JsonUtils.getMap(data, "geo_relations");
        for (String relationEntityType : relations.keySet()) {
            if (StringUtils.isNotBlank(relationEntityType)) {
                if (instance.isGeoLocation(relationEntityType)) {
                    // Several related objects of one location type give only the first one.
                    List<Object> relationObjects = JsonUtils.getList(relations, relationEntityType);
                    if (relationObjects.size() > 0) {
                        return relationObjects.get(0);
                    }
                }
            }
        }

        Logger.w("Location not found");
        return null;
    }

    /**
     * A geo-schedule entity picks a day first and the booking dialog then lists that day's times;
     * any other entity gets the dialog with no date and one generic row.
     */
    public static void bookItem(final GenericActivity activity, final GeoObject object) {
        if (activity.getInstance().isGeoSchedule(object.entityType)) {
            selectScheduleDay(activity, object, new OnSelectedDay() {
                @Override
                public void onSelected(final Calendar day) {
                    _bookItem(activity, object, day.getTime());
                }
            });
        } else {
            _bookItem(activity, object, null);
        }
    }

    /**
     * Builds the booking dialog from the settings under "geo_smart_rate.reservation": a disabled
     * reservation shows an error toast and stops, and with a date but no times an alert is shown
     * instead. Each row has a label, an amount field starting at 0 and the unit price, and the
     * total updates as amounts change.
     */
    private static void _bookItem(final GenericActivity activity, final GeoObject object, final Date date) {
        Object gsrObject = JsonUtils.get(object.data(), "geo_smart_rate.reservation");
        final boolean enabled = JsonUtils.getBoolean(gsrObject, "enabled");
        if (!enabled) {
            // Disabled error
            Utils.showToast(activity, R.string.error);
            return;
        }

        int places = JsonUtils.getInteger(gsrObject, "places", 0);
        boolean free = JsonUtils.getBoolean(gsrObject, "free");
        // A missing price counts as 0, so every total then stays 0.
        int price = JsonUtils.getInteger(gsrObject, "price", 0);
        final String units = JsonUtils.getString(gsrObject, "units");

        final List<String> items = new ArrayList<String>();
        if (date != null) {
            SimpleDateFormat sdf = StringUtils.getDateFormat("yyyy-MM-dd");
            String selectedDate = sdf.format(date);
            List<String> times = JsonUtils.getScheduleTimes(object, selectedDate);
            if (times.size() == 0) {
                Utils.showAlertMessage(activity, R.string.error);
                return;
            }
            items.addAll(times);
        } else {
            // Without a date the dialog still needs one row to enter an amount, labelled "Item".
            items.add("Item");
        }

        int rColor = activity.getInstance().getColorPrimaryDarker();

        // Dialog
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_booking, null);

        // Title
        if (date != null) {
            TextView titleTxt = dialogView.findViewById(R.id.title);
            titleTxt.setVisibility(View.VISIBLE);
            Utils.setFontCatamaranBold(activity, titleTxt);
            SimpleDateFormat sdf = StringUtils.getDateFormat("dd MMMM");
            titleTxt.setText(sdf.format(date));
            titleTxt.setTextColor(rColor);
        }

        // Total price
        final TextView totalTxt = dialogView.findViewById(R.id.total);
        Utils.setFontCatamaranBold(activity, totalTxt);
        totalTxt.setAllCaps(false);
        totalTxt.setText("0 " + units.toLowerCase());

        // Prices
        final LinearLayout layout = dialogView.findViewById(R.id.layout);
        final List<EditText> amounts = new ArrayList<>();
        for (final String item : items) {
            int margin = DimensUtils.dpToPx(10);

            LinearLayout layoutH = ViewUtils.createLinearLayoutHorizontal(activity);
            LinearLayout.LayoutParams layoutp = (LinearLayout.LayoutParams) layoutH.getLayoutParams();
            layoutp.setMargins(0, margin, 0, margin);
            layout.addView(layoutH);

            TextView label = ViewUtils.createTextView(activity, item, R.dimen.text_size, true, false, false);
            label.getLayoutParams().width = DimensUtils.dpToPx(120);
            Utils.setFontCatamaranBold(activity, label);
            label.setTextColor(Color.BLACK);
            label.setGravity(Gravity.CENTER);
            layoutH.addView(label);

            TextInputLayout input = ViewUtils.createInput(activity, layoutH, "");
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) input.getLayoutParams();
            params.width = DimensUtils.dpToPx(50);
            params.setMargins(0, 0, 0, 0);
            int horizontal = DimensUtils.dpToPx(5);
            input.setPadding(horizontal, 0, horizontal, 0);
            input.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
            input.getEditText().setText("0");
            input.getEditText().setTypeface(Utils.getCatamaranBold(activity));
            input.getEditText().setGravity(Gravity.CENTER);
            input.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_title_small));
            amounts.add(input.getEditText());
            // Copies the price into a final local so the anonymous listener can read it.
            final int calculatePrice = price;

            input.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit sums every row's amount times price, e.g. 3 and 1 at price 15
                    // show "60 " plus the units. An empty or non-numeric row counts as 0.
                    int total = 0;
                    // Every row listener shares the amounts list, so an edit in any row recomputes
                    // the total across all rows.
                    for (EditText amountTxt : amounts) {
                        try {
                            total += new Integer(amountTxt.getText().toString()) * calculatePrice;
                        } catch (Exception e) {}
                    }
                    totalTxt.setText(total + " " + units.toLowerCase());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Shows the unit price beside the amount, e.g. "x 15" followed by the units in lower
            // case.
            TextView priceTxt = ViewUtils.createTextView(activity, "x " + price + " " + units.toLowerCase(), R.dimen.text_size, true, false, false);
            Utils.setFontCatamaranBold(activity, priceTxt);
            priceTxt.setTextColor(Color.GRAY);
            priceTxt.getLayoutParams().width = DimensUtils.dpToPx(120);
            priceTxt.setGravity(Gravity.CENTER);
            priceTxt.setAllCaps(false);
            layoutH.addView(priceTxt);
        }

        // Back and pay buttons
        final Button backBtn = dialogView.findViewById(R.id.back);
        backBtn.setTextColor(rColor);
        ViewUtils.setShapeBorderColor(backBtn, rColor);
        Utils.setFontCatamaranBold(activity, backBtn);

        final Button payBtn = dialogView.findViewById(R.id.pay);
        payBtn.setTextColor(Color.WHITE);
        ViewUtils.setShapeColor(payBtn, rColor);
        Utils.setFontCatamaranBold(activity, payBtn);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        // The dialog is shown before the listeners are set; both listeners dismiss it first.
        dialog.show();

        // Click on back button
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a dated booking, back reopens day selection through bookItem; an undated
                // booking simply closes.
                dialog.dismiss();
                if (date != null) {
                    bookItem(activity, object);
                }
            }
        });

        // Click on pay button
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The success dialog is passed as the callback to the activity's pay step; when it
                // runs depends on that step.
                activity.pay(new Runnable() {
                    @Override
                    public void run() {
                        bookItemSuccess(activity, object);
                    }
                });
            }
        });
    }

    /**
     * Shows a confirmation dialog that cannot be cancelled by tapping outside or pressing back, so
     * only its close button dismisses it.
     */
    private static void bookItemSuccess(final GenericActivity activity, final GeoObject object) {
        int rColor = activity.getInstance().getColorPrimaryDarker();

        // Dialog
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_booking_success, null);

        // Title and button
        Utils.setFontCatamaranBold(activity, (TextView) dialogView.findViewById(R.id.title));
        Utils.setFontCatamaranBold(activity, (TextView) dialogView.findViewById(R.id.subtitle));

        final Button closeBtn = dialogView.findViewById(R.id.close);
        closeBtn.setTextColor(rColor);
        ViewUtils.setShapeColor(closeBtn, Color.WHITE);
        Utils.setFontCatamaranBold(activity, closeBtn);
        // setElevation takes pixels, so the button is raised by 10 px regardless of screen
        // density.
        closeBtn.setElevation(10);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();

        // Click on close button
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
