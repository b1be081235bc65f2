/*
 * Checks what the product screen does when it opens: the single products request it makes, the
 * items and currencies it lists for the stored account, and how it closes on a failed or empty
 * answer. item() reads a grid button's text.
 */
package com.milenor.lxtream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.milenor.lxtream.Utils.SP;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class OpenScreenTest extends ServerTest {

    static String item(RenewProductActivity activity, int i) {
        return ((TextView) activity.renewGridView.getChildAt(i)).getText().toString();
    }

    @Test
    public void listsTheAccountsProductsNewestValidityFirst() {
        RenewProductActivity activity = start();

        assertEquals(1, sent("/renew/products").size());
        // The token is sent URL-encoded, so each '=' in it becomes %3D.
        assertEquals("/renew/products?token=" + RenewProductActivity.costomToken.replace("=", "%3D"),
                sent("/renew/products").get(0).getPath());
        assertEquals(3, activity.renewGridView.getChildCount());
        // Items come in the order 12, 3 and 1 months, and the validity line says months even for
        // one.
        assertEquals("QHDTV 12 months\n12 months\n99.99 USD", item(activity, 0));
        assertEquals("QHDTV 3 months\n3 months\n29.99 USD", item(activity, 1));
        assertEquals("QHDTV 1 month\n1 months\n11.99 USD", item(activity, 2));
        assertEquals(2, activity.spinner.getCount());
        assertEquals("USD", ((TextView) activity.spinner.getSelectedView()).getText());
    }

    @Test
    public void listsTheAccountsProductsWhenNoneIsQhdtv() {
        // Another account type, with no QHDTV products in the answer, still lists one item, priced
        // in EUR.
        SP.put("type", "003");
        answers.put("/renew/products", answers.get("/renew/products").replace("QHDTV", "OTHER"));
        RenewProductActivity activity = start();
        assertEquals(1, activity.renewGridView.getChildCount());
        assertEquals("SUBTV 12 months\n12 months\n79.99 EUR", item(activity, 0));
    }

    @Test
    public void failedOrEmptyAnswersToastAndClose() {
        // With no answer the stub returns 500, which toasts the network error and finishes the
        // screen; an empty data list toasts the data error instead.
        answers.remove("/renew/products");
        assertTrue(start().isFinishing());
        assertEquals(App.getContext().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        answers.put("/renew/products", "{\"status\": 0, \"data\": []}");
        assertTrue(start().isFinishing());
        assertEquals(App.getContext().getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
    }
}
