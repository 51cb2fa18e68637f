/*
 * Hosts a PlanView inside the generic activity frame, under a dark-blue toolbar with a centred
 * title and no back button.
 */
package com.pellatec.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.view.PlanView;

public class PlanActivity extends GenericActivity {

	/**
	 * Returned by getColor; set to the same dark blue as the toolbar.
	 */
	private int color;
	private PlanView planView;
	
	public static Intent newInstance(Context context) {
		Intent intent = new Intent(context, PlanActivity.class);	
		// REORDER_TO_FRONT brings an existing plan screen forward instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}
	
	@Override
	public void onCreateInit() {		
		color = Constants.COLOR_BLUE_DARK;
		setToolbarColor(Constants.COLOR_BLUE_DARK);
		getToolbarTitle().setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		hideBack();
		
		this.planView = new PlanView(this);
		// The plan view's content is added 100 ms after creation rather than during onCreateInit.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				addContent(planView.getView());
			}
		}, 100);
	}
	
	@Override
	public int getColor() {
		return color;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is handed to the plan's people view.
		planView.planPeopleView.onActivityResult(requestCode, resultCode, data);
	}
}
