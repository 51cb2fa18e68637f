/*
 * Drives booking and payment under Robolectric. On the tour event's entity screen, places are
 * entered in the booking dialog and Pay starts the Braintree DropInActivity for a result.
 * paymentScreen takes that intent, and answer runs DropInActivity and passes its result code and
 * intent back to the calling screen. The paid test skips DropInActivity and delivers a RESULT_OK
 * nonce directly. The server's accept-payments flag is shared by tests, so that test sets it and
 * clears it in a finally block.
 */
package com.pellatec.utils.generic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.braintreepayments.api.dropin.DropInActivity;
import com.braintreepayments.api.dropin.DropInResult;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.pellatec.PlanTestBase;
import com.pellatec.R;
import com.pellatec.activity.EntityActivity;
import com.pellatec.activity.MenuActivity;
import com.pellatec.activity.PreferencesActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: booking and payment (SmartDao.bookItem, GenericActivity.pay), from the entity and from Preferences. */
public class GenericActivityTest extends PlanTestBase {

    /** Books two places on the tour's first day and taps Pay: the payment screen's intent. The total sums the times' rows. */
    private ShadowActivity.IntentForResult bookTheTour(EntityActivity entity) {
        waitFor("the Book button", () -> shows(entity, "Book"));
        scrollTap(entity, "Book");
        // Index 2 on the schedule picker selects the day whose two time slots are asserted next.
        pickScheduleDay(entity, 2);
        assertTrue(shows(entity, "11:00 - 12:30") && shows(entity, "16:00 - 17:30"));
        // The total reads zero until a quantity is entered.
        assertTrue(shows(entity, "0 eur"));
        ViewGroup rows = ShadowDialog.getLatestDialog().findViewById(R.id.layout);
        ((EditText) first(rows.getChildAt(0), v -> v instanceof EditText)).setText("2");
        assertTrue(shows(entity, "30 eur"));
        ((EditText) first(rows.getChildAt(1), v -> v instanceof EditText)).setText("1");
        assertTrue(shows(entity, "45 eur"));
        tap(entity, "Pay");
        return paymentScreen(entity);
    }

    private ShadowActivity.IntentForResult paymentScreen(Activity activity) {
        // The activity is started asynchronously, so this polls the shadow;
        // getNextStartedActivityForResult then removes the intent, and a second call would not
        // find it.
        waitFor("the payment screen", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        // A launch aimed at any class other than DropInActivity fails here.
        assertEquals(DropInActivity.class.getName(), pay.intent.getComponent().getClassName());
        return pay;
    }

    /** Runs the billing stand-in's screen and hands its answer back. */
    private void answer(Activity activity, Intent pay) {
        // DropInActivity is started with the captured intent, and its result code and result
        // intent are passed to the caller as the platform would; settle lets the caller react.
        DropInActivity dropIn = start(DropInActivity.class, pay);
        shadowOf(activity).receiveResult(pay, shadowOf(dropIn).getResultCode(), shadowOf(dropIn).getResultIntent());
        settle();
    }

    @Test
    public void bookingTheTourEndsAtTheBillingStandInsCancel() {
        MenuActivity home = home();
        EntityActivity entity = start(EntityActivity.class, EntityActivity.newInstance(home, "event", "e-tour"));
        // With no payment made in DropInActivity, the entity screen shows the cancel message.
        answer(entity, bookTheTour(entity).intent);
        waitFor("the cancel", () -> shows(entity, "Payment cancelled"));
    }

    @Test
    public void aPaidBookingIsConfirmed() {
        MenuActivity home = home();
        EntityActivity entity = start(EntityActivity.class, EntityActivity.newInstance(home, "event", "e-tour"));
        Intent pay = bookTheTour(entity).intent;
        // The server accepts payments only inside this try; finally restores refusal even if an
        // assertion fails.
        server.acceptPayments(true);
        try {
            // The result intent is built by hand under the drop-in result extra key and delivered
            // with RESULT_OK, without running DropInActivity.
            Intent paid = new Intent().putExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT",
                    new DropInResult(new PaymentMethodNonce("fake-valid-nonce")));
            shadowOf(entity).receiveResult(pay, Activity.RESULT_OK, paid);
            waitFor("the confirmation", () -> shows(entity, "Booking confirmed"));
        } finally {
            server.acceptPayments(false);
        }
        // Close dismisses the confirmation.
        tap(entity, "Close");
        assertTrue(!shows(entity, "Booking confirmed"));
    }

    @Test
    public void preferencesTestPaymentGoesTheSameWay() {
        MenuActivity home = home(true);
        PreferencesActivity preferences = start(PreferencesActivity.class, PreferencesActivity.newInstance(home));
        // Preferences launches the same DropInActivity, and returning from it gives the same
        // cancel message.
        scrollTap(preferences, "Test payment");
        answer(preferences, paymentScreen(preferences).intent);
        waitFor("the cancel", () -> shows(preferences, "Payment cancelled"));
    }
}
