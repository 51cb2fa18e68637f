// Stand-in for Braintree Drop-In's payment screen (com.braintreepayments.api:drop-in), which is
// not served here and whose payment service can't be reached. No payment can be made, so it
// finishes at once with RESULT_CANCELED, as when the user backs out of the real screen.
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.os.Bundle;

public class DropInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
