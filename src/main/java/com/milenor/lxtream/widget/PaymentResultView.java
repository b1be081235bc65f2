/*
 * A centred text view that starts on the processing message and switches to one of three endings
 * once the order's answer arrives through setPaymentResult.
 */
package com.milenor.lxtream.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.milenor.lxtream.DB.RenewResult;
import com.milenor.lxtream.R;

/** The payment dialog's content: "processing" until the server's result is set. */
public class PaymentResultView extends TextView {

    public PaymentResultView(Context context) {
        super(context);
        // This is 32 density-independent pixels, for example 64 px on a screen of density 2.
        int padding = (int) (32 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextSize(20);
        setText(R.string.payment_processing);
    }

    public void setPaymentResult(RenewResult result) {
        // Codes are compared ignoring case. Any other code, null included, shows the failure text
        // with the server's message filled in.
        if ("EXECUTE_SUCCESS".equalsIgnoreCase(result.resultStatusCode)) {
            setText(R.string.payment_success);
        } else if ("CODE_FOUND".equalsIgnoreCase(result.resultStatusCode)) {
            setText(R.string.payment_code_found);
        } else {
            setText(getResources().getString(R.string.payment_failed, result.message));
        }
    }
}
