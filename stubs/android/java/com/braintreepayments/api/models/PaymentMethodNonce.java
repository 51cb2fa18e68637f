// Stand-in for Braintree's payment method nonce (com.braintreepayments.api), which is not served
// here: the one-time token of a payment method, which the app sends to its server to charge.
package com.braintreepayments.api.models;

public class PaymentMethodNonce {
    private final String nonce;

    public PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }
}
