// Stand-in for Braintree Drop-In's result (com.braintreepayments.api:drop-in), which is not
// served here. The real screen returns it in the extra
// "com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT" after a payment. Nothing here makes
// one (the stand-in DropInActivity only cancels); it is public and Parcelable so that a test can
// hand a paid result to the app.
package com.braintreepayments.api.dropin;

import android.os.Parcel;
import android.os.Parcelable;

import com.braintreepayments.api.models.PaymentMethodNonce;

public class DropInResult implements Parcelable {
    private final PaymentMethodNonce paymentMethodNonce;

    public DropInResult(PaymentMethodNonce paymentMethodNonce) {
        this.paymentMethodNonce = paymentMethodNonce;
    }

    public PaymentMethodNonce getPaymentMethodNonce() {
        return paymentMethodNonce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentMethodNonce != null ? paymentMethodNonce.getNonce() : null);
    }

    public static final Creator<DropInResult> CREATOR = new Creator<DropInResult>() {
        @Override
        public DropInResult createFromParcel(Parcel source) {
            String nonce = source.readString();
            return new DropInResult(nonce != null ? new PaymentMethodNonce(nonce) : null);
        }

        @Override
        public DropInResult[] newArray(int size) {
            return new DropInResult[size];
        }
    };
}
