/*
 * Drives the card order against the test server. A valid form posts one order with the expected
 * fields and shows the server's verdict; each invalid field raises its own toast and sends
 * nothing; and the result dialog either closes the screen or is dismissed. order() is the shared
 * setup: it answers /renew/order with a chosen status code and waits for the dialog to change.
 */
package com.milenor.lxtream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.milenor.lxtream.DB.MonthOne;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CardOrderTest extends ServerTest {

    /**
     * Clicks confirm and runs the main looper, so the toast or dialog it posts appears before the
     * assertions.
     */
    static void pressNext(RenewProductActivity activity) {
        activity.confimButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    RenewProductActivity order(String resultStatusCode) {
        answers.put("/renew/order", "{\"resultStatusCode\": \"" + resultStatusCode + "\", \"message\": \"Card declined\"}");
        RenewProductActivity activity = start();
        fillForm(activity, 1);
        activity.confimButton.performClick();
        // The processing text shows right after the click, before the answer comes back from the
        // io thread.
        assertEquals(App.getContext().getString(R.string.payment_processing), dialogText());
        // Waits for both the request and the changed dialog text, since the answer arrives
        // asynchronously.
        until(() -> !sent("/renew/order").isEmpty() && !App.getContext().getString(R.string.payment_processing).equals(dialogText()));
        return activity;
    }

    @Test
    public void aValidFormSendsTheOrderAndShowsTheAnswer() {
        order("EXECUTE_FAIL");
        assertEquals(1, sent("/renew/order").size());
        // name carries the firstName field's text from fillForm, the expiry is the current month
        // and year, and ip is the /ip answer.
        assertSent("/renew/order", "sku", "QHD-3", "price", "29.99", "currency", "USD", "name", "Ann Lee",
                "code", "CODE-1", "address", "1 Main St", "city", "Ottawa", "state", "Ontario", "country", "Canada",
                "email", "ann.lee@post-office.example.info", "cardNumber", "4242424242424242",
                "expiryMonth", MonthOne.month[Calendar.getInstance().get(Calendar.MONTH)], "expiryYear", MonthOne.years[0], "ip", "127.0.0.2");
        assertEquals("Payment failed: Card declined", dialogText());
    }

    @Test
    public void checkBankCardIdWantsFifteenToNineteenDigitsPassingLuhn() {
        // The Luhn check and the 15 to 19 digit bound are tested separately: zeros pass the
        // checksum, so the 14- and 20-digit strings fail on length alone.
        assertTrue(RenewProductActivity.checkBankCardId("4242424242424242"));
        assertFalse(RenewProductActivity.checkBankCardId("4242424242424241"));
        assertTrue(RenewProductActivity.checkBankCardId("000000000000000"));
        assertFalse(RenewProductActivity.checkBankCardId("00000000000000"));
        assertFalse(RenewProductActivity.checkBankCardId("00000000000000000000"));
        assertFalse(RenewProductActivity.checkBankCardId(null));
    }

    @Test
    public void eachMistakeGetsItsToastAndSendsNothing() {
        RenewProductActivity activity = start();
        activity.renewGridView.getChildAt(0).performClick();
        pressNext(activity);
        // With no card entered the first check fails, and the button stays clickable for another
        // try.
        assertEquals("Please enter the card number", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.confimButton.isClickable());

        // Each case refills a valid form and then breaks one field, so only that field's check can
        // fire.
        fillForm(activity, 0);
        activity.creditCardEditText.setText("4242 4242 4242 4241");
        pressNext(activity);
        assertEquals(activity.getString(R.string.card_wrong), ShadowToast.getTextOfLatestToast());

        fillForm(activity, 0);
        activity.expiryYear = "2020";
        pressNext(activity);
        assertEquals(activity.getString(R.string.card_expired), ShadowToast.getTextOfLatestToast());

        fillForm(activity, 0);
        activity.emailAddress.setText("ann@mail");
        pressNext(activity);
        assertEquals(activity.getString(R.string.email_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.confimButton.isClickable());
        assertNull(dialogText());
        // Across all four mistakes, no dialog opened and no order went out.
        assertTrue(sent("/renew/order").isEmpty());
    }

    @Test
    public void theResultDialogClosesTheScreenOnSuccessAndIsDismissedOnFailure() {
        for (String closing : new String[] {"EXECUTE_SUCCESS", "CODE_FOUND"}) {
            RenewProductActivity activity = order(closing);
            // Centre on the dialog after success or code-found closes the screen.
            ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
            assertTrue(activity.isFinishing());
        }
        RenewProductActivity activity = order("EXECUTE_FAIL");
        // Back after a failure only closes the dialog and re-enables confirm.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(dialogText());
        assertFalse(activity.isFinishing());
        assertTrue(activity.confimButton.isClickable());
    }
}
