/*
 * Builds the plan dates panel, where a range calendar sets the start and end dates and two time
 * pickers set the start and end times, all stored in the shared plan model. getView inflates the
 * layout and, only when the model uses dates, looks up the views and installs listeners; each
 * selection writes the model first and then redraws its label from the model.
 */
package com.pellatec.view;

import android.app.TimePickerDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pellatec.R;
import com.pellatec.activity.PlanActivity;
import com.pellatec.utils.DateUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Date;
import java.util.List;

public class PlanDatesView {
    private PlanActivity activity;
    private PlanView.PlanModel model;
    private View view;
	private TextView startDate;
	private TextView endDate;
	private TextView startTime;
	private TextView endTime;
	private CalendarPickerView calendarPicker;

    public PlanDatesView(PlanActivity activity, PlanView.PlanModel model) {
        this.activity = activity;
        this.model = model;
    }

    public View getView() {
		view = LayoutInflater.from(activity).inflate(R.layout.plan_dates, null);
		createDates();
        return view;
    }

	private void createDates() {
		// With dates off nothing is wired and the view fields stay null, and updateDates is never
		// reached because no calendar listener exists.
		if (!model.useDates.get())
			return;

		startDate = view.findViewById(R.id.plan_dates_start_date);
		endDate = view.findViewById(R.id.plan_dates_end_date);
		startTime = view.findViewById(R.id.plan_dates_start_time);
		endTime = view.findViewById(R.id.plan_dates_end_time);

		Utils.setFontCatamaranBold(activity, startDate);
		Utils.setFontCatamaranBold(activity, endDate);
		Utils.setFontCatamaranBold(activity, startTime);
		Utils.setFontCatamaranBold(activity, endTime);

		calendarPicker = view.findViewById(R.id.calendar_view);
		calendarPicker.setTypeface(Utils.getCatamaran(activity));
		calendarPicker.setDateTypeface(Utils.getCatamaranBold(activity));
		calendarPicker.setTitleTypeface(Utils.getCatamaranBold(activity));

		// The selectable span runs from the current moment to 365 days after it, in range
		// selection mode.
		Date minDate = new Date();
		Date maxDate = DateUtils.addDays(minDate, 365);
		calendarPicker.init(minDate, maxDate).inMode(CalendarPickerView.SelectionMode.RANGE);
		calendarPicker.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {

			@Override
			public void onDateSelected(Date date) {
				updateDates();
			}

			@Override
			public void onDateUnselected(Date date) {
				updateDates();
			}
		});

		startTime.setText(model.timeFrom.get());
		startTime.setTextColor(activity.getColor());

		endTime.setText(model.timeTo.get());
		endTime.setTextColor(activity.getColor());

		startTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Utils.selectTime(activity, 8, 0, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timepicker, int hour, int minute) {
						// Zero-pads hour and minute to two digits, so hour 8 and minute 5 are
						// stored as "08:05".
						String selectedHour = "" + hour;
						String selectedMinute = "" + minute;

						if (selectedHour.length() == 1) {
							selectedHour = "0" + selectedHour;
						}

						if (selectedMinute.length() == 1) {
							selectedMinute = "0" + selectedMinute;
						}

						model.timeFrom.set(selectedHour + ":" + selectedMinute);
						startTime.setText(model.timeFrom.get());
					}
				});
			}
		});

		endTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same padding as the start time, but stored in model.timeTo; the 23 and 0 passed
				// here differ from the 8 and 0 used for the start.
				Utils.selectTime(activity, 23, 0, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker timepicker, int hour, int minute) {
						String selectedHour = "" + hour;
						String selectedMinute = "" + minute;

						if (selectedHour.length() == 1) {
							selectedHour = "0" + selectedHour;
						}

						if (selectedMinute.length() == 1) {
							selectedMinute = "0" + selectedMinute;
						}

						model.timeTo.set(selectedHour + ":" + selectedMinute);
						endTime.setText(model.timeTo.get());
					}
				});
			}
		});
	}

	private void updateDates() {
		// The first and last selected dates become the range bounds; a single selection sets only
		// dateFrom and leaves dateTo null, and an empty selection clears both. For example
		// selecting the 3rd and then the 5th gives dateFrom the 3rd and dateTo the 5th.
		List<Date> selectedDates = calendarPicker.getSelectedDates();
		if (selectedDates.size() == 0) {
			model.dateFrom.set(null);
			model.dateTo.set(null);
		} else {
			model.dateFrom.set(selectedDates.get(0));
			if (selectedDates.size() == 1) {
				model.dateTo.set(null);
			} else {
				model.dateTo.set(selectedDates.get(selectedDates.size() - 1));
			}
		}

		// Each label shows its date as day and month name in the activity color, or a gray prompt
		// when that bound is null.
		if (model.dateFrom.get() != null) {
			startDate.setText(StringUtils.getDateFormat("dd MMMM").format(model.dateFrom.get()));
			startDate.setTextColor(activity.getColor());
		} else {
			startDate.setText(activity.getResources().getString(R.string.select_start_date));
			startDate.setTextColor(activity.getResources().getColor(R.color.gray));
		}

		if (model.dateTo.get() != null) {
			endDate.setText(StringUtils.getDateFormat("dd MMMM").format(model.dateTo.get()));
			endDate.setTextColor(activity.getColor());
		} else {
			endDate.setText(activity.getResources().getString(R.string.select_end_date));
			endDate.setTextColor(activity.getResources().getColor(R.color.gray));
		}
	}
}
