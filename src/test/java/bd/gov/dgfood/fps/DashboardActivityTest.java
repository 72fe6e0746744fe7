/*
 * Tests the screens reached from the dashboard: logout and back, current season, paddy
 * application, allotment list, lost session and no network. Each test logs in against the stub
 * server and calls a DashboardActivity handler directly. It then waits for the next screen or
 * dialog. Assertions read both UI text and server.farmers, the stub's per-NID map. Some tests edit
 * that map partway through to change what the server replies next.
 */
package bd.gov.dgfood.fps;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.bangla.BanglaUtils;

public class DashboardActivityTest extends AppTestBase {

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * The failure message is the field's actual text, so a mismatch shows what was displayed.
     */
    static void has(Activity a, int id, String part) {
        assertTrue(text(a.findViewById(id)), text(a.findViewById(id)).contains(part));
    }

    /**
     * button22 is only the view argument. Clicking it itself logs out (see the logout test), so
     * the handler method decides which screen opens.
     */
    static CurrentSeasonActivity season(DashboardActivity d) {
        d.currentSeason(d.findViewById(R.id.button22));
        return waitForScreen(d, CurrentSeasonActivity.class);
    }

    static ViewGroup allotment(DashboardActivity d) {
        d.showAllotment(d.findViewById(R.id.button22));
        return waitForScreen(d, ShowAllotment.class).findViewById(R.id.lineraLayout1);
    }

    /**
     * (?s) lets .* cross newlines. The summary row at child 2 must hold the allotted, delivered
     * and remaining kilograms in that order, each followed by " kg", and then the state text
     * further down.
     */
    static void summary(ViewGroup list, String allotted, String delivered, String left, String state) {
        String s = text(list.getChildAt(2));
        assertTrue(s, s.matches("(?s).*: " + allotted + " kg\n.*: " + delivered + " kg\n.*: " + left + " kg\n.*" + state + ".*"));
    }

    @Test
    public void backAsksNoStaysYesLogsOut() {
        DashboardActivity d = loginAs(ACTIVE_NID, ACTIVE_PASSWORD);
        d.onBackPressed();
        // The negative button only closes the dialog: nothing starts and the server still holds
        // the token. The positive button logs out, which clears the token on the server and opens
        // MainActivity.
        assertTrue(waitForMessage().contains("বের হয়ে"));
        press(BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(d).getNextStartedActivity());
        assertNotNull(server.farmers.get(ACTIVE_NID).get("token"));
        d.onBackPressed();
        press(BUTTON_POSITIVE);
        waitForScreen(d, MainActivity.class);
        assertNull(server.farmers.get(ACTIVE_NID).get("token"));
    }

    @Test
    public void logoutButtonEndsSessionAndOpensLogin() {
        DashboardActivity d = loginAs(ACTIVE_NID, ACTIVE_PASSWORD);
        d.findViewById(R.id.button22).performClick();
        waitForScreen(d, MainActivity.class);
        assertNull(server.farmers.get(ACTIVE_NID).get("token"));
    }

