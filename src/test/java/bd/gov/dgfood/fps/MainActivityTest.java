/*
 * Tests the login screen: the version label, successful and saved logins, rejected logins, the
 * password-visibility toggle and server choice. Most tests log in against the stub server through
 * AppTestBase helpers. Some steer the server by editing its seed first.
 */
package bd.gov.dgfood.fps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.bangla.ApiClient;
import app.bangla.BanglaUtils;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launcherShowsLoginScreenWithBanglaVersion() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("\u09b8\u0982\u09b8\u09cd\u0995\u09b0\u09a3: \u09e7.\u09e8.\u09e6",
                ((TextView) activity.findViewById(R.id.textViewVersion)).getText().toString());
    }

    @Test
    public void goodLoginOpensDashboardWithSession() {
        assertNotNull(loginAs(ACTIVE_NID, ACTIVE_PASSWORD));
        // The token the server issued at login is kept in BanglaUtils as the session.
        assertEquals(server.farmers.get(ACTIVE_NID).get("token"), BanglaUtils.getToken());
    }

    @Test
    public void savedLoginIsFilledInOnNextStart() {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        ((TextView) first.findViewById(R.id.editText)).setText(NEW_NID);
        ((TextView) first.findViewById(R.id.editText2)).setText(NEW_PASSWORD);
        ((CheckBox) first.findViewById(R.id.checkBox)).setChecked(true);
        first.loginClick(first.findViewById(R.id.editText));
        waitForScreen(first, DashboardActivity.class);
        MainActivity next = Robolectric.setupActivity(MainActivity.class);
        assertEquals(NEW_NID, ((TextView) next.findViewById(R.id.editText)).getText().toString());
        assertEquals(NEW_PASSWORD, ((TextView) next.findViewById(R.id.editText2)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void badLoginsShowMessagesAndStayOnLoginScreen() {
        // result is replaced with a fresh map. assertSame then shows that the 11-digit NID is
        // rejected by the app's length check, whose message lists 13, 10 and 17, without any reply
        // replacing the map.
        Map<String, String> before = ApiClient.result = new HashMap<>();
        login("12345678901", NEW_PASSWORD);
        assertTrue(dismissMessage().contains("১৩ অথবা ১০ অথবা ১৭ সংখ্যার"));
        assertSame(before, ApiClient.result);
        login(NEW_NID, "wrong-pass");
        assertEquals("জাতীয় পরিচয়পত্র নম্বর অথবা পাসওয়ার্ড সঠিক নয়।", dismissMessage());
        // A minimum version code of 99 makes the login reply ask for an update instead of opening
        // the dashboard.
        server.seed.put("min_version_code", "99");
        MainActivity old = login(NEW_NID, NEW_PASSWORD);
        assertEquals("আপনার অ্যাপটি গুগল প্লে স্টোরে থেকে আপডেট করে নিন।", waitForMessage());
        assertNull(shadowOf(old).getNextStartedActivity());
    }

    @Test
    public void eyeIconShowsAndHidesPasswordOnLoginAndRegisterScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        toggleTwice(activity.findViewById(R.id.editText2));
        activity.newFarmer(activity.findViewById(R.id.editText));
        toggleTwice(waitForScreen(activity, RegisterActivity.class).findViewById(R.id.editText4));
    }

    private static void toggleTwice(TextView field) {
        for (int icon : new int[]{R.drawable.show_password, R.drawable.hide_password}) {
            // x falls in the middle of the right compound padding, where the eye icon is drawn,
            // and the touch is a single ACTION_UP.
            float x = field.getRight() - field.getTotalPaddingRight() / 2f;
            assertTrue(field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0)));
            // The first tap clears the transformation, showing the password, and sets the
            // show_password icon. The second tap hides it again and sets hide_password.
            assertEquals(icon == R.drawable.show_password, field.getTransformationMethod() == null);
            assertEquals(icon, shadowOf(field.getCompoundDrawables()[2]).getCreatedFromResId());
        }
    }

    @Test
    public void chooseServerSetsLabelAndSavesChoice() throws Exception {
        // ENDPOINTS is a private static array, read here through reflection.
        Field endpoints = ApiClient.class.getDeclaredField("ENDPOINTS");
        endpoints.setAccessible(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // testMode is static, and it is set back to false at the end.
        BanglaUtils.testMode = true;
        String[] names = activity.getResources().getStringArray(R.array.server_array);
        for (int i = 0; i < 3; i++) {
            activity.chooseServer(activity.findViewById(R.id.textViewServer));
            ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals(3, list.getAdapter().getCount());
            // Each choice sets the label from server_array, saves the index under server_num in
            // serverPrefs, and leaves the second endpoint using https.
            list.performItemClick(null, i, i);
            assertEquals(names[i], ((TextView) activity.findViewById(R.id.textViewServer)).getText().toString());
            assertEquals(i, activity.getSharedPreferences("serverPrefs", Context.MODE_PRIVATE).getInt("server_num", -1));
            assertTrue(((String[]) endpoints.get(null))[1].startsWith("https://"));
        }
        BanglaUtils.testMode = false;
    }
}
