/*
 * Checks focus movement on the product screen and the card form. D-pad presses move between the
 * currency spinner and the grid and through the form fields, and the keyboard's Next action moves
 * between card fields. Each press is sent as a down and up pair, and the main looper runs before
 * focus is asserted.
 */
package com.milenor.lxtream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;

public class NavigationTest extends ServerTest {

    static void press(RenewProductActivity activity, int keyCode, View expected) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(expected.isFocused());
    }

    @Test
    public void dpadMovesBetweenCurrencyAndGridAndThroughTheCardForm() {
        RenewProductActivity activity = start();
        activity.spinner.requestFocus();
        // Down from the currency spinner lands on the first product, and up returns to the
        // spinner.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, activity.renewGridView.getChildAt(0));
        press(activity, KeyEvent.KEYCODE_DPAD_UP, activity.spinner);

        // Picking a product opens the card form. Down then goes card number, csvEdit,
        // spinnerMonth, fullname_add, and up walks the same chain back.
        activity.renewGridView.getChildAt(0).performClick();
        activity.creditCardEditText.requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, activity.csvEdit);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, activity.spinnerMonth);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, activity.fullname_add);
        // From firstName, down goes to emailAddress and up goes to spinnerMonth; from confirm, up
        // goes to emailAddress.
        activity.firstName.requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, activity.emailAddress);
        press(activity, KeyEvent.KEYCODE_DPAD_UP, activity.fullname_add);
        activity.confimButton.requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_UP, activity.emailAddress);
        activity.firstName.requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_UP, activity.spinnerMonth);
        press(activity, KeyEvent.KEYCODE_DPAD_UP, activity.csvEdit);
        press(activity, KeyEvent.KEYCODE_DPAD_UP, activity.creditCardEditText);
    }

    @Test
    public void theKeyboardsNextMovesThroughTheCardFields() {
        RenewProductActivity activity = start();
        activity.renewGridView.getChildAt(0).performClick();
        // Next on the card number moves to csvEdit and then to the month spinner; Next on
        // firstName moves to the email field.
        activity.creditCardEditText.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(activity.csvEdit.isFocused());
        activity.csvEdit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(activity.spinnerMonth.isFocused());
        activity.firstName.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertTrue(activity.emailAddress.isFocused());
    }
}
