/*
 * Tests password reset from the login screen. askReset types the NEW farmer's NID, opens the
 * forgot-password dialog and presses a button. The positive button asks the stub server to issue
 * an SMS code. The neutral button opens the reset screen directly, for a code already received.
 * change fills in the code and the new password twice, then submits. Success returns to
 * MainActivity and changes the password stored by the server.
 */
package bd.gov.dgfood.fps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.bangla.BanglaUtils;

public class ForgotPasswordTest extends AppTestBase {

    private static MainActivity askReset(int button) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((TextView) main.findViewById(R.id.editText)).setText(NEW_NID);
        main.forgotPasswordDialog(main.findViewById(R.id.editText));
        press(button);
        return main;
    }

    private static void change(Activity screen, String code, String password, String again) {
        ((TextView) screen.findViewById(R.id.editText4)).setText(code);
        ((TextView) screen.findViewById(R.id.editText3)).setText(password);
        ((TextView) screen.findViewById(R.id.editText5)).setText(again);
        ((ForgotPassword) screen).passwordChange(screen.findViewById(R.id.editText4));
    }

    @Test
    public void smsCodeSetsNewPassword() {
        MainActivity main = askReset(DialogInterface.BUTTON_POSITIVE);
        assertEquals("আপনার মোবাইলে একটি কোড পাঠানো হয়েছে।", waitForMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        ForgotPassword screen = waitForScreen(main, ForgotPassword.class);
        // server.smsCodes holds the code the stub issued for this NID.
        change(screen, server.smsCodes.get(NEW_NID), "notun-pass1", "notun-pass1");
        assertNotNull(waitForScreen(screen, MainActivity.class));
        assertEquals("notun-pass1", server.farmers.get(NEW_NID).get("password"));
    }

    @Test
    public void codeReceivedOpensResetForTypedNidWhichChecksItsFields() {
        ForgotPassword screen = waitForScreen(askReset(DialogInterface.BUTTON_NEUTRAL), ForgotPassword.class);
        // On the neutral path, the typed NID is kept in BanglaUtils for the reset request.
        assertEquals(NEW_NID, BanglaUtils.getFarmerNid());
        // No code was requested on this path, so one is placed on the server directly.
        server.smsCodes.put(NEW_NID, "24680");
        // One submit with a wrong code, unequal passwords and a three-letter password raises three
        // separate toasts. Validation reports every failed check rather than stopping at the first
        // one.
        change(screen, "2468", "kom", "kom1");
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        for (String toast : new String[]{"ভুল কোড দেয়া হয়েছে।", "পাসওয়ার্ড মিলছে না।", "পাসওয়ার্ড সঠিকভাবে দিন (কমপক্ষে ৮ অক্ষর)।"})
            assertTrue(toast, ShadowToast.showedToast(toast));
        change(screen, "24680", "abcd1234", "abcd1234");
        assertNotNull(waitForScreen(screen, MainActivity.class));
        assertEquals("abcd1234", server.farmers.get(NEW_NID).get("password"));
    }
}
