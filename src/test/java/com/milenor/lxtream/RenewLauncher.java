/*
 * Runs the renewal screen under Robolectric as a manual tool rather than an assertion test.
 * start() stores the account from system properties, launches the activity and then replays the
 * steps property one step at a time. After the launch and after each step, settle() lets network
 * answers land. print() then writes a text picture of the visible views, the focused view, the
 * latest toast and any open dialog to standard output.
 */
package com.milenor.lxtream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Spinner;
import android.widget.TextView;

import com.milenor.lxtream.Utils.SP;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts RenewProductActivity in its host, Robolectric, against the server that settings.xml names, after
 * storing the signed-in account as sign-in would, and prints its screen. -Dsteps="step;step" runs steps first,
 * printing the screen after each: select ID N, type ID TEXT, click ID, item N, key NAME, next ID, focus ID, stripe.
 */
@RunWith(RobolectricTestRunner.class)
public class RenewLauncher {
    /**
     * Set by start() and used by every step and by the printers.
     */
    RenewProductActivity activity;

    @Test
    public void start() throws Exception {
        // Each property falls back to the same value that ServerTest stores.
        SP.put("type", System.getProperty("type", "001"));
        SP.put("code", System.getProperty("code", "CODE-1"));
        SP.put("activeCode", System.getProperty("activeCode", "ACTIVE-1"));
        activity = Robolectric.buildActivity(RenewProductActivity.class).setup().get();
        settle();
        print("start");
        // Splitting the empty default on ';' yields one blank step, which the trim check skips.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                // Splitting into at most three parts lets the text of a type step contain spaces.
                run(step.trim().split(" ", 3));
                settle();
                print(step.trim());
            }
        }
    }

    void run(String[] step) {
        switch (step[0]) {
            case "select": ((Spinner) view(step[1])).setSelection(Integer.parseInt(step[2])); break;
            // A type step without text clears the field.
            case "type": ((TextView) view(step[1])).setText(step.length > 2 ? step[2] : ""); break;
            case "click": view(step[1]).performClick(); break;
            case "item": activity.renewGridView.getChildAt(Integer.parseInt(step[1])).performClick(); break;
            case "next": ((TextView) view(step[1])).onEditorAction(EditorInfo.IME_ACTION_NEXT); break;
            case "focus": view(step[1]).requestFocus(); break;
            case "stripe": activity.onNextClick(); break;
            case "key":
                // Key names are the constant's suffix, such as DPAD_DOWN or BACK; a showing dialog
                // gets the key instead of the activity.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + step[1]);
                Dialog dialog = ShadowDialog.getLatestDialog();
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent event = new KeyEvent(action, code);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dispatchKeyEvent(event);
                    } else {
                        activity.dispatchKeyEvent(event);
                    }
                }
                break;
            default: throw new IllegalArgumentException("unknown step " + step[0]);
        }
    }

    View view(String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    void settle() throws InterruptedException {
        // 150 rounds of a 10 ms sleep and a looper run, about 1.5 seconds, give io-thread answers
        // time to be posted and handled.
        for (int i = 0; i < 150; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    void print(String step) {
        StringBuilder screen = new StringBuilder("\n== " + step + "\n");
        if (activity.isFinishing()) {
            screen.append("the screen is closed\n");
        } else {
            describe(activity.findViewById(android.R.id.content), screen);
        }
        View focus = activity.getWindow().getDecorView().findFocus();
        // Views without an id, such as the grid's buttons, are named by their text instead.
        screen.append("focus: ").append(focus == null ? "-" : focus.getId() != View.NO_ID
                ? activity.getResources().getResourceEntryName(focus.getId()) : ((TextView) focus).getText().toString().replace("\n", " | "));
        screen.append("\ntoast: ").append(ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            describe(dialog.findViewById(android.R.id.content), screen.append("\ndialog: "));
        }
        System.out.println(screen);
    }

    void describe(View view, StringBuilder screen) {
        // Hidden and gone views are left out, along with their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : activity.getResources().getResourceEntryName(view.getId()) + ": ";
        // Spinner is tested before ViewGroup, which it also is, so its choices print as one line
        // such as USD of [USD, EUR] rather than as its child views.
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            List<CharSequence> choices = new ArrayList<>();
            for (int i = 0; i < spinner.getCount(); i++) {
                choices.add(((TextView) spinner.getAdapter().getView(i, null, spinner)).getText());
            }
            screen.append(id).append(choices.isEmpty() ? "-" : choices.get(spinner.getSelectedItemPosition()) + " of " + choices).append("\n");
        } else if (view instanceof TextView) {
            screen.append(id).append(((TextView) view).getText().toString().replace("\n", " | ")).append("\n");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
