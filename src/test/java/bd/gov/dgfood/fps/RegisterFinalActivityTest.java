package bd.gov.dgfood.fps;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.bangla.BanglaUtils;
import app.bangla.DistrictUpazilaDbHelper;

public class RegisterFinalActivityTest extends AppTestBase {
    static final String STEP_ONE_NID = "8712345609", REJECTED_NID = "2695012345678";
    static final int[] AREAS = {R.id.spinner, R.id.spinner2, R.id.spinner3, R.id.spinner4};

    private static RegisterFinalActivity open() {
        BanglaUtils.setFarmerNid(STEP_ONE_NID);
        return Robolectric.setupActivity(RegisterFinalActivity.class);
    }

    private static List<String> items(Activity activity, int id) {
        Adapter adapter = ((Spinner) activity.findViewById(id)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) items.add(adapter.getItem(i).toString());
        return items;
    }

    private static void select(Activity activity, int id, int position) {
        ((Spinner) activity.findViewById(id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stepOneLoginOpensAreaListsEachFollowingTheOneAbove() {
        MainActivity main = login(STEP_ONE_NID, "stepone123");
        assertTrue(waitForMessage().contains("দ্বিতীয় ধাপ"));
        press(DialogInterface.BUTTON_POSITIVE);
        RegisterFinalActivity activity = waitForScreen(main, RegisterFinalActivity.class);
        assertEquals(STEP_ONE_NID, BanglaUtils.getFarmerNid());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("ঢাকা", "রাজশাহী"), items(activity, R.id.spinner));
        assertEquals(asList("ঢাকা", "গাজীপুর"), items(activity, R.id.spinner2));
        assertEquals(asList("সাভার", "ধামরাই"), items(activity, R.id.spinner3));
        assertEquals(asList("বিরুলিয়া", "ভাকুর্তা"), items(activity, R.id.spinner4));
        select(activity, R.id.spinner, 1);
        assertEquals(asList("বগুড়া", "রাজশাহী"), items(activity, R.id.spinner2));
        assertEquals(asList("গাবতলী", "সারিয়াকান্দি"), items(activity, R.id.spinner3));
        assertEquals(asList("নেপালতলী", "সোনারায়"), items(activity, R.id.spinner4));
        File db = activity.getDatabasePath("tbl_district_upazila.db");
        assertTrue(db.setLastModified(1000));
        new DistrictUpazilaDbHelper(activity).closeDatabase();
        assertEquals(1000, db.lastModified());
    }

    @Test
    public void datePickerFillsDateClampingTheDayToTheMonth() {
        RegisterFinalActivity activity = open();
        assertEquals("2000-04-30", pick(activity, 31, 4, "2000"));
        assertEquals("2001-02-28", pick(activity, 29, 2, "2001"));
        assertEquals("2000-02-29", pick(activity, 29, 2, "2000"));
        assertEquals("1999-12-07", pick(activity, 7, 12, "1999"));
    }

    private static String pick(RegisterFinalActivity activity, int day, int month, String year) {
        TextView date = activity.findViewById(R.id.textView7);
        date.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_day)).setSelection(day - 1);
        ((Spinner) dialog.findViewById(R.id.spinner_month)).setSelection(month - 1);
        Spinner years = dialog.findViewById(R.id.spinner_year);
        for (int i = 0; i < years.getCount(); i++) if (year.equals(years.getItemAtPosition(i))) years.setSelection(i);
        press(DialogInterface.BUTTON_POSITIVE);
        return date.getText().toString();
    }

    @Test
    public void submitRegistrationCompletesStepTwo() {
        RegisterFinalActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();
        select(activity, R.id.spinner, 1);
        select(activity, R.id.spinner3, 1);
        select(activity, R.id.spinner4, 1);
        ((TextView) activity.findViewById(R.id.textView7)).setText("1990-05-17");
        ((TextView) activity.findViewById(R.id.editText3)).setText("7701");
        ((TextView) activity.findViewById(R.id.editText4)).setText("120");
        ((TextView) activity.findViewById(R.id.editText5)).setText("0080");
        activity.submitRegistration(activity.findViewById(R.id.textView7));
        assertEquals("নিবন্ধন সম্পন্ন হয়েছে। এখন লগইন করুন।", waitForMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(waitForScreen(activity, MainActivity.class));
        Map<String, String> farmer = server.farmers.get(STEP_ONE_NID);
        assertEquals("active", farmer.get("state"));
        assertEquals("8", farmer.get("upazila_id"));
        assertEquals("16", farmer.get("union_id"));
        assertEquals("17-05-1990", farmer.get("date_of_birth"));
        assertEquals("80", farmer.get("boro_land"));
    }

    @Test
    public void missingFieldsArePaintedRedWithAMessage() {
        RegisterFinalActivity activity = open();
        activity.submitRegistration(activity.findViewById(R.id.textView7));
        assertEquals(activity.getString(R.string.final_registration_message_1), waitForMessage());
        for (int id : new int[]{R.id.editText3, R.id.editText4, R.id.editText5, R.id.textView7})
            assertEquals(R.drawable.textback_red, shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId());
        assertEquals("step_one", server.farmers.get(STEP_ONE_NID).get("state"));
    }

    @Test
    public void rejectedFarmerAppliesAgainWithAreasOnly() {
        MainActivity main = login(REJECTED_NID, "reject12345");
        assertTrue(waitForMessage().contains("পুনঃ আবেদন করতে ইচ্ছুক"));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RegisterFinalActivity activity = waitForScreen(main, RegisterFinalActivity.class);
        assertTrue(BanglaUtils.isReApplication());
        for (int id : new int[]{R.id.editText3, R.id.editText4, R.id.editText5, R.id.textView7, R.id.textViewDobText})
            assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        activity.submitRegistration(activity.findViewById(R.id.textView7));
        assertEquals("পুনঃ আবেদন গ্রহণ করা হয়েছে। এখন লগইন করুন।", waitForMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(waitForScreen(activity, MainActivity.class));
        assertEquals("active", server.farmers.get(REJECTED_NID).get("state"));
        assertEquals("1", server.farmers.get(REJECTED_NID).get("union_id"));
        assertNotNull(waitForScreen(login(REJECTED_NID, "reject12345"), DashboardActivity.class));
    }
}
