// Stand-in for Braintree Drop-In (com.braintreepayments.api:drop-in 4.x), which is not served
// here and whose payment service can't be reached. getIntent opens the stand-in DropInActivity,
// which answers that nothing was paid. Only what this app calls is provided.
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

public class DropInRequest {
    private String clientToken;

    public DropInRequest clientToken(String clientToken) {
        this.clientToken = clientToken;
        return this;
    }

    /** For startActivityForResult; the token travels in the extra "clientToken". */
    public Intent getIntent(Context context) {
        return new Intent(context, DropInActivity.class).putExtra("clientToken", clientToken);
    }
}
