/*
 * Shows a top-anchored rating dialog with five stars and a comment box for one GeoObject. A star
 * tap fills the stars up to the tapped one and records selectedRate. Accept closes the dialog,
 * stores and logs a chosen rating on the object, and logs a non-blank comment as its own action.
 * The object's existing rate is shown by replaying a click on its star. One instance serves every
 * call, so selectedRate belongs to whichever dialog was shown last.
 */
package com.pellatec.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellatec.R;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoObject;
import com.pellatec.service.GeoDataService;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

public class RateView {

    /**
     * Private, so the static INSTANCE is the only instance.
     */
    private RateView() {

    }

    public static RateView getInstance() {
        return INSTANCE;
    }

    /**
     * 0 means no star is chosen; the star handlers set 1 to 5.
     */
    private int selectedRate = 0;
    private static final RateView INSTANCE = new RateView();

    public void show(final GenericActivity activity, final GeoObject geoObject) {
        // Reset so a rating from an earlier dialog is not carried into this one.
        selectedRate = 0;
        View content = LayoutInflater.from(activity).inflate(R.layout.rate_comment, null, false);

        final DialogPlus dialog = DialogPlus.newDialog(activity)
                .setContentHolder(new ViewHolder(content))
                .setContentBackgroundResource(R.color.white)
                .setGravity(Gravity.TOP)
                .create();
        // Shown before wiring; content is already inflated, so the lookups and listeners below
        // still reach its views.
        dialog.show();

        TextView titleText = content.findViewById(R.id.title);
        Utils.setFontCatamaranBold(activity, titleText);
        final Button button = content.findViewById(R.id.btn_accept);
        ViewUtils.setShapeColor(button, Constants.COLOR_BLUE);
        Utils.setFontCatamaranBold(activity, button);
        final EditText commentInput = content.findViewById(R.id.comment);

        content.findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed first; the comment text is still read afterwards from
                // the captured input view.
                dialog.dismiss();

                Utils.hideKeyboardFrom(activity, commentInput);

                // With no star chosen, the object's previous rate is left untouched.
                if (selectedRate > 0) {
                    geoObject.rate = selectedRate;
                    // The new rate is written to the object, persisted through Dao and then logged
                    // as a rate action.
                    Dao.objects().put(geoObject);
                    GeoDataService.getInstance().saveAction(activity, geoObject, "rate", geoObject.rate);

                    ImageView imagerate = v.findViewById(R.id.image);
                    if (null != imagerate) {
                        imagerate.setImageResource(R.drawable.ic_star);
                    }
                }
                // Sent whether or not a rating was chosen; trimming means whitespace-only input is
                // ignored.
                String comment = commentInput.getText().toString().trim();
                if (StringUtils.isNotBlank(comment)) {
                    GeoDataService.getInstance().saveAction(activity, geoObject, "comment", comment);
                }
            }
        });

        final ImageView rate1 = content.findViewById(R.id.rate_1);
        final ImageView rate2 = content.findViewById(R.id.rate_2);
        final ImageView rate3 = content.findViewById(R.id.rate_3);
        final ImageView rate4 = content.findViewById(R.id.rate_4);
        final ImageView rate5 = content.findViewById(R.id.rate_5);

        // Each star handler fills stars 1 to n and borders the rest: tapping star 3 shows three
        // filled stars and sets selectedRate to 3. No tap clears the rating; the lowest choice is
        // 1.
        rate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate1.setImageResource(R.drawable.ic_star);
                rate2.setImageResource(R.drawable.ic_star_border);
                rate3.setImageResource(R.drawable.ic_star_border);
                rate4.setImageResource(R.drawable.ic_star_border);
                rate5.setImageResource(R.drawable.ic_star_border);
                selectedRate = 1;
            }
        });
        rate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate1.setImageResource(R.drawable.ic_star);
                rate2.setImageResource(R.drawable.ic_star);
                rate3.setImageResource(R.drawable.ic_star_border);
                rate4.setImageResource(R.drawable.ic_star_border);
                rate5.setImageResource(R.drawable.ic_star_border);
                selectedRate = 2;
            }
        });
        rate3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate1.setImageResource(R.drawable.ic_star);
                rate2.setImageResource(R.drawable.ic_star);
                rate3.setImageResource(R.drawable.ic_star);
                rate4.setImageResource(R.drawable.ic_star_border);
                rate5.setImageResource(R.drawable.ic_star_border);
                selectedRate = 3;
            }
        });
        rate4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate1.setImageResource(R.drawable.ic_star);
                rate2.setImageResource(R.drawable.ic_star);
                rate3.setImageResource(R.drawable.ic_star);
                rate4.setImageResource(R.drawable.ic_star);
                rate5.setImageResource(R.drawable.ic_star_border);
                selectedRate = 4;
            }
        });
        rate5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate1.setImageResource(R.drawable.ic_star);
                rate2.setImageResource(R.drawable.ic_star);
                rate3.setImageResource(R.drawable.ic_star);
                rate4.setImageResource(R.drawable.ic_star);
                rate5.setImageResource(R.drawable.ic_star);
                selectedRate = 5;
            }
        });

        // Runs after the listeners exist, so performClick replays a star tap and restores both the
        // display and selectedRate; for example, rate 4 fills four stars and sets 4. Any rate
        // outside 1 to 5, such as 0, leaves the stars as inflated and selectedRate at 0.
        switch (geoObject.rate) {
            case 1:
                rate1.performClick();
                break;
            case 2:
                rate2.performClick();
                break;
            case 3:
                rate3.performClick();
                break;
            case 4:
                rate4.performClick();
                break;
            case 5:
                rate5.performClick();
                break;
            default:
                break;
        }
    }
}
