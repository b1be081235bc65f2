/*
 * Stand-in for the credit-card field of com.alihafizji:creditcardedittext, which no registry here serves:
 * a plain EditText with the one call the activity makes.
 */
package com.alihafizji.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CreditCardEditText extends EditText {
    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The card number typed, without the spaces that group its digits. */
    public String getCreditCardNumber() {
        return getText().toString().replace(" ", "");
    }
}
