/*
 * Shows the planned days of the current instance as a horizontal date strip in the toolbar, with a
 * list and a map of that day's items below it. refresh loads the days from SmartDao, works out the
 * first, last and starting dates, and rebuilds the calendar, list and map views; it runs again
 * after each removal. Date picks are debounced in selectDay and stored in the static SMART_DATE,
 * so a later refresh reopens on the same day. The options menu offers planning and, once a date is
 * selected, removal of that day or of all days.
 */
package com.pellatec.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.pellatec.R;
import com.pellatec.dao.SmartDao;
import com.pellatec.model.SmartDay;
import com.pellatec.utils.DateUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.view.MapView;
import com.pellatec.view.SmartsListView;

import devs.mulham.horizontalcalendar.HorizontalCalendarView;
import devs.mulham.horizontalcalendar.model.CalendarItemStyle;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener;
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarPredicate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartsListActivity extends GenericActivity {
	
	/**
	 * Last selected day as "yyyy-MM-dd" text; being static it outlives this activity instance, and
	 * refresh reads it to choose the initial date.
	 */
	public static String SMART_DATE;
	
	private HorizontalCalendarView calendarView;
	/**
	 * Keyed by the same date text that fills dates, and exposed through getDates.
	 */
	private Map<String, SmartDay> datesMap;
	private SmartsListView  listView;
	private MapView  mapView;
	private List<String> dates;
	/**
	 * Bumped on every date pick; a delayed task compares its own snapshot with it so that only the
	 * latest pick takes effect.
	 */
	private int selectionCount = 0;
	
	// ------------------------------------
	
	public static Intent newInstance(Context context) {
		Intent intent = new Intent(context, SmartsListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
	}
	
	@Override
	public void onCreateInit() {
		setToolbarTitle(getInstance().getSmartTitle());
		prepareOptionsMenu();
		refresh();
	}
	
	// ------------------------------------
	
	public void refresh() {

		// Each refresh adds a freshly built strip to the toolbar, so the previous one is detached
		// from its parent first.
		if(calendarView != null) {
			((ViewGroup)(calendarView.getParent())).removeView(calendarView);
		}
		
		datesMap = new HashMap<>();
		dates = new ArrayList<>();
		for(SmartDay d: SmartDao.getDays(getInstance().getId())) {
			// Only ten-character entries, the length of "yyyy-MM-dd", are kept; the parsing and
			// text comparisons below rely on that format.
			if(d.date.length() != 10) {
				continue;
			} else {
				dates.add(d.date);
				datesMap.put(d.date, d);
			}
		}
		
		// Starts at today and is replaced by SMART_DATE when that text parses.
		Calendar def = Calendar.getInstance();
		if(StringUtils.isNotBlank(SMART_DATE)) {
			Date parsed = DateUtils.parse("yyyy-MM-dd", SMART_DATE);
			if(parsed != null) {
				def.setTime(parsed);
			}
		}
		
		Calendar min = Calendar.getInstance();
		Calendar max = Calendar.getInstance();
		if(dates.size() > 0) {
			// Plain string sorting gives calendar order because the text is fixed-width year,
			// month, day, so the first and last entries become min and max.
			Collections.sort(dates);
			Date tmpMin = DateUtils.parse("yyyy-MM-dd", dates.get(0));
			if(tmpMin != null) {
				min.setTime(tmpMin);
			}
			Date tmpMax = DateUtils.parse("yyyy-MM-dd", dates.get(dates.size() - 1));
			if(tmpMax != null) {
				max.setTime(tmpMax);
			}
			if(max.before(min)) {
				max = min;
			}
			// def is clamped into the range min to max; inside the range it is moved forward to a
			// planned day.
			if(def.before(min)) {
				def = min;
			} else if(def.after(max)) {
				def = max;
			} else {
				// move to the first planned day on or after the current one
				String defText = StringUtils.getDateFormat("yyyy-MM-dd").format(def.getTime()); 
				// Because def is not after max, the loop stops at the last date at the latest. def
				// ends on the first planned day whose text is not before defText.
				for(String d: dates) {
					Date tmpDate = DateUtils.parse("yyyy-MM-dd", d);
					if(tmpDate != null) {
						def.setTime(tmpDate);
					}
					if(d.equals(defText) || d.compareTo(defText) > 0) {
						break;
					}
				}
			}
		}
		
		// The predicate's test returns true for days that are not in dates, and those days are
		// given the gray style; a pick calls selectDay.
		calendarView = ViewUtils.createCalendarView(this, getContent(), def, min, max,
		new HorizontalCalendarPredicate() {
			@Override
			public boolean test(Calendar date) {
				String text = StringUtils.getDateFormat("yyyy-MM-dd").format(date.getTime());
			    return !dates.contains(text);
			}
			@Override
			public CalendarItemStyle style() {
				return new CalendarItemStyle(Constants.COLOR_GRAY, new ColorDrawable(Color.TRANSPARENT));
			}
		},
		new HorizontalCalendarListener() {
			@Override
		    public void onDateSelected(Calendar date, int pos) {
		    	selectDay(date);
		    }
		});
		
		// The list is filled before the map is built, because MapView is given the list view and
		// its markers come from getList.
		listView = new SmartsListView(this);
		listView.refreshData(true);
		
        mapView = new MapView(this, listView);

		addViewToToolbar(calendarView);

        // With no planned days the content area is cleared instead of showing the map.
        if(dates.size() > 0) {
			addContent(mapView.getSliderLayout());
			mapView.showMarkers(listView.getList(), true);
        } else {
        	removeContent();
        }
	}

	/**
	 * Each pick increments selectionCount and posts a task 300 ms later that runs only if no other
	 * pick came in between; for example, three picks within 200 ms apply only the third. The task
	 * stores the date, updates SMART_DATE and reloads the list and the map markers.
	 */
	private void selectDay(final Calendar date) {
		selectionCount ++;
    	final int check = selectionCount;
		new Handler().postDelayed(new Runnable(){
			public void run() {
				if(check == selectionCount) {
					SmartsListActivity.this.setSelectedDate(date.getTime());
					SmartsListActivity.SMART_DATE = StringUtils.getDateFormat("yyyy-MM-dd").format(SmartsListActivity.this.getSelectedDate());
					listView.refreshData(true);
					mapView.showMarkers(listView.getList(), true);
				}
			}
		}, 300);
	}
	
	// ------------------------------------
	
    @Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (menu == null) return false;
		
		// The menu is rebuilt on each call, so the remove item appears only while a date is
		// selected.
		menu.clear();
		
		// Item ids 1 and 2 are the cases handled in onOptionsItemSelected.
		setMenuItemIcon(menu.add(Menu.FIRST, 1, 1, R.string.plan), R.drawable.ic_add);
		
		if(getSelectedDate() != null) {
			setMenuItemIcon(menu.add(Menu.FIRST, 2, 2, R.string.remove), R.drawable.ic_delete);
		}
		
	    return super.onPrepareOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {		
		case 1:
			startActivity(PlanActivity.newInstance(this));
			return true;
		case 2:
			String[] items = new String[] { getString(R.string.smarts_confirm_remove_day), getString(R.string.smarts_confirm_remove_all_days) };
			new AlertDialog.Builder(this)
			.setTitle(R.string.smarts_confirm_remove_plan)
	        .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
	        	@Override
				public void onClick(DialogInterface dialog, int pos) {
	        		// Position 0 removes only the selected day; any other position removes all
	        		// days.
	        		if(pos == 0) {
	        			if(getSelectedDate() != null) {
	        				SmartDao.removeDay(SmartsListActivity.this, StringUtils.getDateFormat("yyyy-MM-dd").format(getSelectedDate()));
	        			}
	        		} else {
	        			SmartDao.removeDays(SmartsListActivity.this);
	        		}
	        		// Runs whether or not anything was removed, and rebuilds the calendar range
	        		// from what remains.
	        		refresh();
	        		Utils.showToast(SmartsListActivity.this, R.string.removed);
	        		dialog.dismiss();
	            }
	        })
	        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// Do nothing
	            }
	        }).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
    public Map<String, SmartDay> getDates() {
    	return datesMap;
    }
    public SmartsListView getListView() {
    	return listView;
    }
    public MapView getMapView() {
    	return mapView;
    }
	
}
