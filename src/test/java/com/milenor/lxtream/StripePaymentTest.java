/*
 * Runs the renewal activity's Stripe payment flow against canned answers by path and checks the
 * requests sent and the dialog, toast and confirm button; each test polls with until before
 * asserting.
 */
package com.milenor.lxtream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StripePaymentTest extends ServerTest {
    /**
     * Status 1 with a stripe gateway type, the answer after which a payment request is expected.
     */
    static final String KEY = "{\"status\": 1, \"api_publish_key\": \"pk_test\", \"gateway_type\": \"stripe\"}";

    @Test
    public void aValidCardSendsItsTokenWithTheOrder() {
        answers.put("/renew/key", KEY);
        // A declined answer surfaces as dialog text the test can wait on.
        answers.put("/renew/payment", "{\"resultStatusCode\": \"EXECUTE_FAIL\", \"message\": \"Card declined\"}");
        RenewProductActivity activity = start();
        fillForm(activity, 2);
        activity.onNextClick();
        until(() -> "Payment failed: Card declined".equals(dialogText()));

        // An '=' in the token is expected percent-encoded as %3D.
        assertEquals("/renew/key?token=" + RenewProductActivity.costomToken.replace("=", "%3D") + "&payment=live",
                sent("/renew/key").get(0).getPath());
        // Reads a clone, since reading consumes the body that assertSent still needs.
        assertTrue(sent("/renew/payment").get(0).getBody().clone().readUtf8().startsWith("stripeToken=tok_"));
        assertSent("/renew/payment", "activeCode", "ACTIVE-1", "amount", "11.99", "currency", "USD", "sku", "QHD-1",
                "gatewayType", "stripe", "ip", "127.0.0.2");
    }

    @Test
    public void aFailedPaymentRequestClosesTheWaitingDialog() {
        // With no payment answer registered, the payment request fails.
        answers.put("/renew/key", KEY);
        RenewProductActivity activity = start();
        fillForm(activity, 0);
        activity.onNextClick();
        until(() -> !sent("/renew/payment").isEmpty() && dialogText() == null);
        assertTrue(activity.confimButton.isClickable());
    }

    @Test
    public void aRefusedKeyToastsAndPaysNothing() {
        // Status 0 refuses the key.
        answers.put("/renew/key", "{\"status\": 0}");
        RenewProductActivity activity = start();
        fillForm(activity, 0);
        activity.onNextClick();
        until(() -> activity.getString(R.string.check_network).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(dialogText());
        assertTrue(activity.confimButton.isClickable());
        assertTrue(sent("/renew/payment").isEmpty());
    }
}
