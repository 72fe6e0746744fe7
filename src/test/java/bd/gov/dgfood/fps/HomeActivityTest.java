/*
 * Tests the profile, password change, feedback, tutorial and about screens, and the way back to
 * the dashboard. Helpers open each screen from a logged-in dashboard and wait for it. Tests edit
 * server.farmers or server.seed before opening a screen to steer the stub's next reply.
 */
package bd.gov.dgfood.fps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class HomeActivityTest extends AppTestBase {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Joins the text of every TextView in depth-first order, each followed by a newline, so
     * contains() can search the whole screen.
     */
    static String shown(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "\n" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += shown(((ViewGroup) v).getChildAt(i));
        return s;
    }

    static void type(Activity a, String first, String second) {
        ((TextView) a.findViewById(R.id.editText3)).setText(first);
        ((TextView) a.findViewById(R.id.editText4)).setText(second);
    }

    static FarmerProfile profile(DashboardActivity d) {
        d.profile(d.findViewById(R.id.button22));
        return waitForScreen(d, FarmerProfile.class);
    }

    static PasswordChange passwordScreen() {
        DashboardActivity d = loginAs(ACTIVE_NID, ACTIVE_PASSWORD);
        d.setting(d.findViewById(R.id.button22));
        return waitForScreen(d, PasswordChange.class);
    }

    static About about(DashboardActivity d) {
        d.about(d.findViewById(R.id.button22));
        About a = waitForScreen(d, About.class);
        // The version line is filled after the version check returns, so the helper waits for its
        // prefix.
        waitFor(() -> text(a, R.id.textView42).startsWith("ভার্সন :"));
        return a;
    }

    @Test
    public void profileShowsFarmerInBanglaWithRoundPhoto() {
        FarmerProfile p = profile(loginAs(ACTIVE_NID, ACTIVE_PASSWORD));
        assertEquals("১৯৮৫২৬৯০৪১২৩৪৫৬৭৮", text(p, R.id.textView23));
        assertEquals("পুরুষ", text(p, R.id.textView29));
        assertTrue(text(p, R.id.textView31).contains("১২ মার্চ ১৯৮৫"));
        assertTrue(text(p, R.id.textView37).contains("০৫ জুলাই ২০২৬"));
        assertTrue(text(p, R.id.textView43).contains("১৫০"));
        assertEquals("মাঝারী কৃষক", text(p, R.id.textView47));
        // The photo is 16 px wide, and the corner pixel has alpha 0, showing the image was drawn
        // round.
        Bitmap photo = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.imageView2)).getDrawable()).getBitmap();
        assertEquals(16, photo.getWidth());
        assertEquals(0, Color.alpha(photo.getPixel(0, 0)));
    }

    @Test
    public void landCategoryBoundaries() {
        DashboardActivity d = loginAs(ACTIVE_NID, ACTIVE_PASSWORD);
        // The category comes from amon_land + boro_land. Boro is fixed at 100 and amon at total −
        // 100, so 148 + 100 = 248. The pairs 247/248 and 741/742 sit on either side of the two
        // category boundaries.
        int[] totals = {247, 248, 741, 742};
        String[] categories = {"ক্ষুদ্র কৃষক", "মাঝারী কৃষক",
                "মাঝারী কৃষক", "বড় কৃষক"};
        for (int i = 0; i < totals.length; i++) {
            server.farmers.get(ACTIVE_NID).put("amon_land", "" + (totals[i] - 100));
            server.farmers.get(ACTIVE_NID).put("boro_land", "100");
            // The profile is reopened on each pass, so a fresh request picks up the edited land
            // values.
            assertEquals("" + totals[i], categories[i], text(profile(d), R.id.textView47));
        }
    }

    @Test
    public void passwordChangeRejectsMismatchAndShortPassword() {
        PasswordChange p = passwordScreen();
        type(p, "abcdefgh1", "abcdefgh2");
        p.submit(p.findViewById(R.id.editText3));
        assertEquals("পাসওয়ার্ড মিলছে না।", dismissMessage());
        type(p, "abc", "abc");
        p.submit(p.findViewById(R.id.editText3));
        assertEquals("পাসওয়ার্ড সঠিকভাবে দিন (কমপক্ষে ৮ অক্ষর)।", dismissMessage());
        // Neither rejected attempt reaches the server, so the original password remains.
        assertEquals(ACTIVE_PASSWORD, server.farmers.get(ACTIVE_NID).get("password"));
    }

    @Test
    public void passwordChangeSetsPasswordAndOpensDashboard() {
        PasswordChange p = passwordScreen();
        type(p, "natun12345", "natun12345");
        p.submit(p.findViewById(R.id.editText3));
        assertNotNull(waitForScreen(p, DashboardActivity.class));
        assertEquals("natun12345", server.farmers.get(ACTIVE_NID).get("password"));
    }

    @Test
    public void feedbackNeedsSubjectAndBodyThenIsSent() {
        DashboardActivity d = loginAs(ACTIVE_NID, ACTIVE_PASSWORD);
        d.feedback(d.findViewById(R.id.button22));
        Feedback f = waitForScreen(d, Feedback.class);
        // An empty subject is reported before the body is checked. Nothing is sent until both are
        // filled, and a successful send clears both fields.
        type(f, "", "body");
        f.sendFeedback(f.findViewById(R.id.editText3));
        assertEquals("বিষয় সঠিকভাবে দিন।", dismissMessage());
        type(f, "subject", "");
        f.sendFeedback(f.findViewById(R.id.editText3));
        assertEquals("বিস্তারিত সঠিকভাবে দিন।", dismissMessage());
        assertTrue(server.feedback.isEmpty());
        type(f, "Payment", "Not paid yet");
        f.sendFeedback(f.findViewById(R.id.editText3));
        assertEquals("আপনার মতামতের জন্য ধন্যবাদ।", dismissMessage());
        assertEquals("", text(f, R.id.editText3) + text(f, R.id.editText4));
        // The server records the ACTIVE farmer's id 1001 with the subject and body.
        assertEquals(List.of(Map.of("farmer_id", "1001", "subject", "Payment", "body", "Not paid yet")), server.feedback);
    }

    @Test
    public void instructionOpensTutorialText() {
        DashboardActivity d = loginAs(ACTIVE_NID, ACTIVE_PASSWORD);
        d.instruction(d.findViewById(R.id.button22));
        TutorialActivity t = waitForScreen(d, TutorialActivity.class);
        assertTrue(shown(t.findViewById(android.R.id.content)).contains("১. জাতীয় পরিচয়পত্র"));
    }

    @Test
    public void aboutShowsLatestVersionStatus() {
        About a = about(loginAs(ACTIVE_NID, ACTIVE_PASSWORD));
        String status = text(a, R.id.textView42);
        assertEquals("ভার্সন : ১.২.০ (সর্বশেষ সংস্করণ)", status);
        // When the app is current, tapping the version line repeats the same status text in a
        // dialog.
        a.newVersion(a.findViewById(R.id.textView42));
        assertEquals(status, waitForMessage());
    }

    @Test
    public void newerServerVersionOpensStorePage() {
        // The seed reports a newer version than the app's 1.2.0, so the status switches to the
        // new-version text.
        server.seed.put("version_name", "1.3.0");
        About a = about(loginAs(ACTIVE_NID, ACTIVE_PASSWORD));
        assertTrue(text(a, R.id.textView42).contains("নতুন ভার্সন"));
        // updateAvailable is set asynchronously after the check, so the tap must wait for it
        // before starting the store intent.
        waitFor(() -> a.updateAvailable);
        a.newVersion(a.findViewById(R.id.textView42));
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + a.getPackageName()));
    }

    @Test
    public void homeButtonsAndBackLeadToDashboard() {
        DashboardActivity d = loginAs(ACTIVE_NID, ACTIVE_PASSWORD);
        d.feedback(d.findViewById(R.id.button22));
        Feedback f = waitForScreen(d, Feedback.class);
        f.information(f.findViewById(R.id.editText3));
        // The information handler shows this fixed text in a dialog.
        assertEquals("Show Information", dismissMessage());
        f.dashboard(f.findViewById(R.id.editText3));
        assertNotNull(waitForScreen(f, DashboardActivity.class));
        // The previous waitForScreen consumed the first dashboard intent, so this wait sees only
        // the one started by the back press.
        f.onBackPressed();
        assertNotNull(waitForScreen(f, DashboardActivity.class));
    }
}
