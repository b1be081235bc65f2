/*
 * Base class for the screen tests. Before each test it starts a mock web server that answers each
 * request from the answers map by path and records every request, and it stores a signed-in
 * account in preferences. Tests edit answers before calling start(), then use sent and assertSent
 * to inspect what the app posted, dialogText to read the result dialog, and until to let
 * background answers reach the main thread.
 */
package com.milenor.lxtream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milenor.lxtream.Utils.SP;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Serves the test's own answers, by path, on the server address that the app's settings name. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    final MockWebServer server = new MockWebServer();
    /**
     * Keyed by path without the query, and read on the server's thread, hence a concurrent map.
     */
    final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Every request in arrival order, appended from the server thread.
     */
    final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    @Before
    public void serve() throws Exception {
        answers.put("/ip", "127.0.0.2");
        // Default answers are a fixed IP for the lookup and the products listing from
        // stubs/products.json; tests may replace or remove them.
        answers.put("/renew/products", new String(Files.readAllBytes(Paths.get("stubs/products.json")), StandardCharsets.UTF_8));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                // The query is cut off, so /renew/products?token=... matches /renew/products; a
                // path with no answer gets a 500.
                String body = answers.get(request.getPath().split("\\?")[0]);
                return body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body);
            }
        });
        // This fixed address must match the server address that the app's settings name.
        server.start(InetAddress.getByName("127.0.0.1"), 8723);
        SP.put("type", "001");
        SP.put("code", "CODE-1");
        SP.put("activeCode", "ACTIVE-1");
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /** Starts the activity and waits until the products request and the IP lookup are answered. */
    RenewProductActivity start() {
        // Counting earlier lookups lets a second start in the same test wait for its own fresh
        // lookup.
        int lookups = sent("/ip").size();
        RenewProductActivity activity = Robolectric.buildActivity(RenewProductActivity.class).setup().get();
        // A finishing activity also ends the wait, for the tests where the products answer fails.
        until(() -> sent("/ip").size() > lookups && (activity.renewGridView.getChildCount() > 0 || activity.isFinishing()));
        return activity;
    }

    /** Picks the product at that position and fills the card form with valid details: a card that expires this month. */
    static void fillForm(RenewProductActivity activity, int product) {
        activity.renewGridView.getChildAt(product).performClick();
        activity.fullname_add.setText("Ann");
        activity.lastname_add.setText("Lee");
        activity.address_add.setText("1 Main St");
        activity.city_ed.setText("Ottawa");
        activity.state_add.setText("Ontario");
        activity.coutry_add.setText("Canada");
        activity.emailAddress.setText("ann.lee@post-office.example.info");
        activity.creditCardEditText.setText("4242 4242 4242 4242");
        activity.csvEdit.setText("123");
        activity.firstName.setText("Ann Lee");
        // Calendar.MONTH is 0-based, so it indexes MonthOne.month directly, and year 0 is the
        // current year.
        activity.spinnerMonth.setSelection(Calendar.getInstance().get(Calendar.MONTH));
        activity.spinnerYear.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the form fields that the last request to that path carried, given as name, value, name, value... */
    void assertSent(String path, String... fields) {
        List<RecordedRequest> sent = sent(path);
        // The form body is parsed as a query string; clone leaves the recorded body unread for
        // later calls.
        HttpUrl form = HttpUrl.get("http://form/?" + sent.get(sent.size() - 1).getBody().clone().readUtf8());
        for (int i = 0; i < fields.length; i += 2) {
            // The field name is the assertion message, so a failure says which field differed.
            assertEquals(fields[i], fields[i + 1], form.queryParameter(fields[i]));
        }
    }

    /** What the result dialog shows, or null when none shows. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                ? ((TextView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).getText().toString() : null;
    }

    List<RecordedRequest> sent(String path) {
        // Matches by prefix, so paths that carry query strings are included.
        return requests.stream().filter(r -> r.getPath().startsWith(path)).collect(Collectors.toList());
    }

    /** Runs the main thread's work until the condition holds, for up to ten seconds. */
    static void until(BooleanSupplier condition) {
        // 1000 rounds of 10 ms make the ten seconds; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
