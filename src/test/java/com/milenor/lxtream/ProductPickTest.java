/*
 * Checks the product screen's interactions: switching currency reprices the items, and picking a
 * product swaps the list for the card form, which the previous button or Back undoes.
 */
package com.milenor.lxtream;

import static com.milenor.lxtream.OpenScreenTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;

public class ProductPickTest extends ServerTest {

    @Test
    public void anotherCurrencyRepricesTheGrid() {
        RenewProductActivity activity = start();
        activity.spinner.setSelection(1);
        // Running the looper lets the selection's callback reprice the grid before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("QHDTV 12 months\n12 months\n92.99 EUR", item(activity, 0));
    }

    @Test
    public void aProductOpensTheCardFormAndBackReturnsToTheList() {
        RenewProductActivity activity = start();
        activity.renewGridView.getChildAt(1).performClick();
        assertEquals(View.GONE, activity.productLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.creditLayout.getVisibility());

        activity.findViewById(R.id.previos_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.productLayout.getVisibility());
        assertEquals(View.GONE, activity.creditLayout.getVisibility());

        activity.renewGridView.getChildAt(1).performClick();
        // The first Back returns from the form to the list; a second Back closes the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.productLayout.getVisibility());
        assertEquals(View.GONE, activity.creditLayout.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
