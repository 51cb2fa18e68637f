/*
 * One shared instance shows a dialog that lists the enabled licenses fetched from the server and
 * records whether the user accepts or rejects them. show requests geo/license.json with up to 250
 * entries, and its callback builds the dialog in showContent from the "list" array. Tapping a
 * license opens LicenseActivity and closes the dialog. Accept stores "true" under LICENSES, logs
 * the action and lets a MenuActivity rerun its checks. Reject stores "false", logs it, finishes
 * the activity and sends its task to the background.
 */
package com.pellatec.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pellatec.R;
import com.pellatec.activity.LicenseActivity;
import com.pellatec.activity.MenuActivity;
import com.pellatec.service.DataService;
import com.pellatec.service.GeoDataService;
import com.pellatec.service.ServerService;
import com.pellatec.utils.DimensUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LicensesView {

    private static final LicensesView INSTANCE = new LicensesView();

    /**
     * The dialog last built, kept so that repeated calls can see whether one is already visible.
     */
    private Dialog dialog;

    /**
     * Activity the dialog belongs to. show sets it, and showContent and every click handler read
     * it.
     */
    private GenericActivity activity;

    private LicensesView() {

    }

    public static LicensesView getInstance() {
        return INSTANCE;
    }

    public void show(GenericActivity activity) {
        // A repeat call for the same activity while its dialog is visible does nothing. For
        // another activity, the old dialog reference is dropped and a new request is made.
        if (dialog != null && dialog.isShowing() && activity == this.activity) return;
        this.activity = activity;
        dialog = null;
        Map<String, Object> params = new HashMap<>();
        params.put("_limit", 250);
        params.put("enabled", true);
        ServerService.getInstance().getObject(activity, "geo/license.json", params, false, true, "geo/license.json", new ServerService.OnRequestedObject() {
            @Override
            public void onData(Object data) {
                showContent(JsonUtils.getList(data, "list"));
            }
        });
    }

    private void showContent(List<Object> list) {
        // Stops a second dialog from appearing if a response arrives while one is still visible.
        if (dialog != null && dialog.isShowing()) return;
        final int color = Constants.COLOR_BLUE_DARK;
        View view = LayoutInflater.from(activity).inflate(R.layout.licenses, null, false);
        // Because the dialog is not cancelable, back or outside taps don't close it. It ends only
        // through a license row, accept or reject.
        dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
        TextView title = view.findViewById(R.id.license_title);
        title.setTextColor(color);
        Utils.setFontCatamaranBold(activity, title);
        LinearLayout layout = view.findViewById(R.id.layout);
        for (final Object item : list) {
            // Each license is a text row showing its "name" in upper case. The row keeps its JSON
            // item so the click can read the "id".
            TextView textView = ViewUtils.createTextView(activity, JsonUtils.getString(item, "name").toUpperCase());
            textView.setTextColor(color);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_size_bigger));
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            int margin = DimensUtils.get(activity, R.dimen.vertical_margin);
            textView.setPadding(0, margin, 0, margin);
            layout.addView(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = JsonUtils.getString(item, "id");
                    activity.startActivity(LicenseActivity.newInstance(activity, id));
                    dialog.dismiss();
                }
            });
        }
        Button reject = view.findViewById(R.id.reject_button);
        reject.setTextColor(color);
        ViewUtils.setShapeBorderColor(reject, color);
        Utils.setFontCatamaranBold(activity, reject);
        Button accept = view.findViewById(R.id.accept_button);
        accept.setTextColor(Color.WHITE);
        ViewUtils.setShapeColor(accept, color);
        Utils.setFontCatamaranBold(activity, accept);
        dialog.show();
        reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored locally and also sent through GeoDataService as a
                // "licenses" action.
                DataService.set(activity, DataService.DataEnum.LICENSES, "false");
                GeoDataService.getInstance().saveAction(activity, "licenses", false);
                // Rejecting finishes the current activity and moves the whole task to the back.
                activity.finish();
                activity.moveTaskToBack(true);
            }
        });
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataService.set(activity, DataService.DataEnum.LICENSES, "true");
                GeoDataService.getInstance().saveAction(activity, "licenses", true);
                dialog.dismiss();
                // Only a MenuActivity is told to rerun its checks after acceptance. Other
                // activities just carry on.
                if (activity instanceof MenuActivity) ((MenuActivity) activity).checks();
            }
        });
    }

}