    @Test
    public void currentSeasonShowsAllottedPaddyApplication() {
        CurrentSeasonActivity c = season(loginAs(ACTIVE_NID, ACTIVE_PASSWORD));
        // ids and parts pair by index, and each view's text only needs to contain its part.
        int[] ids = {R.id.textView10, R.id.textView18, R.id.textView22, R.id.textView20, R.id.textView24, R.id.textView31,
                R.id.textView32, R.id.textView33, R.id.textView34, R.id.textView35, R.id.textView14, R.id.textView16};
        String[] parts = {"আমন ২০২৬", "১৫ নভেম্বর ২০২৬",
                "২৮ ফেব্রুয়ারি ২০২৭", "৩০ টাকা",
                "৩২ টাকা", "১৪ %", "০.৫ %", "৮ %", "২ %", "২ %",
                "১০০০.০ কেজি", "১০০০.০ কেজি"};
        for (int i = 0; i < ids.length; i++) has(c, ids[i], parts[i]);
        // The status line equals the BanglaUtils message keyed by the server status
        // "eoi_allocated".
        assertEquals(BanglaUtils.getMessage("eoi_allocated"), text(c.findViewById(R.id.textView12)));
        assertEquals(View.GONE, c.findViewById(R.id.layoutZincStatus).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.layoutZincAproved).getVisibility());
        // The allotment button is visible for the allotted farmer. The NEW farmer test asserts it
        // is not visible.
        assertEquals(View.VISIBLE, c.findViewById(R.id.button6).getVisibility());
        c.showAllotment(c.findViewById(R.id.button6));
        assertNotNull(waitForScreen(c, ShowAllotment.class));
    }

    @Test
    public void currentSeasonBeforeApplyingShowsNotApplied() {
        CurrentSeasonActivity c = season(loginAs(NEW_NID, NEW_PASSWORD));
        has(c, R.id.textView10, "আমন ২০২৬");
        has(c, R.id.textView12, "আবেদন করা হয় নি।");
        has(c, R.id.textView14, "দেয়া হয় নি।");
        assertNotEquals(View.VISIBLE, c.findViewById(R.id.button6).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.layoutZincStatus).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.layoutZincAproved).getVisibility());
    }

    @Test
    public void paddyApplicationIsConfirmedSentAndShown() {
        DashboardActivity d = loginAs(NEW_NID, NEW_PASSWORD);
        d.paddySubmission(d.findViewById(R.id.button22));
        PaddySubmissionActivity p = waitForScreen(d, PaddySubmissionActivity.class);
        has(p, R.id.textView3, "৮০ শতক");
        has(p, R.id.textView2, "আমন ২০২৬");
        has(p, R.id.textView2, "আমন ধান");
        Spinner quantity = p.findViewById(R.id.spinner5);
        // The quantity spinner starts at position 73. That item is what gets sent: the
        // confirmation shows 740 and the server stores "740".
        assertEquals(73, quantity.getSelectedItemPosition());
        p.submit(quantity);
        assertTrue(waitForMessage().contains("৭৪০"));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        CurrentSeasonActivity c = waitForScreen(p, CurrentSeasonActivity.class);
        assertEquals(BanglaUtils.getMessage("eoi_applied"), text(c.findViewById(R.id.textView12)));
        has(c, R.id.textView14, "৭৪০");
        Map<String, String> f = server.farmers.get(NEW_NID);
        // After applying, the server stores status eoi_applied, and the current-season screen
        // shows the matching message and the 740 kg.
        assertEquals("eoi_applied", f.get("paddy_status"));
        assertEquals("740", f.get("paddy_interest"));
    }

    @Test
    public void paddyApplicationAfterApplyingShowsServerMessage() {
        DashboardActivity d = loginAs(ACTIVE_NID, ACTIVE_PASSWORD);
        d.paddySubmission(d.findViewById(R.id.button22));
        // A second application is refused by the server. Its message is shown as sent, and no
        // screen opens.
        assertEquals("আপনি এই মৌসুমে আগেই আবেদন করেছেন।", waitForMessage());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void allotmentListsDeliveriesAndSummaryState() {
        DashboardActivity d = loginAs(ACTIVE_NID, ACTIVE_PASSWORD);
        ViewGroup list = allotment(d);
        // Delivery rows start at child 3. Child 4 holds the first delivery, 200 kg, with the
        // bank_approved label, and child 6 holds 400 kg.
        assertTrue(text(list.getChildAt(3)).contains("১ নম্বর"));
        assertTrue(text(list.getChildAt(4)).contains("২০০ কেজি\n"));
        assertTrue(text(list.getChildAt(4)).contains(BanglaUtils.getMessage("bank_approved")));
        assertTrue(text(list.getChildAt(6)).contains("৪০০ কেজি\n"));
        // 200 + 400 = 600 delivered against 1000 allotted, leaving 1000 − 600 = 400.
        summary(list, "১০০০", "৬০০", "৪০০",
                "LSD/CSD : Mymensingh Sadar LSD\n.*৩০ নভেম্বর ২০২৬\n.*আংশিক");
        Map<String, String> f = server.farmers.get(ACTIVE_NID);
        // Moving paddy.3 to paddy.1 and removing paddy.2 leaves no delivery records. The reopened
        // list then shows 0 delivered and all 1000 left.
        f.put("paddy.1", f.remove("paddy.3"));
        f.remove("paddy.2");
        summary(allotment(d), "১০০০", "০", "১০০০", "জমা দেয়া হয়নি");
        // A single paddy_delivered record of 1000 fills the allotment: 1000 − 1000 = 0 left, and
        // the state changes to complete.
        f.put("paddy.2", "paddy_delivered,1000,10300,Mymensingh Sadar LSD,20-11-2026,");
        summary(allotment(d), "১০০০", "১০০০", "০", "সম্পূর্ণ");
    }

    @Test
    public void noAllotmentShowsServerNotice() {
        DashboardActivity d = loginAs(NEW_NID, NEW_PASSWORD);
        d.showAllotment(d.findViewById(R.id.button22));
        // With no allotment, the server notice is shown as a dialog and no screen opens.
        assertEquals("বরাদ্দ পাওয়া যায় নি।", waitForMessage());
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void unknownSessionReturnsToLogin() {
        DashboardActivity d = loginAs(ACTIVE_NID, ACTIVE_PASSWORD);
        // Removing the token server-side makes the next request fail the session check, which
        // sends the app back to login.
        server.farmers.get(ACTIVE_NID).remove("token");
        d.currentSeason(d.findViewById(R.id.button22));
        assertNotNull(waitForScreen(d, MainActivity.class));
    }

    @Test
    public void noNetworkShowsNetworkMessage() {
        DashboardActivity d = loginAs(ACTIVE_NID, ACTIVE_PASSWORD);
        // Clearing the active network makes the request show the no-internet message instead of
        // opening a screen.
        shadowOf((ConnectivityManager) d.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        d.currentSeason(d.findViewById(R.id.button22));
        assertEquals("ইন্টারনেট পাওয়া যায় নি।", waitForMessage());
        assertNull(shadowOf(d).getNextStartedActivity());
    }
}
