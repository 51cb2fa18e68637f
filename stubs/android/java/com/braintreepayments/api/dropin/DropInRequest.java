// Stand-in for Braintree Drop-In (com.braintreepayments.api:drop-in 4.x), which is not served
// here and whose payment service can't be reached. getIntent opens the stand-in DropInActivity,
// which answers that nothing was paid. Only what this app calls is provided.
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

public class DropInRequest {

    /** The token only matters to the real payment screen. */
    public DropInRequest clientToken(String clientToken) {
        return this;
    }

    /** For startActivityForResult. */
    public Intent getIntent(Context context) {
        return new Intent(context, DropInActivity.class);
    }
}
