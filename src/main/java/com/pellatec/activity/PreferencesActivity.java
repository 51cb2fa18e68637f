/*
 * Builds a preferences screen as a scroll view holding a vertical list of sections, each a tinted
 * icon header followed by plain or tappable text rows. refresh builds the whole list from scratch.
 * It runs once on create and again after logout, so the account section then shows the login row.
 * The account section appears when no instance is loaded, or when the loaded instance's data does
 * not turn on "geo_login.disabled". The test payment and download rows also depend on an instance
 * being present.
 */
package com.pellatec.activity;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.widget.NestedScrollView;

import com.pellatec.R;
import com.pellatec.service.GeoDataService;
import com.pellatec.utils.ColorUtils;
import com.pellatec.utils.DimensUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.view.LicensesView;
import com.pellatec.view.LoginView;
import com.pellatec.view.SyncView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class PreferencesActivity extends GenericActivity {

    public static Intent newInstance(Context context) {
        return new Intent(context, PreferencesActivity.class);
    }

    @Override
    public void onCreateInit() {
        setToolbarColor(Constants.COLOR_BLUE_DARK);
        setToolbarTitle(getResources().getString(R.string.preferences));
        refresh();
    }

    /**
     * Each call creates a new scroll view and passes it to addContent, so every row below is
     * rebuilt from the current user and instance state rather than updated in place.
     */
    public void refresh() {
        NestedScrollView nestedScrollView = ViewUtils.createScrollView(this);
        addContent(nestedScrollView);

        LinearLayout linearLayout = ViewUtils.createLinearLayout(this);
        nestedScrollView.addView(linearLayout);

        // Only this first divider passes an explicit 0 argument; the dividers between later
        // sections use the shorter overload.
        ViewUtils.createDivider(this, linearLayout, 0); // top divider

        // Example: with no instance, loginEnabled is false but showAccount is true. With an
        // instance whose "geo_login.disabled" is true, both are false and the account section is
        // skipped. With that flag false, both are true.
        boolean loginEnabled = hasInstance() && !JsonUtils.getBoolean(getInstance().getData(), "geo_login.disabled");
        boolean showAccount = !hasInstance() || loginEnabled;
        if (showAccount) {
            createSection(linearLayout, R.drawable.ic_person, StringUtils.getText(this, R.string.my_account));
            FirebaseUser user = Utils.getUser(this);
            if (user != null) {
                // The display name row is added only when the name is non-blank, while the email
                // row is always added for a signed-in user.
                if (StringUtils.isNotBlank(user.getDisplayName())) {
                    createTextView(linearLayout, user.getDisplayName(), false, null);
                }
                createTextView(linearLayout, user.getEmail(), false, null);
                // The test payment row needs both the generic app and a loaded instance, and it
                // leads to pay(null) through testPayment.
                if (Utils.isGenericApp(this) && hasInstance()) {
                    createTextView(linearLayout, "Test payment", false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            testPayment();
                        }
                    });
                }
                createTextView(linearLayout, StringUtils.getText(this, R.string.logout), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // saveUser is called with false before signOut, while the user is still
                        // signed in. refresh then rebuilds the list without the user, so the login
                        // row replaces the account rows.
                        GeoDataService.getInstance().saveUser(PreferencesActivity.this, false);
                        FirebaseAuth.getInstance().signOut();
                        Utils.showToast(PreferencesActivity.this, R.string.logout_success);
                        refresh();
                    }
                });
            } else {
                createTextView(linearLayout, StringUtils.getText(this, R.string.login), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the login view is opened here; this screen is not rebuilt from this
                        // handler after a login.
                        LoginView.getInstance().show(PreferencesActivity.this);
                    }
                });
            }
            ViewUtils.createDivider(this, linearLayout);
        }

        createSection(linearLayout, R.drawable.ic_touch_app, StringUtils.getText(this, R.string.app));
        createTextView(linearLayout, StringUtils.getText(this, R.string.preferences_license), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LicensesView.getInstance().show(PreferencesActivity.this);
            }
        });
        // Downloading needs a loaded instance, so the row is left out when there is none.
        if (hasInstance()) {
            createTextView(linearLayout, StringUtils.getText(this, R.string.preferences_download), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SyncView.getInstance().show(PreferencesActivity.this, false);
                }
            });
        }
        ViewUtils.createDivider(this, linearLayout);

        // The header text joins the "about" string and the app name with a single space.
        createSection(linearLayout, R.drawable.ic_phone, StringUtils.getText(this, R.string.about) + " " + StringUtils.getText(this, R.string.app_name));
        createTextView(linearLayout, StringUtils.getText(this, R.string.preferences_version, Utils.getAppVersionName(this)), false, null);
        // The mail row alone uses the link variant, and it gets no click listener.
        createTextView(linearLayout, StringUtils.getText(this, R.string.preferences_mail, getResources().getString(R.string.geo_mail)), true, null);
    }

    /**
     * Adds one menu row to the given layout with the shared menu text size and larger paddings.
     * The link flag picks the link-capable text view, and a null listener leaves the row without a
     * click handler.
     */
    private void createTextView(LinearLayout linearLayout, CharSequence text, boolean link, View.OnClickListener onClickListener) {
        TextView textView;
        if (link) {
            textView = ViewUtils.createTextViewWithLink(this, text);
        } else {
            textView = ViewUtils.createTextView(this, text);
        }
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_menu));
        DimensUtils.setPaddingsBigger(this, textView);
        linearLayout.addView(textView);
        if (onClickListener != null) {
            textView.setOnClickListener(onClickListener);
        }
    }

    /**
     * Builds a horizontal header holding a 28 dp icon tinted dark blue and an uppercased bold
     * title. The header is then appended to the given layout.
     */
    private void createSection(LinearLayout linearLayout, @DrawableRes int drawable, CharSequence text) {
        LinearLayout headerLayout = ViewUtils.createLinearLayoutHorizontal(this);
        // The dp values are converted once: 8 dp top margin, 14 dp left margin and a 28 dp square
        // icon.
        int top = DimensUtils.dpToPx(8), sides = DimensUtils.dpToPx(14), size = DimensUtils.dpToPx(28);
        ImageView imageView = new ImageView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.setMargins(sides, top, 0, 0);
        imageView.setLayoutParams(layoutParams);
        imageView.setImageTintList(ColorUtils.getTint(Constants.COLOR_BLUE_DARK));
        imageView.setImageResource(drawable);
        headerLayout.addView(imageView);
        // The title is uppercased with the default locale before the view is created.
        TextView titleView = ViewUtils.createTextView(this, text.toString().toUpperCase());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_sub));
        titleView.setTextColor(Constants.COLOR_BLUE_DARK);
        Utils.setFontCatamaranBold(this, titleView);
        headerLayout.addView(titleView);
        linearLayout.addView(headerLayout);
    }

    private void testPayment() {
        pay(null);
    }

}
