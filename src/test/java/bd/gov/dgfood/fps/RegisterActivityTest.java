/*
 * Tests registration. fill opens RegisterActivity, types the NID, mobile number, password and its
 * repeat, selects a paddy type by spinner position and submits.
 */
package bd.gov.dgfood.fps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterActivityTest extends AppTestBase {

    private RegisterActivity fill(String nid, String mobile, String password, String again, int type) {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        ((TextView) activity.findViewById(R.id.editText6)).setText(nid);
        ((TextView) activity.findViewById(R.id.editText3)).setText(mobile);
        ((TextView) activity.findViewById(R.id.editText4)).setText(password);
        ((TextView) activity.findViewById(R.id.editText5)).setText(again);
        ((Spinner) activity.findViewById(R.id.paddyType)).setSelection(type);
        activity.register(activity.findViewById(R.id.editText6));
        return activity;
    }

    @Test
    public void badFieldsArePaintedRedWithOneMessage() {
        // Every field is bad here: an 11-digit NID, a mobile number starting with 02, a short
        // password with a different repeat, and spinner position 0. Every field, including the
        // spinner, is painted red, yet only one message dialog is shown.
        RegisterActivity activity = fill("12345678901", "02123456789", "short", "other", 0);
        assertEquals(activity.getString(R.string.registration_message_1), waitForMessage());
        for (int id : new int[]{R.id.editText6, R.id.editText3, R.id.editText4, R.id.editText5})
            assertEquals(R.drawable.textback_red, shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.spinnerback_red, shadowOf(activity.findViewById(R.id.paddyType).getBackground()).getCreatedFromResId());
    }

    @Test
    public void goodFieldsRegisterStepOneAndReturnToLogin() {
        // Valid input registers step one on the server. The stored state is step_one, and
        // paddy_type is "1" from spinner position 1.
        RegisterActivity activity = fill("5550001112", "01712345678", "secret123", "secret123", 1);
        assertEquals("নিবন্ধনের প্রথম ধাপ সম্পন্ন হয়েছে। লগইন করে নিবন্ধন সম্পন্ন করুন।", waitForMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(waitForScreen(activity, MainActivity.class));
        assertEquals("step_one", server.farmers.get("5550001112").get("state"));
        // Registration ends at step one, and confirming the dialog returns to login.
        assertEquals("1", server.farmers.get("5550001112").get("paddy_type"));
    }

    @Test
    public void backButtonAndBackKeyOpenLogin() {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        // The back button and the back key each start MainActivity. Each getNextStartedActivity
        // call removes the intent it checks.
        activity.back(activity.findViewById(R.id.editText6));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
