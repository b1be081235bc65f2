/* Stand-in for the Stripe SDK (a billing service, not rebuilt here): the callback of Stripe.createToken. */
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
    void onSuccess(Token token);

    void onError(Exception error);
}
