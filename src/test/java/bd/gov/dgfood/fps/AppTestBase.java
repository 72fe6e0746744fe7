/*
 * Shared base for the Robolectric UI tests. Before each test it starts a FarmerApiServer seeded
 * from a properties file and points ApiClient at it. It also resets static BanglaUtils session
 * state, because that state would otherwise carry over from the previous test in the same JVM.
 * After each test it stops the server. The static helpers drive screens by calling handlers
 * directly, then poll by idling the main looper, because results arrive from worker threads. Tests
 * usually call login or loginAs, then waitForScreen or waitForMessage, then press.
 */
package bd.gov.dgfood.fps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

import app.bangla.ApiClient;
import app.bangla.BanglaUtils;
import stubs.FarmerApiServer;

/** Starts the stub API server for each test and waits on the app's worker threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * In these tests, the ACTIVE farmer has an allotted paddy application and the NEW farmer has
     * not applied yet.
     */
    static final String ACTIVE_NID = "19852690412345678", ACTIVE_PASSWORD = "krishok2026";
    static final String NEW_NID = "4151234567", NEW_PASSWORD = "dhan12345";
    protected FarmerApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port. getPort then returns the real port, which goes
        // into the base URL.
        server = new FarmerApiServer(0, "stubs/seed.properties");
        server.start();
        ApiClient.setBaseUrl("http://127.0.0.1:" + server.getPort() + "/fps/FarmerApiV1/");
        BanglaUtils.setReApplication(false);
        BanglaUtils.setFarmerId(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper until the condition holds, failing after ten seconds. */
    static <T> T waitFor(Supplier<T> found) {
        long end = System.currentTimeMillis() + 10000;
        T value;
        // The loop continues while the value is null or Boolean.FALSE. A Supplier<Boolean>
        // therefore waits for true, and any other supplier waits for a non-null value, which is
        // returned.
        while ((value = found.get()) == null || Boolean.FALSE.equals(value)) {
            // The deadline is checked before each idle, so a stuck wait fails with "timed out"
            // after about ten seconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling runs callbacks that worker threads posted to the main thread. The short sleep
            // gives those threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return value;
    }

    /** Waits until the activity starts cls and opens that screen. */
    static <T extends Activity> T waitForScreen(Activity from, Class<T> cls) {
        Intent intent = waitFor(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            // getNextStartedActivity removes the intent it returns. An intent for another class is
            // dropped and polling continues; an intent for cls ends the wait.
            return next == null || next.getComponent().getClassName().equals(cls.getName()) ? next : null;
        });
        // The new screen is built from the captured intent, so its extras reach it, and is taken
        // through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for a shown dialog other than a progress dialog and returns its message. */
    static String waitForMessage() {
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Only a showing dialog with an android.R.id.message view counts. ProgressDialog is
            // excluded so that a busy spinner is not read as the reply.
            TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
            return message == null || dialog instanceof android.app.ProgressDialog ? null : message.getText().toString();
        });
    }

    /** Waits for a message, closes it and returns its text. */
    static String dismissMessage() {
        String message = waitForMessage();
        // Dismisses the latest dialog, which is the one whose text was just read.
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    /** Presses a button of the latest androidx dialog and runs what it posts. */
    static void press(int button) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling after the click runs whatever the button handler posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens MainActivity and logs in with the given NID and password. */
    static MainActivity login(String nid, String password) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((TextView) activity.findViewById(R.id.editText)).setText(nid);
        ((TextView) activity.findViewById(R.id.editText2)).setText(password);
        // Returns without waiting. Callers then wait for the dashboard or for a message.
        activity.loginClick(activity.findViewById(R.id.editText));
        return activity;
    }

    /** Logs in through MainActivity and returns the dashboard it opens. */
    static DashboardActivity loginAs(String nid, String password) {
        return waitForScreen(login(nid, password), DashboardActivity.class);
    }
}
